// Stand-in for UMP's ConsentRequestParameters: the parameters of a consent info update (none set here).
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
