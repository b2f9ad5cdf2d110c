/*
 * Result listener bound to one plugin and call; the error value it receives is passed, along with
 * both, to runShowConsentResult.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import y5.a_2;

public final class RewardedResultForwarder implements a_2 {
  public final FlapyRewardedPlugin plugin;
  public final PluginCall call;

  public RewardedResultForwarder(FlapyRewardedPlugin p, PluginCall c) {
    this.plugin = p;
    this.call = c;
  }

  @Override
  public final void a(y5.e_2 error) {
    FlapyRewardedPlugin.runShowConsentResult(plugin, call, error);
  }
}
