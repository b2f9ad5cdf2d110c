// Stand-in for AndroidX Credential Manager's request to clear the signed-in state.
package androidx.credentials;

public final class ClearCredentialStateRequest {}
