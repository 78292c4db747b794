package com.prirara.justreminder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.justreminder.R;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.fragment.SettingFragment;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen shown when a reminder fires. It plays the tone and vibration and offers the call, SMS or
 * email action that matches the reminder type. The user can dismiss or snooze it.
 */
public class AlertActivity extends Activity {
    Button btnCallEmail;
    Button btnDismiss;
    Button btnSnooze;
    SQLiteHelper dbHelper;
    ImageView imgIcon;
    LinearLayout llMain;
    NotificationManager mNotificationManager;
    MediaPlayer mPlayer;
    ReminderModel reminderModel;
    TextView txtContact;
    TextView txtDesc;
    TextView txtSubject;
    Vibrator v;
    /**
     * Fixed id. Every cancel in this class targets this one notification.
     */
    int notificationId = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        // The "reminder" extra is required: init() and every handler below read it.
        this.reminderModel = (ReminderModel) getIntent().getSerializableExtra("reminder");
        init();
        setActionbar();
        // With no stored theme, black is saved first so that later reads get the same value.
        if (!AppMethod.getStringPreference(this, "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(this, "theme_color"));
        } else {
            AppMethod.setStringPreference(this, "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(this, "theme_color"));
        }
        this.txtSubject.setText(this.reminderModel.getSubject());
        Log.e("desc", this.reminderModel.getDescription());
        this.txtDesc.setText(this.reminderModel.getDescription());
        // Type 0 is a plain reminder with no contact. Types 1, 2 and 3 are call, SMS and email.
        if (this.reminderModel.getReminderType() != 0) {
            this.txtContact.setText(this.reminderModel.getReminderContact());
        }
        // The ringtone and vibrate preferences are independent, so both may run together.
        if (AppMethod.getBooleanPreference(this, "ringtone")) {
            playTone(this.reminderModel.getTonePath());
        }
        if (AppMethod.getBooleanPreference(this, "vibrate")) {
            playVibrate();
        }
        this.btnCallEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                if (AlertActivity.this.reminderModel.getReminderType() == 1) {
                    Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + AlertActivity.this.reminderModel.getReminderContact()));
                    // 0 is PERMISSION_GRANTED. Without the call permission the button does
                    // nothing, and the alert stays open and keeps sounding.
                    if (ActivityCompat.checkSelfPermission(AlertActivity.this, "android.permission.CALL_PHONE") == 0) {
                        AlertActivity.this.startActivity(callIntent);
                        AlertActivity.this.dismissReminder();
                    }
                } else if (AlertActivity.this.reminderModel.getReminderType() == 2) {
                    Uri smsUri = Uri.parse("smsto:" + AlertActivity.this.reminderModel.getReminderContact());
                    Intent smsIntent = new Intent("android.intent.action.SENDTO", smsUri);
                    // The body, subject and text are empty, so the composer opens blank and
                    // addressed to the contact.
                    smsIntent.putExtra("sms_body", "");
                    AlertActivity.this.startActivity(smsIntent);
                    AlertActivity.this.dismissReminder();
                } else if (AlertActivity.this.reminderModel.getReminderType() == 3) {
                    Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", AlertActivity.this.reminderModel.getReminderContact(), null));
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "");
                    emailIntent.putExtra("android.intent.extra.TEXT", "");
                    // The chooser lets the user pick a mail app instead of relying on a default
                    // one.
                    AlertActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    AlertActivity.this.dismissReminder();
                }
            }
        });
        this.btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertActivity.this.dismissReminder();
            }
        });
        this.btnSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertActivity.this.snoozeReminder();
            }
        });
    }

    private void init() {
        // The database is opened here. Dismiss and snooze both write through it.
        this.dbHelper = new SQLiteHelper(this);
        this.dbHelper.open();
        this.txtSubject = (TextView) findViewById(R.id.txtSubject);
        this.txtDesc = (TextView) findViewById(R.id.txtDesc);
        this.txtContact = (TextView) findViewById(R.id.txtContact);
        this.btnCallEmail = (Button) findViewById(R.id.btnCallEmail);
        this.btnDismiss = (Button) findViewById(R.id.btnDismiss);
        this.btnSnooze = (Button) findViewById(R.id.btnSnooze);
        this.imgIcon = (ImageView) findViewById(R.id.imgIcon);
        this.llMain = (LinearLayout) findViewById(R.id.llMain);
        this.mNotificationManager = (NotificationManager) getSystemService("notification");
        // The button label and icon follow the reminder type. Type 0 hides the contact and the
        // action button altogether.
        if (this.reminderModel.getReminderType() == 0) {
            this.txtContact.setVisibility(8);
            this.btnCallEmail.setVisibility(8);
        } else if (this.reminderModel.getReminderType() == 1) {
            this.btnCallEmail.setText("إتصال");
            this.imgIcon.setImageResource(R.drawable.call);
        } else if (this.reminderModel.getReminderType() == 2) {
            this.btnCallEmail.setText("إرسال رسالة");
            this.imgIcon.setImageResource(R.drawable.sms);
        } else if (this.reminderModel.getReminderType() == 3) {
            this.btnCallEmail.setText("إرسال بريد إلكتروني");
            this.imgIcon.setImageResource(R.drawable.email);
        }
    }

    /**
     * Calendar field 12 is MINUTE, and overflow carries into hours and days: 23:58 plus 5 gives
     * 00:03 on the next day.
     */
    public static Date addMinutes(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(12, minutes);
        return cal.getTime();
    }

    /**
     * Field 5 is the day of the month, and adding days crosses month and year boundaries.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(5, days);
        return cal.getTime();
    }

    /**
     * Field 2 is MONTH. The day is clamped to the end of a shorter month, so the 31st plus one
     * lands on that month's last day.
     */
    public static Date addMonth(Date date, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(2, month);
        return cal.getTime();
    }

    /**
     * The tone loops until dismiss, snooze or leaving the screen stops it. A bad path, or a null
     * player from create, ends in the catch, which falls back to the bundled tone.
     */
    private void playTone(String path) {
        try {
            this.mPlayer = MediaPlayer.create(this, Uri.parse(path));
            this.mPlayer.setLooping(true);
            if (this.mPlayer != null && !this.mPlayer.isPlaying()) {
                this.mPlayer.start();
            }
        } catch (Exception e) {
            this.mPlayer = MediaPlayer.create(this, R.raw.tone);
            this.mPlayer.setLooping(true);
            if (this.mPlayer != null && !this.mPlayer.isPlaying()) {
                this.mPlayer.start();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving by Back or being destroyed while sounding stops the tone and vibration too, and
        // the database that init opened is closed.
        if (this.mPlayer != null) {
            this.mPlayer.release();
        }
        if (this.v != null) {
            this.v.cancel();
        }
        this.dbHelper.close();
        super.onDestroy();
    }

    private void playVibrate() {
        this.v = (Vibrator) getSystemService("vibrator");
        // No initial delay, then 1000 ms on and 1000 ms off. Repeat index 0 restarts the pattern
        // until cancel() is called.
        long[] pattern = {0, 1000, 1000};
        this.v.vibrate(pattern, 0);
    }

    private void setActionbar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.layout_actionbar, (ViewGroup) null);
        // -1 is MATCH_PARENT.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(-1, -1);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);
        // 8 is View.GONE. Both side icons are hidden on the alert screen.
        imgLeftIcon.setVisibility(8);
        ImageView imageButton = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        imageButton.setVisibility(8);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AlertActivity.this, MainActivity.class);
                AlertActivity.this.startActivity(i);
            }
        });
        mActionBar.setCustomView(mCustomView, layoutParams);
    }

    /**
     * Maps the stored theme key to the text colour under llMain, and unknown keys change nothing.
     * The keys must match the stored spelling exactly, including "color_balck".
     */
    private void applayTheme(String theme) {
        switch (theme) {
            case "color_red":
                SettingFragment.setFontsColor(this, this.llMain, "#ff0000");
                return;
            case "color_blue":
                SettingFragment.setFontsColor(this, this.llMain, "#000080");
                return;
            case "color_green":
                SettingFragment.setFontsColor(this, this.llMain, "#006400");
                return;
            case "color_balck":
                SettingFragment.setFontsColor(this, this.llMain, "#000000");
                return;
            case "color_pink":
                SettingFragment.setFontsColor(this, this.llMain, "#E9967A");
                return;
            case "color_gray":
                SettingFragment.setFontsColor(this, this.llMain, "#A9A9A9");
                return;
            default:
                return;
        }
    }

    /**
     * A one-shot reminder (repeat 0) is marked as history. A repeating one (repeat 1) is moved to
     * its next time and stays active. Any other repeat value only cancels the notification. Sound
     * and vibration stop and the screen closes only when the update touches a row; otherwise a
     * short toast shows and the alert keeps sounding.
     */
    private void dismissReminder() {
        Date curReqFormat;
        Date curReqFormat2;
        Date curReqFormat3;
        Date curReqFormat4;
        Date curReqFormat5;
        // The notification is removed before the database write, whatever its result.
        this.mNotificationManager.cancel(this.notificationId);
        if (this.reminderModel.getRepeat() == 0) {
            // All fields are copied so the update rewrites the row with only the history flag
            // changed.
            ReminderModel rModel = new ReminderModel();
            rModel.setReminderId(this.reminderModel.getReminderId());
            rModel.setReminderType(this.reminderModel.getReminderType());
            rModel.setReminderContact(this.reminderModel.getReminderContact());
            rModel.setSubject(this.reminderModel.getSubject());
            rModel.setDescription(this.reminderModel.getDescription());
            rModel.setRepeat(this.reminderModel.getRepeat());
            rModel.setRepeatType(this.reminderModel.getRepeatType());
            rModel.setEventTime(this.reminderModel.getEventTime());
            rModel.setTonePath(this.reminderModel.getTonePath());
            rModel.setTonePath(this.reminderModel.getTonePath());
            rModel.setIsHistory(1);
            int res = this.dbHelper.updateReminder(rModel);
            if (res > 0) {
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                }
                if (this.v != null && this.v.hasVibrator()) {
                    this.v.cancel();
                }
                finish();
                return;
            }
            Toast.makeText(this, "Error", 0).show();
        } else if (this.reminderModel.getRepeat() == 1) {
            // Repeating reminders are moved to their next occurrence
            ReminderModel rModel2 = new ReminderModel();
            rModel2.setReminderId(this.reminderModel.getReminderId());
            rModel2.setReminderType(this.reminderModel.getReminderType());
            rModel2.setReminderContact(this.reminderModel.getReminderContact());
            rModel2.setSubject(this.reminderModel.getSubject());
            rModel2.setDescription(this.reminderModel.getDescription());
            rModel2.setRepeat(this.reminderModel.getRepeat());
            rModel2.setRepeatType(this.reminderModel.getRepeatType());
            rModel2.setTonePath(this.reminderModel.getTonePath());
            rModel2.setTonePath(this.reminderModel.getTonePath());
            rModel2.setIsHistory(0);
            // Event times are stored as "dd-MM-yyyy HH:mm". Parsing and formatting must share this
            // pattern, and seconds are never kept.
            String alertTime = this.reminderModel.getEventTime();
            Date updateDate = null;
            SimpleDateFormat curFormater2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // Repeat types: 0 every minute, 1 hourly, 2 daily, 3 weekly, 4 monthly. The next time
            // counts from the scheduled time, not from now. For example, a daily 09:30 reminder
            // dismissed late still moves to 09:30 the next day.
            switch (this.reminderModel.getRepeatType()) {
                case 0:
                    try {
                        curReqFormat4 = curFormater2.parse(alertTime);
                        updateDate = addMinutes(curReqFormat4, 1);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
                case 1:
                    try {
                        curReqFormat3 = curFormater2.parse(alertTime);
                        updateDate = addMinutes(curReqFormat3, 60);
                        break;
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        break;
                    }
                case 2:
                    try {
                        curReqFormat2 = curFormater2.parse(alertTime);
                        updateDate = addDays(curReqFormat2, 1);
                        break;
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                        break;
                    }
                case 3:
                    try {
                        curReqFormat = curFormater2.parse(alertTime);
                        updateDate = addDays(curReqFormat, 7);
                        break;
                    } catch (ParseException e4) {
                        e4.printStackTrace();
                        break;
                    }
                case 4:
                    try {
                        curReqFormat5 = curFormater2.parse(alertTime);
                        updateDate = addMonth(curReqFormat5, 1);
                        break;
                    } catch (ParseException e5) {
                        e5.printStackTrace();
                        break;
                    }
            }
            String reqdate = curFormater2.format(updateDate);
            rModel2.setEventTime(reqdate);
            // Writing isHistory 0 keeps the repeating reminder active.
            int res2 = this.dbHelper.updateReminder(rModel2);
            if (res2 > 0) {
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                }
                if (this.v != null && this.v.hasVibrator()) {
                    this.v.cancel();
                }
                finish();
                return;
            }
            Toast.makeText(this, "Error", 0).show();
        }
    }

    private void snoozeReminder() {
        // Snoozing silences sound and vibration at once. Pressing Cancel leaves the alert open but
        // quiet.
        this.mNotificationManager.cancel(this.notificationId);
        final Dialog snoozeDialog = new Dialog(this);
        // 1 is FEATURE_NO_TITLE.
        snoozeDialog.requestWindowFeature(1);
        snoozeDialog.setContentView(R.layout.layout_snooze_dialog);
        // The dialog is not cancelable, so only OK or Cancel close it.
        snoozeDialog.setCancelable(false);
        final RadioGroup rgSnoozeTime = (RadioGroup) snoozeDialog.findViewById(R.id.rgSnoozeTime);
        Button btnCancel = (Button) snoozeDialog.findViewById(R.id.btnCancel);
        Button btnOk = (Button) snoozeDialog.findViewById(R.id.btnOk);
        if (this.mPlayer != null && this.mPlayer.isPlaying()) {
            this.mPlayer.stop();
        }
        if (this.v != null && this.v.hasVibrator()) {
            this.v.cancel();
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snooze length is added to the scheduled time, not to now: 09:30 snoozed for
                // 10 minutes becomes 09:40.
                String alertTime = AlertActivity.this.reminderModel.getEventTime();
                int SnoozeId = rgSnoozeTime.getCheckedRadioButtonId();
                Date updateDate = null;
                SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                if (SnoozeId == R.id.rbFiveMin) {
                    try {
                        Date curReqFormat = curFormater.parse(alertTime);
                        updateDate = AlertActivity.addMinutes(curReqFormat, 5);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (SnoozeId == R.id.rbTenMin) {
                    try {
                        Date curReqFormat2 = curFormater.parse(alertTime);
                        updateDate = AlertActivity.addMinutes(curReqFormat2, 10);
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                } else if (SnoozeId == R.id.rbThirtyMin) {
                    try {
                        Date curReqFormat3 = curFormater.parse(alertTime);
                        updateDate = AlertActivity.addMinutes(curReqFormat3, 30);
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }
                } else if (SnoozeId == R.id.rbOneHour) {
                    try {
                        Date curReqFormat4 = curFormater.parse(alertTime);
                        updateDate = AlertActivity.addMinutes(curReqFormat4, 60);
                    } catch (ParseException e4) {
                        e4.printStackTrace();
                    }
                } else {
                    // With nothing checked, updateDate stays null, nothing is saved and the dialog
                    // stays open. The 0 passed to makeText is LENGTH_SHORT.
                    Toast.makeText(AlertActivity.this, "من فضلك حدد مدة التأجيل", 0).show();
                }
                if (updateDate != null) {
                    String reqdate = curFormater.format(updateDate);
                    // A fresh model holding the stored fields, with only the event time moved
                    // forward.
                    ReminderModel remModel = new ReminderModel();
                    remModel.setReminderId(AlertActivity.this.reminderModel.getReminderId());
                    remModel.setReminderType(AlertActivity.this.reminderModel.getReminderType());
                    remModel.setReminderContact(AlertActivity.this.reminderModel.getReminderContact());
                    remModel.setDescription(AlertActivity.this.reminderModel.getDescription());
                    remModel.setRepeat(AlertActivity.this.reminderModel.getRepeat());
                    remModel.setRepeatType(AlertActivity.this.reminderModel.getRepeatType());
                    remModel.setSubject(AlertActivity.this.reminderModel.getSubject());
                    remModel.setEventTime(reqdate);
                    remModel.setTonePath(AlertActivity.this.reminderModel.getTonePath());
                    int res = AlertActivity.this.dbHelper.updateReminder(remModel);
                    if (res > 0) {
                        Toast.makeText(AlertActivity.this, "تم التأجيل !", 0).show();
                        snoozeDialog.dismiss();
                        // The back action closes the alert screen once the new time is saved.
                        AlertActivity.this.onBackPressed();
                        return;
                    }
                    Toast.makeText(AlertActivity.this, "Error !", 0).show();
                }
            }
        });
        snoozeDialog.show();
    }
}
