package com.dradavan.flapybird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import c0.c_2;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.a0_2;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.Executor;

import l0.a_2;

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
        synchronized (google) {
            if (google.pending == null) {
                String clientId = call.getString("clientId", "");
                String nonce = call.getString("nonce", "");
                if (clientId.matches("[A-Za-z0-9-]+\\.apps\\.googleusercontent\\.com") && nonce.matches("")) {
                    google.pending = call;
                    google.cancellation = new CancellationSignal();
                    activity.runOnUiThread(new a0_2(google, clientId, nonce, activity, call, 1));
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
            a_2 request = new a_2();
            new Bundle();
            a1.d_2 close = new a1.d_2(17);
            Executor executor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? a0.b_2.e(context)
                : new c_2(new Handler(context.getMainLooper()), 0);
            l0.d_2 provider = r4.j_2.c(new r4.j_2(context, 3), "androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE");
            if (provider == null) {
                new m0.a_2();
            } else {
                provider.onClearCredential(request, null, executor, close);
            }
        } catch (Exception ignored) {
        }
        call.resolve();
    }
}
