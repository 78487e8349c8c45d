/*
 * Gives typed access to the four views of the onboarding_fragment layout: an image, a body text, a
 * title and a top hint text. The static inflate and bind methods are the only way to get an
 * instance, and each one names R.layout.onboarding_fragment to ViewDataBinding. Overloads without
 * a component fill in DataBindingUtil's default component and delegate to the deprecated variants.
 */
package de.vallador.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.vallador.app.R;

public abstract class OnboardingFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView topHint;

  /**
   * Each view is assigned exactly once here and stays final for the binding's lifetime.
   */
  protected OnboardingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, TextView text, TextView title, TextView topHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.text = text;
    this.title = title;
    this.topHint = topHint;
  }

  @NonNull
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated layout is added to the given root or only
    // returned.
    return ViewDataBinding.<OnboardingFragmentBinding>inflateInternal(inflater, R.layout.onboarding_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<OnboardingFragmentBinding>inflateInternal(inflater, R.layout.onboarding_fragment, null, false, component);
  }

  public static OnboardingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OnboardingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view rather than inflating onboarding_fragment again; the result
    // is cast to this binding type.
    return (OnboardingFragmentBinding)bind(component, view, R.layout.onboarding_fragment);
  }
}
