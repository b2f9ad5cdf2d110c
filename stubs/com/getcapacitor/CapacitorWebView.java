// Stand-in for Capacitor's web view: the WebView the main layout holds, told which bridge it serves.
package com.getcapacitor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CapacitorWebView extends WebView {
    public g_2 bridge;

    public CapacitorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBridge(g_2 bridge) {
        this.bridge = bridge;
    }
}
