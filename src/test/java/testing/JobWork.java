package testing;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The job scheduler, keeping the work that the app enqueues for its JobIntentServices (Robolectric's
 * shadow drops it) and running it as Android would: the service is created, its onHandleWork runs
 * on a background thread, then the service is destroyed. Name it in {@code @Config(shadows = ...)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> queue = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Runs the work enqueued so far, and what that work enqueues in turn; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int run() {
        int count = 0;
        for (Object[] item; (item = poll()) != null; count++) {
            Object[] next = item;
            try {
                ServiceController<? extends Service> controller =
                        Robolectric.buildService((Class<? extends Service>) Class.forName((String) next[0])).create();
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                Throwable[] failure = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        onHandleWork.invoke(controller.get(), next[1]);
                    } catch (ReflectiveOperationException e) {
                        failure[0] = e.getCause();
                    }
                });
                worker.start();
                AppHost.waitFor(() -> !worker.isAlive(), 30000);
                if (failure[0] != null) {
                    throw new AssertionError(failure[0]);
                }
                controller.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }

    private static Object[] poll() {
        synchronized (queue) {
            return queue.isEmpty() ? null : queue.remove(0);
        }
    }
}
