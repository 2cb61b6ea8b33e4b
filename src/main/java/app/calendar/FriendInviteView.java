/*
 * Builds an invite panel in code from nested RelativeLayouts: an optional connect block with a
 * prompt and a tappable login button, then an email invite block with its own prompt and button.
 * Both buttons send taps to this view's onClick, which tells them apart by the fixed ids 1 and 2
 * set during construction. Every size and text size goes through the owner's DisplayHelper, so the
 * dimensions below are in dp.
 */
package app.calendar;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.R;

import app.imaging.util.MediaHelper;
import app.report.listeners.BaseToolbarActivity;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.util.AppUtils;

/**
 * Invite panel. The connect block is built only while there is no Facebook login, and it is
 * stacked above the email invite block. Both blocks are centred horizontally.
 */
public class FriendInviteView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Taken from the owning SearchLayout and used for dp conversion, drawables and text sizes.
	 */
	public DisplayHelper resources;
	/**
	 * Set when the connect button launches a login, so further taps do not start another one.
	 */
	public boolean connectPending;
	
	public FriendInviteView(SearchLayout owner) {
		super(owner.getContext());
		resources = owner.getRes();
		
		RelativeLayout fbLayout = null;
		
		// Skipping this block leaves fbLayout null, and that later decides whether the email block
		// is placed below it.
		if (!MediaHelper.facebookLogin.isLoggedIn()) {
			Drawable fbIcon = resources.getDrawable(R.drawable.fb);
			fbLayout = new RelativeLayout(getContext());
			// Generated ids let the sibling rules below, BELOW and RIGHT_OF, refer to each view.
			fbLayout.setId(DeviceInfo.generateViewId());
			
			TextView fbInvite = new TextView(getContext());
			fbInvite.setId(DeviceInfo.generateViewId());
			fbInvite.setGravity(Gravity.CENTER_HORIZONTAL);
			fbInvite.setTextColor(Color.BLACK);
			fbInvite.setTypeface(AppUtils.getRegularTypeface(getContext()));
			resources.setTextSize(fbInvite, 16);
			fbInvite.setText("You have no friends suggestions, using Facebook you can connect with friends");
			LayoutParams fbInviteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fbInviteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			fbInvite.setLayoutParams(fbInviteParams);
			fbLayout.addView(fbInvite);
			
			RelativeLayout fbConnect = new RelativeLayout(getContext());
			fbConnect.setOnClickListener(this);
			// onClick matches the fixed id 1 to start the login.
			fbConnect.setId(1);
			// The button is 260 dp wide and sits 15 dp below the prompt.
			LayoutParams fbConnectParams = new LayoutParams(resources.dp(260), LayoutParams.WRAP_CONTENT);
			fbConnectParams.addRule(BELOW, fbInvite.getId());
			fbConnectParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			fbConnectParams.topMargin = resources.dp(15);
			fbConnect.setLayoutParams(fbConnectParams);
			fbLayout.addView(fbConnect);
			
			ImageView fbConnectIcon = new ImageView(getContext());
			fbConnectIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			fbConnectIcon.setImageDrawable(fbIcon);
			fbConnectIcon.setId(DeviceInfo.generateViewId());
			// The icon is 22 dp, vertically centred and 10 dp in from the left. The label takes
			// the space to its right, keeps a 32 dp right margin and wraps up to three lines
			// before ellipsizing.
			LayoutParams fbConnectIconParams = new LayoutParams(resources.dp(22), resources.dp(22));
			fbConnectIconParams.addRule(CENTER_VERTICAL);
			fbConnectIconParams.leftMargin = resources.dp(10);
			fbConnectIcon.setLayoutParams(fbConnectIconParams);
			fbConnect.addView(fbConnectIcon);
			
			TextView fbConnectText = new TextView(getContext());
			fbConnectText.setText("Connect with facebook");
			fbConnectText.setTypeface(AppUtils.getLightTypeface(getContext()));
			fbConnectText.setMaxLines(3);
			fbConnectText.setGravity(Gravity.CENTER);
			fbConnectText.setEllipsize(TextUtils.TruncateAt.END);
			fbConnectText.setTextColor(Color.WHITE);
			resources.setTextSize(fbConnectText, 18);
			LayoutParams fbConnectTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fbConnectTextParams.addRule(CENTER_VERTICAL);
			fbConnectTextParams.addRule(RIGHT_OF, fbConnectIcon.getId());
			fbConnectTextParams.rightMargin = resources.dp(32);
			fbConnectText.setLayoutParams(fbConnectTextParams);
			fbConnect.addView(fbConnectText);
			
			Drawable fbButtonDr = resources.getDrawable(R.drawable.blue_button);
			// The shared blue_button drawable is tinted by multiplying with a fixed colour, then
			// passed to createRippleDrawableForStates with two more colours for the enabled state
			// set.
			fbButtonDr.setColorFilter(0xFF2664AD, PorterDuff.Mode.MULTIPLY);			
			DisplayHelper.setBackground(fbConnect, AppUtils.createRippleDrawableForStates(0xFF446FA2, 0xFF2664AD, fbButtonDr,
					ENABLED_STATE_SET));
			
			// Pinned to the top of this panel with a 15 dp top margin and 10 dp side margins.
			LayoutParams fbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fbLayoutParams.addRule(ALIGN_PARENT_TOP);
			fbLayoutParams.addRule(CENTER_HORIZONTAL);
			fbLayoutParams.topMargin = resources.dp(15);
			fbLayoutParams.leftMargin = fbLayoutParams.rightMargin = resources.dp(10);
			fbLayout.setLayoutParams(fbLayoutParams);
			
			addView(fbLayout);
		}
		
		RelativeLayout emailLayout = new RelativeLayout(getContext());
		emailLayout.setId(DeviceInfo.generateViewId());
		
		TextView emailInvite = new TextView(getContext());
		emailInvite.setId(DeviceInfo.generateViewId());
		emailInvite.setGravity(Gravity.CENTER_HORIZONTAL);
		emailInvite.setTextColor(Color.BLACK);
		emailInvite.setTypeface(AppUtils.getRegularTypeface(getContext()));
		resources.setTextSize(emailInvite, 16);
		emailInvite.setText("Or if you don't have a Facebook (because maybe you're living under a rock) you can invite a friend!");
		LayoutParams emailInviteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emailInviteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emailInvite.setLayoutParams(emailInviteParams);
		emailLayout.addView(emailInvite);
		
		TextView emailButton = new TextView(getContext());
		emailButton.setText("Invite friend");
		// onClick sends taps on the fixed id 2 to the invite share branch.
		emailButton.setId(2);
		emailButton.setTypeface(AppUtils.getLightTypeface(getContext()));
		emailButton.setMaxLines(2);
		emailButton.setGravity(Gravity.CENTER);
		emailButton.setEllipsize(TextUtils.TruncateAt.END);
		emailButton.setTextColor(Color.WHITE);
		emailButton.setOnClickListener(this);
		resources.setTextSize(emailButton, 18);
		LayoutParams emailButtonParams = new LayoutParams(resources.dp(260), LayoutParams.WRAP_CONTENT);
		emailButtonParams.addRule(BELOW, emailInvite.getId());
		emailButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emailButtonParams.topMargin = resources.dp(15);
		emailButton.setLayoutParams(emailButtonParams);
		emailLayout.addView(emailButton);
		
		Drawable emailButtonDr = resources.getDrawable(R.drawable.blue_button);
		emailButtonDr.setColorFilter(0xFF30B1F9, PorterDuff.Mode.MULTIPLY);
		DisplayHelper.setBackground(emailButton, AppUtils.createRippleDrawableForStates(0xFF1F4B7F, 0xFF30B1F9, emailButtonDr,
				ENABLED_STATE_SET));
		
		LayoutParams emailLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Without the connect block the email block has no vertical rule, so it sits at the top of
		// this layout and keeps its 15 dp top margin.
		if (fbLayout != null) {
			emailLayoutParams.addRule(BELOW, fbLayout.getId());
		}
		emailLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		emailLayoutParams.topMargin = resources.dp(15);
		emailLayoutParams.leftMargin = emailLayoutParams.rightMargin = resources.dp(10);
		emailLayout.setLayoutParams(emailLayoutParams);
		addView(emailLayout);
	}
	
	@Override public void onClick(View _view) {
		// A login starts only when there is no current access token and none is pending. The
		// view's context must be a BaseToolbarActivity, or the cast fails.
		switch (_view.getId()) {
			case 1:
				if (com.facebook.AccessToken.getCurrentAccessToken() == null && !connectPending) {
					connectPending = true;
					MediaHelper.facebookLogin.logIn((BaseToolbarActivity)getContext());
				}
				break;
				
			case 2:
				// The invite share goes through MediaHelper.friendsStore with this view's context.
				MediaHelper.friendsStore.shareInvite(getContext());
				break;
		}
	}
	
}
