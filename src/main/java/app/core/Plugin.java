/*
 * Hook for a module that is given a Context and is later handed activity results.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface Plugin {
    void init(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
