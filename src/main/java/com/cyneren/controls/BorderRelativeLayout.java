/*
 * Draws a 4-pixel white outline on top of a RelativeLayout's children.
 */
package com.cyneren.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout with a visible border around its children. */
public class BorderRelativeLayout extends RelativeLayout {
    private final Paint paint = new Paint();

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the border stays on top; the 2-pixel inset is half the
        // stroke width, which keeps the whole line inside the view.
        super.dispatchDraw(canvas);
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
    }
}
