/*
 * Turns a standard SeekBar on its side: it swaps width and height for measuring and sizing,
 * rotates the canvas to draw, and maps the touch height to progress itself.
 */
package com.cyneren.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar drawn and dragged vertically: the top is the maximum, the bottom zero. */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped sizes so the base class lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with swapped specs, then the result is swapped back to the view's real
        // orientation.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree rotation, shifting by the height brings the drawing back into view
        // with the track's maximum end at the top.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Runs the size handler again so the base class recomputes the thumb position for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                float length = getHeight() - getPaddingTop() - getPaddingBottom();
                // Example: height 200, no padding, max 100 and a touch at y 50 give 150 from the
                // bottom and progress 75; touches past either end are clamped to max or 0.
                int progress = Math.round(getMax() * fromBottom / length);
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                break;
        }
        return true;
    }
}
