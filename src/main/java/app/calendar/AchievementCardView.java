/*
 * Builds a white card for one achievement tile: a CompoundAdView on the left shows the tile's
 * title and target, and a right-aligned text on the right shows how much is still left before the
 * tile is earned. setAchievementType stores the tile and then calls updateDistanceText. That
 * method reads the shared achievement field together with the step and distance totals from
 * MediaHelper.calendarSource and the unit setting from MediaHelper.session. The image and its
 * transition name are passed straight through to the inner item view.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.drabevik.treadmill.R;

import app.imaging.util.MediaHelper;
import app.model.workout.Tile;
import app.navigation.AppNavigator;
import app.util.AppUtils;
import app.layout.LayoutHelper;
import app.display.DisplayHelper;

public class AchievementCardView extends CardView {
	/**
	 * The tile last passed to setAchievementType; it is null until then, so updateDistanceText
	 * must not be called before that.
	 */
	public Tile achievement;
	public Context context;
	public final CompoundAdView achievementItem;
	public final TextView descriptionView;

	public AchievementCardView(Context context) {
		super(context, null);
		this.context = context;

		// The shared DisplayHelper from AppNavigator converts design sizes with scale() and sets
		// text sizes for every child built below.
		DisplayHelper resources = AppNavigator.getInstance().imageCache;
		
		setCardBackgroundColor(Color.WHITE);
		setCardElevation(15);
		setRadius(resources.scale(5));
		
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the card's width, takes
		// its content's height and keeps a scaled margin of 10 on each side.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1,-2);
		layoutParams.setMargins(resources.scale(10),resources.scale(10),resources.scale(10),resources.scale(10));
		rootLayout.setLayoutParams(layoutParams);
		
		CompoundAdView.Options itemStyle = new CompoundAdView.Options();
		itemStyle.centered = false;
		itemStyle.secondarySingleLine = false;
		itemStyle.imageSize = resources.scale(100);
		itemStyle.primaryTextColor = 0xFF309AF2;
		itemStyle.primaryTextSize = 20;
		itemStyle.secondaryTextColor = Color.BLACK;
		itemStyle.secondaryTextSize = 14;
		itemStyle.textMargin = resources.scale(4);
		achievementItem = new CompoundAdView(context, itemStyle);
		// A width of 0 with weight 1 gives the item all the row width the description text does
		// not take, at a fixed scaled height of 100.
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, resources.scale(100));
		itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		itemLayoutParams.weight = 1;
		achievementItem.setLayoutParams(itemLayoutParams);
		rootLayout.addView(achievementItem);
		
		descriptionView = new TextView(context);
		descriptionView.setTextColor(0xFF309AF2);
		descriptionView.setGravity(Gravity.RIGHT);
		resources.setTextSize(descriptionView, 28);
		descriptionView.setTypeface(AppUtils.getLightTypeface(context));
		
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-2,-2);
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		textLayoutParams.setMargins(resources.scale(3),0,resources.scale(6),0);
		descriptionView.setLayoutParams(textLayoutParams);
		rootLayout.addView(descriptionView);
		
		addView(rootLayout);
	}
	
	public void updateDistanceText() {
		String timeLeftString;

		// Tiles of kind 2 are counted in steps; every other kind is treated as a distance goal.
		if(achievement.kind == 2) {
			int stepsToShow = MediaHelper.calendarSource.getSteps();
			achievementItem.setSecondaryText(context.getString(R.string.x_steps_lowercase, AppUtils.formatNumber(achievement.sortKey)));
			// Remaining is the target minus the current steps: a target of 10000 with 7500 taken
			// shows 2500, and a goal already passed gives a negative number.
			timeLeftString = AppUtils.formatNumber(achievement.sortKey-stepsToShow);
		} else {
			// Dividing by 1000 puts the total on the scale of sortKey, which metric mode shows
			// with x_km; imperial mode divides again by 1.609344 kilometres per mile.
			float distanceToShow = MediaHelper.calendarSource.getDistance(1L)/1000;
		    if(!MediaHelper.session.isMetric())
		    	distanceToShow /= 1.609344f;
			// sortKey is kept in metric units; for example 10 becomes about 6.21 and is shown
			// truncated by the int cast as 6.
			float targetDistance = MediaHelper.session.isMetric() ? achievement.sortKey : achievement.sortKey / 1.609344f;
			String displayMeasure = MediaHelper.session.isMetric() ? context.getString(R.string.x_km, String.valueOf((int)targetDistance)) : context.getString(R.string.x_mile, String.valueOf((int)targetDistance));
			achievementItem.setSecondaryText(displayMeasure);
			// The remainder is rounded rather than truncated: a target of 6.21 with 2.5 done
			// leaves 3.71, which is shown as 4.
			int remainingDistance = Math.round(targetDistance-distanceToShow);
			displayMeasure = MediaHelper.session.isMetric() ? context.getString(R.string.x_km, String.valueOf(remainingDistance)) : context.getString(R.string.x_mile, String.valueOf(remainingDistance));
			timeLeftString = displayMeasure;
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		// The two spans below start at the first line break, so this joined text must contain one.
		// Everything from it onward, the to_earn line, is drawn at half size in black, while the
		// amount before it keeps the view's own size and colour.
		String text = LayoutHelper.newBuilder(LayoutHelper.appendColumn(stringBuilder, timeLeftString, "\n")).append(context.getString(R.string.to_earn)).toString();
		SpannableString str = new SpannableString(text);
		str.setSpan(new RelativeSizeSpan(0.50f), text.indexOf("\n"), text.length(), 0);
		str.setSpan(new ForegroundColorSpan(Color.BLACK), text.indexOf("\n"), text.length(), 0);
		descriptionView.setText(str);
	}

	/**
	 * After storing the tile and its title, this fills the target and remaining texts. To refresh
	 * the card after the totals change, call updateDistanceText again.
	 */
	public void setAchievementType(Tile achievement) {
		this.achievement = achievement;
		achievementItem.setPrimaryText(achievement.transitionName);
	    updateDistanceText();
	}
	
	public Tile getCurrentAchievementType() {
		return achievement;
	}
	
	public ImageView getImageView() {
		return achievementItem.getImageView();
	}
	
	public void setAchievementImage(Bitmap bitmap) {
		achievementItem.setRoundImage(bitmap);
	}
	
	public void setImageTransitionName(String transitionName) {
		achievementItem.setImageTransitionName(transitionName);
	}
}
