/*
 * Receives a page of older stored messages and passes them through the activity's insertHeaders,
 * with the newest shown record as neighbour. It appends the result to the activity's list and
 * posts a NotifyInsertRunnable, so the adapter hears of the rows inserted from previousSize on the
 * UI thread.
 */
package com.drabevik.treadmill.screens.activities;

import app.treadmill.db.MessageStore;
import app.calendar.model.Record;
import app.feed.ChatAdapter;

import java.util.List;

public class MessageLoadCallback implements MessageStore.MessageCallback {
    public final ChatScreenActivity activity;
    public final ChatAdapter chatAdapter;
    /**
     * The list size before loading, which is the adapter position of the first appended row.
     */
    public final int previousSize;

    public MessageLoadCallback(ChatScreenActivity chatScreenActivity,
            ChatAdapter chatAdapter, int n) {
        this.activity = chatScreenActivity;
        this.chatAdapter = chatAdapter;
        this.previousSize = n;
    }

    @Override
    public void onMessagesLoaded(List<Record> rawMessages, long oldestExisting) {
        List<Record> messages = this.activity.messages;

        List<Record> list = this.activity.insertHeaders(rawMessages,
                (messages == null || messages.isEmpty()) ? null : this.activity.messages.get(0),
                oldestExisting);
        if (rawMessages.size() > 0) {
            this.activity.messages.addAll(list);
        }

        this.activity.rootLayout.post(new NotifyInsertRunnable(this, rawMessages, list));
    }
}
