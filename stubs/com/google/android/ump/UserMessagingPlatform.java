// Stand-in for UMP's entry point: the app's consent information and its consent and privacy-options forms.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getSharedPreferences("ump-consent", Context.MODE_PRIVATE));
    }

    /** Shows the consent form when the last update found it required and no consent is stored yet. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation consent = getConsentInformation(activity);
        if (consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                && !consent.canRequestAds()) consent.showForm(listener);
        else listener.onConsentFormDismissed(null);
    }

    /** Shows the privacy-options form, where the user may give consent again. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        getConsentInformation(activity).showForm(listener);
    }
}
