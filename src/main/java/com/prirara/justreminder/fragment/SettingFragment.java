/*
 * Settings screen that shows the preferences stored through AppMethod in checkboxes, switches and
 * radio groups, and writes each change straight back. onCreateView inflates the layout, binds the
 * fields in init, loads saved values in setUpViews, applies the stored theme color, and only then
 * attaches listeners. The theme travels as a key string such as "color_red", which showColorDialog
 * saves and applayTheme maps to a hex color for the row swatch and for every text view under
 * llMain. The app-shortcut switch posts or cancels an ongoing notification whose expanded custom
 * view has buttons that open the add-reminder screen and this settings screen. It writes to
 * MainActivity's static txtTitle and imgRightIcon, so MainActivity must have created those views
 * before this fragment builds its view.
 */
package com.prirara.justreminder.fragment;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;

public class SettingFragment extends Fragment {

    /**
     * Root of the inflated layout; init looks up every other field from it, so it must be set
     * before init runs.
     */
    View view;
    /**
     * Container whose descendant text views setFontsColor recolors whenever a theme is applied.
     */
    LinearLayout llMain;
    /**
     * Clickable row that opens the color dialog; its drawable is tinted with the current theme
     * color as a swatch.
     */
    LinearLayout llThemeColor;
    CheckBox chkVibrate;
    CheckBox chkRingtone;
    RadioGroup rgDF;
    RadioButton rbDF1, rbDF2, rbDF3;
    RadioGroup rgDayOfWeek;
    Switch togBtnTimeFormat, togBtnNotification, togBtnNewTask, togBtnAppShortcut;
    /**
     * Checked radio id of the date-format group, captured in init and refreshed by the date-format
     * listener.
     */
    int selectedId;
    /**
     * Both the post and the cancel in the shortcut switch listener use this id, because
     * NotificationManager matches notifications by id; changing it while a shortcut is showing
     * would leave the old one impossible to cancel from here.
     */
    public static int appShortcutNotificationId = 99;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Writes the shared toolbar title held in a static field of MainActivity; if that view has
        // not been created yet, this line throws a NullPointerException.
        MainActivity.txtTitle.setText("الإعدادات");
        // init binds the fields that setUpViews and every listener below read, so this order must
        // hold.
        init();
        setUpViews();
        // An empty stored value counts as unset: the default key color_balck is saved, then read
        // back and applied, so later visits take the first branch.
        if (!AppMethod.getStringPreference(getActivity(), "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        } else {
            AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        }
        // Listeners are attached after setUpViews, so the setChecked and check calls made while
        // loading do not fire them or rewrite preferences.
        chkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppMethod.setBooleanPreference(getActivity(), "vibrate", b);
            }
        });
        chkRingtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppMethod.setBooleanPreference(getActivity(), "ringtone", b);
            }
        });
        togBtnTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppMethod.setBooleanPreference(getActivity(), "time_format", b);
            }
        });
        togBtnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saved as notification_status; this fragment only stores the flag and does
                // nothing else with it.
                AppMethod.setBooleanPreference(getActivity(), "notification_status", b);
            }
        });
        togBtnNewTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppMethod.setBooleanPreference(getActivity(), "new_task_status", isChecked);
            }
        });
        llThemeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorDialog();
            }
        });
        // The stored date format is the visible label text of the chosen button, not its id, which
        // is why setUpViews restores it by comparing labels.
        rgDF.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Equal to checkedId here, because the group reports its new checked button before
                // calling the listener.
                selectedId = rgDF.getCheckedRadioButtonId();
                switch (checkedId) {
                    case R.id.rbDF1:
                        AppMethod.setStringPreference(getActivity(), "date_format", rbDF1.getText().toString());
                        break;
                    case R.id.rbDF2:
                        AppMethod.setStringPreference(getActivity(), "date_format", rbDF2.getText().toString());
                        break;
                    case R.id.rbDF3:
                        AppMethod.setStringPreference(getActivity(), "date_format", rbDF3.getText().toString());
                        break;
                }
            }
        });

        // Days are stored as 1 for Sunday through 7 for Saturday, the same numbering as the
        // java.util.Calendar day constants; setUpViews maps them back with the same table, so the
        // two switches must change together.
        rgDayOfWeek.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSunday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
                        break;
                    case R.id.rbMonday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 2);
                        break;
                    case R.id.rbTuesday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 3);
                        break;
                    case R.id.rbWenesday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 4);
                        break;
                    case R.id.rbThursday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 5);
                        break;

                    case R.id.rbFriday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 6);
                        break;
                    case R.id.rbStaurday:
                        AppMethod.setIntegerPreference(getActivity(), "start_day", 7);
                        break;
                }
            }
        });

        togBtnAppShortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first, so it matches the switch even if posting the
                // notification fails.
                AppMethod.setBooleanPreference(getActivity(), "custom_notification_status", isChecked);
                if (isChecked) {
                    // The app name fills both the notification title and the txtReminder text, and
                    // "Shortcut" fills txtStartReminder in the expanded view.
                    sendCustomNotification(getResources().getString(R.string.app_name), "Shortcut", appShortcutNotificationId);
                } else {
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancelling an id that has no notification showing has no effect, so
                    // switching off is harmless when nothing was posted.
                    mNotificationManager.cancel(appShortcutNotificationId);

                }
            }
        });
        return view;
    }

    /**
     * Hides MainActivity's right toolbar icon for this screen, then binds every field from the
     * inflated view; it needs view to be set already.
     */
    private void init() {
        MainActivity.imgRightIcon.setVisibility(View.INVISIBLE);
        llMain = (LinearLayout) view.findViewById(R.id.llMain);
        llThemeColor = (LinearLayout) view.findViewById(R.id.llThemeColor);
        chkVibrate = (CheckBox) view.findViewById(R.id.chkVibrate);
        chkRingtone = (CheckBox) view.findViewById(R.id.chkRingtone);
        rgDF = (RadioGroup) view.findViewById(R.id.rgDF);
        rbDF1 = (RadioButton) view.findViewById(R.id.rbDF1);
        rbDF2 = (RadioButton) view.findViewById(R.id.rbDF2);
        rbDF3 = (RadioButton) view.findViewById(R.id.rbDF3);
        // Captured before setUpViews checks a button, so this is the group's default from the
        // layout, or -1 if none is checked there.
        selectedId = rgDF.getCheckedRadioButtonId();
        rgDayOfWeek = (RadioGroup) view.findViewById(R.id.rgDayOfWeek);
        togBtnTimeFormat = (Switch) view.findViewById(R.id.togBtnTimeFormat);
        togBtnNotification = (Switch) view.findViewById(R.id.togBtnNotification);
        togBtnNewTask = (Switch) view.findViewById(R.id.togBtnNewTask);
        togBtnAppShortcut = (Switch) view.findViewById(R.id.togBtnAppShortcut);
    }

    /**
     * Copies each stored preference into its widget. Two settings also write defaults when nothing
     * usable is stored: the date format falls back to rbDF1's label, and start_day falls back to
     * Sunday.
     */
    private void setUpViews() {

        if (AppMethod.getBooleanPreference(getActivity(), "vibrate")) {
            chkVibrate.setChecked(true);
        } else {
            chkVibrate.setChecked(false);
        }

        if (AppMethod.getBooleanPreference(getActivity(), "ringtone")) {
            chkRingtone.setChecked(true);
        } else {
            chkRingtone.setChecked(false);
        }

        if (AppMethod.getBooleanPreference(getActivity(), "custom_notification_status")) {
            togBtnAppShortcut.setChecked(true);
        } else {
            togBtnAppShortcut.setChecked(false);
        }

        if (AppMethod.getBooleanPreference(getActivity(), "notification_status")) {
            togBtnNotification.setChecked(true);
        } else {
            togBtnNotification.setChecked(false);
        }

        if (AppMethod.getBooleanPreference(getActivity(), "time_format")) {
            togBtnTimeFormat.setChecked(true);
        } else {
            togBtnTimeFormat.setChecked(false);
        }

        // For example, if the saved string equals rbDF2's label, rbDF2 is checked. If it equals
        // none of the three labels, for instance after a label was changed in the layout, rbDF1's
        // label is saved and rbDF1 is checked.
        if (AppMethod.getStringPreference(getActivity(), "date_format").equals(rbDF1.getText().toString())) {
            rgDF.check(rbDF1.getId());
        } else if (AppMethod.getStringPreference(getActivity(), "date_format").equals(rbDF2.getText().toString())) {
            rgDF.check(rbDF2.getId());
        } else if (AppMethod.getStringPreference(getActivity(), "date_format").equals(rbDF3.getText().toString())) {
            rgDF.check(rbDF3.getId());
        } else {
            AppMethod.setStringPreference(getActivity(), "date_format", rbDF1.getText().toString());
            rgDF.check(rbDF1.getId());
        }

        // -1 is taken to mean no start day was ever saved, so Sunday (1) is stored and checked.
        // Any other value outside 1 to 7 matches no case below and leaves the group as the layout
        // set it.
        if (AppMethod.getIntegerPreference(getActivity(), "start_day") == -1) {
            AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
            rgDayOfWeek.check(R.id.rbSunday);
        } else {
            int startDay = AppMethod.getIntegerPreference(getActivity(), "start_day");
            switch (startDay) {
                case 1:
                    rgDayOfWeek.check(R.id.rbSunday);
                    break;
                case 2:
                    rgDayOfWeek.check(R.id.rbMonday);
                    break;
                case 3:
                    rgDayOfWeek.check(R.id.rbTuesday);
                    break;
                case 4:
                    rgDayOfWeek.check(R.id.rbWenesday);
                    break;
                case 5:
                    rgDayOfWeek.check(R.id.rbThursday);
                    break;
                case 6:
                    rgDayOfWeek.check(R.id.rbFriday);
                    break;
                case 7:
                    rgDayOfWeek.check(R.id.rbStaurday);
                    break;
            }
        }
        if (AppMethod.getBooleanPreference(getActivity(), "new_task_status")) {
            togBtnNewTask.setChecked(true);
        } else {
            togBtnNewTask.setChecked(false);
        }

    }

    /**
     * Builds a titleless dialog with one swatch per theme, tinting each with the same hex string
     * that applayTheme uses for that key. A tap saves the key, closes the dialog and applies the
     * theme at once, so the key and hex pairs here and in applayTheme must stay in step.
     */
    private void showColorDialog() {
        final Dialog colorDialog = new Dialog(getActivity());
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.layout_theme_color);
        // The window layout is set after setContentView so the dialog spans the screen width and
        // is only as tall as its content.
        colorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        colorDialog.setCancelable(true);

        ImageView imgRedColor, imgBlueColor, imgGreenColor, imgBalckColor, imgPinkColor, imgGrayColor;
        imgRedColor = (ImageView) colorDialog.findViewById(R.id.imgRedColor);
        imgBlueColor = (ImageView) colorDialog.findViewById(R.id.imgBlueColor);
        imgGreenColor = (ImageView) colorDialog.findViewById(R.id.imgGreenColor);
        imgBalckColor = (ImageView) colorDialog.findViewById(R.id.imgBalckColor);
        imgPinkColor = (ImageView) colorDialog.findViewById(R.id.imgPinkColor);
        imgGrayColor = (ImageView) colorDialog.findViewById(R.id.imgGrayColor);

        AppMethod.setDrawableColor(imgRedColor, "#ff0000");
        AppMethod.setDrawableColor(imgBlueColor, "#000080");
        AppMethod.setDrawableColor(imgGreenColor, "#006400");
        AppMethod.setDrawableColor(imgBalckColor, "#000000");
        AppMethod.setDrawableColor(imgPinkColor, "#E9967A");
        AppMethod.setDrawableColor(imgGrayColor, "#A9A9A9");

        imgRedColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is saved before the theme is applied, so it persists even if recoloring
                // later throws.
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_red");
                colorDialog.dismiss();
                applayTheme("color_red");
            }
        });
        imgBlueColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_blue");
                colorDialog.dismiss();
                applayTheme("color_blue");
            }
        });
        imgGreenColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_green");
                colorDialog.dismiss();
                applayTheme("color_green");
            }
        });
        imgBalckColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
                colorDialog.dismiss();
                applayTheme("color_balck");
            }
        });
        imgPinkColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_pink");
                colorDialog.dismiss();
                applayTheme("color_pink");
            }
        });
        imgGrayColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethod.setStringPreference(getActivity(), "theme_color", "color_gray");
                colorDialog.dismiss();
                applayTheme("color_gray");
            }
        });
        // Cancelable, so a back press or an outside tap closes the dialog without changing the
        // stored key.
        colorDialog.show();
    }

    /**
     * Maps a theme key to its hex color, tints the llThemeColor swatch and recolors the text under
     * llMain. An unknown key matches no case and leaves colors unchanged. A null key would throw a
     * NullPointerException, since Java's switch on a String dereferences it.
     */
    private void applayTheme(String color) {
        switch (color) {
            case "color_red":
                AppMethod.setDrawableColor(llThemeColor, "#ff0000");
                setFontsColor(getActivity(), llMain, "#ff0000");
                break;
            case "color_blue":
                AppMethod.setDrawableColor(llThemeColor, "#000080");
                setFontsColor(getActivity(), llMain, "#000080");
                break;
            case "color_green":
                AppMethod.setDrawableColor(llThemeColor, "#006400");
                setFontsColor(getActivity(), llMain, "#006400");
                break;
            case "color_balck":
                AppMethod.setDrawableColor(llThemeColor, "#000000");
                setFontsColor(getActivity(), llMain, "#000000");
                break;
            case "color_pink":
                AppMethod.setDrawableColor(llThemeColor, "#E9967A");
                setFontsColor(getActivity(), llMain, "#E9967A");
                break;
            case "color_gray":
                AppMethod.setDrawableColor(llThemeColor, "#A9A9A9");
                setFontsColor(getActivity(), llMain, "#A9A9A9");
                break;
        }
    }

    /**
     * Walks the tree depth-first. A ViewGroup is tested first, so container views are never
     * recolored themselves, only the leaf views beneath them. The try sits inside each recursive
     * call, so an exception on one child, such as Color.parseColor rejecting a malformed string,
     * is printed and its siblings are still visited.
     */
    public static void setFontsColor(Context applicationContext, View v, String color) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    setFontsColor(applicationContext, child, color);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(Color.parseColor(color));
            } else if (v instanceof Button) {
                ((Button) v).setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the shortcut notification, adds vibration and sound defaults, and posts it under the
     * given id.
     */
    private void sendCustomNotification(String title, String messge, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification noti = setCustomViewNotification(title, messge);
        noti.flags |= Notification.FLAG_NO_CLEAR;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.flags = Notification.FLAG_ONGOING_EVENT;
        // Posting again with an id that is already showing replaces that notification, so
        // switching the shortcut on twice does not stack copies.
        mNotificationManager.notify(notificationId, noti);
    }

    /**
     * Creates three PendingIntents: the notification body opens MainActivity, the imgAdd button
     * opens AddUpdateReminderActivity in insert mode with a new ReminderModel, and the imgSetting
     * button reopens MainActivity with a fragmentName extra. Each is built through
     * TaskStackBuilder, so its target launches above its declared parent activities. The custom
     * layout becomes the expanded view, while the collapsed view shows only the small icon and
     * title.
     */
    private Notification setCustomViewNotification(String title, String messge) {

        Intent resultIntent = new Intent(getActivity(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT means that if a matching PendingIntent already exists, its extras
        // are replaced by this intent's extras rather than kept.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews expandedView = new RemoteViews(getActivity().getPackageName(), R.layout.app_shortcut_activity);
        expandedView.setImageViewResource(R.id.imgAppIcon, R.mipmap.ic_launcher);
        expandedView.setTextViewText(R.id.txtReminder, title);
        expandedView.setTextViewText(R.id.txtStartReminder, messge);

        Intent addReminderIntent = new Intent(getActivity(), AddUpdateReminderActivity.class);
        addReminderIntent.putExtra("operation", "insert");
        // putExtra accepts the model only because ReminderModel is Serializable or Parcelable; the
        // receiver gets an empty model together with operation set to insert.
        addReminderIntent.putExtra("reminder", new ReminderModel());
        TaskStackBuilder addReminderBuilder = TaskStackBuilder.create(getActivity());
        addReminderBuilder.addParentStack(AddUpdateReminderActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        addReminderBuilder.addNextIntent(addReminderIntent);
        // This shares request code 0 with the body's PendingIntent but stays distinct because its
        // target activity differs; extras do not count toward PendingIntent identity.
        PendingIntent addReminderPendingIntent = addReminderBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgAdd, addReminderPendingIntent);

        Intent settingIntent = new Intent(getActivity(), MainActivity.class);
        settingIntent.putExtra("fragmentName", "setting_fragment");
        TaskStackBuilder settingBuilder = TaskStackBuilder.create(getActivity());
        // Unlike the calls above, this takes the parent chain declared for the hosting activity's
        // own component, not for a class literal.
        settingBuilder.addParentStack(getActivity());
        settingBuilder.addNextIntent(settingIntent);
        // The body's PendingIntent also targets MainActivity; request code 1 keeps this one's
        // "fragmentName" extra from being written into it.
        PendingIntent settingPendingIntent = settingBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.imgSetting, settingPendingIntent);

        // setContentTitle sets the collapsed text, and the body tap goes to resultPendingIntent.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity()).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true).setContentIntent(resultPendingIntent).setContentTitle(title);
        Notification notification = mBuilder.build();
        // Notification.bigContentView exists only from API 16 (JELLY_BEAN), so older devices show
        // the collapsed notification without the add and settings buttons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = expandedView;
        }
        return notification;
    }
}
