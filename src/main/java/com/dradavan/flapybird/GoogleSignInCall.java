package com.dradavan.flapybird;

import android.os.CancellationSignal;

import com.getcapacitor.f0_2;
import com.getcapacitor.y_2;

// Holds the pending Google sign-in call and its cancellation signal.
public final class GoogleSignInCall {

        public f0_2 call;

        public CancellationSignal cancellationSignal;

        public final synchronized void resolve(f0_2 call, y_2 data, String error) {
            finish(call, data, error, "GOOGLE_SIGN_IN_FAILED");
        }

        /**
         * Cancelling resolves the call as a success with cancelled=true, not as an error; fields
         * are cleared before resolving.
         */
        public final synchronized void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            if (call != null) {
                y_2 data = new y_2();
                data.f("cancelled", true);
                f0_2 current = call;
                call = null;
                cancellationSignal = null;
                current.i(data);
            }
        }

        public final synchronized void finish(f0_2 call, y_2 data, String error, String code) {
            // Only the held call may finish, so a stale or already finished call is ignored and
            // each call completes once.
            if (this.call != call) {
                return;
            }
            this.call = null;
            cancellationSignal = null;
            if (error == null) {
                call.i(data);
            } else {
                call.g(error, code, null, null);
            }
        }
}
