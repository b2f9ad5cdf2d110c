package com.dradavan.flapybird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears headphones being unplugged: audio focus is released and the web layer is told.
 */
public final class NoisyReceiver extends BroadcastReceiver {
    private final FlapyAudioPlugin plugin;

    public NoisyReceiver(FlapyAudioPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FlapyAudioPlugin.releaseFocus(plugin);
        FlapyAudioPlugin.notifyNoisy(plugin);
    }
}
