/*
 * Wraps another drawable and, when count is above zero, draws a red filled circle with the count
 * in white 10px text over its top-right corner. Bounds and alpha set on the badge are passed on to
 * the wrapped drawable, and its intrinsic size is reported as the badge's own, so both always
 * share one rectangle.
 */
package app.imaging;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable {
	public Drawable baseDrawable;
	public Paint circlePaint;
	public Paint textPaint;
	public int count = 0;

	public BadgeDrawable(Drawable drawable) {
		this.baseDrawable = drawable;
		this.circlePaint = new Paint();
		this.circlePaint.setColor(Color.RED);
		this.circlePaint.setStyle(Paint.Style.FILL);
		this.circlePaint.setAntiAlias(true);
		this.textPaint = new Paint();
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(10.0f);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		this.baseDrawable.draw(canvas);
		if (this.count > 0) {
			// Red counter circle in the top-right corner
			Rect bounds = getBounds();
			// Radius is 30% of the bounds width, and the centre sits half a radius in from the
			// right edge and half a radius down from y 0 rather than bounds.top; e.g. width 100
			// gives radius 30 and a centre at (right - 15, 15).
			float radius = bounds.width() * 0.3f;
			float offsetX = radius * 0.5f;
			float offsetY = radius * 0.5f;
			float badgeX = bounds.right - offsetX;
			float badgeY = offsetY;
			canvas.drawCircle(badgeX, badgeY, radius, this.circlePaint);
			// The baseline is moved down by 0.32 of the text size (3.2px at size 10) so the
			// centred digits sit near the circle's vertical middle.
			canvas.drawText(String.valueOf(this.count), badgeX, badgeY + (this.textPaint.getTextSize() * 0.32f), this.textPaint);
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return this.baseDrawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return this.baseDrawable.getIntrinsicWidth();
	}

	@Override
	public int getOpacity() {
		// -3 is PixelFormat.TRANSLUCENT.
		return -3;
	}

	@Override
	public void setAlpha(int alpha) {
		this.baseDrawable.setAlpha(alpha);
		this.circlePaint.setAlpha(alpha);
		this.textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Keeps the wrapped drawable's bounds equal to these, since draw() renders it with its own
		// bounds.
		super.setBounds(left, top, right, bottom);
		this.baseDrawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		this.baseDrawable.setBounds(bounds);
	}
}
