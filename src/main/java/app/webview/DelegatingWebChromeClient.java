/*
 * Forwards progress updates to delegate when one is set and otherwise falls back to
 * WebChromeClient's own behaviour. The delegate can be swapped at any time through the field or
 * the setter.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** WebChromeClient that hands its callbacks on to a delegate when one is set. */
public class DelegatingWebChromeClient extends WebChromeClient {
    public WebChromeClient delegate;

    public WebChromeClient getDelegate() {
        return delegate;
    }

    public void setDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }
}
