/*
 * Gives typed access to the four views of the onboarding_activity layout: a text label, a frame
 * used as the next control, a page indicator and a view pager. Instances come only from the static
 * inflate and bind methods, which all pass R.layout.onboarding_activity to ViewDataBinding. The
 * overloads without a component argument fill in DataBindingUtil's default component and delegate
 * to the deprecated ones.
 */
package de.vallador.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import de.vallador.app.R;

public abstract class OnboardingActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView buttonText;

  @NonNull
  public final FrameLayout next;

  @NonNull
  public final PageIndicatorView pageIndicatorView;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The four views are assigned once here and stay final, so callers can hold them for the
   * binding's lifetime.
   */
  protected OnboardingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView buttonText, FrameLayout next, PageIndicatorView pageIndicatorView,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonText = buttonText;
    this.next = next;
    this.pageIndicatorView = pageIndicatorView;
    this.viewPager = viewPager;
  }

  @NonNull
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root is passed on to inflateInternal; attachToRoot decides whether the inflated view is
    // also added to it.
    return ViewDataBinding.<OnboardingActivityBinding>inflateInternal(inflater, R.layout.onboarding_activity, root, attachToRoot, component);
  }

  @NonNull
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the inflated view is returned unattached, for the caller to
    // place.
    return ViewDataBinding.<OnboardingActivityBinding>inflateInternal(inflater, R.layout.onboarding_activity, null, false, component);
  }

  public static OnboardingActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OnboardingActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated instead of inflating onboarding_activity again; the
    // result is cast to this binding type.
    return (OnboardingActivityBinding)bind(component, view, R.layout.onboarding_activity);
  }
}
