/*
 * Turns image URIs into paths of downscaled JPEG copies in a cache directory, and as a Plugin
 * passes every activity result to FileChooser. resizeImages wraps resizeUris in a Single on the IO
 * scheduler. resizeUris names a cache file from the URI hash and size, copies content into it when
 * needed, and hands the file to compressImage. getCacheDirectory resolves the directory once and
 * keeps it in cacheDir, so later calls reuse it even when given another context.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import app.common.HashUtils
import app.text.StringDecoder
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.jvm.JvmStatic
import org.cocos2dx.okio.BufferedSink
import org.cocos2dx.okio.Okio
import org.cocos2dx.okio.Source
import app.webview.FileChooser

object ImageResizer : Plugin {

    /**
     * Result of the first getCacheDirectory call; null until then.
     */
    private var cacheDir: File? = null

    @JvmStatic
    fun getInstance(): ImageResizer = this

    override fun init(context: Context?) {
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        FileChooser.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * Nothing is read until subscription. A URI that fails is skipped instead of failing the
     * stream, so the list can be shorter than sources.
     */
    fun resizeImages(context: Activity, sources: List<Uri>, maxSize: Int): Observable<List<String>> {
        return Single.create<List<String>> { emitter ->
            resizeUris(sources, maxSize, context, emitter)
        }.subscribeOn(Schedulers.io()).toObservable()
    }

    @JvmStatic
    fun resizeUris(sources: List<Uri>, maxSize: Int, context: Activity, emitter: SingleEmitter<List<String>>) {
        val files = mutableListOf<String>()
        for (uri in sources) {
            // URIs of the first decoded scheme are read straight from their path; a null path
            // throws and the catch drops that URI.
            if (uri.scheme.equals(StringDecoder.decode("",""), ignoreCase = false)) {
                try {
                    // The cache name is the URI hash plus the size, e.g. hash_100000, so the same
                    // URI at another maxSize gets its own file.
                    val cacheName = HashUtils.hashString(uri.toString()) + "_" + maxSize
                    val target = File(getCacheDirectory(context), cacheName)
                    files.add(compressImage(File(uri.path!!), target, maxSize).absolutePath)
                } catch (e: Exception) {
                    // Ignore
                }
            } else if (uri.scheme.equals(StringDecoder.decode("",""), ignoreCase = false)) {
                // For the second scheme the stream is first copied into the cache file, then
                // compressed onto itself.
                try {
                    val cacheName = HashUtils.hashString(uri.toString()) + "_" + maxSize
                    val target = File(getCacheDirectory(context), cacheName)
                    copyUriToFile(context, uri, target)
                    files.add(compressImage(target, target, maxSize).absolutePath)
                } catch (e: Exception) {
                    // Ignore
                }
            }
        }
        // URIs matching neither scheme are left out without notice; the emitter gets only what
        // succeeded.
        emitter.onSuccess(files)
    }

    fun getCacheFile(context: Context, dirName: String): File {
        // The external cache is used when the storage state equals the decoded string or the
        // storage is not removable. Since externalCacheDir can itself be null, the internal cache
        // dir is the fallback.
        val externalDir = if (StringDecoder.decode("","") == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir
        } else {
            null
        }
        val baseDir = externalDir ?: context.cacheDir
        return File(baseDir, dirName)
    }

    fun getCacheDirectory(context: Context): File {
        if (cacheDir != null) {
            return cacheDir!!
        }
        val file = getCacheFile(context, StringDecoder.decode("",""))
        cacheDir = file
        // The result of mkdirs is ignored, so a directory that cannot be created only shows up
        // later as a failed write in compressImage.
        ensureCacheDirectory()
        return file
    }

    @JvmStatic
    fun ensureCacheDirectory() {
        cacheDir?.let { dir ->
            dir.mkdirs()
        }
    }

    fun compressImage(sourceFile: File, targetFile: File, maxSize: Int): File {
        // A maxSize of zero or less skips compression and returns the source unchanged.
        if (maxSize <= 0) {
            return sourceFile
        }
        val originalSize = sourceFile.length()
        val options = BitmapFactory.Options().apply {
            inScaled = false
            // maxSize is compared with the file length in bytes. With maxSize 100000, a
            // 900000-byte file (over 800000) is decoded at 1/4 per side, a 150000-byte file at
            // 1/2, and anything up to 100000 at full size.
            if (originalSize > maxSize * 8) {
                inSampleSize = 4
            } else if (originalSize > maxSize) {
                inSampleSize = 2
            }
        }
        val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, options)
        try {
            // The decoded suffix is appended unless the name already ends with it, so the file
            // written can differ from targetFile.
            val finalFile = if (targetFile.name.endsWith(StringDecoder.decode("",""))) targetFile else File(targetFile.parentFile, targetFile.name + StringDecoder.decode("",""))
            val outputStream: OutputStream = FileOutputStream(finalFile)
            val compressed = outputStream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // If compress returns false or throws, the source path is returned. A null bitmap from
            // decodeFile also throws here and ends in the catch.
            return if (compressed) finalFile else sourceFile
        } catch (e: Exception) {
            return sourceFile
        }
    }

    /**
     * Streams the content through Okio into targetFile and overwrites it; the sink is closed
     * before the source. A null stream from the resolver returns without writing anything.
     */
    @Throws(IOException::class)
    fun copyUriToFile(context: Context, uri: Uri, targetFile: File) {
        val inputStream = context.contentResolver.openInputStream(uri)
        if (inputStream != null) {
            val source: Source = Okio.source(inputStream)
            try {
                val sink: BufferedSink = Okio.buffer(Okio.sink(targetFile))
                try {
                    sink.writeAll(source)
                } finally {
                    sink.close()
                }
            } finally {
                source.close()
            }
        }
    }
}
