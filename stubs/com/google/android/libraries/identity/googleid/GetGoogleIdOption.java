// Stand-in for Google ID's credential option: asks for a Google ID token for a server client id and nonce.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

/**
 * Only the client id and nonce are kept here, while the library's builder also filters by
 * authorized accounts, which is on unless turned off.
 */
public final class GetGoogleIdOption extends CredentialOption {
    private final String serverClientId;
    private final String nonce;

    private GetGoogleIdOption(String serverClientId, String nonce) {
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public String getNonce() {
        return nonce;
    }

    public static final class Builder {
        private String serverClientId;
        private String nonce;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId, nonce);
        }
    }
}
