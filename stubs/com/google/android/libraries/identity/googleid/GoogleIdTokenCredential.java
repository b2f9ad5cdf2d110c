// Stand-in for Google ID's token credential: carries the ID token in its data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;
import androidx.credentials.Credential;

/**
 * Only the ID token is held here, while the library's credential also carries the account id,
 * names and photo.
 */
public final class GoogleIdTokenCredential extends Credential {
    private static final String ID_TOKEN = "idToken";

    public GoogleIdTokenCredential(String idToken) {
        super(bundle(idToken));
    }

    private static Bundle bundle(String idToken) {
        Bundle data = new Bundle();
        data.putString(ID_TOKEN, idToken);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(ID_TOKEN));
    }

    public String getIdToken() {
        return getData().getString(ID_TOKEN);
    }
}
