// Stand-in for Play Integrity's IntegrityManagerFactory: a standard manager that prepares on this machine and computes each token from its request.
package com.google.android.play.core.integrity;

import android.content.Context;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {}

    /** The token is the request's details (package, cloud project, request hash) as base64url JSON. */
    public static StandardIntegrityManager createStandard(Context context) {
        String packageName = context.getPackageName();
        return prepare -> Tasks.forResult(request -> {
            try {
                String details = new JSONObject().put("requestPackageName", packageName)
                        .put("cloudProjectNumber", prepare.cloudProjectNumber).put("requestHash", request.requestHash).toString();
                return Tasks.forResult(new StandardIntegrityToken(
                        Base64.getUrlEncoder().withoutPadding().encodeToString(details.getBytes(StandardCharsets.UTF_8))));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        });
    }
}
