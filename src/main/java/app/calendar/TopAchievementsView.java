/*
 * Builds a horizontal row of achievement cards from MediaHelper data. The constructor picks the
 * best unlocked daily and ranking tiles and then asks syncHandler for a third tile. Only in that
 * callback does layoutItems create the cards and bindItem fill them. Each card is an
 * AchievementItemView with a badge image and a labelled button that share the caller's click
 * listener, and their view ids depend on the tile kind. When no tile is held, a single placeholder
 * text fills the row instead.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.imaging.BitmapCallback;
import app.imaging.util.MediaHelper;
import app.model.workout.Tile;
import app.sync.ResultCallback;
import app.util.AppUtils;

import com.drabevik.treadmill.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of up to three achievement items. The first two come from unlocked tiles chosen
 * in the constructor; the third arrives later through an asynchronous load.
 */
public class TopAchievementsView extends LinearLayout
{
	public Context                 context;
	public Tile                    firstAchievement;
	public Tile                    secondAchievement;
	public AchievementItemView     firstItem;
	public AchievementItemView     secondItem;
	public AchievementItemView     thirdItem;
	public Tile                    thirdAchievement;
	public DisplayHelper           uiResources;
	/**
	 * Shared by every card and its button; the ids set per kind are what let one listener tell the
	 * items apart.
	 */
	public final View.OnClickListener onItemClickListener;

	/**
	 * Inner, non-static class, so it uses the outer view's context, uiResources and click
	 * listener.
	 */
	public class AchievementItemView extends RelativeLayout
	{
		public BadgeImageView badgeImage;

		public AchievementItemView (Tile achievementTile)
		{
			super(context);
			int buttonId = 0;
			int layoutId = 0;
			// setElevation exists only from API 21 (Lollipop).
			if(DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
			{
				setElevation(uiResources.dp(1));
			}
			// Only kinds 2, 4 and 5 get ids; any other kind leaves both ids at 0.
			switch (achievementTile.kind)
			{
				case 2: // steps
					layoutId = R.id.profile_screen_top_steps_item;
					buttonId = R.id.profile_screen_top_steps_button;
					break;
				case 4: // distance
					layoutId = R.id.profile_screen_top_distance_item;
					buttonId = R.id.profile_screen_top_distance_button;
					break;
				case 5: // special
					layoutId = R.id.profile_screen_top_special_item;
					buttonId = R.id.profile_screen_top_special_button;
					break;
			}
			this.setId(layoutId);
			this.setOnClickListener(onItemClickListener);

			BadgeImageView.Options layoutConfig = new BadgeImageView.Options();
			layoutConfig.centered = true;
			layoutConfig.roundImage = true;
			layoutConfig.alignRight = false;
			layoutConfig.outerWidth = uiResources.dp(100);
			layoutConfig.margin = uiResources.dp(5);
			layoutConfig.primaryTextColor = 0xff636363;
			layoutConfig.secondaryTextColor = 0xff636363;
			layoutConfig.primaryTextSize = 14;
			layoutConfig.secondaryTextSize = 14;
			layoutConfig.textMargin = 1;
			layoutConfig.strokeColor = achievementTile.resolveColor(getContext());

			badgeImage = new BadgeImageView(context, layoutConfig);
			badgeImage.setImageTransitionName(achievementTile.transitionName);
			badgeImage.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

			// A generated id is required so the button can be placed with the BELOW rule.
			badgeImage.setId(DeviceInfo.generateViewId());
			badgeImage.setPadding(uiResources.dp(2), uiResources.dp(2), uiResources.dp(2), uiResources.dp(2));

			// The flag bitmap shows until bindItem's asynchronous load replaces it; the cast
			// requires profile_flag to resolve to a BitmapDrawable.
			Bitmap defaultBitmap = ((BitmapDrawable) uiResources.getDrawable(R.drawable.profile_flag)).getBitmap();
			badgeImage.setImage(defaultBitmap);

			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imageLayoutParams.topMargin = uiResources.dp(10);

			badgeImage.setLayoutParams(imageLayoutParams);

			addView(badgeImage);

			TextView button = new TextView(context);
			button.setId(buttonId);
			button.setTypeface(AppUtils.getRegularTypeface(context));
			button.setTextColor(AppUtils.createColorStateList(0xff4a4a4a, 0xffffffff));
			// "View" stays for kinds other than 2, 4 and 5; for steps the x_steps string is filled
			// with an empty argument.
			String viewAll = "View";
			switch (achievementTile.kind)
			{
				case 2: // steps
					viewAll = getContext().getString(R.string.x_steps, "");
					break;
				case 4: // distance
					viewAll = getContext().getString(R.string.distance);
					break;
				case 5: // special
					viewAll = getContext().getString(R.string.special);
					break;
			}
			button.setText(viewAll);
			button.setGravity(Gravity.CENTER);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setMaxWidth(uiResources.dp(100));
			// mutate() gives each drawable its own state, so the multiply filters change neither
			// each other nor other drawables loaded from the same resource; the pressed state uses
			// the darker filter.
			Drawable pressedColor = uiResources.getDrawable(R.drawable.white_button).mutate();
			pressedColor.setColorFilter(0x32000000, PorterDuff.Mode.MULTIPLY);

			Drawable normalColor = uiResources.getDrawable(R.drawable.white_button).mutate();
			normalColor.setColorFilter(0xfff2f2f2, PorterDuff.Mode.MULTIPLY);

			Drawable dr = AppUtils.createPressedStateDrawable(normalColor, pressedColor);
			DisplayHelper.setBackground(button, dr);

			uiResources.setTextSize(button, 14);
			button.setOnClickListener(onItemClickListener);
			button.setPadding(uiResources.dp(4), 0, uiResources.dp(4), 0);

			// Fixed 85 x 30 dp button, centred under the badge image.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(uiResources.dp(85), uiResources.dp(30));
			layoutParams.addRule(RelativeLayout.BELOW, badgeImage.getId());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.topMargin = uiResources.dp(8);
			layoutParams.bottomMargin = uiResources.dp(12);

			button.setLayoutParams(layoutParams);

			addView(button);
		}

		public ImageView getImageView()
		{
			return badgeImage.getImageView();
		}
	}

	/**
	 * For the primary and for the secondary list, picks the unlocked tile with the largest sortKey.
	 * On a tie the earlier tile wins because the comparison is strict. A list that is empty or has
	 * no unlocked tile leaves that slot null.
	 */
	public TopAchievementsView (final Context context, DisplayHelper uiResources, View.OnClickListener onItemClickListener)
	{
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.uiResources = uiResources;
		this.onItemClickListener = onItemClickListener;
		Tile achievementStepCount = null;
		for (Tile tile : MediaHelper.achievements.dailyAchievements)
		{
			if (tile.unlocked && (achievementStepCount == null || tile.sortKey > achievementStepCount.sortKey))
			{
				achievementStepCount = tile;
			}
		}
		firstAchievement = achievementStepCount;
		Tile firstTile = null;
		for (Tile tile : MediaHelper.achievements.rankingAchievements)
		{
			if (tile.unlocked && (firstTile == null || tile.sortKey > firstTile.sortKey))
			{
				firstTile = tile;
			}
		}
		secondAchievement = firstTile;
		// The cards are created only inside this callback, so the view has no children until the
		// third tile's query answers. getSelfFriend() must be non-null here.
		MediaHelper.syncHandler.queryAchievement(new ResultCallback()
		{
			@Override
			public void onResult(Object result)
			{
				Tile specialTile = (Tile) result;
				thirdAchievement = specialTile;
				Tile first = firstAchievement;
				Tile tile = secondAchievement;

				if (first == null || first.sortKey > first.sortKey)
				{
					firstAchievement = first;
				}
				if (tile == null || tile.sortKey > tile.sortKey)
				{
					secondAchievement = tile;
				}
				thirdAchievement = specialTile;

				// Items are laid out before binding, and a card exists for each non-null tile, so
				// each bindItem call below gets a card.
				layoutItems();
				if (firstAchievement != null)
				{
					bindItem(firstAchievement, firstItem);
				}
				if (secondAchievement != null)
				{
					bindItem(secondAchievement, secondItem);
				}
				if (thirdAchievement != null)
				{
					bindItem(thirdAchievement, thirdItem);
				}
			}
		}, MediaHelper.friendsStore.getSelfFriend().localId, 5);
	}

	/**
	 * The secondary text depends on kind: steps show the formatted sortKey in the
	 * x_steps_lowercase string, distance uses formatDistance, and every other kind gets an empty
	 * string. The badge image is then fetched asynchronously at 100 x 100 dp and set as a round
	 * image.
	 */
	public final void bindItem (Tile item, AchievementItemView itemView)
	{
		String infoText = "";
		switch (item.kind)
		{
			case 2: // steps
				infoText = context.getString(R.string.x_steps_lowercase, AppUtils.formatNumber(item.sortKey));
				break;
			case 4: // distance
				infoText = AppUtils.formatDistance(context, item.sortKey, false, 0, true);
				break;
		}
		itemView.badgeImage.setPrimaryText(item.title);
		itemView.badgeImage.setSecondaryText(infoText);
		MediaHelper.loadBitmapInto(context, itemView.badgeImage, new BitmapCallback()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap)
			{
				itemView.badgeImage.setRoundImage(bitmap);
			}
		}, item.achievementId, uiResources.dp(100), uiResources.dp(100), true);
	}

	public final void layoutItems ()
	{
		View viewLast = null;

		// With no tile at all, one placeholder text filling the whole row is added instead of
		// cards.
		if (firstAchievement == null &&
			secondAchievement == null &&
			thirdAchievement == null)
		{
			TextView tvNoAch = new TextView(getContext());
			viewLast = tvNoAch;
			tvNoAch.setText(context.getString(R.string.no_badge_yet));
			tvNoAch.setTextColor(0xff717171);
			tvNoAch.setSingleLine();
			tvNoAch.setEllipsize(TextUtils.TruncateAt.END);
			tvNoAch.setTypeface(AppUtils.getRegularTypeface(getContext()));
			tvNoAch.setGravity(Gravity.CENTER);
			uiResources.setTextSize(tvNoAch, 28);

			tvNoAch.setLayoutParams(new androidx.appcompat.widget.LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		else
		{
			int margin = uiResources.dp(3);

			if (firstAchievement != null)
			{

				if (firstItem == null)
				{
					firstItem = new AchievementItemView(firstAchievement);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(margin, margin, margin, margin);
					// With a width of 0 and equal weights, present cards share the row equally:
					// two cards get half each and three get a third each.
					layoutParams.weight = 0.333f;
					firstItem.setLayoutParams(layoutParams);

					// Inserting at index 0 keeps the first card leftmost.
					addView(firstItem, 0);
				}
			}
			if (secondAchievement != null)
			{
				if (secondItem == null)
				{
					secondItem = new AchievementItemView(secondAchievement);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(margin, margin, margin, margin);
					layoutParams.weight = 0.333f;
					secondItem.setLayoutParams(layoutParams);

					// Index 1 exists only when a child is already present; without a first card,
					// the second card simply becomes the first child.
					if (getChildCount() == 0)
					{
						addView(secondItem);
					}
					else
					{
						addView(secondItem, 1);
					}
				}
			}
			// Each card is created at most once, so repeated calls do not duplicate cards. When
			// the third tile is missing or already has a card, nothing further is added.
			if (thirdAchievement == null || thirdItem != null)
			{
				return;
			}
			thirdItem = new AchievementItemView(thirdAchievement);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			layoutParams.weight = 0.333f;
			thirdItem.setLayoutParams(layoutParams);
			viewLast = thirdItem;
		}

		// Adds either the placeholder or the new third card, which goes at the right end.
		addView(viewLast);
	}

	/**
	 * Returns a new list in first, second, third order, skipping null slots; it is empty when no
	 * tile is held.
	 */
	public List<Tile> getTopAchievements ()
	{
		ArrayList<Tile> result = new ArrayList<>();
		if (firstAchievement != null)
			result.add(firstAchievement);
		if (secondAchievement != null)
			result.add(secondAchievement);
		if (thirdAchievement != null)
			result.add(thirdAchievement);
		return result;
	}
}
