/*
 * Minimal keyed string source: load prepares data, and getString reads with a fallback.
 */
package app.codec;

public interface Store<T> {
    T load();

    String getString(String key, String defVal);
}
