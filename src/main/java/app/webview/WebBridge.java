package app.webview;

import android.webkit.JavascriptInterface;

/**
 * WebView与原生之间的桥接接口
 */
public interface WebBridge {

    /**
     * 供JS调用的原生方法入口
     */
    @JavascriptInterface
    void callNativeMethod(String method, String params, String callback);

    /**
     * 浏览器执行了刷新
     */
    void notifyRefresh();

    /**
     * 容器页面可见性变化
     *
     * @param visible true表示对用户可见
     */
    void notifyVisibleChange(boolean visible);

    /**
     * 处理返回事件
     */
    boolean onBackPressed(JsonCallback callback);

    /**
     * 检查是否注册了拦截返回事件
     */
    boolean hasRegBackPressed();
}
