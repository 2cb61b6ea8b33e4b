/*
 * Merges a page of records loaded from the message store into the chat screen's list. If the list
 * is empty, header rows are added, the list is filled and the adapter is attached. Otherwise
 * headers are computed against the current first message, and the new records are inserted at the
 * front. List changes run in posts, so they happen on the UI thread.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.treadmill.db.MessageStore;
import app.calendar.model.Record;

import java.util.List;

public class ChatMessagesCallback
implements MessageStore.MessageCallback
{
	public final ChatScreenActivity activity;

	@Override
	public void onMessagesLoaded(List<Record> records, long timestamp) {
		List<Record> fromMessages;

		// An empty list means a first load; a non-empty list means an older page that sits before
		// the current first message.
		if (activity.messages.size() <= 0) {
			fromMessages = activity.appendHeader(records);
		} else {
			fromMessages = activity.insertHeaders(records, activity.messages.get(0), timestamp);
		}

		if (!fromMessages.isEmpty()) {
			if (activity.messages.size() <= 0) {
				activity.messages.addAll(fromMessages);
				activity.adapter.messages = activity.messages;
				// The adapter is attached only once the first batch is in place, through a post to
				// the list view.
				activity.messageList.post(new Runnable() {
					@Override
					public void run() {
						activity.messageList.setAdapter(activity.adapter);
						ChatScreenActivity.scrollToStartIfAtTop(activity);
					}
				});
			} else if (activity.messages.size() > 0) {
				final List<Record> finalLimited = fromMessages;
				activity.rootLayout.post(new Runnable() {
					@Override
					public void run() {
						// Older messages go in front of the loaded ones
						activity.messages.addAll(0, finalLimited);
						// A range insert at 0 tells the adapter that only the new front rows
						// changed.
						activity.adapter.notifyItemRangeInserted(0, finalLimited.size());
						ChatScreenActivity.scrollToStartIfAtTop(activity);
					}
				});
			}
		}
	}

	public ChatMessagesCallback(ChatScreenActivity activity) {
		this.activity = activity;
	}
}
