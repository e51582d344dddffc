/*
 * Collects device identifiers: the secure Android ID, the hardware serial, a short fingerprint
 * built from Build field lengths, and an app-level UUID persisted in a file under external app
 * storage. getUuid caches in memory and otherwise calls loadOrCreateUuid, which keeps the file
 * content only if it starts with the prefix. Otherwise generateUuidString builds a new value
 * through buildDeviceId and overwrites the file. buildDeviceId combines the fingerprint and the
 * serial-or-Android-ID into a UUID via their string hash codes.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.text.StringDecoder
import app.util.AppContext
import app.util.FileUtils
import app.util.Logger
import java.io.File
import java.util.Locale
import java.util.UUID

/**
 * 设备信息帮助类：提供Android ID、序列号、UUID等获取方法。
 *
 * 核心功能：
 * 1. 获取Android系统ID（通过Settings.Secure）
 * 2. 获取设备序列号（兼容不同API版本）
 * 3. 获取或生成应用级UUID（持久化存储在外部文件）
 * 4. 构建基于硬件信息的设备指纹
 */
object DeviceInfo {
    // 日志标签，用于标识本类的日志输出
    private val TAG = StringDecoder.decode("", "")

    // 生成的UUID字符串的前缀
    private val idPrefix = StringDecoder.decode("", "")
    /**
     * In-memory copy of the file UUID; empty means it has not been loaded yet in this process.
     */
    private var cachedUuid = ""

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        val androidId = Settings.Secure.getString(context.contentResolver, StringDecoder.decode("", ""))
        Logger.debug(TAG, StringDecoder.decode("", "") + androidId)
        return androidId
    }

    /**
     * The fingerprint is the decoded prefix followed by seven digits, each a Build field length
     * modulo 10, with a fixed 9 in third place; e.g. a BOARD of length 12 contributes 2.
     */
    fun buildDeviceFingerprint(): String {
        val fingerprint = (
            StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(Build.BOARD.length % 10)
                .append(Build.BRAND.length % 10)
                .append("9")
                .append(Build.DEVICE.length % 10)
                .append(Build.MANUFACTURER.length % 10)
                .append(Build.MODEL.length % 10)
                .append(Build.PRODUCT.length % 10)
                .toString()
            )
        Logger.debug(TAG, StringDecoder.decode("", "") + fingerprint)
        return fingerprint
    }

    /**
     * 获取设备唯一ID。
     * 优先使用设备序列号，序列号无效时使用Android ID。
     *
     * @param context 应用上下文
     * @return 设备序列号或Android ID
     */
    @SuppressLint("MissingPermission")
    fun getDeviceSerialOrId(context: Context): String {
        var deviceSerialOrId: String? = getSerialNumber()
        // Falls back to the Android ID when the serial is empty or equals the decoded marker
        // string, compared ignoring case.
        if (StringDecoder.decode("", "").equals(deviceSerialOrId, true) || TextUtils.isEmpty(deviceSerialOrId)) {
            deviceSerialOrId = getAndroidId(context)
        }
        Logger.debug(TAG, StringDecoder.decode("", "") + deviceSerialOrId)
        // The Android ID lookup can return null, so null is turned into an empty string for
        // callers.
        if (deviceSerialOrId == null) {
            return ""
        }
        return deviceSerialOrId
    }

    @JvmStatic
    fun getUuid(): String {
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = loadOrCreateUuid()
        }
        return cachedUuid
    }

    /**
     * Returns an empty path when the external files directory is unavailable; otherwise creates
     * the directory and an empty file if missing, ignoring creation failures, and returns the path
     * either way.
     */
    private fun getUuidFilePath(): String {
        val appContext = getAppContext()
        val extFile = appContext.getExternalFilesDir(StringDecoder.decode("", ""))

        return if (extFile == null) {
            ""
        } else {
            if (!extFile.exists()) {
                extFile.mkdirs()
            }
            val uuidFilePath = extFile.absolutePath + File.separator + StringDecoder.decode("", "")
            val uuidFile = File(uuidFilePath)
            if (uuidFile.exists()) {
                return uuidFilePath
            } else {
                try {
                    uuidFile.createNewFile()
                } catch (e: Exception) {
                    // Exception ignored
                }
                return uuidFilePath
            }
        }
    }

    fun loadOrCreateUuid(): String {
        var savedUuid: String
        val uuidFilePath = getUuidFilePath()
        // A null read result is treated like an empty file, which leads to a new value being
        // generated and written.
        savedUuid = FileUtils.readFile(File(uuidFilePath), StringDecoder.decode("", "")) ?: ""

        if (!TextUtils.isEmpty(savedUuid)) {
            // 校验是否以应用前缀开头
            if (savedUuid.startsWith(idPrefix)) {
                return savedUuid
            } else {
                // Any content without the prefix is discarded and overwritten with a freshly
                // generated value.
                val newUuid = generateUuidString()
                FileUtils.writeFile(uuidFilePath, newUuid, false)
                return newUuid
            }
        } else {
            val newUuid = generateUuidString()
            FileUtils.writeFile(uuidFilePath, newUuid, false)
            return newUuid
        }
    }

    /**
     * 生成UUID字符串。
     * 格式：prefix + deviceId
     *
     * @return 生成的唯一标识
     */
    private fun generateUuidString(): String {
        return idPrefix + buildDeviceId(getAppContext())
    }

    private fun getAppContext(): Context {
        return AppContext.getContextOrDefault()
    }

    /**
     * 获取设备序列号。
     * 兼容不同Android版本：
     * - Android 8.0（API 26）及更高版本：使用Build.getSerial()
     * - 旧版本：通过反射读取Build类的静态字段
     *
     * @return 设备序列号
     */
    @SuppressLint("MissingPermission")
    fun getSerialNumber(): String {
        var serialNumber: String
        try {
            // On API 26 and above Build.getSerial is used, which can throw SecurityException
            // without permission; the catch below then yields an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+（API 26）通过Build.getSerial()获取序列号
                serialNumber = Build.getSerial()
                Logger.debug(TAG, StringDecoder.decode("", "") + serialNumber)
            } else {
                // 旧版本兼容：通过反射读取Build类的静态字段
                val clazz = Build::class.java
                // Older versions read a public static Build field by reflection; a missing field
                // also ends in the catch.
                val field = clazz.getField(StringDecoder.decode("", ""))
                val objGet = field.get(null)
                serialNumber = objGet.toString()
                Logger.debug(TAG, StringDecoder.decode("", "") + serialNumber)
            }
        } catch (e: Exception) {
            Logger.debug(TAG, StringDecoder.decode("", "") + e.message)
            serialNumber = ""
        }
        return serialNumber
    }

    /**
     * 构建设备唯一标识ID。
     *
     * 生成规则：
     * 1. 根据硬件信息构造设备指纹（buildDeviceFingerprint）
     * 2. 获取设备序列号或Android ID（getDeviceSerialOrId）
     * 3. 使用UUID唯一性算法生成最终ID
     *
     * @param context 应用上下文
     * @return 设备唯一标识（格式为大写UUID）
     */
    @SuppressLint("MissingPermission")
    fun buildDeviceId(context: Context?): String {
        Logger.debug(TAG, StringDecoder.decode("", ""))
        // The UUID's high and low 64 bits are the Int hashCodes of fingerprint and serial-or-ID,
        // sign-extended to Long, so equal inputs always give the same uppercase UUID; e.g. a
        // hashCode of -1 becomes all-ones bits, printed as FFFFFFFF-FFFF-FFFF, while 5 gives
        // 00000000-0000-0005.
        val fingerprint = buildDeviceFingerprint()
        // 获取设备序列号（优先）或android_id（备选）
        val deviceSerialOrId: String = getDeviceSerialOrId(context!!)
        // 组合指纹与序列号/ID的哈希值生成UUID
        val uuid = UUID(fingerprint.hashCode().toLong(), deviceSerialOrId.hashCode().toLong()).toString()
        // 转换为大写格式
        val upperCaseUuid = uuid.uppercase(Locale.ENGLISH)
        Logger.debug(TAG, StringDecoder.decode("", "") + upperCaseUuid + StringDecoder.decode("", "") + fingerprint + StringDecoder.decode("", "") + deviceSerialOrId)
        return upperCaseUuid
    }
}
