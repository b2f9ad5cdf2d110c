// Stand-in for the Mobile Ads SDK's AdError: why an ad could not load or open.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
