// Stand-in for the Mobile Ads SDK's LoadAdError: why an ad request failed (1: invalid request).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
