/*
 * Pairs a tag string with the ValueCallback that receives a script's string result. Both fields
 * are public and can be reassigned.
 */
package app.webview;

import android.webkit.ValueCallback;

/** A script waiting for the page to load, with the callback for its result. */
public class TaggedCallback {
    public String tag;
    public ValueCallback<String> resultCallback;

    public TaggedCallback(String tag, ValueCallback<String> resultCallback) {
        this.tag = tag;
        this.resultCallback = resultCallback;
    }
}
