/*
 * Builds and decodes URL query strings. appendQuery and appendEntries turn key-value entries into
 * a query with buildQueryString, optionally percent-encoding each value with the primary encoding
 * through PercentCodec. appendRawQuery then joins the query onto the URL, choosing a separator
 * from the URL's shape and keeping any fragment at the end. decodeWithFallbacks tries the encoding
 * names in turn and keeps the first successful decode, or the input if that decode is empty.
 */
package app.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * url参数拼接工具类
 *
 */
public abstract class UrlParams {

    /**
     * Encoding names handed to PercentCodec; decodeWithFallbacks tries them as primary, secondary,
     * tertiary, quaternary, which is not the order they are declared in.
     */
    public static final String primaryEncoding = StringDecoder.decode("", "");
    public static final String secondaryEncoding = StringDecoder.decode("", "");
    public static final String quaternaryEncoding = StringDecoder.decode("", "");
    public static final String tertiaryEncoding = StringDecoder.decode("", "");

    /**
     * 拼接url参数
     */
    public static <T> String appendQuery(String url, Map<String, T> params) {
        // A null map becomes null entries, which buildQueryString turns into an empty query, so
        // the URL comes back unchanged.
        return appendEntries(url, null == params ? null : params.entrySet(), true);
    }

    /**
     * 拼接参数（见 {@link #appendQuery(String, Map)}）
     */
    @Deprecated
    public static String appendParams(String url, Map<String, Object> params) {
        return appendQuery(url, params);
    }

    /**
     * 拼接参数
     */
    public static <T> String appendEntries(String url, Collection<Map.Entry<String, T>> params, boolean encode) {
        return appendRawQuery(url, buildQueryString(params, encode));
    }

    /**
     * 拼接url
     */
    public static String appendRawQuery(String url, String rawQuery) {
        // An empty query returns the URL untouched, even if it is null; a null URL with a
        // non-empty query is treated as empty.
        if (TextUtils.isEmpty(rawQuery)) {
            return url;
        }

        if (null == url) {
            url = "";
        }

        String hash = "";
        // Move the hash part to the back, that is, the '#' and the following parts
        int fragmentPos = url.indexOf('#');
        // Example: for a/b#top the hash is #top and url becomes a/b, so the query lands before
        // #top.
        if (fragmentPos != -1) {
            hash = url.substring(fragmentPos);
            if (fragmentPos == 0) {
                url = "";
            } else {
                url = url.substring(0, fragmentPos);
            }
        }

        // There are three cases. If the URL lacks the decoded marker, that marker is the
        // separator. If the URL ends with either decoded ending, no separator is added. Otherwise
        // a decoded joiner is used.
        String separator;
        if (!url.contains(StringDecoder.decode("", ""))) {
            separator = StringDecoder.decode("", "");
        } else {
            if (url.endsWith(StringDecoder.decode("", "")) || url.endsWith(StringDecoder.decode("", ""))) {
                separator = "";
            } else {
                separator = StringDecoder.decode("", "");
            }
        }

        // Avoid a repeated separator
        String raw = TextUtils.isEmpty(separator) || !rawQuery.startsWith(separator) ? separator : "";
        raw += rawQuery;
        raw += hash;
        return url + raw;
    }

    /**
     * 解码字符串
     */
    public static String decodeWith(String input, String enc) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        try {
            // An unsupported encoding name gives null, not the input.
            return PercentCodec.decode(input, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解码字符串
     */
    public static String decodeWithFallbacks(String input) {
        // Input without the decoded marker is returned as it is, without trying any encoding.
        if (TextUtils.isEmpty(input) || !input.contains(StringDecoder.decode("", ""))){
            return input;
        }

        String decoded = null;
        // Stops at the first encoding PercentCodec accepts; each unsupported name is skipped
        // silently.
        for (String enc : Arrays.asList(primaryEncoding, secondaryEncoding, tertiaryEncoding, quaternaryEncoding)) {
            try {
                decoded = PercentCodec.decode(input, enc);
                break;
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        // If every encoding is unsupported or the decode is empty, the original input is returned.
        return TextUtils.isEmpty(decoded) ? input : decoded;
    }

    /**
     * 编码字符串
     */
    public static String encodeWith(String input, String enc) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        try {
            return PercentCodec.encode(input, enc);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构建拼接字符串
     */
    @NonNull
    public static <T> String buildQueryString(Collection<Map.Entry<String, T>> params, boolean encoding) {
        // Entries are joined in the collection's iteration order, so a LinkedHashMap keeps its
        // insertion order in the query.
        if (null == params || params.isEmpty()) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        boolean start = true;
        for (Map.Entry<String, T> param : params) {
            // The joiner goes only between entries, never before the first or after the last.
            if (start) {
                start = false;
            } else {
                buffer.append(StringDecoder.decode("", ""));
            }
            // A null value becomes an empty string, so its entry is the key, the decoded
            // assignment mark and nothing else. Only values are encoded; keys are appended as
            // given.
            String value = valueToString(param.getValue());
            if (encoding) {
                value = encodeDefault(value);
            }
            buffer.append(param.getKey());
            buffer.append(StringDecoder.decode("", ""));
            buffer.append(value);
        }
        return buffer.toString();
    }

    public static String valueToString(Object value) {
        if (null == value) {
            return "";
        }
        return String.valueOf(value);
    }

    public static String encodeDefault(String value) {
        return encodeWith(value, primaryEncoding);
    }

    /**
     * 解码字符串
     */
    public static String decodeAny(String input) {
        // Same as decodeWithFallbacks.
        return decodeWithFallbacks(input);
    }

}
