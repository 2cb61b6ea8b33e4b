/*
 * Shared failure listener for Play services tasks that only prints the exception's stack trace.
 */
package app.fitness;

import com.google.android.gms.tasks.OnFailureListener;

public final class FitFailureLogger implements OnFailureListener {
    public static final FitFailureLogger instance = new FitFailureLogger();

    @Override
    public final void onFailure(Exception it) {
        it.printStackTrace();
    }
}
