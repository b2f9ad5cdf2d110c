// Stand-in for the Mobile Ads SDK's ServerSideVerificationOptions: custom data for the reward callback.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    public final String customData;

    ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public static class Builder {
        private String customData;

        public Builder setCustomData(String data) {
            customData = data;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
