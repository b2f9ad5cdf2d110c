/*
 * Reports the app's build and install details to the web layer and opens the app's store listing,
 * as the FlapyUpdates plugin. info combines fixed build values with package timestamps and a
 * channel. The channel is "play" only when the running package name is PACKAGE and the installer
 * is the Play Store package. openStore launches storeIntent on the UI thread, first aimed at the
 * Play Store app and then at any handler of the link.
 */
package com.dradavan.flapybird;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FlapyUpdates")
public class FlapyUpdatesPlugin extends Plugin {
    static final String PACKAGE = "com.dradavan.flapybird";
    static final String PLAY = "com.android.vending";
    static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.dradavan.flapybird";

    /**
     * Returns the installing package name, or null if the lookup throws. From API 30 it uses
     * getInstallSourceInfo; on older releases it uses getInstallerPackageName, which is deprecated
     * there.
     */
    private String installer() {
        var pm = getContext().getPackageManager();
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? pm.getInstallSourceInfo(getContext().getPackageName()).getInstallingPackageName()
                : pm.getInstallerPackageName(getContext().getPackageName());
        } catch (PackageManager.NameNotFoundException | SecurityException ignored) {
            return null;
        }
    }

    @PluginMethod
    public void info(PluginCall call) {
        var result = new JSObject();
        result.put("versionCode", 69);
        result.put("versionName", "1.25.2");
        result.put("capability", 1);

        try {
            var pkg = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            result.put("firstInstallTime", pkg.firstInstallTime);
            result.put("lastUpdateTime", pkg.lastUpdateTime);
            result.put("activityTracking", PACKAGE.equals(getContext().getPackageName()));
        } catch (PackageManager.NameNotFoundException ignored) {
            // If package info cannot be found, the install and update times are left out of the
            // result and activityTracking is false.
            result.put("activityTracking", false);
        }

        // For example, a build installed from Google Play gives "play", while a sideloaded build,
        // where installer() returns null or another package, gives "direct".
        var channel = PACKAGE.equals(getContext().getPackageName()) && PLAY.equals(installer())
            ? "play"
            : "direct";
        result.put("channel", channel);
        call.resolve(result);
    }

    @PluginMethod
    public void openStore(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            try {
                // Try the Play Store app first, then any handler for the store link
                try {
                    getActivity().startActivity(storeIntent(true));
                } catch (ActivityNotFoundException ignored) {
                    // Reached when no Play Store app handles the targeted intent. A
                    // SecurityException from the first attempt skips this fallback and goes
                    // straight to the rejection.
                    getActivity().startActivity(storeIntent(false));
                }
                call.resolve();
            } catch (ActivityNotFoundException | SecurityException ignored) {
                call.reject(
                    "Google Play could not open. Open Play Store and search for Flappy Birds.",
                    "UPDATE_STORE_UNAVAILABLE",
                    null,
                    null
                );
            }
        });
    }

    /**
     * Builds a VIEW intent for STORE_URL. With preferPlayStore true it is restricted to the Play
     * Store package, so startActivity throws ActivityNotFoundException when that app is missing.
     */
    public static Intent storeIntent(boolean preferPlayStore) {
        var intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL));
        if (preferPlayStore) intent.setPackage(PLAY);
        return intent;
    }
}
