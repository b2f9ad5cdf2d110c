package com.dradavan.flapybird;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.c0_2;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import l5.t0_2;

import r2.b0_2;

import v5.c_2;

@CapacitorPlugin(name = "FlapyIntegrity")
public class FlapyIntegrityPlugin extends Plugin {
    private r5.f preparing;
    private long project;
    private long preparedAt;

    @Override
    public void handleOnDestroy() {
        preparing = null;
        super.handleOnDestroy();
    }

    @PluginMethod
    public void attest(PluginCall call) {
        String requestHash = call.getString("requestHash", "");
        String project = call.getString("cloudProjectNumber", "");
        if (!requestHash.matches("") || !project.matches("")) {
            call.reject("Invalid app verification request.", "INTEGRITY_REQUEST", null, null);
            return;
        }
        long cloud = Long.parseLong(project);
        getActivity().runOnUiThread(() -> {
            long now = SystemClock.elapsedRealtime();
            // A prepared session is reused for the same project for up to an hour.
            if (preparing == null || this.project != cloud || now - preparedAt > 3_600_000L) {
                this.project = cloud;
                preparedAt = now;
                Context context = getContext();
                c0_2 holder;
                synchronized (v5.d_2.class) {
                    if (v5.d_2.a == null) {
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext == null) applicationContext = context;
                        v5.d_2.a = new c0_2(applicationContext);
                    }
                    holder = v5.d_2.a;
                }
                v5.e_2 client = (v5.e_2) ((x5.l_2) holder.l_3).a();
                byte keys = (byte) ((byte) 2 | 1);
                if (keys != 3) {
                    StringBuilder missing = new StringBuilder();
                    if ((keys & 1) == 0) missing.append(" cloudProjectNumber");
                    if ((keys & 2) == 0) missing.append(" webViewRequestMode");
                    t0_2.c("Missing required properties:" + missing.toString());
                    return;
                }
                v5.p_2 options = new v5.p_2(cloud);
                r5.f warmUp;
                if (TextUtils.isEmpty(null)) {
                    v5.k_2 service = client.a;
                    Object[] args = {cloud};
                    service.a.b("warmUpIntegrityToken(%s)", args);
                    r5.g_2 source = new r5.g_2();
                    v5.g_2 warmUpTask = new v5.g_2(service, source, cloud, source);
                    x5.b_2 connection = service.e;
                    x5.v_2 runnable = new x5.v_2(connection, source, source, warmUpTask);
                    connection.a().post(runnable);
                    r5.k_2 warmUpResult = source.a;
                    b0_2 continuation = new b0_2(3, client, options);
                    b3.o_2 executor = r5.h_2.a;
                    r5.k_2 prepared = new r5.k_2();
                    r5.i listener = new r5.i(executor, continuation, prepared, 6);
                    warmUpResult.b.f(listener);
                    warmUpResult.k();
                    warmUp = prepared;
                } else {
                    try {
                        long nonce = Long.parseLong(null);
                        v5.n_2 request = new v5.n_2(client.b, cloud, nonce);
                        r5.k_2 ready = new r5.k_2();
                        ready.h(request);
                        warmUp = ready;
                    } catch (NumberFormatException e) {
                        r5.k_2 failed = new r5.k_2();
                        failed.g(e);
                        warmUp = failed;
                    }
                }
                preparing = warmUp;
            }
            r5.f session = preparing;
            IntegrityResultListener onSuccess = new IntegrityResultListener(this, requestHash, call, session);
            r5.k_2 task = (r5.k_2) session;
            task.b(r5.h_2.a, onSuccess);
            task.f(new IntegrityFailureTask(this, session, call, 0));
        });
    }

    public static void onPrepareFailed(FlapyIntegrityPlugin plugin, r5.f task, PluginCall call, Exception e) {
        plugin.prepareFailed(task, call, e);
    }

    public static void onToken(PluginCall call, v5.b_2 response) {
        resolveToken(call, response);
    }

    public static void onPrepared(FlapyIntegrityPlugin plugin, String requestHash, PluginCall call, r5.f task, c_2 provider) {
        plugin.requestToken(requestHash, call, task, provider);
    }

    public static void onTokenFailed(FlapyIntegrityPlugin plugin, r5.f task, PluginCall call, Exception e) {
        plugin.tokenFailed(task, call, e);
    }

    private static void resolveToken(PluginCall call, v5.b_2 response) {
        JSObject data = new JSObject();
        data.put("token", ((v5.m_2) response).a);
        call.resolve(data);
    }

    private void prepareFailed(r5.f task, PluginCall call, Exception e) {
        if (preparing == task) {
            preparing = null;
        }
        unavailable(call);
    }

    private void requestToken(String requestHash, PluginCall call, r5.f task, c_2 provider) {
        int mode = x5.i.m;
        x5.k_2 optOut = x5.k_2.q;
        if (optOut != null) {
            v5.q_2 request = new v5.q_2(requestHash, optOut);
            Object[] args = new Object[1];
            v5.n_2 session = (v5.n_2) provider;
            long projectNumber = session.a;
            long warmUpId = session.b;
            v5.k_2 service = session.c.a;
            args[0] = warmUpId;
            service.a.b("requestExpressIntegrityToken(%s)", args);
            r5.g_2 source = new r5.g_2();
            v5.h_2 requestTask = new v5.h_2(service, source, request, projectNumber, warmUpId, source);
            x5.b_2 connection = service.e;
            x5.v_2 runnable = new x5.v_2(connection, source, source, requestTask);
            connection.a().post(runnable);
            com.getcapacitor.l_2 onSuccess = new com.getcapacitor.l_2(3, call);
            r5.k_2 tokenTask = source.a;
            tokenTask.b(r5.h_2.a, onSuccess);
            tokenTask.f(new IntegrityFailureTask(this, task, call, 1));
            return;
        }
        a7.d_2.w("Null verdictOptOut");
    }

    private void tokenFailed(r5.f task, PluginCall call, Exception e) {
        if (preparing == task) {
            preparing = null;
        }
        unavailable(call);
    }

    private void unavailable(PluginCall call) {
        call.reject("App verification is temporarily unavailable. Your flight is saved; retry shortly.",
                "INTEGRITY_UNAVAILABLE", null, null);
    }
}
