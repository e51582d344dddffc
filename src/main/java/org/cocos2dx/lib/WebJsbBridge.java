/*
 * Implements WebBridge by passing each call to a WebJsBridge built for the WebView and either a
 * DialogFragment or an Activity. callNativeMethod is exposed to page JavaScript through
 * @JavascriptInterface; the other methods pass refresh, visibility and back-press handling to the
 * delegate.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.webview.JsonCallback;
import app.webview.WebBridge;
import app.webview.WebJsBridge;

public class WebJsbBridge implements WebBridge {

    /**
     * Set in both constructors and not reassigned in this class, so it is non-null after
     * construction.
     */
    private WebJsBridge mWebJsbBridgeImpl;


    //DialogFragment
    public WebJsbBridge(WebView webView, DialogFragment fragment) {

        mWebJsbBridgeImpl = new WebJsBridge(webView, fragment);

    }

    //Activity
    public WebJsbBridge(WebView webView, Activity activity) {
        mWebJsbBridgeImpl = new WebJsBridge(webView, activity);

    }

    @Override
    @JavascriptInterface
    public void callNativeMethod(String gameID, String json, String params) {

        mWebJsbBridgeImpl.handleJsCall(gameID, json, params);
    }

    @Override
    public boolean hasRegBackPressed() {
        // The page counts as handling back presses when the delegate reports a subscription.
        return mWebJsbBridgeImpl.isSubscribed();
    }


    @Override
    public void notifyRefresh() {
        mWebJsbBridgeImpl.sendPageEvent();
    }

    @Override
    public void notifyVisibleChange(boolean isVisible) {
        mWebJsbBridgeImpl.sendVisibilityChanged(isVisible);
    }

    @Override
    public boolean onBackPressed(JsonCallback jsonCallback) {
        return mWebJsbBridgeImpl.registerCallback(jsonCallback);
    }

}
