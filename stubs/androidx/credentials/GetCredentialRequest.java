// Stand-in for AndroidX Credential Manager's get-credential request and its builder.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<CredentialOption> options;

    private GetCredentialRequest(List<CredentialOption> options) {
        this.options = options;
    }

    public List<CredentialOption> getCredentialOptions() {
        return options;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        /**
         * This accepts an empty option list, which the real builder rejects.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest(options);
        }
    }
}
