package com.dradavan.flapybird;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Objects;

/**
 * Runs one Google sign-in on the UI thread: asks Credential Manager for a Google ID token and
 * settles the held call through GoogleSignInCall.
 */
public final class GoogleSignInTask implements Runnable, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    private final GoogleSignInCall google;
    private final String clientId;
    private final String nonce;
    private final Activity activity;
    private final PluginCall call;

    public GoogleSignInTask(GoogleSignInCall google, String clientId, String nonce, Activity activity, PluginCall call) {
        this.google = google;
        this.clientId = clientId;
        this.nonce = nonce;
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        GetGoogleIdOption option = new GetGoogleIdOption.Builder().setServerClientId(clientId).setNonce(nonce).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        CredentialManager.create(activity).getCredentialAsync(activity, request, google.cancellationSignal, ContextCompat.getMainExecutor(activity), this);
    }

    @Override
    public void onResult(GetCredentialResponse response) {
        JSObject data = new JSObject();
        data.put("idToken", GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getIdToken());
        google.resolve(call, data, null);
    }

    // A request the user dismissed settles as cancel() does; any other failure rejects, with or without a message.
    @Override
    public void onError(GetCredentialException e) {
        if (e instanceof GetCredentialCancellationException) {
            google.finish(call, new JSObject().put("cancelled", true), null, null);
        } else {
            google.resolve(call, null, Objects.toString(e.getMessage(), "Google sign-in failed. Please try again."));
        }
    }
}
