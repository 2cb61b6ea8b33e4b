// Stand-in for Play Core's slice of a data source under the obfuscated name the app uses (Play Core (not served in 1.x)).
package d.f.b.e.a.d;

import java.io.IOException;
import java.io.InputStream;

public final class s extends r {
    private final r source;
    private final long offset;
    private final long length;

    public s(r source, long offset, long length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > source.a()) {
            throw new IOException("Invalid slice " + offset + "+" + length + " of " + source.a());
        }
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public long a() {
        return length;
    }

    @Override
    public InputStream b(long from, long count) throws IOException {
        return source.b(offset + from, count);
    }
}
