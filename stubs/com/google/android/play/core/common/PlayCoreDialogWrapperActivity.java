// Stand-in for com.google.android.play.core.common.PlayCoreDialogWrapperActivity (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)): without a review flow, nothing starts it.
package com.google.android.play.core.common;

import android.app.Activity;

public class PlayCoreDialogWrapperActivity extends Activity {
}
