// Stand-in for UMP's ConsentInformation: the app's stored consent, in a region where a consent form is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    final SharedPreferences stored;

    ConsentInformation(SharedPreferences stored) {
        this.stored = stored;
    }

    /** The update learns that this region requires a consent form and privacy options; it succeeds on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            stored.edit().putBoolean("updated", true).commit();
            success.onConsentInfoUpdateSuccess();
        });
    }

    /** Ads may be requested once the user gave consent through a form. */
    public boolean canRequestAds() {
        return stored.getBoolean("consented", false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return stored.getBoolean("updated", false)
            ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** The user fills in a consent form: the choice is stored and the form closes. */
    void showForm(ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            stored.edit().putBoolean("consented", true).commit();
            listener.onConsentFormDismissed(null);
        });
    }
}
