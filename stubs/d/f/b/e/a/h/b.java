// Stand-in for Play Core's task OnFailureListener under the obfuscated name the app uses (Play Core (not served in 1.x; the in-app review's Play Store service can't be had here)).
package d.f.b.e.a.h;

public interface b {
    void b(Exception e);
}
