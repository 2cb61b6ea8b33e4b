/*
 * Displays a bitmap fitted and centered in the view, and lets the user pinch, double-tap and drag
 * to zoom between minZoom and maxZoom and to pan while zoomed. onMeasure computes the fit scale,
 * margins and content size that every later step reads, and resets zoom to 1. A single touch
 * listener passes each event to the scale and gesture detectors, then pans. The scale listener and
 * the double-tap animation both change zoom, post scales onto the shared imageMatrix, and pull its
 * translation back so the image edges stay at the view edges. The matrix is pushed to the
 * ImageView after each change.
 */
package app.calendar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    public Matrix imageMatrix;
    /**
     * 0 is idle, 1 is a one-finger drag started by ACTION_DOWN, and 2 is a pinch started by a
     * second pointer or by onScaleBegin.
     */
    public int touchMode;
    public PointF lastTouch;
    public PointF downTouch;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public float minZoom;
    public float maxZoom;
    public float zoom;
    /**
     * How far the scaled content extends past the view, equal to contentWidth * zoom - viewWidth.
     * Panning keeps the matrix translation between -maxOffset and 0. The value is negative while
     * the content is smaller than the view.
     */
    public float maxOffsetX;
    public float maxOffsetY;
    public float viewWidth;
    public float viewHeight;
    public float bitmapWidth;
    public float bitmapHeight;
    /**
     * Half of the empty space left beside the fitted bitmap at zoom 1, set by onMeasure.
     */
    public float marginX;
    public float marginY;
    /**
     * The size of the fitted bitmap at zoom 1, which is the view size minus both margins.
     */
    public float contentWidth;
    public float contentHeight;
    /**
     * A scratch array reused by Matrix.getValues to read the current translation.
     */
    public float[] matrixValues;
    /**
     * The double-tap animation in progress, kept so that a new double tap can cancel it.
     */
    public ValueAnimator zoomAnimator;

    public ZoomImageView(Context context) {
        super(context);
        imageMatrix = new Matrix();
        touchMode = 0;
        lastTouch = new PointF();
        downTouch = new PointF();
        minZoom = 1.0f;
        maxZoom = 4.0f;
        zoom = 1.0f;
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new DoubleTapListener());
        // This translation is replaced by the fitted scale and margins on the first onMeasure.
        imageMatrix.setTranslate(1.0f, 1.0f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX makes the ImageView draw through imageMatrix; the other scale types ignore the
        // matrix.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see each event first, so a pinch in this event has already scaled
                // the matrix, and may have set touchMode to 2, before the pan below runs.
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // The translation is read before this event's pan is applied, and the clamps below
                // measure the pan against it.
                imageMatrix.getValues(matrixValues);
                float translateX = matrixValues[Matrix.MTRANS_X];
                float translateY = matrixValues[Matrix.MTRANS_Y];
                PointF touchPoint = new PointF(event.getX(), event.getY());
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // One finger pans only when zoomed in beyond minZoom; during a pinch,
                        // movement of the first pointer also pans.
                        if (touchMode == 2 || (touchMode == 1 && zoom > minZoom)) {
                            float deltaX = touchPoint.x - lastTouch.x;
                            float deltaY = touchPoint.y - lastTouch.y;

                            float scaledWidth = Math.round(contentWidth * zoom);
                            float scaledHeight = Math.round(contentHeight * zoom);

                            // Keep the pan inside the scaled image; an axis narrower than the view does not move
                            if (scaledWidth < viewWidth) {
                                deltaX = 0f;
                                // Each clamp picks the delta that lands the translation on the
                                // nearest bound. With translateY -100, maxOffsetY 500 and deltaY
                                // 150, the sum 50 is above 0, so deltaY becomes 100 and translateY
                                // ends at 0.
                                if (translateY + deltaY > 0) {
                                    deltaY = -translateY;
                                } else if (translateY + deltaY < -maxOffsetY) {
                                    deltaY = -(translateY + maxOffsetY);
                                }
                            } else if (scaledHeight < viewHeight) {
                                deltaY = 0f;
                                if (translateX + deltaX > 0) {
                                    deltaX = -translateX;
                                } else if (translateX + deltaX < -maxOffsetX) {
                                    deltaX = -(translateX + maxOffsetX);
                                }
                            } else {
                                if (translateX + deltaX > 0) {
                                    deltaX = -translateX;
                                } else if (translateX + deltaX < -maxOffsetX) {
                                    deltaX = -(translateX + maxOffsetX);
                                }
                                if (translateY + deltaY > 0) {
                                    deltaY = -translateY;
                                } else if (translateY + deltaY < -maxOffsetY) {
                                    deltaY = -(translateY + maxOffsetY);
                                }
                            }
                            imageMatrix.postTranslate(deltaX, deltaY);
                            lastTouch.set(touchPoint.x, touchPoint.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // A release within 3 px of the press on both axes counts as a tap and is
                        // reported through performClick, since this listener consumes every event.
                        int xDiff = (int) Math.abs(touchPoint.x - downTouch.x);
                        int yDiff = (int) Math.abs(touchPoint.y - downTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // getX without an index returns the first pointer, so the pan reference
                        // restarts from that pointer when a second finger lands.
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one finger of a pinch stops panning until the next ACTION_DOWN,
                        // even though another finger is still down.
                        touchMode = 0;
                        break;
                }
                ZoomImageView.this.setImageMatrix(imageMatrix);
                ZoomImageView.this.invalidate();
                // Returning true claims the whole gesture, so the later MOVE and UP events reach
                // this listener.
                return true;
            }
        });
    }

    /**
     * Animates a zoom around the tapped point: it zooms in when zoom is below 2 and zooms out
     * otherwise.
     */
    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            final float touchX = event.getX();
            final float touchY = event.getY();
            // Stops an animation still running from the previous double tap, so two animators
            // never scale the matrix at once.
            if (zoomAnimator != null) {
                zoomAnimator.cancel();
                zoomAnimator = null;
            }
            if (zoom < 2.0f) {
                // Each frame passes the change in the animated value since the previous frame to
                // zoomAround, which multiplies zoom by it and clamps the result to maxZoom.
                zoomAnimator = ValueAnimator.ofFloat(1.0f, 4.0f);
                zoomAnimator.setDuration(300L);
                zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // The ratios multiply back to 4 in total: frames at 1.5 and then 4 pass 1.5
                    // and then 2.667. Starting from zoom 1.5, the product would be 6, which
                    // zoomAround clamps to maxZoom.
                    private float previousValue = 1.0f;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float zoomValue = (float) animation.getAnimatedValue();
                        ZoomImageView.this.getMatrix().reset();
                        ZoomImageView.this.zoomAround(touchX, touchY, zoomValue / previousValue);
                        previousValue = zoomValue;
                        ZoomImageView.this.setImageMatrix(imageMatrix);
                    }
                });
            } else {
                // Here the raw animated value is passed on each frame, so the factors compound.
                // From zoom 3, frames of 0.9 and 0.7 give 2.7 and then 1.89, and zoom ends clamped
                // at minZoom.
                zoomAnimator = ValueAnimator.ofFloat(1.0f, 0.25f);
                zoomAnimator.setDuration(300L);
                zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float zoomValue = ((Float) animation.getAnimatedValue()).floatValue();
                        ZoomImageView.this.getMatrix().reset();
                        ZoomImageView.this.zoomAround(touchX, touchY, zoomValue);
                        ZoomImageView.this.setImageMatrix(imageMatrix);
                    }
                });
            }
            zoomAnimator.start();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return super.onDown(event);
        }
    }

    /**
     * Scales the matrix by scaleFactor about a point while keeping zoom between minZoom and
     * maxZoom; the double-tap animation calls it once per frame. The factor is cut to what reaches
     * the limit: at zoom 3, a factor of 2 sets zoom to 4 and scaleFactor to 4/3.
     */
    public void zoomAround(float focusX, float focusY, float scaleFactor) {
        float previousZoom = zoom;
        zoom *= scaleFactor;
        if (zoom > maxZoom) {
            zoom = maxZoom;
            scaleFactor = maxZoom / previousZoom;
        } else if (zoom < minZoom) {
            zoom = minZoom;
            scaleFactor = minZoom / previousZoom;
        }
        // Recomputed for the new zoom. With 1080 px of content width in a 1080 px view, zoom 2
        // gives maxOffsetX 1080; 540 px of content height in a 1920 px view gives maxOffsetY -840.
        float effectiveWidth = viewWidth * zoom - viewWidth - (marginX * 2.0f * zoom);
        maxOffsetX = effectiveWidth;
        float effectiveHeight = viewHeight * zoom - viewHeight - (marginY * 2.0f * zoom);
        maxOffsetY = effectiveHeight;
        // While the image does not fill the view it is scaled around the view center
        if (contentWidth * zoom <= viewWidth || contentHeight * zoom <= viewHeight) {
            imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0f, viewHeight / 2.0f);
            // Only shrinking is corrected, since scaling up about a point moves the edges outward.
            // While the scaled width is still below the view width, only the vertical translation
            // is clamped; otherwise only the horizontal one is.
            if (scaleFactor < 1.0f) {
                imageMatrix.getValues(matrixValues);
                float offsetX = matrixValues[Matrix.MTRANS_X];
                float offsetY = matrixValues[Matrix.MTRANS_Y];
                if (scaleFactor < 1.0f) {
                    if (Math.round(contentWidth * zoom) < viewWidth) {
                        if (offsetY < -maxOffsetY) {
                            imageMatrix.postTranslate(0.0f, -(offsetY + maxOffsetY));
                        } else if (offsetY > 0.0f) {
                            imageMatrix.postTranslate(0.0f, -offsetY);
                        }
                    } else if (offsetX < -maxOffsetX) {
                        imageMatrix.postTranslate(-(offsetX + maxOffsetX), 0.0f);
                    } else if (offsetX > 0.0f) {
                        imageMatrix.postTranslate(-offsetX, 0.0f);
                    }
                }
            }
        } else {
            // Once both axes overflow the view, the scale follows the given focus point. After
            // shrinking, both translations are clamped back to the range -maxOffset to 0.
            imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            imageMatrix.getValues(matrixValues);
            float offsetX = matrixValues[Matrix.MTRANS_X];
            float offsetY = matrixValues[Matrix.MTRANS_Y];
            if (scaleFactor < 1.0f) {
                if (offsetX < -maxOffsetX) {
                    imageMatrix.postTranslate(-(offsetX + maxOffsetX), 0.0f);
                } else if (offsetX > 0.0f) {
                    imageMatrix.postTranslate(-offsetX, 0.0f);
                }

                if (offsetY < -maxOffsetY) {
                    imageMatrix.postTranslate(0.0f, -(offsetY + maxOffsetY));
                } else if (offsetY > 0.0f) {
                    imageMatrix.postTranslate(0.0f, -offsetY);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Fit the bitmap inside the view and center it
        float fitScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        imageMatrix.setScale(fitScale, fitScale);
        setImageMatrix(imageMatrix);
        zoom = 1.0f;
        // Example: a 1080 x 1920 view and a 2000 x 1000 bitmap give fitScale = min(0.54, 1.92) =
        // 0.54 and a 1080 x 540 image, so marginX is 0, marginY is 690, contentHeight is 540 and
        // maxOffsetY is -1380.
        marginY = viewHeight - (bitmapHeight * fitScale);
        marginX = viewWidth - (bitmapWidth * fitScale);
        marginY /= 2.0f;
        marginX /= 2.0f;
        imageMatrix.postTranslate(marginX, marginY);
        contentWidth = viewWidth - (marginX * 2.0f);
        contentHeight = viewHeight - (marginY * 2.0f);
        float effectiveWidth = viewWidth * zoom - viewWidth - (marginX * 2.0f * zoom);
        maxOffsetX = effectiveWidth;
        float effectiveHeight = viewHeight * zoom - viewHeight - (marginY * 2.0f * zoom);
        maxOffsetY = effectiveHeight;
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    /**
     * The new limit is not applied to the current zoom; it takes effect at the next scale step,
     * including a double-tap zoom-in.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Applies pinch gestures with the same clamping and edge correction as zoomAround, scaling
     * about the detector's focus once the image overflows the view.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch, so the touch listener pans with the fingers even at minZoom.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float currentZoom = zoom;
            zoom *= scaleFactor;
            if (zoom > maxZoom) {
                zoom = maxZoom;
                scaleFactor = maxZoom / currentZoom;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                scaleFactor = minZoom / currentZoom;
            }
            maxOffsetX = viewWidth * zoom - viewWidth - (marginX * 2.0f * zoom);
            maxOffsetY = viewHeight * zoom - viewHeight - (marginY * 2.0f * zoom);
            if (contentWidth * zoom <= viewWidth || contentHeight * zoom <= viewHeight) {
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2.0f, viewHeight / 2.0f);
                if (scaleFactor < 1.0f) {
                    imageMatrix.getValues(matrixValues);
                    float offsetX = matrixValues[Matrix.MTRANS_X];
                    float offsetY = matrixValues[Matrix.MTRANS_Y];

                    if (scaleFactor < 1.0f) {
                        if (Math.round(contentWidth * zoom) < viewWidth) {
                            if (offsetY < -maxOffsetY) {
                                imageMatrix.postTranslate(0.0f, -(offsetY + maxOffsetY));
                            } else if (offsetY > 0.0f) {
                                imageMatrix.postTranslate(0.0f, -offsetY);
                            }
                        } else if (offsetX < -maxOffsetX) {
                            imageMatrix.postTranslate(-(offsetX + maxOffsetX), 0.0f);
                        } else if (offsetX > 0.0f) {
                            imageMatrix.postTranslate(-offsetX, 0.0f);
                        }
                    }
                }
            } else {
                ZoomImageView.this.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float offsetX = matrixValues[Matrix.MTRANS_X];
                float offsetY = matrixValues[Matrix.MTRANS_Y];

                if (scaleFactor < 1.0f) {
                    if (offsetX < -maxOffsetX) {
                        imageMatrix.postTranslate(-(offsetX + maxOffsetX), 0.0f);
                    } else if (offsetX > 0.0f) {
                        imageMatrix.postTranslate(-offsetX, 0.0f);
                    }
                    if (offsetY < -maxOffsetY) {
                        imageMatrix.postTranslate(0.0f, -(offsetY + maxOffsetY));
                    } else if (offsetY > 0.0f) {
                        imageMatrix.postTranslate(0.0f, -offsetY);
                    }
                }
            }
            // Returning true tells ScaleGestureDetector that the factor was consumed, so the next
            // getScaleFactor is measured from this event instead of being accumulated.
            return true;
        }
    }
}
