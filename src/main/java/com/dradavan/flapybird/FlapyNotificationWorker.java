/*
 * Background WorkManager job that, while the app is not in the foreground, fetches the first page
 * of notifications from the game server with the stored bearer token. It copies the server's
 * notification preferences into local SharedPreferences and reschedules the daily reminder. It
 * posts at most one summary notification for new, unread, enabled items. Token reads, binding
 * checks and preference writes run under FlapyStoragePlugin.LOCK, so they do not interleave with
 * other code that holds the same lock.
 */
package com.dradavan.flapybird;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlapyNotificationWorker extends Worker {

    public FlapyNotificationWorker(
        @NonNull Context context,
        @NonNull WorkerParameters parameters
    ) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        // Skip the run while the activity is resumed; returning success means WorkManager does not
        // queue a retry for this run.
        if (MainActivity.resumed) {
            return Result.success();
        }

        String token;
        // The binding check and token read happen together under the lock. If the read throws, the
        // run ends as success rather than retrying.
        synchronized (FlapyStoragePlugin.LOCK) {
            if (!FlapyNotificationsPlugin.validBinding(context)) {
                return Result.success();
            }
            try {
                token = FlapyStoragePlugin.readStored(context, "token");
            } catch (Exception error) {
                return Result.success();
            }
        }

        HttpURLConnection connection = null;
        try {
            URL url = URI.create(
                "https://api.game.example/flapy-bird/api/notifications?page=1"
            ).toURL();
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so the Authorization header is never sent on to another
            // location. A 3xx response falls through to the non-200 branch below and fails.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setRequestProperty(
                "Authorization",
                "Bearer " + token
            );
            connection.setRequestProperty("Accept", "application/json");

            int code = connection.getResponseCode();
            if (code == 401 || code == 403) {
                synchronized (FlapyStoragePlugin.LOCK) {
                    // Clear state only if the stored token still equals the one just rejected. A
                    // token replaced during the request is then not wiped because the old one was
                    // refused.
                    if (
                        token.equals(FlapyStoragePlugin.readStored(context, "token"))
                    ) {
                        FlapyNotificationsPlugin.clearState(context);
                    }
                }
                return Result.success();
            }
            if (code != 200) {
                // For example, 503 or 429 gives retry, while 404 or 302 gives failure.
                return code >= 500 || code == 429 ? Result.retry() : Result.failure();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int read;
                while ((read = input.read(chunk)) != -1) {
                    // The check runs before each write, so the body is capped at 131072 bytes:
                    // exactly 131072 bytes passes, and one byte more fails the run.
                    if (output.size() + read > 131_072) {
                        return Result.failure();
                    }
                    output.write(chunk, 0, read);
                }
            }

            JSONObject body = new JSONObject(
                output.toString(StandardCharsets.UTF_8.name())
            );
            // getJSONArray and getJSONObject throw when the key is missing. The generic catch
            // below turns that into a retry.
            JSONArray items = body.getJSONArray("items");
            JSONObject preferences = body.getJSONObject("preferences");
            synchronized (FlapyStoragePlugin.LOCK) {
                // Conditions are checked again after the network call, because the activity may
                // have resumed, the work may have stopped, or the binding or token may have
                // changed in the meantime.
                if (
                    MainActivity.resumed ||
                        isStopped() ||
                        !FlapyNotificationsPlugin.validBinding(context) ||
                        !token.equals(FlapyStoragePlugin.readStored(context, "token"))
                ) {
                    return Result.success();
                }
                SharedPreferences preferenceStore = FlapyNotificationsPlugin.prefs(
                    context
                );
                // A missing "device" key means enabled. The flag is committed before clearing
                // state, and a failed commit retries so the server's opt-out is not lost.
                if (!preferences.optBoolean("device", true)) {
                    if (
                        !preferenceStore
                            .edit()
                            .putBoolean("serverDeviceEnabled", false)
                            .commit()
                    ) {
                        return Result.retry();
                    }
                    FlapyNotificationsPlugin.clearState(context);
                    return Result.success();
                }
                // A missing hour, or an out-of-range one such as 25 or -1, becomes 18.
                int reminderHour = preferences.optInt("reminderHour", 18);
                if (reminderHour < 0 || reminderHour > 23) {
                    reminderHour = 18;
                }
                // This is computed before the commit below, because after it the stored values
                // would always equal the new ones.
                boolean reminderChanged =
                    reminderHour !=
                        preferenceStore.getInt("reminderHour", 18) ||
                    preferences.optBoolean("dailyReminder", false) !=
                        preferenceStore.getBoolean("dailyReminder", false);
                if (
                    !preferenceStore
                        .edit()
                        .putBoolean(
                            "dailyReminder",
                            preferences.optBoolean("dailyReminder", false)
                        )
                        .putInt("reminderHour", reminderHour)
                        .commit()
                ) {
                    return Result.retry();
                }
                FlapyNotificationsPlugin.scheduleDaily(context, reminderChanged);

                // A missing "inApp" key counts as enabled. Item processing also needs permission
                // for the updates channel.
                if (
                    preferences.optBoolean("inApp", true) &&
                    FlapyNotificationsPlugin.permitted(
                        context,
                        "flapy_bird_updates_v1"
                    )
                ) {
                    // seen maps each delivered item id to its createdAt time.
                    JSONObject seen = new JSONObject(
                        preferenceStore.getString("seen", "{}")
                    );
                    long serverNow = body.getLong("serverNow");
                    // Forget seen entries older than seven days
                    long cutoff = serverNow - 7L * 24 * 60 * 60 * 1000;
                    // The cutoff uses server time. For example, serverNow 1000000000 gives cutoff
                    // 395200000, since seven days is 604800000 ms. A non-numeric entry reads as 0
                    // and is dropped.
                    Iterator<String> keys = seen.keys();
                    while (keys.hasNext()) {
                        if (seen.optLong(keys.next()) < cutoff) keys.remove();
                    }
                    java.util.Calendar calendar =
                        java.util.Calendar.getInstance();
                    // The hour comes from the device's local clock and time zone, while the cutoff
                    // uses server time.
                    int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
                    JSONObject notice = null;
                    int delivered = 0;
                    // Notify only between 08:00 and 22:00, at most once every 30 minutes
                    if (hour >= 8 && hour < 22 &&
                        System.currentTimeMillis() -
                        preferenceStore.getLong("lastDelivered", 0L) >=
                        30 * 60 * 1000
                    ) {
                        // Only the first 50 items are examined. An item is skipped if its id fails
                        // the pattern, its destination is rejected, it is older than the cutoff,
                        // readAt is present and not null, or it was already seen.
                        for (
                            int index = 0;
                            index < items.length() && index < 50;
                            index += 1
                        ) {
                            JSONObject item = items.getJSONObject(index);
                            String id = item.optString("id");
                            String kind = item.optString("kind");
                            if (
                                !id.matches("[A-Za-z0-9:_-]{1,200}") ||
                                !FlapyNotificationsPlugin.destination(
                                    item.optString("destination")
                                ) ||
                                item.optLong("createdAt") < cutoff ||
                                !item.isNull("readAt") ||
                                seen.has(id)
                            ) {
                                continue;
                            }
                            // sky-mail and admin-gift depend on giftAlerts, kinds starting with
                            // "global" on challengeResults, and kinds starting with "rank" or
                            // equal to comeback on rankChanges. Each of these defaults to true,
                            // and any other kind is always enabled.
                            boolean enabled =
                                (!("sky-mail".equals(kind) ||
                                    "admin-gift".equals(kind)) ||
                                    preferences.optBoolean("giftAlerts", true)) &&
                                (!kind.startsWith("global") ||
                                    preferences.optBoolean("challengeResults", true)) &&
                                (!(kind.startsWith("rank") ||
                                    "comeback".equals(kind)) ||
                                    preferences.optBoolean("rankChanges", true));
                            if (!enabled) continue;
                            // The first enabled item supplies the destination and target for the
                            // notification. Every counted item is still marked seen, even though
                            // only one notification is posted.
                            if (notice == null) notice = item;
                            delivered += 1;
                            seen.put(id, item.getLong("createdAt"));
                        }
                        if (notice != null) {
                            // For example, delivered 3 gives the title "Flappy Birds updates" and
                            // the text "3 game updates are ready.".
                            String title =
                                delivered == 1
                                    ? notice.optString("title", "Flappy Birds")
                                    : "Flappy Birds updates";
                            String text =
                                delivered == 1
                                    ? notice.optString(
                                        "body",
                                        "A challenge or ranking update is ready."
                                    )
                                    : delivered +
                                        " game updates are ready.";
                            // The title is cut to 120 characters and the text to 400. The target
                            // falls back from targetId to reference and then to an empty string.
                            FlapyNotificationsPlugin.show(
                                context,
                                false,
                                title.length() > 120 ? title.substring(0, 120) : title,
                                text.length() > 400 ? text.substring(0, 400) : text,
                                notice.getString("destination"),
                                notice.optString(
                                    "targetId",
                                    notice.optString("reference", "")
                                )
                            );
                        }
                        // The pruned seen map is saved even when nothing was shown, but
                        // lastDelivered moves forward only when a notice was posted. Outside the
                        // hour window or the 30-minute interval, nothing is written, so pruning is
                        // not saved.
                        if (
                            !preferenceStore
                                .edit()
                                .putString("seen", seen.toString())
                                .putLong(
                                    "lastDelivered",
                                    notice == null
                                        ? preferenceStore.getLong("lastDelivered", 0L)
                                        : System.currentTimeMillis()
                                )
                                .commit()
                        ) {
                            return Result.retry();
                        }
                    }
                }
            }
            return Result.success();
        } catch (SecurityException error) {
            // A SecurityException ends the run as success, so no retry is queued.
            return Result.success();
        } catch (Exception error) {
            // Any other exception, such as an I/O error, JSON parse error or missing key, asks
            // WorkManager to retry.
            return Result.retry();
        } finally {
            // This runs on every path, including early returns, so the connection is always
            // released.
            if (connection != null) connection.disconnect();
        }
    }
}
