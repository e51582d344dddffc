/*
 * Forwards script events, by scene and event name with their data, to JsBridge.INSTANCE.dispatch.
 */
package org.cocos2dx.lib;

import app.webview.JsBridge;

public class JsbBridge {
    public static void onScript(String scene, String eventName, String data) {
        JsBridge.INSTANCE.dispatch(scene, eventName, data);
    }
}
