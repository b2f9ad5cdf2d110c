// Stand-in for the Mobile Ads SDK's RequestConfiguration: settings applied to every ad request.
package com.google.android.gms.ads;

/**
 * Only the content rating is kept here, while the SDK's builder also sets child-directed,
 * under-age and test-device tags.
 */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public final String maxAdContentRating;

    RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public static class Builder {
        private String maxAdContentRating;

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
