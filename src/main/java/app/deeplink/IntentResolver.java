/*
 * Contract that maps a non-null link URI, plus an optional existing intent, to the intent to
 * launch, or null.
 */
package app.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IntentResolver {
    @Nullable
    Intent resolveIntent(Context context, @NonNull Uri uri, @Nullable Intent intent);
}
