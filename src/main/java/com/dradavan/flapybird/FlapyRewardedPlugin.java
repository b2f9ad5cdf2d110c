/*
 * Exposes rewarded and interstitial full-screen ads to the web layer as a Capacitor plugin,
 * driving the Mobile Ads SDK and the User Messaging Platform consent flow. Each plugin method
 * except configuration, getReceipt and acknowledge hops onto the UI thread, where one pending
 * rewarded call and one pending interstitial call keep ads from overlapping. Generation counters
 * let timeouts and load callbacks see when their request has been replaced. A rewarded show is
 * tied to the hash of the stored account token, and an earned reward is saved as a per-player
 * receipt in FlapyStoragePlugin storage that later calls read back or clear. Preloading warms a
 * cached rewarded ad and an interstitial once consent allows requests, and a shared preference
 * holds the last full-screen close time to pace interstitials.
 */
package com.dradavan.flapybird;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "FlapyRewarded")
public class FlapyRewardedPlugin extends Plugin {
    /**
     * Prefix of the storage key; each receipt is stored under "rewardedReceipt:" followed by the
     * player id.
     */
    private static final String RECEIPT = "rewardedReceipt";
    /**
     * Interstitial unit that bypasses the consent gate and is reported as mode "test" in
     * interstitial events.
     */
    private static final String INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Rewarded unit that makes runShow use mode "test" and skip the consent update, and lets
     * runPreload load without waiting for privacy.
     */
    private static final String TEST_UNIT = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Timeouts and SDK start results are posted to this main-looper handler so they run on the
     * same thread as the run* handlers that mutate the fields below.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Preloaded rewarded ad; load() uses it only when cachedUnit and cachedHash match the show and
     * cachedAt is under 45 minutes old.
     */
    RewardedAd cachedAd;
    /**
     * foreground starts true so calls made before the first resume are not refused.
     * privacyUpdating keeps a second consent update from starting while one is in flight.
     */
    private boolean destroyed, earned, foreground = true, initialized, initializing, privacyChecked, privacyUpdating,
        rewardedDisplayed, showing;
    /**
     * preloadAllowed holds the last "allowed" flag sent to preload; preloading is true while a
     * rewarded preload request is outstanding.
     */
    boolean preloadAllowed, preloading;
    // Generation counters let late SDK callbacks recognise that their request is stale.
    int generation, preloadGeneration;
    /**
     * Load time in milliseconds, compared against 2700000 ms, which is 45 minutes.
     */
    long cachedAt;
    /**
     * The rewarded or interstitial call currently being served; while either is non-null, new
     * shows, preloads and the privacy form are refused.
     */
    PluginCall interstitialPending, pending;
    boolean interstitialAllowed, interstitialLoading;
    int interstitialGeneration;
    /**
     * interstitialRetryAt is the earliest time a new interstitial load may start; loadInterstitial
     * sets it 30 seconds after each attempt begins.
     */
    long interstitialAt, interstitialRetryAt;
    InterstitialAd interstitialAd;
    /**
     * tokenHash is the account hash captured when a show starts; it is checked again before
     * presenting and before saving a receipt.
     */
    String activeMode, activeUnit, attempt, cachedHash, cachedUnit, playerId, preloadHash, preloadUnit, tokenHash;
    private String interstitialHash, interstitialUnit;
    /**
     * Kept so the pending delayed runnables can be removed from the handler when a request
     * finishes or is replaced.
     */
    Runnable interstitialTimeout, preloadTimeout, timeout;
    /**
     * Refreshed from UserMessagingPlatform by several entry points; null until the first of them
     * runs.
     */
    private ConsentInformation consent;

    @PluginMethod
    public void configuration(PluginCall call) {
        JSObject object = new JSObject();
        object.put("configured", true);
        object.put("mode", "verified");
        object.put("adUnit", "ca-app-pub-0000000000000000/0000000000");
        object.put("testAdUnit", TEST_UNIT);
        call.resolve(object);
    }

    @Override
    public void handleOnResume() {
        // Only records visibility; resuming does not itself restart any load.
        foreground = true;
        super.handleOnResume();
    }

    @Override
    public void handleOnPause() {
        foreground = false;
        super.handleOnPause();
    }

    @Override
    public void handleOnDestroy() {
        // Set first so initializeSdk and runSdkReady stop work. The pending interstitial resolves
        // with reason "background", and the pending rewarded call goes through finish, which still
        // saves a receipt if a reward was earned.
        destroyed = true;
        invalidateInterstitial();
        if (interstitialPending != null) finishInterstitial(interstitialPending, false, "background");
        if (pending != null) finish(pending, "The game was closed. Reopen the saved run to continue.", "AD_ACTIVITY");
        preloadAllowed = false;
        invalidatePreload();
        cachedAd = null;
        // Drops every queued timeout and any runSdkReady or runSdkFailed not yet run.
        main.removeCallbacksAndMessages(null);
        super.handleOnDestroy();
    }

    @PluginMethod
    public void preload(PluginCall call) {
        // Work moves to the UI thread so all ad state is read and written from one thread.
        getActivity().runOnUiThread(() -> runPreload(call));
    }

    @PluginMethod
    public void preloadInterstitial(PluginCall call) {
        getActivity().runOnUiThread(() -> runPreloadInterstitial(call));
    }

    @PluginMethod
    public void show(PluginCall call) {
        getActivity().runOnUiThread(() -> runShow(call));
    }

    @PluginMethod
    public void showInterstitial(PluginCall call) {
        getActivity().runOnUiThread(() -> runShowInterstitial(call));
    }

    private void runShowInterstitial(PluginCall call) {
        // Clamps the requested cooldown to 60..3600 seconds, default 180. For example, 10 becomes
        // 60, which is 60000 ms, and 5000 becomes 3600000 ms.
        long cooldown = Math.max(60, Math.min(3600, call.getInt("cooldownSeconds", 180))) * 1000L;
        String reason = null;
        // Checks run in order and the first match names the reason, so a busy plugin reports
        // "busy" even when it is also in the background.
        if (pending != null || interstitialPending != null) reason = "busy";
        else if (!foreground || getActivity().isFinishing() || getActivity().isDestroyed()) reason = "background";
        else if (System.currentTimeMillis() - lastFullScreenClose() < cooldown) reason = "cooldown";
        else if (!INTERSTITIAL_TEST.equals(interstitialUnit) && (consent == null || !consent.canRequestAds())) reason = "consent";
        else if (interstitialAd == null || !call.getString("adUnit", "").equals(interstitialUnit)
            || System.currentTimeMillis() - interstitialAt >= 2700000L) reason = "unavailable";
        if (reason == null) {
            try {
                // The ad was loaded for one account hash; if the stored token changed, or no token
                // is stored and currentHash throws, the ad is not shown.
                if (!interstitialHash.equals(currentHash())) reason = "unavailable";
            } catch (Exception exception) { reason = "unavailable"; }
        }
        // Refusals resolve rather than reject, with shown false and the reason string.
        if (reason != null) {
            JSObject result = new JSObject();
            result.put("shown", false);
            result.put("reason", reason);
            call.resolve(result);
            return;
        }
        // The ad is taken out of its slot before showing so it is used once, and
        // interstitialPending is set first so finishInterstitial can match this call.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        interstitialPending = call;
        ad.setFullScreenContentCallback(new InterstitialShowCallback(this, call));
        try {
            ad.show(getActivity());
        } catch (Exception exception) {
            interstitialEvent("show-failed", "show");
            finishInterstitial(call, false, "show");
        }
    }

    private void runPreloadInterstitial(PluginCall call) {
        // The flag is stored before any early return, so sending allowed false also stops
        // loadInterstitial and warmInventoryAfterPrivacy from loading interstitials.
        interstitialAllowed = Boolean.TRUE.equals(call.getBoolean("allowed", false));
        if (!interstitialAllowed) {
            call.resolve();
            return;
        }
        String unit = call.getString("adUnit", "");
        // Accepts only the interstitial test unit or a unit matching the fixed publisher pattern;
        // other units are quietly ignored.
        if (!foreground || pending != null || interstitialPending != null || !(
            INTERSTITIAL_TEST.equals(unit) || unit.matches("ca-app-pub-0000000000000000/[0-9]{10}")
        )) {
            call.resolve();
            return;
        }
        String hash;
        try {
            hash = currentHash();
        } catch (Exception exception) {
            call.resolve();
            return;
        }
        // Same unit and account with a load in flight or an ad under 45 minutes old: nothing to
        // do.
        if (
            unit.equals(interstitialUnit) && hash.equals(interstitialHash) && (interstitialLoading
            || (interstitialAd != null && System.currentTimeMillis() - interstitialAt < 2700000L))
        ) {
            call.resolve();
        } else if (unit.equals(interstitialUnit) && hash.equals(interstitialHash) && System.currentTimeMillis() < interstitialRetryAt) {
            call.resolve();
        } else {
            // A new target drops any in-flight load and loaded ad and clears the backoff before
            // recording the unit and hash.
            invalidateInterstitial();
            interstitialRetryAt = 0L;
            interstitialUnit = unit;
            interstitialHash = hash;
            consent = UserMessagingPlatform.getConsentInformation(getContext());
            // The test unit skips the consent update and goes straight to the SDK.
            if (INTERSTITIAL_TEST.equals(unit)) {
                if (initialized) loadInterstitial();
                else initializeSdk();
            } else {
                // Starts at most one consent update. warmInventoryAfterPrivacy also runs at once,
                // so consent stored earlier lets loading begin without waiting for the update.
                if (!privacyChecked && !privacyUpdating) {
                    privacyUpdating = true;
                    consent.requestConsentInfoUpdate(getActivity(), new ConsentRequestParameters.Builder().build(),
                        () -> afterInterstitialPrivacy(),
                        error -> afterInterstitialPrivacyFailed(error));
                }
                warmInventoryAfterPrivacy();
            }
            // Resolves at once; load outcomes reach the web layer only through interstitialEvent.
            call.resolve();
        }
    }

    private void afterInterstitialPrivacy() {
        privacyUpdating = false;
        privacyChecked = true;
        warmInventoryAfterPrivacy();
    }

    /**
     * privacyChecked stays false after a failed update, so a later preload requests the update
     * again; loading still proceeds if stored consent already allows ads.
     */
    private void afterInterstitialPrivacyFailed(FormError error) {
        privacyUpdating = false;
        warmInventoryAfterPrivacy();
    }

    private void loadInterstitial() {
        // Each guard stops a load that would run while an ad is open, the app is hidden or the
        // feature is off.
        if (destroyed || !interstitialAllowed || !foreground || pending != null || interstitialPending != null
            || interstitialLoading || interstitialUnit == null) {
            return;
        }
        try {
            // A token change since preloadInterstitial recorded the hash, or a missing token,
            // cancels the load.
            if (!interstitialHash.equals(currentHash())) return;
        } catch (Exception exception) { return; }
        if (!INTERSTITIAL_TEST.equals(interstitialUnit) && (consent == null || !consent.canRequestAds())) return;
        if (interstitialAd != null && System.currentTimeMillis() - interstitialAt < 2700000L) return;
        if (System.currentTimeMillis() < interstitialRetryAt) return;
        interstitialLoading = true;
        // The backoff starts when the attempt starts, so a failed load is retried no sooner than
        // 30 seconds later.
        interstitialRetryAt = System.currentTimeMillis() + 30000L;
        // The generation and hash go to the listener and timeout so results from an older request
        // can be told apart.
        int requestGeneration = ++interstitialGeneration;
        String requestHash = interstitialHash;
        interstitialTimeout = () -> runInterstitialLoadFailed(requestGeneration);
        // A 25 second timeout, shorter than the 30 second retry spacing, so the request is given
        // up before the next one may begin.
        main.postDelayed(interstitialTimeout, 25000L);
        try {
            InterstitialAd.load(getContext(), interstitialUnit, new AdRequest.Builder().build(),
                new InterstitialLoadListener(this, requestGeneration, requestHash));
        } catch (Exception exception) {
            // A synchronous failure clears the loading state and reports load-failed the same way
            // a timeout does.
            invalidateInterstitial();
            interstitialEvent("load-failed", "load");
        }
    }

    private void runInterstitialLoadFailed(int requestGeneration) {
        // A timeout from a request that was invalidated or replaced does nothing.
        if (requestGeneration != interstitialGeneration) return;
        invalidateInterstitial();
        interstitialEvent("load-failed", "load");
    }

    private void invalidateInterstitial() {
        // Bumping the generation makes the listener and timeout of any earlier request stale;
        // interstitialRetryAt is left unchanged.
        interstitialGeneration++;
        interstitialLoading = false;
        interstitialAd = null;
        if (interstitialTimeout != null) main.removeCallbacks(interstitialTimeout);
    }

    void interstitialEvent(String event, String reason) {
        JSObject result = new JSObject();
        result.put("event", event);
        result.put("reason", reason);
        // Mode comes from the unit recorded at the time of the event.
        result.put("mode", INTERSTITIAL_TEST.equals(interstitialUnit) ? "test" : "production");
        notifyListeners("interstitialEvent", result);
    }

    void finishInterstitial(PluginCall call, boolean shown, String reason) {
        // Only the call still pending is resolved, so a second finish from a callback or from
        // destroy is ignored.
        if (interstitialPending != call) return;
        interstitialPending = null;
        JSObject result = new JSObject();
        result.put("shown", shown);
        result.put("reason", reason);
        call.resolve(result);
    }

    @PluginMethod
    public void cancel(PluginCall call) {
        getActivity().runOnUiThread(() -> runCancel(call));
    }

    private void runCancel(PluginCall call) {
        // Cancelling works only before the ad is on screen; finish with no message resolves the
        // pending show with the earned value, which is false before any show. The cancel call
        // itself always resolves.
        if (pending != null && !showing) finish(pending, null, null);
        call.resolve();
    }

    private void runShow(PluginCall call) {
        if (pending != null || interstitialPending != null) {
            call.reject("An ad is already opening.", "AD_BUSY", null, null);
            return;
        }
        if (!foreground) {
            call.reject("Return to the game and try again.", "AD_ACTIVITY", null, null);
            return;
        }
        String requestAttempt = call.getString("attempt", "");
        String requestPlayer = call.getString("playerId", "");
        String unit = call.getString("adUnit", "");
        // attempt must be 64 lowercase hex characters, playerId 36 characters of lowercase hex and
        // hyphens, and the unit must have the full publisher/slot shape.
        if (!requestAttempt.matches("[a-f0-9]{64}") || !requestPlayer.matches("[a-f0-9-]{36}")
            || !unit.matches("ca-app-pub-[0-9]{16}/[0-9]{10}")) {
            call.reject("This ad is not configured for this game build.", "AD_CONFIGURATION", null, null);
            return;
        }
        activeUnit = unit;
        // Set before the receipt lookup so result() reports the mode of this request.
        activeMode = TEST_UNIT.equals(unit) ? "test" : "verified";
        try {
            JSONObject receipt = receipt(call.getString("playerId", ""));
            // A receipt already saved for this attempt and player resolves as earned without
            // showing another ad.
            if (matches(receipt, call)) {
                call.resolve(result(true, requestAttempt));
                return;
            }
            // A receipt for a different attempt blocks new ads until it is acknowledged or expires
            // after two hours.
            if (receipt != null && !matches(receipt, call)) {
                call.reject("A saved video reward must be recovered before another ad.", "AD_RECOVERY_PENDING", null, null);
                return;
            }
            // Throws when no account token is stored, which rejects with AD_STORAGE.
            tokenHash = currentHash();
        } catch (Exception exception) {
            call.reject("Save your game account before opening an ad.", "AD_STORAGE", null, null);
            return;
        }
        // Claims the pending slot and resets per-attempt flags. The generation bump makes
        // callbacks from earlier attempts stale.
        pending = call;
        attempt = requestAttempt;
        playerId = requestPlayer;
        earned = false;
        showing = false;
        rewardedDisplayed = false;
        generation++;
        // 30 second overall timeout; initialize restarts it after consent, and present removes it
        // once the ad opens.
        timeout = () -> finish(call, "Ad loading timed out. Please try again.", "AD_TIMEOUT");
        main.postDelayed(timeout, 30000L);
        // Test mode, or consent already checked and granted, skips the consent update and form.
        if (activeMode.equals("test") || (privacyChecked && consent != null && consent.canRequestAds())) {
            initialize(call);
            return;
        }
        consent = UserMessagingPlatform.getConsentInformation(getContext());
        // Otherwise the consent info is refreshed, and the form is shown if required before
        // initializing.
        consent.requestConsentInfoUpdate(getActivity(), new ConsentRequestParameters.Builder().build(),
                () -> runShowConsentUpdated(call),
                error -> runShowConsentFailed(call, error));
    }

    private void runShowConsentUpdated(PluginCall call) {
        // The call may have timed out or been cancelled while consent was loading.
        if (pending != call) return;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(getActivity(), error -> runShowConsentResult(call, error));
    }

    /**
     * A failed update still continues when previously stored consent already allows ads.
     */
    private void runShowConsentFailed(PluginCall call, FormError error) {
        if (pending != call) return;
        privacyChecked = true;
        if (consent.canRequestAds()) initialize(call);
        else finish(call, "Could not load ad privacy settings. Please try again.", "AD_CONSENT");
    }

    private void runShowConsentResult(PluginCall call, FormError error) {
        if (pending != call) return;
        privacyChecked = true;
        if (consent.canRequestAds()) initialize(call);
        else finish(call, "Ads are unavailable with these privacy settings.", "AD_CONSENT");
    }

    private void initialize(PluginCall call) {
        if (pending != call) return;
        // Restarts the 30 second window so time spent on the consent form is not counted against
        // loading.
        main.removeCallbacks(timeout);
        main.postDelayed(timeout, 30000L);
        if (initialized) load(call);
        else initializeSdk();
    }

    private void initializeSdk() {
        // initializing keeps a second init thread from starting while one is running.
        if (initializing || destroyed) return;
        initializing = true;
        // The G content-rating limit is set before the SDK starts, so it covers every request.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build());
        // MobileAds.initialize runs on a worker thread; its completion and failure are posted back
        // to the main handler.
        new Thread(this::runSdkInit, "flapy-ad-init").start();
    }

    private void runSdkInit() {
        try {
            MobileAds.initialize(getContext(), this::runSdkStarted);
        } catch (Exception exception) {
            main.post(this::runSdkFailed);
        }
    }

    private void runSdkStarted(InitializationStatus status) {
        main.post(this::runSdkReady);
    }

    private void runSdkReady() {
        if (destroyed) return;
        initializing = false;
        initialized = true;
        // A waiting rewarded show takes priority; background preloads start only when nothing is
        // pending.
        if (pending != null) load(pending);
        else {
            loadPreload();
            loadInterstitial();
        }
    }

    private void runSdkFailed() {
        initializing = false;
        // initialized stays false after a failure, so the next show or preload tries to start the
        // SDK again.
        if (pending != null) finish(pending, "The ad service could not start. Please try again.", "AD_INITIALIZE");
        else if (interstitialAllowed) interstitialEvent("load-failed", "load");
    }

    @PluginMethod
    public void privacyStatus(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            consent = UserMessagingPlatform.getConsentInformation(getContext());
            // No new update is started when one is done or running or an ad is open; the current
            // status is returned at once.
            if (privacyChecked || privacyUpdating || pending != null || interstitialPending != null) {
                call.resolve(privacyStatusData());
                return;
            }
            privacyUpdating = true;
            consent.requestConsentInfoUpdate(getActivity(), new ConsentRequestParameters.Builder().build(),
                () -> runPrivacyStatusDone(call),
                error -> runPrivacyStatus(call, error));
            // Starts warming right away, in case stored consent already allows ads.
            warmInventoryAfterPrivacy();
        });
    }

    private void runPrivacyStatus(PluginCall call, FormError error) {
        privacyUpdating = false;
        warmInventoryAfterPrivacy();
        // A failed update still resolves, with the status derived from whatever consent info is
        // held.
        call.resolve(privacyStatusData());
    }

    private void runPrivacyStatusDone(PluginCall call) {
        privacyUpdating = false;
        privacyChecked = true;
        warmInventoryAfterPrivacy();
        call.resolve(privacyStatusData());
    }

    private JSObject privacyStatusData() {
        JSObject result = new JSObject();
        // required is true only when the privacy-options status is REQUIRED, and false when
        // consent is null.
        result.put("required", consent != null
            && consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        return result;
    }

    @PluginMethod
    public void privacyOptions(PluginCall call) {
        getActivity().runOnUiThread(() -> runPrivacyOptions(call));
    }

    private void runPrivacyOptions(PluginCall call) {
        if (pending != null || interstitialPending != null) {
            call.reject("Close the ad before changing privacy settings.", "AD_BUSY", null, null);
            return;
        }
        consent = UserMessagingPlatform.getConsentInformation(getContext());
        // When the options form is not required, resolves with available false and shows nothing.
        if (consent.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            JSObject result = new JSObject();
            result.put("available", false);
            call.resolve(result);
            return;
        }
        // Cached and in-flight ads are dropped because consent may change. privacyChecked is reset
        // so the next show asks for a consent update again.
        invalidatePreload();
        invalidateInterstitial();
        cachedAd = null;
        privacyChecked = false;
        UserMessagingPlatform.showPrivacyOptionsForm(getActivity(), error -> runPrivacyOptionsResult(call, error));
    }

    /**
     * Static because it only settles the call; it reloads nothing after the form closes.
     */
    private static void runPrivacyOptionsResult(PluginCall call, FormError error) {
        if (error != null) {
            call.reject("Could not open ad privacy settings.", "AD_CONSENT", null, null);
            return;
        }
        JSObject result = new JSObject();
        result.put("available", true);
        call.resolve(result);
    }

    void load(PluginCall call) {
        if (pending != call) return;
        int requestGeneration = generation;
        RewardedAd preloadedAd = cachedAd;
        // Fresh means same unit and account and under 45 minutes old; for example, an ad cached 44
        // minutes ago is used, and one cached 46 minutes ago is not.
        boolean fresh = activeUnit.equals(cachedUnit) && tokenHash.equals(cachedHash)
            && System.currentTimeMillis() - cachedAt < 2700000L;
        // The cache is emptied either way, so a stale or mismatched ad is never used later.
        cachedAd = null;
        if (preloadedAd != null && fresh) {
            present(call, preloadedAd, requestGeneration);
            return;
        }
        // A matching preload is still in flight; its callback will pick up the pending call.
        if (preloading && activeUnit.equals(preloadUnit) && tokenHash.equals(preloadHash)) return;
        // Any other preload is cancelled and a direct load starts. The 30 second show timeout
        // still covers it.
        invalidatePreload();
        RewardedAd.load(getContext(), activeUnit, new AdRequest.Builder().build(),
            new RewardedLoadListener(this, call, requestGeneration));
    }

    void present(PluginCall call, RewardedAd ad, int requestGeneration) {
        // Ignores a result whose call has finished or whose attempt was replaced.
        if (pending != call || requestGeneration != generation) return;
        try {
            // The account must be the one the show started with; otherwise the ad is not shown.
            if (!tokenHash.equals(currentHash())) {
                finish(call, "Your account changed. Open the saved run again.", "AD_ACCOUNT_CHANGED");
                return;
            }
        } catch (Exception exception) {
            finish(call, "Your account could not be checked. Please retry.", "AD_STORAGE");
            return;
        }
        if (!foreground || getActivity().isFinishing() || getActivity().isDestroyed()) {
            finish(call, "Return to the game and try again.", "AD_ACTIVITY");
            return;
        }
        // Once the ad is about to open, the show can end only through the show callback, the
        // reward listener or destroy.
        main.removeCallbacks(timeout);
        // The attempt id is sent as server-side verification custom data with the reward.
        ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setCustomData(attempt).build());
        ad.setFullScreenContentCallback(new RewardedShowCallback(this, call, requestGeneration));
        // showing blocks runCancel and makes finish report notShown as false.
        showing = true;
        try {
            ad.show(getActivity(), reward -> runPresentEarned(call, requestGeneration, reward));
        } catch (Exception exception) {
            finish(call, "The ad could not open. Please try again.", "AD_SHOW");
        }
    }

    private void runPresentEarned(PluginCall call, int requestGeneration, RewardItem reward) {
        if (pending != call || requestGeneration != generation) return;
        earned = true;
        try {
            // The receipt is saved as soon as the reward arrives so it survives if the app dies
            // before the ad closes. Errors are ignored here because finish saves again and reports
            // AD_STORAGE if that fails.
            saveEarned();
        } catch (Exception exception) { }
    }

    void finish(PluginCall call, String message, String code) {
        if (pending != call) return;
        // Pacing time is recorded only when markAdShown reported that the ad was displayed.
        if (rewardedDisplayed) {
            recordFullScreenCloseFor();
            rewardedDisplayed = false;
        }
        if (timeout != null) main.removeCallbacks(timeout);
        // An earned reward overrides any error: a successful save turns the result into a resolve,
        // and a failed save becomes an AD_STORAGE rejection.
        if (earned) {
            try {
                saveEarned();
                message = null;
            } catch (Exception exception) {
                message = "Your ad finished, but its receipt could not be saved. Please retry.";
                code = "AD_STORAGE";
            }
        }
        // Values are captured before the fields are reset for the next attempt.
        boolean notShown = !showing;
        boolean reward = earned;
        String finishedAttempt = attempt;
        pending = null;
        showing = false;
        earned = false;
        // The bump makes any late callback for this attempt stale.
        generation++;
        if (message == null) call.resolve(result(reward, finishedAttempt));
        else {
            JSObject data = new JSObject();
            // notShown tells the web layer whether the ad ever reached the screen.
            data.put("notShown", notShown);
            call.reject(message, code, null, data);
        }
    }

    @PluginMethod
    public void getReceipt(PluginCall call) {
        // Runs on the plugin call thread; earned is true only when a stored, unexpired receipt
        // matches both attempt and player. earnedAt is 0 if the receipt lacks it.
        try {
            JSONObject receipt = receipt(call.getString("playerId", ""));
            JSObject result = result(matches(receipt, call), call.getString("attempt", ""));
            if (matches(receipt, call)) {
                result.put("mode", receipt.optString("mode", "test"));
                result.put("earnedAt", receipt.optLong("earnedAt"));
            }
            call.resolve(result);
        } catch (Exception exception) {
            call.reject("Your earned ad could not be checked. Please retry.", "AD_STORAGE", null, null);
        }
    }

    @PluginMethod
    public void acknowledge(PluginCall call) {
        try {
            // Holding the storage lock keeps a concurrent save from slipping in between the match
            // and the delete. Resolves even when no receipt matched.
            synchronized (FlapyStoragePlugin.LOCK) {
                String playerId = call.getString("playerId", "");
                if (matches(receipt(playerId), call)) {
                    FlapyStoragePlugin.removeStored(getContext(), RECEIPT + ":" + playerId);
                }
            }
            call.resolve();
        } catch (Exception exception) {
            call.reject("Your saved ad receipt could not be cleared. Please retry.", "AD_STORAGE", null, null);
        }
    }

    // Receipts older than two hours are discarded.
    private JSONObject receipt(String playerId) throws JSONException, IOException,
        GeneralSecurityException {
        // A malformed player id returns null without reading storage.
        if (!playerId.matches("[a-f0-9-]{36}")) return null;
        synchronized (FlapyStoragePlugin.LOCK) {
            String stored = FlapyStoragePlugin.readStored(getContext(), RECEIPT + ":" + playerId);
            if (stored == null) return null;
            JSONObject receipt = new JSONObject(stored);
            // A missing earnedAt reads as 0, so such a receipt is always expired. For example, one
            // earned 2 hours and 1 minute ago is deleted.
            if (System.currentTimeMillis() - receipt.optLong("earnedAt") > 7200000L) {
                FlapyStoragePlugin.removeStored(getContext(), RECEIPT + ":" + playerId);
                return null;
            }
            return receipt;
        }
    }

    private boolean matches(JSONObject receipt, PluginCall call) {
        // Both attempt and playerId must equal the call's values; a null receipt never matches.
        return receipt != null && receipt.optString("attempt").equals(call.getString("attempt", ""))
            && receipt.optString("playerId").equals(call.getString("playerId", ""));
    }

    private JSObject result(boolean value, String attemptId) {
        JSObject ret = new JSObject();
        ret.put("earned", value);
        ret.put("attempt", attemptId);
        String resultMode = activeMode;
        // Defaults to "verified" when no show has set activeMode yet.
        ret.put("mode", resultMode == null ? "verified" : resultMode);
        return ret;
    }

    private void saveEarned() throws JSONException, IOException, GeneralSecurityException {
        synchronized (FlapyStoragePlugin.LOCK) {
            // Refuses to write a receipt if the stored account changed since the show began.
            if (!tokenHash.equals(currentHash())) throw new IllegalStateException();
            JSONObject receipt = new JSONObject();
            receipt.put("attempt", attempt);
            receipt.put("playerId", playerId);
            receipt.put("tokenHash", tokenHash);
            receipt.put("earnedAt", System.currentTimeMillis());
            receipt.put("mode", activeMode);
            // Overwrites any earlier receipt for the same player.
            FlapyStoragePlugin.writeStored(getContext(), RECEIPT + ":" + playerId, receipt.toString());
        }
    }

    // Hex SHA-256 of the stored account token; fails when no token is stored.
    String currentHash() throws GeneralSecurityException, IOException {
        String token = FlapyStoragePlugin.readStored(getContext(), "token");
        // No stored token means no account, so callers treat the throw as a storage or
        // availability failure.
        if (token == null) throw new IllegalStateException();
        StringBuilder ret = new StringBuilder();
        for (byte value : java.security.MessageDigest.getInstance("SHA-256")
            .digest(token.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
            ret.append(String.format(java.util.Locale.ROOT, "%02x", value & 255));
        return ret.toString();
    }

    private void runPreload(PluginCall call) {
        String unit = call.getString("adUnit", "");
        // Stored before the early returns, so allowed false also stops later preloads from
        // warmInventoryAfterPrivacy.
        preloadAllowed = Boolean.TRUE.equals(call.getBoolean("allowed", false));
        if (!preloadAllowed || !foreground || pending != null || interstitialPending != null) {
            call.resolve();
            return;
        }
        if (!unit.matches("ca-app-pub-[0-9]{16}/[0-9]{10}")) {
            call.resolve();
            return;
        }
        String hash;
        try {
            hash = currentHash();
        } catch (Exception exception) {
            call.resolve();
            return;
        }
        // A fresh cached ad for the same unit and account means nothing needs loading.
        if (cachedAd != null && unit.equals(cachedUnit) && hash.equals(cachedHash)
            && System.currentTimeMillis() - cachedAt < 2700000L) {
            call.resolve();
            return;
        }
        // The same preload is already in flight.
        if (preloading && unit.equals(preloadUnit) && hash.equals(preloadHash)) {
            call.resolve();
            return;
        }
        // A new target drops the in-flight preload and the cached ad before recording the unit and
        // hash.
        invalidatePreload();
        cachedAd = null;
        preloadUnit = unit;
        preloadHash = hash;
        consent = UserMessagingPlatform.getConsentInformation(getContext());
        // The test unit skips the consent update and loads, or starts the SDK, directly.
        if (TEST_UNIT.equals(unit)) {
            if (initialized) loadPreload();
            else initializeSdk();
        } else {
            if (!privacyChecked && !privacyUpdating) {
                privacyUpdating = true;
                consent.requestConsentInfoUpdate(getActivity(), new ConsentRequestParameters.Builder().build(),
                    () -> runPreloadPrivacyDone(),
                    error -> runPreloadPrivacyUpdate(error));
            }
            warmInventoryAfterPrivacy();
        }
        call.resolve();
    }

    private void runPreloadPrivacyUpdate(FormError error) {
        privacyUpdating = false;
        warmInventoryAfterPrivacy();
    }

    private void runPreloadPrivacyDone() {
        privacyUpdating = false;
        privacyChecked = true;
        warmInventoryAfterPrivacy();
    }

    private void warmInventoryAfterPrivacy() {
        if (destroyed || !foreground || pending != null || interstitialPending != null || consent == null
            || !consent.canRequestAds()) return;
        // Returns unless at least one kind of preload is enabled and has a unit to load.
        if (!(preloadAllowed && preloadUnit != null) && !(interstitialAllowed && interstitialUnit != null)) return;
        if (initialized) {
            loadPreload();
            loadInterstitial();
        } else initializeSdk();
    }

    private void loadPreload() {
        if (destroyed || !preloadAllowed || !foreground || pending != null || interstitialPending != null
            || preloading || preloadUnit == null) return;
        try {
            if (!preloadHash.equals(currentHash())) return;
        } catch (Exception exception) { return; }
        if (!TEST_UNIT.equals(preloadUnit) && (consent == null || !consent.canRequestAds())) return;
        // A cached ad for the same unit and account that is under 45 minutes old needs no reload.
        if (cachedAd != null && preloadUnit.equals(cachedUnit) && preloadHash.equals(cachedHash)
            && System.currentTimeMillis() - cachedAt < 2700000L) return;
        preloading = true;
        int requestGeneration = ++preloadGeneration;
        String requestUnit = preloadUnit;
        String requestHash = preloadHash;
        // 25 second timeout tied to this request's generation.
        preloadTimeout = () -> runPreloadTimeout(requestGeneration);
        main.postDelayed(preloadTimeout, 25000L);
        // The listener gets the generation, hash and unit of this request so a result from a
        // superseded preload can be told apart.
        RewardedAd.load(getContext(), requestUnit, new AdRequest.Builder().build(),
            new VideoLoadListener(this, requestGeneration, requestHash, requestUnit));
    }

    private void runPreloadTimeout(int requestGeneration) {
        // A timeout from a superseded preload does nothing.
        if (requestGeneration != preloadGeneration) return;
        invalidatePreload();
        // A show may be waiting on this preload after load() returned early, so the timeout starts
        // a direct load for it.
        if (pending != null) load(pending);
    }

    private void invalidatePreload() {
        // cachedAd is left alone here; callers that need it gone clear it themselves.
        preloadGeneration++;
        preloading = false;
        if (preloadTimeout != null) main.removeCallbacks(preloadTimeout);
    }

    private long lastFullScreenClose() {
        // Mode 0 is private. With no stored close time the value is 0, so the cooldown check
        // passes.
        return getContext().getSharedPreferences("flapy-ad-pacing", 0).getLong("closed", 0L);
    }

    void markAdShown() {
        // Marks the rewarded ad as displayed so finish records the close time for pacing.
        rewardedDisplayed = true;
    }

    void recordFullScreenCloseFor() {
        // Stores the current time as the last full-screen close, which runShowInterstitial reads
        // for its cooldown.
        getContext().getSharedPreferences("flapy-ad-pacing", 0).edit()
            .putLong("closed", System.currentTimeMillis()).apply();
    }
}
