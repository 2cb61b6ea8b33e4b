// Stand-in for Flurry Analytics' internal event logger (an obfuscated internal class whose
// FlurryAgent.logEvent body AppNavigator carries; the analytics tracker is not rebuilt): events go
// nowhere.
package d.e.b;

import java.util.Map;

public final class a {
    private static final a instance = new a();

    private a() {
    }

    public static a m() {
        return instance;
    }

    public void l(String eventId, Map<String, String> parameters, boolean timed, boolean sync, long timeMillis, long elapsedRealtime) {
    }
}
