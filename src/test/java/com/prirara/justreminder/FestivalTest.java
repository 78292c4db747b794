/*
 * Robolectric tests of the festival screen. The list opened from MainActivity shows bundled
 * festivals per year and can narrow them to one month. Each entry can start
 * AddUpdateReminderActivity with operation "festival" to save it as a reminder. A second test
 * calls FestivalParser directly for each bundled year and for a year without data. Rows are read
 * through the adapter's getView, and each spinner change or button click is followed by idle() so
 * the list has reloaded before it is counted.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.FestivalModel;
import com.prirara.justreminder.model.ReminderModel;
import com.prirara.justreminder.parser.FestivalParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FestivalTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void festivalsByYearAndMonthAndAddOneAsReminder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.txtFestivalList).performClick();
        idle();
        ListView list = activity.findViewById(R.id.listFestivels);
        Spinner year = activity.findViewById(R.id.spinFestivalYear);
        Spinner month = activity.findViewById(R.id.spinFestivalMonth);

        // The first year position shows 2016, with 13 entries.
        assertEquals(13, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The list shows dates as dd MMM yyyy, unlike the dd-MM-yyyy strings the parser returns.
        assertEquals("01 Jan 2016", text(first, R.id.txtFestivalDate));
        assertEquals("رأس السنة الميلادية", text(first, R.id.txtFestival));

        // Year position 1 is 2017.
        year.setSelection(1);
        idle();
        assertEquals("01 Jan 2017", text(list.getAdapter().getView(0, null, list), R.id.txtFestivalDate));

        activity.findViewById(R.id.btnFilterFestivals).performClick();
        idle();
        assertEquals(View.VISIBLE, month.getVisibility());
        // The filter starts on the current month, so the spinner position equals Calendar.MONTH,
        // which is zero-based.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), month.getSelectedItemPosition());
        // Position 3 is April: two entries in 2017 and, after switching back to year position 0,
        // one in 2016, so the month filter stays on across a year change.
        month.setSelection(3);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("17 Apr 2017", text(list.getAdapter().getView(0, null, list), R.id.txtFestivalDate));
        year.setSelection(0);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("25 Apr 2016", text(list.getAdapter().getView(0, null, list), R.id.txtFestivalDate));

        // Showing all festivals hides the month spinner and drops the filter, back to the 13
        // entries of 2016.
        activity.findViewById(R.id.btnAllFestivals).performClick();
        idle();
        assertEquals(View.GONE, month.getVisibility());
        assertEquals(13, list.getAdapter().getCount());

        // Row 2's add icon starts the editor with a ReminderModel built from that festival: its
        // name as the subject and its date at 00:00 in the stored dd-MM-yyyy HH:mm form.
        list.getAdapter().getView(2, null, list).findViewById(R.id.imgAddEvent).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("festival", intent.getStringExtra("operation"));
        ReminderModel festival = (ReminderModel) intent.getSerializableExtra("reminder");
        assertEquals("عيد ثورة 25 يناير", festival.getSubject());
        assertEquals("25-01-2016 00:00", festival.getEventTime());

        AddUpdateReminderActivity editor = Robolectric.buildActivity(AddUpdateReminderActivity.class, intent)
                .setup().get();
        // The festival operation opens on the first fragment, with the date shown as dd-MMM-yyyy.
        View form = editor.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("عيد ثورة 25 يناير", ((EditText) form.findViewById(R.id.etSubject)).getText().toString());
        assertEquals("25-Jan-2016", ((EditText) form.findViewById(R.id.etDate)).getText().toString());
        // Only the date field is replaced, with the date a day ahead; the time keeps the
        // festival's 00:00.
        String when = Reminders.inMinutes(24 * 60);
        ((EditText) form.findViewById(R.id.etDate)).setText(
                AppMethod.parseDateFormat(when.split(" ")[0], "dd-MM-yyyy", "dd-MMM-yyyy"));
        form.findViewById(R.id.btnSave).performClick();
        List<ReminderModel> rows = Reminders.db().getAllReminders();
        assertEquals(1, rows.size());
        assertEquals("عيد ثورة 25 يناير", rows.get(0).getSubject());
        // The stored time is the new date joined with the unchanged 00:00, for example "26-01-2016
        // 00:00" if the new date were 26-01-2016.
        assertEquals(when.split(" ")[0] + " 00:00", rows.get(0).getEventTime());
    }

    @Test
    public void parserReadsEachBundledYearAndNothingForOthers() {
        FestivalParser parser = new FestivalParser();
        // Each bundled year parses to more than five entries, all ending in "-year" as dd-MM-yyyy
        // dates do; 2018 has no data and gives an empty list rather than an error.
        for (int year : new int[]{2016, 2017}) {
            List<FestivalModel> festivals = parser.getFestivalList(RuntimeEnvironment.getApplication(), year);
            assertTrue(festivals.size() > 5);
            for (FestivalModel festival : festivals) {
                assertTrue(festival.getDate().endsWith("-" + year));
            }
        }
        assertTrue(parser.getFestivalList(RuntimeEnvironment.getApplication(), 2018).isEmpty());
    }
}
