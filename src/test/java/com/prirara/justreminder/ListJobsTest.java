/*
 * Drives MainActivity under Robolectric to check three flows: deleting reminders from the home
 * list, filtering the list by subject prefix, and the history screen with its own search, edit and
 * delete. Each test seeds the database through Reminders.store before building the activity, so
 * the lists load those rows when the activity starts. Rows are made straight from the list's
 * adapter, and dialogs are reached through ShadowDialog.getLatestDialog, which returns the dialog
 * the preceding click opened. Queued main-looper work is run with idle before any assertion that
 * depends on it.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.fragment.HistoryFragment;
import com.prirara.justreminder.model.ReminderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Delete, search and history, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Runs every task queued on the main looper, so posted work such as fragment transactions
     * takes effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the adapter for a fresh row view with no view to recycle, so a row can be read and
     * clicked even though the ListView was never laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the subject text that the adapter bound into the row at that position.
     */
    private static String subject(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtSubject)).getText().toString();
    }

    /** Clicks the one button of the latest info dialog. */
    private static void closeInfoDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The content frame holds one inflated layout, and the child at index 1 of that layout is
        // taken to be the button, so any change to the info dialog's layout breaks this helper.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Lets the work that follows the close, such as the list refresh, finish before the caller
        // checks the list.
        idle();
    }

    @Test
    public void deleteAsksRemovesConfirmsAndRefreshes() {
        // The stored copy is kept so that its event time can be compared with the date text shown
        // in the confirm dialog.
        ReminderModel first = Reminders.store("أول", Reminders.inMinutes(60), 0);
        Reminders.store("ثان", Reminders.inMinutes(120), 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listReminders);

        // The first attempt is cancelled with btnClose, and the count of 2 shows that closing
        // deletes nothing.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("أول", ((TextView) ask.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("وصف أول", ((TextView) ask.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals(first.getEventTime(), ((TextView) ask.findViewById(R.id.txtDate)).getText().toString());
        ask.findViewById(R.id.btnClose).performClick();
        assertEquals(2, Reminders.db().getAllReminders().size());

        // The second attempt confirms the delete: the row is gone from the database at once, while
        // the adapter is checked only after the info dialog is closed.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(1, Reminders.db().getAllReminders().size());
        closeInfoDialog();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ثان", subject(list, 0));

        // Deleting the last row must hide the list and show the no-data panel.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        closeInfoDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void searchKeepsSubjectPrefixMatchesAndCancelRestores() {
        // Two subjects start with "me" in different letter cases and one has it only in the
        // middle, so the query "ME" should keep exactly 2 rows, which shows a case-insensitive
        // prefix match.
        Reminders.store("Meeting", Reminders.inMinutes(60), 0);
        Reminders.store("meal", Reminders.inMinutes(120), 0);
        Reminders.store("Home meeting", Reminders.inMinutes(180), 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The search controls are static fields of MainActivity, so the list is found through the
        // root view of the search field.
        ListView list = (ListView) MainActivity.etSearch.getRootView().findViewById(R.id.listReminders);

        // The right icon swaps the title for the search field, and setText alone applies the
        // filter, with no key press.
        MainActivity.imgRightIcon.performClick();
        assertEquals(View.VISIBLE, MainActivity.etSearch.getVisibility());
        assertEquals(View.GONE, MainActivity.txtTitle.getVisibility());
        MainActivity.etSearch.setText("ME");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Meeting", subject(list, 0));
        assertEquals("meal", subject(list, 1));

        // Cancelling restores the title and brings back all three rows.
        MainActivity.imgCancel.performClick();
        assertEquals(View.VISIBLE, MainActivity.txtTitle.getVisibility());
        assertEquals(View.GONE, MainActivity.etSearch.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void historyListsDoneRemindersLatestFirstWithSearchEditAndDelete() {
        // There are two history rows, three days and one hour in the past, and one active row; the
        // history list must show only the two, with the one-hour-old row first.
        Reminders.store("قديم", Reminders.inMinutes(-3 * 24 * 60), 1);
        Reminders.store("أحدث", Reminders.inMinutes(-60), 1);
        Reminders.store("نشط", Reminders.inMinutes(60), 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Switching to history goes through a fragment transaction, so idle must run before
        // lvHistory exists.
        activity.findViewById(R.id.txtHistory).performClick();
        idle();
        ListView list = activity.findViewById(R.id.lvHistory);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("أحدث", subject(list, 0));
        assertEquals("قديم", subject(list, 1));
        assertEquals("السجل", MainActivity.txtTitle.getText().toString());

        // History reuses the same static search controls, and the two-letter prefix matches only
        // the older subject.
        MainActivity.imgRightIcon.performClick();
        MainActivity.etSearch.setText("قد");
        assertEquals(1, list.getAdapter().getCount());
        MainActivity.imgCancel.performClick();
        assertEquals(2, list.getAdapter().getCount());

        // Tapping a row body starts AddUpdateReminderActivity in edit mode, with the whole model
        // passed as a serializable extra.
        row(list, 0).findViewById(R.id.llMainRaw).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddUpdateReminderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("operation"));
        assertEquals("أحدث", ((ReminderModel) edit.getSerializableExtra("reminder")).getSubject());

        // Row 0 is deleted twice because the remaining row moves up after each delete; each pass
        // confirms the delete and closes the info dialog.
        for (int i = 0; i < 2; i++) {
            row(list, 0).findViewById(R.id.imgDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
            closeInfoDialog();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        // Only the history rows were removed, and the active reminder is left in place.
        assertTrue(Reminders.db().getAllHistoryReminders().isEmpty());
        assertEquals(1, Reminders.db().getAllActiveReminders().size());

        // Rotating keeps the history screen instead of going back to the home list.
        controller.recreate();
        // recreate runs the lifecycle again, and idle lets the restored fragment settle before the
        // container is checked.
        idle();
        assertTrue(controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.frameContainer) instanceof HistoryFragment);
    }
}
