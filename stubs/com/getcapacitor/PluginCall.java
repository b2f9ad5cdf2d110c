// Stand-in for Capacitor's PluginCall: one web-layer call, its options, and its answer.
package com.getcapacitor;

public class PluginCall {
    /** The callback id of a call restored after the activity was recreated: nobody waits for its answer. */
    public static final String DANGLING = "-1";
    public final MessageHandler a;
    public final String b;
    public final String c;
    public final String d;
    public final JSObject e;

    public PluginCall(MessageHandler handler, String pluginId, String callbackId, String methodName, JSObject data) {
        a = handler;
        b = pluginId;
        c = callbackId;
        d = methodName;
        e = data;
    }

    public String getString(String name, String defaultValue) {
        Object value = e.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object value = e.opt(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = e.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        a.sendResponse(this, data, null);
    }

    /**
     * The exception argument is ignored here, while Capacitor's call logs it.
     */
    public void reject(String message, String code, Exception error, JSObject data) {
        JSObject failure = new JSObject().put("message", message);
        if (code != null) failure.put("code", code);
        if (data != null) failure.put("data", data);
        a.sendResponse(this, null, failure);
    }
}
