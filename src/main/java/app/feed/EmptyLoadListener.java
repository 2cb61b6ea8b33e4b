/*
 * Result callback that does nothing, for requests whose reply needs no handling.
 */
package app.feed;

import app.sync.ResultCallback;

public class EmptyLoadListener implements ResultCallback {
    public EmptyLoadListener(ModePagerAdapter adapter) {}

    @Override
    public void onResult(Object result) {
        // the response is ignored
    }
}
