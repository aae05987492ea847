package com.torviza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with round corners (a tenth of its shorter side).
 */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 10f;
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(rect, r, r, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
