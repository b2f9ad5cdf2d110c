package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Failure handler: kind 0 reports a prepare failure, and any other value reports a token
 * failure.
 */
public final class IntegrityFailureTask implements OnFailureListener {
  public final int kind;
  public final FlapyIntegrityPlugin plugin;
  public final Task<?> tokenRequest;
  public final PluginCall call;

  public IntegrityFailureTask(FlapyIntegrityPlugin p, Task<?> request, PluginCall c, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.tokenRequest = request;
    this.call = c;
  }

  @Override
  public final void onFailure(Exception error) {
    switch (kind) {
      case 0:
        FlapyIntegrityPlugin.onPrepareFailed(plugin, tokenRequest, call, error);
        break;
      default:
        FlapyIntegrityPlugin.onTokenFailed(plugin, tokenRequest, call, error);
        break;
    }
  }
}
