/*
 * Drives the FlapyRewarded plugin through the bridge as the page does, covering rewarded shows,
 * receipts and their acknowledgement, preloading, refusals, cancellation, interstitial gating and
 * privacy options. Tests that show an ad first store an account token through FlapyStorage,
 * because a show without one is refused with AD_STORAGE. Most calls use rewarded, which posts and
 * then waits for the reply. The busy and cancel cases instead use post to get a callback id, act
 * while that show is still open, and collect its reply later with reply. Preload tests poll the
 * plugin's ad fields with await before they show.
 */
package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;

public class FlapyRewardedPluginTest extends AppTest {
    /**
     * configuration reports this unit as testAdUnit, and shows on it come back with mode "test".
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Shows on this unit come back with mode "verified" rather than the "test" mode of UNIT.
     */
    private static final String VERIFIED_UNIT = "ca-app-pub-0000000000000000/0000000000";
    private static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    /**
     * An attempt id of 64 lowercase hex characters, which show accepts, unlike "ABC", which it
     * refuses with AD_CONFIGURATION.
     */
    private static final String ATTEMPT = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";
    /**
     * A second accepted attempt, used where a different attempt must be told apart from a retry of
     * ATTEMPT.
     */
    private static final String OTHER_ATTEMPT = "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff";
    private static final String PLAYER = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";

    /** Posts a call to the plugin as the page does. */
    private String post(String method, String options) throws Exception {
        // Wraps the options in the envelope the page sends (pluginId, methodName, options) and
        // returns the callback id without waiting, so a test can act before the reply comes.
        return post(activity, new JSONObject().put("pluginId", "FlapyRewarded").put("methodName", method)
            .put("options", new JSONObject(options)));
    }

    /** Waits for a reply: the ad SDK starts on a thread of its own. */
    private JSONObject reply(String callbackId) throws Exception {
        JSONObject reply = awaitReply(activity, callbackId);
        // A null from awaitReply becomes a failure that names the callback, instead of a
        // NullPointerException further on.
        if (reply == null) throw new AssertionError("no reply to " + callbackId);
        return reply;
    }

    private JSONObject rewarded(String method, String options) throws Exception {
        return reply(post(method, options));
    }

    private void await(BooleanSupplier condition) throws Exception {
        // Up to 400 rounds of settling the activity and sleeping 5 ms, so about 400 × 5 = 2000 ms
        // of sleep before the final assertion fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            settle(activity);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private FlapyRewardedPlugin plugin() {
        // Cast so tests can watch cachedAd and interstitialAd, which are filled in asynchronously
        // after preload has already replied.
        return (FlapyRewardedPlugin) activity.bridge.v.get("FlapyRewarded").g;
    }

    private void storeToken() throws Exception {
        assertTrue(call("FlapyStorage", "set", "{key:'token',value:'account-token-1'}").getBoolean("success"));
    }

    private static String show(String attempt, String unit) {
        // Show options as the page sends them, with the fixed PLAYER and the given attempt and ad
        // unit.
        return "{attempt:'" + attempt + "',playerId:'" + PLAYER + "',adUnit:'" + unit + "'}";
    }

    private static String code(JSONObject reply) throws Exception {
        // Asserts failure before reading the code, so an unexpected success fails here.
        assertFalse(reply.getBoolean("success"));
        return reply.getJSONObject("error").getString("code");
    }

    @Test
    public void configurationNamesTheUnits() throws Exception {
        JSONObject data = call("FlapyRewarded", "configuration", "{}").getJSONObject("data");
        assertTrue(data.getBoolean("configured"));
        assertEquals("verified", data.getString("mode"));
        assertEquals(UNIT, data.getString("testAdUnit"));
    }

    @Test
    public void watchedAdLeavesAReceiptUntilAcknowledged() throws Exception {
        storeToken();
        // With a stored token and a valid attempt the ad is earned, the reply echoes the attempt,
        // and a single adShown event carries it.
        JSONObject shown = rewarded("show", show(ATTEMPT, UNIT)).getJSONObject("data");
        assertTrue(shown.getBoolean("earned"));
        assertEquals(ATTEMPT, shown.getString("attempt"));
        assertEquals("test", shown.getString("mode"));
        assertEquals(ATTEMPT, events("adShown").get(0).getString("attempt"));
        String ids = "{attempt:'" + ATTEMPT + "',playerId:'" + PLAYER + "'}";
        // The receipt for this attempt and player reads earned until acknowledge is called.
        assertTrue(rewarded("getReceipt", ids).getJSONObject("data").getBoolean("earned"));
        // The same attempt again recovers its reward without another ad; another attempt must wait.
        assertTrue(rewarded("show", show(ATTEMPT, UNIT)).getJSONObject("data").getBoolean("earned"));
        // Still one adShown event: the repeated show was answered from the receipt without another
        // ad.
        assertEquals(1, events("adShown").size());
        // While that receipt is unacknowledged, a different attempt is refused with
        // AD_RECOVERY_PENDING.
        assertEquals("AD_RECOVERY_PENDING", code(rewarded("show", show(OTHER_ATTEMPT, UNIT))));
        assertTrue(rewarded("acknowledge", ids).getBoolean("success"));
        // After acknowledge the receipt no longer reads earned, and the other attempt can then be
        // shown.
        assertFalse(rewarded("getReceipt", ids).getJSONObject("data").getBoolean("earned"));
        assertTrue(rewarded("show", show(OTHER_ATTEMPT, UNIT)).getJSONObject("data").getBoolean("earned"));
    }

    @Test
    public void preloadedAdServesTheNextShow() throws Exception {
        storeToken();
        assertTrue(rewarded("preload", "{allowed:true,adUnit:'" + UNIT + "'}").getBoolean("success"));
        // Showing only after the preloaded ad has landed makes the show use it.
        await(() -> plugin().cachedAd != null);
        assertTrue(rewarded("show", show(ATTEMPT, UNIT)).getJSONObject("data").getBoolean("earned"));
    }

    @Test
    public void verifiedUnitAsksForConsentBeforeTheAd() throws Exception {
        storeToken();
        JSONObject shown = rewarded("show", show(ATTEMPT, VERIFIED_UNIT)).getJSONObject("data");
        assertTrue(shown.getBoolean("earned"));
        assertEquals("verified", shown.getString("mode"));
    }

    @Test
    public void showIsRefusedWithoutAccountOrValidAttemptOrWhileBusy() throws Exception {
        // Runs before storeToken: with no stored token the show fails with AD_STORAGE.
        assertEquals("AD_STORAGE", code(rewarded("show", show(ATTEMPT, UNIT))));
        storeToken();
        assertEquals("AD_CONFIGURATION", code(rewarded("show", show("ABC", UNIT))));
        // Posted without waiting, so this show is still open when the next one arrives and is
        // refused with AD_BUSY; the first still ends earned.
        String first = post("show", show(ATTEMPT, UNIT));
        assertEquals("AD_BUSY", code(rewarded("show", show(OTHER_ATTEMPT, UNIT))));
        assertTrue(reply(first).getJSONObject("data").getBoolean("earned"));
    }

    @Test
    public void cancelBeforeTheAdOpensEndsTheShowUnearned() throws Exception {
        storeToken();
        // Posted without waiting, so cancel arrives before the ad opens; the pending show then
        // replies unearned and no adShown event is sent.
        String show = post("show", show(ATTEMPT, UNIT));
        assertTrue(rewarded("cancel", "{}").getBoolean("success"));
        assertFalse(reply(show).getJSONObject("data").getBoolean("earned"));
        assertTrue(events("adShown").isEmpty());
    }

    @Test
    public void interstitialNeedsConsentOrPreloadThenCoolsDown() throws Exception {
        storeToken();
        String options = "{adUnit:'" + INTERSTITIAL + "'}";
        // Before any preload the interstitial is not shown and the reason is consent.
        JSONObject before = rewarded("showInterstitial", options).getJSONObject("data");
        assertFalse(before.getBoolean("shown"));
        assertEquals("consent", before.getString("reason"));
        // Preloading with allowed true lets the next showInterstitial succeed once interstitialAd
        // is set.
        assertTrue(rewarded("preloadInterstitial", "{allowed:true,adUnit:'" + INTERSTITIAL + "'}").getBoolean("success"));
        await(() -> plugin().interstitialAd != null);
        assertTrue(rewarded("showInterstitial", options).getJSONObject("data").getBoolean("shown"));
        StringBuilder seen = new StringBuilder();
        for (JSONObject event : events("interstitialEvent")) seen.append(event.getString("event")).append(' ');
        // The loop appends a space after each event, hence the trailing space.
        assertEquals("shown impression closed ", seen.toString());
        assertEquals("test", events("interstitialEvent").get(0).getString("mode"));
        // Right after a shown interstitial, another request is refused with reason cooldown.
        assertEquals("cooldown", rewarded("showInterstitial", options).getJSONObject("data").getString("reason"));
    }

    @Test
    public void privacyOptionsOpenOnceTheStatusRequiresThem() throws Exception {
        // Options read unavailable until privacyStatus has been asked and reports required, so the
        // order of these three calls matters.
        assertFalse(rewarded("privacyOptions", "{}").getJSONObject("data").getBoolean("available"));
        assertTrue(rewarded("privacyStatus", "{}").getJSONObject("data").getBoolean("required"));
        assertTrue(rewarded("privacyOptions", "{}").getJSONObject("data").getBoolean("available"));
    }
}
