// Stand-in for the Mobile Ads SDK's RewardItem: the reward a watched rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {}
