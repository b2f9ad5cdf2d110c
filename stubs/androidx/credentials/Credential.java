// Stand-in for AndroidX Credential Manager's credential: its data as a bundle.
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final Bundle data;

    protected Credential(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
