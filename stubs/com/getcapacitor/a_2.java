// Stand-in for Capacitor's app state: whether the app is active, and the App plugin's listener.
package com.getcapacitor;

public class a_2 {
    public boolean k;
    public Object l;
}
