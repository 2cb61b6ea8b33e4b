/*
 * Builds a Google API client with sign-in for three fitness read scopes plus the history API, and
 * starts a background data thread that serves requests. Connection results go out through the
 * inherited weakly held listener as byte events. queueSync and queueFetch wrap a sync request in a
 * Message and post it to the data thread's handler, using what code 3 for sync and 1 for fetch.
 * The constructor must finish before queueing, because the handler is attached only after the
 * thread starts. getResult always returns null.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.drabevik.treadmill.async.GFHistoryDataThread;

import app.sync.StepSyncHandler;

import app.imaging.util.MediaHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps a fitness API client plus a background thread serving sync and fetch requests. Reports
 * event 0 from onConnected, or from connect when already connected, and event 1 from onConnectionFailed.
 */
public class FitnessClient extends ListenerHolder
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built once in the constructor; connect checks its connecting and connected state before
     * calling connect on it.
     */
    public GoogleApiClient client;
    /**
     * Started in the constructor; its handler receives every queued sync and fetch message.
     */
    public GFHistoryDataThread dataThread;
    public FitnessClient(Context context) {
        // Build a Google Fitness client.
        Set scopeSet = new HashSet();

        final Api<GoogleSignInOptions> api = Auth.GOOGLE_SIGN_IN_API;
        final Scope activityScope = new Scope("https://www.googleapis.com/auth/fitness.activity.read");
        final Scope[] scopeArr = {
                new Scope("https://www.googleapis.com/auth/fitness.body.read")
                ,new Scope("https://www.googleapis.com/auth/fitness.location.read")
        };

        // The set removes duplicate scopes, but a HashSet gives no fixed order, so any scope may
        // end up first in the list below.
        scopeSet.add(activityScope);
        scopeSet.addAll(Arrays.asList(scopeArr));

        // Copying to a list lets the first scope be split from the rest, because requestScopes
        // takes one scope followed by varargs. With three scopes, get(0) supplies one and
        // subList(1, 3) supplies two, so all three are requested whatever their order.
        final List<Scope> list = new ArrayList<Scope>(scopeSet);

        GoogleSignInOptions googleOptions = new GoogleSignInOptions.Builder()
                .requestScopes(list.get(0), list.subList(1, list.size()).toArray(new Scope[0])).build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(api, googleOptions);

        builder.addApi(Fitness.HISTORY_API);
        // The same instance is both the connection callback and the failure listener.
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        client = builder.build();

        // The thread is started before its looper is read, and the Handler is then bound to that
        // looper with the thread's callback, so posted messages run on the data thread.
        dataThread = new GFHistoryDataThread(context);
        dataThread.start();
        dataThread.handler = new Handler(dataThread.getLooper(), dataThread.callback);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        notifyListener((byte) 0);
    }

    @Override
    public void connect() {
        // Does nothing while connecting. Otherwise it connects, or tells the listener event 0 at
        // once if already connected.
        if (!client.isConnecting()) {
            if (!client.isConnected()) {
                // Returns at once; the result arrives later through onConnected or
                // onConnectionFailed.
                client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
            } else {
                notifyListener((byte) 0);
            }
        }
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public void queueSync(StepSyncHandler.Request request) {
        Message msg = Message.obtain();
        // Code 3 marks a sync request; the request object travels in obj.
        msg.what = 3;
        msg.obj = request;

        dataThread.getHandler().sendMessage(msg);
    }

    @Override
    public void queueFetch(StepSyncHandler.Request request) {
        Message msg = Message.obtain();
        // Code 1 marks a fetch request, on the same handler as sync.
        msg.what = 1;
        msg.obj = request;

        dataThread.getHandler().sendMessage(msg);
    }

    @Override 
    public void onConnectionFailed(ConnectionResult result) {
        // Only event 1 reaches the listener; the ConnectionResult itself is not passed on.
        notifyListener((byte) 1);
    }

    /**
     * A suspended connection sends the listener no event.
     */
    @Override
    public void onConnectionSuspended(int result) {
    }
}
