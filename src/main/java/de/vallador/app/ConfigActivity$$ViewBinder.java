/*
 * ButterKnife binder for ConfigActivity. bind creates an InnerUnbinder, whose constructor finds
 * the three required buttons in the source. It routes their debounced clicks to onAlphaClicked,
 * onLiveClicked and onConfirmClicked on the target. The unbinder keeps each view and the target so
 * that unbind can detach the listeners once; a second unbind throws.
 */
package de.vallador.app;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class ConfigActivity$$ViewBinder<T extends ConfigActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ConfigActivity> implements Unbinder {
    protected T target;

    private View view2131230804;

    private View view2131230808;

    private View view2131230806;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView rejects a missing view, and the description string names the handler that
      // needed it.
      view = finder.findRequiredView(source, R.id.config_alpha, "method 'onAlphaClicked'");
      view2131230804 = view;
      // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a
      // quick double tap runs the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAlphaClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.config_live, "method 'onLiveClicked'");
      view2131230808 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLiveClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.config_confirm, "method 'onConfirmClicked'");
      view2131230806 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onConfirmClicked();
        }
      });
    }

    @Override public void unbind() {
      // target doubles as the bound flag: null means unbind has already run.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      view2131230804.setOnClickListener(null);
      view2131230804 = null;
      view2131230808.setOnClickListener(null);
      view2131230808 = null;
      view2131230806.setOnClickListener(null);
      view2131230806 = null;

      // Dropping the target releases the activity and makes any repeat unbind throw.
      this.target = null;
    }
  }
}
