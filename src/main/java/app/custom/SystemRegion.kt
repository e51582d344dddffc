/*
 * Reports the current default locale's country, read again on each call, so it may be empty.
 */
package app.custom

import java.util.Locale

object SystemRegion : RegionSource {
    override fun getCountry(): String {
        return Locale.getDefault().country
    }
}
