/*
 * Handles a broadcast by starting DateReceiverService so minute-tick checks resume. If a
 * preference is on, it also posts an ongoing shortcut notification. sendCustomNotification gets
 * the notification from setCustomViewNotification, whose expanded custom layout has buttons to add
 * a reminder or open settings, then adjusts its flags and defaults. The id comes from
 * SettingFragment.appShortcutNotificationId, so posting again replaces the existing shortcut
 * rather than adding another.
 */
package com.prirara.justreminder.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.fragment.SettingFragment;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startServiceIntent = new Intent(context, DateReceiverService.class);
        // Starting the service runs its onCreate, which opens the database and registers the tick
        // receiver.
        context.startService(startServiceIntent);

        if (AppMethod.getBooleanPreference(context, "custom_notification_status")) {
            sendCustomNotification(context, "المنبه الشامل", "Shorcut", SettingFragment.appShortcutNotificationId);
        }
    }

    private void sendCustomNotification(Context context, String title, String messge, int notificationId) {

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = setCustomViewNotification(context,title, messge);
        noti.flags |= Notification.FLAG_NO_CLEAR;
        // defaults is a separate field from flags, so vibration and sound survive the flag
        // assignment below.
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.defaults |= Notification.DEFAULT_SOUND;
        // Plain assignment leaves FLAG_ONGOING_EVENT as the only flag bit on the posted
        // notification, which keeps it in place against swipe and clear-all.
        noti.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(notificationId, noti);
    }

    /**
     * bigContentView, set at the end, exists only from API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification setCustomViewNotification(final Context context, String title, String messge) {

        // Tapping the notification body opens MainActivity with no extras.
        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // The settings intent also targets MainActivity; its own request code 1 keeps its
        // "fragmentName" extra from being written into this PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        final RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                R.layout.app_shortcut_activity);
        expandedView.setImageViewResource(R.id.imgAppIcon, R.mipmap.ic_launcher);
        expandedView.setTextViewText(R.id.txtReminder, title);
        expandedView.setTextViewText(R.id.txtStartReminder, messge);

        // Same insert request as the service's 07:00 dialog: an empty model with operation
        // "insert".
        Intent intentAdd = new Intent(context, AddUpdateReminderActivity.class);
        intentAdd.putExtra("operation", "insert");
        intentAdd.putExtra("reminder", new ReminderModel());
        TaskStackBuilder stackBuilderAdd = TaskStackBuilder.create(context);
        stackBuilderAdd.addParentStack(AddUpdateReminderActivity.class);
        stackBuilderAdd.addNextIntent(intentAdd);
        // Request code 0 is also used for the body intent, but the different target activity makes
        // this a separate PendingIntent.
        PendingIntent resultPendingIntentAdd = stackBuilderAdd.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgAdd, resultPendingIntentAdd);

        Intent intentSetting = new Intent(context, MainActivity.class);
        intentSetting.putExtra("fragmentName", "setting_fragment");
        TaskStackBuilder stackBuilderSetting = TaskStackBuilder.create(context);
        stackBuilderSetting.addParentStack(MainActivity.class);
        stackBuilderSetting.addNextIntent(intentSetting);
        final PendingIntent resultPendingIntentSettings = stackBuilderSetting.getPendingIntent(
                1, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgSetting, resultPendingIntentSettings);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(title);

        Notification notification = builder.build();
        // The custom layout appears only when the notification is expanded. Collapsed, it shows
        // just the icon and title.
        notification.bigContentView = expandedView;
        return notification;
    }
}
