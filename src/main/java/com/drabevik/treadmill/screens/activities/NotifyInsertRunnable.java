/*
 * Runs on the UI thread after a page of older messages has been appended. It tells the callback's
 * adapter that withHeaders.size() rows were inserted at previousSize, and an empty raw page
 * notifies nothing.
 */
package com.drabevik.treadmill.screens.activities;

import java.util.List;

public class NotifyInsertRunnable implements Runnable {
    public final MessageLoadCallback callback;
    public final List rawMessages;
    public final List withHeaders;

    public NotifyInsertRunnable(MessageLoadCallback messageLoadCallback,
            List list, List list2) {
        this.callback = messageLoadCallback;
        this.rawMessages = list;
        this.withHeaders = list2;
    }

    @Override
    public void run() {
        if (this.rawMessages.size() > 0) {
            MessageLoadCallback messageLoadCallback = this.callback;
            messageLoadCallback.chatAdapter.notifyItemRangeInserted(messageLoadCallback.previousSize,
                    this.withHeaders.size());
        }
    }
}
