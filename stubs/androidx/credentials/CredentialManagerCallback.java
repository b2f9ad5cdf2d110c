// Stand-in for AndroidX Credential Manager's callback: the answer to one request.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
