package app.imaging;

import android.animation.Animator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.FeedAdapter;

public class FadeRemoveAnimator extends DefaultItemAnimator {
	@Override
	public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
		return true;
	}

	@Override
	public boolean animateChange(final RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder, int preLeft, int preTop, int postLeft, int postTop) {
		// Other changes, with different holders or another holder type, are left to the
		// superclass.
		if (oldHolder != newHolder || !(newHolder instanceof FeedAdapter.BaseHolder)) {
			return super.animateChange(oldHolder, newHolder, preLeft, preTop, postLeft, postTop);
		}

		// Same holder rebound: fade out its corner mark instead of running a change animation
		final FeedAdapter.BaseHolder holder = (FeedAdapter.BaseHolder) newHolder;
		// The mark is made VISIBLE so the 600 ms fade to alpha 0 can be seen. It ends as GONE.
		holder.cornerMark.setVisibility(0);
		holder.cornerMark.animate().alpha(0.0f).setDuration(600).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				holder.cornerMark.setVisibility(8);
				// The holder is passed to dispatchAnimationFinished only when the fade ends. Cancel
				// runs neither step.
				FadeRemoveAnimator.this.dispatchAnimationFinished(holder);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		return true;
	}
}
