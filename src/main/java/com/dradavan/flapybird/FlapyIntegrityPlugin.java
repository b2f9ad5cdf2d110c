/*
 * Gets Play Integrity standard tokens for a request hash under a cloud project number. After
 * checking its inputs, attest switches to the UI thread and reuses or creates a preparation task
 * for the token provider. When that task succeeds, it asks the provider for a token and resolves
 * with it as "token"; any failure rejects with INTEGRITY_UNAVAILABLE. The fields preparing,
 * project and preparedAt form a one-entry cache of that task. Each failure clears the cache only
 * if it still holds the task that failed.
 */
package com.dradavan.flapybird;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import com.google.android.play.core.integrity.IntegrityManagerFactory;

import com.google.android.play.core.integrity.StandardIntegrityManager.PrepareIntegrityTokenRequest;
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenRequest;

import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken;
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider;

@CapacitorPlugin(name = "FlapyIntegrity")
public class FlapyIntegrityPlugin extends Plugin {
    /**
     * Cached preparation task, possibly still running. Each attest adds listeners to it, and
     * listeners added to a finished Task fire right away, so concurrent and later calls share one
     * preparation.
     */
    private Task<StandardIntegrityTokenProvider> preparing;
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
                Task<StandardIntegrityTokenProvider> warmUp = IntegrityManagerFactory.createStandard(context)
                        .prepareIntegrityToken(PrepareIntegrityTokenRequest.builder().setCloudProjectNumber(cloud).build());
                preparing = warmUp;
            }
            // Captured locally so the failure paths compare against this exact task even after
            // preparing has been replaced by a newer one.
            Task<StandardIntegrityTokenProvider> session = preparing;
            session.addOnSuccessListener(TaskExecutors.MAIN_THREAD, provider -> onPrepared(this, requestHash, call, session, provider));
            session.addOnFailureListener(e -> onPrepareFailed(this, session, call, e));
        });
    }

    public static void onPrepareFailed(FlapyIntegrityPlugin plugin, Task<?> task, PluginCall call, Exception e) {
        plugin.prepareFailed(task, call, e);
    }

    public static void onToken(PluginCall call, StandardIntegrityToken response) {
        resolveToken(call, response);
    }

    public static void onPrepared(FlapyIntegrityPlugin plugin, String requestHash, PluginCall call, Task<?> task, StandardIntegrityTokenProvider provider) {
        plugin.requestToken(requestHash, call, task, provider);
    }

    public static void onTokenFailed(FlapyIntegrityPlugin plugin, Task<?> task, PluginCall call, Exception e) {
        plugin.tokenFailed(task, call, e);
    }

    private static void resolveToken(PluginCall call, StandardIntegrityToken response) {
        JSObject data = new JSObject();
        data.put("token", response.token());
        call.resolve(data);
    }

    private void prepareFailed(Task<?> task, PluginCall call, Exception e) {
        // A failed session is forgotten so the next attest prepares again instead of reusing a
        // failed task.
        if (preparing == task) {
            preparing = null;
        }
        unavailable(call);
    }

    private void requestToken(String requestHash, PluginCall call, Task<?> task, StandardIntegrityTokenProvider provider) {
        Task<StandardIntegrityToken> tokenTask =
                provider.request(StandardIntegrityTokenRequest.builder().setRequestHash(requestHash).build());
        tokenTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, token -> onToken(call, token));
        tokenTask.addOnFailureListener(e -> onTokenFailed(this, task, call, e));
    }

    private void tokenFailed(Task<?> task, PluginCall call, Exception e) {
        // A token failure discards the session too, so the next attest prepares afresh even within
        // the hour.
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
