/*
 * Shows a chat as a RecyclerView of ChatMessageView rows mixed with time separators.
 * getItemViewType sorts each Record in messages. TimestampedMessage entries become separators.
 * Other messages are split by whether the current device user sent them and whether they end a run
 * from one sender. onCreateViewHolder configures each row from its type. onBindViewHolder fills in
 * the text, the avatar and a today, yesterday or full-date time label, and attaches expand and
 * copy listeners. messages is set from outside; while it is null the list shows no items.
 */
package app.feed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.calendar.model.Record;
import app.calendar.model.Tile;
import app.chat.view.ChatMessageView;
import app.chat.view.TimestampedMessage;
import app.display.DisplayHelper;
import app.imaging.util.MediaHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
	public final Context context;
	public final ChatScreenActivity activity;
	/**
	 * Null is read as an empty chat by getItemCount.
	 */
	public List<Record> messages;
	public DisplayHelper imageLoader;

	// ------------------------------------------------------------------

	public ChatAdapter(final Context context, final ChatScreenActivity activity, final DisplayHelper imageLoader) {
		this.context = context;
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	// ------------------------------------------------------------------

	public static class ChatViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Can be null for some rows, so onBindViewHolder checks it before setting an image.
		 */
		public ImageView avatar;
		public TextView messageView;
		public TextView timeView;
		public TextView separatorTimeView;

		public ChatViewHolder(final View view) {
			super(view);
			this.avatar = view.findViewById(R.id.chat_avatar);
			this.messageView = view.findViewById(R.id.chat_message);
			this.timeView = view.findViewById(R.id.chat_msg_time);
			this.separatorTimeView = view.findViewById(R.id.chat_separator_time);
		}
	}

	// ------------------------------------------------------------------

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final Context context = parent.getContext();
		ChatMessageView chat = null;
		chat = new ChatMessageView(context, imageLoader);

		// The first bind argument is true for the current user's types 1 and 3, and the second is
		// true only for the run-ending types 3 and 4.
		switch (viewType) {
		case 1:
			chat.bind(true, viewType == 3);
			break;
		case 2:
			chat.bind(false, viewType == 4);
			break;
		case 3:
			chat.bind(true, viewType == 3);
			break;
		case 4:
			chat.bind(false, viewType == 4);
			break;
		case 5:
			// Type 5 gets a time separator instead of a message bubble.
			chat.addTimeSeparator();
			break;
		}

		return new ChatViewHolder(chat);
	}

	// ------------------------------------------------------------------

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder view, final int position) {
		final ChatViewHolder holder = (ChatViewHolder) view;
		final Record item = this.messages.get(position);

		if (item instanceof TimestampedMessage) {

			// Stays empty when the timestamp is zero or negative.
			String time = "";
			if (item.createdMillis > 0) {
				final boolean is24h = DateFormat.is24HourFormat(context);
				// Separators always show the date, with the clock as 14:07 when the 24-hour
				// setting is on and as 02:07:PM when it is off.
				final String dateFormat = new StringBuilder("dd.MM.yy ").append(!is24h ? "hh:mm:a" : "kk:mm").toString();
				final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				time = sdf.format(item.createdMillis);
			}
			holder.separatorTimeView.setText(time);
		} else {
			holder.messageView.setText(item.text);

			if (holder.avatar != null) {
				Tile owner = null;
				// A senderId matching the current user picks the
				// self entry, and an unknown sender leaves the avatar unchanged.
				if (MediaHelper.serverSync.getDeviceIdNumber(context) == item.senderId) {
					owner = MediaHelper.friendsStore.getSelfFriend();
				} else {
					owner = MediaHelper.friendsStore.findByRemoteId(item.senderId);
				}

				if (owner != null) {
					// The owner tile's image is cropped to a circle before display.
					holder.avatar.setImageBitmap(MediaHelper.toCircle(owner.getImage()));
				}
			}

			String time = "";
			if (item.createdMillis > 0) {
				// Both the day of year and the year are compared.
				final Calendar now = Calendar.getInstance();
				final int day = now.get(Calendar.DAY_OF_YEAR);
				final Calendar c = Calendar.getInstance();
				c.setTimeInMillis(item.createdMillis);
				final int dayDiff = c.get(Calendar.DAY_OF_YEAR);
				final int yearDiff = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
				final boolean is24h = DateFormat.is24HourFormat(context);
				// Today needs the same day of year and year. Yesterday also covers the year
				// boundary: today is day 1, and the message fell on the previous year's last day,
				// which getActualMaximum gives as 366 in a leap year.
				if (dayDiff == day && yearDiff == 0) {
					final String dateFormat = ! is24h ? "hh:mm:a" : "kk:mm";
					final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					time = context.getString(R.string.message_time_today, sdf.format(c.getTime()));
				} else if ((dayDiff + 1 == day && yearDiff == 0) || (day == 1 && yearDiff == 1 && dayDiff == c.getActualMaximum(Calendar.DAY_OF_YEAR))) {
					final String dateFormat = ! is24h ? "hh:mm:a" : "kk:mm";
					final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					time = context.getString(R.string.message_time_yesterday, sdf.format(c.getTime()));
				} else {
					// Older messages, and any dated later than today, show the full date.
					final String dateFormat = new StringBuilder("dd.MM.yy ").append(!is24h ? "hh:mm:a" : "kk:mm").toString();
					final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
					time = sdf.format(c.getTime());
				}
			}
			// The message view's parent is the ChatMessageView row. On each bind it takes its sent
			// state from item.active and gets new click and long-click listeners, replacing those
			// set for the previous item.
			holder.timeView.setText(time);

			((ChatMessageView)holder.messageView.getParent()).setIsSent(item.active);

			((View)holder.messageView.getParent()).setOnClickListener(new ExpandClickListener(this, item, holder.messageView, holder.timeView));
			((View)holder.messageView.getParent()).setOnLongClickListener(new CopyTextLongClickListener(this, holder.messageView));
		}
	}

	// ------------------------------------------------------------------

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so binding is never asked for.
		return this.messages == null ? 0 : this.messages.size();
	}

	// ------------------------------------------------------------------

	// 1/2: own/other message followed by one from the same sender,
	// 3/4: own/other message that ends a run, 5: time separator
	@Override
	public int getItemViewType(final int position) {
		final Record item = this.messages.get(position);

		if (item instanceof TimestampedMessage) {
			return 5;
		}

		// The current user is identified by the device id number from serverSync, the same test
		// used to pick the avatar owner.
		final long currentUserId = MediaHelper.serverSync.getDeviceIdNumber(context);
		if (item.senderId == currentUserId) {
			// The last message, or one followed by a different sender, ends a run; for example,
			// senders A, A, B give types 1, 3, 4 when A is the current user.
			if (position == this.messages.size() - 1
				|| (position < this.messages.size() - 1 && this.messages.get(position + 1).senderId != this.messages.get(position).senderId)) {
				return 3;
			}
			return 1;
		}

		if (position == this.messages.size() - 1
			|| (position < this.messages.size() - 1 && this.messages.get(position + 1).senderId != this.messages.get(position).senderId)) {
			return 4;
		}
		return 2;
	}

	// ------------------------------------------------------------------
}
