/*
 * Runnable that hands a stored index to FlapyRewardedPlugin when run: kind 0 passes it to
 * runInterstitialLoadFailed, and any other kind passes it to runPreloadTimeout.
 */
package com.dradavan.flapybird;

public final class RewardedIndexTask implements Runnable {
  public final int kind;
  public final FlapyRewardedPlugin plugin;
  public final int index;

  public RewardedIndexTask(FlapyRewardedPlugin p, int index, int kind) {
    this.kind = kind;
    this.plugin = p;
    this.index = index;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        FlapyRewardedPlugin.runInterstitialLoadFailed(plugin, index);
        break;
      default:
        FlapyRewardedPlugin.runPreloadTimeout(plugin, index);
        break;
    }
  }
}
