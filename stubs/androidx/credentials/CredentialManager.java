// Stand-in for AndroidX Credential Manager with the Google ID provider: the account sheet answers a Google ID option with an ID token for its client id and nonce.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import org.json.JSONObject;

public final class CredentialManager {
    /** How long the account sheet stays open before the user picks an account (main looper's clock). */
    public static final long PICK_MILLIS = 1000;

    private CredentialManager() {}

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /**
     * Unlike Credential Manager, which shows the account sheet, this stub ignores the context. It
     * reads only the first option, which must be a GetGoogleIdOption. After PICK_MILLIS on the
     * main looper it answers with an unsigned token (alg none), not a Google-signed one, carrying
     * that option's client id and nonce and valid for one hour.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetGoogleIdOption option = (GetGoogleIdOption) request.getCredentialOptions().get(0);
        new Handler(Looper.getMainLooper()).postDelayed(() -> executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onError(new GetCredentialCancellationException("The sign-in was cancelled."));
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject(Map.of("aud", option.getServerClientId(), "nonce", option.getNonce(), "iat", now, "exp", now + 3600));
            String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
            callback.onResult(new GetCredentialResponse(new GoogleIdTokenCredential(token)));
        }), PICK_MILLIS);
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // This always succeeds at once, and the request and signal are ignored.
        executor.execute(() -> callback.onResult(null));
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
