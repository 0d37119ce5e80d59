/*
 * Draws a rounded track with centred text and a white round thumb, and moves the thumb with
 * horizontal drags. The touch handler owns thumbX and dragging. A press must land on the thumb,
 * and each move keeps the thumb inside the track. A release either snaps the thumb to the end and
 * notifies the listener, or returns it to the start through reset. The thumb sits in a square as
 * wide as the view is tall, so all geometry comes from getHeight.
 */
package com.weather.forecast.rain.snow.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weather.forecast.rain.snow.R;

/**
 * Swipe to unlock: a track with a round thumb at its start. Dragging the thumb to the far end
 * calls the listener's onUnlock; letting go earlier puts the thumb back.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener listener;
    /**
     * Left edge of the thumb's square, in pixels from the track start; kept between 0 and
     * maxThumbX.
     */
    private float thumbX;
    /**
     * Gap between the thumb's left edge and the finger at press time, so the thumb does not jump
     * under the finger.
     */
    private float touchOffset;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66000000);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    /** Puts the thumb back at the start. */
    public void reset() {
        thumbX = 0;
        dragging = false;
        invalidate();
    }

    private float maxThumbX() {
        // The thumb is a square of side getHeight, so it can travel width minus height: 300 wide
        // by 56 tall gives 244, and a view narrower than it is tall gives 0.
        return Math.max(getWidth() - getHeight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        track.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(track, h / 2, h / 2, trackPaint);
        canvas.drawText(getContext().getString(R.string.wfr_txt_slide_to_unlock), getWidth() / 2f,
                h / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawCircle(thumbX + h / 2, h / 2, h / 2 - 4, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press off the thumb is declined, so the rest of that gesture does not reach
                // this view.
                if (x < thumbX || x > thumbX + getHeight()) return false;
                dragging = true;
                touchOffset = x - thumbX;
                // Keeps scrolling parents from taking over the gesture mid-drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                thumbX = Math.max(0, Math.min(x - touchOffset, maxThumbX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                // A release past 90% of travel unlocks, e.g. 219.6 of 244; a cancel always returns
                // the thumb.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && thumbX >= maxThumbX() * 0.9f) {
                    thumbX = maxThumbX();
                    invalidate();
                    if (listener != null) listener.onUnlock();
                } else {
                    reset();
                }
                return true;
        }
        return false;
    }
}
