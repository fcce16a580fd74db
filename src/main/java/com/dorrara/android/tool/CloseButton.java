/*
 * Sizes itself to 30 dp square. onDraw paints a filled black circle, a white ring inset by 2 dp,
 * and a white X whose ends sit 0.4 of the radius from the centre on each axis.
 */
package com.dorrara.android.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A small round close button with an "x", drawn in code.
 */
public class CloseButton extends View {

	private static final int SIZE = 30; // dp

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CloseButton(Context context) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(dp2px(SIZE), dp2px(SIZE)));
	}

	public int dp2px(int dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side is used so the circle still fits if layout makes the view non-square;
		// at density 2 the 30 dp view is 60 px wide, giving a radius of 30.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		// The X lines below reuse this stroke style, width and colour.
		mPaint.setStrokeWidth(dp2px(2));
		// The ring's radius is reduced by the 2 dp stroke width, so the centred stroke stays
		// inside the filled circle.
		canvas.drawCircle(cx, cy, radius - dp2px(2), mPaint);

		float arm = radius / 2.5f;
		canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, mPaint);
		canvas.drawLine(cx + arm, cy - arm, cx - arm, cy + arm, mPaint);
	}
}
