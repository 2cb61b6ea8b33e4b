package app.data;

/**
 * Marks an object that stands in for a data source; it declares no calls of its own.
 */
public interface DataCallback {
}
