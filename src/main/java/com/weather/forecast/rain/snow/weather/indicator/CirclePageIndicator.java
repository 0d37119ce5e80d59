/*
 * Draws a centred row of circles, one per page of the attached ViewPager, filling the current
 * page's circle and outlining the rest. setViewPager registers this view with the pager, and each
 * pager event is passed on to the optional listener. onPageSelected also records the raw pager
 * position. When looping is set and the adapter has two or more items, the first and last items
 * are not counted, and getRealPage maps pager positions to circles at draw time.
 */
package com.weather.forecast.rain.snow.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one circle per page of a ViewPager, the current page's filled. It listens to the pager and
 * hands each page event on to the listener set with setOnPageChangeListener. The main screen's
 * adapter loops (a wrap page at each end when there are two or more pages), so by default those
 * two wrap pages are not counted.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Subclasses set this in their constructor; it decides whether the adapter's first and last
     * items are left out.
     */
    protected boolean looping = true;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The measured size depends on the radius, so a layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its events stop reaching this view; pager must not
        // be null.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages. A looping adapter of 5 items gives 3
        // circles; one of 1 item gives 1.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) return 0;
        int count = adapter.getCount();
        return looping && count > 1 ? count - 2 : count;
    }

    /** The circle of a pager position: wrap page 0 is the last page, wrap page count+1 the first. */
    private int getRealPage(int position, int pages) {
        // Equal counts mean nothing was trimmed, so positions map one to one. With 3 trimmed
        // pages: position 0 gives circle 2, position 4 gives circle 0, and position 2 gives circle
        // 1.
        if (pages == viewPager.getAdapter().getCount()) return position;
        if (position == 0) return pages - 1;
        if (position == pages + 1) return 0;
        return position - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = getPageCount();
        float stroke = strokePaint.getStrokeWidth();
        // Each circle's diameter plus one radius between neighbours matches the 3-radius centre
        // spacing in onDraw. For example, 3 pages of radius 3 need 18 + 6 = 24 pixels, plus
        // strokes and padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + pages * 2 * radius + Math.max(pages - 1, 0) * radius + 2 * stroke);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pages = getPageCount();
        if (pages == 0) return;
        int current = getRealPage(currentPage, pages);
        float gap = 3 * radius;
        // Starts left of centre by half the row's span, so the row is centred in the full width.
        float startX = getWidth() / 2f - (pages - 1) * gap / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pages; i++) {
            canvas.drawCircle(startX + i * gap, cy, radius, i == current ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
