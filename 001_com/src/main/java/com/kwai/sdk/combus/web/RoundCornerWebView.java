/*
 * Draws a WebView clipped to a rounded rectangle whose corners can each be turned on or off, all
 * sharing one radius. Each setter invalidates so the next draw uses the new shape, and the path
 * and rectangle fields are reused on every frame instead of allocated.
 */
package com.kwai.sdk.combus.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

/** A WebView whose chosen corners are clipped round with one radius (0: square). */
public class RoundCornerWebView extends WebView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    /**
     * In pixels; 0 or less turns clipping off.
     */
    private int radius;
    private boolean leftTopCorner = true;
    private boolean rightTopCorner = true;
    private boolean rightBottomCorner = true;
    private boolean leftBottomCorner = true;

    public RoundCornerWebView(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setLeftTopCorner(boolean leftTopCorner) {
        this.leftTopCorner = leftTopCorner;
        invalidate();
    }

    public void setRightTopCorner(boolean rightTopCorner) {
        this.rightTopCorner = rightTopCorner;
        invalidate();
    }

    public void setRightBottomCorner(boolean rightBottomCorner) {
        this.rightBottomCorner = rightBottomCorner;
        invalidate();
    }

    public void setLeftBottomCorner(boolean leftBottomCorner) {
        this.leftBottomCorner = leftBottomCorner;
        invalidate();
    }

    /** x and y radius of each corner, clockwise from the top left, as Path.addRoundRect takes them. */
    public float[] getCornerRadii() {
        float lt = leftTopCorner ? radius : 0;
        float rt = rightTopCorner ? radius : 0;
        float rb = rightBottomCorner ? radius : 0;
        float lb = leftBottomCorner ? radius : 0;
        // Each corner gives an x and a y radius; with radius 20 and only the top corners on this
        // is [20, 20, 20, 20, 0, 0, 0, 0].
        return new float[]{lt, lt, rt, rt, rb, rb, lb, lb};
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips building a path and clipping when there is nothing to round.
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // A WebView draws in scrolled coordinates, so the clip is offset by the scroll position to
        // stay on the visible area instead of on the top of the page.
        bounds.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, getCornerRadii(), Path.Direction.CW);
        // Saving and restoring to the same count keeps the clip from applying to anything drawn
        // after this view.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
