/*
 * Test helper that builds ReminderModel objects with fixed defaults and writes them through the
 * app's own SQLiteHelper, so tests seed the same tables the screens read. Event times come from
 * inMinutes in the stored day-month-year form, counted from the current clock.
 */
package com.prirara.justreminder;

import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.model.ReminderModel;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Test helper: stores reminders through the app's own SQLiteHelper. */
public class Reminders {

    /** "dd-MM-yyyy HH:mm", the stored form, for now moved by the given minutes. */
    public static String inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        // A negative count moves the time into the past, which the tests use for history rows.
        calendar.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(calendar.getTime());
    }

    public static ReminderModel model(int type, String contact, String subject, String eventTime,
                                      int repeat, int repeatType, int isHistory) {
        ReminderModel model = new ReminderModel();
        model.setReminderType(type);
        model.setReminderContact(contact);
        model.setSubject(subject);
        // The description is derived from the subject, so tests can predict the text shown in
        // dialogs and alerts.
        model.setDescription("وصف " + subject);
        model.setRepeat(repeat);
        model.setRepeatType(repeatType);
        model.setEventTime(eventTime);
        model.setTonePath("android.resource://com.prirara.justreminder/2131099650");
        model.setIsHistory(isHistory);
        return model;
    }

    public static SQLiteHelper db() {
        // Each call builds and opens a new helper on the Robolectric application.
        SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());
        helper.open();
        return helper;
    }

    /** Stores a one-shot event reminder and returns the stored copy (with its id). */
    public static ReminderModel store(String subject, String eventTime, int isHistory) {
        SQLiteHelper helper = db();
        // Stores type 0 with no contact and no repeat, using repeat 0 and repeatType -1.
        helper.insertReminder(model(0, "", subject, eventTime, 0, -1, isHistory));
        ReminderModel stored = null;
        // Finds the inserted row by subject to get its id; if subjects repeat the last match wins,
        // and null is returned when nothing matches.
        for (ReminderModel m : helper.getAllReminders()) {
            if (m.getSubject().equals(subject)) {
                stored = m;
            }
        }
        return stored;
    }
}
