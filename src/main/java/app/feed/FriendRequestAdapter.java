/*
 * Shows incoming friend requests as cards holding the requester's info, an accept button and a
 * decline button, all built in code in onCreateViewHolder. Each RequestViewHolder handles clicks
 * for its card, its info view and both buttons. Accept and decline set the tile's state, store it,
 * notify the server, remove the tile from requests and update MediaHelper.steps. A tap on the info
 * view opens the mutual-friend screen. The requests list is changed in place and must be non-null,
 * since getItemCount reads it directly.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;

import app.calendar.CompoundAdView;
import app.calendar.model.Tile;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;
import app.navigation.AppNavigator;
import app.util.AppUtils;

import java.util.ArrayList;

public class FriendRequestAdapter extends RecyclerView.Adapter {
	public final DisplayHelper imageLoader;
	public final Context context;
	/**
	 * Shared with the caller, since accept and decline remove entries from this same list.
	 */
	public ArrayList<Tile> requests;

	// ------------------------------------------------------------------

	public FriendRequestAdapter(final Context context, final ArrayList<Tile> requests) {
		this.context = context;
		// The image loader comes from AppNavigator's shared cache rather than from a parameter.
		this.imageLoader = AppNavigator.getInstance().imageCache;
		this.requests = requests;
	}

	// ------------------------------------------------------------------

	public class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CompoundAdView infoView;
		public View acceptButton;
		public View declineButton;

		public RequestViewHolder(final View itemView) {
			super(itemView);
			// Taps on the card itself reach onClick but match none of its branches, so they do
			// nothing.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// Skips taps while the holder has no adapter position, for example once its item has
			// been removed.
			if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			if (v == this.acceptButton) {
			    // Accept sets state 1 and stores it before sending. The tile is then removed by
			    // identity, and the listener receives its localId last.
			    final Tile requester = requests.get(this.getAdapterPosition());
			    requester.state = 1;
			    AppUtils.updateUser(requester);
				MediaHelper.serverSync.confirmFriendRequest(context, requester);
				requests.remove(requester);
				FriendRequestAdapter.this.notifyItemRemoved(this.getAdapterPosition());
				MediaHelper.steps.replaceEvent(requester.localId);
			} else if (v == this.declineButton) {
				final Tile requester = requests.get(this.getAdapterPosition());
				// Decline sets state 2 where accept sets state 1, and calls removeEvent instead of
				// replaceEvent.
				requester.state = 2;
				AppUtils.updateUser(requester);
				MediaHelper.serverSync.declineFriendRequest(context, requester);
				requests.remove(requester);
				FriendRequestAdapter.this.notifyItemRemoved(this.getAdapterPosition());
				MediaHelper.steps.removeEvent(requester.localId);
			} else if (v == this.infoView) {
				final Tile requester = requests.get(this.getAdapterPosition());
				// Passes false for requestSent and for the last flag, where AvatarClickListener
				// passes true.
				AppNavigator.getInstance().openMutualFriend(context, requester.remoteId, requester.getImage(), requester.name, requester.activityLevel, false, false);
			}
		}
	}

	// ------------------------------------------------------------------

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final RequestViewHolder holder = (RequestViewHolder) viewHolder;
		final Tile requester = this.requests.get(position);
		holder.infoView.setPrimaryText(requester.name);
		holder.infoView.setSecondaryText(context.getString(R.string.friend_request, ""));
		holder.infoView.setImage(requester.getImage());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final CardView cardView = new CardView(context, null);
		cardView.setCardElevation(10.0f);
		cardView.setRadius(0.0f);
		cardView.setCardBackgroundColor(0xFFFFFFFF);
		RecyclerView.LayoutParams lp = null;
		// -1 is MATCH_PARENT, so each card is full width and 80dp tall, with 3dp between cards.
		lp = new RecyclerView.LayoutParams(-1, this.imageLoader.dp(80));
		lp.bottomMargin = this.imageLoader.dp(3);
		cardView.setLayoutParams(lp);
		final RequestViewHolder holder = new RequestViewHolder(cardView);

		final LinearLayout layout = new LinearLayout(context);
		// 0 is LinearLayout.HORIZONTAL, so the info view and the two buttons sit left to right.
		layout.setOrientation(0);
		FrameLayout.LayoutParams fl = null;
		fl = new FrameLayout.LayoutParams(-1, -1);
		fl.setMargins(this.imageLoader.dp(5), this.imageLoader.dp(5), this.imageLoader.dp(5), this.imageLoader.dp(5));
		layout.setLayoutParams(fl);

		final CompoundAdView.Options options = new CompoundAdView.Options();
		options.centered = false;
		options.roundImage = true;
		options.imageSize = this.imageLoader.dp(60);
		options.primaryTextColor = 0xFF212121;
		options.primaryTextSize = 18;
		options.secondaryTextColor = 0xFF747474;
		options.secondaryTextSize = 15;
		options.textMargin = this.imageLoader.dp(3);
		holder.infoView = new CompoundAdView(context, options);
		holder.infoView.setOnClickListener(holder);
		// Zero width with weight 1 lets the info view take the width left after the two 70dp
		// buttons.
		holder.infoView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
		layout.addView(holder.infoView);

		holder.acceptButton = new View(context);
		holder.acceptButton.setOnClickListener(holder);
		// Each button is a plain View whose background is a state drawable in the given color,
		// with the icon inset by 12dp.
		DisplayHelper.setBackground(holder.acceptButton, AppUtils.createStateDrawable(0xFF1B88C1, new InsetDrawable(this.imageLoader.getDrawable(R.drawable.accept), this.imageLoader.dp(12))));
		LinearLayout.LayoutParams ll = null;
		ll = new LinearLayout.LayoutParams(this.imageLoader.dp(70), this.imageLoader.dp(70));
		holder.acceptButton.setLayoutParams(ll);
		layout.addView(holder.acceptButton);

		holder.declineButton = new View(context);
		holder.declineButton.setOnClickListener(holder);
		DisplayHelper.setBackground(holder.declineButton, AppUtils.createStateDrawable(0xFFFF0000, new InsetDrawable(this.imageLoader.getDrawable(R.drawable.decline), this.imageLoader.dp(12))));
		ll = new LinearLayout.LayoutParams(this.imageLoader.dp(70), this.imageLoader.dp(70));
		holder.declineButton.setLayoutParams(ll);
		layout.addView(holder.declineButton);

		cardView.addView(layout);

		return holder;
	}

	@Override
	public int getItemCount() {
		return this.requests.size();
	}

	// ------------------------------------------------------------------

}
