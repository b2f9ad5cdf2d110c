// Stand-in for AndroidX Credential Manager's credential option: one kind of credential a request asks for.
package androidx.credentials;

public abstract class CredentialOption {}
