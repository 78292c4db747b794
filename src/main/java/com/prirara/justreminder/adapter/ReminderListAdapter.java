/*
 * Binds a list of ReminderModel objects to list rows, showing each reminder's event date and time
 * in the user's chosen formats, a relative countdown, its subject, and its repeat and reminder
 * type. Format and theme choices come from preferences through AppMethod, and a default is written
 * back when one is empty. Tapping a row opens AddUpdateReminderActivity in edit mode. The delete
 * icon opens a confirmation dialog that deletes the reminder through SQLiteHelper and, on success,
 * hands the model and its position to a DeleteReminderListener.
 */
package com.prirara.justreminder.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.fragment.SettingFragment;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.interfaces.DeleteReminderListener;
import com.prirara.justreminder.model.ReminderModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ReminderListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    /**
     * Stored by reference, not copied, so changes the caller makes show in getCount, getItem and
     * row binding after the list is refreshed.
     */
    ArrayList<ReminderModel> reminderModels;
    /**
     * SimpleDateFormat patterns fixed at construction, so a later preference change only shows in
     * an adapter built afterwards.
     */
    String reqDateFormat, reqTimeFormat;
    /**
     * Opened in each constructor and used only by deleteReminder.
     */
    SQLiteHelper dbHelper;

    /**
     * Receives the deleted model and its position after a successful database delete; it is set
     * from the context or from the fragment, depending on the constructor.
     */
    DeleteReminderListener deleteReminderListener;
    Date date1, date2;

    /**
     * The context must implement DeleteReminderListener or this cast throws ClassCastException;
     * row taps also cast it to Activity.
     */
    public ReminderListAdapter(Context context, ArrayList<ReminderModel> reminderModels) {
        this.context = context;
        this.reminderModels = reminderModels;
        this.deleteReminderListener = (DeleteReminderListener) context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbHelper = new SQLiteHelper(context);
        dbHelper.open();

        // An empty preference means none has been set yet, so the default pattern is stored and
        // then read back, keeping the preference and the field in step.
        reqDateFormat = AppMethod.getStringPreference(context, "date_format");
        if (reqDateFormat.equals("")) {
            AppMethod.setStringPreference(context, "date_format", "dd-MMM-yyyy");
            reqDateFormat = AppMethod.getStringPreference(context, "date_format");
        }
        // True selects a 24-hour clock. False selects a 12-hour clock with an AM/PM marker, so
        // 14:30 shows as 02:30 PM in an English locale.
        Boolean timeFormatBoolean = AppMethod.getBooleanPreference(context, "time_format");
        if (timeFormatBoolean) {
            reqTimeFormat = "HH:mm";
        } else {
            reqTimeFormat = "hh:mm a";
        }
    }

    /**
     * This constructor sends delete callbacks to the fragment, which must implement
     * DeleteReminderListener.
     */
    public ReminderListAdapter(Context context, Fragment fragment, ArrayList<ReminderModel> reminderModels) {
        this.context = context;
        this.reminderModels = reminderModels;
        // Only the listener source differs from the other constructor; row taps still cast the
        // context to Activity.
        this.deleteReminderListener = (DeleteReminderListener) fragment;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbHelper = new SQLiteHelper(context);
        dbHelper.open();

        reqDateFormat = AppMethod.getStringPreference(context, "date_format");
        if (reqDateFormat.equals("")) {
            AppMethod.setStringPreference(context, "date_format", "dd-MMM-yyyy");
            reqDateFormat = AppMethod.getStringPreference(context, "date_format");
        }
        Boolean timeFormatBoolean = AppMethod.getBooleanPreference(context, "time_format");
        if (timeFormatBoolean) {
            reqTimeFormat = "HH:mm";
        } else {
            reqTimeFormat = "hh:mm a";
        }
    }


    @Override
    public int getCount() {
        return reminderModels.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row slot, not a reminder, and it shifts when an
        // earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Holder keeps the row's child views in the view tag so a recycled row skips findViewById;
        // all binding below then runs for every position, new or recycled.
        Holder holder;
        if (view == null) {

            holder = new Holder();
            view = inflater.inflate(R.layout.layout_reminder_list_raw, parent, false);
            holder.llMainRaw = (LinearLayout) view.findViewById(R.id.llMainRaw);
            holder.llRepeatType = (LinearLayout) view.findViewById(R.id.llRepeatType);
            holder.txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            holder.txtEventTime = (TextView) view.findViewById(R.id.txtEventTime);
            holder.txtSubject = (TextView) view.findViewById(R.id.txtSubject);
            holder.txtCountDay = (TextView) view.findViewById(R.id.txtCountDay);
            holder.txtRepeatType = (TextView) view.findViewById(R.id.txtRepeatType);
            holder.txtReminderType = (TextView) view.findViewById(R.id.txtReminderType);
            holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        //Apply color theme
        if(!AppMethod.getStringPreference(context,"theme_color").equals("")){
          applayTheme(AppMethod.getStringPreference(context,"theme_color"),holder.llMainRaw);
        }
        else{
            AppMethod.setStringPreference(context,"theme_color","color_balck");
            applayTheme(AppMethod.getStringPreference(context,"theme_color"),holder.llMainRaw);
        }

        // The event time is stored as text in dd-MM-yyyy HH:mm. The same string is parsed twice,
        // once per output pattern, to fill the date view and the time view.
        holder.txtEventDate.setText(parseDateFormat(reminderModels.get(position).getEventTime(), "dd-MM-yyyy HH:mm", reqDateFormat));
        holder.txtEventTime.setText(parseDateFormat(reminderModels.get(position).getEventTime(), "dd-MM-yyyy HH:mm", reqTimeFormat));

        // Builds relative text against the current clock at minute resolution, such as "in 3 days"
        // or "5 minutes ago". It only refreshes when the row is rebound. If the stored text fails
        // to parse, getDateInMillis gives 0 and the span is measured from the epoch.
        String daysCNT = DateUtils.getRelativeTimeSpanString(getDateInMillis(reminderModels.get(position).getEventTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        // The text is split at its first space onto two lines, so "in 3 days" becomes "in" over "3
        // days"; a text without a space, such as "Tomorrow", stays on one line.
        String CountDayText = daysCNT.replaceFirst(" ", "\n");
        holder.txtCountDay.setText(CountDayText);

        holder.txtSubject.setText(reminderModels.get(position).getSubject());

        // Repeat 0 hides the repeat row. Otherwise repeatType codes 0 to 4 each pick a fixed
        // label, in the same order that RepeatTypeAdapter assigns its icons by position.
        if (reminderModels.get(position).getRepeat() == 0) {
            holder.llRepeatType.setVisibility(View.GONE);
        } else {
            holder.llRepeatType.setVisibility(View.VISIBLE);
            switch (reminderModels.get(position).getRepeatType()) {
                case 0:
                    holder.txtRepeatType.setText("كل دقيقة");
                    break;
                case 1:
                    holder.txtRepeatType.setText("كل ساعة");
                    break;
                case 2:
                    holder.txtRepeatType.setText("كل يوم");
                    break;
                case 3:
                    holder.txtRepeatType.setText("كل اسبوع");
                    break;
                case 4:
                    holder.txtRepeatType.setText("كل شهر");
                    break;
            }
        }


        // Type 0 shows a fixed label alone. Types 1 to 3 add the stored contact after a prefix, so
        // type 1 with contact X gives "CALL : X".
        if (reminderModels.get(position).getReminderType() == 0) {
            holder.txtReminderType.setText("حدث");
        } else if (reminderModels.get(position).getReminderType() == 1) {
            holder.txtReminderType.setText("CALL : " + reminderModels.get(position).getReminderContact());
        } else if (reminderModels.get(position).getReminderType() == 2) {
            holder.txtReminderType.setText("MESSAGE : " + reminderModels.get(position).getReminderContact());
        } else if (reminderModels.get(position).getReminderType() == 3) {
            holder.txtReminderType.setText("EMAIL : " + reminderModels.get(position).getReminderContact());
        }

        // Listeners are set anew on every bind, so a recycled row always acts on its current
        // position rather than the one it was created for.
        holder.llMainRaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentEdit = new Intent(context, AddUpdateReminderActivity.class);
                intentEdit.putExtra("operation", "edit");
                // The model itself travels as an extra, so ReminderModel must be Parcelable or
                // Serializable for putExtra to accept it.
                intentEdit.putExtra("reminder", reminderModels.get(position));
                // The slide animation is applied through an Activity cast right after
                // startActivity, which is when overridePendingTransition has to be called.
                context.startActivity(intentEdit);
                ((Activity) context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(position);
            }
        });
       return view;
    }

    /**
     * Maps a stored theme key to a text color and passes the row to SettingFragment.setFontsColor;
     * an unknown key does nothing.
     */
    private void applayTheme(String color,View view){
        switch (color){
            case "color_balck":
                SettingFragment.setFontsColor(context,view,"#000000");
                break;
            case "color_blue":
                SettingFragment.setFontsColor(context,view,"#000080");
                break;
            case "color_green":
                SettingFragment.setFontsColor(context,view,"#006400");
                break;
            case "color_pink":
                SettingFragment.setFontsColor(context,view,"#E9967A");
                break;
            case "color_gray":
                SettingFragment.setFontsColor(context,view,"#A9A9A9");
                break;
            case "color_red":
                SettingFragment.setFontsColor(context,view,"#ff0000");
                break;
            default:
                break;
        }
    }

    /**
     * Converts text from one pattern to another in the default locale. It returns null when the
     * input does not match inputPattern, because str is only assigned after a successful parse.
     */
    public String parseDateFormat(String time, String inputPattern, String outputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    private String dateDiffrence(String inputDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String diffrentDate = "";
        try {
            date1 = myFormat.parse(inputDate);
            date2 = new Date(System.currentTimeMillis());
            long diff = Math.abs(date1.getTime() - date2.getTime());
            long diffDays = diff / (24 * 60 * 60 * 1000);
            Log.e("diffrentDate", "" + diffDays);
            diffrentDate = String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffrentDate;
    }

    /**
     * Static parse of the stored event-time text into epoch milliseconds in the default time zone;
     * it returns 0 when the text does not parse.
     */
    public static long getDateInMillis(String srcDate) {
        SimpleDateFormat desiredFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm");
        long dateInMillis = 0;

        try {
            Date date = desiredFormat.parse(srcDate);
            dateInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    /**
     * Child views of one row, kept in the row's tag by getView.
     */
    private class Holder {
        LinearLayout llMainRaw, llRepeatType;
        TextView txtEventDate, txtEventTime, txtSubject, txtCountDay, txtRepeatType, txtReminderType;
        ImageView imgDelete;
    }

    /**
     * Shows a full-width dialog with no title, holding the reminder's subject, its description and
     * the raw stored event-time text. Because it is cancelable, the back key also closes it.
     */
    private void showDeleteDialog(final int position) {
        final Dialog alertDeleteDialog = new Dialog(context);

        alertDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDeleteDialog.setContentView(R.layout.layout_delete_dialog);
        alertDeleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDeleteDialog.setCancelable(true);

        final TextView txtSubject = (TextView) alertDeleteDialog.findViewById(R.id.txtSubject);
        final TextView txtDescription = (TextView) alertDeleteDialog.findViewById(R.id.txtDescription);
        final TextView txtDate = (TextView) alertDeleteDialog.findViewById(R.id.txtDate);

        txtSubject.setText(reminderModels.get(position).getSubject());
        txtDescription.setText(reminderModels.get(position).getDescription());
        txtDate.setText(reminderModels.get(position).getEventTime());

        final Button btnOk = (Button) alertDeleteDialog.findViewById(R.id.btnDelete);
        final Button btnCancel = (Button) alertDeleteDialog.findViewById(R.id.btnClose);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDeleteDialog.dismiss();
            }
        });
        // Delete runs before dismiss, so any error dialog from deleteReminder is opened while this
        // dialog closes.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReminder(position);
                alertDeleteDialog.dismiss();
            }
        });
        alertDeleteDialog.show();
    }

    /**
     * Deletes by reminder id, and a positive count of deleted rows triggers the listener. The
     * adapter never changes reminderModels itself, so removing the item and refreshing the list
     * are left to the listener.
     */
    private void deleteReminder(int position) {
        // delete on database
        int res = dbHelper.deleteReminder(reminderModels.get(position).getReminderId());
        if (res > 0) {
            //delete from list and notify
            deleteReminderListener.onDeleteReminder(reminderModels.get(position), position);
        } else {
            // start dialog error in delete reminder
            AppMethod.showInfoDialog(context, "حذف التنبيه", "خطأ في حذف التنبيه !");
        }
    }
}
