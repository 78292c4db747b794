/*
 * Robolectric tests of the backup screen opened from MainActivity's menu. One test backs up two
 * reminders, deletes one, restores, and checks the dialog messages, the row counts and the home
 * list. The other presses Restore with no backup file present. Rows are stored through Reminders
 * before the screen opens, and each button press is followed by reading the latest AlertDialog's
 * message.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.model.ReminderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private static MainActivity openBackupScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu click swaps in the backup fragment; idling commits the transaction so btnBackup
        // and btnRestore exist.
        activity.findViewById(R.id.txtBackUpRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void restoreBringsBackTheRemindersOfTheBackup() {
        ReminderModel first = Reminders.store("أول", Reminders.inMinutes(60), 0);
        Reminders.store("ثان", Reminders.inMinutes(120), 0);
        MainActivity activity = openBackupScreen();
        activity.findViewById(R.id.btnBackup).performClick();
        assertEquals("تم حفظ النسخة الاحتياطية !", dialogMessage());

        // This helper is taken before restore so the test can show it also sees the file that
        // restore copies over the database.
        SQLiteHelper db = Reminders.db();
        db.deleteReminder(first.getReminderId());
        assertEquals(1, db.getAllReminders().size());

        activity.findViewById(R.id.btnRestore).performClick();
        assertEquals("تمت الاستعادة بنجاح !", dialogMessage());
        // A newly obtained helper and the one held from before restore must both read two rows
        // after the database file is overwritten.
        assertEquals(2, Reminders.db().getAllReminders().size());
        assertEquals(2, db.getAllReminders().size());

        // Going home rebuilds the reminder list, which must show both restored rows.
        activity.findViewById(R.id.txtHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) activity.findViewById(R.id.listReminders)).getAdapter().getCount());
    }

    @Test
    public void restoreWithoutBackupSaysSoAndChangesNothing() {
        Reminders.store("وحيد", Reminders.inMinutes(60), 0);
        MainActivity activity = openBackupScreen();
        activity.findViewById(R.id.btnRestore).performClick();
        // The missing-backup check returns before any copy, so the single stored row is untouched.
        assertEquals("لا توجد نسخة احتياطية !", dialogMessage());
        assertEquals(1, Reminders.db().getAllReminders().size());
    }
}
