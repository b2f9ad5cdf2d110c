package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import androidx.credentials.CredentialManager;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;

public class FlapyAuthPluginTest extends AppTest {
    private static final String CLIENT = "1234-abc.apps.googleusercontent.com";

    private String signIn(String clientId) throws Exception {
        String id = post(activity, new JSONObject().put("pluginId", "FlapyAuth").put("methodName", "signInGoogle")
            .put("options", new JSONObject().put("clientId", clientId)));
        settle(activity);
        return id;
    }

    /** The user picks an account on the sheet. */
    private void pick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CredentialManager.PICK_MILLIS));
        settle(activity);
    }

    private static JSONObject reply(String callbackId) throws Exception {
        JSONObject found = null;
        for (JSONObject message : received()) {
            if (callbackId.equals(message.optString("callbackId"))) {
                assertNull("answered twice", found);
                found = message;
            }
        }
        return found;
    }

    @Test
    public void signInResolvesWithAnIdTokenForTheClientAndIsBusyWhileOpen() throws Exception {
        String open = signIn(CLIENT);
        assertNull(reply(open));
        JSONObject busy = call("FlapyAuth", "signInGoogle", "{\"clientId\":\"" + CLIENT + "\"}");
        assertEquals("SIGN_IN_BUSY", busy.getJSONObject("error").getString("code"));

        pick();
        String token = reply(open).getJSONObject("data").getString("idToken");
        JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
        assertEquals(CLIENT, claims.getString("aud"));

        // The finished sign-in no longer blocks the next one.
        String next = signIn(CLIENT);
        pick();
        assertTrue(reply(next).getBoolean("success"));
    }

    @Test
    public void aMalformedClientIdIsAConfigurationError() throws Exception {
        JSONObject reply = call("FlapyAuth", "signInGoogle", "{\"clientId\":\"1234.example.com\"}");
        assertEquals("SIGN_IN_CONFIGURATION", reply.getJSONObject("error").getString("code"));
    }

    @Test
    public void cancelSettlesTheOpenSignInOnceAsCancelled() throws Exception {
        String open = signIn(CLIENT);
        assertTrue(call("FlapyAuth", "cancel", "{}").getBoolean("success"));
        assertTrue(reply(open).getJSONObject("data").getBoolean("cancelled"));
        pick(); // the sheet's late answer is not sent: reply() fails on a second one
        reply(open);
    }

    @Test
    public void signOutClosesTheOpenSignInAndResolves() throws Exception {
        String open = signIn(CLIENT);
        assertTrue(call("FlapyAuth", "signOut", "{}").getBoolean("success"));
        assertTrue(reply(open).getJSONObject("data").getBoolean("cancelled"));
    }
}
