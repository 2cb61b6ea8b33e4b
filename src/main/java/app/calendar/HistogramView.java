/*
 * Draws a paired bar chart on a pager page that compares myValues with friendValues, with period
 * labels along the bottom. While a long press is held it also shows a highlighted column and a
 * tooltip with the period and both values. Bar rectangles are built once on the first draw with a
 * non-zero size, in a flipped y-up space, and cached. Labels and the tooltip are drawn afterwards
 * in normal coordinates. A long click turns off pager paging, down and move events update the
 * selection, and up or cancel clears it. myValues, friendValues and maxValue must be set before
 * the first draw.
 */
package app.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.drabevik.treadmill.R;

import app.calendar.model.CalendarDate;
import app.calendar.model.Stats;
import app.display.DisplayHelper;
import app.feed.ChartPagerAdapter;
import app.imaging.util.MediaHelper;
import app.ui.pager.StepsPager;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HistogramView extends View implements View.OnTouchListener {
	/**
	 * The tooltip is drawn only while both touching and longPressed are true.
	 */
	public boolean touching;
	public boolean longPressed;
	public final StepsPager pager;
	public Stats myData;
	public Stats friendData;
	public final Calendar calendar;

	/**
	 * Selects the label text size, the bottom-label scheme and the tooltip text, across the cases
	 * 1 to 7.
	 */
	public int chartType = 1;
	public final int cornerRadius;
	public int myValue;
	public int friendValue;

	public final Paint barPaint;
	public final Paint friendBarPaint;
	public final Paint textPaint;
	public final Paint tooltipPaint;
	public final Paint highlightPaint;
	public Paint gridPaint;

	public Bitmap icon;

	/**
	 * The two arrays are read in parallel by index, so friendValues needs at least as many entries
	 * as myValues.
	 */
	public float[] myValues;
	public float[] friendValues;
	/**
	 * The divisor for every bar height. It is not set in this class.
	 */
	public float maxValue;
	public float topPadding;
	/**
	 * Built only while null and never rebuilt after that, so later size or data changes keep the
	 * old rectangles until these lists are reset.
	 */
	public ArrayList<RectF> barRects;
	public ArrayList<RectF> friendBarRects;

	public final int sidePadding;
	public float barWidth;
	public int barGap;

	public int cornerRadiusY;
	public int cornerRadiusX;
	/**
	 * Set to -1 when the finger lifts.
	 */
	public int selectedIndex;
	public float touchX;

	public RectF columnRect;
	public RectF tooltipRect;
	public RectF axisRect;
	public RectF labelRect;
	/**
	 * Chooses the label scheme used by chart types 5, 6 and 7.
	 */
	public final int period;
	public final int bottomPadding;
	public Rect textRect;

	public final DisplayHelper dimens;
	public int tooltipPadding;


	public HistogramView(StepsPager pager, DisplayHelper dimens, int chartType, int period) {
		super(pager.getContext());
		this.dimens = dimens;
		this.chartType = chartType;
		this.pager = pager;
		
		columnRect = new RectF();
		tooltipRect = new RectF();
		axisRect = new RectF();
		labelRect = new RectF();
		cornerRadius = dimens.dp(3);
		this.period = period;
		
		cornerRadiusX = dimens.dp(3);
		cornerRadiusY = dimens.dp(3);
		topPadding = dimens.dp(3);
		barGap = dimens.dp(3);

		icon = ((BitmapDrawable)dimens.getDrawable(R.drawable.activity_icon_steps)).getBitmap();
		
		// Turning paging off lets a horizontal drag scrub across the bars instead of turning the
		// page. onTouch turns paging back on at up or cancel.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				pager.setPagingEnabled(false);
				longPressed = true;
				invalidate();
				return true;
			}
		});
		
		setOnTouchListener(this);

		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setDither(true);
		barPaint.setFilterBitmap(true);
		barPaint.setColor(0xFF32ACFC);
		// The multiply filter with the bar colour also tints the step icon, which is drawn with
		// barPaint.
		barPaint.setColorFilter(new PorterDuffColorFilter(0xFF32ACFC, PorterDuff.Mode.MULTIPLY));
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setTextSize(dimens.dp(10));
		barPaint.setTypeface(AppUtils.getRegularTypeface(getContext()));
		
		friendBarPaint = new Paint();
		friendBarPaint.setAntiAlias(true);
		friendBarPaint.setDither(true);
		friendBarPaint.setFilterBitmap(true);
		friendBarPaint.setColor(0xFFFF8400);
		friendBarPaint.setStyle(Paint.Style.FILL);
		friendBarPaint.setTextSize(dimens.dp(10));
		friendBarPaint.setTypeface(AppUtils.getRegularTypeface(getContext()));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(AppUtils.getRegularTypeface(getContext()));

		tooltipPaint = new Paint();
		tooltipPaint.setAntiAlias(true);
		tooltipPaint.setColor(Color.WHITE);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(0xFF717171);
		highlightPaint.setAlpha(128);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(0xFF717171);

		tooltipPadding = dimens.dp(8);
		
		// Types 3 and 4 carry more labels, so they get the smaller 8dp text. Any other type keeps
		// the Paint default size.
		switch (chartType) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
			textPaint.setTextSize(dimens.dp(10));
			break;
		case 3:
		case 4:
			textPaint.setTextSize(dimens.dp(8));
			break;
		}
		
		sidePadding = dimens.dp(10);
		bottomPadding = dimens.dp(18);
		calendar = Calendar.getInstance();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Bar geometry depends on the canvas size, so before layout the view only asks for another
		// frame.
		if (getWidth() <= 0 || getHeight() <= 0) {
			invalidate();
			return;
		}

		// In the flipped space a rectangle's bottom is the baseline and its top grows with the
		// value.
		canvas.save();
		// Change chart origin from top-left to bottom-left
		canvas.translate(0, canvas.getHeight());
		canvas.scale(1, -1);

		if(barRects == null || friendBarRects == null){
			barRects = new ArrayList<RectF>();
			friendBarRects = new ArrayList<RectF>();
			
			// Example: width 360, 7 bars, gap 6 and side padding 20 give (360 - 36 - 40) / 7 =
			// 40.57 per slot. The positions below use this unclamped local value, while bar widths
			// use the clamped field.
			float barWidth = 
				(canvas.getWidth()
				- (myValues.length - 1) * barGap
				- sidePadding * 2)
				/ 
				(float)myValues.length;
			
			this.barWidth = Math.max(barWidth, dimens.dp(1));
			for (int i = 0; i < myValues.length; i++) {
				float myHeightPercent = myValues[i] / maxValue;
				float friendHeightPercent = friendValues[i] / maxValue;
				// The baseline sits 2 * bottomPadding up, with 3 * bottomPadding of height
				// reserved. For height 300 and padding 18, half of max reaches 36 + 264 * 0.5 =
				// 168. Max with topPadding keeps a sliver for zero values. Each bar spans
				// two-thirds of the slot.
				RectF rectF = new RectF(
						sidePadding
						+ i * barWidth
						+ i * barGap,
						bottomPadding * 2,
						sidePadding
						+ i * barWidth
						+ i * barGap
						+ 0.6666667f*this.barWidth,
						Math.max(
								bottomPadding * 2 + topPadding,
								bottomPadding*2
								+ (canvas.getHeight() - bottomPadding * 3) * myHeightPercent
								));
				barRects.add(rectF);
				
				// The friend bar starts at the centre of the user's bar, overlapping it by a third
				// of barWidth and ending at the slot's edge.
				friendBarRects.add(
						new RectF(
							rectF.centerX(),
							bottomPadding * 2,
							rectF.centerX()
							+ 0.6666667f*this.barWidth,
							Math.max(
								bottomPadding * 2 + topPadding,
								bottomPadding*2
								+ (canvas.getHeight() - bottomPadding * 3) * friendHeightPercent
								)
					));
			}
		}
		
		// Friend bars are drawn second, so they cover the overlap.
		for (int i = 0; i < barRects.size(); i++) {
			canvas.drawRoundRect(barRects.get(i), cornerRadiusX, cornerRadiusY, barPaint);
			canvas.drawRoundRect(friendBarRects.get(i), cornerRadiusX, cornerRadiusY, friendBarPaint);
		}
		
		// Restoring the canvas here keeps the text below from being drawn upside down.
		canvas.restore();

		String dayName;
		switch (chartType) {
		case 1:
		case 2:
			// Weekday names start at the session's first day of the week and advance one day per
			// bar.
			calendar.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);
			for (int i = 0; i < barRects.size(); i++) {
				dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
				canvas.drawText(
						dayName, 
						getLabelX(i, dayName), 
						getHeight() - dimens.dp(15), 
						textPaint);
				calendar.add(Calendar.DAY_OF_WEEK, 1);
			}
			break;
		case 3:
			calendar.set(Calendar.DAY_OF_WEEK, MediaHelper.session.startOfWeek);
			for (int i = 0; i < barRects.size(); i++) {
				// Only odd indexes get a label, numbered 2, 4, 6 and so on.
				if(i % 2 == 0){
					continue;
				}
				dayName = "" + (i + 1);
				canvas.drawText(
						dayName, 
						getLabelX(i, dayName), 
						getHeight() - dimens.dp(15), 
						textPaint);
			}
			break;
		case 4:
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			for (int i = 0; i < barRects.size(); i++) {
				// With more than 14 bars only even indexes get a label. The month still advances
				// on every bar so the names stay aligned.
				if(i % 2 == 0 || barRects.size() <= 14){
					dayName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
					canvas.drawText(
							dayName, 
							getLabelX(i, dayName), 
							getHeight() - dimens.dp(15), 
							textPaint);
				}
				calendar.add(Calendar.MONTH, 1);
			}
			break;
		case 5:
		case 6:
		case 7:
			calendar.setTimeInMillis(MediaHelper.session.pendingTime);
			String dataLabel;
			// Day-of-month labels counting from pendingTime: 12 or fewer bars are all labelled, 13
			// to 24 label even indexes, and 25 or more label every third index.
			if(period == 5){
				for (int i = 0; i < barRects.size(); i++) {
					if((i % 2 == 0 || barRects.size() <= 12 || barRects.size() >= 25)
							&&
							(i % 3 == 0 || barRects.size() < 25)
					){
						dataLabel = "" + calendar.get(Calendar.DAY_OF_MONTH);
						canvas.drawText(
								dataLabel, 
								getLabelX(i, dataLabel), 
								getHeight() - dimens.dp(15), 
								textPaint);
					}
					calendar.add(Calendar.DAY_OF_WEEK, 1);
				}
			} else
			if(period == 6){
				for (int i = 0; i < barRects.size(); i++) {
					// Month labels on odd indexes only once there are more than 14 bars.
					if(i % 2 != 0 || barRects.size() <= 14){
						dataLabel = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
						canvas.drawText(
								dataLabel, 
								getLabelX(i, dataLabel), 
								getHeight() - dimens.dp(15), 
								textPaint);
					}
					calendar.add(Calendar.MONTH, 1);
				}
			} else
			if(period == 7){
				for (int i = 0; i < barRects.size(); i++) {
					// Year labels: 8 or fewer bars are all labelled, 9 to 14 label even indexes,
					// and 15 or more label every third index.
					if(
							(i % 2 == 0 || barRects.size() <= 8 || barRects.size() >= 15)
							&&
							(i % 3 == 0 || barRects.size() < 15)
							){
						dataLabel = "" + calendar.get(Calendar.YEAR);
						canvas.drawText(
								dataLabel, 
								getLabelX(i, dataLabel), 
								getHeight() - dimens.dp(15), 
								textPaint);
					}
					calendar.add(Calendar.YEAR, 1);
				}
			}
			break;
		}
		
		// Border lines along the top edge and the bottom edge.
		canvas.drawLine(0, 0, getWidth(), 0, gridPaint);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), gridPaint);
		
		if(touching && longPressed){
			String label = getTooltipString();
			String value1 = AppUtils.formatNumber(myValue);
			String value2 = AppUtils.formatNumber(friendValue);
			String text = label + " " + value1 + " " + value2;
			// The extra 20dp leaves room for the icon, which is 20dp wide.
			float width = 
					barPaint.measureText(text, 0, text.length())
					+ dimens.dp(20);
			// Starts at the selected slot's left edge and is clamped so the highlighted column
			// stays inside the view.
			float left =
					Math.max(sidePadding + (selectedIndex * barWidth)
							+ (selectedIndex * barGap), 0);
			if(left > getWidth() - barWidth){
				left = getWidth() - barWidth;
			}
			columnRect.set(left, 
					dimens.dp(5), 
					left + barWidth, 
					getHeight());
			canvas.drawRect(columnRect, highlightPaint);
			
			axisRect.set(left, getHeight() - dimens.dp(1), left + barWidth, getHeight());
			canvas.drawRoundRect(axisRect, cornerRadius, cornerRadius, gridPaint);
			
			// Centres the tooltip box on the column and clamps it to the view. The box is the text
			// width plus tooltipPadding on each side.
			float tooltipLeft = Math.max(
					left
					+ barWidth / 2
					- width / 2
					- tooltipPadding,
					0);
			if(tooltipLeft > getWidth() - (width + tooltipPadding * 2)){
				tooltipLeft = getWidth() - (width + tooltipPadding * 2);
			}
			// Drawn 2px larger than tooltipRect in the highlight colour, so it shows as a border
			// around the white box.
			labelRect.set(tooltipLeft - 2, 1, tooltipLeft + width + tooltipPadding * 2 + 2, dimens.dp(20) + 4);
			canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, highlightPaint);
			
			tooltipRect.set(tooltipLeft, 1, tooltipLeft + width + tooltipPadding * 2, dimens.dp(20) + 1);
			canvas.drawRoundRect(tooltipRect, cornerRadius, cornerRadius, tooltipPaint);
			
			float gapSize = barPaint.measureText(" ", 0, 1);
			float firstWidth = 
					barPaint.measureText(value1, 0, value1.length());
			float labelWidth = 
					textPaint.measureText(label, 0, label.length());
			float textLeft = Math.max(left 
					+ barWidth/2 - width/2
					, dimens.dp(3));
			if(textLeft > getWidth() - width){
				textLeft = getWidth() - width;
			}
			
			// The icon's box is reused between frames. It sits just after the label and a space,
			// 20dp square.
			if(textRect == null){
				textRect = new Rect();
				textRect.left = (int)(textLeft + labelWidth + gapSize);
			} else {
				textRect.left = (int)(textLeft + labelWidth + gapSize);
			}
			textRect.top = 0;
			textRect.right = textRect.left + dimens.dp(20);
			textRect.bottom = dimens.dp(20);
			canvas.drawText(label, 0, label.length(), textLeft, dimens.dp(20) - dimens.dp(5), textPaint);
			canvas.drawBitmap(icon, null, textRect, barPaint);
			// value1 starts where the icon ends, in the user's colour. value2 follows after
			// value1's width plus one space, in the friend colour.
			canvas.drawText(value1, 0, value1.length(), 
					textRect.right, 
					dimens.dp(20) - dimens.dp(5), barPaint);
			canvas.drawText(" ", 0, 1, 
					textRect.right + firstWidth, 
					tooltipPadding, barPaint);
			canvas.drawText(value2, 0, value2.length(), 
					textRect.right + firstWidth + gapSize, 
					dimens.dp(20) - dimens.dp(5), friendBarPaint);
		}
	}

	/**
	 * Centres a label under its slot, counting half a gap, and clamps it at 0. Example: bar left
	 * 20, barWidth 40, gap 6 and label width 16 give 20 + 20 + 3 - 8 = 35.
	 */
	public final float getLabelX(int i, String label) {
		float left =
				barRects.get(i).left;
		left = Math.max(left
				+ barWidth / 2
				+ barGap / 2
				- textPaint.measureText(label, 0, label.length()) / 2, 0);
		return left;
	}

	/**
	 * Expects the view's tag to be an Integer page index. That index, chartType and the earlier of
	 * the adapter's first and second values pick the base date. The selected bar then shifts it:
	 * type 3 gives month plus day number, 2 the selected weekday in that week, 4 month and year,
	 * and 5 to 7 offsets from pendingTime. Any other type returns "".
	 */
	private String getTooltipString() {
		int dayIndex = (Integer)getTag();
		int index = dayIndex;
		ChartPagerAdapter adapter = (ChartPagerAdapter)this.pager.getAdapter();
		CalendarDate dd = 
				MediaHelper.calendarSource.getDate(
					chartType,
					index,
					adapter.earlierOf(adapter.first, adapter.second)
					);
		
		String periodText = "";
		switch (chartType) {
		case 3:
			periodText = dd.getMonthName() + " " + (this.selectedIndex + 1);
			break;
		case 2:
			Calendar cal = Calendar.getInstance();
			cal.setFirstDayOfWeek(MediaHelper.session.startOfWeek);
			cal.setTimeInMillis(dd.toCalendar().getTimeInMillis());
			cal.set(Calendar.DAY_OF_WEEK, AppUtils.mapWeekdayToIndex(selectedIndex));
			dd = new CalendarDate(cal);
			periodText = dd.getMonthName() + " " + dd.day;
			break;
		case 4:
			dd.setMonth(this.selectedIndex + 1);
			periodText = dd.getMonthName() + " " + dd.year;
			break;
		case 5:
			cal = Calendar.getInstance();
			cal.setTimeInMillis(MediaHelper.session.pendingTime);
			cal.add(Calendar.DAY_OF_YEAR, this.selectedIndex);
			dd = new CalendarDate(cal);
			periodText = dd.getMonthName() + " " + dd.day;
			break;
		case 6:
			cal = Calendar.getInstance();
			cal.setTimeInMillis(MediaHelper.session.pendingTime);
			cal.add(Calendar.MONTH, this.selectedIndex);
			periodText = 
				cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
				+ " "
				+ cal.get(Calendar.YEAR);
			break;
		case 7:
			cal = Calendar.getInstance();
			cal.setTimeInMillis(MediaHelper.session.pendingTime);
			cal.add(Calendar.YEAR, this.selectedIndex);
			periodText = String.valueOf(cal.get(Calendar.YEAR));
			break;
		}
		return periodText;
	}

	public Stats getFriendData() {
		return friendData;
	}
	
	/**
	 * Returns the largest value with a floor of 0, so an empty array, or one with no positive
	 * values, returns 0.
	 */
	public final float findMax(float[] arr) {
		float max = 0;
		for (float f : arr) {
			if (f > max){
				max = f;
			}
		}
		return max;
	}
	
	public Stats getMyData() {
		return myData;
	}

	/**
	 * Up or cancel clears the selection and turns paging back on. The result of super.onTouchEvent
	 * is returned so that long-click detection keeps working.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(pager != null){
				pager.setPagingEnabled(true);
			}
			longPressed = false;
			touching = false;
			selectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			touching = true;
			updateSelection(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touching = true;
			updateSelection(event);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Maps x to the bar slot (side padding, then bar plus gap per slot). Example: x 150, padding
	 * 20, barWidth 40, gap 6 gives 130 / 46 = 2.8, so index 2. An out-of-range index keeps the
	 * previous values and skips the redraw.
	 */
	public final void updateSelection(MotionEvent event) {
		touchX = event.getX();
		selectedIndex = Math.min((int) ((touchX - sidePadding) / (barWidth + barGap)), myValues.length - 1);

		// The (int) cast truncates toward zero, so a touch slightly left of the padding still maps
		// to index 0. For example, x 10 with padding 20 gives -0.2, which becomes 0.
		if(selectedIndex < 0 || selectedIndex >= myValues.length){
			return;
		}
		myValue = (int)myValues[selectedIndex];
		friendValue = (int)friendValues[selectedIndex];
		invalidate();
	}
}
