/*
 * NetworkImageView that shows its picture clipped to a circle, the largest that fits the view,
 * with an optional ring drawn round it (setBorderWidth in pixels, setBorderColor).
 */
package com.renvorio.volley.images;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class CircularNetworkImageView extends NetworkImageView {

	/**
	 * The ring is drawn as a stroke, white until setBorderColor changes it.
	 */
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	/**
	 * Border width in pixels. At 0, no ring is drawn and the clip circle uses the full radius.
	 */
	private int mBorderWidth;

	public CircularNetworkImageView(Context context) {
		super(context);
		init();
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xffffffff);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Uses half the smaller side, so the circle fits inside the view. Example: a 200×120 view
		// gives cx 100, cy 60 and radius 60.
		float radius = Math.min(cx, cy);

		mClipPath.reset();
		// The image is clipped inside the ring. With radius 60 and width 4, the picture's radius
		// is 56.
		mClipPath.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
		// save and restore keep the clip from also cutting off the ring drawn afterwards.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (mBorderWidth > 0) {
			// The stroke is centred at 58 and is 4 wide, so it covers 56 to 60, exactly the band
			// between the picture and the view's edge.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
