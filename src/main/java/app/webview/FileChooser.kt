/*
 * Lets a caller get image URIs either from a new camera photo or from the gallery, delivered as an
 * Observable. requestFiles wraps openChooser in a Single whose emitter is fed by a ValueCallback.
 * openChooser builds a CameraRequest or GalleryRequest, which registers itself in pendingRequests
 * and starts an activity for result. Results reach a request only through dispatchActivityResult,
 * which routes them by request code to handleResult; that runs the stored callback and unregisters
 * the request. Every call of the ValueCallback ends in deliverUris, so a cancel or failure arrives
 * as an empty list rather than an error.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.text.StringDecoder
import com.pu.teenpatti.cup.android.provider.BasicFileProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileChooser {

    /**
     * These codes are passed to startActivityForResult and matched again in
     * dispatchActivityResult, so a result with code 259 reaches only camera requests and 260 only
     * gallery requests.
     */
    const val CAMERA_REQUEST_CODE = 259
    const val GALLERY_REQUEST_CODE = 260

    fun openChooser(
        openCamera: Boolean,
        activity: Activity,
        emitter: SingleEmitter<List<Uri>>
    ) {
        val callback = ValueCallback<Array<Uri>?> { uris -> deliverUris(emitter, uris) }
        if (openCamera) {
            startCamera(activity, callback)
        } else {
            startGallery(activity, callback)
        }
    }

    @JvmStatic
    fun createImageFile(context: Context?): File {
        // The timestamp pattern and the name template are both decoded at runtime; the file name
        // is the template with the formatted current time put in.
        val timeStamp = SimpleDateFormat(
            StringDecoder.decode("", ""), Locale.getDefault()
        ).format(Date())
        val imageFileName = String.format(
            StringDecoder.decode("", ""),
            timeStamp
        )
        // Throws if context is null; the File points into the app's own external pictures
        // directory and is only named here, not created on disk.
        val storageDir = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File(storageDir, imageFileName)
    }

    fun requestFiles(
        activity: Activity,
        openCamera: Boolean = false
    ): Observable<List<Uri>> {
        // Nothing is launched until subscription; subscribing on the main thread keeps
        // startActivityForResult on the UI thread, and results are observed there too.
        return Single.create<List<Uri>> { emitter ->
            openChooser(openCamera, activity, emitter)
        }.toObservable().subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A request stays here from attachHost until it handles a result or fails to start; dispatch
     * checks only the request code, so two pending camera requests would both receive one camera
     * result.
     */
    val pendingRequests = mutableListOf<ChooserRequest>()

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Iterate over a copy, handled requests remove themselves
        pendingRequests.toSet().forEach { request ->
            if (request.requestCode == requestCode) {
                request.handleResult(requestCode, resultCode, data)
            }
        }
    }

    fun addRequest(request: ChooserRequest) {
        pendingRequests.add(request)
    }

    fun removeRequest(request: ChooserRequest) {
        pendingRequests.remove(request)
    }

    fun deliverUris(
        emitter: SingleEmitter<List<Uri>>,
        uris: Array<Uri>?
    ) {
        // A null array, as sent on cancel, a missing handler or missing data, becomes an empty
        // list, so the Single succeeds instead of failing in those cases.
        emitter.onSuccess(uris?.toList() ?: emptyList())
    }

    fun startCamera(
        activity: Activity,
        callback: ValueCallback<Array<Uri>?>?
    ) {
        // attachHost registers the request before start runs, so start can unregister it again
        // when the activity is gone or nothing was launched.
        CameraRequest(callback).attachHost(this).start(activity)
    }

    fun startGallery(
        activity: Activity,
        callback: ValueCallback<Array<Uri>?>?
    ) {
        GalleryRequest(callback).attachHost(this).start(activity)
    }

    abstract class ChooserRequest(
        val requestCode: Int
    ) {
        var resultCallback: ActivityResultCallback<ActivityResult>? = null
        var host: FileChooser? = null

        abstract fun launch(activity: Activity)

        /**
         * If the activity is null, finishing or destroyed, the request is dropped without
         * launching and its file-path callback is not called.
         */
        fun start(activity: Activity?) {
            if (activity == null || activity.isFinishing || activity.isDestroyed()) {
                removeRequest(this)
                return
            }
            launch(activity)
            // Nothing was started, so no result will come for this request
            if (resultCallback == null) removeRequest(this)
        }

        fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Repeats the dispatch check, so a direct call with another code is ignored.
            if (this.requestCode != requestCode) return
            resultCallback?.onActivityResult(ActivityResult(resultCode, data))
            // Cleared before unregistering, so a second delivery to this same instance runs no
            // callback.
            resultCallback = null
            removeRequest(this@ChooserRequest)
        }

        fun attachHost(host: FileChooser): ChooserRequest {
            this.host = host
            addRequest(this)
            return this
        }

        fun startIntent(
            activity: Activity,
            intent: Intent,
            callback: ActivityResultCallback<ActivityResult>?
        ) {
            // The callback must be set before launching, because start treats a null
            // resultCallback as "no result expected" and unregisters the request.
            resultCallback = callback
            activity.startActivityForResult(intent, this.requestCode)
        }
    }

    class CameraRequest(
        var filePathCallback: ValueCallback<Array<Uri>?>?
    ) : ChooserRequest(CAMERA_REQUEST_CODE) {

        /**
         * Kept so the result callback can report the file the camera wrote to; it is cleared when
         * the capture is not OK.
         */
        var photoUri: Uri? = null

        override fun launch(activity: Activity) {
            val packageManager = activity.getPackageManager()
            // The action is decoded; resolveActivity checks that some app can handle it before any
            // image file is named or a URI created.
            var intent: Intent? = Intent(StringDecoder.decode("", ""))
            if (intent!!.resolveActivity(packageManager) != null) {
                val imageFile = createImageFile(activity)
                val photoUri = BasicFileProvider.getFileUri(activity, imageFile)
                // The extra key is decoded; the write grant lets the handling app write the photo
                // to the URI of the new file.
                intent.putExtra(StringDecoder.decode("", ""), photoUri)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                this.photoUri = photoUri
            } else {
                intent = null
            }
            // Rechecks the same intent, which is null only when no handler was found above; in
            // that case the callback gets null at once.
            if (intent?.resolveActivity(packageManager) != null) {
                startIntent(activity, intent, ActivityResultCallback { result ->
                    val capturedUri = this.photoUri
                    // Example: RESULT_OK with a stored URI delivers a one-element array, while
                    // RESULT_CANCELED clears photoUri and delivers null, which deliverUris turns
                    // into an empty list.
                    if (result?.resultCode == Activity.RESULT_OK && capturedUri != null) {
                        filePathCallback?.onReceiveValue(arrayOf(capturedUri))
                    } else {
                        this.photoUri = null
                        filePathCallback?.onReceiveValue(null)
                    }
                })
            } else {
                // No activity is started on this path, so resultCallback stays null and start
                // unregisters the request.
                filePathCallback?.onReceiveValue(null)
            }
        }
    }

    class GalleryRequest(
        var filePathCallback: ValueCallback<Array<Uri>?>?
    ) : ChooserRequest(GALLERY_REQUEST_CODE) {

        override fun launch(activity: Activity) {
            val packageManager = activity.getPackageManager()
            // The action and MIME type are decoded; the data URI points at the shared external
            // images collection.
            val intent = Intent(StringDecoder.decode("", ""))
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, StringDecoder.decode("", "")
            )
            if (intent.resolveActivity(packageManager) != null) {
                startIntent(activity, intent, ActivityResultCallback { result ->
                    val data = result.data
                    // On RESULT_OK with data, parseResult turns the returned Intent into the URI
                    // array; a missing Intent or any other code sends null instead.
                    if ((result.resultCode == Activity.RESULT_OK)
                        && data != null
                    ) {
                        filePathCallback?.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(result.resultCode, data)
                        )
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }

                })
            } else {
                filePathCallback?.onReceiveValue(null)
            }
        }
    }
}
