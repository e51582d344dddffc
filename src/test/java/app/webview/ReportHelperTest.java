package app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    /** Job 14: the page asks for the report; ReportHelper.collect's JSON goes back to it as a script call. */
    @Test
    public void pageGetsReport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        new WebJsBridge(webView, activity).replyWithData("report", "9", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("report9" + ReportHelper.INSTANCE.collect(), shadowOf(webView).getLastEvaluatedJavascript());
    }
}
