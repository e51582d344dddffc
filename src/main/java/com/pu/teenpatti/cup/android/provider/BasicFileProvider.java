/*
 * Builds URIs for local files: on Android releases before N it returns a plain file URI. Otherwise
 * it asks FileProvider for a content URI under an authority made from the package name plus a
 * decoded suffix.
 */
package com.pu.teenpatti.cup.android.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.text.StringDecoder;

import java.io.File;

/**
 * FileProvider whose authority is the application's package name plus a suffix.
 */
public class BasicFileProvider extends FileProvider {
    public static String authority;
    public static final String authoritySuffix = StringDecoder.decode("", "");

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return getUriForFile(context, getAuthority(context), file);
        }
    }

    @NonNull
    public static String getAuthority(Context context) {
        // The authority is built once and cached in the static field. A null or empty cached value
        // is rebuilt from the given context's package name.
        if (TextUtils.isEmpty(authority))
            authority = context.getPackageName() + authoritySuffix;
        return authority;
    }
}
