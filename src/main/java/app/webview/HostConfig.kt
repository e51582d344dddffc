/*
 * Keeps two sets of hosts built from a fixed default host, sets saved in preferences and arrays
 * inside a JSON config given to applyConfig. The init block loads both saved sets once, when the
 * object is first used. Each getter builds a fresh set from the saved hosts plus the current
 * config on every read. applyConfig swaps in a new config and then rewrites both saved sets from
 * it.
 */
package app.webview

import app.text.StringDecoder
import app.common.PrefsStore
import app.util.AppContext
import org.json.JSONObject

object HostConfig {

    val DEFAULT_HOST = StringDecoder.decode("", "")
    val savedTrustedHosts = HashSet<String>()
    val savedExtraHosts = HashSet<String>()

    /**
     * Looked up again on every access rather than cached.
     */
    val storage get() = PrefsStore.getInstance(AppContext.getAppContext())

    /**
     * Null until applyConfig runs, and null again if the object passed there lacks the config key;
     * the getters then return saved hosts only.
     */
    var config: JSONObject? = null

    // Restore the host sets persisted by earlier runs
    init {
        val hosts = storage.getStringSet(StringDecoder.decode("", ""), null)
        if (hosts != null) {
            savedTrustedHosts.addAll(hosts)
        }
        val nets = storage.getStringSet(StringDecoder.decode("", ""), null)
        if (nets != null) {
            savedExtraHosts.addAll(nets)
        }
    }

    val extraHosts: Set<String>
        get() {
            // A new set, so callers can change what they get back without touching
            // savedExtraHosts; empty entries in the config array are skipped.
            val set = HashSet<String>(savedExtraHosts)
            val nets = config?.optJSONArray(StringDecoder.decode("", ""))
            if (nets != null) {
                for (i in 0 until nets.length()) {
                    val host = nets.optString(i)
                    if (host.isNotEmpty()) {
                        set.add(host)
                    }
                }
            }
            return set
        }

    val trustedHosts: Set<String>
        get() {
            val set = HashSet<String>()
            // The default host is included even when nothing is saved and there is no config.
            set.add(DEFAULT_HOST)
            set.addAll(savedTrustedHosts)
            val nets = config?.optJSONArray(StringDecoder.decode("", ""))
            if (nets != null) {
                for (i in 0 until nets.length()) {
                    val host = nets.optString(i)
                    if (host.isNotEmpty()) {
                        set.add(host)
                    }
                }
            }
            return set
        }


    fun optConfigString(key: String, defaultValue: String? = null): String? {
        // optString gives an empty string for a missing key, so a missing key, a key whose value
        // is empty, or a null config all return defaultValue.
        val value = config?.optString(key)
        return if (value.isNullOrEmpty()) defaultValue else value
    }

    fun applyConfig(dataJO: JSONObject): Boolean {
        config = dataJO.optJSONObject(StringDecoder.decode("", ""))
        // The new config replaces the hosts stored from earlier ones
        savedTrustedHosts.clear()
        savedExtraHosts.clear()
        // Clearing first means the saved sets are rebuilt from the new config alone: with saved
        // trusted {a} and a config listing b, the stored trusted set becomes {DEFAULT_HOST, b}.
        saveTrustedHosts(this.trustedHosts)
        saveExtraHosts(this.extraHosts)
        return false
    }

    fun saveExtraHosts(nets: Collection<String>) {
        // Stores a copy under a decoded key; the in-memory savedExtraHosts set is not changed
        // here.
        storage.putStringSet(StringDecoder.decode("", ""), nets.toSet())
    }


    fun saveTrustedHosts(hosts: Collection<String>) {
        storage.putStringSet(StringDecoder.decode("", ""), hosts.toSet())
    }

}
