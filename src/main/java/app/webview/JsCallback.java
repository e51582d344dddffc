/*
 * Single-method callback that takes a page's data as a string.
 */
package app.webview;

/** Receives the data a page hands to its hosting activity. */
public interface JsCallback {
    void onData(String data);
}
