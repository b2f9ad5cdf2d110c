/*
 * Plugin-only callback with no call attached. On success, kind 0 runs runInterstitialPrivacyDone
 * and other kinds runPreloadPrivacyDone. On error, kind 1 runs afterInterstitialPrivacy and every
 * other kind, 0 included, runPreloadPrivacyUpdate.
 */
package com.dradavan.flapybird;

import y5.c_2;

public final class RewardedCallback implements c_2, y5.b_2 {
  public final int kind;
  public final FlapyRewardedPlugin plugin;

  public RewardedCallback(FlapyRewardedPlugin p, int kind) {
    this.kind = kind;
    this.plugin = p;
  }

  @Override
  public void a() {
    switch (kind) {
      case 0:
        FlapyRewardedPlugin.runInterstitialPrivacyDone(plugin);
        break;
      default:
        FlapyRewardedPlugin.runPreloadPrivacyDone(plugin);
        break;
    }
  }

  @Override
  public void b(y5.e_2 error) {
    switch (kind) {
      case 1:
        FlapyRewardedPlugin.afterInterstitialPrivacy(plugin, error);
        break;
      default:
        FlapyRewardedPlugin.runPreloadPrivacyUpdate(plugin, error);
        break;
    }
  }
}
