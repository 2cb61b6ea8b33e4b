/*
 * Handles the buttons of the Facebook-sync dialog built by FacebookAcceptPrompt. The positive
 * button stores the auto-display flag as true and starts the server's Facebook login with the
 * prompt's context. The negative button stores false and logs out of the Facebook SDK.
 */
package app.sync;

import android.content.DialogInterface;

import com.facebook.login.LoginManager;

import app.imaging.util.MediaHelper;

public class FacebookAcceptClickListener implements DialogInterface.OnClickListener {
    public final FacebookAcceptPrompt prompt;

    public FacebookAcceptClickListener(FacebookAcceptPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is built non-cancelable with only these two buttons, so any other button code
        // falls through and does nothing.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                MediaHelper.session.setFbAutoDisplay(prompt.context, true);
                prompt.server.loginWithFacebook(prompt.context);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                MediaHelper.session.setFbAutoDisplay(prompt.context, false);
                LoginManager.getInstance().logOut();
                break;
        }
    }
}
