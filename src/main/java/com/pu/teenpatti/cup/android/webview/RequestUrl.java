/*
 * Immutable holder of a composed URL string. Builder produces it from a base, the appended pieces
 * and encoded query params.
 */
package com.pu.teenpatti.cup.android.webview;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text composed from a base url, appended pieces (each after its separator) and query params.
 */
public class RequestUrl {
    public final String text;

    public RequestUrl(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        public String baseUrl = "";
        public StringBuilder pieces = new StringBuilder();
        /**
         * LinkedHashMap keeps params in insertion order. Putting a key again replaces its value
         * but keeps its first place.
         */
        public Map<String, String> params = new LinkedHashMap<>();

        public Builder putParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder append(String text, String separator) {
            pieces.append(separator).append(text);
            return this;
        }

        public Builder setBaseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public RequestUrl build() {
            StringBuilder sb = new StringBuilder(baseUrl).append(pieces);
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A param starts with '?' unless the text so far already has one. For example,
                // base h/p?q=1 plus a=1 and b=2 gives h/p?q=1&a=1&b=2. Keys and values pass
                // through Uri.encode.
                sb.append(sb.indexOf("?") < 0 ? '?' : '&')
                        .append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            }
            return new RequestUrl(sb.toString());
        }
    }
}
