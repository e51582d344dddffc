/*
 * Holds string constants that StringDecoder produces once, when the object is first accessed.
 * Every field is a val, so its value never changes afterwards. The value fields are marked
 * @JvmField, so Java callers read them as plain static fields without getters.
 */
package app.webview

import app.text.StringDecoder

/**
 * String configuration values, decoded at runtime.
 */
object UrlConfig {

    @JvmField
    val valueB: String = StringDecoder.decode("", "")

    @JvmField
    val valueC: String = StringDecoder.decode("", "")

    @JvmField
    val valueD: String = StringDecoder.decode("", "")

    @JvmField
    val valueE: String = StringDecoder.decode("", "")

    @JvmField
    val valueF: String = StringDecoder.decode("", "")

    @JvmField
    val valueG: String = StringDecoder.decode("", "")

    @JvmField
    val valueH: String = StringDecoder.decode("", "")

    @JvmField
    val valueI: String = StringDecoder.decode("", "")

    @JvmField
    val valueJ: String = StringDecoder.decode("", "")

    @JvmField
    val valueK: String = StringDecoder.decode("", "")

    @JvmField
    val valueL: String = StringDecoder.decode("", "")

    @JvmField
    val valueM: String = StringDecoder.decode("", "")

    @JvmField
    val valueN: String = StringDecoder.decode("", "")

    @JvmField
    val valueO: String = StringDecoder.decode("", "")

    @JvmField
    val valueP: String = StringDecoder.decode("", "")

    @JvmField
    val valueR: String = StringDecoder.decode("", "")

    @JvmField
    val valueS: String = StringDecoder.decode("", "")

    @JvmField
    val valueT: String = StringDecoder.decode("", "")

    /**
     * Fourteen decoded entries are collected into a Set, so any duplicates among them collapse
     * into one and membership checks do not depend on order.
     */
    val allowedSchemes: Set<String> = setOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),

        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )
}
