package app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message to its callback on the main thread, whichever thread sent it.
 */
public class MessageHandler extends Handler {
    public interface Callback {
        void handleMessage(Message msg, int what);
    }

    public final Callback callback;

    public MessageHandler(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg, msg.what);
    }
}
