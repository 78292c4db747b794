/*
 * Shows a reminder that is due. It reads the serialized reminder from the intent, shows its
 * subject, description and contact, colors the text from the theme preference, and starts a
 * looping tone and vibration when the ringtone and vibrate preferences are on. The reminder type
 * picks the action button: 0 hides it, 1 places a call, 2 opens SMS and 3 opens an email chooser.
 * Dismiss either marks a one-off reminder as history or moves a repeating one to its next time,
 * while snooze pushes the event time forward. Both write through the database helper that init
 * opens and onDestroy closes, and both cancel notification 1000.
 */
package com.prirara.justreminder.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

public class AlertActivity extends Activity {
    Button btnCallEmail;
    Button btnDismiss;
    Button btnSnooze;
    SQLiteHelper dbHelper;
    ImageView imgIcon;
    LinearLayout llMain;
    NotificationManager mNotificationManager;
    /**
     * Set only by playTone when the ringtone preference is on, and null otherwise, which is why
     * each use checks for null first.
     */
    MediaPlayer mPlayer;
    ReminderModel reminderModel;
    TextView txtContact;
    TextView txtDesc;
    TextView txtSubject;
    /**
     * Set only by playVibrate, so it stays null when the vibrate preference is off.
     */
    Vibrator vibrator;
    /**
     * Dismiss and snooze cancel only this one id, so they clear only a notification posted under
     * 1000.
     */
    int notificationId = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        // This extra is required, because init and every later step dereference the model.
        this.reminderModel = (ReminderModel) getIntent().getSerializableExtra("reminder");
        init();
        setActionbar();
        // An empty theme preference is first saved as "color_balck", so applayTheme receives a key
        // it handles.
        if (!AppMethod.getStringPreference(this, "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(this, "theme_color"));
        } else {
            AppMethod.setStringPreference(this, "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(this, "theme_color"));
        }
        this.txtSubject.setText(this.reminderModel.getSubject());
        Log.e("desc", this.reminderModel.getDescription());
        this.txtDesc.setText(this.reminderModel.getDescription());
        // Type 0 has no contact, and init has already hidden the contact view for it.
        if (this.reminderModel.getReminderType() != 0) {
            this.txtContact.setText(this.reminderModel.getReminderContact());
        }
        if (AppMethod.getBooleanPreference(this, "ringtone")) {
            playTone(this.reminderModel.getTonePath());
        }
        if (AppMethod.getBooleanPreference(this, "vibrate")) {
            playVibrate();
        }
        this.btnCallEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 dials the stored contact directly with ACTION_CALL rather than opening
                // the dialer.
                if (AlertActivity.this.reminderModel.getReminderType() == 1) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AlertActivity.this.reminderModel.getReminderContact()));
                    // Without the call permission the button does nothing, and the alert stays open
                    // and keeps sounding.
                    if (ActivityCompat.checkSelfPermission(AlertActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        AlertActivity.this.startActivity(callIntent);
                        AlertActivity.this.dismissReminder();
                    }
                } else if (AlertActivity.this.reminderModel.getReminderType() == 2) {
                    // The smsto URI addresses the contact, and the body is left empty for the user
                    // to fill in.
                    Uri smsUri = Uri.parse("smsto:" + AlertActivity.this.reminderModel.getReminderContact());
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    smsIntent.putExtra("sms_body", "");
                    AlertActivity.this.startActivity(smsIntent);
                    AlertActivity.this.dismissReminder();
                } else if (AlertActivity.this.reminderModel.getReminderType() == 3) {
                    // fromParts places the contact as the mailto address. The chooser lets the
                    // user pick the mail app, with subject and text left empty.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AlertActivity.this.reminderModel.getReminderContact(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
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
        // The database is opened here, before any button can write, and stays open until onDestroy
        // closes it.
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
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The type sets the action button's Arabic label and its icon. A type above 3 keeps the
        // layout's default label and icon.
        if (this.reminderModel.getReminderType() == 0) {
            this.txtContact.setVisibility(View.GONE);
            this.btnCallEmail.setVisibility(View.GONE);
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
     * Overflow carries into hours and days: 23:58 plus 5 minutes gives 00:03 on the next day.
     */
    public static Date addMinutes(Date date, int minutes) {
        // Calendar.add on MINUTE counts elapsed minutes in the default time zone, so, for example,
        // 60 minutes from 09:30 gives 10:30.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    /**
     * Adding days crosses month and year boundaries.
     */
    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding to DAY_OF_MONTH counts calendar days, so the time of day stays the same even
        // across a daylight-saving change.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * The day is clamped to the end of a shorter month, so the 31st plus one month lands on that
     * month's last day.
     */
    public static Date addMonth(Date date, int month) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, month);
        return cal.getTime();
    }

    /**
     * The tone loops until dismiss, snooze or leaving the screen stops it. A bad path, or a null
     * player from create, ends in the catch, which falls back to the bundled tone.
     */
    private void playTone(String path) {
        try {
            // The path is the reminder's stored tone URI. Looping is set before start so that the
            // tone repeats until it is stopped.
            this.mPlayer = MediaPlayer.create(this, Uri.parse(path));
            this.mPlayer.setLooping(true);
            if (this.mPlayer != null && !this.mPlayer.isPlaying()) {
                this.mPlayer.start();
            }
        } catch (Exception e) {
            // R.raw.tone is the bundled fallback, played with the same looping and start steps as
            // the chosen tone.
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
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
        this.dbHelper.close();
        super.onDestroy();
    }

    private void playVibrate() {
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms. A repeat index of 0
        // restarts it from the beginning, so it buzzes once every two seconds until cancel.
        long[] pattern = {0, 1000, 1000};
        this.vibrator.vibrate(pattern, 0);
    }

    private void setActionbar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.layout_actionbar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        // The title is the app name, since this screen has no title of its own.
        txtTitle.setText(getResources().getString(R.string.app_name));
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);
        // Both side icons are hidden on the alert screen.
        imgLeftIcon.setVisibility(View.GONE);
        ImageView imageButton = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        imageButton.setVisibility(View.GONE);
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
     * Maps the theme preference key to a hex text color and applies it across llMain through
     * SettingFragment.setFontsColor. An unknown key leaves the colors unchanged.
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

    private void dismissReminder() {
        // The notification is cancelled first, whatever the database update returns.
        this.mNotificationManager.cancel(this.notificationId);
        // Only repeat values 0 and 1 are handled. For any other value nothing is written and the
        // screen stays open and sounding.
        if (this.reminderModel.getRepeat() == 0) {
            // Copies every field of the shown reminder and sets the history flag to 1, leaving the
            // event time unchanged.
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
            rModel.setIsHistory(1);
            // A result above 0 counts as success. Only then are the tone and vibration stopped and
            // the screen finished. On failure a toast shows and the alert keeps sounding.
            int res = this.dbHelper.updateReminder(rModel);
            if (res > 0) {
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                }
                if (this.vibrator != null && this.vibrator.hasVibrator()) {
                    this.vibrator.cancel();
                }
                finish();
                return;
            }
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        } else if (this.reminderModel.getRepeat() == 1) {
            // Repeating reminders are moved to their next occurrence
            ReminderModel rModel = new ReminderModel();
            rModel.setReminderId(this.reminderModel.getReminderId());
            rModel.setReminderType(this.reminderModel.getReminderType());
            rModel.setReminderContact(this.reminderModel.getReminderContact());
            rModel.setSubject(this.reminderModel.getSubject());
            rModel.setDescription(this.reminderModel.getDescription());
            rModel.setRepeat(this.reminderModel.getRepeat());
            rModel.setRepeatType(this.reminderModel.getRepeatType());
            rModel.setTonePath(this.reminderModel.getTonePath());
            // The history flag stays 0, so the reminder remains active with its new time.
            rModel.setIsHistory(0);
            String alertTime = this.reminderModel.getEventTime();
            Date updateDate = null;
            // Stored times use this minute-precision pattern. The parse and the format below must
            // agree with it.
            SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // Repeat types 0 to 4 add 1 minute, 60 minutes, 1 day, 7 days or 1 month. The next
            // time counts from the stored event time, not from now, so an hourly reminder stored
            // at 09:00 and dismissed at 09:20 moves to 10:00.
            switch (this.reminderModel.getRepeatType()) {
                case 0:
                    try {
                        updateDate = addMinutes(curFormater.parse(alertTime), 1);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
                case 1:
                    try {
                        updateDate = addMinutes(curFormater.parse(alertTime), 60);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
                case 2:
                    try {
                        updateDate = addDays(curFormater.parse(alertTime), 1);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
                case 3:
                    try {
                        updateDate = addDays(curFormater.parse(alertTime), 7);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
                case 4:
                    try {
                        updateDate = addMonth(curFormater.parse(alertTime), 1);
                        break;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }
            }
            // updateDate is still null here if parsing failed or the repeat type is outside 0 to
            // 4.
            String reqdate = curFormater.format(updateDate);
            rModel.setEventTime(reqdate);
            int res = this.dbHelper.updateReminder(rModel);
            if (res > 0) {
                if (this.mPlayer != null && this.mPlayer.isPlaying()) {
                    this.mPlayer.stop();
                }
                if (this.vibrator != null && this.vibrator.hasVibrator()) {
                    this.vibrator.cancel();
                }
                finish();
                return;
            }
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void snoozeReminder() {
        // The notification, tone and vibration are all stopped before the dialog shows, so Cancel
        // leaves the alert open but silent.
        this.mNotificationManager.cancel(this.notificationId);
        final Dialog snoozeDialog = new Dialog(this);
        snoozeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        snoozeDialog.setContentView(R.layout.layout_snooze_dialog);
        // The dialog cannot be closed by Back or an outside tap, only by its two buttons.
        snoozeDialog.setCancelable(false);
        final RadioGroup rgSnoozeTime = (RadioGroup) snoozeDialog.findViewById(R.id.rgSnoozeTime);
        Button btnCancel = (Button) snoozeDialog.findViewById(R.id.btnCancel);
        Button btnOk = (Button) snoozeDialog.findViewById(R.id.btnOk);
        if (this.mPlayer != null && this.mPlayer.isPlaying()) {
            this.mPlayer.stop();
        }
        if (this.vibrator != null && this.vibrator.hasVibrator()) {
            this.vibrator.cancel();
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
                // Snooze also counts from the stored event time. Ten minutes on a reminder due at
                // 09:00 sets 09:10, even if pressed at 09:05.
                String alertTime = AlertActivity.this.reminderModel.getEventTime();
                int snoozeId = rgSnoozeTime.getCheckedRadioButtonId();
                Date updateDate = null;
                SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                if (snoozeId == R.id.rbFiveMin) {
                    try {
                        updateDate = AlertActivity.addMinutes(curFormater.parse(alertTime), 5);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (snoozeId == R.id.rbTenMin) {
                    try {
                        updateDate = AlertActivity.addMinutes(curFormater.parse(alertTime), 10);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (snoozeId == R.id.rbThirtyMin) {
                    try {
                        updateDate = AlertActivity.addMinutes(curFormater.parse(alertTime), 30);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (snoozeId == R.id.rbOneHour) {
                    try {
                        updateDate = AlertActivity.addMinutes(curFormater.parse(alertTime), 60);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With nothing checked, updateDate stays null, nothing is saved and the dialog
                    // stays open.
                    Toast.makeText(AlertActivity.this, "من فضلك حدد مدة التأجيل", Toast.LENGTH_SHORT).show();
                }
                if (updateDate != null) {
                    String reqdate = curFormater.format(updateDate);
                    // The history flag is not set here, so this copy keeps whatever default a new
                    // ReminderModel has.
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
                        Toast.makeText(AlertActivity.this, "تم التأجيل !", Toast.LENGTH_SHORT).show();
                        snoozeDialog.dismiss();
                        // Activity's default Back handling finishes this screen, so onDestroy then
                        // releases the player and closes the database.
                        AlertActivity.this.onBackPressed();
                        return;
                    }
                    // On a failed update the dialog stays open, so the user can try again or
                    // cancel.
                    Toast.makeText(AlertActivity.this, "Error !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog is shown last, after both button listeners are attached.
        snoozeDialog.show();
    }
}
