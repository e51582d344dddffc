/*
 * Holds one process-wide, replaceable UrlInterceptor that UrlOpener.open consults for open types 1
 * and 2. The holder class creates the instance when getInstance first touches it.
 */
package com.pu.teenpatti.cup.android.webview;

import android.content.Context;

import app.webview.WebRequest;

public class UrlInterceptorRegistry {
    public interface UrlInterceptor {
        /**
         * Returning true means the request was handled, and UrlOpener opens nothing more.
         */
        boolean intercept(Context context, int openType, WebRequest webViewParams);
    }
    public  UrlInterceptor interceptor;

    public static UrlInterceptorRegistry getInstance() {
        return DefaultHolder.instance;
    }

    public  UrlInterceptor getInterceptor() {
        return interceptor;
    }

    public  void setInterceptor(UrlInterceptor interceptor) {
        this.interceptor = interceptor;

    }

    public static class DefaultHolder {
        public static UrlInterceptorRegistry instance = new UrlInterceptorRegistry();
    }

    public UrlInterceptorRegistry() { }
}
