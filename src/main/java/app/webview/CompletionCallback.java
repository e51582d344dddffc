/*
 * Generic one-method callback that receives a single result of type T.
 */
package app.webview;

public interface CompletionCallback<T> {
    public void complete(T result);

}
