// Stand-in for the Mobile Ads SDK's InitializationStatus: the state of a started SDK.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
