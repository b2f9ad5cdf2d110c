/*
 * Tracks at most one outstanding sign-in call and its CancellationSignal, and completes that call
 * once, whether by a result, an error or a cancel. Every completion path is synchronized on the
 * instance and clears both fields before answering, so a late result for a replaced or
 * already-finished call does nothing.
 */
package com.dradavan.flapybird;

import android.os.CancellationSignal;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

// Holds the pending Google sign-in call and its cancellation signal.
public final class GoogleSignInCall {

        public PluginCall call;

        public CancellationSignal cancellationSignal;

        public final synchronized void resolve(PluginCall call, JSObject data, String error) {
            finish(call, data, error, "GOOGLE_SIGN_IN_FAILED");
        }

        public final synchronized void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            if (call != null) {
                JSObject data = new JSObject();
                data.put("cancelled", true);
                PluginCall current = call;
                call = null;
                cancellationSignal = null;
                current.resolve(data);
            }
        }

        /**
         * Any call other than the stored one is ignored, which makes a second finish for the same
         * call a no-op.
         */
        public final synchronized void finish(PluginCall call, JSObject data, String error, String code) {
            if (this.call != call) {
                return;
            }
            this.call = null;
            cancellationSignal = null;
            if (error == null) {
                call.resolve(data);
            } else {
                call.reject(error, code, null, null);
            }
        }
}
