/*
 * Stores an outgoing chat message locally, sends it to the server, and records the server's id
 * when the reply carries one. On a rejected reply, it marks the first list row inactive on the UI
 * thread. Null or empty text does nothing.
 */
package app.report.listeners;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.push.HttpRequest;
import app.treadmill.db.MessageStore;
import app.imaging.util.MediaHelper;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.AppUtils;

public class SendChatMessageRunnable
implements Runnable
{
	public final ChatScreenActivity activity;
	public final String text;
	public final long chatId;
	public final long peerId;

	@Override
	public void run() {
		if (text != null && text.length() > 0) {
			// The message is inserted before the request, so it stays stored even if sending
			// fails.
			MessageStore.insertMessage(chatId, activity.tile.remoteId, text, peerId, -1L);
			String response = AppUtils.postRemoteRequest(activity,
			  new HttpRequest(MediaHelper.serverSync.getDeviceIdString(activity),
				chatId, 1, 5, activity.pokeUrl,
				ChatScreenActivity.buildPokeParams(text, chatId, activity.tile.remoteId, peerId, MediaHelper.session.userToken))
			);

			// isValidToken alone decides success; any reply it rejects goes to the else branch.
			if (AppUtils.isValidToken(response)) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("prid")) {
						long prid = json.getLong("prid");
						MessageStore.updateRemoteMessageId(chatId, activity.tile.remoteId, peerId, prid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// The row change is posted to the root layout, so it happens on the UI thread.
				activity.rootLayout.post(new Runnable() {
					@Override
					public void run() {
						// Row 0 is taken as this message's row and flagged inactive.
						activity.messages.get(0).active = false;
						activity.adapter.notifyItemChanged(0);
					}
				});
			}
		}
	}

	public SendChatMessageRunnable(ChatScreenActivity chatScreenActivity, String text, long chatId, long peerId) {
		activity = chatScreenActivity;
		this.text = text;
		this.chatId = chatId;
		this.peerId = peerId;
	}
}
