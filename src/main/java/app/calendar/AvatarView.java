/*
 * Draws a profile header: a background bitmap scaled to the view's width, a translucent coloured
 * pad over the whole area and, when it is large enough, the round avatar with a white ring and a
 * camera icon at its corner. avatarRect and iconRect are set by the owning layout, and the alpha
 * setters let that layout fade parts of the header while scrolling. A background set before the
 * view has a size is held and scaled in onSizeChanged. When clicks are allowed, a tap that starts
 * on the avatar and ends near where it began opens an AvatarPickDialog.
 */
package app.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.drabevik.treadmill.R;

import app.imaging.util.MediaHelper;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;

public class AvatarView extends View {
	public Paint avatarPaint;
	public Paint padPaint;
	public Paint ringPaint;
	public Paint bitmapPaint;
	public Bitmap avatarBitmap;
	public Bitmap scaledBackground;
	public Bitmap defaultAvatar;
	/**
	 * True while scaledBackground holds an unscaled bitmap that is waiting for the view to get a
	 * size.
	 */
	public boolean pendingBackground = false;
	public Context context;
	public float width;
	public float height;
	public boolean allowAvatarClicks = false;
	public RectF avatarRect, iconRect;
	public int touchDownX;
	public int touchDownY;
	/**
	 * The system touch slop in pixels, the most a finger may move and still count as a tap.
	 */
	public int touchSlop;
	
	public AvatarView(Context context, DisplayHelper resources) {
		super(context);
		this.context = context;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.avatarRect = new RectF();
		this.iconRect = new RectF();
		
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setFilterBitmap(true);
		
		this.avatarPaint = new Paint();
		this.avatarPaint.setAntiAlias(true);
		this.avatarPaint.setDither(true);
		this.avatarPaint.setFilterBitmap(true);
		
		this.padPaint = new Paint();
		this.padPaint.setStyle(Paint.Style.FILL);
		this.padPaint.setAntiAlias(true);
		// 51 of 255 is only the starting alpha; setPrimaryColor and setPadAlpha replace it.
		this.padPaint.setAlpha(51);
		
		this.ringPaint = new Paint();
		this.ringPaint.setColor(0xffffffff);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setAntiAlias(true);
		this.ringPaint.setStrokeWidth(10f);
		
		BitmapDrawable drawable = (BitmapDrawable) resources.getDrawable(R.drawable.camera_avatar);
		this.defaultAvatar = drawable.getBitmap();
	}

	// Scales the background to the view width, keeping its aspect ratio.
	public final void scaleBackground(Bitmap background) {
		// A view 1080 wide and a 540 by 300 bitmap give a scale of 2 and a 1080 by 600 result; the
		// height is not fitted to the view.
		float scale = width / background.getWidth();
		int newWidth = (int) (background.getWidth() * scale);
		int newHeight = (int) (background.getHeight() * scale);
		this.scaledBackground = Bitmap.createScaledBitmap(background, newWidth, newHeight, false);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(scaledBackground != null)
			canvas.drawBitmap(scaledBackground, 0, 0, this.bitmapPaint);
		canvas.drawRect(0, 0, width, height/2, padPaint);
		canvas.drawRect(0, height/2, width, height, padPaint);
		
		// The avatar, ring and icon are skipped once avatarRect is narrower than 30 px, so a
		// shrunk avatar vanishes instead of drawing tiny. avatarBitmap must be set before then.
		if (avatarRect.width() >= 30) {
			canvas.drawBitmap(this.avatarBitmap, null, this.avatarRect, this.avatarPaint);
			canvas.drawArc(avatarRect, 0, 360, false, ringPaint);
			canvas.drawBitmap(defaultAvatar, null, iconRect, avatarPaint);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		// A background set before the view had a size is scaled now.
		if(pendingBackground) {
			// Here scaledBackground still holds the original bitmap stored by setBGBitmap.
			this.scaleBackground(this.scaledBackground);
			pendingBackground = false;
		}
	}
	
	public void setAllowAvatarClicks(boolean allowAvatarClicks) {
		this.allowAvatarClicks = allowAvatarClicks;
	}

	public void setAvatarAlpha(float alpha) {
		// The factor from 0 to 1 maps to 0 to 255, for example 0.5 gives 127, and the ring fades
		// together with the avatar.
		int alphaInt = (int) (alpha * 255f);
		this.avatarPaint.setAlpha(alphaInt);
		this.ringPaint.setAlpha(alphaInt);
	}
	
	public void setBGBitmap(Bitmap bitmap) {
		if(this.width != 0 && this.height != 0) {
			this.scaleBackground(bitmap);
		} else {
			scaledBackground = bitmap;
			pendingBackground = true;
		}
		invalidate();
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		this.avatarBitmap = MediaHelper.toCircle(bitmap);
		invalidate();
	}
	
	public void setPadAlpha(int alpha) {
		this.padPaint.setAlpha(alpha);
	}
	
	public void setPrimaryColor(int color) {
		this.padPaint.setColor(color);
		// Setting the colour also resets its alpha, so alpha is set again afterwards to 0xb4
		// (180).
		this.padPaint.setAlpha(0xb4);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (allowAvatarClicks) {
	        // ACTION_DOWN returns true only inside avatarRect, which makes the view receive the
	        // rest of the gesture; returning false drops the later ACTION_UP.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            touchDownX = (int) event.getX();
	            touchDownY = (int) event.getY();
	            if (avatarRect.contains(touchDownX, touchDownY)) {
	                return true;
	            }
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	            int x = (int) event.getX();
	            int y = (int) event.getY();
	            int xDiff = Math.abs(x - touchDownX);
	            int yDiff = Math.abs(y - touchDownY);
	            // A finger that moved 3 px across and 4 px down gives a distance of 5.
	            double distanceFromTouchDown = Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2));

	            // Only a tap that stayed within the touch slop opens the picker.
	            if (distanceFromTouchDown <= touchSlop) {
	                Dialog avatarPickerDialog = new AvatarPickDialog(context, 1);
	                // The dialog is 80% of the screen width and as tall as its content.
	                avatarPickerDialog.getWindow().setLayout((int) (ScreenMetrics.screenWidth * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
	                avatarPickerDialog.show();
	                return true;
	            }
	        }
		}
        return false;
    }
}
