/*
 * On signal, gives the shared MediaHelper.steps list to the panel's feed adapter, sorts it in
 * place when non-null, redraws the whole list and clears the panel's dataListener field.
 */
package app.friends;

import app.feed.FeedAdapter;
import app.imaging.util.MediaHelper;
import app.listeners.SignalListener;
import app.model.entry.Entry;

import java.util.Collections;
import java.util.List;

public class DataLoadListener implements SignalListener {

    public final EventListPanel owner;

    public DataLoadListener(EventListPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onSignal() {
        List<Entry> items = MediaHelper.steps.steps;
        FeedAdapter adapter = owner.eventAdapter;

        adapter.items = items;

        // The adapter holds this same list object, so sorting after the assignment still reorders
        // what it shows.
        if (items != null) {
            Collections.sort(items);
        }

        adapter.notifyDataSetChanged();

        owner.dataListener = null;
    }
}
