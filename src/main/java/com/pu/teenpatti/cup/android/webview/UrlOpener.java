/*
 * Routes a WebRequest to a viewer. It first tries an in-app deep link resolved by WebLinkRouter.
 * For types 1 and 2 it then tries a registered interceptor, then an in-app dialog or the built-in
 * browser; any other type goes to a system view intent. URLs the router allows are forced to type
 * 3. UrlRequestBuilder builds request URLs carrying version, SDK, app, config, install and
 * language parameters.
 */
package com.pu.teenpatti.cup.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.common.LocaleHelper;
import app.core.DeviceReport;
import app.custom.AppInfo;
import app.custom.LocaleConfig;
import app.deeplink.WebLinkRouter;
import app.webview.BrowserLauncher;
import app.webview.WebRequest;

import app.text.StringDecoder;

public class UrlOpener {
    public static void open(Context context, int type, WebRequest webViewParams) {
        // A null request or an empty URL is ignored without any action.
        if (null != webViewParams) {
            String requestUrl = webViewParams.getName();

            if (TextUtils.isEmpty(requestUrl)) {
                return;
            }

            if (tryOpenInApp(context, requestUrl)) {
                return;
            }

            // Example: type 1 with an allowed URL becomes 3, skipping the interceptor and in-app
            // viewers and going to openViewIntent.
            if (WebLinkRouter.INSTANCE.isAllowedUrl(requestUrl)) {
                    type = 3;
            }

            if (type == 1 || type == 2) {
                UrlInterceptorRegistry.UrlInterceptor interceptor = UrlInterceptorRegistry.getInstance().getInterceptor();
                // A missing interceptor counts as not handled, so the default viewer opens.
                if (interceptor != null ? !interceptor.intercept(context, type, webViewParams) : true) {
                    // Type 2 shows a dialog only for a FragmentActivity context; otherwise it
                    // falls back to the browser like type 1.
                    if (type == 2 && context instanceof FragmentActivity) {
                        WebViewDialogFragment.Companion.showDialog((FragmentActivity) context, webViewParams.getName(), webViewParams.getTag());
                    } else {
                        BrowserLauncher.INSTANCE.openUrl(context, webViewParams.getName());
                    }
                }
            } else {
                openViewIntent(context, webViewParams.getName());
            }
        }
    }

    public static boolean tryOpenInApp(Context context, String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return false;
        }

        Uri uri = Uri.parse(requestUrl);
        if (uri == null) {
            return false;
        }

        Intent intent = WebLinkRouter.INSTANCE.resolveIntent(context, uri, null);

        if (intent != null) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            return true;
        }

        return false;
    }

    public static void openViewIntent(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            // The action comes from a decoded string. Failures such as no matching activity are
            // printed and swallowed.
            intent.setAction(StringDecoder.decode("", ""));

            intent.setData(uri);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UrlRequestBuilder createBuilder(String url) {
        return UrlRequestBuilder.forUrl(url);
    }

    public static class UrlRequestBuilder extends RequestUrl.Builder {
        public String url;

        public UrlRequestBuilder(final String baseUrl) {
            super();
            // Adds the version-code parameter under the key from getCommonParams, then passes the
            // base URL to append with a decoded second argument.
            this.putParam(getCommonParams().getVersionKey(), String.valueOf(DeviceReport.getVersionCode()));

            this.append(baseUrl, StringDecoder.decode("", ""));
        }

        public static UrlRequestBuilder forUrl(String url) {
            UrlRequestBuilder requestBuilder = new UrlRequestBuilder(url);
            // The raw URL is also stored so that build() can reset the base URL to it.
            requestBuilder.setUrl(url);

            requestBuilder.appendParam(StringDecoder.decode("", ""), DeviceReport.getSdkName(), true);
            requestBuilder.appendParam(StringDecoder.decode("", ""), UrlRequestBuilder.getCommonParams().getAppId(), true);
            requestBuilder.appendParam(StringDecoder.decode("", ""), DeviceReport.getConfigId(), true);
            requestBuilder.appendParam(StringDecoder.decode("", ""), DeviceReport.getInstallId(), true);
            requestBuilder.appendParam(StringDecoder.decode("", ""), LocaleHelper.INSTANCE.getSavedLanguage(), true);

            return requestBuilder;
        }

        @Override
        public RequestUrl build() {
            // An empty url leaves whatever base the parent builder already holds.
            if(!TextUtils.isEmpty(url)) {
                this.setBaseUrl(url);
            }

            return super.build();
        }

        public static AppInfo getCommonParams() {
            return LocaleConfig.INSTANCE;
        }

        public void addParam(String key, String parameter) {
            appendParam(key, parameter, true);
        }

        public void appendParam(String key, String parameter, boolean encode) {
            // Joins key and value with a decoded separator. encode chooses a decoded second
            // argument for append, or an empty string when false.
            String queryParam = key + StringDecoder.decode("", "") + parameter;
            this.append(queryParam, (encode ? StringDecoder.decode("", "") : ""));
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Unlike appendParam, this replaces the stored url with key and value joined, so build()
         * uses that pair as the base URL.
         */
        public void appendQuery(String key, String value) {
            String queryParam = key + StringDecoder.decode("", "") + value;
            setUrl(queryParam);
        }
    }
}
