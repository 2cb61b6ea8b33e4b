package app.review.listeners;

import android.content.DialogInterface;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.imaging.util.MediaHelper;

public class NegativeDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;

	public NegativeDialogListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Dismisses the dialog first, then calls MediaHelper.session.setAnalyticsEnabled with the activity and false. The positive
		// listener passes true.
		dialog.dismiss();
		MediaHelper.session.setAnalyticsEnabled(this.activity, false);
	}
}
