// Stand-in for the Mobile Ads SDK's OnInitializationCompleteListener: hears that the SDK started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
