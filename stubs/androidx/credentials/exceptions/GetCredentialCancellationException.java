// Stand-in for AndroidX Credential Manager's failure when the user or the app cancelled the request.
package androidx.credentials.exceptions;

public final class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
