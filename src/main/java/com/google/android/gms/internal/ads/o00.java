/*
 * Declares the operations of a component that behaves like a WebView. It repeats WebView and View
 * methods such as loadUrl, goBack, setWebViewClient and getParent, returns a WebView from t, and
 * adds many short-named accessors whose meaning lies with implementers. It extends six further
 * interfaces, so an implementer must provide their members too.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public interface o00
        extends t3.a_2, q90, cr, ir, li, s3.g_2 {
    void A0();

    void B0();

    void C0(oi0 value);

    xf D0();

    u8 E0();

    ap0 F0();

    void G0(w3.e_2 overlay);

    fq0 H();

    void H0(c5.d_2 value);

    void I0(String name, sz value);

    void J0(int value);

    int K();

    boolean K0();

    void L0(w3.e_2 overlay);

    void M0(ap0 value);

    z5.a_2 N0();

    sz O0(String name);

    void P0(boolean flag);

    void Q0(boolean flag);

    void S0(int value, boolean flag);

    void T(int value);

    w3.e_2 T0();

    boolean U0();

    bo V0();

    String W();

    hq0 W0();

    void X0();

    void Y0(String first, String second);

    Context Z();

    void Z0();

    qq0 b0();

    void b1();

    h10 c0();

    oi0 c1();

    /**
     * canGoBack and goBack carry WebView's history navigation onto this interface.
     */
    boolean canGoBack();

    void destroy();

    void e1(Context context);

    w3.e_2 f1();

    f10 g();

    void g1(String name, vp handler);

    Context getContext();

    /**
     * getLayoutParams, getParent and getWidth match View's signatures, so layout code can read
     * size and placement through this interface.
     */
    ViewGroup.LayoutParams getLayoutParams();

    ViewParent getParent();

    int getWidth();

    void goBack();

    Activity h();

    void h1(boolean flag);

    du0 i();

    void i1(w3.f overlay, boolean first, boolean second, String text);

    boolean isAttachedToWindow();

    void j();

    View j0();

    boolean j1();

    gm k();

    void k0(f10 view);

    ni0 k1();

    void l0(boolean flag, int value, String first, String second, boolean other);

    void l1(boolean flag);

    /**
     * The load methods and client setters match WebView's own signatures, so a class that extends
     * WebView satisfies them by inheritance without redeclaring them.
     */
    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    String m();

    c5.d_2 m0();

    boolean m1();

    ja0 n();

    void n0(int value);

    void n1(int value, boolean first, boolean second);

    void o0(long value, boolean flag);

    void o1(fq0 first, hq0 second);

    void onPause();

    void onResume();

    String p();

    void p0(String name, vp handler);

    boolean p1();

    int q();

    void q0(uc0 value);

    void q1(int value);

    void r0(ni0 value);

    void r1(boolean flag);

    void s0(String first, String second);

    void setBackgroundColor(int color);

    void setOnClickListener(View.OnClickListener listener);

    void setOnTouchListener(View.OnTouchListener listener);

    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    WebView t();

    boolean t0();

    void u0(bo value);

    void v();

    ArrayList v0();

    void w0();

    void x0(String name, py0 value);

    void y0(boolean flag, int value, String text, boolean first, boolean second);

    y3.a_2 z();

    int z0();
}
