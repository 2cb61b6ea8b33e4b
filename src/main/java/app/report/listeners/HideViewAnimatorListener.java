/*
 * When an animation ends, sets the setup screen's overlay view to GONE, so it no longer takes up
 * layout space or receives touches.
 */
package app.report.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.drabevik.treadmill.screens.activities.SetupScreenActivity;

public class HideViewAnimatorListener extends AnimatorListenerAdapter {
  public final SetupScreenActivity activity;

  @Override
  public void onAnimationEnd(Animator animator) {
    super.onAnimationEnd(animator);
    activity.overlayView.setVisibility(View.GONE);
  }

  public HideViewAnimatorListener(SetupScreenActivity activity) {
    this.activity = activity;
  }
}
