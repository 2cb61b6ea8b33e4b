// Stand-in for the Mobile Ads SDK's repackaged Guava SplittingIterator under the obfuscated name the app uses (Google Mobile Ads (not served; ads are not rebuilt: the SDK initialises and never fills an ad)): the parts of a string between separators.
package d.f.b.c.h.a;

import java.util.NoSuchElementException;

public final class ck1 extends oj1 {
    private final String text;
    private final char separator;
    private int from;

    public ck1(dk1 strategy, bk1 splitter, String text) {
        this.text = text;
        this.separator = strategy.separator.c;
    }

    @Override
    public boolean hasNext() {
        return from <= text.length();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int end = text.indexOf(separator, from);
        if (end < 0) {
            end = text.length();
        }
        String part = text.substring(from, end);
        from = end + 1;
        return part;
    }
}
