/*
 * Reloads the owner's HistoryScreen for a ranking type and mode, but only if the session still
 * holds that same pair when it runs, so outdated refreshes are dropped.
 */
package app.sync;

import app.friends.HistoryScreen;
import app.imaging.util.MediaHelper;

public class DelayedRankingRefresh implements Runnable {

    public final StepLog owner;
    public final byte type;
    public final int value;

    @Override
    public void run() {
        HistoryScreen screen = (HistoryScreen) owner.listener;
        if (MediaHelper.session.rankingType == type && MediaHelper.session.rankingMode == value) {
            screen.loadData(type, value);
        }
    }

    public DelayedRankingRefresh(StepLog stepLog, byte rankingType, int value) {
        this.owner = stepLog;
        this.type = rankingType;
        this.value = value;
    }
}
