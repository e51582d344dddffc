/*
 * Bridges a WebView file-chooser request to an Android picker and hands the picked URIs back
 * through filePathCallback. launchChooser is the entry point: when the chooser params ask for
 * capture it requests a permission through PermissionRequester and goes on to openCamera if
 * granted, or to openGallery if denied or on error; otherwise it goes straight to openGallery.
 * Both start an activity with REQUEST_CODE_FILE_CHOOSER, and the host must forward that result to
 * onActivityResult, which answers and clears the callback. pendingCameraUri is the shared state
 * that tells onActivityResult whether the answer is a prepared output file or data parsed from the
 * returned intent.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.fragment.app.Fragment
import app.text.StringDecoder
import app.permission.PermissionRequester
import com.pu.teenpatti.cup.android.provider.BasicFileProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Handles file chooser operations for WebView.
 */
class FileChooserHandler(
    var filePathCallback: ValueCallback<Array<Uri>>?,
    var fileChooserParams: WebChromeClient.FileChooserParams?
) {

    /**
     * Set by openCamera when the started activity will write to a provider file URI, and cleared
     * by openGallery and after each result. While it is non-null, the returned intent data is
     * ignored and this URI is the answer.
     */
    private var pendingCameraUri: Uri? = null

    companion object {
        /**
         * Request code for file chooser events.
         */
        const val REQUEST_CODE_FILE_CHOOSER = 100
    }

    /**
     * Launches the file chooser based on the capture mode.
     * Requests a permission first when capture is enabled.
     */
    @SuppressLint("CheckResult")
    fun launchChooser(fragment: Fragment?) {
        // A null, hidden, detached or removing fragment, or one with no activity, ends the flow
        // here. filePathCallback is not answered, so the WebView gets no reply from this call.
        if (fragment == null ||
            fragment.isHidden ||
            fragment.isDetached ||
            fragment.isRemoving ||
            fragment.activity == null
        ) {
            return
        }

        val captureEnabled = fileChooserParams?.isCaptureEnabled == true
        if (captureEnabled) {
            // The subscription is not kept, so it cannot be disposed from here. Results are
            // observed on the main thread because both handlers start activities.
            PermissionRequester(fragment)
                .request(StringDecoder.decode("", ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> onPermissionResult(fragment, result) },
                    { error -> onPermissionError(fragment, error) }
                )
        } else {
            openGallery(fragment)
        }
    }

    /**
     * Handles the activity result from file chooser.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored, and both fields keep their values for the
        // matching result.
        val isOtherRequest = requestCode != REQUEST_CODE_FILE_CHOOSER
        if (isOtherRequest) {
            return
        }

        filePathCallback?.let { callback ->
            if (pendingCameraUri != null) {
                // For a camera result the file URI already holds the answer, so only resultCode
                // decides: RESULT_OK gives a one-element array and any other code gives null.
                val result =
                    if (resultCode == Activity.RESULT_OK) arrayOf(pendingCameraUri!!) else null
                callback.onReceiveValue(result)
            } else {
                // Null data is reported as null without parsing. Otherwise parseResult turns the
                // returned intent into URIs.
                val results = if (data == null) {
                    null
                } else {
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                }
                callback.onReceiveValue(results)
            }
        }

        // Clearing both fields here means each callback is answered at most once per request.
        filePathCallback = null
        pendingCameraUri = null
    }

    /**
     * Starts an activity that writes its result to a new file URI,
     * falling back to the chooser intent and then to the gallery.
     */
    fun openCamera(fragment: Fragment?) {
        if (fragment == null ||
            fragment.isHidden ||
            fragment.isDetached ||
            fragment.isRemoving ||
            fragment.activity == null
        ) {
            return
        }

        val activity: Activity = fragment.activity!!
        val pm = activity.packageManager
        val cameraIntent = Intent(StringDecoder.decode("", ""))
        val componentName = cameraIntent.resolveActivity(pm)

        // If the action resolves, a new image file is exposed through BasicFileProvider and passed
        // as an extra with write permission. If it does not, the intent comes from
        // fileChooserParams, which is null when the params are null.
        val targetIntent = if (componentName != null) {
            val imagePath = FileChooser.createImageFile(activity)
            val uri = BasicFileProvider.getFileUri(activity, imagePath)
            cameraIntent.putExtra(StringDecoder.decode("", ""), uri)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            pendingCameraUri = uri
            cameraIntent
        } else {
            fileChooserParams?.createIntent()
        }

        // When neither intent can be resolved, the flow falls back to the gallery.
        if (targetIntent?.resolveActivity(pm) != null) {
            fragment.startActivityForResult(targetIntent, REQUEST_CODE_FILE_CHOOSER)
        } else {
            openGallery(fragment)
        }
    }

    /**
     * Opens the gallery picker for image selection.
     */
    fun openGallery(fragment: Fragment?) {
        if (fragment == null ||
            fragment.isHidden ||
            fragment.isDetached ||
            fragment.isRemoving ||
            fragment.activity == null
        ) {
            return
        }

        // Cleared so that onActivityResult parses the picked intent instead of reporting an
        // earlier camera URI.
        pendingCameraUri = null

        val activity: Activity = fragment.activity!!
        val pm = activity.packageManager

        val galleryIntent = Intent(StringDecoder.decode("", ""))
        galleryIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            StringDecoder.decode("", "")
        )

        if (galleryIntent.resolveActivity(pm) != null) {
            fragment.startActivityForResult(galleryIntent, REQUEST_CODE_FILE_CHOOSER)
        } else {
            // When no app can handle the pick, the callback receives null so the WebView chooser
            // is released, and it is then dropped.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    /**
     * Callback for permission result.
     */
    private fun onPermissionResult(fragment: Fragment, isGranted: Boolean) {
        if (isGranted) {
            openCamera(fragment)
        } else {
            openGallery(fragment)
        }
    }

    /**
     * Handles permission errors by falling back to gallery.
     */
    private fun onPermissionError(fragment: Fragment, e: Throwable) {
        openGallery(fragment)
    }
}
