// Stand-in for Capacitor's Cordova interface. This app loads no Cordova plugins, so no result is theirs.
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import org.json.JSONException;

/**
 * Results are never delivered here, since both handlers return false, while Cordova's
 * CordovaInterfaceImpl hands each result to the plugin awaiting it.
 */
public class MockCordovaInterfaceImpl {
    public final Activity activity;
    public l7.f0_2 pluginManager;
    public Object activityResultCallback;

    public MockCordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public void restoreInstanceState(Bundle state) {}

    public void onCordovaInit(l7.f0_2 pluginManager) {
        this.pluginManager = pluginManager;
    }

    public Object getActivityResultCallback() {
        return activityResultCallback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }
}
