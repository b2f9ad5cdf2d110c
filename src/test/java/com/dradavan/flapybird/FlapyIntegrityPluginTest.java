package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest;
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;

public class FlapyIntegrityPluginTest extends AppTest {
    private int calls;

    @Test
    public void attestIsRejectedAtItsBlankedChecks() throws Exception {
        JSONObject reply = call("FlapyIntegrity", "attest", "{\"requestHash\":\"q1w2e3r4\",\"cloudProjectNumber\":\"123456789012\"}");
        assertFalse(reply.getBoolean("success"));
        assertEquals("INTEGRITY_REQUEST", reply.getJSONObject("error").getString("code"));

        // Empty fields pass the checks and fail at parsing the project number; the bridge rejects the exception.
        JSONObject empty = call("FlapyIntegrity", "attest", "{}").getJSONObject("error");
        assertFalse(empty.has("code"));
        assertTrue(empty.getString("message"), empty.getString("message").contains("For input string"));
        assertNull(preparing());
    }

    @Test
    public void aPreparedSessionServesTokensForAnHourAndPerProject() throws Exception {
        PluginCall first = newCall();
        prepareAndRequest(42L, "hash-1", first);
        Object session = preparing();
        assertEquals(token(42L, "hash-1"), reply(first).getJSONObject("data").getString("token"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        PluginCall reused = newCall();
        prepareAndRequest(42L, "hash-2", reused);
        assertSame(session, preparing());
        assertEquals(token(42L, "hash-2"), reply(reused).getJSONObject("data").getString("token"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        prepareAndRequest(42L, "hash-3", newCall());
        assertNotSame(session, preparing());

        session = preparing();
        PluginCall other = newCall();
        prepareAndRequest(7L, "hash-4", other);
        assertNotSame(session, preparing());
        assertEquals(token(7L, "hash-4"), reply(other).getJSONObject("data").getString("token"));
    }

    @Test
    public void failuresReleaseTheirSessionAndRejectUnavailable() throws Exception {
        prepareAndRequest(42L, "hash-1", newCall());
        Task<?> stale = (Task<?>) preparing();
        PluginCall prepareFailed = newCall();
        FlapyIntegrityPlugin.onPrepareFailed(plugin(), stale, prepareFailed, new IllegalStateException("prepare"));
        assertNull(preparing());
        assertUnavailable(reply(prepareFailed));

        prepareAndRequest(42L, "hash-2", newCall());
        Object current = preparing();
        PluginCall staleFailed = newCall();
        FlapyIntegrityPlugin.onTokenFailed(plugin(), stale, staleFailed, new IllegalStateException("token"));
        assertSame("a stale session's failure keeps the current one", current, preparing());
        assertUnavailable(reply(staleFailed));

        PluginCall tokenFailed = newCall();
        FlapyIntegrityPlugin.onTokenFailed(plugin(), (Task<?>) current, tokenFailed, new IllegalStateException("token"));
        assertNull(preparing());
        assertUnavailable(reply(tokenFailed));
    }

    private static void assertUnavailable(JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("success"));
        assertEquals("INTEGRITY_UNAVAILABLE", reply.getJSONObject("error").getString("code"));
    }

    private FlapyIntegrityPlugin plugin() {
        return (FlapyIntegrityPlugin) activity.bridge.v.get("FlapyIntegrity").g;
    }

    private PluginCall newCall() {
        return new PluginCall(activity.bridge.q, "FlapyIntegrity", "integrity-" + ++calls, "attest", new JSObject());
    }

    /** Runs attest's work past its blanked checks, on the main thread as attest posts it: no web-layer request gets there. */
    private void prepareAndRequest(long project, String hash, PluginCall call) throws Exception {
        for (Method method : FlapyIntegrityPlugin.class.getDeclaredMethods()) {
            Class<?>[] types = method.getParameterTypes();
            List<Class<?>> captured = List.of(long.class, String.class, PluginCall.class);
            if (!method.getName().startsWith("lambda$attest$") || !captured.containsAll(List.of(types))) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) args[i] = types[i] == long.class ? project : types[i] == String.class ? hash : call;
            method.setAccessible(true);
            method.invoke(plugin(), args);
        }
        settle(activity);
    }

    private Object preparing() throws Exception {
        Field field = FlapyIntegrityPlugin.class.getDeclaredField("preparing");
        field.setAccessible(true);
        return field.get(plugin());
    }

    private JSONObject reply(PluginCall call) throws Exception {
        JSONObject reply = awaitReply(activity, call.c);
        if (reply == null) throw new AssertionError("no reply to " + call.c);
        return reply;
    }

    /** The token the Play Integrity service gives for this project and request hash. */
    private String token(long project, String hash) {
        return IntegrityManagerFactory.createStandard(activity)
            .prepareIntegrityToken(PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(project).build()).getResult()
            .request(StandardIntegrityTokenRequest.builder().setRequestHash(hash).build()).getResult().token();
    }
}
