package com.dradavan.flapybird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import com.sun.net.httpserver.HttpsServer;
import host.GameServer;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The start: runs MainActivity under Robolectric and plays the web layer from a JSON-lines file
 * (-Dstart=FILE). Each line is a message posted to the bridge as the page posts it, or a host step:
 * {"host":"background"}, {"host":"foreground"}, {"host":"runDueWork"}, {"host":"tapNotification"}, and the
 * device's own events (time passing, headphones unplugged, audio focus, the installer, no store app). The
 * device's local time is noon, inside the hours when the poll notifies.
 */
public class Start extends AppTest {

    @Test
    public void play() throws Exception {
        // The user allowed notifications; the game server answers the token that the lines store.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        TimeZone.setDefault(FlapyNotificationsPluginTest.noonZone());
        HttpsServer server = GameServer.start(Path.of("stubs/host/notifications.json"), System.getProperty("token", "secret"));
        int printed = 0;
        Notification lastShown = null;
        for (String line : Files.readAllLines(Path.of(System.getProperty("start")))) {
            if (line.isBlank()) continue;
            System.out.println("-> " + line);
            JSONObject message = new JSONObject(line);
            switch (message.optString("host")) {
                case "background" -> controller.pause().stop();
                case "foreground" -> controller.restart().resume();
                case "runDueWork" -> lastShown = runDueWork(activity, lastShown);
                case "tapNotification" -> tap(lastShown);
                case "wait" -> {
                    // Real time for the app's own threads, then the same time on the main looper's clock.
                    Thread.sleep(message.getLong("millis"));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(message.getLong("millis")));
                }
                case "unplugHeadphones" -> activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                case "audioFocus" -> shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                    .listener.onAudioFocusChange(message.getInt("change"));
                case "installer" -> shadowOf(activity.getPackageManager())
                    .setInstallSourceInfo(activity.getPackageName(), null, message.getString("package"));
                case "noStoreApp" -> noStoreApp(activity);
                default -> awaitReply(activity, post(activity, message));
            }
            for (int i = 0; i < 5; i++) settle(activity);
            List<String> scripts = WebLayer.SCRIPTS;
            for (; printed < scripts.size(); printed++) System.out.println("<- " + scripts.get(printed));
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("<- started " + started);
            }
        }
        server.stop(0);
    }

    /**
     * The system's part when the user taps a notification: the app comes to the foreground if it was in
     * the background, and the content intent reaches the running MainActivity (singleTask) as a new intent.
     */
    private void tap(Notification notification) {
        if (notification == null) {
            System.out.println("<- no notification to tap");
            return;
        }
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            controller.newIntent(intent);
        } else {
            controller.restart().newIntent(intent).resume();
        }
    }

    /** Leaves the device with a browser for https links and no Play Store app. */
    private static void noStoreApp(MainActivity activity) {
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    /**
     * Runs every enqueued work request as if its delays and constraints were met, then prints what the system
     * shows; returns the last notification shown.
     */
    private static Notification runDueWork(Context context, Notification lastShown) throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Set<Notification> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(shadowOf(manager).getAllNotifications());
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            driver.setAllConstraintsMet(info.getId());
            driver.setInitialDelayMet(info.getId());
            if (info.getPeriodicityInfo() != null) driver.setPeriodDelayMet(info.getId());
        }
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (before.contains(n)) continue;
            lastShown = n;
            System.out.println("<- notification [" + n.getChannelId() + "] "
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return lastShown;
    }
}
