package app.widget.toggle;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import shared.base.ItemRequest;

/**
 * A switch drawn in code: a rounded track with a round thumb that sits at the start when
 * unchecked and at the end when checked. Track and thumb colours follow the drawable state.
 */
public class ToggleDrawable extends ItemRequest {
	public final StateColorList thumbColors, trackColors;
	public final int width, height, inset;
	/**
	 * Thumb position, 0 at the start (off) to 1 at the end (on).
	 */
	public float position;

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final RectF track = new RectF();
	public int thumbColor, trackColor;

	public ToggleDrawable(StateColorList thumbColors, StateColorList trackColors, int width, int height, int inset, float position) {
		this.thumbColors = thumbColors;
		this.trackColors = trackColors;
		this.width = width;
		this.height = height;
		this.inset = inset;
		this.position = position;
		thumbColor = thumbColors.getColor(getState());
		trackColor = trackColors.getColor(getState());
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		float newPosition = 0f;
		for (int s : state) {
			if (s == android.R.attr.state_checked) {
				newPosition = 1f;
			}
		}
		int newThumb = thumbColors.getColor(state);
		int newTrack = trackColors.getColor(state);
		boolean changed = newPosition != position || newThumb != thumbColor || newTrack != trackColor;
		position = newPosition;
		thumbColor = newThumb;
		trackColor = newTrack;
		if (changed) {
			invalidateSelf();
		}
		return changed;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float left = b.left + inset, right = b.right - inset;
		float top = b.top + inset, bottom = b.bottom - inset;
		float radius = (bottom - top) / 2f;
		// The track is half as high as the thumb and centred on it.
		float centerY = (top + bottom) / 2f;
		track.set(left + radius / 2f, centerY - radius / 2f, right - radius / 2f, centerY + radius / 2f);
		paint.setColor(trackColor);
		canvas.drawRoundRect(track, radius / 2f, radius / 2f, paint);

		float centerX = left + radius + (right - left - 2f * radius) * position;
		paint.setColor(thumbColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
