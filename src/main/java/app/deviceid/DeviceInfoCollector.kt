/*
 * Builds a JSON object describing the device. deviceInfo fills in build properties, and appInfo
 * takes a fresh copy of that and adds identifiers from the helper classes and the OS release. Each
 * read of appInfo collects everything again, so each caller gets a new object it can change on its
 * own.
 */
package app.deviceid

import android.os.Build
import app.text.StringDecoder
import app.common.DeviceIdHelper
import app.common.SystemInfo
import org.json.JSONObject
import app.util.AppContext

internal object DeviceInfoCollector {
    /**
     * If any put throws, the entries added so far stay, the rest are skipped, and the partly
     * filled object is still returned.
     */
    fun deviceInfo(): JSONObject = JSONObject().apply {
        try {
            put(StringDecoder.decode("", ""), Build.FINGERPRINT)
            put(StringDecoder.decode("", ""), Build.MODEL)
            put(StringDecoder.decode("", ""), Build.MANUFACTURER)
            put(StringDecoder.decode("", ""), Build.BRAND)
            put(StringDecoder.decode("", ""), Build.DEVICE)
            put(StringDecoder.decode("", ""), Build.PRODUCT)
        } catch (_: Exception) {}
    }

    val appInfo: JSONObject
        get() {
            val context = AppContext.getAppContext()
            val json = deviceInfo()
            val cachedUuid = DeviceIdHelper.getUuid()

            // This has the same partial-fill behaviour as deviceInfo, except that the exception is
            // printed.
            try {
                json.put(StringDecoder.decode("", ""), cachedUuid)
                json.put(StringDecoder.decode("", ""), SystemInfo.getDeviceId(context))
                json.put(StringDecoder.decode("", ""), DeviceIdHelper.getSerial())
                json.put(StringDecoder.decode("", ""), DeviceIdHelper.getAndroidId(context))
                json.put(StringDecoder.decode("", ""), Build.VERSION.RELEASE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return json
        }
}
