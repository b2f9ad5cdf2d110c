/*
 * Hosts the Capacitor bridge for the game. It registers the app's own plugins, builds the bridge,
 * its WebView and a Cordova compatibility layer by hand, keeps the window in immersive full-screen
 * mode, and forwards lifecycle, intent, result and permission callbacks to the bridge. onCreate
 * must call registerPlugin for its plugins before createBridge, which hands the collected list to
 * the bridge constructor. If the WebView layout cannot be inflated, the bridge field stays null,
 * and the handlers that use it check for null first. A pending plugin call is written to the
 * saved-state Bundle in onSaveInstanceState and rebuilt from it in createBridge.
 */
package com.dradavan.flapybird;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.a_2;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.getcapacitor.h0_2;
import com.getcapacitor.i0_2;
import com.getcapacitor.n0_2;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.splashscreen.SplashScreen;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.Collection;

import l7.f0_2;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    /**
     * Set true in onResume and false in onPause; volatile, so a read from another thread sees the
     * latest write.
     */
    public static volatile boolean resumed;
    public com.getcapacitor.g_2 bridge;
    /**
     * Counts onStart calls not yet matched by onStop; onStop clamps it at zero and, when it is
     * zero, sets the k flag on bridge.p back to false.
     */
    public int startedCount;
    /**
     * Appended to the starting list in createBridge, after the registered classes and those parsed
     * from the assets.
     */
    public final ArrayList<Class<? extends Plugin>> initialPlugins;
    /**
     * Built with this Activity. registerPlugin appends to its l list, and createBridge stores the
     * saved state in its k field and reads its lists back.
     */
    public final com.getcapacitor.f bridgeBuilder;

    public MainActivity() {
        startedCount = 0;
        initialPlugins = new ArrayList<>();
        bridgeBuilder = new com.getcapacitor.f(this);
    }

    /**
     * Lays content behind the system bars and hides both bars; with
     * BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe shows them only briefly. It is re-run on
     * focus gain and after each resume to restore the hidden state.
     */
    public final void configureWindow() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        var window = getWindow();
        // Pick the controller implementation for this API level
        var controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Performs the Activity's super.onCreate and then builds the bridge in order: theme and
     * layout, the plugin list, the Cordova interface and WebView, the bridge itself, then
     * restoring a pending call and delivering the launch intent. It runs inside onCreate after
     * installSplashScreen, which must come before super.onCreate.
     */
    @SuppressWarnings("unchecked")
    public final void createBridge(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the bridge configuration
        com.getcapacitor.f conf = bridgeBuilder;
        // Stored on the builder so that both the Cordova interface restore and the pending-call
        // restore below read it from conf.k.
        conf.k = savedInstanceState;
        // This is the same list that registerPlugin fills, not a copy, so the classes registered
        // in onCreate are already in it.
        ArrayList startingPlugins = (ArrayList) conf.l;

        getApplication().setTheme(R.style.AppTheme_NoActionBar);
        setTheme(R.style.AppTheme_NoActionBar);
        try {
            // If the bridge layout fails to inflate, the fallback layout is shown and the method
            // returns before this.bridge is assigned. The bridge therefore stays null and the
            // lifecycle handlers skip their bridge work.
            setContentView(R.layout.capacitor_bridge_layout_main);
        } catch (Exception e) {
            setContentView(R.layout.no_webview);
            return;
        }

        // Plugin classes found through the app's assets
        e2.h_2 parser = new e2.h_2(6, this.getAssets());
        try {
            ArrayList configXmlPlugins = parser.w();
            for (Object clazz : configXmlPlugins) {
                startingPlugins.add((Class) clazz);
            }
        } catch (i0_2 e) {
            // Parsing errors are only logged; startup continues with whatever classes are already
            // in the list.
            a1.d_2.h("Error loading plugins.", e);
        }

        a1.d_2.e("Starting BridgeActivity");

        for (Class<? extends Plugin> clazz : initialPlugins) {
            startingPlugins.add(clazz);
        }

        // Initialize Cordova plugin interface implementation
        n0_2 cordovaInterfaceBuilder = new n0_2();
        MainActivity activity = (MainActivity) conf.o;
        cordovaInterfaceBuilder.f(activity.getApplicationContext());

        l7.m_2 cordovaPreferences = (l7.m_2) cordovaInterfaceBuilder.e;
        activity.getIntent().getExtras();

        // Initialize cordova interface & webview
        MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(activity);

        // Only a recreated Activity has saved state; on a fresh launch conf.k is null and nothing
        // is restored.
        if (conf.k != null) {
            cordovaInterface.restoreInstanceState((Bundle) conf.k);
        }

        WebView webView = (WebView) activity.findViewById(R.id.webview);

        MockCordovaWebViewImpl mockWebView = new MockCordovaWebViewImpl(activity.getApplicationContext());

        mockWebView.init(cordovaInterface, cordovaInterfaceBuilder.b, cordovaPreferences, webView);

        // Hand the Cordova plugin manager to the Cordova interface
        f0_2 mockCordovaPluginManager = mockWebView.getPluginManager();
        cordovaInterface.onCordovaInit(mockCordovaPluginManager);

        // Create the bridge
        com.getcapacitor.g_2 newBridge =
            new com.getcapacitor.g_2(
                ((MainActivity) conf.o),
                webView,
                startingPlugins,
                (ArrayList) conf.m,
                cordovaInterface,
                mockCordovaPluginManager,
                cordovaPreferences
            );
        // Only a CapacitorWebView is given the bridge; a plain WebView from the layout is used as
        // is.
        if (webView instanceof CapacitorWebView) {
            ((CapacitorWebView) webView).setBridge(newBridge);
        }
        newBridge.m = mockWebView;
        newBridge.A = (ArrayList) conf.n;

        Bundle savedState = (Bundle) conf.k;
        if (savedState != null) {
            // Restore a plugin call that was pending when the Activity was recreated
            String lastCallPluginId = savedState.getString("capacitorLastActivityPluginId");
            String lastCallPluginMethod = savedState.getString("capacitorLastActivityPluginMethod");
            String lastCallOptions = savedState.getString("capacitorLastPluginCallOptions");

            // There was a last call that we need to try to restore here, as this Activity
            // is technically a new instance
            if (lastCallPluginId != null) {
                // The PluginCall is rebuilt only if the saved options parse as JSON. On a parse
                // error the failure is logged and newBridge.y stays unset, while the plugin's
                // saved bundle is still restored below.
                if (lastCallOptions != null) {
                    try {
                        JSObject options = new JSObject(lastCallOptions);
                        newBridge.y =
                            new PluginCall(newBridge.q, lastCallPluginId, "-1", lastCallPluginMethod, options);
                    } catch (JSONException ex) {
                        a1.d_2.h("Unable to restore plugin call, unable to parse persisted JSON object", ex);
                    }
                }

                Bundle data = savedState.getBundle("capacitorLastPluginCallBundle");

                h0_2 plugin = (h0_2) newBridge.v.get(lastCallPluginId);
                // Restoring needs both the saved bundle and an entry in bridge.v under the saved
                // id; otherwise only a warning is logged.
                if (data != null && plugin != null) {
                    plugin.g.restoreState(data);
                } else {
                    a1.d_2.g("Unable to restore last plugin call");
                }
            }
        }

        // The field is assigned only here, after restoration, so the lifecycle handlers see the
        // bridge only once it is complete.
        this.bridge = newBridge;
        newBridge.n.a("KeepRunning", true);

        // Routes the launching intent through onNewIntent, which does nothing while bridge is
        // null, so this call must stay after the assignment above.
        onNewIntent(getIntent());
    }

    /**
     * installSplashScreen must precede super.onCreate, which createBridge performs. Plugin
     * registration must precede createBridge, and configureWindow runs last, once the content view
     * exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        registerPlugin(FlapyStoragePlugin.class);
        registerPlugin(FlapyAuthPlugin.class);
        registerPlugin(FlapyIntegrityPlugin.class);
        registerPlugin(FlapyNotificationsPlugin.class);
        registerPlugin(FlapyRewardedPlugin.class);
        registerPlugin(FlapyAudioPlugin.class);
        registerPlugin(FlapyUpdatesPlugin.class);
        registerPlugin(PlayBillingPlugin.class);
        this.createBridge(savedInstanceState);
        this.configureWindow();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) this.configureWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes the WebView's child views before destroying it; with no bridge there is no
        // WebView to release.
        super.onDetachedFromWindow();
        if (this.bridge != null) {
            WebView webView = bridge.k;
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        this.pauseBridge();
    }

    /**
     * super.onPause runs here, because onPause itself does not call it, and it runs before the
     * bridge work.
     */
    public final void pauseBridge() {
        super.onPause();

        if (this.bridge != null) {
            // Forward paused event to plugins
            for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
                plugin.g.handleOnPause();
            }
            if (this.bridge.m != null) {
                // The WebView is paused with keepRunning true when n.a("KeepRunning", true)
                // returns true or bridge.l still has an activity-result callback, so it keeps
                // running while a result is awaited.
                boolean keepRunning =
                    this.bridge.n.a("KeepRunning", true) ||
                    this.bridge.l.getActivityResultCallback() != null;
                this.bridge.m.handlePause(keepRunning);
            }

            a1.d_2.e("App paused");
        }
    }

    @Override
    public final void onResume() {
        resumed = true;
        resumeBridge();
        // Posted to the decor view, so immersive mode is applied again after the work already
        // queued on the UI thread.
        getWindow().getDecorView().post(this::configureWindow);
    }

    /**
     * super.onResume runs first. Then the k flag on bridge.p is set true and, if p.l holds a
     * listener, AppPlugin.d gets its a field and TRUE, the counterpart of the FALSE that onStop
     * sends when startedCount is zero.
     */
    public final void resumeBridge() {
        super.onResume();

        if (this.bridge != null) {
            a_2 appPlugin = this.bridge.p;
            appPlugin.k = true;
            s2.a_2 listener = (s2.a_2) appPlugin.l;
            if (listener != null) {
                AppPlugin.d(listener.a, Boolean.TRUE);
            }

            // Forward resumed event to plugins
            for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
                plugin.g.handleOnResume();
            }
            if (this.bridge.m != null) {
                this.bridge.m.handleResume(this.bridge.n.a("KeepRunning", true));
            }

            a1.d_2.e("App resumed");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The count rises even without a bridge, while onStop returns before lowering it in that
        // case.
        startedCount++;
        if (this.bridge != null) {
            // Forward start event to plugins
            for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
                plugin.g.handleOnStart();
            }
            if (this.bridge.m != null) {
                this.bridge.m.handleStart();
            }
            a1.d_2.e("App started");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bridge == null) {
            return;
        }

        // Math.max keeps the count at zero or above. A stop that takes it from 1 to 0 clears k and
        // sends FALSE, while one that takes it from 2 to 1 sends nothing.
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            a_2 appPlugin = this.bridge.p;
            appPlugin.k = false;
            s2.a_2 listener = (s2.a_2) appPlugin.l;
            if (listener != null) {
                AppPlugin.d(listener.a, Boolean.FALSE);
            }
        }

        // Forward stop event to plugins
        for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
            plugin.g.handleOnStop();
        }
        if (this.bridge.m != null) {
            this.bridge.m.handleStop();
        }
        a1.d_2.e("App stopped");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (this.bridge != null) {
            // Forward to plugins
            for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
                plugin.g.handleOnNewIntent(intent);
            }
            if (this.bridge.m != null) {
                this.bridge.m.onNewIntent(intent);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.bridge == null) {
            return;
        }

        a1.d_2.e("Saving instance state!");

        // Only the call held in bridge.y is persisted, and only when its plugin returns a non-null
        // saved bundle; the options are stored as a JSON string so that createBridge can parse
        // them back.
        if (this.bridge.y != null) {
            String pluginId = this.bridge.y.b;
            String methodName = this.bridge.y.d;

            h0_2 plugin = (h0_2) this.bridge.v.get(pluginId);
            if (plugin != null) {
                Bundle pluginSavedState = plugin.g.saveInstanceState();

                if (pluginSavedState != null) {
                    outState.putString("capacitorLastActivityPluginId", pluginId);
                    outState.putString("capacitorLastActivityPluginMethod", methodName);
                    outState.putString("capacitorLastPluginCallOptions", this.bridge.y.e.toString());
                    outState.putBundle("capacitorLastPluginCallBundle", pluginSavedState);
                } else {
                    a1.d_2.g("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.bridge == null) {
            return;
        }

        boolean result = false;
        // bridge.c(requestCode) picks the handler. A match with a non-null g takes the result, and
        // otherwise bridge.l is tried; super runs only when neither reports that it handled the
        // result.
        h0_2 plugin = this.bridge.c(requestCode);
        if (plugin != null && plugin.g != null) {
            // If there is a pending call, the plugin needs to be given it back
            if (plugin.g.getSavedCall() == null && this.bridge.y != null) {
                plugin.g.saveCall(this.bridge.y);
            }

            plugin.g.handleOnActivityResult(requestCode, resultCode, data);

            this.bridge.y = null;
            result = true;
        } else {
            // Handle cordova request results
            a1.d_2.e("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
            result = this.bridge.l.onActivityResult(requestCode, resultCode, data);
        }

        if (!result) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.bridge == null) {
            return;
        }

        boolean result = false;
        // A match whose f field is set leaves result false, so the request falls through to super.
        // With no match, bridge.l is tried, and a JSONException there is logged and also falls
        // through.
        h0_2 plugin = this.bridge.c(requestCode);
        if (plugin == null) {
            // Handle cordova requests
            a1.d_2.e("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
            try {
                result = this.bridge.l.handlePermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                a1.d_2.e("Error on Cordova plugin permissions request " + e.getMessage());
            }
        } else if (plugin.f == null) {
            plugin.g.handleRequestPermissionsResult(requestCode, permissions, grantResults);
            result = true;
        }

        if (!result) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.bridge == null) {
            return;
        }

        // Forward destroyed event to plugins
        for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
            plugin.g.handleOnDestroy();
        }

        // Every g gets handleOnDestroy before bridge.r is quit and the WebView handles destroy.
        this.bridge.r.quitSafely();
        if (this.bridge.m != null) {
            this.bridge.m.handleDestroy();
        }

        a1.d_2.e("App destroyed");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (this.bridge == null) {
            return;
        }

        // Forward restarted event to plugins
        for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
            plugin.g.handleOnRestart();
        }

        a1.d_2.e("App restarted");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (this.bridge != null) {
            // Forward to plugins
            for (h0_2 plugin : (Collection<h0_2>) this.bridge.v.values()) {
                plugin.g.handleOnConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Appends to bridgeBuilder.l, the list createBridge passes to the bridge constructor, so
     * classes must be added before createBridge, as onCreate does, to be in it at construction.
     */
    @SuppressWarnings("unchecked")
    public final void registerPlugin(Class<?> plugin) {
        ((ArrayList) bridgeBuilder.l).add(plugin);
    }
}
