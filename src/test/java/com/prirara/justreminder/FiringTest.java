/*
 * Robolectric tests of what DateReceiverService does on each ACTION_TIME_TICK broadcast, and of
 * the boot broadcast. The due-reminder tests store reminders, create the service and tick until a
 * tick falls in the due minute. They then check the started AlertActivity and, when notifications
 * are on, notification 1000. The 07:00 tests set the default time zone so local time reads 07:00,
 * then exercise the new-task dialog and its three buttons. The boot test checks the service start
 * and the ongoing notification 99.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.AlertActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;
import com.prirara.justreminder.services.DateReceiverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The minute tick of DateReceiverService and the boot broadcast. */
@RunWith(RobolectricTestRunner.class)
public class FiringTest {

    /**
     * JUnit creates a new instance for each test, so these hold the zone and locale from before
     * that test, and restoreZoneAndLocale undoes the changes the 07:00 tests make.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreZoneAndLocale() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Broadcast receivers run on the main looper, so idling delivers the broadcast before the test
     * checks its effects.
     */
    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends minute ticks until one falls in the same minute as the stored due time. */
    private static void tickAt(SQLiteHelper db, ReminderModel due) {
        String minute;
        do {
            // If the clock reaches the next minute between storing the due time and the tick, the
            // two minute strings differ, and the loop stores the new minute and ticks again.
            minute = Reminders.inMinutes(0);
            due.setEventTime(minute);
            db.updateReminder(due);
            send(Intent.ACTION_TIME_TICK);
        } while (!minute.equals(Reminders.inMinutes(0)));
    }

    @Test
    public void tickFiresTheReminderDueThatMinute() {
        AppMethod.setBooleanPreference(app, "notification_status", true);
        ReminderModel due = Reminders.store("الآن", Reminders.inMinutes(0), 0);
        Reminders.store("لاحقاً", Reminders.inMinutes(60), 0);
        // startCommand(0, 1) also runs onStartCommand; the notifications-off test only calls
        // create and still sees the tick handled.
        Robolectric.buildService(DateReceiverService.class).create().startCommand(0, 1);

        tickAt(Reminders.db(), due);

        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("الآن", ((ReminderModel) alert.getSerializableExtra("reminder")).getSubject());
        // Only the due reminder starts an alert; the one an hour later starts nothing in this
        // minute.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The due reminder's notification is looked up by id 1000, and its content text is the
        // reminder's subject.
        Notification notification = shadowOf(notifications()).getNotification(1000);
        assertEquals("الآن", shadowOf(notification).getContentText().toString());
        // getSavedIntents lists the tap PendingIntent's intents, and the last one is the activity
        // that ends up on top, here AlertActivity with the same reminder.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opened = tap[tap.length - 1];
        assertEquals(AlertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("الآن", ((ReminderModel) opened.getSerializableExtra("reminder")).getSubject());
    }

    @Test
    public void tickWithNotificationsOffOnlyOpensTheAlert() {
        AppMethod.setBooleanPreference(app, "notification_status", false);
        ReminderModel due = Reminders.store("صامت", Reminders.inMinutes(0), 0);
        Robolectric.buildService(DateReceiverService.class).create();

        tickAt(Reminders.db(), due);

        assertEquals(AlertActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With notification_status false, the alert still opens but nothing is posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** Makes the local time 07:00 of today by choosing the default zone. */
    private static void atSevenOClock() {
        long now = System.currentTimeMillis();
        long dayMinutes = 24 * 60;
        // Whole minutes since the epoch, taken modulo 1440, give the minute of the current UTC
        // day.
        long utcMinute = (now / 60000) % dayMinutes;
        // The offset that makes UTC plus offset read 07:00; Java's % can be negative, so adding
        // 1440 and taking % again keeps it in 0 to 1439. At 10:30 UTC (630), (420 - 630) % 1440 is
        // -210, then (-210 + 1440) % 1440 is 1230.
        long offset = ((7 * 60 - utcMinute) % dayMinutes + dayMinutes) % dayMinutes;
        // Offsets over 720 minutes move to the negative side, so 1230 becomes -210 (UTC-03:30) and
        // the zone stays within 12 hours of UTC.
        if (offset > 12 * 60) {
            offset -= dayMinutes;
        }
        // SimpleTimeZone takes its raw offset in milliseconds, so minutes are multiplied by 60000.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "seven"));
    }

    /** A tick at 07:00 local time; returns the dialog it showed, or null. */
    private static Dialog tickAtSeven() {
        // After the reset, getLatestDialog stays null until a tick shows a dialog, which ends the
        // retry loop.
        ShadowDialog.reset();
        // A second try covers a minute that turns between choosing the zone and the tick.
        for (int i = 0; i < 2 && ShadowDialog.getLatestDialog() == null; i++) {
            atSevenOClock();
            send(Intent.ACTION_TIME_TICK);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sevenOClockTickShowsNewTaskPromptWhenOn() {
        AppMethod.setBooleanPreference(app, "new_task_status", true);
        Robolectric.buildService(DateReceiverService.class).create();
        Dialog prompt = tickAtSeven();
        assertTrue(prompt.isShowing());
        // Add closes the prompt and starts AddUpdateReminderActivity in insert mode.
        prompt.findViewById(R.id.btnAdd).performClick();
        assertFalse(prompt.isShowing());
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddUpdateReminderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("insert", add.getStringExtra("operation"));

        Dialog second = tickAtSeven();
        // Setting starts MainActivity and names the settings fragment in the fragmentName extra.
        second.findViewById(R.id.btnSetting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("setting_fragment", settings.getStringExtra("fragmentName"));

        Dialog third = tickAtSeven();
        // Close only dismisses the prompt and starts no activity.
        third.findViewById(R.id.btnClose).performClick();
        assertFalse(third.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Under ar-EG the formatted time has Arabic digits; 07:00 is still recognised.
        Locale.setDefault(new Locale("ar", "EG"));
        assertTrue(tickAtSeven().isShowing());

        // With new_task_status off, a 07:00 tick shows no dialog, even on the second try inside
        // tickAtSeven.
        AppMethod.setBooleanPreference(app, "new_task_status", false);
        assertNull(tickAtSeven());
    }

    @Test
    public void bootStartsServiceAndRepostsShortcutWhenOn() throws Exception {
        // Boot starts DateReceiverService; with custom_notification_status not yet set,
        // notification 99 is not posted.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(DateReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(99));

        AppMethod.setBooleanPreference(app, "custom_notification_status", true);
        send(Intent.ACTION_BOOT_COMPLETED);
        // Once the preference is on, boot posts notification 99 with FLAG_ONGOING_EVENT, so the
        // user cannot swipe it away.
        Notification shortcut = shadowOf(notifications()).getNotification(99);
        assertTrue((shortcut.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying bigContentView builds a real view, so its settings icon can be clicked; the
        // click starts an activity naming the settings fragment.
        View expanded = shortcut.bigContentView.apply(app, new FrameLayout(app));
        expanded.findViewById(R.id.imgSetting).performClick();
        assertEquals("setting_fragment", shadowOf(app).getNextStartedActivity().getStringExtra("fragmentName"));
        // Tapping the notification body starts an activity with no fragmentName extra.
        shortcut.contentIntent.send();
        assertEquals(null, shadowOf(app).getNextStartedActivity().getStringExtra("fragmentName"));
    }
}
