/*
 * Reads the device's preferred locale list and keeps a user-chosen language string cached in
 * memory and persisted in PrefsStore. getLocale and getLanguage take the first entry of the system
 * list; the saved language is kept separately and they do not consult it.
 */
package app.common

import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import androidx.core.os.LocaleListCompat
import app.text.StringDecoder
import app.util.AppContext
import app.util.Logger
import java.util.Locale

/**
 * 区域设置辅助类.
 */
object LocaleHelper {

    private val TAG = StringDecoder.decode("", "")
    private val LANGUAGE_KEY = AppIdentity.appIdHash + StringDecoder.decode("", "")
    private var sLanguage = ""

    fun getSavedLanguage(): String {
        // An empty cache triggers a store read with a decoded default; if the stored or default
        // value is empty, every call reads the store again.
        if (TextUtils.isEmpty(sLanguage)) {
            sLanguage = PrefsStore.getInstance(AppContext.getResolvedContext())
                .getString(LANGUAGE_KEY, StringDecoder.decode("", ""))
        }
        return sLanguage
    }

    fun getLocale(): Locale {
        val list = getLocaleList()
        val locale = list.get(0)
        Logger.debug(
            TAG,
            StringDecoder.decode("", "")
                    + locale.country + "" + locale.language
        )
        return locale
    }

    fun getLocaleList(): LocaleListCompat {
        val locale: LocaleListCompat
        // API 24 and above wraps the full system LocaleList; older versions have only a single
        // default Locale, giving a one-entry list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val systemLocale = LocaleList.getDefault()
            locale = LocaleListCompat.wrap(systemLocale)
        } else {
            val systemLocale = Locale.getDefault()
            locale = LocaleListCompat.create(systemLocale)
        }
        return locale
    }

    fun setSavedLanguage(language: String) {
        sLanguage = language
        PrefsStore.getInstance(AppContext.getResolvedContext()).putString(LANGUAGE_KEY, language)
    }

    fun getLanguage(): String {
        return getLocale().language
    }
}
