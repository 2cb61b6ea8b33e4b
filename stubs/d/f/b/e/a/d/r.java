// Stand-in for Play Core's random-access data source under the obfuscated name the app uses (Play Core (not served in 1.x)).
package d.f.b.e.a.d;

import java.io.IOException;
import java.io.InputStream;

public abstract class r {
    /** The size. */
    public abstract long a();

    /** A stream of length bytes from offset. */
    public abstract InputStream b(long offset, long length) throws IOException;
}
