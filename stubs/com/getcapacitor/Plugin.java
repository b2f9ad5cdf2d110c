// Stand-in for Capacitor's Plugin base class: the bridge, the activity, events to the web layer and the lifecycle hooks.
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class Plugin {
    public g_2 bridge;
    public h0_2 handle;
    private PluginCall savedCall;

    public void load() {}

    public Context getContext() {
        return bridge.activity;
    }

    public AppCompatActivity getActivity() {
        return bridge.activity;
    }

    public void notifyListeners(String eventName, JSObject data) {
        bridge.q.sendEvent(handle.id, eventName, data);
    }

    /** Keeps a call that waits for an activity result; the bridge saves it with the activity's state. */
    public void saveCall(PluginCall call) {
        savedCall = call;
        bridge.y = call;
    }

    public PluginCall getSavedCall() {
        return savedCall;
    }

    /** The saved call's options, or null when no call is waiting. */
    public Bundle saveInstanceState() {
        if (savedCall == null) return null;
        Bundle state = new Bundle();
        state.putString("options", savedCall.e.toString());
        return state;
    }

    public void restoreState(Bundle state) {}

    public void handleOnStart() {}

    public void handleOnRestart() {}

    public void handleOnResume() {}

    public void handleOnPause() {}

    public void handleOnStop() {}

    public void handleOnDestroy() {}

    public void handleOnNewIntent(Intent intent) {}

    public void handleOnConfigurationChanged(Configuration newConfig) {}

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
