/*
 * Draws a circular step-goal dial and lets the user drag around it to pick a goal from 2000 to
 * 22000 in steps of 1000. The constructor turns the starting goal into a sweep angle of 0 to 300
 * degrees. onTouch turns each touch point into that angle and invalidates. onDraw rebuilds the
 * rounded step count from the angle, updates the activity's goal text and paints the highlighted
 * arc up to the angle. Pressing and releasing on the central knob, once canConfirm is set, returns
 * the step count to the hosting GoalScreenActivity as an activity result.
 */
package app.calendar;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.GoalScreenActivity;

import app.imaging.util.MediaHelper;
import app.util.AppUtils;
import app.display.DisplayHelper;

public class GoalDial extends View implements View.OnTouchListener {
	public boolean hasTouchedRing;
	public float centerX, centerY;
	public Paint shadowPaint, gradientPaint, highlightPaint, tickPaint, minorTickPaint,
			textPaint, bitmapPaint;
	public float touchX, touchY;
	public boolean dragging;

	/**
	 * One label per major tick, every 60 degrees of sweep; 60 degrees is 4000 steps, so the tick
	 * at 60 degrees sits at 2000 + 4000 = 6000 steps.
	 */
	public static final String[] labels = { "2", "6", "10", "14", "18", "22" };
	/**
	 * Sweep from the dial's start in degrees, 0 to 300, where 300 degrees spans 20000 steps above
	 * the 2000 minimum.
	 */
	public double angle;
	public boolean canConfirm;

	public final Bitmap normalBitmap, pressedBitmap;
	public final DisplayHelper res;
	public Rect bounds;
	public GoalDialListener listener;
	/**
	 * Starts at 0; onDraw only ever sets it to a multiple of 1000 that is at least 2000.
	 */
	public int steps;
	/**
	 * -1 until the first onDraw sizes it from the dial radius.
	 */
	public float knobRadius;
	public float tickRadius;
	public ValueAnimator animator;

	public GoalDial(Context ctx, DisplayHelper _r, int goal, GoalDialListener _l) {
		super(ctx);
		knobRadius = -1;

		res = _r;
		listener = _l;

		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setDither(true);
		shadowPaint.setColor(0x4C000000);

		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		gradientPaint.setDither(true);
		gradientPaint.setColor(0xFF000000);
		gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setDither(true);
		highlightPaint.setColor(Color.WHITE);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAlpha(64);

		highlightPaint.setAlpha(64);

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setDither(true);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setStrokeWidth(res.dp(2));
		tickPaint.setStrokeCap(Paint.Cap.ROUND);
		tickPaint.setStrokeJoin(Paint.Join.ROUND);

		minorTickPaint = new Paint();
		minorTickPaint.setAntiAlias(true);
		minorTickPaint.setDither(true);
		minorTickPaint.setColor(0xFFA4FF03);
		minorTickPaint.setStyle(Paint.Style.STROKE);
		minorTickPaint.setStrokeWidth(res.dp(2));
		minorTickPaint.setStrokeCap(Paint.Cap.ROUND);
		minorTickPaint.setStrokeJoin(Paint.Join.ROUND);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setColor(Color.WHITE);
		Typeface regular = AppUtils.getRegularTypeface(getContext());
		textPaint.setTypeface(regular);
		textPaint.setTextSize(res.dp(18));

		setOnTouchListener(this);
		// Example: a goal of 8000 gives (8000 - 2000) / 20000 * 300 = 90 degrees; the int cast
		// drops any fraction.
		angle = (int) (((float) goal - 2000) / 20000.0f * 300.0f);

		// The casts require both drawables to be BitmapDrawables.
		normalBitmap = ((BitmapDrawable) res.drawable(R.drawable.button_goal_confirm_normal)).getBitmap();
		pressedBitmap = ((BitmapDrawable) res.drawable(R.drawable.button_goal_confirm_pressed)).getBitmap();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centerX = getWidth() / 2.0f;
		centerY = getHeight() / 2.0f;

		// Outer radius is 95% of the smaller half-dimension, so the dial fits a non-square view.
		float rs = Math.min(centerX, centerY) * 0.95f;

		canvas.drawCircle(centerX, centerY, rs, shadowPaint);
		float scr = rs * 0.758f;
		// The shader's center depends on the measured size, so it is built on the first draw with
		// a nonzero size; the flag stops it being rebuilt every frame.
		if (getWidth() > 0 && getHeight() > 0 && !hasTouchedRing) {
			gradientPaint.setShader(new RadialGradient(centerX, centerY, scr / 1.0f, 0, 0xFF017FE7, Shader.TileMode.MIRROR));
			hasTouchedRing = true;
		}
		canvas.drawCircle(centerX, centerY, scr, gradientPaint);
		tickRadius = rs * 0.25f;

		if (knobRadius == -1) {
			knobRadius = tickRadius * 0.75f;
		}

		// The knob rectangle is fixed at the first draw from the knobRadius of that moment.
		if (bounds == null) {
			bounds = new Rect((int) (centerX - knobRadius), (int) (centerY - knobRadius), (int) (centerX + knobRadius), (int) (centerY + knobRadius));
		}

		canvas.drawBitmap(dragging ? pressedBitmap : normalBitmap, null, bounds, bitmapPaint);

		// Ring width between the outer and gradient circles; ticks take 48% of it, and p0 is the
		// tick start measured down from the top of the view in the rotated canvas.
		float ir = rs - scr;
		float or = ir * 0.48f;
		float p0 = (ir - or) / 2.0f + rs * 0.05f;
		int position = 0, labelIndex = 0;
		// Going from -150 to 150 in 3-degree steps draws 101 ticks centred on 12 o'clock. position
		// runs 0 to 300, so every 60th is a major tick, six in all, one for each label.
		for (int i = -150; i <= 150; i += 3) {
			boolean fretColor = (position == 0 || position == 60 || position == 120 || position == 180 || position == 240 || position == 300);
			canvas.save();
			canvas.rotate(i, centerX, centerY);
			canvas.drawLine(centerX - res.dp(2) / 2.0f, fretColor ? p0 * (0.25f * 3.0f) : p0, centerX - res.dp(2) / 2.0f, p0
					+ (fretColor ? or * 2.0f : or), tickPaint);

			if (fretColor) {
				String label = labels[labelIndex++];
				float l = textPaint.measureText(label, 0, label.length());
				float textPos = p0 + or * 3.5f;
				// Counter-rotates about the label's own point so the text stays upright at every
				// tick.
				canvas.rotate(360 - i, centerX, textPos - res.dp(5));
				canvas.drawText(label, 0, label.length(), centerX - l / 4.0f, textPos, textPaint);
			}
			canvas.restore();
			position += 3;
		}

		// Example: an angle of 100 gives round(6666.7) = 6667, which is floored to 6000 and then
		// raised by 2000 to 8000 steps.
		int currentSteps = Math.round((float) angle / 300.0f * 20000.0f);
		currentSteps -= currentSteps % 1000;
		currentSteps += 2000;
		// Only acts when the rounded value changes, and ignores values below 2000.
		if (currentSteps != steps && currentSteps >= 2000.0f) {
			steps = currentSteps;
			// The pair of 0.25 to 1 animators runs together for 200 ms. It only starts while the
			// animator field is null and the value differs from
			// MediaHelper.timeline.defaultInterval.
			if (animator == null && currentSteps != MediaHelper.timeline.defaultInterval) {
				AnimatorSet set = new AnimatorSet();
				animator = ValueAnimator.ofFloat(0.25f, 1.0f);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addListener(new AnimationEndListener(this));
				animator.addUpdateListener(new AlphaUpdateListener(this));

				ValueAnimator s = ValueAnimator.ofFloat(0.25f, 1.0f);
				s.setInterpolator(new OvershootInterpolator());
				s.addUpdateListener(new RadiusUpdateListener(this));
				set.setDuration(200);
				set.playTogether(animator, s);
				set.start();
			}
			if (listener != null) {
				// The listener must be the GoalScreenActivity, or this cast fails.
				TextView goalValueView = ((GoalScreenActivity) listener).goalValueView;
				if (goalValueView != null) {
					goalValueView.setText(AppUtils.formatNumber(steps));
				}
			}
		}

		position = 0;
		// Repaints the ticks from the start up to the current angle in the green paint; the i -
		// 150 rotation puts them exactly over the first loop's ticks.
		for (int i = 0; i <= angle; i += 3) {
			boolean fretColor = (position == 0 || position == 60 || position == 120 || position == 180 || position == 240 || position == 300);
			canvas.save();
			canvas.rotate(i - 150.0f, centerX, centerY);
			canvas.drawLine(centerX - res.dp(2) / 2.0f, fretColor ? p0 * (0.25f * 3.0f) : p0, centerX - res.dp(2) / 2.0f, p0
					+ (fretColor ? or * 2.0f : or), minorTickPaint);
			canvas.restore();
			position += 3;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		// The knob hit test is the square box around the knob, not a circle.
		boolean innerDrag = touchX >= centerX - knobRadius && touchX <= centerX + knobRadius
				&& touchY >= centerY - knobRadius && touchY <= centerY + knobRadius;
		double a = Math.abs(centerX - touchX);
		double h = Math.abs(centerY - touchY);
		// The asin of horizontal over distance is the angle from the vertical axis, 0 to 90; the
		// branches below turn it into a clockwise angle from 12 o'clock, 0 to 360.
		double an = Math.asin(a / (Math.hypot(a, h)));
		float pX = touchX, pY = touchY, cX = centerX, cY = centerY;
		// This local shadows the field, which is written through this.angle.
		double angle = Math.toDegrees(an);
		if (pX >= cX && pY > cY) {
			angle = 180.0 - angle;
		} else if (pX < cX && pY > cY) {
			angle += 180.0;
		} else if (pX < cX && pY < cY) {
			angle = 360 - angle;
		}
		// Moves the reference to 3 o'clock, still clockwise, so 12 o'clock becomes 270.
		double degrees = (float) (angle - 90) < 0 ? angle + 270 : angle - 90;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// A press on the knob starts dragging, which shows the pressed bitmap; later moves
			// inside the knob change nothing.
			if (innerDrag && !dragging) {
				dragging = true;
			} else {
				if (!innerDrag) {
					double clamped;
					// The dial's zero lies 120 degrees past 3 o'clock. A touch at 12 o'clock (270)
					// gives 150, the midpoint, and one at 3 o'clock (0) gives 240. In the bottom
					// gap, 60 to 90 clamps to 300 and 90 to 120 clamps to 0.
					if (degrees >= 90)
						clamped = Math.max(0.0, degrees - 120);
					else
						clamped = Math.min(degrees + 360 - 120, 300.0);
					this.angle = clamped;
					if (dragging)
						dragging = false;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Sends steps under "new steps" with RESULT_OK and closes through onBackPressed; the
			// context must be the GoalScreenActivity.
			if (innerDrag && canConfirm) {
				Intent intent = new Intent();
				intent.putExtra("new steps", steps);
				((GoalScreenActivity) getContext()).setResult(Activity.RESULT_OK, intent);
				((GoalScreenActivity) getContext()).onBackPressed();
			} else {
				// Snaps the sweep to the rounded steps so the arc matches the number shown; for
				// example, 8000 steps gives 90 degrees.
				this.angle = (float) ((float) steps - 2000) / 20000.0f * 300.0f;
				invalidate();
			}
			dragging = false;
			invalidate();
			break;
		}
		}
		invalidate();
		return true;
	}

	/**
	 * An empty marker type; onDraw casts the listener to GoalScreenActivity to reach its goal
	 * text.
	 */
	public static interface GoalDialListener {
	}
}
