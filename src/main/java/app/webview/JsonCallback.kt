/*
 * Declares a single callback that receives a JSONObject result.
 */
package app.webview

import org.json.JSONObject

interface JsonCallback {
    fun onResult(returnData: JSONObject)
}
