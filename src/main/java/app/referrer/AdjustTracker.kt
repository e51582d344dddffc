package app.referrer

import android.content.Context
import android.text.TextUtils
import app.text.StringDecoder
import app.util.AppContext
import app.util.Logger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

object AdjustTracker {
    private val TAG = StringDecoder.decode("", "")
    private var initialized: Boolean = false
    private var pendingAttributionCallback: Runnable? = null
    private var googleAdId: String? = null //gps ad id
    private var googleAdIdRequested = false //was request googleAdId
    private val attributionReady = AtomicBoolean(false)


    private val attributionData = HashMap<String, Any>()

    /**
     * Initializes the Adjust tracking on the given [context]
     *
     * This method configures and initializes the Adjust SDK using
     * the environment selected by [sandbox], and [appToken] as the app token.
     * It also triggers the pre-fetching of the Google Ad ID and sets a listener for attribution changes.
     *
     * @param context the context to be used for initializing the Adjust SDK.
     * @param sandbox whether to use the sandbox environment and verbose logging.
     * @param appToken the app token required by the Adjust SDK for initialization.
     */
    fun initialize(context: Context?, sandbox: Boolean, appToken: String?) {
        Logger.debug(
            TAG,
            StringDecoder.decode("", "") + sandbox + StringDecoder.decode(
                "", ""
            ) + appToken
        )
        if (TextUtils.isEmpty(appToken)) {
            return
        }
        val environment = if (sandbox) StringDecoder.decode("", "")
        else StringDecoder.decode("", "")
        val adjustConfig =
            AdjustConfig(context, appToken, environment)
        adjustConfig.setUrlStrategy(StringDecoder.decode("", ""))
        if (sandbox) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
        }
        adjustConfig.setOnAttributionChangedListener { attribution ->
            onAttributionChanged(
                attribution
            )
        }
        Adjust.onCreate(adjustConfig)
        Adjust.getGoogleAdId(context) { aid -> //get google ad id
            storeGoogleAdIdResult(aid)
        }
        initialized = true
    }

    fun storeGoogleAdIdResult(aid: String?) {
        googleAdIdRequested = true
        googleAdId = aid
    }

    private fun storeGoogleAdId(aid: String?) {
        googleAdIdRequested = true
        googleAdId = aid
    }

    private fun onAttributionChanged(attribution: AdjustAttribution?) {
        storeAttribution(attribution)
        attributionReady.set(true)
        if (pendingAttributionCallback != null) {
            pendingAttributionCallback!!.run()
            pendingAttributionCallback = null
        }
    }

    /**
     * Pauses the Adjust SDK on the given [context].
     *
     * @param context the context to be used for pausing the Adjust SDK.
     *
     * @see Adjust.onPause
     */
    fun onPause(context: Context?) {
        if (!this.initialized) {
            return
        }
        Adjust.onPause()
    }

    /**
     * Resumes the Adjust SDK on the given [context].
     *
     * If the Adjust SDK has not been yet initialized, this method is a no-op.
     *
     * @param context the context to be used for resuming the Adjust SDK.
     *
     * @see Adjust.onResume
     */
    fun onResume(context: Context?) {
        if (!this.initialized) {
            return
        }
        Adjust.onResume()
    }

    /**
     * Retrieves the Google Advertising ID (GAID), asynchronously requesting it if necessary.
     *
     * @return The Google Advertising ID as a String, or an empty string if the Adjust SDK has not been initialized or the GAID is not available.
     *
     * @see Adjust.getGoogleAdId
     */
    fun getGoogleAdId(): String? {
        return if (!TextUtils.isEmpty(googleAdId)) {
            googleAdId
        } else if (!googleAdIdRequested) {
            Adjust.getGoogleAdId(
                AppContext.getAppContext()
            ) { aid ->
                storeGoogleAdId(
                    aid
                )
            }
            googleAdIdRequested = true
            if (!initialized)
                ""
            else
                googleAdId ?: ""
        } else if (!initialized)
            ""
        else
            googleAdId ?: ""
    }

    /**
     * Retrieves the map of attribution data.
     *
     * @param useAdjustApi if true and the SDK is initialized, the data is refreshed from [Adjust.getAttribution] first.
     * @return the map of attribution data.
     *
     * @see Adjust.getAttribution
     */
    fun getAttributionData(useAdjustApi: Boolean): Map<String, Any> {
        if (useAdjustApi) {
            if (initialized) {
                this.storeAttribution(Adjust.getAttribution())
            }
        }
        return this.attributionData
    }


    /**
     * Sets a callback to be run once the attribution has been retrieved.
     *
     * Does nothing if the Adjust SDK has not been initialized.
     * If the attribution is already available, the callback is run immediately.
     * Otherwise, the callback is stored and run when the attribution is received.
     *
     * @param onReady the callback to be run once the attribution is available, or null to reset the callback.
     */
    fun runWhenAttributed(onReady: Runnable?) {
        if (!this.initialized) {
            return
        }
        if (this.isAttributionReady()) {
            storeAttribution(Adjust.getAttribution())
            if (onReady != null) {
                onReady.run()
            }
        } else {
            storeAttribution(Adjust.getAttribution())
            pendingAttributionCallback = onReady
        }
    }

    fun getAdid(): String? {
        return if (!this.initialized) {
            ""
        } else {
            Adjust.getAdid()
        }
    }

    fun isAttributionReady(): Boolean {
        return attributionReady.get()
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    private fun storeAttribution(attribution: AdjustAttribution?) {
        if (attribution != null) {
            attributionData[StringDecoder.decode("", "")] = attribution.trackerToken
            attributionData[StringDecoder.decode("", "")] = attribution.trackerName
            attributionData[StringDecoder.decode("", "")] = attribution.network
            attributionData[StringDecoder.decode("", "")] = attribution.campaign
            attributionData[StringDecoder.decode("", "")] = attribution.adgroup
            attributionData[StringDecoder.decode("", "")] = attribution.creative
            attributionData[StringDecoder.decode("", "")] = attribution.clickLabel
            attributionData[StringDecoder.decode("", "")] = attribution.costType
            attributionData[StringDecoder.decode("", "")] = attribution.costAmount
            attributionData[StringDecoder.decode("", "")] = attribution.costCurrency
            attributionData[StringDecoder.decode("", "")] = attribution.adid
        }
    }
}
