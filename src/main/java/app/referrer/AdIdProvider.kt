/*
 * Looks up the Google advertising ID and caches it in advertisingId; fetchInBackground moves the
 * blocking lookup onto a background thread.
 */
package app.referrer

import app.common.ThreadUtils
import app.text.StringDecoder
import app.util.AppContext
import app.util.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdIdProvider {
    private val TAG = StringDecoder.decode("", "")
    var advertisingId = ""
    fun fetchAdvertisingId() {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getResolvedContext())
            // A null ID stores an empty string, and a failed lookup leaves the previous value in
            // place.
            advertisingId = adInfo.getId() ?: ""
        } catch (e: Exception) {
            Logger.error(TAG, e.message)
        }
    }

    fun fetchInBackground() {
        ThreadUtils.runInBackground(Runnable { fetchAdvertisingId() })
    }
}
