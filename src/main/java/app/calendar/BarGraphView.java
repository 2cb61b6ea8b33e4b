/*
 * Draws a bar chart of a float array: one equal slot per value, with bar heights scaled against
 * the largest value and a baseline line near the bottom edge. A null array, or one whose values
 * are all zero, shows a centred no-data text instead. setData stores the values and their maximum,
 * rebuilds the slot geometry from the last known size and requests a redraw. onSizeChanged records
 * the size and rebuilds the same geometry, so data and size can arrive in either order.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.drabevik.treadmill.R;

import app.imaging.ImageMath;
import app.navigation.AppNavigator;

public class BarGraphView extends View{
	public float[] values;
	public int width;
	public int height;
	public int slotWidth;
	public int barInset;
	public int barInnerWidth;
	public float maxValue;
	public String noDataText;
	public final Paint textPaint;
	public float lineY;
	public final Paint barPaint;
	public final Paint linePaint;

	public BarGraphView(Context context) {
		super(context);
		barPaint = new Paint();
		barPaint.setColor(0xFF7ABAF6);
		barPaint.setStyle(Paint.Style.FILL);

		linePaint = new Paint();
		linePaint.setColor(0xFF7ABAF6);
		linePaint.setStrokeWidth(4f);

		textPaint = new Paint();
		textPaint.setColor(0xFF7ABAF6);
		textPaint.setTextSize(
				AppNavigator.getInstance().imageCache.dp(20));
		textPaint.setTextAlign(Paint.Align.CENTER);

		noDataText = context.getString(R.string.no_data);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// width and height stay 0 until onSizeChanged runs, and the text is centred on that point
		// because textPaint uses centre alignment.
		if (values == null || ImageMath.allZero(values)) {
			canvas.drawText(noDataText, 
					width / 2, 
					height / 2, 
					textPaint);
		} else {
			for (int i = 0; i < values.length; i++) {
				// Zero or negative values draw nothing and leave an empty slot.
				if(values[i] > 0){
					int left = 
							i * slotWidth
							+ barInset;
					int right = 
							left
							+ barInnerWidth;
					// A value equal to maxValue reaches the top. With height 200, value 5 and max
					// 10, top is 200 * (1 - 0.5) = 100.
					int top = (int) (height * (1f - (values[i] / maxValue)));
					Rect rect = new Rect(
						left,
						top,
						right,
						height
					);
					canvas.drawRect(rect, barPaint);
				}
			}
		}
		canvas.drawLine(0, lineY, width, lineY, linePaint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		updateLayout(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final void updateLayout(int w, int h) {
		if(values != null && values.length > 0){
			// Integer slots: w 700 with 7 values gives slot 100, inset (int) 8.7 = 8 and inner
			// width 84.
			this.slotWidth = (int) (w / values.length);
			this.barInset = (int) (0.087f*slotWidth);
			this.barInnerWidth = slotWidth - barInset * 2;
		}
		// The 4-pixel stroke is centred on lineY, so at h - 2 it covers h - 4 to h and stays
		// inside the view.
		this.lineY = h - 2;
	}

	public void setBarColor(int color){
		this.barPaint.setColor(color);
	}

	public void setData(float[] values) {
		this.values = values;
		this.maxValue = ImageMath.maxOrDefault(values);
		// Uses the stored size, which is still 0 before the first layout; onSizeChanged then
		// redoes the layout.
		updateLayout(width, height);
		invalidate();
	}
}
