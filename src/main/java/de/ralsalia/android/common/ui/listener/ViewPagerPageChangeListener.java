package de.ralsalia.android.common.ui.listener;

import androidx.viewpager.widget.ViewPager;

import de.ralsalia.android.common.function.Consumer;
import de.ralsalia.android.common.function.TriConsumer;

/**
 * Adapts ViewPager page events to optional lambdas. The onX setters store a callback and return
 * this, so a listener can be built in one chained expression. Each overridden event method
 * forwards its arguments to the stored callback, and an unset callback means that event is
 * ignored. Setting a callback again replaces the earlier one.
 */
public class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {
    private TriConsumer<Integer, Float, Integer> pageScrolledListener;
    private Consumer<Integer> pageSelectedListener;
    private Consumer<Integer> pageScrollStateChangedListener;

    public ViewPagerPageChangeListener onPageScrolled(TriConsumer<Integer, Float, Integer> pageScrolledListener) {
        this.pageScrolledListener = pageScrolledListener;
        return this;
    }

    public ViewPagerPageChangeListener onPageSelected(Consumer<Integer> pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
        return this;
    }

    public ViewPagerPageChangeListener onPageScrollStateChanged(Consumer<Integer> pageScrollStateChangedListener) {
        this.pageScrollStateChangedListener = pageScrollStateChangedListener;
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(this.pageScrolledListener != null) {
            this.pageScrolledListener.accept(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if(this.pageSelectedListener != null) {
            this.pageSelectedListener.accept(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(this.pageScrollStateChangedListener != null) {
            this.pageScrollStateChangedListener.accept(state);
        }
    }

}
