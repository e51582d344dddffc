/*
 * Tests FileChooser's gallery and camera requests, and ImageResizer. request subscribes to
 * requestFiles and idles the main looper so that the picker is started. result hands the started
 * activity's request code and a chosen result to PluginRegistry, which routes it back to the
 * waiting request. The WebViewFragmentTest shadow and its answer helper supply the chooser
 * parameters and register an app for a given intent.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.ImageResizer;
import app.core.PluginRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewFragmentTest.ShadowFileChooserParams.class)
public class FileChooserTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** FileProvider keeps each authority's roots statically; Robolectric gives every test new directories. */
    static void resetFileProviderRoots() throws Exception {
        // The field is private, so it is reached by reflection and its map is emptied in place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private List<List<Uri>> request(boolean camera) {
        List<List<Uri>> got = new ArrayList<>();
        FileChooser.INSTANCE.requestFiles(activity, camera).subscribe(got::add, Throwable::printStackTrace);
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private void result(int resultCode, Intent data) {
        // The request code is taken from the activity FileChooser started, so the result reaches
        // its pending request.
        PluginRegistry.INSTANCE.dispatchActivityResult(activity, shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The gallery's pick comes back through the activity result, then a file over the size limit is halved.
     * ImageResizer's accepted schemes are blank constants, so the picked URI carries a blank scheme.
     */
    @Test
    public void pickAndResize() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400x400 JPEG at full quality gives a file large enough that half its length forces
            // a resize.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Uri picked = Uri.parse(":" + photo.getPath());
        WebViewFragmentTest.answer(activity, new Intent("").setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""));

        List<List<Uri>> got = request(false);
        result(Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of(picked), got.get(0));

        List<List<String>> paths = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The limit is half the photo's length in bytes, and a latch waits up to 5 s for the
        // resized paths before asserting.
        ImageResizer.INSTANCE.resizeImages(activity, got.get(0), (int) photo.length() / 2).subscribe(p -> {
            paths.add(p);
            done.countDown();
        }, Throwable::printStackTrace);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // 200 px wide: the 400 px image was halved in width to come under the limit.
        assertEquals(200, BitmapFactory.decodeFile(paths.get(0).get(0)).getWidth());
    }

    // No picker app: an empty list. Camera: the taken photo's BasicFileProvider URI, or an empty list when cancelled.
    @Test
    public void chooserBranches() throws Exception {
        resetFileProviderRoots();
        // No activity answers the picker intent yet, so the request answers one empty list.
        assertEquals(List.of(List.of()), request(false));

        WebViewFragmentTest.answer(activity, new Intent(""));
        List<List<Uri>> got = request(true);
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra("");
        // The camera's output URI uses the app's package name as the FileProvider authority.
        assertEquals(activity.getPackageName(), output.getAuthority());
        result(Activity.RESULT_OK, null);
        // RESULT_OK with no data still answers the output URI that was handed to the camera.
        assertEquals(List.of(List.of(output)), got);

        got = request(true);
        result(Activity.RESULT_CANCELED, null);
        assertEquals(List.of(List.of()), got);
    }
}
