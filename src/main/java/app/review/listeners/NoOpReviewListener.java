/*
 * Shared listener whose callback does nothing, whether or not MainActivity.sInAppPurchased is set.
 */
package app.review.listeners;

import com.drabevik.treadmill.screens.main.MainActivity;

import d.f.b.e.a.h.p;

public final class NoOpReviewListener implements d.f.b.e.a.h.a {
	public static final NoOpReviewListener INSTANCE = new NoOpReviewListener();

	@Override
	public final void a(p task) {
		if (MainActivity.sInAppPurchased) {
			return;
		}
	}
}
