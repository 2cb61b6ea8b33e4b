/*
 * Receives a ranking result and hands it to the friends adapter's setData with the fixed arguments
 * -1 and 1.
 */
package app.feed;

import java.util.ArrayList;

import app.sync.ResultCallback;

public class RankingCallback implements ResultCallback {
    public final FriendsAdapter presenter;

    @Override
    public void onResult(Object obj) {
        // Any result that is not an ArrayList throws ClassCastException here.
        ArrayList arrayList = (ArrayList) obj;
        presenter.setData(arrayList, -1, (byte) 1);
    }

    public RankingCallback(FriendsPagerAdapter friendsPagerAdapter, FriendsAdapter friendsAdapter) {
        presenter = friendsAdapter;
    }
}
