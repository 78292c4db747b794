/*
 * A background service that, while running, listens for the system minute tick, reloads all
 * reminders from the database and fires those whose event time equals the current minute. Firing
 * shows a notification when that preference is on and always opens the alert screen. At 07:00, if
 * another preference is on, it also shows an overlay dialog offering to add a reminder or open
 * settings. The database helper is opened in onCreate and closed in onDestroy, the same span in
 * which the tick receiver is registered, so the receiver only queries an open database.
 */
package com.prirara.justreminder.services;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.AlertActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;

import java.util.ArrayList;
import java.util.Calendar;

public class DateReceiverService extends Service {

    Calendar calendar;
    /**
     * notificationId stays 1000 and is never changed, so each reminder notification replaces the
     * one before it.
     */
    int date, hour, month, year, minute, notificationId = 1000;
    String currentTime, currentDate;
    SQLiteHelper dbHelper;
    ArrayList<ReminderModel> reminderModels;

    Button btnAdd, btnClose, btnSetting;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service", "Created");
        dbHelper = new SQLiteHelper(this);
        dbHelper.open();
        reminderModels = new ArrayList<>();
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, so reminders fire
        // only while this service is alive.
        registerReceiver(dateReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and registers the receiver again.
        return Service.START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate before the database it reads is closed.
        unregisterReceiver(dateReceiver);
        dbHelper.close();
    }

    // Runs every minute and fires the reminders that are due at the current time.
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Broadcast", "Received");
            calendar = Calendar.getInstance();
            date = calendar.get(Calendar.DATE);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);

            // Calendar.MONTH is zero-based, hence the +1. For 5 March 2017 at 7:00 this gives
            // "05-03-2017" and "07:00", which are joined with a space to compare against event
            // times.
            currentDate = String.format("%02d-%02d-%d", date, month + 1, year);
            currentTime = String.format("%02d:%02d", hour, minute);

            // Clearing before reloading keeps the list a fresh copy of the database on every tick,
            // with no entries left over from earlier ticks.
            reminderModels.clear();

            reminderModels.addAll(dbHelper.getAllReminders());
            // The tick arrives once per minute, so this exact-minute test shows the dialog at most
            // once a day. If the service isn't running at 07:00, the dialog is skipped that day.
            if ((hour == 7 && minute == 0) &&
                    (AppMethod.getBooleanPreference(DateReceiverService.this,"new_task_status")))
            {
               showNewTaskDialog(currentDate, currentTime);
            }

            for (int i = 0; i < reminderModels.size(); i++) {
                Log.e("وقت الحدث", reminderModels.get(i).getEventTime());
                // Only an exact string match fires a reminder. A reminder whose minute passes
                // while the service isn't running is never fired later.
                if (reminderModels.get(i).getEventTime().equals(currentDate + " " + currentTime)) {
                    // The notification is optional, but the alert activity below is started
                    // whether or not it is shown.
                    if (AppMethod.getBooleanPreference(getApplicationContext(), "notification_status")) {
                        sendNotification("المنبه الشامل", reminderModels.get(i).getSubject(),
                                notificationId, reminderModels.get(i));
                    }

                    Intent intent1 = new Intent(DateReceiverService.this, AlertActivity.class);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("reminder", reminderModels.get(i));
                    startActivity(intent1);
                }
            }
        }
    };

    private void sendNotification(String title, String messge, int notificationId, ReminderModel reminderModel) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(messge);

        Intent resultIntent = new Intent(this, AlertActivity.class);
        resultIntent.putExtra("reminder", reminderModel);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // The parent stack lets back navigation from the alert screen lead into the app. Request
        // code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose reminder extra is
        // overwritten by the latest notification.
        stackBuilder.addParentStack(AlertActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    private void showNewTaskDialog(String taskDate, String taskTime) {
        final Dialog newTaskDialog = new Dialog(DateReceiverService.this);
        newTaskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = newTaskDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newTaskDialog.setContentView(R.layout.layout_alert_dialog);
        // A service has no activity window, so the dialog is given a system-alert window type so
        // that it can be shown at all.
        newTaskDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        newTaskDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps don't close it. Only the three buttons dismiss it.
        newTaskDialog.setCancelable(false);
        btnAdd = (Button) newTaskDialog.findViewById(R.id.btnAdd);
        btnClose = (Button) newTaskDialog.findViewById(R.id.btnClose);
        btnSetting = (Button) newTaskDialog.findViewById(R.id.btnSetting);
        TextView txtDate = (TextView) newTaskDialog.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) newTaskDialog.findViewById(R.id.txtTime);

        txtDate.setText(taskDate);
        txtTime.setText(taskTime);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTaskDialog.dismiss();
                Intent intent = new Intent(DateReceiverService.this, AddUpdateReminderActivity.class);
                intent.putExtra("operation", "insert");
                // An empty model with the "insert" operation opens the add screen for a new
                // reminder.
                intent.putExtra("reminder", new ReminderModel());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTaskDialog.dismiss();
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newTaskDialog.dismiss();
                Intent setting = new Intent(DateReceiverService.this, MainActivity.class);
                // Sends the same "fragmentName" extra as the shortcut notification's settings
                // button.
                setting.putExtra("fragmentName", "setting_fragment");
                setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(setting);
            }
        });
        newTaskDialog.show();
    }
}
