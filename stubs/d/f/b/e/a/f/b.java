// Stand-in for Play Core's review-flow result receiver under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.f;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import d.f.b.e.a.h.m;

public final class b extends ResultReceiver {
    private final m<?> source;

    public b(Handler handler, m<?> source) {
        super(handler);
        this.source = source;
    }

    /** The review flow has ended: its task completes. */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.a.setResult(null);
    }
}
