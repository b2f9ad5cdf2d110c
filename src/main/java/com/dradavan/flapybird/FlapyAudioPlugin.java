/*
 * Tracks Android audio focus for the JavaScript side and reports focus changes as an
 * "audioFocusChanged" event with a granted flag and a reason. Requests and releases are posted to
 * the UI thread. A request drops any earlier hold, builds a listener tagged with a fresh
 * generation number, asks the AudioManager and resolves with whether focus was granted. The
 * manager, request, listener, granted and foreground fields are shared by that path, the listener
 * and the lifecycle hooks. Pausing releases focus and resuming does not take it back, so the
 * caller must request it again. A becoming-noisy receiver is registered in load and removed on
 * destroy.
 */
package com.dradavan.flapybird;

import androidx.core.content.ContextCompat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FlapyAudio")
public class FlapyAudioPlugin extends Plugin {
    private AudioManager manager;
    private AudioManager.OnAudioFocusChangeListener focus;
    private AudioFocusRequest request;
    private boolean foreground = true;
    /**
     * Last known grant. Each request and each live listener callback sets it, and abandon clears
     * it. While it is true, a request resolves at once without asking the AudioManager again.
     */
    private boolean granted = false;
    private boolean registered = false;
    /**
     * Bumped by abandon and by prepareFocus. Each listener keeps the value that was current when
     * it was built, so once focus is released or re-requested, its late callbacks do nothing.
     */
    private int focusGeneration;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static void runAbandonFocus(FlapyAudioPlugin plugin, PluginCall call) {
        plugin.abandonFocusAndResolve(call);
    }

    public static void runRequestFocus(FlapyAudioPlugin plugin, PluginCall call) {
        plugin.requestFocusAndResolve(call);
    }

    public static void releaseFocus(FlapyAudioPlugin plugin) {
        plugin.abandon();
    }

    public static void notifyNoisy(FlapyAudioPlugin plugin) {
        plugin.emit(false, "noisy");
    }

    private void abandon() {
        focusGeneration++;
        granted = false;
        if (manager != null) {
            // API 26 and above release focus through the stored request, and older versions
            // through the listener. Both are then dropped so the next request builds new ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
                manager.abandonAudioFocusRequest(request);
            } else if (focus != null) {
                manager.abandonAudioFocus(focus);
            }
        }
        request = null;
        focus = null;
    }

    private void prepareFocus() {
        final int generation = ++focusGeneration;
        // Changes from an older focus request are ignored.
        focus = change -> {
            if (generation != focusGeneration || !foreground) return;
            granted = change == AudioManager.AUDIOFOCUS_GAIN;
            // Only AUDIOFOCUS_GAIN counts as granted. For example, a duckable transient loss emits
            // granted false with reason "duck", and any loss other than a full loss or a duck is
            // reported as "transient".
            emit(granted, granted ? "gain" : change == AudioManager.AUDIOFOCUS_LOSS ? "loss" : change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? "duck" : "transient");
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(14)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
                .setOnAudioFocusChangeListener(focus, main).build();
        }
    }

    private final BroadcastReceiver noisy = new NoisyReceiver(this);

    @PluginMethod
    public void abandonFocus(PluginCall call) {
        getActivity().runOnUiThread(new AudioTask(this, call, 1));
    }

    private void abandonFocusAndResolve(PluginCall call) {
        abandon();
        call.resolve();
    }

    @Override
    public void handleOnDestroy() {
        abandon();
        if (registered) {
            getContext().unregisterReceiver(noisy);
            registered = false;
        }
        // Removes anything still queued on the main handler, including focus callbacks posted
        // there.
        main.removeCallbacksAndMessages(null);
        super.handleOnDestroy();
    }

    @Override
    public void handleOnPause() {
        // Cleared before abandon so that late listener callbacks are ignored and requests made
        // while paused resolve as not granted.
        foreground = false;
        abandon();
        emit(false, "background");
        super.handleOnPause();
    }

    @Override
    public void handleOnResume() {
        foreground = true;
        emit(false, "foreground");
        super.handleOnResume();
    }

    @Override
    public void load() {
        manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        ContextCompat.registerReceiver(getContext(), noisy, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    @PluginMethod
    public void requestFocus(PluginCall call) {
        getActivity().runOnUiThread(new AudioTask(this, call, 0));
    }

    private void requestFocusAndResolve(PluginCall call) {
        if (manager == null || !foreground || getActivity().isFinishing() || getActivity().isDestroyed()) {
            JSObject data = new JSObject();
            data.put("granted", false);
            call.resolve(data);
            return;
        }
        if (granted) {
            JSObject data = new JSObject();
            data.put("granted", true);
            call.resolve(data);
            return;
        }
        abandon();
        prepareFocus();
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED, such as a failure or a delayed grant,
        // is stored as not granted.
        granted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? manager.requestAudioFocus(request)
            : manager.requestAudioFocus(focus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        JSObject data = new JSObject();
        data.put("granted", granted);
        call.resolve(data);
    }

    private void emit(boolean gained, String reason) {
        JSObject data = new JSObject();
        // Gaining focus is reported as granted only while the app is in the foreground.
        data.put("granted", gained && foreground);
        data.put("reason", reason);
        notifyListeners("audioFocusChanged", data);
    }
}
