/*
 * Robolectric tests of the add and edit reminder screen. Each test opens AddUpdateReminderActivity
 * with an operation and a ReminderModel extra, moves its CustomViewPager to a tab, and types into
 * that tab's form. It then presses save and checks the stored rows, the field errors or the
 * dialogs. A tab must be selected and the main looper idled before its fragment has a view, and
 * save idles again so posted dialogs exist before assertions read them. Tab positions 0 to 3 are
 * the event, call, SMS and email forms, and each saved reminderType equals its tab's position.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.fragment.CallFragment;
import com.prirara.justreminder.fragment.EmailFragment;
import com.prirara.justreminder.fragment.EventFragment;
import com.prirara.justreminder.fragment.SmsFragment;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;
import com.prirara.justreminder.view.CustomViewPager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddEditReminderTest {

    /**
     * setup() drives the activity through create, start and resume; operation is "insert" or
     * "edit" in these tests, and the reminder goes in as a serializable extra.
     */
    private AddUpdateReminderActivity open(String operation, ReminderModel reminder) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUpdateReminderActivity.class);
        intent.putExtra("operation", operation);
        intent.putExtra("reminder", reminder);
        return Robolectric.buildActivity(AddUpdateReminderActivity.class, intent).setup().get();
    }

    /**
     * Scans the support fragments the pager has attached and fails the test when the requested
     * tab's fragment has not been created yet.
     */
    private static <T extends Fragment> T fragment(AddUpdateReminderActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** Shows the tab and returns its form view. */
    private View tab(AddUpdateReminderActivity activity, int position, Class<? extends Fragment> type) {
        ((CustomViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        // Idling runs the queued page change, so the fragment for that position is created and has
        // a view before getView is called.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(activity, type).getView();
    }

    private static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Types the stored "dd-MM-yyyy HH:mm" time into the date and time fields in their display formats. */
    private static void fillTime(View form, String stored, String datePattern, String timePattern) {
        // A stored time has one space between date and time, so parts[0] is the date and parts[1]
        // the time. Each part is reformatted for the form, for example 25-01-2016 with
        // "dd-MMM-yyyy" becomes 25-Jan-2016.
        String[] parts = stored.split(" ");
        fill(form, R.id.etDate, AppMethod.parseDateFormat(parts[0], "dd-MM-yyyy", datePattern));
        fill(form, R.id.etTime, AppMethod.parseDateFormat(parts[1], "HH:mm", timePattern));
    }

    private static void save(View form) {
        // performClick runs the save handler at once; idling afterwards lets anything it posts,
        // such as the result dialog, appear.
        form.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The single button of the latest result dialog. */
    private static Button dialogButton() {
        // The child indexes follow the layout showInfoDialogWithClick builds, a vertical
        // LinearLayout with the message at 0 and the button at 1, placed as the first child of the
        // content frame.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /**
     * Reads every row back through the database helper, so assertions check what save wrote rather
     * than what the form holds.
     */
    private static List<ReminderModel> stored() {
        return Reminders.db().getAllReminders();
    }

    @Test
    public void addEventSavesRowAndReturnsToList() {
        AddUpdateReminderActivity activity = open("insert", new ReminderModel());
        View form = tab(activity, 0, EventFragment.class);
        // 2 * 24 * 60 = 2880 minutes ahead keeps the due time in the future however long the test
        // takes.
        String when = Reminders.inMinutes(2 * 24 * 60);
        fill(form, R.id.etSubject, "اجتماع");
        fill(form, R.id.etDescription, "مع الفريق");
        // With no format preferences stored, the insert form takes dates as dd-MMM-yyyy and
        // 12-hour times as hh:mm a, so the time is typed in those formats.
        fillTime(form, when, "dd-MMM-yyyy", "hh:mm a");
        ((Switch) form.findViewById(R.id.sbRepeat)).setChecked(true);
        // Turning the switch on must reveal the repeat-type row; spinner position 3 is then saved
        // as repeatType 3.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llRepeatType).getVisibility());
        ((Spinner) form.findViewById(R.id.spRepeatType)).setSelection(3);

        save(form);

        ReminderModel row = stored().get(0);
        assertEquals("اجتماع", row.getSubject());
        assertEquals("مع الفريق", row.getDescription());
        // The time typed in display formats must come back in the stored format unchanged.
        assertEquals(when, row.getEventTime());
        assertEquals(0, row.getReminderType());
        assertEquals(1, row.getRepeat());
        assertEquals(3, row.getRepeatType());
        // No tone was picked in this test, so this is the tone path the form stores by default.
        assertEquals("android.resource://com.prirara.justreminder/2131099650", row.getTonePath());
        // Confirming the result dialog is what starts MainActivity, read from the activity's
        // shadow as its next started activity.
        dialogButton().performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addOfEachContactTypeStoresTypeAndContact() {
        AddUpdateReminderActivity activity = open("insert", new ReminderModel());
        // Each entry holds a tab position, its fragment class and a contact that the tab accepts;
        // the position is also the reminderType expected in the stored row.
        Object[][] tabs = {{1, CallFragment.class, "+201001234567"}, {2, SmsFragment.class, "0123456789"},
                {3, EmailFragment.class, "name.last@mail.example.com"}};
        for (Object[] t : tabs) {
            View form = tab(activity, (Integer) t[0], (Class<? extends Fragment>) t[1]);
            fill(form, R.id.etContact, (String) t[2]);
            fill(form, R.id.etSubject, "نوع " + t[0]);
            fillTime(form, Reminders.inMinutes(90), "dd-MMM-yyyy", "hh:mm a");
            save(form);
        }
        List<ReminderModel> rows = stored();
        // One activity saves three times, once per tab, and each save adds a row of its own.
        assertEquals(3, rows.size());
        for (ReminderModel row : rows) {
            int type = row.getReminderType();
            assertEquals("نوع " + type, row.getSubject());
            // Indexing by type - 1 works because call, SMS and email are stored as 1, 2 and 3; for
            // example, an SMS row has type 2, so it is checked against tabs[1], contact
            // 0123456789.
            assertEquals(tabs[type - 1][2], row.getReminderContact());
            // Repeat was never switched on, so repeatType stays -1.
            assertEquals(-1, row.getRepeatType());
        }
    }

    @Test
    public void editOpensTypeTabPrefilledAndUpdatesRow() {
        // An SMS reminder (type 2) two days ahead; the asserts below read its 1 and 2 back as the
        // repeat switch on and spinner position 2.
        ReminderModel reminder = Reminders.model(2, "0123456789", "قديم", Reminders.inMinutes(2 * 24 * 60), 1, 2, 0);
        Reminders.db().insertReminder(reminder);
        // Read back so reminder carries the id the database assigned, which the final check
        // compares against.
        reminder = stored().get(0);
        // With these two preferences the form shows yyyy-MM-dd dates and 24-hour HH:mm times, as
        // the etDate and etTime asserts below expect.
        AppMethod.setBooleanPreference(RuntimeEnvironment.getApplication(), "time_format", true);
        AppMethod.setStringPreference(RuntimeEnvironment.getApplication(), "date_format", "yyyy-MM-dd");

        AddUpdateReminderActivity activity = open("edit", reminder);
        CustomViewPager pager = activity.findViewById(R.id.viewPager);
        // In edit mode the pager opens on the reminder's type tab, position 2 for SMS.
        assertEquals(2, pager.getCurrentItem());
        View form = tab(activity, 2, SmsFragment.class);
        String[] parts = reminder.getEventTime().split(" ");
        assertEquals(AppMethod.parseDateFormat(parts[0], "dd-MM-yyyy", "yyyy-MM-dd"),
                ((EditText) form.findViewById(R.id.etDate)).getText().toString());
        // In 24-hour format the stored HH:mm part is shown as it is.
        assertEquals(parts[1], ((EditText) form.findViewById(R.id.etTime)).getText().toString());
        assertEquals("0123456789", ((EditText) form.findViewById(R.id.etContact)).getText().toString());
        assertTrue(((Switch) form.findViewById(R.id.sbRepeat)).isChecked());
        assertEquals(2, ((Spinner) form.findViewById(R.id.spRepeatType)).getSelectedItemPosition());
        // The tone field shows only the last path segment of the stored tone path.
        assertEquals("2131099650", ((TextView) form.findViewById(R.id.txtTonePath)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // The pager rejects a touch in edit mode, as CustomViewPager does when paging is disabled,
        // so the reminder's type tab cannot be swiped away.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // The stored day is not today, so the time picker allows any time of it.
        form.findViewById(R.id.etTime).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The material pickers live in the platform FragmentManager, not the support one, under
        // the tags "Time" and "Date".
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Time");
        assertFalse(timePicker.isOutOfRange(new Timepoint(0, 0)));

        fill(form, R.id.etSubject, "جديد");
        String when = Reminders.inMinutes(3 * 60);
        // The preferences set above now apply, so the new time is typed as yyyy-MM-dd and HH:mm.
        fillTime(form, when, "yyyy-MM-dd", "HH:mm");
        save(form);

        List<ReminderModel> rows = stored();
        assertEquals(1, rows.size());
        assertEquals("جديد", rows.get(0).getSubject());
        assertEquals(when, rows.get(0).getEventTime());
        // A single row with the same id shows that save updated the edited reminder in place
        // rather than inserting a copy.
        assertEquals(reminder.getReminderId(), rows.get(0).getReminderId());
    }

    @Test
    public void formChecksRejectBadContactEmptySubjectAndPastTime() {
        AddUpdateReminderActivity activity = open("insert", new ReminderModel());
        View call = tab(activity, 1, CallFragment.class);
        fill(call, R.id.etSubject, "اتصال");
        // 12345 fails the call tab's contact check, so save sets an error on the contact field and
        // stores nothing.
        fill(call, R.id.etContact, "12345");
        save(call);
        assertNotNull(((EditText) call.findViewById(R.id.etContact)).getError());

        View email = tab(activity, 3, EmailFragment.class);
        fill(email, R.id.etSubject, "بريد");
        fill(email, R.id.etContact, "not-an-address");
        save(email);
        assertNotNull(((EditText) email.findViewById(R.id.etContact)).getError());

        View event = tab(activity, 0, EventFragment.class);
        // A valid future time is set as well, so the error can only come from the empty subject.
        fill(event, R.id.etSubject, "");
        fillTime(event, Reminders.inMinutes(60), "dd-MMM-yyyy", "hh:mm a");
        save(event);
        assertNotNull(((EditText) event.findViewById(R.id.etSubject)).getError());

        fill(event, R.id.etSubject, "ماض");
        // An hour in the past passes the field checks but fails the time check, which shows an
        // alert dialog instead of a field error.
        fillTime(event, Reminders.inMinutes(-60), "dd-MMM-yyyy", "hh:mm a");
        save(event);
        assertEquals("حدد وقت في المستقبل !",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // None of the four save attempts stored a row.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void pickersVoiceToneAndContactFillTheForm() {
        Robolectric.setupContentProvider(PickedRowProvider.class, "picked");
        AddUpdateReminderActivity activity = open("insert", new ReminderModel());
        View form = tab(activity, 1, CallFragment.class);
        CallFragment fragment = fragment(activity, CallFragment.class);

        EditText etDate = form.findViewById(R.id.etDate);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the date field opens the date picker, which the test then drives
        // directly.
        etDate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Date");
        // The month is zero-based here, as the assert shows: (2031, 4, 9) is 9 May 2031, displayed
        // as 09-May-2031.
        datePicker.onDayOfMonthSelected(2031, 4, 9);
        // notifyOnDateListener hands the selected date to the form's listener, which is what
        // writes etDate.
        datePicker.notifyOnDateListener();
        assertEquals("09-May-2031", etDate.getText().toString());

        EditText etTime = form.findViewById(R.id.etTime);
        etTime.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Time");
        assertNotNull(timePicker);

        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("موعد الطبيب", "موعد")));
        // Request codes 1 and 2 fill the subject and the description, and both take the first
        // entry of EXTRA_RESULTS.
        fragment.onActivityResult(1, Activity.RESULT_OK, speech);
        fragment.onActivityResult(2, Activity.RESULT_OK, speech);
        assertEquals("موعد الطبيب", ((EditText) form.findViewById(R.id.etSubject)).getText().toString());
        assertEquals("موعد الطبيب", ((EditText) form.findViewById(R.id.etDescription)).getText().toString());

        // A picked tone with no file path keeps its content URI, shown by its last segment.
        for (Class<? extends Fragment> type : Arrays.asList(EventFragment.class, SmsFragment.class)) {
            // Each tab handles its own tone result (request code 10), so the same pick is
            // delivered to the event and SMS fragments one by one.
            fragment(activity, type).onActivityResult(10, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://picked/audio/0")));
            View tabForm = fragment(activity, type).getView();
            assertEquals("0", ((TextView) tabForm.findViewById(R.id.txtTonePath)).getText().toString());
        }
        // audio/1 has a file path in the provider's _data column, so the call tab shows that
        // file's name.
        fragment.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/audio/1")));
        assertEquals("bell.mp3", ((TextView) form.findViewById(R.id.txtTonePath)).getText().toString());
        // Request code 11 is the contact pick; the provider answers the data1 column with the
        // number that lands in etContact.
        fragment.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/phone/1")));
        assertEquals("+201001234567", ((EditText) form.findViewById(R.id.etContact)).getText().toString());
        fillTime(form, Reminders.inMinutes(90), "dd-MMM-yyyy", "hh:mm a");
        save(form);
        // The saved tone is the file path taken from _data, not the content URI that was picked.
        assertEquals("/sdcard/Music/bell.mp3", stored().get(0).getTonePath());
    }

    /** Answers the tone and contact pickers' URIs with one row holding the asked columns; audio/0 has no file path. */
    public static class PickedRowProvider extends ContentProvider {
        /**
         * Builds a cursor with exactly the requested columns and one row. _data gets a file path
         * unless the URI's last segment is "0", data1 gets a phone number, and any other column
         * gets a name string. For example, projection {_data} with audio/1 yields the single cell
         * /sdcard/Music/bell.mp3.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String file = uri.getLastPathSegment().equals("0") ? null : "/sdcard/Music/bell.mp3";
                row[i] = projection[i].equals("_data") ? file
                        : projection[i].equals("data1") ? "+201001234567" : "علي";
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods do nothing
         * because the pickers only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
