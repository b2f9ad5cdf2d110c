// Stand-in for Capacitor's plugin handle: the plugin instance and its legacy annotation.
package com.getcapacitor;

public class h0_2 {
    public final String id;
    public final Plugin g;
    /** The legacy (Cordova-era) annotation; plugins declared with @CapacitorPlugin have none. */
    public final Object f = null;

    public h0_2(String id, Plugin plugin) {
        this.id = id;
        this.g = plugin;
    }
}
