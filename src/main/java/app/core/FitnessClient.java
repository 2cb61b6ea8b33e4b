package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.drabevik.treadmill.async.GFHistoryDataThread;

import app.sync.StepSyncHandler;

import app.imaging.util.k0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps a fitness API client plus a background thread serving sync and fetch requests. Reports
 * event 0 from R, or from connect when j() is already true, and event 1 from q0.
 */
public class FitnessClient extends ListenerHolder
        implements d.f.b.c.d.k.c.c_2, d.f.b.c.d.k.c.b {
    public d.f.b.c.d.k.c client;
    public GFHistoryDataThread dataThread;
    public FitnessClient(Context context) {
        // Build a Google Fitness client.
        Set scopeSet = new HashSet();
        HashMap options = new HashMap();

        final d.f.b.c.d.k.a api = d.f.b.c.b.a.a.e;
        final Scope activityScope = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
        final Scope[] scopeArr = {
                new Scope("https://www.googleapis.com/auth/fitness.body.read")
                ,new Scope("https://www.googleapis.com/auth/fitness.location.read")
        };

        scopeSet.add(activityScope);
        scopeSet.addAll(Arrays.asList(scopeArr));

        // When both q and p are in the set, only q is kept.
        if (scopeSet.contains(GoogleSignInOptions.q) && scopeSet.contains(GoogleSignInOptions.p)) {
            scopeSet.remove(GoogleSignInOptions.p);
        }

        // HashSet order is undefined, so the scope list order may vary.
        final List<Scope> list = new ArrayList<Scope>(scopeSet);

        GoogleSignInOptions googleOptions = new GoogleSignInOptions(3, list, null, false, false, false, null, null, options, null);

        d.f.b.c.d.k.c.a builder = new d.f.b.c.d.k.c.a(context);
        k0.o(api, "Api must not be null");
        k0.o(googleOptions, "Null options are not permitted for this Api");
        builder.g.put(api, googleOptions);
        List list2 = api.a.a(googleOptions);
        builder.b.addAll(list2);
        builder.a_4.addAll(list2);

        builder.a(d.f.b.c.g.a.a);
        // The same instance goes into both builder.l and builder.m, as it implements both c_2 and
        // b.
        k0.o(this, "Listener must not be null");
        builder.l.add(this);
        k0.o(this, "Listener must not be null");
        builder.m.add(this);
        client = builder.b();

        // The handler is built from the thread's looper, so start() must run first.
        dataThread = new GFHistoryDataThread(context);
        dataThread.start();
        dataThread.handler = new Handler(dataThread.getLooper(), dataThread.handlerCallback);
    }

    @Override
    public void R(Bundle connectionHint) {
        notifyListener((byte) 0);
    }

    @Override
    public void connect() {
        // Does nothing once k() is true. Otherwise it calls e(2), or tells the listener event 0 at
        // once if j() is true.
        if (!client.k()) {
            if (!client.j()) {
                client.e(2);
            } else {
                notifyListener((byte) 0);
            }
        }
    }

    @Override
    public Object getResult() {
        // No result is kept here; callers always get null.
        return null;
    }

    @Override
    public void queueSync(StepSyncHandler.Request request) {
        // What 3 marks a sync request and what 1 a fetch request for the data thread.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = request;

        dataThread.getHandler().sendMessage(msg);
    }

    @Override
    public void queueFetch(StepSyncHandler.Request request) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = request;

        dataThread.getHandler().sendMessage(msg);
    }

    @Override 
    public void q0(d.f.b.c.d.b result) {
        notifyListener((byte) 1);
    }

    @Override
    public void E(int result) {
    }
}
