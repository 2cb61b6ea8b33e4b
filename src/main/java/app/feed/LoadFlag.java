/*
 * A single mutable flag shared by one page's two load callbacks, which records whether the full
 * load has finished.
 */
package app.feed;

public class LoadFlag {
    public boolean loaded = false;
}
