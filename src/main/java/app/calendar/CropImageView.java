/*
 * Shows a bitmap that the user can pan with one finger and pinch-zoom under a dimmed mask with a
 * circular hole, and cuts out the square around that circle as a new bitmap. onMeasure sizes the
 * crop circle and fits the image to fill the view, and onSizeChanged then paints the mask from
 * those results. The touch listener and ScaleListener both edit the shared imageMatrix, clamping
 * it so the image keeps covering cropRect. setImageBitmap must run before measuring, because the
 * scale limits divide by the image size.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	/**
	 * Gesture state: 0 idle, 1 single-finger drag, 2 second pointer or pinch; moves pan in both
	 * modes 1 and 2.
	 */
	public int touchMode = 0;
	public PointF lastTouchPoint = new PointF();
	public PointF downPoint = new PointF();
	public Matrix imageMatrix = new Matrix();
	public ScaleGestureDetector scaleDetector;
	public float minScale = 1;
	public float maxScale = 4;
	public float imageWidth, imageHeight;
	public float currentScale = 1;
	public float viewWidth,viewHeight;
	/**
	 * Scratch buffer for Matrix.getValues; entries 2 and 5 hold the x and y translation, which is
	 * the image's top-left corner on screen.
	 */
	public float[] matrixValues;
	public Paint overlayPaint;
	public RectF cropRect;
	public Bitmap cropMaskBitmap;
	public float transX,transY;
	/**
	 * Cleared only while getCurrentCropRegion renders, so the captured pixels leave out the mask
	 * and the circle outline.
	 */
	public boolean drawOverlay = true;
	
	public CropImageView(Context context) {
		super(context);
		
		overlayPaint = new Paint();
		overlayPaint.setStyle(Paint.Style.STROKE);
		overlayPaint.setStrokeWidth(15);
		overlayPaint.setColor(Color.WHITE);
		
		cropRect = new RectF();
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context,  new ScaleListener());
		imageMatrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Fed the event first so that onScaleBegin can set touchMode before the switch
				// reads it.
				scaleDetector.onTouchEvent(event);
				PointF currentPoint = new PointF(event.getX(), event.getY());
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						lastTouchPoint.set(event.getX(), event.getY());
						downPoint.set(lastTouchPoint);
						touchMode = 1;
						break;
					case MotionEvent.ACTION_UP:
						touchMode = 0;
						int distX = (int)Math.abs(currentPoint.x - downPoint.x);
						int distY = (int)Math.abs(currentPoint.y - downPoint.y);
						// Counts as a tap only when the finger moved less than 3 pixels on both
						// axes since ACTION_DOWN.
						if (distX < 3 && distY < 3)
							performClick();
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						lastTouchPoint.set(event.getX(), event.getY());
						downPoint.set(lastTouchPoint);
						touchMode = 2;
						break;
					case MotionEvent.ACTION_POINTER_UP:
						touchMode = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						if (touchMode == 2 || touchMode == 1) {
							float dx = currentPoint.x - lastTouchPoint.x;
							float dy = currentPoint.y - lastTouchPoint.y;
							
							imageMatrix.getValues(matrixValues);
							float x = matrixValues[2];
							float y = matrixValues[5];
							// Edges are computed from currentScale, not from the matrix's scale
							// entry, so the two must stay in step.
							float right = x + imageWidth * currentScale;
							float bottom = y + imageHeight * currentScale;
							
							// Limits the step so the image's left edge never passes right of
							// cropRect.left, nor its right edge left of cropRect.right; e.g. x=10,
							// left=40, dx=50 gives dx=30, landing the edge exactly on 40.
							if (x + dx > cropRect.left)
								dx = cropRect.left - x;
							else if (right + dx < cropRect.right)
								dx = -(right - cropRect.right);

							// Applies the same clamp vertically against cropRect.top and
							// cropRect.bottom.
							if (y + dy > cropRect.top)
								dy = cropRect.top - y;
							else if (bottom + dy < cropRect.bottom)
								dy = -(bottom - cropRect.bottom);
							
							imageMatrix.postTranslate(dx, dy);
							// Advanced only after a move, so each move's delta is measured from
							// the previous event rather than from the down point.
							lastTouchPoint.set(currentPoint.x, currentPoint.y);
						}
						break;
				}
				setImageMatrix(imageMatrix);
				invalidate();
				return true; // indicate event was handled
			}
		});
	}
	
	/**
	 * Renders the whole view without the overlay into an offscreen bitmap of the measured size and
	 * cuts out cropRect, so the result is the square bounding the circle, corners included. It
	 * needs a prior onMeasure with a nonzero size; the caller owns the returned bitmap.
	 */
	public Bitmap getCurrentCropRegion() {
		Bitmap screen = Bitmap.createBitmap((int)viewWidth, (int)viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		drawOverlay = false;
		draw(canvas);
		drawOverlay = true;
		Bitmap bitmap = Bitmap.createBitmap(screen, (int)cropRect.left, (int)cropRect.top, (int)cropRect.width(), (int)cropRect.height());
		screen.recycle();
		return bitmap;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawOverlay) {
			// cropMaskBitmap is created in onSizeChanged, so this relies on that having run before
			// the first draw.
			canvas.drawBitmap(cropMaskBitmap, 0, 0, null);
			canvas.drawOval(cropRect, overlayPaint);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// The circle's diameter is 80% of the shorter side, centred in the view; e.g. a 1080x1920
		// view gives 864 and cropRect (108, 528, 972, 1392).
		float diameter = (viewWidth > viewHeight) ? viewHeight : viewWidth;
		diameter *= 0.8f;
		cropRect.left = (viewWidth - diameter) / 2;
		cropRect.top = (viewHeight - diameter) / 2;
		cropRect.right = viewWidth - (viewWidth - diameter) / 2;
		cropRect.bottom = viewHeight - (viewHeight - diameter) / 2;
		// The smallest zoom at which the image still covers the circle in both directions.
		minScale = Math.max(diameter / imageWidth, diameter / imageHeight);
		// The initial scale makes the image fill the whole view, then it is centred; e.g. a
		// 2000x1000 image in 1080x1920 gets scale 1.92 (3840x1920) and an x offset of -1380. Each
		// measure pass resets any pan or zoom.
		float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		
		imageMatrix.setScale(scale, scale);
		setImageMatrix(imageMatrix);
		currentScale = scale;
		float dx = (viewWidth - (scale * imageWidth)) ;
		float dy = (viewHeight - (scale * imageHeight));
		transX = dx;
		transY = dy;
		transX /= 2;
		transY /= 2;
		imageMatrix.postTranslate(dx / 2, dy / 2);
		setImageMatrix(imageMatrix);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Sized from viewWidth, viewHeight and cropRect as set in onMeasure, not from w and h, so
		// measuring must come first.
		cropMaskBitmap = Bitmap.createBitmap((int)viewWidth, (int)viewHeight, Bitmap.Config.ARGB_8888);
		Canvas cropMaskCanvas = new Canvas(cropMaskBitmap);
		// Dims the view with black at alpha 200; CLEAR mode then punches a fully transparent hole
		// where the circle is.
		cropMaskCanvas.drawARGB(200, 0, 0, 0);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		cropMaskCanvas.drawOval(cropRect, paint);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Throws on null; these sizes feed the scale limits computed in onMeasure.
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
	}
	
	public class ScaleListener extends  ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = 2;
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = (float) detector.getScaleFactor();
			float prevScale = currentScale;
			// Clamps to [minScale, maxScale] and recomputes the applied factor so the matrix and
			// currentScale agree; e.g. 3.5 times 1.2 gives 4.2, capped to 4 with factor 4/3.5.
			currentScale *= scaleFactor;
			if (currentScale > maxScale) {
				currentScale = maxScale;
				scaleFactor = maxScale / prevScale;
			} else if (currentScale < minScale) {
				currentScale = minScale;
				scaleFactor = minScale / prevScale;
			}
			// While the scaled image fits within the view on either axis, it zooms about the view
			// centre; otherwise about the fingers' focus point.
			if (imageWidth * currentScale <= viewWidth || imageHeight * currentScale <= viewHeight)
				imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			else
				imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			// After a shrink, the image is shifted back so its edges again reach the crop
			// rectangle's edges.
			if (scaleFactor < 1) {
				imageMatrix.getValues(matrixValues);
				float x = matrixValues[2];
				float y = matrixValues[5];
				float right = x + imageWidth * currentScale;
				float bottom = y + imageHeight * currentScale;
				float dx  = 0;
				float dy = 0;
				if (x > cropRect.left)
					dx = -(x - cropRect.left);
				else if (right < cropRect.right)
					dx = cropRect.right - right;

				if (y > cropRect.top)
					dy = -(y - cropRect.top);
				else if (bottom < cropRect.bottom)
					dy = cropRect.bottom - bottom;
				imageMatrix.postTranslate(dx, dy);
			}
			return true;
		}
	}
	
	/**
	 * Takes effect at the next pinch; the current zoom is not reduced.
	 */
	public void setMaxZoom(float x) {
		maxScale = x;
	}
}
