/*
 * Builds a profile header from four children: an AvatarView filling the whole area, a
 * GradientSliderView activity bar pinned to the bottom, a label naming the level just above the
 * bar, and a rank number near the top. The level and rank are read once, at construction, from the
 * self entry of MediaHelper.friendsStore. onSizeChanged records the size and the avatar diameter.
 * applyScrollOffset takes the scroll distance and uses it to fade and shrink the avatar through
 * layoutAvatar and to fade the label, bar and rank. It also shows or hides the toolbar background
 * of the hosting BaseToolbarActivity as the header is scrolled past. setImageBitmap sets the
 * avatar and a blurred cover behind it.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.util.AppUtils;
import app.layout.LayoutHelper;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;

public class ActivityLevelView extends RelativeLayout {
	public final AvatarView avatarView;
    /**
     * width and height come from onSizeChanged. contentHeight is the height minus a scaled 56 and
     * is the scroll distance over which the header fades. avatarSize is the full avatar diameter.
     */
    public float width, height, contentHeight, avatarSize;
	public DisplayHelper resources;
    // 1 while the header is visible, 2 once it has been scrolled past
    public int level = 1;
    public Context context;
    public final TextView levelLabel;
	public final GradientSliderView levelBar;
	public final TextView levelNumber;

	public Bitmap coverBitmap;
    /**
     * Fade factors that applyScrollOffset keeps between 1 (fully shown) and 0; padAlpha also sets
     * the avatar's size in layoutAvatar.
     */
    public float avatarAlpha = 1, padAlpha = 1, levelAlpha = 1;

    public ActivityLevelView(Context context) {
		super(context);

        this.context = context;
        this.resources = AppNavigator.getInstance().imageCache;
		avatarView = new AvatarView(context, resources);
		avatarView.setId(R.id.profile_screen_cpv);
        avatarView.setPrimaryColor(0xff32acfc);
		RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(-1,-1);
		vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarView.setLayoutParams(vlp);
		addView(avatarView);

        levelBar = new GradientSliderView(context);
		levelBar.setId(R.id.profile_view_level_bar);
		levelBar.setValue(MediaHelper.friendsStore.getSelfFriend().activityLevel);
		if(DeviceInfo.getSdkVersion() >= 21)
			levelBar.setElevation(resources.scale(10));
		RelativeLayout.LayoutParams levelBarLayoutParams = new RelativeLayout.LayoutParams(-1, resources.scale(17));
		levelBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		levelBarLayoutParams.leftMargin = resources.scale(10);
		levelBarLayoutParams.rightMargin = resources.scale(10);
		levelBarLayoutParams.bottomMargin = resources.scale(10);
		levelBar.setLayoutParams(levelBarLayoutParams);
		addView(levelBar);

		levelLabel = new TextView(context);
		String level = "";
		// Activity levels 1 to 5 map to names; any other value leaves the name empty inside the
		// label text.
		switch (MediaHelper.friendsStore.getSelfFriend().activityLevel) {
		case 1:
			level = this.context.getString(R.string.activity_level_lazy);
			break;
		case 2:
			level = this.context.getString(R.string.activity_level_moderate);
			break;
		case 3:
			level = this.context.getString(R.string.activity_level_active);
			break;
		case 4:
			level = this.context.getString(R.string.activity_level_sporty);
			break;
		case 5:
			level = this.context.getString(R.string.activity_level_athlete);
			break;
		}
		levelLabel.setText(context.getString(R.string.profile_activity_level, level));
		levelLabel.setTextColor(Color.WHITE);
		resources.setTextSize(levelLabel, 20);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(-2,-2);
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// ABOVE refers to the bar by the id set on it earlier, which keeps the label just above
		// the bar.
		textLayoutParams.addRule(RelativeLayout.ABOVE, R.id.profile_view_level_bar);
		textLayoutParams.setMargins(0, 0, 0, resources.scale(15));
		levelLabel.setLayoutParams(textLayoutParams);
		addView(levelLabel);

		levelNumber = new TextView(getContext());
		levelNumber.setTextColor(Color.WHITE);
		levelNumber.setTypeface(AppUtils.getRegularTypeface(getContext()));
		levelNumber.setSingleLine();
		levelNumber.setText("#"+String.valueOf(MediaHelper.friendsStore.getSelfFriend().level));
		resources.setTextSize(levelNumber, 16);
		RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(-2,-2);
		tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvlp.topMargin = resources.scale(41);
		levelNumber.setLayoutParams(tvlp);
		addView(levelNumber);
    }

    public void setImageBitmap(Bitmap image) {
		if(image != null) {
			// Passing the same bitmap again does nothing, so the cover is only looked up when the
			// avatar actually changes.
			if(!image.equals(this.coverBitmap)) {
				this.coverBitmap = image;
				this.avatarView.setImageBitmap(image);
				AvatarView avatarView = this.avatarView;
				Context context = getContext();
				// The cover is taken from the first available source: MediaHelper.coverBitmap,
				// then the saved "cover_img", then a blur of the default avatar. That avatar comes
				// from MediaHelper.defaultAvatar or the default_avatar drawable, and the blurred
				// result is handed to MediaHelper.saveCover.
				Bitmap bitmap = MediaHelper.coverBitmap;
				if(bitmap == null) {
					bitmap = DisplayHelper.loadBitmap(context, "cover_img");
					if (bitmap == null) {
						Bitmap avatar = MediaHelper.defaultAvatar;
						if (avatar == null) {
							Drawable drawable = context.getResources().getDrawable(R.drawable.default_avatar);
							avatar = ((BitmapDrawable) drawable).getBitmap();
						}
						bitmap = MediaHelper.blurBitmap(context, avatar, 1f);
						MediaHelper.saveCover(context, bitmap);
					}
				}
				avatarView.setBGBitmap(bitmap);
			}
		}
    }

    public final void updateLevelAlpha() {
        // The label fades by scaling the alpha of its white text colour, while the bar uses its
        // view alpha.
        this.levelLabel.setTextColor(Color.argb((int) (255f * levelAlpha), 255, 255, 255));
        this.levelBar.setAlpha(levelAlpha);
        this.levelBar.invalidate();
    }
    
    public void applyScrollOffset(float dy) {
    	// While dy is within contentHeight the header is still partly on screen; the level field
    	// makes the toolbar background switch only once per crossing in each direction.
    	if (dy <= contentHeight) {
    		if (level == 2) {
    			((BaseToolbarActivity)context).appBar.hideBackground();
	    		level = 1;
    		}
	        // With contentHeight 400 and dy 100, padAlpha is 0.75 and avatarAlpha is 0.625. The
	        // avatar is gone by dy 267 and the pad factor reaches 0 at dy 400. A negative dy from
	        // overscroll is clamped to 1.
	        padAlpha = 1 - dy / contentHeight;
	        avatarAlpha = 1 - 1.5f * dy / contentHeight;

	        if (avatarAlpha > 1)
	            avatarAlpha = 1;
	        if (avatarAlpha < 0)
	            avatarAlpha = 0;

	        if (padAlpha > 1)
	            padAlpha = 1;
	        if (padAlpha < 0)
	            padAlpha = 0;

	        // The pad's paint alpha runs from 180 (255 minus 75) when not scrolled up to 255 at
	        // full scroll.
	        avatarView.setPadAlpha(255 - (int) (75f * padAlpha));
	        avatarView.setAvatarAlpha(avatarAlpha);
	        avatarView.invalidate();

	        // The label and bar start fading only once padAlpha drops to 0.5: (padAlpha - 0.25) *
	        // 4 gives 1 at 0.5, 0.5 at 0.375 and 0 at 0.25 and below. Above 0.5 the value is reset
	        // to 1 only if it had faded, which avoids repeated redraws.
	        if (padAlpha <= 0.5f) {
	            levelAlpha = Math.max(0, (padAlpha - 0.25f) * 4f);
	            updateLevelAlpha();
	        } else if (levelAlpha < 1.f) {
	            levelAlpha = 1.0f;
	            updateLevelAlpha();
	        }
	        layoutAvatar();
    	} else {
    		// Past contentHeight the avatar keeps its last layout. The context must be a
    		// BaseToolbarActivity for the cast to succeed.
    		if (level == 1) {
    			((BaseToolbarActivity)context).appBar.showBackground();
    			level = 2;
    		}
    	}
		// The rank number fades over the first scaled 25 px of scroll in either branch; at 12.5 of
		// 25 its alpha is 0.5.
		float alpha = dy / resources.scale(25);
		if (levelNumber != null) {
			if(alpha > 1)
				alpha = 1;
			else if(alpha < 0)
				alpha = 0;
			levelNumber.setAlpha(1 - alpha);
		}
    }
    
    public void setAllowAvatarClicks(boolean allowClicks) {
    	avatarView.setAllowAvatarClicks(allowClicks);
    }
    
    public void setPrimaryColor(int primary) {
    	avatarView.setPrimaryColor(primary);
    }

	public final void layoutAvatar() {
		// The avatar shrinks in proportion to padAlpha and stays horizontally centred; its top
		// comes from LayoutHelper.interpolate.
		float size = avatarSize * padAlpha;
		float offset = (this.width - size) / 2f;
		float top = LayoutHelper.interpolate(avatarSize, size, 0.75f, (this.height - size) / 2f);
		avatarView.avatarRect.set(offset, top, offset+size, top+size);
		RectF rect = avatarView.avatarRect;
		// The icon square is a quarter of the avatar's width and sits at its top-right corner: a
		// 200 px avatar gets a 50 px icon.
		float iconSize = (rect.right-rect.left)*0.25f;
		avatarView.iconRect.set(rect.right-iconSize, rect.top, rect.right, rect.top+iconSize);
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
		this.height = h;
        this.contentHeight = h-resources.scale(56);
		float layoutSmallest = width > height ? height : width;

		// The avatar diameter is 43% of the smaller side, so a 1080 by 600 view gets 258.
		float marginAllAround = layoutSmallest*0.43f;
		avatarSize = marginAllAround;
        layoutAvatar();
    }

}
