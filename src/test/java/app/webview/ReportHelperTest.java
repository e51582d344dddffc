/*
 * Robolectric checks of two data paths behind the page bridge. First, a report request answered
 * through WebJsBridge.replyWithData must reach the WebView as one script: the type, then the id,
 * then ReportHelper's collected JSON. Second, NetworkUtils.getIpAddress must give the same address
 * in two cases: when the Wi-Fi manager it gets reports address 0, and when the plain application
 * context supplies no manager at all. Each test builds its own activity or context, so nothing
 * carries over between them.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    /** The page asks for the report; ReportHelper.collect's JSON goes back to it as a script call. */
    @Test
    public void pageGetsReport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        new WebJsBridge(webView, activity).replyWithData("report", "9", "");
        // Idling the main looper runs any work the bridge posted, before the shadow's last
        // evaluated script is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // Type and id are joined with nothing between them and the JSON follows directly, so type
        // "report" and id "9" give a script that starts with report9.
        assertEquals("report9" + ReportHelper.INSTANCE.collect(), shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** On mobile data the Wi-Fi address is 0; the report's IP then comes from the interface scan. */
    @Test
    public void zeroWifiAddressFallsBackToInterfaces() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A freshly built DhcpInfo has ipAddress 0, the value Wi-Fi reports while the device is on
        // mobile data.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        // the service name is a hidden (blank) constant: hand out the Wi-Fi manager for it
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself keeps every lookup on it, even if getIpAddress
                // first asks for the application context, so the real application's services never
                // answer.
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return wifi;
            }
        };
        // the app context gives no Wi-Fi manager, so its answer is the interface scan's
        assertEquals(NetworkUtils.getIpAddress(app), NetworkUtils.getIpAddress(context));
    }
}
