/*
 * Builds the wearable's main-screen update and publishes it as the "/update" data item. It carries
 * steps, goal, distance and the unit flag, up to three ranked step totals around the user drawn as
 * badge bitmaps, and the next achievement with a progress ring. runSync connects the client
 * inherited from WearSyncService on a worker thread while a data pull runs with this service as
 * its ToggleListener. The shared started and foreground flags join the two, so sendUpdate runs
 * from whichever side sets its flag after the other. The put's callback stops the service.
 */
package com.drabevik.treadmill.data.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.google.android.gms.wearable.Asset;

import app.listeners.ToggleListener;
import app.calendar.model.CalendarDate;
import app.calendar.model.ScoreItem;
import app.model.workout.Tile;
import app.service.WearSyncService;

import app.imaging.util.MediaHelper;
import d.f.b.c.d.i;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WearUpdateAppService extends WearSyncService implements ToggleListener {
    public static final int NO_FLAG = 0;

    /**
     * PNG is lossless, so the quality argument of 90 has no effect. The encoded bytes are wrapped
     * in a Data Layer asset.
     */
    public final Asset bitmapToAsset(Bitmap bmp){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
        byte[] data = bos.toByteArray();
        i.g(data);
        return Asset.createFromBytes(data);
    }

    public final void sendUpdate(GoogleApiClient gac){
        PutDataMapRequest builder = PutDataMapRequest.create("/update");
        DataMap dataMap = builder.getDataMap();

        int steps = MediaHelper.calendarSource.getSteps();
        dataMap.putInt("s", steps);

        int goal = MediaHelper.timeline.defaultInterval;
        dataMap.putInt("g", goal);

        float dist = MediaHelper.calendarSource.getDistance();
        dataMap.putFloat("d", dist);

        boolean ms = MediaHelper.session.isMetric();
        dataMap.putBoolean("ms", ms);

        // add week statistics users
        CalendarDate sd = new CalendarDate();
        long[] dates = MediaHelper.calendarSource.getBounds(sd, 2);
        ArrayList<ScoreItem> scoreItems = AppUtils.loadStepTotals(dates[0], dates[1]);
        ArrayList<ScoreItem> viewItems = new ArrayList<>();
        int bgsize = 80;
        int i = 0;

        // Picks the user's neighbours in the ranking. At index 0 it takes the user and the next
        // entry, at the last index the previous entry and the user, and otherwise the previous
        // entry, the user and the next. With five entries and the user at index 2, indexes 1, 2
        // and 3 are added. A list holding only the user yields just that entry, and a list without
        // the user adds nothing.
        while(i < scoreItems.size()){
            ScoreItem si = scoreItems.get(i);
            if(si.user.localId == MediaHelper.friendsStore.getSelfFriend().localId){
                if(i == 0){
                    viewItems.add(scoreItems.get(i));
                    if(++i >= scoreItems.size()){
                        break;
                    }
                }else if(i == scoreItems.size() - 1){
                    viewItems.add(scoreItems.get(i-1));
                }else {
                    viewItems.add(scoreItems.get(i-1));
                    // Advancing i here makes the shared add after the branches pick the entry
                    // after the user.
                    viewItems.add(scoreItems.get(i)); ++i;
                }
                viewItems.add(scoreItems.get(i));
                break;
            }
            ++i;
        }

        if(viewItems.size() > 0) {

            // Recovers the ranking index of the first shown entry so that ++i below yields 1-based
            // ranks. If that entry sits at index 1, the badges read "2", "3" and "4".
            i = scoreItems.indexOf(viewItems.get(0));
            boolean wasFriend = false;

            for (ScoreItem node : viewItems) {
                Bitmap bg, bmp = node.user.hasImage() ?
                        node.user.getImage() :
                        MediaHelper.defaultAvatar;

                bg = MediaHelper.toCircle(bmp);
                // The avatar is scaled to 80 pixels and drawn at offset 10 on a 100-pixel canvas.
                // The white circle of radius 43 behind it shows as a 3-pixel ring.
                bg = Bitmap.createScaledBitmap(bg, bgsize, bgsize, true);
                Paint p = new Paint();
                p.setFilterBitmap(true);
                p.setAntiAlias(true);
                p.setDither(true);

                p.setColor(-13945022); // 0xFF2B3742
                Paint tp = new Paint();
                tp.setFilterBitmap(true);
                tp.setAntiAlias(true);
                tp.setDither(true);
                tp.setColor(Color.WHITE);
                tp.setTextSize(24f);

                Bitmap bgnd = Bitmap.createBitmap(
                        bg.getWidth() + 20,
                        bg.getHeight() + 20, Bitmap.Config.ARGB_8888);
                Canvas bcanvas = new Canvas(bgnd);
                bcanvas.drawCircle(
                        bgnd.getWidth() / 2f,
                        bgnd.getHeight() / 2f,
                        bg.getWidth() / 2f + 3f,
                        tp);
                bcanvas.drawBitmap(bg, 10, 10, p);

                // Rank badge: a white disc of radius 20 at (80, 20), with a radius-18 disc in the
                // dark paint on top, leaving a 2-pixel white rim for the rank text.
                bcanvas.drawCircle(bgnd.getWidth() - 20, 20, 20, tp);
                bcanvas.drawCircle(bgnd.getHeight()- 20, 20, 18, p);
                String pos = String.valueOf(++i);
                bcanvas.drawText(pos,
                        0, pos.length(),
                        bgnd.getWidth()-27, 29, tp);


                boolean isMe = (node.user.localId == MediaHelper.friendsStore.getSelfFriend().localId);
                DataMap element = new DataMap();
                String name = node.user.name;
                element.putString("n", name);
                int steps_ = node.steps;
                element.putInt("s", steps_);
                Asset asset = this.bitmapToAsset(bgnd);
                element.putAsset("a", asset);

                String mapKey;
                String slotKey = "m";
                // The user goes under "m", the first other entry under "f1" and a later one under
                // "f2". With at most three entries, this gives each neighbour its own key.
                if(!isMe){
                    if(!wasFriend){
                        wasFriend = true;
                        slotKey = "f1";
                    }else {
                        slotKey = "f2";
                    }
                } else {
                    slotKey = "m";
                }
                mapKey = slotKey;
                dataMap.putDataMap(mapKey, element);
            }
        }

        // badge
        Tile Tile;
        // With the home banner shown, the badge tracks the next ranking achievement against
        // getDistance(1L) divided by 1000 and rounded. Otherwise it tracks the next daily
        // achievement against today's steps.
        if(MediaHelper.session.isHomeBannerShown()){
            Tile = MediaHelper.achievements.getNextRankingAchievement();
        } else {
            Tile = MediaHelper.achievements.getNextDailyAchievement();
        }

        int bd;
        if(MediaHelper.session.isHomeBannerShown()){
            bd = Math.round(MediaHelper.calendarSource.getDistance
                    (1L)/1000f);
        } else {
            bd = MediaHelper.calendarSource.getSteps();
        }

        boolean id = MediaHelper.session.isHomeBannerShown();
        dataMap.putBoolean("id", id);

        String bn = Tile.transitionName;
        dataMap.putString("bn", bn);

        // The key "bd" receives the achievement's sortKey, used as the target, while the local bd
        // goes out under "wd".
        int bsi = Tile.sortKey;
        dataMap.putInt("bd", bsi);

        dataMap.putInt("wd", bd);

        long stime = System.currentTimeMillis();
        dataMap.putLong("t", stime);

        int resId = Tile.achievementId;

        Bitmap b = MediaHelper.decodeSampledResource(this,
                resId, 150, 150);
        // Percentage of the target: for example, 4,000 steps toward a sortKey of 10,000 gives 40.
        // This is float division, so a sortKey of 0 gives infinity or NaN instead of throwing.
        float pct = ((float) bd / Tile.sortKey) * 100;
        b = MediaHelper.drawProgressRing(b, pct);
        Asset asset = bitmapToAsset(b);
        dataMap.putAsset("ba", asset);

        PutDataRequest request = builder.asPutDataRequest();
        DataApi dataApi = Wearable.DataApi;
        // Stopping waits for the put's result, so the service outlives the asynchronous send.
        dataApi.putDataItem(gac, request).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                DataApi.DataItemResult res = result;
                WearUpdateAppService.this.stopService();
            }
        });
    }

    @Override
    public void runSync(final int dataSource){
        Thread th;
        // When all ready states hold, data is pulled at once and the worker only connects.
        // Otherwise the pull waits for onContext, and the worker also submits startup tasks and
        // requests a sync after connecting.
        if(MediaHelper.readyState.allStatesReady()) {
            // This service is the pull's ToggleListener, so onToggle supplies the started half of
            // the handshake.
            MediaHelper.serverSync.pullData(this, this);

            // some background job...
            th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    // A data source of 0 is treated like a failed check: nothing is sent.
                    if (client.blockingConnect(30,
                            TimeUnit.SECONDS).isSuccess()
                            && dataSource != 0) {
                        boolean send;
                        // Pairs with onToggle: each side sets its own flag under this lock and
                        // reads the other's, so whichever runs second sees both set and sends.
                        synchronized (WearUpdateAppService.this) {
                            foreground = true;
                            send = started;
                        }
                        if (send) {
                            sendUpdate(client);
                        }
                    } else {
                        foreground = false;
                        stopService();
                    }
                }
            });

        }else {
            MediaHelper.dispatcher.addContextListener(this);

            th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    if (!client.blockingConnect(30, TimeUnit.SECONDS).isSuccess()
                            || dataSource == 0) {
                        foreground = false;
                        stopService();
                        return;
                    }

                    boolean send;
                    synchronized (WearUpdateAppService.this) {
                        foreground = true;
                        send = started;
                    }

                    // Startup tasks and the sync request run only after a successful connect; a
                    // failed connect stops the service without them.
                    MediaHelper.submitStartupTasks(WearUpdateAppService.this);
                    MediaHelper.requestSync(WearUpdateAppService.this);

                    if (send) {
                        sendUpdate(client);
                    }
                }
            });
        }

        th.start();
    }

    @Override
    public void onToggle(boolean on) {
        boolean send;
        synchronized (this) {
            // started is set under the same lock the worker uses for foreground, so the two flags
            // are never read half-updated.
            started = true;
            send = foreground;
        }
        if(send){
            sendUpdate(client);
        }
    }

    @Override
    public void onContext(Context ctx) {
        MediaHelper.serverSync.pullData(ctx, this);
    }

}
