/*
 * Error listener whose constructor and b(Exception) both ignore their arguments.
 */
package app.review.listeners;

import com.drabevik.treadmill.screens.main.MainActivity;

public class ReviewErrorListener implements d.f.b.e.a.h.b {
	public ReviewErrorListener(MainActivity act) {
	}

	@Override
	public void b(Exception e) {
	}
}
