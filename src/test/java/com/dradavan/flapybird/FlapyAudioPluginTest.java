package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Looper;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

public class FlapyAudioPluginTest extends AppTest {

    /** Leaves out the "foreground" that the start's resume tells. */
    @Before
    public void forgetTheStart() throws Exception {
        settle(activity);
        WebLayer.SCRIPTS.clear();
    }

    private ShadowAudioManager audio() {
        return shadowOf(activity.getSystemService(AudioManager.class));
    }

    private boolean requestFocus() throws Exception {
        return call("FlapyAudio", "requestFocus", "{}").getJSONObject("data").getBoolean("granted");
    }

    /** The system tells the app's focus listener of a change (on the main thread, as the request asked). */
    private void focusChange(AudioManager.OnAudioFocusChangeListener listener, int change) throws Exception {
        listener.onAudioFocusChange(change);
        settle(activity);
    }

    @Test
    public void requestFocusIsGrantedOnceAndThenAnsweredFromTheHeldFocus() throws Exception {
        assertTrue(requestFocus());
        AudioFocusRequest first = audio().getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, first.getFocusGain());
        assertTrue(requestFocus());
        assertSame(first, audio().getLastAudioFocusRequest().audioFocusRequest);
    }

    @Test
    public void focusChangesOfTheHeldRequestAreToldAndStaleOnesAreNot() throws Exception {
        assertTrue(requestFocus());
        AudioManager.OnAudioFocusChangeListener listener = audio().getLastAudioFocusRequest().listener;
        focusChange(listener, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        JSONObject duck = events("audioFocusChanged").get(0);
        assertEquals("duck", duck.getString("reason"));
        assertFalse(duck.getBoolean("granted"));
        focusChange(listener, AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(events("audioFocusChanged").get(1).getBoolean("granted"));

        assertTrue(call("FlapyAudio", "abandonFocus", "{}").getBoolean("success"));
        assertSame(audio().getLastAudioFocusRequest().audioFocusRequest, audio().getLastAbandonedAudioFocusRequest());
        focusChange(listener, AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(2, events("audioFocusChanged").size());
    }

    @Test
    public void backgroundReleasesFocusAndRefusesItUntilForeground() throws Exception {
        assertTrue(requestFocus());
        AudioFocusRequest held = audio().getLastAudioFocusRequest().audioFocusRequest;
        controller.pause();
        settle(activity);
        assertEquals("background", events("audioFocusChanged").get(0).getString("reason"));
        assertSame(held, audio().getLastAbandonedAudioFocusRequest());
        assertFalse(requestFocus());

        controller.resume();
        settle(activity);
        assertEquals("foreground", events("audioFocusChanged").get(1).getString("reason"));
        assertTrue(requestFocus());
        assertNotSame(held, audio().getLastAudioFocusRequest().audioFocusRequest);
    }

    @Test
    public void unpluggedHeadphonesReleaseFocusAndAreTold() throws Exception {
        assertTrue(requestFocus());
        AudioFocusRequest held = audio().getLastAudioFocusRequest().audioFocusRequest;
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        settle(activity);
        List<JSONObject> told = events("audioFocusChanged");
        assertEquals("noisy", told.get(0).getString("reason"));
        assertFalse(told.get(0).getBoolean("granted"));
        assertSame(held, audio().getLastAbandonedAudioFocusRequest());
    }
}
