package app.review.listeners;

import android.content.DialogInterface;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.imaging.util.k0;

public class PositiveDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;

	public PositiveDialogListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		// Same as the negative listener, except that k0.a_4 receives true.
		dialog.dismiss();
		k0.a_4.a(this.activity, true);
	}
}
