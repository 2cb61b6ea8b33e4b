/*
 * If task.f() is true, casts task.e() to ReviewInfo and starts PlayCoreDialogWrapperActivity with
 * its confirmation intent, the decor view's system UI visibility and a result receiver built from
 * reviewManager.b and a new m. NoOpReviewListener and ReviewErrorListener are then attached to
 * that m's task on one executor; when task.f() is false nothing happens.
 */
package app.review.listeners;

import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.drabevik.treadmill.screens.main.MainActivity;

import d.f.b.e.a.h.m;
import d.f.b.e.a.h.p;

import java.util.concurrent.Executor;

public final class ReviewCompleteListener implements d.f.b.e.a.h.a {
	public final MainActivity activity;
	public final d.f.b.e.a.f.c reviewManager;

	public ReviewCompleteListener(MainActivity act, d.f.b.e.a.f.c reviewManager) {
		this.activity = act;
		this.reviewManager = reviewManager;
	}

	@Override
	public final void a(p task) {
		MainActivity act = activity;
		d.f.b.e.a.f.c reviewManager = this.reviewManager;
		if (task.f()) {
			final ReviewInfo reviewInfo = (ReviewInfo) task.e();
			// Launch the in-app review flow
			final Intent intent = new Intent(act, PlayCoreDialogWrapperActivity.class);
			intent.putExtra("confirmation_intent",
					reviewInfo.a());
			intent.putExtra("window_flags", act.getWindow().getDecorView().
					getWindowSystemUiVisibility());
			// Its field a is the task the listeners below are registered on.
			final m completionSource = new m<>();
			intent.putExtra("result_receiver", new d.f.b.e.a.f.b(reviewManager.b, completionSource));
			act.startActivity(intent);
			final p resultTask = completionSource.a;
			NoOpReviewListener listener = NoOpReviewListener.INSTANCE;
			Executor executor = d.f.b.e.a.h.d_2.a;
			resultTask.b.a(new d.f.b.e.a.h.f_2<>(executor, listener));
			resultTask.d();
			resultTask.b(executor, new ReviewErrorListener(act));
		}
	}
}
