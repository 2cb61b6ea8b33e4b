/*
 * A Runnable that shows a non-cancelable yes/no dialog about syncing with Facebook.
 * ServerSync.handleFacebookResponse hands it to runWhenActive when a login reply has no "fbid".
 * One FacebookAcceptClickListener serves both buttons and reads the server and context back from
 * this prompt.
 */
package app.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabevik.treadmill.R;

public class FacebookAcceptPrompt implements Runnable {
    public final ServerSync server;
    public final Context context;

    public FacebookAcceptPrompt(ServerSync server, Context context) {
        this.server = server;
        this.context = context;
    }

    @Override
    public void run() {
        DialogInterface.OnClickListener dialogListener = new FacebookAcceptClickListener(this);
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.facebook_accept_message))
                .setPositiveButton(android.R.string.yes, dialogListener)
                .setNegativeButton(android.R.string.no, dialogListener)
                .setCancelable(false)
                .show();
    }
}
