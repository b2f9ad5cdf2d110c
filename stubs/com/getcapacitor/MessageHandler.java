// Stand-in for Capacitor's message handler: the web layer's JavaScript interface, and the way back to the web view as script.
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
    private final g_2 bridge;
    private final WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MessageHandler(g_2 bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
    }

    /** Called by the page as androidBridge.postMessage(JSON.stringify({callbackId, pluginId, methodName, options})). */
    @JavascriptInterface
    public void postMessage(String json) throws JSONException {
        // Unlike Capacitor's handler, which catches and logs a bad message, here a message without
        // pluginId, methodName or callbackId throws JSONException back to the page's call.
        JSONObject message = new JSONObject(json);
        JSONObject options = message.optJSONObject("options");
        String pluginId = message.getString("pluginId");
        String methodName = message.getString("methodName");
        JSObject data = new JSObject(options == null ? "{}" : options.toString());
        bridge.callPluginMethod(pluginId, methodName, new PluginCall(this, pluginId, message.getString("callbackId"), methodName, data));
    }

    public void sendResponse(PluginCall call, JSObject data, JSObject error) {
        if (PluginCall.DANGLING.equals(call.c)) return;
        JSObject reply = new JSObject().put("callbackId", call.c).put("pluginId", call.b).put("methodName", call.d);
        reply.put("success", error == null).put(error == null ? "data" : "error", error == null ? data : error);
        send(reply);
    }

    public void sendEvent(String pluginId, String eventName, JSObject data) {
        send(new JSObject().put("pluginId", pluginId).put("eventName", eventName).put("data", data));
    }

    private void send(JSObject message) {
        String script = "window.Capacitor.fromNative(" + message + ")";
        main.post(() -> webView.evaluateJavascript(script, null));
    }
}
