/*
 * Builds the rows of a friends ranking list shown in a RecyclerView. getItemViewType picks one of
 * seven row kinds from network state, location permission and settings, the hideContent flag, the
 * mode and the position. getItemCount returns 1 whenever a status or spinner row fills the list,
 * and otherwise the friends plus one extra row. onCreateViewHolder builds each kind of row in
 * code, and onBindViewHolder fills friend rows, starting avatar loads through loadProfileImage,
 * which keeps its cache, view-to-key map and task list in static fields of BitmapCacheManager. In
 * mode 1 headerView sits at position 0 and friends move down by one; in mode 2 an add-friends row
 * follows them.
 */
package app.feed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.calendar.CompoundAdView;
import app.calendar.LocationEnablePrompt;
import app.calendar.LocationPermissionPrompt;
import app.calendar.NoConnectionView;
import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.calendar.model.Tile;
import app.imaging.BitmapCacheManager;
import app.imaging.ImageMath;
import app.imaging.LongBitmapCache;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.purchase.MapLoader;
import app.purchase.RouteMapView;
import app.sync.ServerSync;
import app.util.AppUtils;

import app.display.DisplayHelper;
import app.push.TokenProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsAdapter extends RecyclerView.Adapter {
	public MainActivity activity;
	/**
	 * Ranked items in display order; null until setData, and getItemCount reads its size unless a
	 * status row or hideContent returns 1 first.
	 */
	public ArrayList<ScoreItem> friends;
	public DisplayHelper helper;
	/**
	 * Decoded once in the constructor and set as the icon of every unread-message badge.
	 */
	public Bitmap chatIcon;
	/**
	 * 1 when a header view was passed to the constructor (header at position 0, friend i at
	 * position i + 1); 2 otherwise (friends from 0, add-friends row last).
	 */
	public int mode = 2;
	/**
	 * Rank shown for the localId == 1 row in mode 1; -1 until setData supplies it.
	 */
	public int myIndex = -1;
	public int pendingIndex = -1;

	public CalendarDate session;
	/**
	 * 1 shows the list without any network or location checks; 2 also needs fine-location
	 * permission and an enabled provider; any other value still needs network. Any value but 1
	 * makes the constructor start with hideContent set.
	 */
	public byte type;
	/**
	 * While true, every position that passed the status checks becomes a spinner row (type 3) and
	 * getItemCount is 1.
	 */
	public boolean hideContent = false;
	public RouteMapView headerView;

	/**
	 * One holder class serves all row kinds; only the fields built for its kind are set: card,
	 * nameView and indexView for friend rows, addButton for the add-friends row, listView for the
	 * header.
	 */
	public class FriendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CompoundAdView card;
		public RouteMapView listView;
		public TextView nameView;
		public TextView addButton;
		public TextView indexView;

		public FriendHolder(View view) {
			super(view);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// only friend rows react to clicks
			if (getItemViewType() == 0) {
				// Subtracts the header row in mode 1, e.g. adapter position 3 maps to friends
				// index 2.
				Tile tile = friends.get(getAdapterPosition() - (mode == 1 ? 1 : 0)).user;
				// localId == 1 is checked before state, so that row never reaches the profile
				// branches.
				if (tile.localId == 1) {
					activity.screenController.showProfile();
				} else if (tile.state == 1) {
					// State 1 tiles open the full profile with a shared-element transition from
					// the avatar; all others open the mutual-friend screen with image, name and
					// activity level.
					AppNavigator.getInstance().openProfileWithTransition(activity, tile.remoteId, card.getImageView());
				} else {
					AppNavigator.getInstance().openMutualFriend(activity, tile.remoteId, tile.getImage(),
							tile.name, tile.activityLevel, false, false);
				}
			}
		}
	}

	public FriendsAdapter(MainActivity activity, byte type, RouteMapView rv) {
		// The header's presence alone decides the mode.
		this.mode = rv != null ? 1 : 2;
		this.activity = activity;
		this.type = type;
		this.headerView = rv;
		helper = AppNavigator.getInstance().imageCache;
		chatIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.material_chat_icon);
		// The list stays a single spinner row until setHideContent(false) is called.
		if (type != 1) {
			this.hideContent = true;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Checks run in priority order: no network (unless type 1) gives 5, missing permission
		// with type 2 gives 4, location turned off with type 2 gives 6, hideContent gives 3; only
		// after these does the position choose a friend, footer or header row.
		if (TokenProvider.isNetworkAvailable(activity) || type == 1) {
			if (hasLocationPermission(this.activity) || type != 2) {
				if (hasLocationPermission(this.activity) && type == 2 && !isLocationEnabled(this.activity)) {
					return 6;
				}
				if (hideContent) {
					return 3;
				}
				if (mode == 2) {
					// E.g. with 3 friends, positions 0 to 2 are friend rows and position 3 is the
					// add-friends row.
					if (position < friends.size()) {
						return 0;
					}
					return 1;
				} else if (position == 0) {
					return 2;
				} else {
					return 0;
				}
			}
			return 4;
		}
		return 5;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			// Friend row, also used for any view type without its own case: a 73dp white card
			// holding, left to right, the 30dp rank text, the avatar card and the right-aligned
			// score text.
			default:
				CardView cardView = new CardView(activity, null);
				cardView.setCardElevation(0);
				cardView.setRadius(0);
				cardView.setCardBackgroundColor(Color.WHITE);
				cardView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, helper.dp(73)));

				holder = new FriendHolder(cardView);
				LinearLayout wrapper = new LinearLayout(activity);
				wrapper.setOrientation(LinearLayout.HORIZONTAL);
				wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				((FriendHolder) holder).indexView = new TextView(activity);
				((FriendHolder) holder).indexView.setSingleLine();
				((FriendHolder) holder).indexView.setTextColor(0xFF212121);
				((FriendHolder) holder).indexView.setTypeface(AppUtils.getLightTypeface(activity));
				helper.applyTextSize(((FriendHolder) holder).indexView, 18);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(helper.dp(30), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = helper.dp(10);
				params.gravity = Gravity.CENTER_VERTICAL;
				((FriendHolder) holder).indexView.setLayoutParams(params);
				wrapper.addView(((FriendHolder) holder).indexView);

				// The indicator, stroke, accent, divider and badge values set here are reused when
				// onBindViewHolder creates an unread badge for this card.
				CompoundAdView.Options options = new CompoundAdView.Options();
				options.centered = false;
				options.roundImage = true;
				options.imageSize = helper.dp(62);
				options.primaryTextColor = 0xFF212121;
				options.primaryTextSize = 18;
				options.secondaryTextColor = 0xFF747474;
				options.secondaryTextSize = 16;
				options.textMargin = 5;
				options.accentColor = 0xFFFF8400;
				options.dividerColor = Color.WHITE;
				options.indicatorRadius = helper.dp(15);
				options.strokeWidth = helper.dp(1);
				options.badgeSize = helper.dp(23);
				options.backgroundColor = Color.WHITE;

				CompoundAdView card = new CompoundAdView(activity, options);
				// Zero width with weight 1 lets the avatar card take all space left between the
				// rank and score texts.
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				cardParams.weight = 1;
				cardParams.leftMargin = helper.dp(11);
				card.setLayoutParams(cardParams);
				wrapper.addView(card);

				((FriendHolder) holder).card = card;
				card.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);

				((FriendHolder) holder).nameView = new TextView(activity);
				helper.applyTextSize(((FriendHolder) holder).nameView, 22);
				((FriendHolder) holder).nameView.setTextColor(0xFF32ACFC);
				((FriendHolder) holder).nameView.setPadding(0, 0, helper.dp(11), 0);
				((FriendHolder) holder).nameView.setGravity(Gravity.RIGHT);
				((FriendHolder) holder).nameView.setTypeface(AppUtils.getLightTypeface(activity));
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				((FriendHolder) holder).nameView.setLayoutParams(params);
				wrapper.addView(((FriendHolder) holder).nameView);
				cardView.addView(wrapper);
				break;
			case 1:
				// Add-friends row: a 120dp frame with the button centred in it.
				FrameLayout frame = new FrameLayout(activity);
				frame.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, helper.dp(120)));
				holder = new FriendHolder(frame);
				((FriendHolder) holder).addButton = new TextView(activity);
				((FriendHolder) holder).addButton.setTypeface(AppUtils.getMediumTypeface(activity));
				((FriendHolder) holder).addButton.setSingleLine();
				((FriendHolder) holder).addButton.setText(R.string.add_friends);
				((FriendHolder) holder).addButton.setGravity(Gravity.CENTER_VERTICAL);
				((FriendHolder) holder).addButton.setTextColor(AppUtils.createColorStateList(0xFFFFFFFF, 0xFF32ACFC));
				((FriendHolder) holder).addButton.setTransformationMethod(null);
				helper.applyTextSize(((FriendHolder) holder).addButton, 16);
				DisplayHelper.setBackground(((FriendHolder) holder).addButton, AppUtils.createPressedStateDrawable(
						helper.getDrawable(R.drawable.button_add_friends_bg_normal),
						helper.getDrawable(R.drawable.button_add_friends_bg_pressed)));
				((FriendHolder) holder).addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_friends, 0, 0, 0);
				((FriendHolder) holder).addButton.setCompoundDrawablePadding(helper.dp(5));
				((FriendHolder) holder).addButton.setPadding(helper.dp(6), 0, helper.dp(12), 0);
				FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				frameParams.gravity = Gravity.CENTER;
				((FriendHolder) holder).addButton.setLayoutParams(frameParams);
				((FriendHolder) holder).addButton.setOnClickListener(new AddFriendsClickListener(this));
				frame.addView(((FriendHolder) holder).addButton);
				break;
			case 2:
				// Wraps the headerView given to the constructor instead of building a new view;
				// this type only occurs in mode 1, where headerView is non-null.
				this.headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, helper.dp(200)));
				holder = new FriendHolder(this.headerView);
				((FriendHolder) holder).listView = this.headerView;
				break;
			case 3:
				// Spinner row: a full-size frame with a centred progress bar.
				FrameLayout layout = new FrameLayout(activity);
				layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

				ProgressBar progressBar = new ProgressBar(activity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				progressBar.setLayoutParams(lp);
				layout.addView(progressBar);
				holder = new FriendHolder(layout);
				break;
			case 4:
				// Each status row is a prompt view built from the activity and helper.
				holder = new FriendHolder(new LocationPermissionPrompt(this.activity, this.helper));
				break;
			case 5:
				holder = new FriendHolder(new NoConnectionView(this.activity, this.helper));
				break;
			case 6:
				holder = new FriendHolder(new LocationEnablePrompt(this.activity, this.helper));
				break;
		}
		return holder;
	}

	public static boolean hasLocationPermission(Context context) {
		// Only fine location counts; a coarse-only grant reads as missing.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is on.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FriendHolder friendHolder = (FriendHolder) holder;
		// Only friend rows (0) and the header (2) need binding; spinner, status and add-friends
		// rows are complete once built.
		int pos = getItemViewType(position);
		switch (pos) {
			case 0:
				ScoreItem item = friends.get(mode == 1 ? position - 1 : position);
				Tile user = item.user;
				Tile currentUser = MediaHelper.friendsStore.getSelfFriend();
				// Full details (last sync time plus a two-line score label) are shown for the tile
				// whose localId matches getSelfFriend() and for other tiles in state 1; all other
				// rows show only the step count with the text centred beside the image.
				boolean otherLocalUser = user != null && currentUser.localId != user.localId && user.state == 1;
				if (otherLocalUser || MediaHelper.friendsStore.getSelfFriend().localId == user.localId) {
					friendHolder.card.setSecondaryText(AppUtils.formatRelativeTime(activity, user.syncDate));
					friendHolder.nameView.setText(buildLabel(item.steps, item.distance));
					CompoundAdView card = friendHolder.card;
					// The text container is placed below the image when centered, otherwise beside
					// it (left or right by imageOnRight) and above the centre marker view.
					RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					CompoundAdView.Options options = card.options;
					if (options.centered) {
						textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						textParams.addRule(RelativeLayout.BELOW, R.id.compound_view_image);
					} else {
						if (options.imageOnRight) {
							textParams.addRule(RelativeLayout.LEFT_OF, R.id.compound_view_image);
						} else {
							textParams.addRule(RelativeLayout.RIGHT_OF, R.id.compound_view_image);
						}
						textParams.addRule(RelativeLayout.ABOVE, R.id.compound_view_center_hack);
					}
					// textMargin is given in dp and converted here for both sides.
					textParams.setMargins(card.helper.dp(card.options.textMargin), 0, card.helper.dp(card.options.textMargin), 0);
					card.textContainer.setLayoutParams(textParams);
				} else {
					friendHolder.nameView.setText(AppUtils.formatNumber(item.steps));
					CompoundAdView card = friendHolder.card;
					card.secondaryTextView.setText("");
					// without secondary text the primary text is centred next to the image
					RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					textParams.addRule(RelativeLayout.CENTER_VERTICAL);
					textParams.addRule(RelativeLayout.RIGHT_OF, card.imageView.getId());
					textParams.leftMargin = textParams.rightMargin = card.helper.dp(card.options.textMargin);
					card.textContainer.setLayoutParams(textParams);
				}
				// Tiles in state 1 or 4 already carry their image. The rest go through the cache
				// loader, which throws if remoteId is -1 or avatarPath is null.
				if (user.state != 1 && user.state != 4) {
					loadProfileImage(friendHolder.card, user, friendHolder);
				} else {
					friendHolder.card.setImage(user.getImage());
				}
				friendHolder.card.setPrimaryText(user.name);
				// The transition name is built from name and localId, so two rows only share
				// it when both values match.
				friendHolder.card.setImageTransitionName(user.name + user.localId);
				// The badge is created on first need and kept on the card, so later binds of the
				// same card only recolour it.
				if (user.unreadMessages > 0) {
					if (friendHolder.card.indicator == null) {
						CompoundAdView.IndicatorView indicator = friendHolder.card.new IndicatorView(friendHolder.card.getContext());
						indicator.setTextColor(friendHolder.card.options.backgroundColor);
						indicator.setTextSize(friendHolder.card.options.indicatorRadius);
						indicator.setStrokeColor(friendHolder.card.options.dividerColor);
						indicator.setStrokeWidth(friendHolder.card.options.strokeWidth);
						indicator.setBaseColor(friendHolder.card.options.accentColor);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								friendHolder.card.options.badgeSize, friendHolder.card.options.badgeSize);
						params.addRule(RelativeLayout.ALIGN_TOP, R.id.compound_view_image);
						params.addRule(RelativeLayout.ALIGN_LEFT, R.id.compound_view_image);
						indicator.setLayoutParams(params);
						friendHolder.card.indicator = indicator;
						friendHolder.card.addView(friendHolder.card.indicator);
					}
					// The red base colour and chat icon are applied on every bind, replacing the
					// accent colour the badge was created with.
					friendHolder.card.getIndicator().setBaseColor(0xFFD0021B);
					friendHolder.card.getIndicator().setIcon(chatIcon);
				} else {
					// With no unread messages the badge is removed and dropped, so a recycled card
					// does not keep another friend's badge; a badge without a parent stays
					// referenced.
					CompoundAdView card = friendHolder.card;
					if (card.indicator != null && card.indicator.getParent() != null) {
						card.removeView(card.indicator);
						card.indicator = null;
					}
				}
				// In mode 1 the localId == 1 row shows myIndex + 1, its overall rank, e.g.
				// myIndex 41 shows 42. Other rows use indexOf, which is linear and matches the
				// first equal item.
				int actualIndex = mode == 1 && user.localId == 1 ? myIndex : friends.indexOf(item);
				friendHolder.indexView.setText(AppUtils.formatCount(actualIndex + 1));
				// Pressed state shows the blue colour; the localId 1 row rests on light blue, all
				// others on white.
				DisplayHelper.setBackground(friendHolder.itemView, AppUtils.createStateDrawable(0xFF1B70D8, new ColorDrawable(user.localId == 1 ? 0xFFC3E6FD : 0xFFFFFFFF)));
				break;
			case 2:
				// The flag keeps repeated binds from posting another MapLoader while it is still
				// set.
				if (!friendHolder.listView.pendingUpdate) {
					friendHolder.listView.pendingUpdate = true;
					friendHolder.listView.post(new MapLoader(friendHolder.listView));
				}
				break;
		}
	}

	/**
	 * Shows a tile's avatar: a cache hit is delivered at once; otherwise the placeholder is shown
	 * and a background download keyed by remoteId starts, after cancelling a pending download of
	 * another key for the same card.
	 */
	private void loadProfileImage(CompoundAdView imageView, Tile user, FriendHolder holder) {
		BitmapCacheManager.ImageTarget imageTarget = new BitmapTarget(this, user, holder);
		if (user.remoteId == -1 || user.avatarPath == null) {
			throw new IllegalArgumentException("User has invalid state: no remote id/avatar path");
		}
		// The map, task list and cache are created together when any of them is null, which
		// replaces all three.
		if (BitmapCacheManager.bitmapCache == null || BitmapCacheManager.viewKeyMap == null || BitmapCacheManager.pendingTasks == null) {
			BitmapCacheManager.viewKeyMap = new HashMap<>();
			BitmapCacheManager.pendingTasks = new ArrayList<>();

			// cache size in KB: a tenth of the maximum heap
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
			BitmapCacheManager.bitmapCache = new LongBitmapCache(cacheSize);
		}

		// The cache is keyed by remoteId, so every card showing the same user shares one entry.
		Bitmap image = BitmapCacheManager.bitmapCache.get(user.remoteId);
		boolean shouldLoadImage = true;

		if (image != null) {
			imageTarget.onBitmapLoaded(image);
			shouldLoadImage = false;
		}
		if (shouldLoadImage) {
			long requestKey = user.remoteId;
			// viewKeyMap holds, for each card, the remoteId of the last download started for it.
			Long viewKey = BitmapCacheManager.viewKeyMap.get(imageView);
			boolean isContentMismatch = false;
			if (viewKey != null) {
				// The same key was already requested for this card, so nothing changes: the card
				// keeps what it shows and the earlier download continues.
				if (viewKey == requestKey) {
					isContentMismatch = true;
				} else {
					// the view was bound to another user; cancel that pending load
					BitmapCacheManager.ImageLoadTask oldTask = null;

					for (BitmapCacheManager.ImageLoadTask task: BitmapCacheManager.pendingTasks) {
						// Matching both card and old key leaves tasks for other cards running.
						if (task.viewRef.get() == imageView && task.key == viewKey) {
							oldTask = task;
							break;
						}
					}

					if (oldTask != null) {
						oldTask.cancel(true);
						BitmapCacheManager.pendingTasks.remove(oldTask);
					}
				}
			}

			if (!isContentMismatch) {
				// The placeholder goes through the target, so it is also stored as the tile's
				// image until the download replaces it.
				imageTarget.onBitmapLoaded(MediaHelper.defaultAvatar);

				// An empty avatarPath leaves the placeholder and starts no download.
				if (!user.avatarPath.isEmpty()) {
					// The key and task are registered before execute so the next bind of this card
					// can find or cancel them.
					BitmapCacheManager.ImageLoadTask task = new BitmapCacheManager.ImageLoadTask(imageView, imageTarget, user.remoteId);
					BitmapCacheManager.viewKeyMap.put(imageView, user.remoteId);
					BitmapCacheManager.pendingTasks.add(task);
					task.execute(ServerSync.uploadsUrl + ImageMath.buildImagePath(user.avatarPath));
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// For types other than 1 these checks mirror getItemViewType's status rows 5, 4 and 6,
		// each of which fills the list alone.
		if (type != 1) {
			if (!TokenProvider.isNetworkAvailable(activity)) {
				return 1;
			}
			if (!hasLocationPermission(this.activity)
					&& type == 2) {
				return 1;
			}

			if (hasLocationPermission(this.activity) && type == 2 && !isLocationEnabled(this.activity)) {
				return 1;
			}

		}
		if (hideContent) {
			return 1;
		}

		// The extra item is the add-friends row in mode 2 or the header in mode 1.
		return friends.size() + 1;
	}

	/**
	 * Notifies so the list switches between the spinner and the real rows.
	 */
	public void setHideContent(boolean hideContent) {
		this.hideContent = hideContent;
		notifyDataSetChanged();
	}

	/**
	 * Replaces list, rank and type together and clears pendingIndex; hideContent is left as it
	 * was.
	 */
	public void setData(ArrayList<ScoreItem> friends, int myIndex, byte type) {
		this.friends = friends;
		this.myIndex = myIndex;
		this.pendingIndex = -1;
		this.type = type;
		notifyDataSetChanged();
	}

	/**
	 * Builds a two-line label: the formatted first argument, then the formatted distance shown
	 * smaller and grey.
	 */
	public SpannableString buildLabel(int rank, float score) {
		StringBuilder sbX = new StringBuilder();
		sbX.append(AppUtils.formatNumber(rank));
		// strIdx marks where the second line starts, e.g. a 5-character first part gives 5, so the
		// spans below cover the newline and the distance text.
		int strIdx = sbX.length();
		sbX.append('\n');
		sbX.append(AppUtils.formatDistance(activity, score, true, 2, false));
		SpannableString span = new SpannableString(sbX.toString());
		span.setSpan(new RelativeSizeSpan(0.58f), strIdx, span.length(), 0);
		span.setSpan(new ForegroundColorSpan(0xFF8C8C8C), strIdx, span.length(), 0);
		return span;
	}

}
