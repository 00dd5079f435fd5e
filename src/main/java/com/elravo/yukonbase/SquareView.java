/*
 * Draws 256 vertical lines across its width. Each line is a gradient from an entry of
 * ColorPickerView.topColors at the top to black at the bottom. The view measures itself as a
 * square.
 */
package com.elravo.yukonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareView extends ImageView {

	private final Paint colorPaint;

	private final int[] colors = new int[2];
	// constructors are based on View ...
	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);

		/**
		 * Necessary in order to get onDraw() called
		 */
		setWillNotDraw(false);

		colorPaint = new Paint();
		colorPaint.setStrokeCap(Paint.Cap.BUTT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int height = (int) Math.min(Math.max(yukon.screenHeight / 3.3333f, yukon.dpi), parentHeight);
		// Both dimensions use HueView's height rule, so the width offered by the parent is
		// ignored.
		super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scaleby = (float) getWidth()/ 256;
		// Rounding the column width up and adding one makes lines overlap: a width of 300 gives a
		// scale of about 1.17 and a stroke of 3.
		colorPaint.setStrokeWidth(((int)Math.ceil(scaleby)) + 1);

		int n;
		float x;
		for (n = 0; n < 256; n++) {
			colors[0] = ColorPickerView.topColors[n];
			colors[1] = Color.BLACK;
			// gradient along the Y axis
			Shader shader = new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.REPEAT);
			colorPaint.setShader(shader);
			
			x = n * scaleby;
			canvas.drawLine(Math.round(x), 0, Math.round(x), getHeight(), colorPaint);
		}
		
		// Clearing the shader leaves the reused paint plain for later draws.
		colorPaint.setShader(null);
	}
}
