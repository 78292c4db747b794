/*
 * Builds the screen that creates a new reminder or edits a stored one, depending on the
 * "operation" argument. onCreateView inflates the layout, runs init to open the database and read
 * the display formats, fills the fields for "edit" or "festival" (or with today for "insert"), and
 * then wires the listeners. Dates and times are shown in the user's chosen patterns but turned
 * back into "dd-MM-yyyy HH:mm" on save, and insertReminder or updateReminder accepts only a future
 * time. eventDate, eventMonth and eventYear carry the chosen day from the date picker to the time
 * picker. Voice input and the tone pick come back through onActivityResult by request code.
 */
package com.prirara.justreminder.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.adapter.RepeatTypeAdapter;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.ReminderModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment to add new event
 */
public class EventFragment extends Fragment {

    /**
     * Request codes that tell onActivityResult whether recognized speech goes to the subject or
     * the description; the tone pick uses the literal 10.
     */
    protected static final int RESULT_SPEECH = 1, RESULT_SPEECH1 = 2;
    EditText etTime, etDate, etDescription, etSubject;
    ImageView imgVoice, imgDesVoice;
    Button btnSave, btnCancel, btnSelectTone;
    Calendar calendar;
    SQLiteHelper dbHelper;
    TextView txtTonePath;
    /**
     * path starts as a resource URI for the bundled tone, so a reminder has a tone even if none is
     * picked. Edit mode replaces it with the stored path, and a pick replaces it with the chosen
     * file.
     */
    String currentDate, currentTime, path = "android.resource://com.prirara.justreminder/" + R.raw.tone;
    /**
     * operation is compared against "insert", "edit" and "festival"; reqDateFormat and
     * reqTimeFormat are the display patterns used to show and to parse back the date and time
     * fields.
     */
    String operation, reqDateFormat, reqTimeFormat;
    LinearLayout llMain, llRepeatType;
    /**
     * year, month, date, hour and minute are a snapshot of the current moment; eventDate,
     * eventMonth and eventYear are the day the reminder is set for. Both months are zero-based, as
     * Calendar returns them.
     */
    int year, month, date, hour, minute, eventDate, eventYear, eventMonth;
    ArrayList<String> repeatTypeList;
    Spinner spRepeatType;
    View view;
    Switch sbRepeat;
    RepeatTypeAdapter repeatTypeAdapter;
    ReminderModel reminderModel;
    /**
     * Written into every saved reminder; nothing in this fragment changes it, so it stays 0.
     */
    int reminderType = 0;

    //call init View
    private void init() {
        // The helper opened here is closed in onDestroyView, so init must run once for each
        // created view.
        dbHelper = new SQLiteHelper(getActivity());
        dbHelper.open();

        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The month gets 1 added because Calendar.MONTH is zero-based: day 7 with month index 0
        // gives a string that begins "07-01-".
        currentDate = String.format("%02d-%02d-%d", date, (month + 1), year);
        currentTime = String.format("%02d:%02d", hour, minute);
        // The event day starts as today; for insert it stays that way until the date picker
        // changes it.
        eventDate = date;
        eventMonth = month;
        eventYear = year;

        // An empty preference means no format was ever stored, so "dd-MMM-yyyy" is saved and read
        // back, and every later read agrees.
        reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        if (reqDateFormat.equals("")) {
            AppMethod.setStringPreference(getActivity(), "date_format", "dd-MMM-yyyy");
            reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        }

        // A true preference selects the 24-hour pattern; otherwise the 12-hour pattern with an
        // am/pm marker is used.
        if (AppMethod.getBooleanPreference(getActivity(), "time_format")) {
            reqTimeFormat = "HH:mm";
        } else {
            reqTimeFormat = "hh:mm a";
        }

        // view must already be inflated, which onCreateView does before it calls init.
        etSubject = (EditText) view.findViewById(R.id.etSubject);
        etDescription = (EditText) view.findViewById(R.id.etDescription);
        etDate = (EditText) view.findViewById(R.id.etDate);
        etTime = (EditText) view.findViewById(R.id.etTime);
        imgVoice = (ImageView) view.findViewById(R.id.imgVoice);
        imgDesVoice = (ImageView) view.findViewById(R.id.imgDesVoice);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnSelectTone = (Button) view.findViewById(R.id.btnSelectTone);
        txtTonePath = (TextView) view.findViewById(R.id.txtTonePath);
        llMain = (LinearLayout) view.findViewById(R.id.llMain);
        llRepeatType = (LinearLayout) view.findViewById(R.id.llRepeatType);
        spRepeatType = (Spinner) view.findViewById(R.id.spRepeatType);
        sbRepeat = (Switch) view.findViewById(R.id.sbRepeat);

        // The spinner position is what gets stored as the repeat type, so the order of these five
        // labels defines the stored values 0 to 4.
        String[] repeatArray = {"كل دقيقة", "كل ساعة", "كل يوم", "كل اسبوع", "كل شهر"};
        repeatTypeList = new ArrayList<String>();
        repeatTypeList.addAll(Arrays.asList(repeatArray));

        repeatTypeAdapter = new RepeatTypeAdapter(getActivity(), repeatTypeList);
        spRepeatType.setAdapter(repeatTypeAdapter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation must come before init, because init looks up the child views of this view.
        view = inflater.inflate(R.layout.fragment_event, container, false);

        // The arguments must carry "operation"; "reminder" is read here but used only by the edit
        // and festival branches.
        operation = getArguments().getString("operation");
        reminderModel = (ReminderModel) getArguments().getSerializable("reminder");
        init();
        setActionbar();
        // With no stored theme, the key "color_balck" is saved first and then applied, so the same
        // key is in place next time.
        if (!AppMethod.getStringPreference(getActivity(), "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        } else {
            AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        }


//set onTouch Listener in etDate
        etDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the picker, so one tap opens one dialog instead of one per
                // down or move event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDateFromDatePicker();
                }
                return true;
            }
        });
//set onTouch Listener in etTime
        etTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTimeFromTimePicker();
                }
                return true;
            }
        });

//fill the fields from the passed reminder
        if (operation.equals("edit")) {
            // Stored event times look like "dd-MM-yyyy HH:mm": splitting on the space gives the
            // date and the time, and fixed offsets read the day (0–2), the month (3–5) and the
            // year (from 6). A date part beginning "07-03" gives day 7 and month index 2.
            String dateTime[] = reminderModel.getEventTime().split(" ");
            eventDate = Integer.parseInt(dateTime[0].substring(0, 2));
            eventMonth = Integer.parseInt(dateTime[0].substring(3, 5)) - 1;
            eventYear = Integer.parseInt(dateTime[0].substring(6));

            etSubject.setText(reminderModel.getSubject().toString());
            etDescription.setText(reminderModel.getDescription().toString());
            // Each stored value is converted from the storage pattern into the user's display
            // pattern.
            etDate.setText(AppMethod.parseDateFormat(dateTime[0], "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(dateTime[1], "HH:mm", reqTimeFormat));
//set repeat type data
            if (reminderModel.getRepeat() == 1) {
                sbRepeat.setChecked(true);
                spRepeatType.setSelection(reminderModel.getRepeatType());
                llRepeatType.setVisibility(View.VISIBLE);
            } else {
                sbRepeat.setChecked(false);
                llRepeatType.setVisibility(View.GONE);
            }
            // Only the part after the last slash is shown; the full path stays in path for saving.
            path = reminderModel.getTonePath();
            String filename = path.substring(path.lastIndexOf("/") + 1);
            txtTonePath.setText(filename);
            btnSave.setText("تحديث");
        } else if (operation.equals("insert")) {
            etDate.setText(AppMethod.parseDateFormat(currentDate, "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(currentTime, "HH:mm", reqTimeFormat));
        } else if (operation.equals("festival")) {
            String dateTime[] = reminderModel.getEventTime().split(" ");
            eventDate = Integer.parseInt(dateTime[0].substring(0, 2));
            eventMonth = Integer.parseInt(dateTime[0].substring(3, 5)) - 1;
            eventYear = Integer.parseInt(dateTime[0].substring(6));

            etSubject.setText(reminderModel.getSubject().toString());
            etDate.setText(AppMethod.parseDateFormat(dateTime[0], "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(dateTime[1], "HH:mm", reqTimeFormat));

            if (reminderModel.getRepeat() == 1) {
                sbRepeat.setChecked(true);
                spRepeatType.setSelection(reminderModel.getRepeatType());
                llRepeatType.setVisibility(View.VISIBLE);
            } else {
                sbRepeat.setChecked(false);
                llRepeatType.setVisibility(View.GONE);
            }
        }

//repeat switch change listener
        sbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    llRepeatType.setVisibility(View.VISIBLE);
                } else {
                    llRepeatType.setVisibility(View.GONE);
                }
            }
        });

//Event on click imgVoice for voice to subject
        imgVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks any installed recognizer for free-form speech in "en-US"; the text comes
                // back to onActivityResult under RESULT_SPEECH.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

                try {
                    startActivityForResult(intent, RESULT_SPEECH);
                    // The subject is cleared only after the recognizer launches; if no recognizer
                    // exists, the exception skips this line and the old text stays.
                    etSubject.setText("");

                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(),
                            "Opps! Your device doesn't support Speech to Text",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });

//Event on click imgDesVoice for voice to Description
        imgDesVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

                try {
                    startActivityForResult(intent, RESULT_SPEECH1);
                    // As with the subject, the description is cleared only once the recognizer has
                    // started.
                    etDescription.setText("");

                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(),
                            "Opps! Your device doesn't support Speech to Text",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });
//Event will perform when user click save button
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderModel remModel = new ReminderModel();
                String subject = etSubject.getText().toString();
                String description = etDescription.getText().toString();
                String date = etDate.getText().toString();
                String time = etTime.getText().toString();
                // An empty subject only shows an error on the field, and nothing is saved.
                if (subject.equals("")) {
                    etSubject.setError("لاينبغي أن يكون فارغاً !");
                } else {
                    if (path.equals("")) {
                        Toast.makeText(getActivity(), "Select Tone", Toast.LENGTH_SHORT).show();
                    } else {
                        // The displayed date and time are parsed with the display patterns and
                        // rebuilt as "dd-MM-yyyy" plus a space plus "HH:mm", the layout that the
                        // edit branch splits apart.
                        String eventTime = AppMethod.parseDateFormat(date, reqDateFormat, "dd-MM-yyyy") + " " + AppMethod.parseDateFormat(time, reqTimeFormat, "HH:mm");

                        // build the reminder from the entered data
                        remModel.setReminderType(reminderType);
                        remModel.setReminderContact("");
                        remModel.setSubject(subject);
                        remModel.setDescription(description);
                        // A repeating reminder stores 1 and the spinner position; otherwise it
                        // stores 0 and -1 as the repeat type.
                        if (sbRepeat.isChecked()) {
                            remModel.setRepeat(1);
                            remModel.setRepeatType(spRepeatType.getSelectedItemPosition());
                        } else {
                            remModel.setRepeat(0);
                            remModel.setRepeatType(-1);
                        }
                        remModel.setEventTime(eventTime);
                        remModel.setTonePath(path);
                        remModel.setIsHistory(0);
                        // Edit copies the existing id so the update targets the stored row; insert
                        // and festival both add a new row.
                        if (operation.equals("insert")) {
                            insertReminder(remModel);
                        } else if (operation.equals("edit")) {
                            remModel.setReminderId(reminderModel.getReminderId());
                            updateReminder(remModel);
                        } else if (operation.equals("festival")) {
                            insertReminder(remModel);
                        }
                    }
                }
            }
        });

//event will performe when user click Cancel button
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the task and starts MainActivity
                // fresh, which discards anything entered.
                Intent cancel = new Intent(getActivity(), MainActivity.class);
                cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cancel);
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        btnSelectTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user pick a track from external audio media; the result comes back
                // under request code 10.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 10);
            }
        });

        return view;
    }

    /**
     * The row is written only for a future time; a positive result opens a dialog whose click
     * returns to MainActivity, and any other result shows an error dialog.
     */
    private void insertReminder(ReminderModel reminderModel) {
        // The time must be strictly later than now. With the clock at 14:30:20 and 14:30 chosen,
        // the parsed time is 14:30:00, which is not later, so it is rejected.
        if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {
            int res = dbHelper.insertReminder(reminderModel);
            if (res > 0) {
                Dialog d = new Dialog(getActivity());
                AppMethod.showInfoDialogWithClick(getActivity(), d, "إضافة تنبيه", "إضافة تنبيه ناجحة !", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                AppMethod.showInfoDialog(getActivity(), "إضافة تنبيه", "هناك خطأ !");
            }
        } else {
            AppMethod.showInfoDialog(getActivity(), "إضافة تنبيه", "حدد وقت في المستقبل !");
        }
    }

    /**
     * Works like insertReminder but updates the row with the model's id; the same future-time rule
     * applies.
     */
    private void updateReminder(ReminderModel reminderModel) {
        if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {
            int res = dbHelper.updateReminder(reminderModel);
            if (res > 0) {
                Dialog d = new Dialog(getActivity());
                AppMethod.showInfoDialogWithClick(getActivity(), d, "تحديث التنبيه", "تم التحديث بنجاح", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                AppMethod.showInfoDialog(getActivity(), "تحديث التنبيه", "هناك خطأ !");
            }
        } else {
            AppMethod.showInfoDialog(getActivity(), "تحديث التنبيه", "حدد وقت في المستقبل !");
        }
    }

    private void setDateFromDatePicker() {
        // A stored value of -1 means no start day was set, so 1 (Calendar.SUNDAY) is saved and
        // used.
        int startDay = AppMethod.getIntegerPreference(getActivity(), "start_day");
        if (startDay == -1) {
            AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
            startDay = 1;
        }
        // The picker opens at the year, month and date snapshot fields, not at the event day.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                String date = String.format("%02d-%02d-%d", dayOfMonth, (monthOfYear + 1), year);
                etDate.setText(AppMethod.parseDateFormat(date, "dd-MM-yyyy", reqDateFormat));
                // Remembers the chosen day so setTimeFromTimePicker can decide whether the current
                // time limits the choice.
                eventDate = dayOfMonth;
                eventMonth = monthOfYear;
                eventYear = year;
            }
        }, year, month, date);
        // Days before today cannot be chosen.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setFirstDayOfWeek(startDay);
        datePickerDialog.show(getActivity().getFragmentManager(), "Date");
    }

    private void setTimeFromTimePicker() {

        // The dial opens at the hour and minute from before the refresh below; false asks for the
        // 12-hour dial. Picking a time updates only the field, not the event day.
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                String time = String.format("%02d:%02d", hourOfDay, minute);
                etTime.setText(AppMethod.parseDateFormat(time, "HH:mm", reqTimeFormat));
            }
        }, hour, minute, false);
        // The snapshot is refreshed here so the minimum time reflects the moment the picker opens.
        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The current time is the lower limit only when the chosen event day is today. eventDate,
        // eventMonth and eventYear start at today, or the stored day for edit and festival, and then
        // change through the date picker.
        if (eventDate == date && eventMonth == month && eventYear == year) {
            timePickerDialog.setMinTime(hour, minute, second);
        }
        timePickerDialog.show(getActivity().getFragmentManager(), "Time");

    }

    //handle the picked tone and the speech results for subject and description
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful tone pick replaces path with a file path or the content URI; only the file
        // name is shown.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            Uri uriSound = data.getData();
            path = getRealPathFromURI(getActivity(), uriSound);
            String filename = path.substring(path.lastIndexOf("/") + 1);
            txtTonePath.setText(filename);
        }
        // Request code 10 matches no case here, so it is handled only by the check above.
        switch (requestCode) {
            case RESULT_SPEECH: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first entry of EXTRA_RESULTS is the recognizer's top-ranked result, and
                    // it replaces the field's text.
                    etSubject.setText(text.get(0));
                }
                break;
            }

            case RESULT_SPEECH1: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    etDescription.setText(text.get(0));
                }
                break;
            }

        }
    }


    /**
     * Looks up the file path in the DATA column of the picked media row and falls back to the URI
     * string; finally closes the cursor on every return path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // With no row or no file path for the pick, the content URI itself is kept; the alert
            // plays it as well.
            if (cursor == null) {
                return contentUri.toString();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToFirst is false when the query returned no rows, and a null DATA value means
            // there is no file path; both fall back to the URI.
            return cursor.moveToFirst() && !cursor.isNull(column_index)
                    ? cursor.getString(column_index) : contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setActionbar() {

        // Replaces the host activity's title bar with a custom layout that has a back icon and a
        // title for the operation.
        ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mCustomView = inflater.inflate(R.layout.layout_actionbar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        // Only insert and edit set a title; festival keeps whatever the layout defines.
        if (operation.equals("insert")) {
            txtTitle.setText("إضافة تنبيه جديد");
        } else if (operation.equals("edit")) {
            txtTitle.setText("تحديث التنبيه");
        }
        ImageView imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);

        imgLeftIcon.setImageResource(R.drawable.icon_back);
        imgLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        // The right-hand icon is not used on this screen.
        imgRightIcon.setVisibility(View.GONE);

        mActionBar.setCustomView(mCustomView, layoutParams);
    }


    /**
     * Maps the stored theme key to a font colour applied across llMain through SettingFragment; a
     * key not listed leaves the colours as they are.
     */
    private void applayTheme(String color) {
        switch (color) {
            case "color_red":
                SettingFragment.setFontsColor(getActivity(), llMain, "#ff0000");
                break;
            case "color_blue":
                SettingFragment.setFontsColor(getActivity(), llMain, "#000080");
                break;
            case "color_green":
                SettingFragment.setFontsColor(getActivity(), llMain, "#006400");
                break;
            case "color_balck":
                SettingFragment.setFontsColor(getActivity(), llMain, "#000000");
                break;
            case "color_pink":
                SettingFragment.setFontsColor(getActivity(), llMain, "#E9967A");
                break;
            case "color_gray":
                SettingFragment.setFontsColor(getActivity(), llMain, "#A9A9A9");
                break;
        }
    }

    /**
     * CLEAR_TOP brings an existing MainActivity in the task forward and finishes the activities
     * above it, instead of stacking a new copy.
     */
    public void onBackPressed() {
        Intent add = new Intent(getActivity(), MainActivity.class);
        add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(add);
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Parses with the default locale and time zone; a parse failure is logged and returns false,
     * so unreadable input is treated like a past time.
     */
    private boolean isDateGraterThenSystetmDate(String checkDate, String dateFormate) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormate);
        try {
            Date strDate = format.parse(checkDate);
            if (System.currentTimeMillis() < strDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // The database that init opened for this view is closed with it.
        dbHelper.close();
        super.onDestroyView();
    }
}
