package common.util.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message to its callback on the main thread, whichever thread sent it.
 */
public class CallbackHandler extends Handler {
    public interface Callback {
        void dispatchMessage(Message msg, int what);
    }

    public final Callback callback;

    public CallbackHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.dispatchMessage(msg, msg.what);
    }
}
