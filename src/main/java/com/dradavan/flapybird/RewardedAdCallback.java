/*
 * Callback that sends success and error to FlapyRewardedPlugin with the stored plugin and call.
 * The two methods map kinds differently. On success, kind 0 goes to request and other kinds to
 * runPrivacyCallback. On error, kind 1 goes to runConsentError and every other kind, 0 included,
 * to runPrivacyError.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import y5.c_2;

public final class RewardedAdCallback implements c_2, y5.b_2 {
  public final int kind;
  public final FlapyRewardedPlugin plugin;
  public final PluginCall call;

  public RewardedAdCallback(FlapyRewardedPlugin p, PluginCall c, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.call = c;
  }

  @Override
  public void a() {
    switch (kind) {
      case 0:
        FlapyRewardedPlugin.request(plugin, call);
        break;
      default:
        FlapyRewardedPlugin.runPrivacyCallback(plugin, call);
        break;
    }
  }

  @Override
  public void b(y5.e_2 error) {
    switch (kind) {
      case 1:
        FlapyRewardedPlugin.runConsentError(plugin, call, error);
        break;
      default:
        FlapyRewardedPlugin.runPrivacyError(plugin, call, error);
        break;
    }
  }
}
