/*
 * Draws a dial whose top arc sits at mid-height, with scenery and flag bitmaps placed around it by
 * angle, a running-figure sprite animation, and a numeric reading with a distance line under it.
 * animateToSpeed stores the old and new speed and distance and turns speeds into angles by
 * dividing by SPEED_TO_ANGLE. It then starts a state sequence that onDraw advances on each frame:
 * fade-in, eased rotation, runner fade-out, then a constant state that stops redrawing. The inner
 * Scenery keeps an angle-ordered list of sprites in a window around currentAngle, adding and
 * dropping them as the dial turns and rebuilding each sprite's matrix. onSizeChanged sets the
 * dial, sprite and text geometry from the view size, so drawing depends on it having run.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.Random;

import com.drabevik.treadmill.R;

import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.layout.LayoutHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

public class SpeedometerView extends View {

	/**
	 * Only used to size the accel stage: duration in ms is the new speed's angle divided by this
	 * rate, times 1000, then clamped to 1200..4000.
	 */
	private static final float ROTATE_ACCEL = 50f;				// rotation speed, degrees per second
	/**
	 * Dividing a value by this gives degrees, so 90 degrees is about 5000 units and a full turn
	 * about 20000; the dial labels use the same 5000-per-quarter steps.
	 */
	private static final double SPEED_TO_ANGLE = 55.55555725097656;	// value units per degree of rotation

	/**
	 * Length in ms of both the fade-in stage and the closing runner fade-out.
	 */
	private static final int EFFECTS_DURATION = 800;
	
	/**
	 * These values drive the per-frame update switch and every drawing choice in onDraw; only
	 * CONST stops the redraw loop.
	 */
	private static final int STATE_HAZARD_CALL = 1;
	private static final int STATE_EFFECTS = 2;
	private static final int STATE_ACCEL = 3;
	private static final int STATE_DECCELER = 4;
	private static final int STATE_CONST = 5;
	
 	// sate	
	public float startValue, endValue;			// target and initial angle for acceleration stage
	/**
	 * Length of the accel stage, derived in animateToSpeed from startValue.
	 */
	public long duration;						// msec
	
	/**
	 * Reset at each stage change, so onDraw measures elapsed time from the start of the current
	 * stage.
	 */
	public long startTime;
	/**
	 * Fraction from 0 to 1 in every state; in ACCEL it is eased by the interpolator and also
	 * drives the digital reading.
	 */
	public float progress;						// for animation frame calculation
	public AccelerateDecelerateInterpolator interpolator;
	
	public float width;						// view width
	public float height;
	public DisplayHelper scaler;				// image scaler

	public RectF clipRect;								// dial bounds extended by the scenery size
	public RectF dialRect;								// dial oval bounds
	public Rect frameRect;								// src rect in sprite sheet for drawing
	public RectF spriteRect;							// dest rect on screen for drawing

	/**
	 * Its constructor reads scaler and context, and its updates read width and dialRect, which
	 * stay zero until onSizeChanged.
	 */
	public Scenery scenery;
	/**
	 * displayAngle modulo 360; both the scenery window and the sprite rotations are measured from
	 * it.
	 */
	public float currentAngle;					// angle relative to the beginning of speedometer
	public int maxValue;						// goal value shown by the target flag
	
	/**
	 * maxValue divided by SPEED_TO_ANGLE, e.g. 10000 gives about 180 degrees; it may exceed 360,
	 * and only its remainder is compared with sprite angles.
	 */
	public float targetAngle;					// angle of the goal flag
	public float displayAngle;					// total angle including full revolutions
	/**
	 * Whole turns in displayAngle; the labels add 20 per turn, e.g. displayAngle 400 gives 1 and
	 * the 85 mark reads 25k.
	 */
	public int revolutions;					// revolutions counter for displayed value

	public int fromSpeed, toSpeed;				// speedometr parameters
	public float fromValue, toValue;			// speedometr parameters

	// effects
	public byte state;

	public Paint dialPaint;

	public Bitmap spriteSheet;					// group of little sprites for sprite sheet
	public Paint spritePaint;
	public Paint labelPaint;

	/**
	 * The 19 frames fill the first 19 of the 3x7 = 21 cells, read row by row.
	 */
	public int frameCount;						// total sprites count
	public int frameIndex;						// current frame index in sprite shett
	public int rows;							// sprite sheet structure
	public int columns;
	public int frameWidth;						// 1 frame image
	public int frameHeight;
	public int frameDelay;						// time in msec between each frame
	/**
	 * Frame index where the current stage began, so the runner continues from there instead of
	 * jumping when the state changes.
	 */
	public int frameBase;						// track current frame depending on time

	/**
	 * Set to 30% of the view height in onSizeChanged.
	 */
	public float radius;						// radius of pulsing circle
	public Paint ringPaint;					// paint for pulsing rings visualition 
	public Paint hubPaint;						// paint for pulsing hub circle
		
	// colors
	private static final int DIAL_COLOR = 0xff083871;	// dial image color
	
	// text
	public float valueY;						// vertical position of digital readings
	public float unitY;
	public Paint valuePaint;					// paint for drawing digital reading value
	public Paint unitPaint;					// paint for drawing digital reading - unit of measurement
		
	/**
	 * Its alpha follows the fade-in along with the text and runner paints, so scenery and flags
	 * fade in too.
	 */
	public Paint bitmapPaint;					// common paint for drawing other bitmaps

	public Context context;

	public SpeedometerView(Context context) {
		super(context);

		this.context = context;
		
		scaler = AppNavigator.getInstance().imageCache;

		setLayerType(LAYER_TYPE_HARDWARE, null);

		dialRect = new RectF();
		clipRect = new RectF();
		
		frameRect = new Rect();
		spriteRect = new RectF();
		
		dialPaint = new Paint();
		dialPaint.setColor(DIAL_COLOR);
		dialPaint.setAntiAlias(true);
		dialPaint.setStyle(Style.FILL);

		spritePaint = new Paint();
		spritePaint.setAlpha(255);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAlpha(255);
		
		valuePaint = new Paint();
		valuePaint.setTypeface(AppUtils.getThinTypeface(context));
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		
		unitPaint = new Paint();
		unitPaint.setTypeface(AppUtils.getRegularTypeface(context));
		unitPaint.setAntiAlias(true);
		unitPaint.setColor(0xff124b87);
		unitPaint.setTextAlign(Paint.Align.CENTER);

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(0x30ffffff);
		ringPaint.setStyle(Style.FILL);
		
		hubPaint = new Paint();
		hubPaint.setAntiAlias(true);
		hubPaint.setColor(0xfff8e71c);
		hubPaint.setStyle(Style.FILL);

		labelPaint = new Paint();
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTextSize(scaler.scale(10));		
		
		// Starting in the constant state means the first onDraw does not schedule another frame.
		state = STATE_CONST;

		spriteSheet = BitmapFactory.decodeResource(getResources(), R.drawable.running_sprite);
		frameCount = 19;
		rows = 3;
		columns = 7;
		// Cell size comes from integer division of the sheet by its grid, e.g. a 700x300 sheet
		// gives 100x100 frames.
		frameWidth = spriteSheet.getWidth() / columns;
		frameHeight = spriteSheet.getHeight() / rows;
		// 40 ms per frame is 25 frames per second, so one 19-frame cycle takes 760 ms.
		frameDelay = 40;	// msec

		// Created last because the Scenery constructor reads scaler and context, which are set
		// above.
		scenery = new Scenery();
		interpolator = new AccelerateDecelerateInterpolator();
	}
	
	/**
	 * Start speedometer animation
	 * @param fromSpeed - old speed metrics
	 * @param fromValue - old speed metrics
	 * @param toSpeed - new speed metrics
	 * @param toValue - new speed metrics
	 */
	public void animateToSpeed(int fromSpeed, float fromValue, int toSpeed, float toValue) {
		this.fromSpeed = fromSpeed;
		this.fromValue = fromValue;
		this.toSpeed = toSpeed;
		this.toValue = toValue;

		// The goal is read from MediaHelper.timeline on each call, so the goal flag follows its
		// current value.
		maxValue = MediaHelper.timeline.defaultInterval;
		targetAngle = (float) (maxValue / SPEED_TO_ANGLE);

		MediaHelper.session.saveDebugLog(context, toSpeed, toValue);

		// A changed speed runs the full fade-in, rotate and fade-out sequence; an unchanged speed
		// jumps straight to the constant state.
		if (this.fromSpeed != this.toSpeed) {
			// endValue holds the old speed's angle and startValue the new one; they are passed to
			// LayoutHelper.interpolate in that order.
			endValue = (float) (this.fromSpeed / SPEED_TO_ANGLE);
			startValue = (float) (this.toSpeed / SPEED_TO_ANGLE);

			// calculate duration
			duration = (long) (startValue / ROTATE_ACCEL * 1000f);
			if (duration < 1200) {
				duration = 1200;
			}
			if (duration > 4000) {
				duration = 4000;
			}

			// start fade-in effect
			startTime = System.currentTimeMillis();
			progress = 0;
			state = STATE_EFFECTS;

			setFrame(0);
			// The dial starts at the old speed's position and holds it through the fade-in.
			currentAngle = endValue % 360.0f;
			scenery.updateSprites();

			invalidate();
		} else {
			// same speed
			endValue = startValue = displayAngle = (float) (this.toSpeed / SPEED_TO_ANGLE);
			currentAngle = displayAngle % 360.0f;
			// The int cast binds to displayAngle before the division, so this is integer division,
			// e.g. 400.7 gives 400/360 = 1.
			revolutions = (int) displayAngle / 360;
			scenery.updateSprites();
			state = STATE_CONST;

			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Elapsed ms in the current stage, because startTime is reset at each transition.
		long time = System.currentTimeMillis() - startTime;
		switch (state) {
		case STATE_HAZARD_CALL :
			// Triangle wave: progress falls from 1 to 0 during even 600 ms periods and rises from
			// 0 to 1 during odd ones, so the ring radius below pulses.
			long period = 600;
			// circle between 0 and 1 for on and off
			int index = (int) (time / period);
			float t = (float) (time % period);
			if ((index % 2) == 0) {
				progress = 1.0f - t / (float) period;
			} else {
				progress = t / (float) period;
			}
			break;
		case STATE_EFFECTS :

			// When the fade-in ends, all paints go to full alpha and frameBase keeps the runner on
			// its current frame into the next stage.
			if (time > EFFECTS_DURATION) {
				startTime = System.currentTimeMillis();
				state = STATE_ACCEL;
				progress = 0;
				frameBase = frameIndex;
				valuePaint.setAlpha(255);
				unitPaint.setAlpha(255);
				spritePaint.setAlpha(255);
				bitmapPaint.setAlpha(255);
			} else {
				progress = time / (float)EFFECTS_DURATION;
				if (progress > 1.0f) {
					progress = 1.0f;
				}
				// E.g. at 400 ms progress is 0.5 and alpha is 127.
				int alpha = (int) (255 * progress);
				valuePaint.setAlpha(alpha);
				unitPaint.setAlpha(alpha);
				spritePaint.setAlpha(alpha);
				bitmapPaint.setAlpha(alpha);
				// During fade-in the runner cycles from frame 0 using only elapsed time.
				frameIndex = (int) ((time / frameDelay) % frameCount);
				setFrame(frameIndex);
			}
			break;
		case STATE_ACCEL :

			if (time > duration) {
				// switch to next stage - deceleration
				state = STATE_DECCELER;
				progress = 0;
				startTime = System.currentTimeMillis();
				frameBase = frameIndex;
			} else {
				// The digital reading in ACCEL uses this same eased value, so the digits and the
				// dial move together.
				progress = interpolator.getInterpolation(time / (float) duration);

				// displayAngle can exceed 360; its remainder gives the dial position and its
				// quotient the turn count used in labels.
				displayAngle = LayoutHelper.interpolate(startValue, endValue, progress, endValue);
				currentAngle = displayAngle % 360.0f;
				revolutions = (int) displayAngle / 360;
				
				// Rebuilt every frame because each sprite matrix depends on currentAngle.
				scenery.updateSprites();
				
				frameIndex = (int) ((frameBase + time / frameDelay) % frameCount);
				setFrame(frameIndex);
			}
			break;
		case STATE_DECCELER :
			// The runner fades out over 800 ms while the dial stays at its last angle and the
			// reading already shows the final values.
			if (time > EFFECTS_DURATION) {
				state = STATE_CONST;
				progress = 0;
				startTime = System.currentTimeMillis();
				frameIndex = 0;
			} else {
				progress = time / (float) EFFECTS_DURATION;
				spritePaint.setAlpha((int)(255 * (1 - progress)));
				// The frame continues from frameBase, e.g. frameBase 12 after 200 ms gives (12 +
				// 5) % 19 = 17.
				index = (int) (time / frameDelay);
				index = (frameBase + index) % frameCount;
				frameIndex = index;
				setFrame(index);
			}
			break;
		}

		// draw pulsing rings
		float radius;
		if (state == STATE_HAZARD_CALL) {
			// In the hazard state the rings shrink by up to 13% as progress reaches 1.
			radius = this.radius  - 0.13f * progress * this.radius;
		} else {
			radius = this.radius;
		}

		// The rings share one centre just below the dial top and are drawn before the dial oval,
		// so the oval covers their lower part.
		canvas.drawCircle(width / 2f, dialRect.top + scaler.scale(3), radius, ringPaint);
		canvas.drawCircle(width / 2f, dialRect.top + scaler.scale(3), radius * 0.6f, ringPaint);
		canvas.drawCircle(width / 2f, dialRect.top + scaler.scale(3), radius * 0.3f, ringPaint);
		canvas.drawCircle(width / 2f, dialRect.top + scaler.scale(3), radius * 0.1f, hubPaint);
		
		// draw background
		canvas.drawOval(dialRect, dialPaint);

		// In the hazard state only the rings, the dial and the reading are drawn.
		if (state != STATE_HAZARD_CALL) {
			
			// draw active sprites
			for (Sprite sprite : scenery.activeSprites) {
				switch (sprite.type) {
				// Types 0, 1 and 2 share drawing and a label; the label text is chosen by
				// sprite.angle.
				case 0:	// red flag
				case 1:	// green flag
				case 2:
					canvas.drawBitmap(sprite.bitmap, sprite.matrix, bitmapPaint);

					StringBuilder builder = new StringBuilder();
					// With the 5-degree draw offset, the marks 85, 175, 265 and 355 land at 90,
					// 180, 270 and 360 degrees, which are 5000, 10000, 15000 and 20000 units; this
					// gives 5, 10, 15 and 0 thousands, plus 20 per turn.
					switch (sprite.angle) {
					case 85:
						builder.append(revolutions * 20 + 5);
						break;
					case 175:
						builder.append(revolutions * 20 + 10);
						break;
					case 265:
						builder.append(revolutions * 20 + 15);
						break;
					case 355:
						builder.append(revolutions * 20);
						break;
					default:
						// Any other angle belongs to the goal flag, labelled with maxValue in
						// thousands by integer division, e.g. 12500 gives 12k.
						builder.append(maxValue / 1000);
						break;
					}
					builder.append("k");
					
					float[] matrixValues = new float[9];
					sprite.matrix.getValues(matrixValues);
					float x = matrixValues[2];
					float y = matrixValues[5];
					// This uses the same offset as the flag's own rotation in updateSprites, so
					// the label turns with its flag about the dial centre.
					float angle = (sprite.angle - currentAngle + 5.0f);
					
					// draw the label rotated around the dial center
					canvas.save();
					canvas.rotate(angle, dialRect.centerX(), dialRect.centerY());
					// The text is placed at the dial top, right of centre and above the flag, then
					// carried around by the canvas rotation.
					canvas.drawText(builder.toString(), width / 2f + scaler.scale(8), dialRect.top - sprite.bitmap.getHeight() * 0.62f, labelPaint);
					canvas.restore();				
					
					break;
				case 3:	// bitmap
					canvas.drawBitmap(sprite.bitmap, sprite.matrix, bitmapPaint);
					break;
				}
			}
		}

		// The runner sprite is hidden in the constant and hazard states.
		if (state == STATE_EFFECTS || state == STATE_ACCEL || state == STATE_DECCELER) {
			// draw current frame
			canvas.drawBitmap(spriteSheet, frameRect, spriteRect, spritePaint);
		}

		// draw digital reading
		switch (state) {
		case STATE_DECCELER :
		case STATE_CONST :
			// display final values
			canvas.drawText(AppUtils.formatNumber(toSpeed), width / 2f, valueY, valuePaint);											
			String dist = AppUtils.formatDistance(context, toValue, true, 2, false);
			canvas.drawText(dist, width / 2f, unitY, unitPaint);
			break;
		case STATE_EFFECTS :
			// display first values
			canvas.drawText("0", width / 2f, valueY, valuePaint);
			String text = AppUtils.formatDistance(context, 0f, true, 2, false);
			canvas.drawText(text, width / 2f, unitY, unitPaint);
			break;
		case STATE_ACCEL :
			// display intermediate values
			canvas.drawText(AppUtils.formatNumber((int) ((toSpeed - fromSpeed) * progress + fromSpeed)), width / 2f, valueY, valuePaint);
			String dist1 = AppUtils.formatDistance(context, fromValue + (toValue - fromValue) * progress, true, 2, false);
			canvas.drawText(dist1, width / 2f, unitY, unitPaint);
			break;
		}

		// Every state except CONST schedules another frame, so the animation runs until the
		// fade-out ends.
		if (state != STATE_CONST) {
			invalidate();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;

		// radius of the circle/radius of all speedometer
		float k = 0.435f;

		// full parameters for outer circle
		float outerRadius = (height * 0.5f) / k;

		// cropped circle size
		float cropSize = (outerRadius * 2f - width) / 2f;

		// The oval's top sits at half height, so only the upper arc is visible; in the example it
		// spans x from -279.8 to 639.8 and y from 200 to 1119.5.
		dialRect.set(-cropSize, height * 0.5f, width + cropSize, outerRadius * 2f + height * 0.5f);

		clipRect.set(dialRect.left - scenery.sceneWidth, dialRect.top - scenery.sceneHeight, dialRect.right + scenery.sceneWidth, dialRect.bottom + scenery.sceneHeight);

		// position the running sprite above the dial
		spriteRect.set((width - frameWidth) / 2f, dialRect.top - frameHeight, frameWidth + (width - frameWidth) / 2f, frameHeight + (dialRect.top - frameHeight));

		// calculate parameters for text view
		valuePaint.setTextSize(height * 0.13f);
		unitPaint.setTextSize(height * 0.05f);
		// Baselines are snapped to whole pixels and shifted down by each paint's descent.
		valueY = (int) (height * 0.11f) + (int) valuePaint.descent();
		unitY = (int) (height * 0.19f) + (int) unitPaint.descent();

		radius = height * 0.3f;

		// Sprite matrices depend on width and dialRect, so they are rebuilt once the geometry is
		// known.
		scenery.updateSprites();
	}

	private void setFrame(int index) {
		// Indices at or past frameCount leave frameRect unchanged.
		if (index < frameCount) {
			// E.g. index 8 is column 1, row 1.
			int x = (index % columns) * frameWidth;
			int y = (index / columns) * frameHeight;

			// position in sprite sheet
			frameRect.set(x, y, x + frameWidth, y + frameHeight);
		}
	}

	// sprite placed on the dial at an angle
	public class Sprite {
		// patial transformations (translate, scale, rotate) using matrix
		public Matrix matrix;
		/**
		 * Dial position in whole degrees; for flags it also selects the label text.
		 */
		public int angle;
		/**
		 * 0 red flag, 1 green flag, 2 goal flag, 3 scenery bitmap; flags are spaced 10 degrees
		 * apart with a 5-degree draw offset, scenery 15 degrees with a 7-degree offset.
		 */
		public int type;
		public Bitmap bitmap;
		
		public Sprite(Bitmap bitmap, int angle, int type) {
			matrix = new Matrix();
			this.angle = angle;
			this.type = type;
			this.bitmap = bitmap;
		}
	}
	
	/**
	 * Keeps sprites in rising angle order across the visible window, placing random scene bitmaps
	 * between flags at fixed marks.
	 */
	public class Scenery {
		
		// patials
		public Bitmap [] sprites;
		public Bitmap [] flags;
		public ArrayList <Sprite> activeSprites;
		public ArrayList <Sprite> expiredSprites;
	
		public Random random;
		/**
		 * Size of each scene bitmap; also used to widen clipRect in onSizeChanged.
		 */
		public int sceneWidth;
		public int sceneHeight;

		public Scenery() {
			random = new Random();
			
			sceneWidth = scaler.scale(142);
			sceneHeight = scaler.scale(100);
			
			// scenery parts
			Bitmap fullFence = BitmapFactory.decodeResource(context.getResources(), R.drawable.house_full_fence);
			Bitmap halfFence = BitmapFactory.decodeResource(context.getResources(), R.drawable.house_half_fence);
			Bitmap house = BitmapFactory.decodeResource(context.getResources(), R.drawable.house_single);
			Bitmap tree = BitmapFactory.decodeResource(context.getResources(), R.drawable.tree);
			Bitmap turbine = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind_turbine);

			RectF tempRect = new RectF();

			// Eight prebuilt scenes composed from house, fence, tree and turbine bitmaps, each
			// standing on the bottom edge; updateSprites picks one at random.
			sprites = new Bitmap [8];
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
	
				canvas.drawBitmap(house, sceneWidth * 0.17f, sceneHeight - house.getHeight(), null);
				tempRect.set(sceneWidth * 0.66f, sceneHeight * 0.62f, sceneWidth * 0.83f, sceneHeight);	
				canvas.drawBitmap(tree, null, tempRect, null);
				sprites[0] = scene;			
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth,sceneHeight,Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
	
				canvas.drawBitmap(house, sceneWidth * 0.09f, sceneHeight - house.getHeight(), null);	
				tempRect.set(sceneWidth * 0.45f, sceneHeight * 0.06f, sceneWidth * 0.92f, sceneHeight);
				canvas.drawBitmap(turbine, null, tempRect, null);
				sprites[1] = scene;			
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				canvas.drawBitmap(halfFence, 0, sceneHeight - halfFence.getHeight(), null);
				sprites[2] = scene;			
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				canvas.drawBitmap(fullFence, sceneWidth * 0.07f, sceneHeight - fullFence.getHeight(), null);
				sprites[3] = scene;			
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				
				tempRect.set(sceneWidth * 0.14f, sceneHeight * 0.63f, sceneWidth * 0.32f, sceneHeight);
				canvas.drawBitmap(tree, null, tempRect, null);
	
				tempRect.set(sceneWidth * 0.32f, sceneHeight * 0.21f, sceneWidth * 0.69f, sceneHeight);	
				canvas.drawBitmap(tree, null, tempRect, null);
	
				tempRect.set(sceneWidth * 0.69f, sceneHeight * 0.63f, sceneWidth * 0.87f, sceneHeight);
				canvas.drawBitmap(tree, null, tempRect, null);	
				
				sprites[4] = scene;
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				
				tempRect.set(sceneWidth * 0.23f, sceneHeight * 0.21f, sceneWidth * 0.6f, sceneHeight);
				canvas.drawBitmap(tree, null, tempRect, null);	
				tempRect.set(sceneWidth * 0.59f, sceneHeight * 0.63f, sceneWidth * 0.77f, sceneHeight);
				canvas.drawBitmap(tree, null, tempRect, null);	
				sprites[5] = scene;
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				
				tempRect.set(sceneWidth * 0.21f, sceneHeight * 0.06f, sceneWidth * 0.69f, sceneHeight);
				canvas.drawBitmap(turbine, null, tempRect, null);	
				tempRect.set(sceneWidth * 0.53f, sceneHeight * 0.48f, sceneWidth * 0.80f, sceneHeight);	
				canvas.drawBitmap(turbine, null, tempRect, null);
				sprites[6] = scene;	
			}
			{
				Bitmap scene = Bitmap.createBitmap(sceneWidth, sceneHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scene);
				
				tempRect.set(sceneWidth * 0.22f, sceneHeight * 0.06f, sceneWidth * 0.70f, sceneHeight);
				canvas.drawBitmap(turbine, null, tempRect, null);	
	
				tempRect.set(sceneWidth * 0.60f, sceneHeight * 0.63f, sceneWidth * 0.78f, sceneHeight);
				canvas.drawBitmap(tree, null, tempRect, null);
				sprites[7] = scene;
			}
			// flags
			flags = new Bitmap[3];
			flags[0] = ((BitmapDrawable) scaler.getDrawable(R.drawable.flag_green)).getBitmap();
			flags[1] = ((BitmapDrawable) scaler.getDrawable(R.drawable.flag_red)).getBitmap();
			flags[2] = ((BitmapDrawable) scaler.getDrawable(R.drawable.flag_yellow)).getBitmap();
			activeSprites = new ArrayList<Sprite>();
			expiredSprites = new ArrayList<Sprite>();
		}
		
		/**
		 * The next sprite goes 10 degrees after the last flag or 15 after the last scenery sprite,
		 * wrapped into 0..360; with no sprites it starts at the window start, currentAngle + 300.
		 */
		public final float getNextSpriteAngle() {
			if (activeSprites.size() > 0) {
				Sprite sprite = activeSprites.get(activeSprites.size() - 1);
				int delta = 10;
				if (sprite.type == 3) {
					delta = 15;
				}					
				return (sprite.angle + delta) % 360.0f;
			} else {
				return (currentAngle + 300.0f) % 360.0f;
			}
		}

		/**
		 * Accepts angles from minAngle to maxAngle + 15, wrapping through 0 when minAngle >
		 * maxAngle; e.g. min 320 and max 65 accept 350 and 10 but reject 100.
		 */
		public boolean isInRange(float angle, float minAngle, float maxAngle) {
			if (minAngle > maxAngle) {
				if (angle < minAngle && angle > (maxAngle + 15.0f)) {
					return false;
				} else {
					return true;
				}
			} else {
				if (angle < minAngle || angle > (maxAngle + 15.0f)) {
					return false;
				} else {
					return true;
				}
			}
		}

		public void updateSprites() {

			// The window runs from 60 degrees before to 45 degrees after currentAngle (plus the
			// 15-degree slack in isInRange), e.g. currentAngle 100 gives 40..160.
			final float outAngle = (currentAngle + 45) % 360f;
			final float inAngle = (currentAngle + 300) % 360f;

			// remove sprites which goes out of screen
			for (Sprite sprite : activeSprites) {
				if (!isInRange(sprite.angle, inAngle, outAngle)) {
					expiredSprites.add(sprite);
				}
			}
			if (expiredSprites.size() > 0) {
				activeSprites.removeAll(expiredSprites);
				expiredSprites.clear();
			}

			// put new sprites for drawing
			float nextAngle = getNextSpriteAngle();
			// Adds sprites in rising angle order until the next angle leaves the window.
			while (isInRange(nextAngle, inAngle, outAngle)) {
				int angle = (int) nextAngle;
				// check special notes at speedopmeter and draw them with priority
				int speedAngle = -1;
		
				// The goal wins when it lies 1..14 degrees ahead of this angle and less than 180
				// degrees beyond displayAngle; otherwise a fixed mark 1..14 degrees ahead is used,
				// e.g. angle 80 gives delta 5 for mark 85.
				int delta = (int) (targetAngle % 360f - angle);
				if ((int)(targetAngle - displayAngle) < 180 && delta > 0 && delta < 15) {
					speedAngle = -2;
				} else if ((delta = 355 - angle) > 0 && delta < 15) {
					speedAngle = 355;
				} else if ((delta = 85 - angle) > 0 && delta < 15) {
					speedAngle = 85;
				} else if ((delta = 175 - angle) > 0 && delta < 15) {
					speedAngle = 175;
				} else if ((delta = 265 - angle) > 0 && delta < 15) {
					speedAngle = 265;
				}

				// A matched mark puts a flag at the exact mark angle in place of a scenery sprite,
				// and the next angle continues 10 degrees after it.
				if (speedAngle != -1) {
					if (speedAngle == -2) {
						// target flag position
						activeSprites.add(new Sprite(flags[2], (int)targetAngle, 2));
					} else if (speedAngle == 355 && displayAngle < 180) {
						// green flag at the start mark only within the first half revolution
						activeSprites.add(new Sprite(flags[0], 355, 1));
					} else {
						// A red flag goes on 85, 175 and 265, and on 355 once displayAngle reaches
						// 180.
						activeSprites.add(new Sprite(flags[1], speedAngle, 0));
					}
				} else {
					// place sprite on the right side out of visible area
					activeSprites.add(new Sprite(sprites[random.nextInt(8)], angle, 3));
				}
				
				nextAngle = getNextSpriteAngle();
			}

			// rotate sprites
			for (Sprite sprite : activeSprites) {
				// Base position: the bitmap is centred on the view and stands on the dial top,
				// sunk by 2 scaled units.
				sprite.matrix.setTranslate(width / 2f - sprite.bitmap.getWidth() / 2, dialRect.top - sprite.bitmap.getHeight() + scaler.scale(2));
				
				// Offset from currentAngle, wrapped into 0..360; values under 90 lie clockwise (to
				// the right), larger ones counter-clockwise.
				float angle = sprite.angle - currentAngle + (sprite.type == 3 ? 7 : 5);
				if (angle < 0) {
					angle = 360 + angle;
				}
				
				if (sprite.type == 3) {
					// shrink scenery sprites as they move away from the top of the dial
					float value;
					// E.g. angle 45 gives value 1 and scale 0.7; angle 330 gives value 0.5 and
					// scale 0.85.
					if (angle < 90) {
						value = angle / 45f;
					} else {
						value = (360f - angle) / 60f;
					}
					float scale = 1 - value * 0.3f;
					// The pivot is the sprite's left edge on the dial top line.
					sprite.matrix.postScale(scale, scale, width / 2f - sprite.bitmap.getWidth() / 2, dialRect.top + scaler.scale(2));
				}
				// Rotating about the dial centre moves the sprite along the arc by its offset.
				sprite.matrix.postRotate(angle, dialRect.centerX(), dialRect.centerY());
			}
		}
	}
}
