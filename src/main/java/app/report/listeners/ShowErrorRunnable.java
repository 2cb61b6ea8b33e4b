/*
 * Replaces the chat screen's loading spinner with centered white error text that shows the code.
 * messageView also serves as a guard: once it exists, later runs leave the overlay alone, so only
 * the first error code is ever shown.
 */
package app.report.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevik.treadmill.screens.activities.ChatScreenActivity;

import app.chat.view.LoadingOverlay;

public class ShowErrorRunnable
implements Runnable
{
	public final ChatScreenActivity activity;
	public final int errorCode;

	public ShowErrorRunnable(ChatScreenActivity chatScreenActivity, int i) {
		activity = chatScreenActivity;
		this.errorCode = i;
	}

	@Override
	public void run() {
		LoadingOverlay overlay = activity.loadingOverlay;
		int code = errorCode;
		// Swap the loading indicator for an error text, only once
		if (overlay.messageView == null) {
			// The spinner is hidden in the same step that adds the text, so the overlay never
			// shows both.
			overlay.progressBar.setVisibility(View.GONE);
			TextView view = overlay.messageView = new TextView(overlay.getContext());
			overlay.dimens.applyTextSize(view, 14);
			overlay.messageView.setEllipsize(TextUtils.TruncateAt.END);
			overlay.messageView.setMaxLines(2);
			// -1 is 0xFFFFFFFF, which is opaque white.
			overlay.messageView.setTextColor(-1);
			// For example, code 404 shows "error 404"; longer text is cut at two lines with an
			// ellipsis.
			overlay.messageView.setText("error " + code);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			overlay.messageView.setLayoutParams(layoutParams);
			overlay.addView(overlay.messageView);
		}
	}
}
