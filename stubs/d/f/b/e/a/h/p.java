// Stand-in for Play Core's Task implementation under the obfuscated name the app uses, with the members the app's copy of its code reads (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class p<ResultT> {
    /** The lock. */
    public final Object a = new Object();
    /** The listeners waiting for completion. */
    public final Queue b = new Queue();
    /** Whether the task is complete. */
    public boolean c;
    /** The failure, if any. */
    public Exception e;
    private ResultT result;

    /** Fails the task. */
    public void c(Exception exception) {
        synchronized (a) {
            if (c) {
                throw new IllegalStateException("Task is already complete");
            }
            c = true;
            e = exception;
        }
        b.flush(this);
    }

    /** Completes the task with its result. */
    public void setResult(ResultT value) {
        synchronized (a) {
            if (c) {
                throw new IllegalStateException("Task is already complete");
            }
            c = true;
            result = value;
        }
        b.flush(this);
    }

    /** Hands a complete task to its waiting listeners. */
    public void d() {
        b.flush(this);
    }

    /** isSuccessful. */
    public boolean f() {
        synchronized (a) {
            return c && e == null;
        }
    }

    /** getResult. */
    public ResultT e() {
        synchronized (a) {
            if (e != null) {
                throw new IllegalStateException("Task failed", e);
            }
            return result;
        }
    }

    /** addOnFailureListener. */
    public p<ResultT> b(final Executor executor, final d.f.b.e.a.h.b listener) {
        b.a(new Listener() {
            @Override
            public void a(final p<?> task) {
                if (!task.f()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.b(task.e);
                        }
                    });
                }
            }
        });
        d();
        return this;
    }

    /** One waiting listener. */
    public interface Listener {
        void a(p<?> task);
    }

    /** The waiting listeners; each hears the task once, when it is complete. */
    public static final class Queue {
        private final List<Listener> waiting = new ArrayList<>();

        public synchronized void a(Listener listener) {
            waiting.add(listener);
        }

        void flush(p<?> task) {
            List<Listener> due;
            synchronized (task.a) {
                if (!task.c) {
                    return;
                }
            }
            synchronized (this) {
                due = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (Listener listener : due) {
                listener.a(task);
            }
        }
    }
}
