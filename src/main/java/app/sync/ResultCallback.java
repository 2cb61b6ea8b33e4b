/*
 * Callback with an untyped result; SummaryCallback, for one, casts it to Stats.
 */
package app.sync;

public interface ResultCallback {
    void onResult(Object result);
}
