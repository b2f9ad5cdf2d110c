package com.dradavan.flapybird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The start: runs MainActivity under Robolectric and plays the web layer from a JSON-lines file
 * (-Dstart=FILE). Each line is a message posted to the bridge as the page posts it, or a host step:
 * {"host":"background"}, {"host":"foreground"}, {"host":"runDueWork"}.
 */
public class Start extends AppTest {

    @Test
    public void play() throws Exception {
        int printed = 0;
        for (String line : Files.readAllLines(Path.of(System.getProperty("start")))) {
            if (line.isBlank()) continue;
            System.out.println("-> " + line);
            JSONObject message = new JSONObject(line);
            switch (message.optString("host")) {
                case "background" -> controller.pause().stop();
                case "foreground" -> controller.restart().resume();
                case "runDueWork" -> runDueWork(activity);
                default -> post(activity, message);
            }
            for (int i = 0; i < 5; i++) settle(activity);
            List<String> scripts = WebLayer.SCRIPTS;
            for (; printed < scripts.size(); printed++) System.out.println("<- " + scripts.get(printed));
        }
    }

    /** Runs every enqueued work request as if its delays and constraints were met, then prints what the system shows. */
    private static void runDueWork(Context context) throws Exception {
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        int shown = shadowOf(manager).getAllNotifications().size();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            driver.setAllConstraintsMet(info.getId());
            driver.setInitialDelayMet(info.getId());
            if (info.getPeriodicityInfo() != null) driver.setPeriodDelayMet(info.getId());
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        for (Notification n : all.subList(shown, all.size())) {
            System.out.println("<- notification [" + n.getChannelId() + "] "
                + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
