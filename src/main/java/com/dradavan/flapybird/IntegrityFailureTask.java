/*
 * Failure listener that keeps the integrity plugin, token request and call together, so a later
 * exception can reach the plugin's handlers: onWarmUpFailure for kind 0 and onPrepareFailure for
 * any other kind.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import r5.c_2;

public final class IntegrityFailureTask implements c_2 {
  public final int kind;
  public final FlapyIntegrityPlugin plugin;
  public final r5.f tokenRequest;
  public final PluginCall call;

  public IntegrityFailureTask(FlapyIntegrityPlugin p, r5.f request, PluginCall c, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.tokenRequest = request;
    this.call = c;
  }

  @Override
  public final void f(Exception error) {
    switch (kind) {
      case 0:
        FlapyIntegrityPlugin.onWarmUpFailure(plugin, tokenRequest, call, error);
        break;
      default:
        FlapyIntegrityPlugin.onPrepareFailure(plugin, tokenRequest, call, error);
        break;
    }
  }
}
