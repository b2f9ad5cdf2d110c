/*
 * Holds a single rewarded plugin reference in a final field.
 */
package com.dradavan.flapybird;

public final class RewardedPluginHolder {
  public final FlapyRewardedPlugin plugin;

  public RewardedPluginHolder(FlapyRewardedPlugin p) {
    this.plugin = p;
  }
}
