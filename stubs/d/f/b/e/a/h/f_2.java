// Stand-in for Play Core's OnCompleteListener wrapper under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

import java.util.concurrent.Executor;

public final class f_2<ResultT> implements p.Listener {
    private final Executor executor;
    private final a listener;

    public f_2(Executor executor, a listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void a(final p<?> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
