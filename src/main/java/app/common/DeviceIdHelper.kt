/*
 * Returns a device identifier that stays stable across calls. It is cached in memory and persisted
 * in PrefsStore. When nothing is stored, it is created once from a hash of the Android ID or of a
 * random UUID. The other methods simply forward to DeviceInfo.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.text.StringDecoder
import app.util.AppContext
import java.util.UUID

/**
 * 设备ID获取工具类
 */
object DeviceIdHelper {

    private val ID_KEY = AppIdentity.appIdHash + StringDecoder.decode("", "")
    private var sId = ""

    @JvmStatic
    fun getDeviceId(): String {
        // The memory cache means storage is read only until a non-empty id has been obtained.
        if (!TextUtils.isEmpty(sId)) {
            return sId
        }
        val context = AppContext.getResolvedContext()
        val store = PrefsStore.getInstance(AppContext.getResolvedContext())
        val id = store.getString(ID_KEY)
        // Only when the store holds nothing: a present Android ID is hashed, otherwise a fresh
        // random UUID is, so the value is reproducible only in the first case.
        if (TextUtils.isEmpty(id)) {
            val androidId = getAndroidId(context)
            val md5Id = if (!TextUtils.isEmpty(androidId)) {
                HashUtils.hashString(androidId)
            } else {
                val uuid = UUID.randomUUID().toString()
                HashUtils.hashString(uuid)
            }
            PrefsStore.getInstance(AppContext.getResolvedContext()).putString(ID_KEY, md5Id)
            sId = md5Id
        } else {
            sId = id
        }
        return sId
    }

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        return DeviceInfo.getAndroidId(context)
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getSerial(): String {
        return DeviceInfo.getSerialNumber()
    }

    @JvmStatic
    fun getUuid(): String {
        return DeviceInfo.getUuid()
    }
}
