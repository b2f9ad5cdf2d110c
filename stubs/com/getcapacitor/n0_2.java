// Stand-in for Capacitor's Cordova configuration parser: the preferences and the plugin entries.
package com.getcapacitor;

import android.content.Context;
import java.util.ArrayList;

public class n0_2 {
    public ArrayList<Object> b = new ArrayList<>();
    public Object e;

    public void f(Context context) {
        e = new l7.m_2();
    }
}
