package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.sun.net.httpserver.HttpsServer;
import host.GameServer;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlapyNotificationsPluginTest extends AppTest {
    private static final Path DATA = Path.of("stubs/host/notifications.json");
    private final TimeZone zone = TimeZone.getDefault();

    /** The user allowed notifications, and it is noon here (the worker notifies from 08:00 to 22:00). */
    @Before
    public void allowedAtNoon() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TimeZone.setDefault(noonZone());
    }

    /** A time zone in which it is noon now. */
    static TimeZone noonZone() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return new SimpleTimeZone((12 - hour) * 3_600_000, "noon");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private JSONObject storage(String method, String options) throws Exception {
        return call("FlapyStorage", method, options);
    }

    private WorkInfo work(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** Runs the unique work as the system does once its delays and constraints are met. */
    private void runDue(String name) throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(activity);
        driver.setAllConstraintsMet(work(name).getId());
        driver.setInitialDelayMet(work(name).getId());
        driver.setPeriodDelayMet(work(name).getId());
    }

    private void pollServer(String token) throws Exception {
        HttpsServer server = GameServer.start(DATA, token);
        try {
            runDue(FlapyNotificationsPlugin.POLL);
        } finally {
            server.stop(0);
        }
    }

    private List<Notification> shown() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void theTokenRoundTripsEncryptedAndBindsThePoll() throws Exception {
        assertTrue(storage("set", "{\"key\":\"token\",\"value\":\"abc.def\"}").getBoolean("success"));
        assertEquals("abc.def", storage("get", "{\"key\":\"token\"}").getJSONObject("data").getString("value"));
        String stored = activity.getSharedPreferences("flapy_bird_secure_account_v1", 0).getString("token", "");
        assertTrue(stored, stored.startsWith("v1:") && !stored.contains("abc.def"));
        assertEquals(WorkInfo.State.ENQUEUED, work(FlapyNotificationsPlugin.POLL).getState());

        assertTrue(storage("remove", "{\"key\":\"token\"}").getBoolean("success"));
        assertTrue(storage("get", "{\"key\":\"token\"}").getJSONObject("data").isNull("value"));
        assertEquals(WorkInfo.State.CANCELLED, work(FlapyNotificationsPlugin.POLL).getState());
    }

    @Test
    public void otherKeysAndEmptyValuesAreRejected() throws Exception {
        assertEquals("Choose a supported account storage key.",
            storage("set", "{\"key\":\"email\",\"value\":\"a\"}").getJSONObject("error").getString("message"));
        assertEquals("Choose a supported account value.",
            storage("set", "{\"key\":\"token\",\"value\":\"\"}").getJSONObject("error").getString("message"));
        assertEquals(null, work(FlapyNotificationsPlugin.POLL));
    }

    @Test
    public void aPollShowsOneNotificationForTwoNewItemsAndItsTapReachesTheWebLayer() throws Exception {
        storage("set", "{\"key\":\"token\",\"value\":\"secret\"}");
        controller.pause().stop();
        pollServer("secret");

        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals(FlapyNotificationsPlugin.UPDATES, notification.getChannelId());
        assertEquals("Flappy Birds updates", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("2 game updates are ready.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The data asks for the daily reminder at 18:00: it is scheduled and shows on its own channel.
        runDue(FlapyNotificationsPlugin.DAILY);
        assertEquals(FlapyNotificationsPlugin.REMINDERS, shown().get(1).getChannelId());

        controller.restart().resume();
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        settle(activity);
        JSONObject opened = events("notificationOpened").get(0);
        assertEquals("mail", opened.getString("destination"));
        assertEquals("mail-77", opened.getString("target"));
    }

    @Test
    public void aRejectedTokenClearsTheStateButKeepsTheDeviceFlag() throws Exception {
        storage("set", "{\"key\":\"token\",\"value\":\"stale\"}");
        FlapyNotificationsPlugin.prefs(activity).edit()
            .putString("seen", "{\"n:1\":1}").putBoolean("serverDeviceEnabled", false).commit();
        controller.pause().stop();
        pollServer("secret");

        assertEquals(WorkInfo.State.CANCELLED, work(FlapyNotificationsPlugin.POLL).getState());
        assertEquals(Map.of("serverDeviceEnabled", false), FlapyNotificationsPlugin.prefs(activity).getAll());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void serverErrorsAndRateLimitsRetryWhileOtherRepliesFail() throws Exception {
        storage("set", "{\"key\":\"token\",\"value\":\"secret\"}");
        controller.pause().stop();
        int[] code = {0};
        HttpsServer server = GameServer.serve(exchange -> {
            exchange.sendResponseHeaders(code[0], -1);
            exchange.close();
        });
        try {
            for (Object[] answer : new Object[][] {{503, Result.retry()}, {429, Result.retry()}, {404, Result.failure()}}) {
                code[0] = (int) answer[0];
                assertEquals("HTTP " + code[0], answer[1],
                    TestWorkerBuilder.from(activity, FlapyNotificationWorker.class, Runnable::run).build().doWork());
            }
        } finally {
            server.stop(0);
        }
    }
}
