/*
 * Checks that MainActivity starts the Capacitor bridge with the app's plugins, answers the web
 * layer, and forwards lifecycle callbacks, new intents, configuration changes, activity results
 * and permission results to registered plugins. A probe plugin records each forwarded callback in
 * a static list. startWithProbe clears that list and the captured WebLayer scripts, then builds a
 * fresh activity with the probe registered. The last test saves a pending call, recreates the
 * activity from the saved Bundle, and expects the call and its options to come back.
 */
package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    /** A plugin that records what the activity forwards to it. */
    @CapacitorPlugin(name = "Probe", requestCodes = {7})
    public static class ProbePlugin extends Plugin {
        // Static so the test reads it directly; startWithProbe clears it before each run.
        static final List<String> heard = new ArrayList<>();
        static Bundle restored;

        @Override public void handleOnStart() { heard.add("start"); }
        @Override public void handleOnResume() { heard.add("resume"); }
        @Override public void handleOnPause() { heard.add("pause"); }
        @Override public void handleOnStop() { heard.add("stop"); }
        @Override public void handleOnRestart() { heard.add("restart"); }
        @Override public void handleOnDestroy() { heard.add("destroy"); }
        @Override public void handleOnNewIntent(Intent intent) { heard.add("intent " + intent.getAction()); }
        @Override public void handleOnConfigurationChanged(android.content.res.Configuration c) { heard.add("configuration"); }
        @Override public void handleOnActivityResult(int request, int result, Intent data) { heard.add("result " + request); }
        @Override public void handleRequestPermissionsResult(int request, String[] p, int[] g) { heard.add("permission " + request); }
        @Override public void restoreState(Bundle state) { restored = state; }

        @PluginMethod
        public void fail(PluginCall call) {
            // Lets a test see that an exception thrown in a plugin method becomes a rejected reply
            // carrying its message.
            throw new IllegalStateException("probe failed");
        }
    }

    private MainActivity startWithProbe(Bundle saved) {
        ProbePlugin.heard.clear();
        WebLayer.SCRIPTS.clear();
        ActivityController<MainActivity> probed = Robolectric.buildActivity(MainActivity.class);
        // Registered before setup, so the probe is among the plugins when the activity builds its
        // bridge.
        probed.get().registerPlugin(ProbePlugin.class);
        // Stores the inherited controller so the test drives this activity's lifecycle; with a
        // saved Bundle, setup restores from it.
        controller = saved == null ? probed.setup() : probed.setup(saved);
        return probed.get();
    }

    @Test
    public void startsTheBridgeWithItsPluginsAndAnswersTheWebLayer() throws Exception {
        assertNotNull(activity.bridge);
        // Expected plugin ids in registration order, with Capacitor's App plugin last.
        assertEquals(
            List.of("FlapyStorage", "FlapyAuth", "FlapyIntegrity", "FlapyNotifications", "FlapyRewarded", "FlapyAudio",
                "FlapyUpdates", "PlayBilling", "App"),
            new ArrayList<>(activity.bridge.v.keySet()));
        assertSame(activity.bridge, ((com.getcapacitor.CapacitorWebView) activity.bridge.k).bridge);
        assertEquals(R.style.AppTheme_NoActionBar, activity.getThemeResId());

        JSONObject reply = call("FlapyUpdates", "info", "{}");
        assertTrue(reply.getBoolean("success"));
        assertEquals("1.25.2", reply.getJSONObject("data").getString("versionName"));

        // An unknown plugin and an unknown method on a known plugin both reply UNIMPLEMENTED.
        assertEquals("UNIMPLEMENTED", call("Nope", "info", "{}").getJSONObject("error").getString("code"));
        assertEquals("UNIMPLEMENTED", call("FlapyUpdates", "storeIntent", "{}").getJSONObject("error").getString("code"));
    }

    @Test
    public void aThrowingMethodIsRejectedWithItsMessage() throws Exception {
        activity = startWithProbe(null);
        JSONObject reply = call("Probe", "fail", "{}");
        assertFalse(reply.getBoolean("success"));
        assertEquals("probe failed", reply.getJSONObject("error").getString("message"));
    }

    @Test
    public void lifecycleEventsReachThePlugins() throws Exception {
        activity = startWithProbe(null);
        // The first intent forwarded at startup has no action, so it is recorded as "intent null".
        assertEquals(List.of("intent null", "start", "resume"), ProbePlugin.heard);
        assertTrue(MainActivity.resumed);
        controller.pause().stop();
        // MainActivity.resumed reads false once the activity has been paused and stopped.
        assertFalse(MainActivity.resumed);
        settle(activity);
        List<JSONObject> states = events("appStateChange");
        // After settling, the latest appStateChange reports the backgrounded app as inactive.
        assertEquals(false, states.get(states.size() - 1).getBoolean("isActive"));
        controller.restart().resume();
        controller.newIntent(new Intent("open"));
        // A rotation reaches the plugins; the activity is not recreated.
        android.content.res.Configuration rotated = new android.content.res.Configuration(activity.getResources().getConfiguration());
        rotated.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        activity.onActivityResult(7, 0, null);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        controller.pause().stop().destroy();
        // restart runs start and resume again, so both appear twice before the new intent.
        assertEquals(
            List.of("intent null", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "intent open", "configuration", "result 7", "permission 7", "pause", "stop", "destroy"),
            ProbePlugin.heard);
        settle(activity);
        states = events("appStateChange");
        // Four state changes in all: active at start, inactive in the background, active again,
        // and inactive before destroy.
        assertEquals(List.of(true, false, true, false), states.stream().map(s -> s.optBoolean("isActive")).toList());
        assertFalse(activity.bridge.r.isAlive());
    }

    @Test
    public void aPendingCallIsSavedAndRestoredInTheRecreatedActivity() throws Exception {
        activity = startWithProbe(null);
        Plugin probe = activity.bridge.v.get("Probe").g;
        // A pending call with callback id 9, method pick and a kind option, so the bridge has a
        // call to keep in the saved state.
        probe.saveCall(new PluginCall(activity.bridge.q, "Probe", "9", "pick", new JSObject().put("kind", "photo")));
        Bundle saved = new Bundle();
        // saveInstanceState before destroy is what puts the pending call into saved.
        controller.pause().stop().saveInstanceState(saved).destroy();

        activity = startWithProbe(saved);
        PluginCall restored = activity.bridge.y;
        assertEquals("Probe", restored.b);
        assertEquals("pick", restored.d);
        // The restored call keeps the kind option it was saved with.
        assertEquals("photo", restored.getString("kind", null));
        // The probe's restoreState receives the saved options as a JSON string under the key
        // options.
        assertEquals("{\"kind\":\"photo\"}", ProbePlugin.restored.getString("options"));
    }
}
