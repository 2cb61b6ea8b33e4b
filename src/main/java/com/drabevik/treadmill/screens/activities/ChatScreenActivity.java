/*
 * Builds and runs a one-to-one chat screen. loadData creates the whole UI in code and ends by
 * resolving the friend from the launch intent. Messages live in one newest-first list, which the
 * adapter usually reads as the same instance. A reversed layout shows that list bottom-up, with
 * TimestampedMessage rows inserted wherever an hour or more separates neighbours. Store reads and
 * server fetches run on new threads and hand their results to callbacks that post list changes to
 * the UI thread. Listeners registered in onStart and removed in onStop deliver new-message and
 * friend events, and a sent message is inserted locally before a background thread sends it.
 */
package com.drabevik.treadmill.screens.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevik.treadmill.R;
import com.drabevik.treadmill.screens.main.MainActivity;

import app.sync.ServerSync;
import app.sync.MarkFriendReadTask;
import app.util.AppUtils;
import app.imaging.util.MediaHelper;
import app.treadmill.db.MessageStore;
import app.treadmill.db.LoadRecentMessagesTask;
import app.treadmill.db.LoadOlderMessagesTask;
import app.treadmill.db.LoadNewerMessagesTask;
import app.calendar.model.Record;
import app.calendar.model.Tile;
import app.feed.ChatAdapter;
import app.fitness.ServerMessageThread;
import app.navigation.AppNavigator;
import app.report.listeners.BaseToolbarActivity;
import app.report.listeners.SendChatMessageRunnable;
import app.report.listeners.ShowErrorRunnable;
import app.report.listeners.FadeAnimatorListener;
import app.report.listeners.ChatMessagesCallback;
import app.chat.view.LoadingOverlay;
import app.chat.view.OverlayShowListener;
import app.chat.view.EndlessScrollListener;
import app.chat.view.TimestampedMessage;
import app.listeners.FileSavedListener;
import app.listeners.ContextListener;
import app.listeners.TimedEventListener;
import shared.common.util.maps.MapUtils;
import common.ui.DeviceInfo;
import app.display.DisplayHelper;
import app.display.ScreenMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreenActivity extends BaseToolbarActivity implements View.OnClickListener, FileSavedListener, ContextListener, TimedEventListener {

	/**
	 * typing tracks whether the trimmed input is non-empty, so the send-button animation runs only
	 * when that changes; atTop is set by the scroll listener and gates both auto-scrolling and
	 * paging; rotationLocked suppresses the send-button animation.
	 */
	public boolean typing, atTop, rotationLocked, openedFromNotification;
	/**
	 * The friend being chatted with, null until handleIntent finds it; every loader reads its
	 * remoteId, so none of them may run before that.
	 */
	public Tile tile;
	public ImageView sendButton;
	public EditText inputField;
	public RecyclerView messageList;
	public ChatAdapter adapter;
	public LoadingOverlay loadingOverlay;


	/**
	 * Rotates the send button to pos degrees over 100 ms with deceleration: -90 when there is text
	 * and 0 when the field is empty. Nothing runs while rotationLocked is set.
	 */
	public static void animateSendButton(final ChatScreenActivity activity, int pos) {
		if (!activity.rotationLocked) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(activity.sendButton, "rotation", pos);
			anim.setDuration(100);
			anim.setInterpolator(new DecelerateInterpolator());

			anim.addListener(new FadeAnimatorListener(activity, pos));
			anim.start();
		}
	}

	/**
	 * With the reversed layout, position 0 is the newest message at the bottom, so the view
	 * follows new content only when the atTop flag says the user is already there.
	 */
	public static void scrollToStartIfAtTop(final ChatScreenActivity activity) {
		if (activity.messageList != null && activity.atTop) {
			activity.messageList.smoothScrollToPosition(0);
		}
	}

	@Override
	public void loadData() {
		DisplayHelper.setBackground(rootLayout, new ColorDrawable(0xFFF3F3F3));
		loadingOverlay = new LoadingOverlay(this, config);

		// The overlay is a 56dp bar placed under the 56dp app bar; adding it at index 0 keeps it
		// behind later views, and bringToFront keeps the app bar over it while it slides in.
		RelativeLayout.LayoutParams paramsFrameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, config.dp(56));
		paramsFrameLayout.topMargin = config.dp(56);
		loadingOverlay.setLayoutParams(paramsFrameLayout);
		rootLayout.addView(loadingOverlay, 0);

		appBar.bringToFront();
		// setElevation exists only from Lollipop on, so older devices keep flat views.
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			appBar.setElevation(config.dp(1));
		}


		RelativeLayout inputLayout = new RelativeLayout(this);
		inputLayout.setId(R.id.chat_input_field);
		inputLayout.setBackgroundColor(0xFFFFFFFF);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputLayout.setLayoutParams(p1);
		rootLayout.addView(inputLayout);

		int pad = config.dp(5);

		sendButton = new ImageView(this);
		sendButton.setId(R.id.chat_send_button);
		sendButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		sendButton.setImageDrawable(config.getDrawable(R.drawable.send));
		sendButton.setPadding(pad, pad, pad, pad);
		sendButton.setAlpha(0.5f);
		sendButton.setOnClickListener(this);
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			// Converts 5dp to pixels with rounding, e.g. density 2.0 gives 10.5, truncated to 10
			// px, and density 1.5 gives 8 px.
			int eb = (int) (5 * ScreenMetrics.density + 0.5f);
			sendButton.setElevation(eb);
			inputLayout.setElevation(eb);
		}

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(config.dp(56), config.dp(56));
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		sendButton.setLayoutParams(p2);
		inputLayout.addView(sendButton);

		inputField = new EditText(this);
		inputField.setBackgroundColor(0x00000000);
		inputField.setImeOptions(0x42000004);
		inputField.setInputType(0x00004001);
		inputField.setMaxLines(3);
		inputField.setTextColor(0xff000000);
		inputField.setTypeface(AppUtils.getRegularTypeface(this));
		inputField.setHint(getString(R.string.type_message));
		inputField.setHintTextColor(0xFF717171);
		inputField.setPadding(pad, 0, 0, 0);
		config.setTextSize(inputField, 18);

		inputField.setVerticalFadingEdgeEnabled(true);
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the trimmed length counts, so whitespace-only input keeps the idle button;
				// the typing flag makes each change animate once instead of on every keystroke.
				int l = s == null ? 0 : s.toString().trim().length();

				if (l > 0 && !typing) {
					animateSendButton(ChatScreenActivity.this, -90);
					typing = true;
				} else if (l <= 0 && typing) {
					animateSendButton(ChatScreenActivity.this, 0);
					typing = false;
				}
			}
		});

		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p3.addRule(RelativeLayout.LEFT_OF, R.id.chat_send_button);
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		inputField.setLayoutParams(p3);
		inputLayout.addView(inputField);

		LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		// Reverse layout puts index 0 at the bottom, so the newest-first list reads old to new
		// downward, and inserting at 0 adds rows at the bottom.
		llm.setReverseLayout(true);
		llm.setStackFromEnd(true);

		adapter = new ChatAdapter(this, this, config);
		// Overridden so that a resize, such as the keyboard shrinking the window under
		// adjustResize, keeps the newest message in view.
		messageList = new RecyclerView(this, null) {
			@Override
			protected void onSizeChanged(int w, int h, int oldW, int oldH) {
				super.onSizeChanged(w, h, oldW, oldH);

				int R = messageList.computeVerticalScrollRange();
				int B = messageList.computeVerticalScrollOffset();
				int H = messageList.computeVerticalScrollExtent();

				// Extent plus offset reaching the range means the end of the content is visible,
				// e.g. range 2000, offset 1200 and extent 800 give 2000 >= 2000.
				int max = H + B;
				if (max >= R) {
					// the end of the content is visible
					scrollToStartIfAtTop(ChatScreenActivity.this);
				}
			}
		};
		messageList.setLayoutManager(llm);
		messageList.setVerticalFadingEdgeEnabled(true);
		// With no item animator, inserted rows appear without change animations.
		messageList.setItemAnimator(null);

		// EndlessScrollListener drives paging; onTopChanged only records the flag that
		// scrollToStartIfAtTop and onLoadMore read.
		messageList.addOnScrollListener(new EndlessScrollListener(llm) {
			@Override
			public void onTopChanged(boolean top) {
				atTop = top;
			}

			@Override
			public void onLoadMore(int page, int total) {
				// No older page is requested while atTop is set.
				if (atTop) return;

				// Captures the tile so the server callback loads messages for the friend that
				// started the request.
				final Tile cTile = tile;
				// Friends with a level above zero are refreshed from the server before the store
				// is read; all others are read from the store only.
				if (cTile.level > 0) {
					if (loadingOverlay.getVisibility() == View.VISIBLE) {
						loadingOverlay.hide();
					}
					// Slides the overlay down from 56dp above while fading it in over 300 ms, with
					// OverlayShowListener attached to the set.
					if (!loadingOverlay.visible) {
						// animate only if it wasn't shown yet

						AnimatorSet sceneAnimator = new AnimatorSet();
						sceneAnimator.setDuration(300);
						sceneAnimator.setInterpolator(new DecelerateInterpolator());

						LoadingOverlay fl = loadingOverlay;
						ObjectAnimator t1 = ObjectAnimator.ofFloat(fl, "alpha", 0, 1);
						ObjectAnimator t2 = ObjectAnimator.ofFloat(fl, "translationY", -fl.dimens.dp(56), 0);
						sceneAnimator.playTogether(t1, t2);
						sceneAnimator.addListener(new OverlayShowListener(loadingOverlay));
						sceneAnimator.start();
					}

					new ServerMessageThread(
							ChatScreenActivity.this,
							MediaHelper.serverSync.getDeviceIdNumber(ChatScreenActivity.this),
							cTile.remoteId,
							MediaHelper.session.userToken,
							new ServerMessageThread.ServerMessageListener() {
								@Override
								public void onMessages(boolean success, JSONObject response) {
									// The store is read whether or not success is true, and the
									// overlay is hidden 300 ms later.
									loadOlderMessages(cTile, adapter);

									rootLayout.postDelayed(
										new Runnable() {
											@Override
											public void run() {
												loadingOverlay.hide();
											}
										},
										300
									);
								}


								@Override
								public void onError(final int error) {
									// On error, the error is shown after 300 ms and no store read
									// follows.
									rootLayout.postDelayed(new ShowErrorRunnable(ChatScreenActivity.this, error), 300);
								}
							}
					).start();
				} else {
					loadOlderMessages(cTile, adapter);
				}
			}
		});

		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fills the space between the app bar and the input bar; this rule depends on the input
		// bar's id, which is set earlier.
		p4.addRule(RelativeLayout.ABOVE, R.id.chat_input_field);
		p4.addRule(RelativeLayout.BELOW, appBar.getId());
		messageList.setLayoutParams(p4);
		rootLayout.addView(messageList);

		messageList.setPadding(0, 0, 0, config.dp(3));

		// Resolving the friend and loading messages come last, once every view they touch exists.
		handleIntent(getIntent());
	}



	/**
	 * The adapter position scrolled to after a full reload; 0 is the newest message.
	 */
	public static final int DEFAULT_OFFSET = 0;
	/**
	 * Newest-first records mixed with TimestampedMessage header rows. Index 0 is the bottom row:
	 * new and sent messages are inserted at 0, and older pages are appended at the end.
	 */
	public List<Record> messages = new ArrayList<>();

	/**
	 * Built in onCreate from ServerSync.apiUrl; it stays null if the URL is malformed.
	 */
	public URL pokeUrl = null;

	/**
	 * Appends a header carrying the first record's time to the end of the same list and returns
	 * that list; null and empty lists come back unchanged.
	 */
	public final List<Record> appendHeader(List<Record> records) {
		if (records == null) return records;

		int m_ln = records.size();
		if (m_ln > 0) {
			Record r = records.get(0);
			long timeHeader = r.createdMillis;
			TimestampedMessage timestamp = new TimestampedMessage(timeHeader);
			records.add(timestamp);
		}

		return records;
	}

	/**
	 * Mutates and returns nMessages, which must be newest first. A header goes after any record
	 * that is at least an hour newer than the next one: 15:00 followed by 13:30 gives 15:00 >=
	 * 14:30, so a 15:00 header is placed between them and n++ steps over it. nextExisting is the
	 * neighbouring shown record; when it is null, a page shorter than 50 counts as the end of
	 * history.
	 */
	public final List<Record> insertHeaders(List<Record> nMessages, Record nextExisting, long maxMillis) {
		if (nMessages == null) return nMessages;

		int ns = nMessages.size();

		if (ns <= 0) return nMessages;

		// The bound is re-read on each pass because inserted headers grow the list.
		for (int n=0; n<nMessages.size()-1; n++) {
			Record r = nMessages.get(n);
			Record next = nMessages.get(n+1);

			long millis = r.createdMillis;
			long nextMillis = next.createdMillis;

			if (millis >= nextMillis + 60*60000) {
				TimestampedMessage t = new TimestampedMessage(millis);
				nMessages.add(n+1, t);
				n++;
			}
		}

		// head of last block of new messages
		long last = nMessages.get(nMessages.size() - 1).createdMillis;


		// if last of new messages is the same as oldest existing one, then
		// just append a header to the end of list


		if (last == maxMillis) {
			// When the oldest loaded time equals oldestExisting, a closing header is appended,
			// which shows at the top.
			long timeHeader = last;
			TimestampedMessage t = new TimestampedMessage(timeHeader);
			nMessages.add(nMessages.size(), t);
		}



		if (nextExisting != null) {
			long first = nMessages.get(0).createdMillis;
			long nextExisting_ = nextExisting.createdMillis;

			// For example, a first record at 12:10 with nextExisting at 11:00 gives 12:10 >=
			// 12:00, so a 12:10 header is appended at the end.
			if (first >= nextExisting_ + 60*60000) {
				nMessages.add(new TimestampedMessage(first));
			}
		} else {
			// if newly loaded list is equal to query limit, then it might not be the end
			// yet, if it is smaller, then it definitely is

			if (ns < 50) {
				long timeHeader = nMessages.get(nMessages.size() - 1).createdMillis;
				TimestampedMessage timestamp = new TimestampedMessage(timeHeader);
				nMessages.add(timestamp);
			}
		}


		return nMessages;
	}

	/**
	 * Requests up to 50 records older than the last shown entry, or 0 when the list is empty, on a
	 * new thread; messagesSize tells MessageLoadCallback where the appended rows start in the
	 * adapter.
	 */
	public final void loadOlderMessages(Tile cTile, ChatAdapter cAdapter) {
		int messagesSize = messages.size();

		long last = messagesSize > 0 ? messages.get(messagesSize - 1).createdMillis : 0;

		long cid = cTile.remoteId;

		new Thread(new LoadOlderMessagesTask(cid, last, 50, new MessageLoadCallback(ChatScreenActivity.this, cAdapter, messagesSize))).start();
	}


	/**
	 * Replaces the list with the newest 50 stored records; the adapter is attached and scrolled on
	 * the UI thread only if something was found.
	 */
	public final void loadRecentMessages() {
		final long cid = tile.remoteId;

		new Thread(new LoadRecentMessagesTask(cid, 50, new MessageStore.MessageCallback() {
			@Override
			public void onMessagesLoaded(List<Record> messages_, long oldestExisting) {
				messages = messages_;

				if (messages_.size() > 0) {
					// insertHeaders returns messages_ itself, so messages and adapter.messages
					// become one list.
					adapter.messages = insertHeaders(messages_, null, oldestExisting);

					messageList.post(
						new Runnable() {
							@Override
							public void run() {
								messageList.setAdapter(adapter);
								messageList.scrollToPosition(DEFAULT_OFFSET);
							}
						}
					);
				}
			}
		})).start();
	}


	/**
	 * Returns false until handleIntent has resolved the tile.
	 */
	public boolean isCurrentUser(long peerId) {
		return tile != null && tile.remoteId == peerId;
	}

	/**
	 * Needs a long "did" extra, and the -1 default doubles as the missing-value check that throws.
	 * An unknown friend sends the user back to MainActivity. If app state is not ready, the
	 * activity registers for a context, and onContext re-runs this method.
	 */
	public final void handleIntent(Intent i) {
		if (i == null) {
			throw new IllegalStateException("Intent can't be null!");
		}

		long peerId = i.getLongExtra("did", -1);
		if (peerId == -1) {
			throw new IllegalStateException("Incorrect user id");
		}

		// The notification flag is read from getIntent(), not from i.
		Intent t = getIntent();
		openedFromNotification = t.getBooleanExtra("open_from_notification", false);
		if (openedFromNotification) {
			AppNavigator.getInstance();
			MediaHelper.serverSync.pendingNotificationId = peerId;
		}

		if (MediaHelper.readyState.allStatesReady()) {
			Tile tile_ = MediaHelper.friendsStore.findByRemoteId(peerId);

			if (tile_ == null) {
				Intent nt = new Intent(this, MainActivity.class);
				nt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(nt);
			} else {
				tile = tile_;

				ServerSync serverSync = MediaHelper.serverSync;
				long id = tile.remoteId;
				// The friend is marked read on the server in the background, while the local
				// unread count is zeroed and saved right away.
				new Thread(new MarkFriendReadTask(serverSync, id, this)).start();

				tile.unreadMessages = 0;
				AppUtils.updateUser(tile);

				getSupportActionBar().setTitle(tile.name);

				// Both paths end in loadRecentMessages. When the server fetch is made it runs
				// first, and a failed fetch still falls back to the store after the error is
				// shown.
				if (tile.level > 0 || openedFromNotification) {
					long userId = MediaHelper.serverSync.getDeviceIdNumber(this);
					ServerMessageThread thread = new ServerMessageThread(this, userId, tile.remoteId, MediaHelper.session.userToken, new ServerMessageThread.ServerMessageListener() {
						@Override
						public void onMessages(boolean success, JSONObject response) {
							ChatScreenActivity.this.loadRecentMessages();
						}


						@Override
						public void onError(final int error) {
							rootLayout.postDelayed(new ShowErrorRunnable(ChatScreenActivity.this, error), 300);
							ChatScreenActivity.this.loadRecentMessages();
						}
					});
					thread.start();
				} else {
					loadRecentMessages();
				}
			}
		} else {
			MediaHelper.dispatcher.addContextListener(this);
		}
	}

	/**
	 * Adds newer records. With an empty list, the records get one header and become the adapter's
	 * list. Otherwise, headers are worked out against the newest shown record, and the rows are
	 * inserted at position 0 on the UI thread, so they appear at the bottom.
	 */
	public void addNewMessages(ArrayList<Record> records) {
		if (records.isEmpty()) return;

		List<Record> mList;

		if (messages.size() <= 0) {
			mList = appendHeader(records);
		} else {
			mList = insertHeaders(records, messages.get(0), -1);
		}

		if (!mList.isEmpty()) {
			if (messages.size() <= 0) {
				messages.addAll(mList);
				adapter.messages = messages;
				messageList.post(
					new Runnable() {
						@Override
						public void run() {
							messageList.setAdapter(adapter);
							scrollToStartIfAtTop(ChatScreenActivity.this);
						}
					}
				);
			} else if (messages.size() > 0) {
				rootLayout.post(new Runnable() {
					@Override
					public void run() {
						messages.addAll(0, mList);
						adapter.notifyItemRangeInserted(0, mList.size());
						scrollToStartIfAtTop(ChatScreenActivity.this);
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();

		// Replaces the exit animation with the slide-out; this call must come after the back call
		// that finishes the activity.
		overridePendingTransition(0, R.anim.activity_exit_slide);
	}

	@Override
	public void onClick(View v) {
		// The record is shown before it is sent: it goes to index 0, and a header follows it when
		// it is at least an hour after the newest shown record, e.g. newest 10:00 and now 11:05
		// gives 11:00 <= 11:05.
		if (v.getId() == R.id.chat_send_button) {
			if (inputField == null) return;

			String message = inputField.getText().toString().trim();
			// Clearing the field also resets the send button through the text watcher.
			inputField.setText("");

			final long myId = MediaHelper.serverSync.getDeviceIdNumber(this);

			long time = System.currentTimeMillis();

			if (message != null && message.length() > 0) {
				Record mTail = null;
				int ms = messages.size();
				if (ms > 0) mTail = messages.get(0);

				Record m = new Record(myId, tile.remoteId, message, time);

				if (mTail != null) {
					ArrayList<Record> rs = new ArrayList<>();
					rs.add(m);

					long nmt = mTail.createdMillis + 60 * 60000;
					long mt = m.createdMillis;
					if (nmt <= mt) {
						rs.add(new TimestampedMessage(mt));
					}

					messages.addAll(0, rs);

					adapter.notifyItemRangeInserted(0, rs.size());
					messageList.smoothScrollToPosition(0);
				} else {
					// First message of an empty chat: a header is appended and the adapter is
					// attached.
					ArrayList<Record> rs = new ArrayList<>();
					rs.add(m);
					messages.addAll(appendHeader(rs));
					adapter.messages = messages;
					messageList.setAdapter(adapter);
					messageList.scrollToPosition(DEFAULT_OFFSET);
				}
			}

			// The background sender receives the trimmed text, the sender id and the same
			// timestamp used for the local record.
			new Thread(new SendChatMessageRunnable(this, message, myId, time)).start();

			((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(-11);
		}
	}


	@Override
	public void onPause() {
		if (inputField != null) {
			// Closes the soft keyboard tied to the input field's window before the screen pauses.
			InputMethodManager imm = (InputMethodManager) inputField.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}

		super.onPause();
	}



	/**
	 * Builds the request form for a message: the token under "at", the sender and recipient ids,
	 * the text and the send time, with numbers written as decimal strings, e.g. time 1000 becomes
	 * "1000".
	 */
	public static Map<String, String> buildPokeParams(String message, long myId, long peerId, long time, String atToken) {
		Map<String, String> params = MapUtils.newHashMap("at", atToken);
		params.put("psid", myId + "");
		params.put("preid", peerId + "");
		params.put("pm", message);
		params.put("psd", time + "");
		return params;
	}


	@Override
	public void onFileSaved(final Context context, final long userId, final String fileName, final String action) {
		// "new_chat_message" fetches from the server and adds the parsed records, while
		// "new_chat_messages_saved" reads records newer than the newest shown one from the store;
		// other actions are ignored.
		if ("new_chat_message".equals(action)) {
			if (tile == null) return;
			ServerMessageThread thread = new ServerMessageThread(this, MediaHelper.serverSync.getDeviceIdNumber(this), tile.remoteId, MediaHelper.session.userToken, new ServerMessageThread.ServerMessageListener() {
				@Override
				public void onMessages(boolean success, JSONObject response) {
					// Skipped unless the fetch succeeded and the event belongs to the open chat.
					if (success && isCurrentUser(userId)) {
						try {
							JSONArray messageArray = response.getJSONArray("npm");

							ArrayList<Record> messages_ = new ArrayList<Record>();
							for (int d=0; d < messageArray.length(); d++) {
								JSONObject msgItem = messageArray.getJSONObject(d);

								Record m = null;
								// An item missing any of psid, preid, pm or psd is dropped, and
								// the rest are still read.
								try {
									m = new Record(
											msgItem.getLong("psid"),
											msgItem.getLong("preid"),
											msgItem.getString("pm"),
											msgItem.getLong("psd")

									);
								} catch (JSONException e) { }

								if (m != null) messages_.add(m);
							}

							if (!messages_.isEmpty()) {
								addNewMessages(messages_);
							}
						} catch(JSONException jse) { jse.printStackTrace(); }
					}
				}

				@Override
				public void onError(int error) {

				}
			});
			thread.start();
		} else if ("new_chat_messages_saved".equals(action)) {
			if (isCurrentUser(userId)) {
				Tile cTile = tile;
				// The newest shown time, or 0 for an empty list, is passed as the starting time of
				// the store query.
				long last = messages.size() > 0 ? messages.get(0).createdMillis : 0;

				long cid = cTile.remoteId;

				new Thread(new LoadNewerMessagesTask(cid, last, new ChatMessagesCallback(ChatScreenActivity.this))).start();
			}
		}
	}


	@Override
	public void onEvent(long id, String eventType) {
		// Only a deleted friendship is handled, and the id is not checked against the open chat.
		switch (eventType) {
			case "friend_deleted_you": {
				Intent t = new Intent(this, MainActivity.class);
				t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(t);

				break;
			}
		}
	}

	@Override
	public void onContext(Context context) {
		// Called once a context is ready; it resumes the friend resolution that handleIntent
		// deferred.
		handleIntent(getIntent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);



		try {
			pokeUrl = new URL(ServerSync.apiUrl + "/friends/pokeFriend");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Resize mode shrinks the list when the keyboard opens, which triggers the onSizeChanged
		// check in loadData.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		AppNavigator.getInstance().logEvent("friend_profile_chat_opened");
	}

	@Override
	public void onResume() {
		super.onResume();

		// load messages in background after resume

		if (tile != null && adapter != null) {
			// Reloads an older page on resume only once both the friend and the adapter exist.
			loadOlderMessages(tile, adapter);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and removed in onStop, so file and event callbacks arrive only between
		// those two calls.
		MediaHelper.dispatcher.addFileListener(this);
		MediaHelper.dispatcher.addEventListener(this);
	}

	@Override
	public void onStop() {
		MediaHelper.dispatcher.removeFileListener(this);
		MediaHelper.dispatcher.removeEventListener(this);
		super.onStop();
	}
}
