// Stand-in for the PageIndicatorView library (com.rd), which no package registry serves. Only what
// the app uses: the view in onboarding_activity, tied to its ViewPager by app:piv_viewPager.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.vallador.app.R;

/**
 * Draws one dot per page of the attached ViewPager; the selected page's dot is filled dark, the
 * others light.
 */
public class PageIndicatorView extends View {

    /**
     * The dot colours are fixed in this stub, whereas the PageIndicatorView library lets
     * piv_selectedColor and piv_unselectedColor set them.
     */
    private static final int DOT_COLOR = Color.parseColor("#BDBDBD");
    private static final int SELECTED_DOT_COLOR = Color.parseColor("#424242");

    private final int viewPagerId;
    private final float radius;
    private final float spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Nullable
    private ViewPager viewPager;
    @Nullable
    private PagerAdapter adapter;
    private int count;
    private int selection;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // The selected dot switches at once on page selection; unlike the library, this stub draws
        // no transition animation and ignores scroll offsets.
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                @Nullable PagerAdapter newAdapter) {
            setAdapter(newAdapter);
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        // Only piv_viewPager is read here; the library also reads attributes such as piv_radius
        // and piv_padding, which this stub ignores in favour of a fixed 4dp radius and 8dp
        // spacing.
        viewPagerId = a.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, View.NO_ID);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pager is a sibling or further up, so it is looked up from each parent in turn.
        if (viewPager == null && viewPagerId != View.NO_ID) {
            for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                View found = ((View) parent).findViewById(viewPagerId);
                if (found instanceof ViewPager) {
                    attach((ViewPager) found);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            viewPager = null;
        }
        setAdapter(null);
        super.onDetachedFromWindow();
    }

    private void attach(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(pageChangeListener);
        // OnBoardingActivity sets the adapter after the layout is inflated.
        pager.addOnAdapterChangeListener(adapterChangeListener);
        setAdapter(pager.getAdapter());
    }

    private void setAdapter(@Nullable PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        updateCount();
    }

    private void updateCount() {
        count = adapter == null ? 0 : adapter.getCount();
        selection = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + radius + i * (2 * radius + spacing);
            paint.setColor(i == selection ? SELECTED_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
