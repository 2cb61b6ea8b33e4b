package app.imaging;

/**
 * Declares no methods. KeyedFileSaveCallback casts it to CalendarBitmapCallback.
 */
public interface BitmapResultListener {
}
