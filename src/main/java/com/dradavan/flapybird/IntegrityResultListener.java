/*
 * Listener whose four untyped slots are cast differently per callback. A success result treats
 * them as the integrity plugin, nonce string, call and token request, and forwards them for
 * attestation. A failure treats the same slots as a credential provider, cancellation signal,
 * executor and callback. Whoever builds it must fill the slots to match the callback that will
 * fire, or the casts throw.
 */
package com.dradavan.flapybird;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.getcapacitor.PluginCall;

import java.util.concurrent.Executor;

import r5.c_2;

public final class IntegrityResultListener implements r5.d_2, c_2 {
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

  @Override
  public void d(Object result) {
    FlapyIntegrityPlugin.runAttestWithRequest((FlapyIntegrityPlugin) plugin, (String) nonce, (PluginCall) call, (r5.f) tokenRequest, (v5.c_2) result);
  }

  @Override
  public void f(Exception error) {
    CredentialProviderPlayServicesImpl.$r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y((CredentialProviderPlayServicesImpl) plugin, (CancellationSignal) nonce, (Executor) call, (l0.c_2) tokenRequest, error);
  }
}
