package app.fitness;

/**
 * Failure handler that only logs. There is no retry and the user sees no error.
 */
public final class FitFailureLogger implements d.f.b.c.m.d_2 {
    public static final FitFailureLogger instance = new FitFailureLogger();

    @Override // d.f.b.c.m.d_2
    public final void b(Exception it) {
        it.printStackTrace();
    }
}
