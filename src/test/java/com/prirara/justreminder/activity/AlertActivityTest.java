/*
 * Opens AlertActivity with a reminder passed as an extra and checks what the alert does. It plays
 * a tone and vibrates as the preferences allow, and dismiss either sends a one-shot reminder to
 * history or moves a repeating one to its next time. Snooze shifts the reminder by a chosen
 * interval, and the action button calls, texts or mails the contact depending on the reminder
 * type. Before each test the media shadow knows only the bundled tone, and both ringtone and
 * vibrate are switched on. The activity's mPlayer and vibrator fields are read directly to check
 * playback.
 */
package com.prirara.justreminder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.Reminders;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    /**
     * The application context used for preferences, permissions and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaInfo() {
        // Only the bundled tone can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.prirara.justreminder/"
                + R.raw.tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both preferences are on, so each test starts with sound and vibration unless it turns
        // them off.
        AppMethod.setBooleanPreference(app, "ringtone", true);
        AppMethod.setBooleanPreference(app, "vibrate", true);
    }

    /**
     * Inserts one active reminder and returns row 0, which is the new row only while the table
     * holds nothing else.
     */
    private static ReminderModel stored(int type, String contact, int repeat, int repeatType, String time) {
        Reminders.db().insertReminder(Reminders.model(type, contact, "تنبيه", time, repeat, repeatType, 0));
        return Reminders.db().getAllReminders().get(0);
    }

    /**
     * The model travels as the "reminder" extra, so models that were never stored also work, as
     * the tone and text-message cases show.
     */
    private AlertActivity open(ReminderModel reminder) {
        Intent intent = new Intent(app, AlertActivity.class).putExtra("reminder", reminder);
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    @Test
    public void dismissOfOneShotSendsItToHistoryAndStopsSoundAndVibration() {
        // Type 0 has no contact, so the action button stays hidden.
        ReminderModel reminder = stored(0, "", 0, -1, "05-03-2031 07:00");
        AlertActivity activity = open(reminder);
        assertEquals("تنبيه", ((TextView) activity.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("وصف تنبيه", ((TextView) activity.findViewById(R.id.txtDesc)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCallEmail).getVisibility());
        assertTrue(activity.mPlayer.isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // For a one-shot reminder, dismiss stops sound and vibration, finishes the activity, and
        // sets isHistory to 1 while keeping the event time.
        activity.findViewById(R.id.btnDismiss).performClick();

        assertFalse(activity.mPlayer.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(activity.isFinishing());
        ReminderModel row = Reminders.db().getReminderById(reminder.getReminderId());
        assertEquals(1, row.getIsHistory());
        assertEquals("05-03-2031 07:00", row.getEventTime());
    }

    @Test
    public void leavingWithBackStopsSoundAndVibration() {
        ReminderModel reminder = stored(0, "", 0, -1, "05-03-2031 07:00");
        Intent intent = new Intent(app, AlertActivity.class).putExtra("reminder", reminder);
        // Pressing back and then tearing down the activity must leave the player in the END state,
        // which means it was released, and must stop the vibration.
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        MediaPlayer player = controller.get().mPlayer;
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void dismissOfRepeatingMovesItToNextTimeByType() {
        // Each case is {repeatType, current time, expected next time}: type 0 adds a minute, 1 an
        // hour and 3 a week, crossing month and year ends. Type 2 adds a day, so 28 Feb 2031,
        // which is not a leap year, becomes 1 Mar. Type 4 adds a month, so 31 Jan becomes 28 Feb.
        String[][] cases = {{"0", "31-01-2031 23:59", "01-02-2031 00:00"}, {"1", "31-12-2030 23:30", "01-01-2031 00:30"},
                {"2", "28-02-2031 09:30", "01-03-2031 09:30"}, {"3", "27-12-2030 09:30", "03-01-2031 09:30"},
                {"4", "31-01-2031 09:30", "28-02-2031 09:30"}};
        for (String[] c : cases) {
            ReminderModel reminder = stored(0, "", 1, Integer.parseInt(c[0]), c[1]);
            open(reminder).findViewById(R.id.btnDismiss).performClick();
            ReminderModel row = Reminders.db().getReminderById(reminder.getReminderId());
            assertEquals("repeat type " + c[0], c[2], row.getEventTime());
            assertEquals(0, row.getIsHistory());
            // Deleting each row keeps the table empty, so stored() returns the next case's row at
            // index 0.
            Reminders.db().deleteReminder(reminder.getReminderId());
        }
    }

    @Test
    public void snoozeMovesFromScheduledTimeAndAsksWhenNothingChosen() {
        ReminderModel reminder = stored(0, "", 0, -1, "05-03-2031 09:30");
        AlertActivity activity = open(reminder);
        // Snooze stops playback at once and shows the interval dialog.
        activity.findViewById(R.id.btnSnooze).performClick();
        assertFalse(activity.mPlayer.isPlaying());
        Dialog snooze = ShadowDialog.getLatestDialog();

        // Pressing OK with no interval chosen shows a toast and leaves the dialog open.
        snooze.findViewById(R.id.btnOk).performClick();
        assertEquals("من فضلك حدد مدة التأجيل", ShadowToast.getTextOfLatestToast());
        assertTrue(snooze.isShowing());

        ((RadioButton) snooze.findViewById(R.id.rbTenMin)).setChecked(true);
        // Ten minutes are added to the scheduled 09:30, giving 09:40, rather than to the current
        // clock.
        snooze.findViewById(R.id.btnOk).performClick();
        assertFalse(snooze.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals("05-03-2031 09:40", Reminders.db().getReminderById(reminder.getReminderId()).getEventTime());
    }

    @Test
    public void missingToneFallsBackToBundledOneAndSettingsOffStaySilent() {
        // This model is never stored, and its tone path has no media info, so the alert plays the
        // bundled raw tone instead, checked by resource id.
        ReminderModel reminder = Reminders.model(0, "", "نغمة", "05-03-2031 09:30", 0, -1, 0);
        reminder.setTonePath("/sdcard/Music/missing.mp3");
        AlertActivity activity = open(reminder);
        assertTrue(activity.mPlayer.isPlaying());
        assertEquals(R.raw.tone, shadowOf(activity.mPlayer).getSourceResId());

        // With both preferences off, neither the player nor the vibrator is created.
        AppMethod.setBooleanPreference(app, "ringtone", false);
        AppMethod.setBooleanPreference(app, "vibrate", false);
        AlertActivity silent = open(reminder);
        assertNull(silent.mPlayer);
        assertNull(silent.vibrator);
    }

    @Test
    public void actionButtonCallsTextsOrMailsTheContact() {
        // CALL_PHONE is granted so that the call path starts an ACTION_CALL intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AlertActivity call = open(stored(1, "+201001234567", 0, -1, "05-03-2031 09:30"));
        assertEquals("+201001234567", ((TextView) call.findViewById(R.id.txtContact)).getText().toString());
        // Type 1 dials the contact through a tel: URI and then finishes the activity.
        call.findViewById(R.id.btnCallEmail).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+201001234567", dial.getDataString());
        assertTrue(call.isFinishing());

        // Type 2 opens a SENDTO intent with an smsto: URI.
        AlertActivity sms = open(Reminders.model(2, "0123456789", "رسالة", "05-03-2031 09:30", 0, -1, 0));
        sms.findViewById(R.id.btnCallEmail).performClick();
        Intent text = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:0123456789", text.getDataString());

        // Type 3 goes through a chooser, and the wrapped intent carries the address as the
        // scheme-specific part of its data.
        AlertActivity email = open(Reminders.model(3, "a@b.com", "بريد", "05-03-2031 09:30", 0, -1, 0));
        email.findViewById(R.id.btnCallEmail).performClick();
        Intent chooser = shadowOf(email).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@b.com", mail.getData().getSchemeSpecificPart());
    }
}
