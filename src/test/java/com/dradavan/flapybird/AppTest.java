package com.dradavan.flapybird;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.getcapacitor.MessageHandler;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Starts MainActivity as the host does and plays the web layer: posts messages, reads what comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLayer.class)
public abstract class AppTest {
    private static int nextCallback;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The host's part: what the platform gives the app on a phone. */
    public static void prepareHost(Context context) {
        host.AndroidKeyStoreProvider.install();
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @Before
    public void startApp() {
        prepareHost(RuntimeEnvironment.getApplication());
        WebLayer.SCRIPTS.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Posts one message as the page does; returns its callback id. */
    public static String post(MainActivity activity, JSONObject message) throws Exception {
        if (!message.has("callbackId")) message.put("callbackId", String.valueOf(++nextCallback));
        MessageHandler handler = (MessageHandler) shadowOf(activity.bridge.k).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        return message.getString("callbackId");
    }

    /** Runs the plugin thread and the main thread until nothing more is due. */
    public static void settle(MainActivity activity) throws InterruptedException {
        int seen = -1;
        for (int round = 0; round < 200 && seen != WebLayer.SCRIPTS.size(); round++) {
            seen = WebLayer.SCRIPTS.size();
            if (activity.bridge.r.isAlive()) shadowOf(activity.bridge.r.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(round < 2 ? 0 : 5);
        }
    }

    /** Every message that reached the web view so far, as the page reads it. */
    public static List<JSONObject> received() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String script : WebLayer.SCRIPTS) {
            String json = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
            messages.add(new JSONObject(json));
        }
        return messages;
    }

    /** Calls a plugin method from the web layer and returns its reply (null while none came). */
    protected JSONObject call(String pluginId, String methodName, String options) throws Exception {
        JSONObject message = new JSONObject().put("pluginId", pluginId).put("methodName", methodName)
            .put("options", new JSONObject(options));
        return awaitReply(activity, post(activity, message));
    }

    /** Settles until the reply to this callback has reached the web view, for about two seconds (null if none comes). */
    public static JSONObject awaitReply(MainActivity activity, String callbackId) throws Exception {
        for (int i = 0; i < 400; i++) {
            settle(activity);
            for (JSONObject reply : received()) {
                if (callbackId.equals(reply.optString("callbackId"))) return reply;
            }
            Thread.sleep(5);
        }
        return null;
    }

    protected List<JSONObject> events(String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject message : received()) {
            if (eventName.equals(message.optString("eventName"))) events.add(message.getJSONObject("data"));
        }
        return events;
    }
}
