package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityToken;

/** Hands the integrity token to the call that asked for it. */
public final class IntegrityTokenListener implements OnSuccessListener<StandardIntegrityToken> {
  public final PluginCall call;

  public IntegrityTokenListener(PluginCall call) {
    this.call = call;
  }

  @Override
  public void onSuccess(StandardIntegrityToken token) {
    FlapyIntegrityPlugin.onToken(call, token);
  }
}
