// Stand-in for Capacitor's Bridge: creates and loads the plugins, and runs the web layer's calls on the plugin thread.
package com.getcapacitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class g_2 {
    public final AppCompatActivity activity;
    public final WebView k;
    public final MockCordovaInterfaceImpl l;
    public MockCordovaWebViewImpl m;
    public final l7.m_2 n;
    public final a_2 p = new a_2();
    public final MessageHandler q;
    public final HandlerThread r = new HandlerThread("CapacitorPlugins");
    private final Handler taskHandler;
    public final LinkedHashMap<String, h0_2> v = new LinkedHashMap<>();
    public PluginCall y;
    public ArrayList<Object> A;

    public g_2(AppCompatActivity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, List<Plugin> pluginInstances,
               MockCordovaInterfaceImpl cordovaInterface, l7.f0_2 pluginManager, l7.m_2 preferences) {
        this.activity = activity;
        k = webView;
        l = cordovaInterface;
        n = preferences;
        r.start();
        taskHandler = new Handler(r.getLooper());
        q = new MessageHandler(this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(q, "androidBridge");
        try {
            for (Class<? extends Plugin> pluginClass : pluginClasses) {
                register(pluginClass.getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create a plugin", e);
        }
        for (Plugin plugin : pluginInstances) register(plugin);
    }

    private void register(Plugin plugin) {
        String id = plugin.getClass().getAnnotation(CapacitorPlugin.class).name();
        plugin.bridge = this;
        plugin.handle = new h0_2(id, plugin);
        v.put(id, plugin.handle);
        plugin.load();
    }

    /** The plugin that declared this request code, or null. */
    public h0_2 c(int requestCode) {
        for (h0_2 handle : v.values()) {
            for (int code : handle.g.getClass().getAnnotation(CapacitorPlugin.class).requestCodes()) {
                if (code == requestCode) return handle;
            }
        }
        return null;
    }

    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        h0_2 handle = v.get(pluginId);
        if (handle == null) {
            call.reject("\"" + pluginId + "\" plugin is not implemented on android", "UNIMPLEMENTED", null, null);
            return;
        }
        taskHandler.post(() -> {
            try {
                Method method = handle.g.getClass().getMethod(methodName, PluginCall.class);
                if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
                method.invoke(handle.g, call);
            } catch (NoSuchMethodException e) {
                call.reject("\"" + pluginId + "." + methodName + "()\" is not implemented on android", "UNIMPLEMENTED", null, null);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                call.reject(cause.getMessage() != null ? cause.getMessage() : cause.toString(), null, e, null);
            } catch (IllegalAccessException e) {
                call.reject(e.getMessage(), null, e, null);
            }
        });
    }
}
