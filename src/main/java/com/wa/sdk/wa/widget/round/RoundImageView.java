/*
 * Draws an image view clipped to a rounded rectangle. The setters store a corner radius and a fill
 * colour and ask for a redraw. Each draw then rebuilds the rounded path from the current size,
 * clips to it, paints the fill colour and lets ImageView draw the image inside the same clip.
 */
package com.wa.sdk.wa.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners, filled with a colour behind the image.
 */
public class RoundImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private int mCornerRadius;
    private int mFillColor;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        mFillColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows size changes; a radius of 0 gives a
        // plain rectangle.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        canvas.drawColor(mFillColor);
        super.onDraw(canvas);
    }
}
