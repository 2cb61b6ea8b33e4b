// Stand-in for Play Core's TaskExecutors under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class d_2 {
    /** The main thread. */
    public static final Executor a = new Executor() {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            main.post(command);
        }
    };
    /** The calling thread. */
    public static final Executor b = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private d_2() {
    }
}
