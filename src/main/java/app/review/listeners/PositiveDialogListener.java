package app.review.listeners;

import android.content.DialogInterface;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.imaging.util.MediaHelper;

public class PositiveDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;

	public PositiveDialogListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Same as the negative listener, except that the analytics setting receives true.
		dialog.dismiss();
		MediaHelper.session.setAnalyticsEnabled(this.activity, true);
	}
}
