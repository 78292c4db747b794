/*
 * Checks MainActivity's start-up state. The home list must show only active reminders, sorted by
 * event time and labelled with day counts, and default preferences must be on. A background
 * service must be started, the share and rate entries must build intents for the store link, and
 * an empty database must show the no-data panel. Data is seeded through Reminders before the
 * activity is set up.
 */
package com.prirara.justreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.services.DateReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsActiveRemindersInTimeOrder() {
        // The rows are stored out of time order together with a done row, so the test checks both
        // the sorting and that history rows stay out of the list.
        Reminders.store("بعد ثلاثة أيام", Reminders.inMinutes(3 * 24 * 60), 0);
        // One day and five minutes ahead gives the "Tomorrow" label, and the extra minutes keep
        // the time past a full day while the test runs.
        Reminders.store("غداً", Reminders.inMinutes(24 * 60 + 5), 0);
        Reminders.store("منجز", Reminders.inMinutes(-60), 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.listReminders);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("غداً", ((TextView) first.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("Tomorrow", ((TextView) first.findViewById(R.id.txtCountDay)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        // Three days ahead gives a two-line label with a newline inside it.
        assertEquals("In\n3 days", ((TextView) second.findViewById(R.id.txtCountDay)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llNoData).getVisibility());

        assertEquals("v 1.0", ((TextView) activity.findViewById(R.id.txtVirsion)).getText().toString());
        // No preference was set beforehand, so these true values come from the activity's
        // defaults.
        assertTrue(AppMethod.getBooleanPreference(activity, "vibrate"));
        assertTrue(AppMethod.getBooleanPreference(activity, "notification_status"));
        Application app = RuntimeEnvironment.getApplication();
        // Start-up also starts DateReceiverService, and the check reads the application's queue of
        // started services.
        assertEquals(DateReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shareAndRateOpenTheStoreLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the share and the rate button are expected to use this same link.
        String link = "https://play.google.com/store/apps/details?id=com.prirara.justreminder";

        activity.findViewById(R.id.txtShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser that wraps an ACTION_SEND intent, which is read back
        // through EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.txtRateUs).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the same link directly as the data of a view intent.
        assertEquals(link, rate.getDataString());
    }

    @Test
    public void startWithNoRemindersShowsNoDataPanel() {
        // With nothing stored, the no-data panel is shown and the list is hidden.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listReminders).getVisibility());
    }
}
