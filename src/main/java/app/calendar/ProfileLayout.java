/*
 * Hosts one AvatarProgressView and forwards the avatar, friend, activity percentages, colour and
 * transition settings to it. onSizeChanged sizes the avatar. applyScrollOffset maps the scroll
 * distance to a scale and alpha values and writes them straight into the child's paints.
 * layoutContent then recomputes the avatar rect, the image view's params and the ring rects.
 * trackRect is set only on the first layout pass.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.drabevik.treadmill.R;

import app.calendar.model.Tile;
import app.navigation.AppNavigator;
import app.display.DisplayHelper;

public class ProfileLayout extends RelativeLayout {
	public DisplayHelper resources;
	public final AvatarProgressView avatarView;
	/**
	 * scale 1 means full size and 0 means fully shrunk.
	 */
	public float width, height, avatarAreaHeight, scale = 1;
	public float padAlpha;
	
	public float textAlpha, ringAlpha;
	public ProfileLayout(Context context, String cardType) {
		super(context);
		this.resources = AppNavigator.getInstance().imageCache;

		avatarView = new AvatarProgressView(context, cardType);
		avatarView.setId(R.id.profile_screen_cpv);
		avatarView.setPrimaryColor(0xff448aff);
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(-1,-1);
		vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarView.setLayoutParams(vlp);
		addView(avatarView);
	}
	
	public void setImageBitmap(Bitmap image) {
		avatarView.setImageBitmap(image);
	}
	
	public void setAvatar(Bitmap bitmap) {
		avatarView.setImageBitmap(bitmap);
	}
	
	public void setFriendActivity(int percentage) {
		if (avatarView != null) {
			avatarView.setFriendActivity(percentage);
		}
	}
	
	public void setMyActivity(int percentage) {
		if (avatarView != null) {
			avatarView.setMyActivity(percentage);
		}
	}
	
	public void setFriend(Tile friend) {
		avatarView.setFriend(friend);
	}
	
	public void setPrimaryColor(int primaryColor) {
		avatarView.setPrimaryColor(primaryColor);
	}
	
	/**
	 * Set after the first layoutContent, so trackRect is computed once from the first size.
	 */
	public boolean layoutDone = false;
	public void applyScrollOffset(float dy) {
		float smallSize = resources.scale(90);
		// The avatar keeps its full size for the first scaled 90 px. With avatarAreaHeight 500 and
		// dy 200, scale is 1 - 110 / 410 * 2.4, about 0.36, and it reaches 0 near dy 261.
		// ringAlpha takes the same value before scale is clamped.
		if(dy >= smallSize) {
			scale = ringAlpha = 1 - (dy-smallSize) / (avatarAreaHeight - smallSize) * 2.4f;
		} else {
			scale = 1;
			ringAlpha = 1;
		}
		// The pad fades over a tenth of avatarAreaHeight and the text over a fifth: at a height of
		// 500 they are gone by 50 and 100 px. Neither is clamped here before toAlpha.
		padAlpha = 1 - 10f*dy / avatarAreaHeight;
		textAlpha = 1 - 5f*dy / avatarAreaHeight;
		if(scale > 1)
			scale = 1;
		if(scale < 0)
			scale = 0;
		
		int padAlphaValue = avatarView.toAlpha(padAlpha);
		int textAlphaValue = avatarView.toAlpha(textAlpha);
		int ringAlphaValue = avatarView.toAlpha(ringAlpha);
		avatarView.gradientArcPaint.setAlpha(padAlphaValue);
		avatarView.trackPaint.setAlpha(padAlphaValue);
		avatarView.dotPaint2.setAlpha(padAlphaValue);
		avatarView.dotPaint.setAlpha(padAlphaValue);
		avatarView.arcShadowPaint.setAlpha(padAlphaValue);
		avatarView.textPaint.setAlpha(textAlphaValue);
		avatarView.textPaint.setAlpha(textAlphaValue);
		avatarView.textPaint.setAlpha(textAlphaValue);
		avatarView.textPaint.setAlpha(textAlphaValue);
		avatarView.textPaint.setAlpha(textAlphaValue);
		avatarView.ringPaint.setAlpha(ringAlphaValue);
		avatarView.fillShadowPaint.setAlpha(ringAlphaValue);
		// The image view's alpha is left alone while a transition is running.
		if (!avatarView.inTransition) {
			avatarView.avatarView.setAlpha(ringAlpha);
		}
		avatarView.invalidate();
		layoutContent();
	}
	
	public float avatarSize;
	// Lays out the avatar image and the rings around it for the current scale.
	public final void layoutContent() {
		float offset;
		// With width 1080, height 600 and avatarSize 246, the avatar is centred at offset 417 and
		// top 177.
		float scaledSize = avatarSize * scale;
		offset = (width - scaledSize) / 2f;
		float top = (height - scaledSize) / 2f;
		float right = offset + scaledSize;
		float bottom = top + scaledSize;
		// The surrounding rects grow by multiples of 10% of the current size: 1x for the
		// background, 2.5x for the inner ring and 5x for the outer arc.
		float margin = scaledSize * 0.1f;
		
		avatarView.avatarRect.set(offset, top, right, bottom);
		// The cast requires the image view to sit in a RelativeLayout.
		RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) avatarView.avatarView.getLayoutParams();
		imageLayoutParams.width = (int) (right - offset);
		imageLayoutParams.height = (int) (bottom - top);
		imageLayoutParams.topMargin = (int) top;
		avatarView.avatarView.setLayoutParams(imageLayoutParams);
		avatarView.backgroundRect.set(offset - margin, top - margin, right + margin, bottom + margin);
		Path path = avatarView.ringPath;
		if (path != null && avatarView.ringMeasure != null) {
			path.reset();
			// The ring path is a full circle around avatarRect starting at 180 degrees, and it is
			// rebuilt only when both the path and its measure exist.
			avatarView.ringPath.addArc(avatarView.avatarRect, 180, 360);
			avatarView.ringMeasure.setPath(avatarView.ringPath, true);
		}
		float ringMargin = margin * 2.5f;
		RectF ringRect = avatarView.innerRect;
		float ringLeft = offset - ringMargin;
		float ringTop = top - ringMargin;
		float ringRight = right + ringMargin;
		float ringBottom = bottom + ringMargin;
		ringRect.set(ringLeft, ringTop, ringRight, ringBottom);
		// The first ring bounds are kept once.
		if (!avatarView.ringRectInitialized) {
			avatarView.ringRectInitialized = true;
			avatarView.topRect.set(ringLeft, ringTop, ringRight, ringBottom);
		}
		float outerMargin = ringMargin * 2;
		avatarView.rightArcRect.set(offset - outerMargin, top - outerMargin, right + outerMargin, bottom + outerMargin);
		avatarView.invalidate();
		
		if (!layoutDone) {
			// The track ends three quarters of the avatar size above the bottom, for example 600 -
			// 184.5 = 415.5.
			float trackHeight = height - scaledSize*0.75f;
			avatarView.trackRect.set(0, 0, width, trackHeight);
			avatarView.invalidate();
			layoutDone = true;
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		this.avatarAreaHeight = height-resources.scale(56);
		float layoutSmallest = width > height ? height : width;
		
		// The avatar diameter is 41% of the smaller side and is also passed on as the child's
		// maximum size.
		avatarSize = layoutSmallest*0.41f;
		avatarView.setMaxAvatarSize(avatarSize);
		layoutContent();
	}

	public void setAvatarVisibility(int visibility) {
		avatarView.setVisibility(visibility);
	}

	public void setAvatarInTransition(boolean inTransision) {
		if (avatarView != null) {
			avatarView.setInTransition(inTransision);
		}
	}
	
	public void setAvatarTransitionName(String transitionName) {
		avatarView.setAvatarTransitionName(transitionName);
	}
}
