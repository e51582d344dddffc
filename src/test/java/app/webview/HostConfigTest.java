/*
 * Tests how HostConfig.applyConfig reaches the web view's host rules. Applied hosts are stored in
 * PrefsStore, and WebViewConfig sees them only after WebBrowserManager.initialize runs. Each test
 * therefore applies a config, initializes, and then checks isHostAllowed and getExtraUrls. The
 * @After method applies an empty config and initializes again, so no host carries over into
 * another test.
 */
package app.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {

    @After
    public void clearConfig() throws Exception {
        HostConfig.INSTANCE.applyConfig(new JSONObject());
        WebBrowserManager.INSTANCE.initialize();
    }

    // The config's keys are blank constants: {"": {"": [hosts]}}.
    private void apply(String host) throws Exception {
        HostConfig.INSTANCE.applyConfig(new JSONObject().put("", new JSONObject().put("", new JSONArray().put(host))));
    }

    /** Applied hosts are persisted, and the browser configured afterwards trusts them and lists them as extra. */
    @Test
    public void appliedHostsReachTheBrowser() throws Exception {
        apply("pay.example.com");
        // The host is in prefs right after applyConfig, before any browser setup.
        assertTrue(PrefsStore.getInstance(RuntimeEnvironment.getApplication()).getStringSet("", null).contains("pay.example.com"));

        WebBrowserManager.INSTANCE.initialize();
        assertTrue(WebViewConfig.getInstance().isHostAllowed("https://pay.example.com/checkout"));
        assertTrue(Arrays.asList(WebViewConfig.getInstance().getExtraUrls()).contains("pay.example.com"));
    }

    /** A later config without a host revokes it, also once startup has restored the stored hosts. */
    @Test
    public void laterConfigRevokesHost() throws Exception {
        apply("old.example.com");
        // As HostConfig's startup does; both host sets share the blank key
        Set<String> stored = PrefsStore.getInstance(RuntimeEnvironment.getApplication()).getStringSet("", null);
        // With old.example.com in both saved sets, the next apply must drop it from them and from
        // prefs.
        HostConfig.INSTANCE.getSavedTrustedHosts().addAll(stored);
        HostConfig.INSTANCE.getSavedExtraHosts().addAll(stored);
        apply("new.example.com");
        assertFalse(PrefsStore.getInstance(RuntimeEnvironment.getApplication()).getStringSet("", null).contains("old.example.com"));

        WebBrowserManager.INSTANCE.initialize();
        assertFalse(WebViewConfig.getInstance().isHostAllowed("https://old.example.com/"));
        assertTrue(WebViewConfig.getInstance().isHostAllowed("https://new.example.com/"));
        assertFalse(Arrays.asList(WebViewConfig.getInstance().getExtraUrls()).contains("old.example.com"));
    }

    // Host allow rule: only the listed hosts, matched on the URL's host; a URL without a host is not allowed.
    @Test
    public void hostAllowRule() throws Exception {
        apply("pay.example.com");
        WebBrowserManager.INSTANCE.initialize();
        WebViewConfig config = WebViewConfig.getInstance();
        // Matching ignores the host's case and accepts http as well as https.
        assertTrue(config.isHostAllowed("http://PAY.example.com"));
        // The listed host appearing in the path does not count; only the URL's host is compared.
        assertFalse(config.isHostAllowed("https://evil.example.com/pay.example.com"));
        // A subdomain of a listed host is refused, so the match is exact rather than by suffix.
        assertFalse(config.isHostAllowed("https://shop.pay.example.com/"));
        // A URL with no host is refused, and so is null on the next line.
        assertFalse(config.isHostAllowed("about:blank"));
        assertFalse(config.isHostAllowed(null));
    }
}
