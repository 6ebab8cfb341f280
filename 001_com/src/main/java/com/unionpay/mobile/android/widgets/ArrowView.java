/*
 * Fixed-direction chevron drawn as two anti-aliased 3-pixel strokes that span the view's full
 * size.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A chevron in one colour; direction 1 points right, any other value points left. */
public final class ArrowView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int direction;

	public ArrowView(Context context, int color, int direction) {
		super(context);
		this.direction = direction;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// The tip sits on the pointing edge and the tail on the other: at 16 by 28 pointing right,
		// the lines run (0,0) to (16,14) to (0,28).
		float tip = direction == 1 ? w : 0;
		float tail = w - tip;
		canvas.drawLine(tail, 0, tip, h / 2, paint);
		canvas.drawLine(tip, h / 2, tail, h, paint);
	}
}
