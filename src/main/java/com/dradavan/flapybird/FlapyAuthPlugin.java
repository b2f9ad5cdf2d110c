/*
 * Runs Google sign-in, cancellation and sign-out for the JavaScript side around one shared
 * GoogleSignInCall object. signInGoogle checks the options under that object's lock, records the
 * call with a new CancellationSignal and hands the work to a GoogleSignInTask on the UI thread. It
 * rejects a second attempt while one is recorded. Cancel, sign-out and destroy each call cancel on
 * the shared object, and sign-out then clears stored credential state.
 */
package com.dradavan.flapybird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.Executor;

import androidx.credentials.ClearCredentialStateRequest;

@CapacitorPlugin(name = "FlapyAuth")
public class FlapyAuthPlugin extends Plugin {
    private final GoogleSignInCall google = new GoogleSignInCall();

    @PluginMethod
    public void cancel(PluginCall call) {
        google.cancel();
        call.resolve();
    }

    @Override
    public void handleOnDestroy() {
        google.cancel();
        super.handleOnDestroy();
    }

    @PluginMethod
    public void signInGoogle(PluginCall call) {
        GoogleSignInCall google = this.google;
        Activity activity = getActivity();
        // The null check and the assignment happen under one lock, so two calls entering together
        // cannot both start a sign-in.
        synchronized (google) {
            if (google.call == null) {
                String clientId = call.getString("clientId", "");
                String nonce = call.getString("nonce", "");
                // The client id must be letters, digits and hyphens ending in
                // .apps.googleusercontent.com, for example "123-abc.apps.googleusercontent.com".
                // The empty default fails and is rejected as SIGN_IN_CONFIGURATION.
                if (clientId.matches("[A-Za-z0-9-]+\\.apps\\.googleusercontent\\.com") && nonce.matches("")) {
                    google.call = call;
                    google.cancellationSignal = new CancellationSignal();
                    activity.runOnUiThread(new GoogleSignInTask(google, clientId, nonce, activity, call));
                    return;
                }
                call.reject("Google sign-in is unavailable. Please try again.", "SIGN_IN_CONFIGURATION", null, null);
                return;
            }
            call.reject("Sign-in is already open.", "SIGN_IN_BUSY", null, null);
        }
    }

    @PluginMethod
    public void signOut(PluginCall call) {
        google.cancel();
        Context context = getActivity();
        try {
            ClearCredentialStateRequest request = new ClearCredentialStateRequest();
            CredentialManagerCallback<Void, ClearCredentialException> close = new CredentialManagerCallback<>() {
                @Override
                public void onResult(Void result) {}

                @Override
                public void onError(ClearCredentialException e) {}
            };
            Executor executor = ContextCompat.getMainExecutor(context);
            // Clearing runs asynchronously with callbacks that ignore the outcome, and exceptions
            // thrown while starting it are swallowed, so the call resolves whether or not the
            // credentials were cleared.
            CredentialManager.create(context).clearCredentialStateAsync(request, null, executor, close);
        } catch (Exception ignored) {
        }
        call.resolve();
    }
}
