// Stand-in for Capacitor's bridge builder: what the activity hands to the bridge it builds.
package com.getcapacitor;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

public class f {
    public Bundle k;
    public final ArrayList<Class<? extends Plugin>> l = new ArrayList<>();
    public final ArrayList<Plugin> m = new ArrayList<>();
    public final ArrayList<Object> n = new ArrayList<>();
    public final AppCompatActivity o;

    public f(AppCompatActivity activity) {
        o = activity;
    }
}
