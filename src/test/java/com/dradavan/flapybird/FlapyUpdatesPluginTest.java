/*
 * Checks two FlapyUpdates methods through the bridge. info reports the build's version and an
 * install channel, which depends on the installer recorded for the package. openStore first
 * targets the Play Store app, then falls back to any handler of the web link, and otherwise fails
 * with UPDATE_STORE_UNAVAILABLE. The second test walks openStore through all three outcomes by
 * changing what the shadow package manager can resolve.
 */
package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.json.JSONObject;
import org.junit.Test;

public class FlapyUpdatesPluginTest extends AppTest {

    @Test
    public void infoReportsTheBuildAndTheInstallChannel() throws Exception {
        JSONObject info = call("FlapyUpdates", "info", "{}").getJSONObject("data");
        assertEquals(69, info.getInt("versionCode"));
        assertEquals("1.25.2", info.getString("versionName"));
        // With no installer recorded the channel is direct; recording com.android.vending as
        // installer turns it to play.
        assertEquals("direct", info.getString("channel"));

        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, "com.android.vending");
        assertEquals("play", call("FlapyUpdates", "info", "{}").getJSONObject("data").getString("channel"));
    }

    @Test
    public void openStorePrefersThePlayStoreAndFallsBackToTheWebLink() throws Exception {
        call("FlapyUpdates", "openStore", "{}");
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The first attempt targets the Play Store package with the STORE_URL link.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Uri.parse(FlapyUpdatesPlugin.STORE_URL), store.getData());

        // No Play Store app: the link opens in whatever handles it.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(FlapyUpdatesPlugin.STORE_URL));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        call("FlapyUpdates", "openStore", "{}");
        // The fallback intent has no package, so any handler of the link may open it.
        assertNull(shadowOf(activity).getNextStartedActivity().getPackage());

        // With the browser removed too, nothing resolves and openStore replies with an error code
        // instead of throwing.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(web, "org.example.browser");
        JSONObject none = call("FlapyUpdates", "openStore", "{}");
        assertFalse(none.getBoolean("success"));
        assertEquals("UPDATE_STORE_UNAVAILABLE", none.getJSONObject("error").getString("code"));
    }
}
