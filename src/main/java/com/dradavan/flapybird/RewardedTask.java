/*
 * Runnable that dispatches one call-level action, chosen by kind, to a static FlapyRewardedPlugin
 * method with the stored plugin and call. The mapping is: 0 preload, 1 show timeout, 2 privacy
 * status check, 3 cancel, 4 show, 5 show interstitial, 6 preload interstitial. Any other value
 * runs privacy options rather than failing.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

public final class RewardedTask implements Runnable {
  public final int kind;
  public final FlapyRewardedPlugin plugin;
  public final PluginCall call;

  public RewardedTask(FlapyRewardedPlugin p, PluginCall c, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.call = c;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        FlapyRewardedPlugin.runPreload(plugin, call);
        break;
      case 1:
        FlapyRewardedPlugin.runShowTimeout(plugin, call);
        break;
      case 2:
        FlapyRewardedPlugin.runPrivacyStatusCheck(plugin, call);
        break;
      case 3:
        FlapyRewardedPlugin.runCancel(plugin, call);
        break;
      case 4:
        FlapyRewardedPlugin.runShow(plugin, call);
        break;
      case 5:
        FlapyRewardedPlugin.runShowInterstitial(plugin, call);
        break;
      case 6:
        FlapyRewardedPlugin.runPreloadInterstitial(plugin, call);
        break;
      default:
        FlapyRewardedPlugin.runPrivacyOptions(plugin, call);
        break;
    }
  }
}
