package app.custom

import java.util.Locale

object SystemRegion : RegionSource {
    override fun getCountry2(): String {
        return Locale.getDefault().country
    }
}
