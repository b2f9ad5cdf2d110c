/*
 * Runnable that runs one FlapyRewardedPlugin step chosen at construction: kind 0 calls
 * runSdkFailed, kind 1 runSdkReady, and any other kind runSdkInit.
 */
package com.dradavan.flapybird;

public final class RewardedActionTask implements Runnable {
  public final int kind;
  public final FlapyRewardedPlugin plugin;

  public RewardedActionTask(FlapyRewardedPlugin p, int kind) {
    this.kind = kind;
    this.plugin = p;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        FlapyRewardedPlugin.runSdkFailed(plugin);
        break;
      case 1:
        FlapyRewardedPlugin.runSdkReady(plugin);
        break;
      default:
        FlapyRewardedPlugin.runSdkInit(plugin);
        break;
    }
  }
}
