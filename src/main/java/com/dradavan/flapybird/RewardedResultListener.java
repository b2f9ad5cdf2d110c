/*
 * Holds only a call, so the received error goes to the static runPrivacyOptionsResult with no
 * plugin involved.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import y5.a_2;

public final class RewardedResultListener implements a_2 {
  public final PluginCall call;

  public RewardedResultListener(PluginCall c) {
    this.call = c;
  }

  @Override
  public final void a(y5.e_2 error) {
    FlapyRewardedPlugin.runPrivacyOptionsResult(call, error);
  }
}
