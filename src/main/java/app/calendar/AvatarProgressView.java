/*
 * Draws a half-ring progress display over a filled background. friendProgress places one dot on
 * the left arc path, linked by a line to the central ring. myProgress places a second dot on the
 * same arc and a small circular avatar on the right arc path, joined by a line. setFriendActivity
 * and setMyActivity animate each progress toward rating/4 and invalidate on every frame, so onDraw
 * recomputes every dot and line position through PathMeasure lookups. The rectangles are only
 * allocated here; onDraw turns them into paths once avatarRect is at least 30 px wide. A tap that
 * starts inside avatarRect and moves no more than the touch slop opens the friend tile's image.
 */
package app.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.calendar.model.Tile;
import app.navigation.AppNavigator;
import app.util.AppUtils;

public class AvatarProgressView extends RelativeLayout
{
	public Paint arcShadowPaint;
	public RectF avatarBounds;
	public RoundImageView avatarView;
	public RectF backgroundRect;
	public Paint backgroundPaint;
	/**
	 * Circular copy of the current user's image, drawn inside avatarBounds; onDraw skips it while
	 * it is null.
	 */
	public Bitmap myBitmap;
	public Paint bitmapPaint;
	/**
	 * Point on the outline of the friend dot (dotPath2) where the friend line ends; reused every
	 * frame instead of allocating.
	 */
	public float[] centerPos = new float[2];
	public Context context;
	public Paint dotPaint;
	public Paint dotPaint2;
	public int dotRadius;
	public Paint fillPaint;
	public int avatarSize;
	public RectF innerRect;
	public boolean inTransition;
	public Paint textPaint;
	public Paint fillShadowPaint;
	public Paint gradientArcPaint;
	public Paint linePaint;
	public Paint linePaint2;
	public Paint trackPaint;
	public Paint ringPaint;
	public Paint avatarRingPaint;
	/**
	 * ACTION_DOWN coordinates, kept so ACTION_UP can measure how far the finger moved.
	 */
	public int touchDownX;
	public int touchDownY;
	public int touchSlop;
	public Path dotPath;
	public Path dotPath2;
	public RectF avatarRect;
	public boolean animating;
	public Path avatarPath;
	public Bitmap avatarBitmap;
	public Tile friend;
	public String friendLabel;
	/**
	 * Centre of the friend dot on leftArcPath.
	 */
	public float[] leftDotPos = new float[2];
	/**
	 * Point on ringPath where the friend line starts.
	 */
	public float[] leftLinePos = new float[2];
	public Path leftArcPath;
	public PathMeasure leftArcMeasure;
	public String myLabel;
	/**
	 * Fraction along the arcs, animated toward activityRating / 4; a rating of 4 reaches the arc's
	 * end.
	 */
	public float friendProgress;
	public float myProgress;
	/**
	 * Point on the avatar outline where the user line starts; rightLinePos2 is its other end on
	 * the user dot's outline.
	 */
	public float[] rightLinePos = new float[2];
	public float[] rightLinePos2 = new float[2];
	/**
	 * Point on rightArcPath at myProgress; avatarBounds is centred here.
	 */
	public float[] rightDotPos = new float[2];
	public Path ringPath;
	public Path rightArcPath;
	public PathMeasure rightArcMeasure;
	public PathMeasure avatarMeasure;
	public ValueAnimator friendAnimator;
	public ValueAnimator myAnimator;
	public RectF rightArcRect;
	public PathMeasure dotMeasure;
	public PathMeasure dotMeasure2;
	/**
	 * Shaders are built once from topRect and innerRect at the first qualifying draw and are not
	 * rebuilt if those rectangles change later.
	 */
	public boolean gradientsApplied;
	/**
	 * Set by ProfileLayout once it has stored the first ring bounds in topRect.
	 */
	public boolean ringRectInitialized;
	public DisplayHelper displayHelper;
	public float[] myDotPos = new float[2];
	public RectF topRect;
	public PathMeasure ringMeasure;
	public RectF trackRect;
	/**
	 * -1 means no override; the avatar view size then falls back to 133 dp.
	 */
	public int maxAvatarSize = -1;

	/**
	 * Scales a 0..1 fraction to an alpha byte, clamping negatives to 0; for example 0.5 gives 127
	 * (127.5 truncated).
	 */
	public final int toAlpha (float value)
	{
		return (int) (Math.max(value, 0.0f) * 255.0f);
	}

	public AvatarProgressView (Context context, String transitionName)
	{
		super(context);
		setWillNotDraw(false);
		this.context = context;
		// A non-null transition name both marks the view as in transition and is applied to the
		// avatar view.
		this.inTransition = transitionName != null;
		this.displayHelper = AppNavigator.getInstance().imageCache;
		this.avatarView = new RoundImageView(getContext());
		this.avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setAvatarTransitionName(transitionName);
		// The RoundImageView is a square, centred both ways in this layout.
		int size = maxAvatarSize == -1 ? displayHelper.dp(133) : maxAvatarSize;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.avatarView.setLayoutParams(layoutParams);
		addView(this.avatarView);
		// Labels for the two ends of the arc, drawn next to topRect's left and right edges.
		this.myLabel = AppUtils.getActivityLevelName(getContext(), 1);
		this.friendLabel = AppUtils.getActivityLevelName(getContext(), 5);
		this.dotRadius = displayHelper.dp(6);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.avatarRect = new RectF();
		this.backgroundRect = new RectF();
		this.trackRect = new RectF();
		this.topRect = new RectF();
		this.innerRect = new RectF();
		this.rightArcRect = new RectF();
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setStyle(Paint.Style.FILL);
		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setStyle(Paint.Style.FILL);
		this.trackPaint = new Paint();
		this.trackPaint.setAntiAlias(true);
		this.trackPaint.setStyle(Paint.Style.FILL);
		this.ringPaint = new Paint();
		this.ringPaint.setAntiAlias(true);
		this.ringPaint.setColor(-1);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(10.0f);
		this.avatarRingPaint = new Paint();
		this.avatarRingPaint.setAntiAlias(true);
		this.avatarRingPaint.setColor(-1);
		this.avatarRingPaint.setStyle(Paint.Style.STROKE);
		this.avatarRingPaint.setStrokeWidth((float) displayHelper.dp(3));
		this.dotPaint = new Paint();
		this.dotPaint.setColor(-1);
		this.dotPaint.setAntiAlias(true);
		this.dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.dotPaint.setStrokeWidth((float) displayHelper.dp(3));
		this.dotPaint2 = new Paint();
		this.dotPaint2.setColor(-1);
		this.dotPaint2.setAntiAlias(true);
		this.dotPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		this.dotPaint2.setStrokeWidth((float) displayHelper.dp(3));
		this.linePaint = new Paint();
		this.linePaint.setColor(-1);
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth((float) displayHelper.dp(3));
		this.linePaint.setAntiAlias(true);
		this.linePaint2 = new Paint();
		this.linePaint2.setColor(-1);
		this.linePaint2.setStyle(Paint.Style.STROKE);
		this.linePaint2.setStrokeWidth((float) displayHelper.dp(3));
		this.linePaint2.setAntiAlias(true);
		this.gradientArcPaint = new Paint();
		this.gradientArcPaint.setAntiAlias(true);
		this.gradientArcPaint.setDither(true);
		this.gradientArcPaint.setStyle(Paint.Style.STROKE);
		this.gradientArcPaint.setStrokeWidth((float) displayHelper.dp(18));
		this.gradientArcPaint.setStrokeCap(Paint.Cap.ROUND);
		this.gradientArcPaint.setStrokeJoin(Paint.Join.ROUND);
		this.arcShadowPaint = new Paint();
		this.arcShadowPaint.setAntiAlias(true);
		this.arcShadowPaint.setDither(true);
		this.arcShadowPaint.setStyle(Paint.Style.STROKE);
		this.arcShadowPaint.setStrokeWidth((float) displayHelper.dp(28));
		this.arcShadowPaint.setStrokeCap(Paint.Cap.ROUND);
		this.arcShadowPaint.setStrokeJoin(Paint.Join.ROUND);
		this.fillShadowPaint = new Paint();
		this.fillShadowPaint.setAntiAlias(true);
		this.fillShadowPaint.setDither(true);
		this.fillShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.fillShadowPaint.setStrokeWidth((float) displayHelper.dp(40));
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setDither(true);
		this.textPaint.setTypeface(AppUtils.getRegularTypeface(getContext()));
		this.textPaint.setTextSize((float) displayHelper.dp(14));
		this.textPaint.setColor(-1);
		// Seeds myBitmap only once MediaHelper reports all states ready; otherwise it stays null
		// until setImageBitmap runs.
		if (MediaHelper.readyState.allStatesReady())
		{
			myBitmap = MediaHelper.toCircle(MediaHelper.friendsStore.getSelfFriend().getImage());
		}
		// Side of the small avatar drawn on the right arc, separate from the larger avatarView
		// child.
		avatarSize = displayHelper.dp(30);
	}


	@Override
	public void onDraw (Canvas canvas)
	{
		super.onDraw(canvas);

		// The track is drawn on every frame, even before any path exists.
		canvas.drawRect(trackRect, trackPaint);
		// Nothing else is drawn until avatarRect is at least 30 px wide.
		if (avatarRect.width() >= 30)
		{
			if (!gradientsApplied)
			{
				gradientsApplied = true;
				// Horizontal three-stop gradient spanning topRect's width; colours clamp past
				// either edge.
				LinearGradient shader = new LinearGradient(topRect.left,
														   topRect.top,
														   topRect.right, topRect.top,
														   new int[]{0xFFE60000, 0xFFFFFF00, 0xFF00E13B},
														   null, Shader.TileMode.CLAMP);
				gradientArcPaint.setShader(shader);
				// Vertical shadow that fades from topRect.top down to 68% of topRect.bottom, at x
				// = topRect.right / 2.
				shader = new LinearGradient(topRect.right / 2, topRect.top,
											topRect.right / 2, topRect.bottom * 0.68f,
											new int[]{0x19000000, 0},
											null, Shader.TileMode.CLAMP);
				fillShadowPaint.setShader(shader);

				shader = new LinearGradient(innerRect.left, innerRect.bottom, innerRect.right, innerRect.top, new int[]{0x1C000000, 0x1C000000}, null, Shader.TileMode.CLAMP);
				arcShadowPaint.setShader(shader);
			}

			// On the first qualifying frame the paths are only built and a redraw is requested, so
			// arcs, dots and lines show from the next frame. ringPath is drawn on both frames.
			if (leftArcPath == null || rightArcPath == null)
			{
				leftArcPath = new Path();
				// A start of 180° with a sweep of 180° traces the top half from its leftmost to
				// its rightmost point, so progress 0 is the left end, 0.5 the top and 1 the right
				// end.
				leftArcPath.addArc(topRect, 180, 180);
				leftArcMeasure = new PathMeasure(leftArcPath, false);

				rightArcPath = new Path();
				rightArcPath.addArc(rightArcRect, 180, 180);
				rightArcMeasure = new PathMeasure(rightArcPath, false);

				ringPath = new Path();
				ringPath.addArc(avatarRect, 180, 360);
				// Full circle starting at the leftmost point; forceClosed makes the measured
				// length the whole circumference.
				ringMeasure = new PathMeasure(ringPath, true);
				avatarPath = new Path();

				dotPath = new Path();
				dotPath2 = new Path();

				invalidate();
			}
			else
			{
				canvas.drawArc(backgroundRect, 0, 360, true, backgroundPaint);
				canvas.drawPath(rightArcPath, fillShadowPaint);
				canvas.drawArc(innerRect, 180, 180, false, arcShadowPaint);
				canvas.drawPath(leftArcPath, gradientArcPaint);
				// Each label is centred horizontally on an end of topRect, with its baseline at
				// avatarRect.top + avatarRect.bottom / 2.
				canvas.drawText(myLabel, 0, myLabel.length(), topRect.left - textPaint.measureText(myLabel, 0, myLabel.length()) / 2, avatarRect.top + avatarRect.bottom / 2, textPaint);
				canvas.drawText(friendLabel, 0, friendLabel.length(), topRect.right - textPaint.measureText(friendLabel, 0, friendLabel.length()) / 2, avatarRect.top + avatarRect.bottom / 2, textPaint);
				float f = friendProgress;
				// PathMeasure pins the distance to 0..length, so progress values outside 0..1 stay
				// on the arc's end points.
				leftArcMeasure.getPosTan(leftArcMeasure.getLength() * f, leftDotPos, null);
				f = friendProgress;
				// Adding half the circumference starts the sweep at the ring's rightmost point.
				// friendProgress 0.5 gives three quarters of the length, which is the bottom
				// point; 1 wraps back to the leftmost point.
				ringMeasure.getPosTan(ringMeasure.getLength() / 2 + ringMeasure.getLength() * f / 2, leftLinePos, null);
				dotPath2.reset();
				dotPath2.addCircle(leftDotPos[0], leftDotPos[1], dotRadius, Path.Direction.CW);
				// The measure is created once and then re-pointed with setPath on later frames.
				if (dotMeasure2 == null)
				{
					dotMeasure2 = new PathMeasure(dotPath2, true);
				}
				else
				{
					dotMeasure2.setPath(dotPath2, true);
				}
				// The friend line's end moves round the dot's outline by friendProgress / 2 of its
				// circumference.
				dotMeasure2.getPosTan(dotMeasure2.getLength() * friendProgress / 2, centerPos, null);
				canvas.drawPath(dotPath2, dotPaint);
				canvas.drawLine(leftLinePos[0], leftLinePos[1], centerPos[0], centerPos[1], linePaint);
				rightArcMeasure.getPosTan(rightArcMeasure.getLength() * myProgress, rightDotPos, null);

				if (avatarBounds == null)
				{
					// avatarBounds is an avatarSize square centred on rightDotPos, with its edges
					// truncated to whole pixels.
					avatarBounds = new RectF((int) ((float) rightDotPos[0] - avatarSize / 2.0f),
											 (int) ((float) rightDotPos[1] - avatarSize / 2.0f),
											 (int) ((float)  avatarSize / 2.0f + (float) rightDotPos[0]),
											 (int) (((float)  avatarSize / 2.0f) + (float) rightDotPos[1]));
				}
				else
				{
					avatarBounds.set((int) ((float) rightDotPos[0] - avatarSize / 2.0f),
									 (int) ((float) rightDotPos[1] - avatarSize / 2.0f),
									 (int) (((float) avatarSize / 2.0f) + (float) rightDotPos[0]),
									 (int) (((float) avatarSize / 2.0f) + (float) rightDotPos[1]));
				}
				avatarPath.reset();
				avatarPath.addArc(avatarBounds, 0, 360);
				if (avatarMeasure == null)
				{
					avatarMeasure = new PathMeasure(avatarPath, true);
				}
				else
				{
					avatarMeasure.setPath(avatarPath, true);
				}

				// The user dot sits on the same left arc as the friend dot, at myProgress instead
				// of friendProgress.
				leftArcMeasure.getPosTan(leftArcMeasure.getLength() * myProgress, this.myDotPos, null);
				dotPath.reset();
				dotPath.addCircle(this.myDotPos[0], this.myDotPos[1], this.dotRadius, Path.Direction.CW);
				if (dotMeasure == null)
				{
					dotMeasure = new PathMeasure(dotPath, true);
				}
				else
				{
					dotMeasure.setPath(dotPath, true);
				}

				// As with the ring, the half-length offset starts this point half way round the
				// user dot.
				dotMeasure.getPosTan(dotMeasure.getLength() / 2 + dotMeasure.getLength() * myProgress / 2, this.rightLinePos2, null);

				canvas.drawPath(dotPath, dotPaint2);

				if (myBitmap != null)
				{
					// The bitmap is drawn before avatarPath, so the ring stroke covers its edge.
					canvas.drawBitmap(myBitmap, null, avatarBounds, bitmapPaint);
				}
				canvas.drawPath(avatarPath, avatarRingPaint);

				// Start of the user line on the avatar outline, at myProgress / 2 of its
				// circumference.
				avatarMeasure.getPosTan((avatarMeasure.getLength() * myProgress) / 2, this.rightLinePos, null);

				canvas.drawLine(this.rightLinePos[0], this.rightLinePos[1], this.rightLinePos2[0], this.rightLinePos2[1], this.linePaint2);
			}

			// Drawn last so the ring sits above everything else, including on the path-building
			// frame.
			canvas.drawPath(ringPath, ringPaint);
		}
	}

	@Override
	public boolean onTouchEvent (MotionEvent ev)
	{
		// Returning true only for presses inside avatarRect means only those gestures deliver
		// their later events, ACTION_UP included, to this view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.touchDownX = (int) ev.getX();
			this.touchDownY = (int) ev.getY();
			if (this.avatarRect.contains((float) this.touchDownX, (float) this.touchDownY))
			{
				return true;
			}
			return false;
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			int upX = (int) ev.getX();
			int upY = (int) ev.getY();
			int dx = Math.abs(upX - this.touchDownX);
			int dy = Math.abs(upY - this.touchDownY);
			// Counts as a tap when the straight-line movement is within touchSlop; for example dx
			// 3 and dy 4 give 5.
			if (Math.sqrt(Math.pow((double) dx, 2.0d) + Math.pow((double) dy, 2.0d)) <= ((double) this.touchSlop))
			{
				// The tap is consumed even when no friend is set. Other actions, such as
				// ACTION_MOVE, fall through to false.
				if (this.friend != null)
				{
					AppNavigator.getInstance().openGallery(this.context, this.friend.getImage());
				}
				return true;
			}
		}
		return false;
	}


	public void setAvatarTransitionName (String transitionName)
	{
		if (transitionName != null)
		{
			AppUtils.setViewTransitionName(this.avatarView, transitionName);
		}
	}

	public void setFriend (Tile value)
	{
		this.friend = value;
	}

	/**
	 * rating = activityRating / 4, and the duration is 1500 ms per unit of change with a floor of
	 * 300 ms. Going from 0 to a rating of 2 means 0.5 over 750 ms; a change of 0.1 would take 150
	 * ms but is raised to 300.
	 */
	public void setFriendActivity (int activityRating)
	{
		this.invalidate();

		final float rating = ((float) activityRating) / 4;

		long duration = (long) (Math.abs(rating - this.friendProgress) * 1500.0f);
		if (this.friendAnimator != null)
		{
			// Cancelling first stops two animators from writing friendProgress at once; the new
			// one starts from the current, possibly mid-way, value.
			this.friendAnimator.cancel();
		}
		this.friendAnimator = ValueAnimator.ofFloat(this.friendProgress, rating);
		this.friendAnimator.setDuration((long) Math.max(300, duration));
		this.friendAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
		this.friendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate (ValueAnimator animator)
			{
				AvatarProgressView.this.friendProgress = ((Float) animator.getAnimatedValue()).floatValue();
				AvatarProgressView.this.invalidate();
			}
		});
		this.friendAnimator.start();
	}

	/**
	 * myBitmap is refreshed from the self friend's image, not from the argument; the argument only
	 * feeds avatarView.
	 */
	public void setImageBitmap (Bitmap bitmap)
	{
		Tile currentUser = MediaHelper.friendsStore.getSelfFriend();
		if (currentUser != null)
		{
			this.myBitmap = MediaHelper.toCircle(currentUser.getImage());
		}
		this.avatarBitmap = MediaHelper.toCircle(bitmap);
		this.avatarView.setImageBitmap(this.avatarBitmap);

		this.invalidate();
	}

	public void setInTransition (boolean active)
	{
		this.inTransition = active;
	}

	public void setMaxAvatarSize (float value)
	{
		// Rounded to whole pixels, for example 120.6 becomes 121.
		this.maxAvatarSize = Math.round(value);
	}

	/**
	 * Same timing and cancel rule as setFriendActivity, but it drives myProgress, which moves the
	 * user dot and the small avatar.
	 */
	public void setMyActivity (int activityRating)
	{
		this.invalidate();
		final float rating = ((float) activityRating) / 4;

		long duration = (long) (Math.abs(rating - this.myProgress) * 1500.0f);
		if (this.myAnimator != null)
		{
			this.myAnimator.cancel();
		}
		this.myAnimator = ValueAnimator.ofFloat(this.myProgress, rating);
		this.myAnimator.setDuration((long) Math.max(300, duration));
		this.myAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
		this.myAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate (ValueAnimator animator)
			{
				AvatarProgressView.this.myProgress = ((Float) animator.getAnimatedValue()).floatValue();
				AvatarProgressView.this.invalidate();
			}
		});
		this.myAnimator.start();
	}

	/**
	 * Sets the fill colour of the track and background, and bitmapPaint's colour.
	 */
	public void setPrimaryColor (int color)
	{
		this.bitmapPaint.setColor(color);
		this.trackPaint.setColor(color);
		this.backgroundPaint.setColor(color);
	}
}
