/*
 * Toolbar for the friends screen. It switches its title area between the action bar title and a
 * custom centred user name view, holds a request count badge, and controls the visibility of five
 * menu items. The name methods need the activity's support action bar to be non-null. Until menu
 * is set, setMenuVisibility only records the requested flags.
 */
package app.calendar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.imaging.BadgeDrawable;
import app.navigation.AppNavigator;
import app.display.DisplayHelper;
import app.util.AppUtils;

public class FriendsToolbar extends Toolbar {
	
	public AppCompatActivity activity;
	public DisplayHelper config;
	public TextView nameView;
	public TextView chatButton;
	public Spinner accountSpinner;
	public TextView progressView;
	public BadgeDrawable requestsBadge;
	public MenuItem shareItem, friendRequestsItem, editNameItem, findFriendsItem, sendLinkItem;
	public Menu menu;
	/**
	 * Flags saved by setMenuVisibility while menu is null, kept in parameter order.
	 */
	public boolean[] pendingVisibility;
	
	public FriendsToolbar(AppCompatActivity _activity, DisplayHelper _resources) {
		super(_activity, null);
		activity = _activity;
		config = _resources;
	}
	
	/**
	 * Updates the badge count and asks the badge to redraw; requestsBadge must already be
	 * assigned.
	 */
	public void setFriendRequestIndicatorCount(int _requestIndicatorCount) {
		requestsBadge.count = _requestIndicatorCount;
		requestsBadge.invalidateSelf();
	}
	
	public void showUserName() {
		if (accountSpinner != null && accountSpinner.getVisibility() == View.VISIBLE) {
			accountSpinner.setVisibility(View.GONE);
		}
		if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
			progressView.setVisibility(View.GONE);
		}
		
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The first call creates and adds the name view, centred, single-line and at size 20.
		// Later calls only make it visible again.
		if (nameView == null) {
			nameView = new TextView(activity);
			nameView.setTypeface(AppUtils.getRegularTypeface(activity));
			AppNavigator.getInstance().imageCache.setTextSize(nameView, 20);
			nameView.setTextColor(Color.WHITE);
			nameView.setSingleLine();
			Toolbar.LayoutParams nameParams = new Toolbar.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameParams.gravity = Gravity.CENTER;
			nameView.setLayoutParams(nameParams);
			addView(nameView);
		}
		else {
			nameView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first five flags map in order to share, friend requests, edit name, find friends and
	 * send link. The sixth is only kept in pendingVisibility.
	 */
	public void setMenuVisibility(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth) {
		if (menu != null) {
			shareItem.setVisible(first);
			friendRequestsItem.setVisible(second);
			editNameItem.setVisible(third);
			findFriendsItem.setVisible(fourth);
			sendLinkItem.setVisible(fifth);
		}
		else {
			// Menu not created yet; remember the requested state
			if (pendingVisibility == null) {
				pendingVisibility = new boolean[6];
				pendingVisibility[0] = first;
				pendingVisibility[1] = second;
				pendingVisibility[2] = third;
				pendingVisibility[3] = fourth;
				pendingVisibility[4] = fifth;
				pendingVisibility[5] = sixth;
			}
		}
	}
	
	public void setUserName(String _userName) {
		if (nameView != null) {
			nameView.setText(_userName);
		}
	}
	
	public void hideUserName() {
		// Restores the action bar title and hides the name view, account spinner and progress view
		// if they are shown.
		activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
		if (nameView != null && nameView.getVisibility() == View.VISIBLE) {
			nameView.setVisibility(View.GONE);
		}
		if (accountSpinner != null && accountSpinner.getVisibility() == View.VISIBLE) {
			accountSpinner.setVisibility(View.GONE);
		}
		if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
			progressView.setVisibility(View.GONE);
		}
	}
	
	public void showBackground() {
		// Alpha 255 is fully opaque and 0 is fully transparent. Both methods need the toolbar to
		// have a background drawable.
		getBackground().setAlpha(255);
	}
	
	public void hideBackground() {
		getBackground().setAlpha(0);
	}
}
