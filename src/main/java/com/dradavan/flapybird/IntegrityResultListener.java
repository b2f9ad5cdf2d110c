package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider;

/**
 * Prepare listener: hands the prepared token provider to the plugin, which requests the token.
 */
public final class IntegrityResultListener implements OnSuccessListener<Object> {
  public final Object plugin;
  public final Object nonce;
  public final Object call;
  public final Object tokenRequest;

  public IntegrityResultListener(Object plugin, Object nonce, Object call, Object tokenRequest) {
    this.plugin = plugin;
    this.nonce = nonce;
    this.call = call;
    this.tokenRequest = tokenRequest;
  }

  /**
   * Casts the fields as integrity plugin, nonce, call and token request.
   */
  @Override
  public void onSuccess(Object result) {
    FlapyIntegrityPlugin.onPrepared((FlapyIntegrityPlugin) plugin, (String) nonce, (PluginCall) call, (Task<?>) tokenRequest, (StandardIntegrityTokenProvider) result);
  }
}
