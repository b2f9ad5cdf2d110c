/*
 * Runnable that defers one audio focus step for a single plugin call: kind 0 runs
 * FlapyAudioPlugin.runRequestFocus, and any other kind runs runAbandonFocus, each given the stored
 * plugin and call.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

public final class AudioTask implements Runnable {
  public final int kind;
  public final FlapyAudioPlugin plugin;
  public final PluginCall call;

  public AudioTask(FlapyAudioPlugin p, PluginCall c, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.call = c;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        FlapyAudioPlugin.runRequestFocus(plugin, call);
        break;
      default:
        FlapyAudioPlugin.runAbandonFocus(plugin, call);
        break;
    }
  }
}
