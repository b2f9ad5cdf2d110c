// Stand-in for Capacitor's Cordova web view. This app loads no Cordova plugins: it holds the web view and its plugin manager.
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

public class MockCordovaWebViewImpl {
    private final l7.f0_2 pluginManager = new l7.f0_2();
    public WebView webView;

    public MockCordovaWebViewImpl(Context context) {}

    public void init(MockCordovaInterfaceImpl cordova, Object pluginEntries, l7.m_2 preferences, WebView webView) {
        this.webView = webView;
    }

    public l7.f0_2 getPluginManager() {
        return pluginManager;
    }

    public void handlePause(boolean keepRunning) {}

    public void handleResume(boolean keepRunning) {}

    public void handleStart() {}

    public void handleStop() {}

    public void onNewIntent(Intent intent) {}

    public void handleDestroy() {}
}
