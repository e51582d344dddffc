/*
 * Callback that onResult hands a non-null BaseLinkRouter.
 */
package app.deeplink;

import androidx.annotation.NonNull;

public interface ResultListener {
    void onResult(@NonNull BaseLinkRouter linkRouter);

}
