// Stand-in for Play Core's OnSuccessListener wrapper under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

import java.util.concurrent.Executor;

public final class j<ResultT> implements p.Listener {
    private final Executor executor;
    private final q listener;

    public j(Executor executor, q listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(p<?> task) {
        if (task.f()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.a.countDown();
                }
            });
        }
    }
}
