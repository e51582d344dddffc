/*
 * Exposes app identity and build details through AppInfo by decoding a key at each call and
 * looking it up in one JsonConfig built during object initialization.
 */
package app.custom

import app.text.StringDecoder

/**
 * Application metadata, mostly read from a decoded configuration.
 */
object LocaleConfig : AppInfo {
    /**
     * Not read by getTag, which looks its value up in DATA instead.
     */
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    /**
     * Created once with the object and shared by every getter except getAppId, which returns a
     * decoded string directly; getData returns this same instance.
     */
    @JvmField
    val DATA: JsonConfig =
        JsonConfig.create(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

    override fun getAppId(): String? {
        return StringDecoder.decode("", "")
    }

    override fun getChannel(): String? {
        return (DATA.getString(StringDecoder.decode("", "")))
    }

    override fun getVersionCode(): Int {
        return DATA.getInt(StringDecoder.decode("", ""))
    }

    override fun getVersionKey(): String {
        return DATA.getString(StringDecoder.decode("", ""))
    }

    override fun getBuildType(): String? {
        return (DATA.getString(StringDecoder.decode("", "")))
    }

    override fun getFlavor(): String {
        return DATA.getString(StringDecoder.decode("", ""))
    }

    override fun getTag(): String? {
        return (DATA.getString(StringDecoder.decode("", "")))
    }

    override fun getPartner(): String? {
        return (DATA.getString(StringDecoder.decode("", "")))
    }

    fun getData(): JsonConfig {
        return DATA
    }
}
