/*
 * Plugin that passes only activity results with request code 256 on to ShareHelper; it needs no
 * setup in init.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.config.ShareHelper

object ImagePickerResultHandler : Plugin {

    override fun init(context: Context?) {
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 256) {
            ShareHelper.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
