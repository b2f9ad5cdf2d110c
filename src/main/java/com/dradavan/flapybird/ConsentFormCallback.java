/*
 * Callback whose three untyped slots are read differently depending on which method fires. On c()
 * they are cast to consent SDK types, and the work is re-invoked with step plus one. On d() they
 * are cast to the rewarded plugin and its call, and the error goes to runPresentEarned with the
 * unchanged step.
 */
package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;
import com.google.android.gms.internal.ads.vq;

public final class ConsentFormCallback implements m3.p_2, j3.b_2 {
  public final Object form;
  public final Object request;
  public final int step;

  public ConsentFormCallback(int step, Object form, Object request) {
    this.form = form;
    this.request = request;
    this.step = step;
  }

  @Override
  public Object c() {
    com.google.android.gms.internal.consent_sdk.d_2 consentForm = (com.google.android.gms.internal.consent_sdk.d_2) form;
    b3.i request = (b3.i) this.request;
    ((h5.e_2) consentForm.d).u(request, step + 1, false);
    return null;
  }

  @Override
  public void d(vq error) {
    FlapyRewardedPlugin.runPresentEarned((FlapyRewardedPlugin) form, (PluginCall) request, step, error);
  }
}
