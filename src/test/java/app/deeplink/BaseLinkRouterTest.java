package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pu.teenpatti.cup.android.activity.WebPageDispatchActivity;

/** The app's own routes have blank schemes, hosts and paths, which match no link: the rules are shown on routes given here. */
@RunWith(RobolectricTestRunner.class)
public class BaseLinkRouterTest {

    @Test
    public void linksOfAllowedSchemesRouteByHostAndPath() {
        Context context = RuntimeEnvironment.getApplication();
        List<BaseLinkRouter> inits = new ArrayList<>();
        BaseLinkRouter router = new BaseLinkRouter();
        router.getSchemes().add("app");
        router.getListeners().add(inits::add);
        router.addRoute("page/*", WebPageDispatchActivity.class, "host");

        // another scheme is turned away before the routes are initialised
        assertNull(router.resolveIntent(context, Uri.parse("https://host/page/7"), null));
        // The https link was turned away before route setup, so the listener was not called.
        assertEquals(0, inits.size());

        Uri link = Uri.parse("app://host/page/7");
        Intent intent = router.resolveIntent(context, link, null);
        assertEquals(WebPageDispatchActivity.class.getName(), intent.getComponent().getClassName());
        // A new intent targets the route's activity and carries the link as its data.
        assertEquals(link, intent.getData());

        Intent base = new Intent().putExtra("from", "push");
        // Given a base intent, the router returns that same object rather than a new one.
        assertSame(base, router.resolveIntent(context, link, base));
        assertNull(router.resolveIntent(context, Uri.parse("app://host/other/7"), null));
        assertNull(router.resolveIntent(context, Uri.parse("app://elsewhere/page/7"), null));
        // Several resolves gave one initialisation: routes are set up once, on the first link of
        // an allowed scheme.
        assertEquals(1, inits.size());
    }
}
