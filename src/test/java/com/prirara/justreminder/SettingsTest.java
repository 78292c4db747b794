/*
 * Opens MainActivity on its settings fragment through the "fragmentName" extra. It checks that
 * each control writes its preference as soon as it changes, that a new activity shows the stored
 * values again, and which defaults apply when nothing is stored. Other tests follow the settings
 * into other screens: date and time format in the home list, first weekday in the date picker,
 * theme colour in list rows, and an ongoing shortcut notification that a switch posts and removes.
 * Preferences are read back through AppMethod on the application context.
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
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context used for reading preferences and for looking up system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The extra opens the settings fragment instead of the home list.
     */
    private static MainActivity openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fragmentName", "setting_fragment");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Casting to CompoundButton lets checkboxes, switches and radio buttons be read the same way.
     */
    private static boolean checked(MainActivity activity, int id) {
        return ((android.widget.CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void eachSettingIsSavedAtOnceAndShownOnReturn() {
        // Each setChecked below fires that control's change listener, and no save button is
        // pressed, so the preference assertions show that each change is saved at once.
        MainActivity activity = openSettings();
        ((CheckBox) activity.findViewById(R.id.chkVibrate)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.chkRingtone)).setChecked(false);
        ((Switch) activity.findViewById(R.id.togBtnTimeFormat)).setChecked(true);
        ((Switch) activity.findViewById(R.id.togBtnNotification)).setChecked(false);
        ((Switch) activity.findViewById(R.id.togBtnNewTask)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rbDF3)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rbMonday)).setChecked(true);

        assertFalse(AppMethod.getBooleanPreference(app, "vibrate"));
        assertFalse(AppMethod.getBooleanPreference(app, "ringtone"));
        assertTrue(AppMethod.getBooleanPreference(app, "time_format"));
        assertFalse(AppMethod.getBooleanPreference(app, "notification_status"));
        assertTrue(AppMethod.getBooleanPreference(app, "new_task_status"));
        // rbDF3 maps to "yyyy-MM-dd" and rbMonday maps to start day 2, while Sunday is 1 according
        // to the defaults test.
        assertEquals("yyyy-MM-dd", AppMethod.getStringPreference(app, "date_format"));
        assertEquals(2, AppMethod.getIntegerPreference(app, "start_day"));

        // A second activity loads the stored values back into its controls.
        MainActivity again = openSettings();
        assertFalse(checked(again, R.id.chkVibrate));
        assertFalse(checked(again, R.id.chkRingtone));
        assertTrue(checked(again, R.id.togBtnTimeFormat));
        assertFalse(checked(again, R.id.togBtnNotification));
        assertTrue(checked(again, R.id.togBtnNewTask));
        assertTrue(checked(again, R.id.rbDF3));
        assertTrue(checked(again, R.id.rbMonday));

        // The lists and the forms follow the chosen formats and the first day of the week.
        ReminderModel reminder = Reminders.store("تنسيق", "05-03-2031 19:30", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listReminders);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2031-03-05", ((TextView) row.findViewById(R.id.txtEventDate)).getText().toString());
        assertEquals("19:30", ((TextView) row.findViewById(R.id.txtEventTime)).getText().toString());
        // The editor gets the serializable model under "reminder" and the operation "edit".
        Intent edit = new Intent(app, AddUpdateReminderActivity.class).putExtra("operation", "edit")
                .putExtra("reminder", reminder);
        AddUpdateReminderActivity editor = Robolectric.buildActivity(AddUpdateReminderActivity.class, edit).setup().get();
        // The form is the first fragment attached to the editor.
        View form = editor.getSupportFragmentManager().getFragments().get(0).getView();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the date field opens the picker, and idle lets its dialog fragment
        // be added.
        form.findViewById(R.id.etDate).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found under the tag "Date" in the platform fragment manager, and its first
        // day of 2 matches the Monday stored above.
        assertEquals(2, ((DatePickerDialog) editor.getFragmentManager().findFragmentByTag("Date")).getFirstDayOfWeek());
    }

    @Test
    public void defaultsWhenNothingIsStoredAndUnknownDateFormatFallsBack() {
        // An unknown stored format is replaced by the first option, "dd-MMM-yyyy", and that value
        // is written back to the preference.
        AppMethod.setStringPreference(app, "date_format", "MM.yyyy.dd");
        MainActivity activity = openSettings();
        assertTrue(checked(activity, R.id.chkVibrate));
        assertTrue(checked(activity, R.id.chkRingtone));
        assertTrue(checked(activity, R.id.togBtnNotification));
        assertFalse(checked(activity, R.id.togBtnTimeFormat));
        assertFalse(checked(activity, R.id.togBtnNewTask));
        assertFalse(checked(activity, R.id.togBtnAppShortcut));
        assertTrue(checked(activity, R.id.rbDF1));
        assertEquals("dd-MMM-yyyy", AppMethod.getStringPreference(app, "date_format"));
        assertTrue(checked(activity, R.id.rbSunday));
        // With no stored start day, Sunday is selected and the value 1 is saved.
        assertEquals(1, AppMethod.getIntegerPreference(app, "start_day"));
        assertEquals("color_balck", AppMethod.getStringPreference(app, "theme_color"));
    }

    @Test
    public void themeColourRecoloursThisScreenAndTheOthers() {
        // One active row gives the home list something to check the colour on.
        Reminders.store("لون", Reminders.inMinutes(60), 0);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.llThemeColor).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        // Picking a colour closes the dialog, stores the colour's name and recolours this screen's
        // text at once.
        colors.findViewById(R.id.imgRedColor).performClick();

        assertFalse(colors.isShowing());
        assertEquals("color_red", AppMethod.getStringPreference(app, "theme_color"));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.chkVibrate)).getCurrentTextColor());

        // A new home activity reads the theme preference when it builds its rows.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listReminders);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.txtSubject)).getCurrentTextColor());
    }

    @Test
    public void shortcutSwitchPostsAndRemovesTheNotification() {
        MainActivity activity = openSettings();
        // The shortcut notification is read back by id 99 through the shadow of the notification
        // manager.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ((Switch) activity.findViewById(R.id.togBtnAppShortcut)).setChecked(true);

        assertTrue(AppMethod.getBooleanPreference(app, "custom_notification_status"));
        Notification shortcut = shadowOf(manager).getNotification(99);
        // The notification is posted with the ongoing flag.
        assertTrue((shortcut.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The expanded RemoteViews is inflated onto a throwaway parent so its buttons can be
        // clicked, and the activities they start are recorded on the application's shadow.
        View expanded = shortcut.bigContentView.apply(activity, new FrameLayout(activity));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) expanded.findViewById(R.id.txtReminder)).getText().toString());
        expanded.findViewById(R.id.imgAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddUpdateReminderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("insert", add.getStringExtra("operation"));
        expanded.findViewById(R.id.imgSetting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("setting_fragment", settings.getStringExtra("fragmentName"));
        // The body's pending intent opens MainActivity without a fragmentName, so it leads to the
        // home list, unlike the settings button.
        Intent[] body = shadowOf(shortcut.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), body[body.length - 1].getComponent().getClassName());
        assertNull(body[body.length - 1].getStringExtra("fragmentName"));

        ((Switch) activity.findViewById(R.id.togBtnAppShortcut)).setChecked(false);
        // Turning the switch off cancels notification 99.
        assertNull(shadowOf(manager).getNotification(99));
    }
}
