// Stand-in for Capacitor's App plugin: sends appStateChange when the app comes to the foreground or goes to the background.
package com.capacitorjs.plugins.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {

    @Override
    public void load() {
        bridge.p.l = new s2.a_2(this);
    }

    public static void d(AppPlugin plugin, Boolean active) {
        plugin.notifyListeners("appStateChange", new JSObject().put("isActive", active.booleanValue()));
    }
}
