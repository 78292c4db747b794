/*
 * Shows and handles a form for creating or editing an email reminder: recipient address, subject,
 * description, date, time, repeat choice and alert tone. onCreateView reads the "operation" and
 * "reminder" arguments, calls init to bind views and load the format preferences, fills the form
 * for edit, insert or festival, and wires the listeners. Dates and times are shown in the user's
 * chosen patterns but stored as "dd-MM-yyyy HH:mm", so Save converts them back, checks them, and
 * hands the model to insertReminder or updateReminder. Both of these refuse any time that is not
 * in the future. Results from the contact, speech and audio pickers come back through
 * onActivityResult, sorted by request code.
 */
package com.prirara.justreminder.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class EmailFragment extends Fragment {

    LinearLayout llMain;
    EditText etSubject, etDescription, etContact;
    EditText etDate, etTime;
    Button btnSave, btnCancel, btnSelectTone;
    SQLiteHelper dbHelper;
    ImageView imgContact, imgVoice, imgDesVoice;
    /**
     * Request code for speech typed into the subject field. RESULT_SPEECH1 below is for the
     * description, and onActivityResult picks the target field by which of the two codes comes
     * back.
     */
    protected static final int RESULT_SPEECH = 1;
    protected static final int RESULT_SPEECH1 = 2;
    Calendar calendar;
    /**
     * Snapshot of the current day and time taken in init and refreshed by setTimeFromTimePicker.
     * month is Calendar's 0-based index, and the date picker opens at these values.
     */
    int date, month, year, hour, minute;
    /**
     * Now formatted as "dd-MM-yyyy" and "HH:mm", the storage patterns. Insert mode converts these
     * to the display patterns for its initial values.
     */
    String currentDate, currentTime;
    View view;
    String operation;
    ReminderModel reminderModel;
    /**
     * The day the user has chosen, with a 0-based month. The date picker and the edit and festival
     * branches write it, and setTimeFromTimePicker compares it against today.
     */
    int eventDate, eventMonth, eventYear;
    /**
     * Display patterns. reqDateFormat comes from the "date_format" preference and defaults to
     * "dd-MMM-yyyy". reqTimeFormat is "HH:mm" or "hh:mm a", depending on the "time_format"
     * preference.
     */
    String reqDateFormat, reqTimeFormat;

    LinearLayout llRepeatType;
    Spinner spRepeatType;
    Switch sbRepeat;
    RepeatTypeAdapter repeatTypeAdapter;
    /**
     * Labels for the repeat spinner. The selected position is saved as repeatType and restored
     * with setSelection, so the order of the labels is part of the stored data.
     */
    ArrayList<String> repeatTypeList;
    // Default tone bundled with the app
    String path = "android.resource://com.prirara.justreminder/" + R.raw.tone;
    /**
     * Written as the reminder type of every model that Save builds in this form.
     */
    int reminderType=3;

    /**
     * Request code 11 has to stay different from 1, 2 and 10, because onActivityResult tells
     * the four picker results apart only by this number.
     */
    protected static final int CONTACT_REQ_CODE = 11;
    LinearLayout llContact;
    /**
     * Shows only the text after the last '/' of path, not the full tone location.
     */
    TextView txtTonePath;

    @SuppressWarnings("deprecation")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must happen before init, because init finds every widget through this view field.
        view = inflater.inflate(R.layout.fragment_email, container, false);
        // The arguments must exist and hold "operation". Edit and festival also need a serialized
        // "reminder" with an event time in "dd-MM-yyyy HH:mm".
        operation = getArguments().getString("operation");
        reminderModel = (ReminderModel) getArguments().getSerializable("reminder");
       
        // init has to run first, since setActionbar reads operation and applayTheme colors llMain,
        // which init binds.
        init();
        setActionbar();
        // An empty theme preference is replaced with "color_balck" and saved, so later launches
        // take the first branch.
        if (!AppMethod.getStringPreference(getActivity(), "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        } else {
            AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        }
        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a pick restricted to the email content type. The chosen row returns
                // under CONTACT_REQ_CODE.
                Uri uri = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                startActivityForResult(intent, CONTACT_REQ_CODE);
            }
        });

        // Only ACTION_UP opens the dialog, so one tap gives one picker. Returning true consumes
        // the touch, which keeps the field's own touch handling, such as focus and keyboard, from
        // running.
        etDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDateFromDatePicker();
                }
                return true;
            }
        });

        etTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTimeFromTimePicker();
                }
                return true;
            }
        });


        // The stored time splits at the space into date and time. Fixed offsets take the day from
        // chars 0–1, the month from 3–4 and the year from 6 on. One is subtracted from the month
        // to match Calendar, so "11" becomes index 10.
        if (operation.equals("edit")) {
            String[] dateTime = reminderModel.getEventTime().split(" ");
            eventDate = Integer.parseInt(dateTime[0].substring(0, 2));
            eventMonth = Integer.parseInt(dateTime[0].substring(3, 5)) - 1;
            eventYear = Integer.parseInt(dateTime[0].substring(6));


            // The contact field is filled only when the stored reminder type is non-zero.
            if (reminderModel.getReminderType() != 0) {
                etContact.setText(reminderModel.getReminderContact().toString());
            }
            etSubject.setText(reminderModel.getSubject().toString());
            etDescription.setText(reminderModel.getDescription().toString());
            etDate.setText(AppMethod.parseDateFormat(dateTime[0], "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(dateTime[1], "HH:mm", reqTimeFormat));
            // A repeat value of 1 restores the spinner position from repeatType and shows the
            // repeat row. Any other value hides the row.
            if (reminderModel.getRepeat() == 1) {
                sbRepeat.setChecked(true);
                spRepeatType.setSelection(reminderModel.getRepeatType());
                llRepeatType.setVisibility(View.VISIBLE);
            } else {
                sbRepeat.setChecked(false);
                llRepeatType.setVisibility(View.GONE);
            }
            path=reminderModel.getTonePath() ;
            // For example, a path ending in "/Music/bell.mp3" shows "bell.mp3". A content URI
            // shows its last segment.
            String filename = path.substring(path.lastIndexOf("/") + 1);
            txtTonePath.setText(filename);
            // Only the label changes. Save still chooses update or insert from operation, not from
            // this text.
            btnSave.setText("تحديث");
            
        } else if (operation.equals("insert")) {
        	// Insert mode shows now in the display patterns. The chosen-day fields stay at today,
        	// as init set them.
        	etDate.setText(AppMethod.parseDateFormat(currentDate, "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(currentTime, "HH:mm", reqTimeFormat));
           
        } else if (operation.equals("festival")) {
            // Festival mode parses the stored time like edit mode, but prefills only the subject,
            // date, time and repeat. Saving inserts a new row, not an update.
            String[] dateTime = reminderModel.getEventTime().split(" ");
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

        // The switch only shows or hides the spinner row. Save reads isChecked itself when it
        // builds the model.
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

        imgVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Free-form recognition in "en-US". The subject is cleared only after the launch
                // succeeds. If no activity handles the intent, a toast appears and the text stays
                // as it was.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                try {
                    startActivityForResult(intent, RESULT_SPEECH);
                    etSubject.setText("");
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });

        imgDesVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the subject microphone, but it returns under RESULT_SPEECH1 and
                // clears the description.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                try {
                    startActivityForResult(intent, RESULT_SPEECH1);
                    etDescription.setText("");
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save checks the fields in this order: contact, then subject, then tone. It stops
                // at the first failure, so a bad contact hides any problems with the subject.
                ReminderModel remModel = new ReminderModel();

                String reminderContact = etContact.getText().toString();
                String subject = etSubject.getText().toString();
                String description = etDescription.getText().toString();
                String date = etDate.getText().toString();
                String time = etTime.getText().toString();

                // The contact must be non-empty and match the pattern. That means alphanumeric
                // runs, optionally joined by single '.', '-' or '_', then '@', a domain label, at
                // most one more dotted label, and a final 2–4 letter suffix.
                if (!(reminderContact).equals("") && reminderContact.matches("^[A-Za-z0-9]+([\\.\\-_]{1}[A-Za-z0-9]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+){0,1}(\\.[A-Za-z]{2,4})$")) {
                    if (subject.equals("")) {
                        etSubject.setError("لاينبغي أن يكون فارغاً !");
                    } else if (path.equals("")) {
                        Toast.makeText(getActivity(), "Select Tone", Toast.LENGTH_SHORT).show();
                    } else {
                        // Converts the shown text back to the storage pattern. For example, "09:05
                        // PM" under "hh:mm a" becomes "21:05", and the date is turned back into
                        // "dd-MM-yyyy".
                        String eventTime = AppMethod.parseDateFormat(date, reqDateFormat, "dd-MM-yyyy") + " " + AppMethod.parseDateFormat(time, reqTimeFormat, "HH:mm");

                        remModel.setReminderType(reminderType);
                        remModel.setReminderContact(reminderContact);
                        remModel.setSubject(subject);
                        remModel.setDescription(description);
                        // A non-repeating reminder is stored with repeat 0 and repeatType -1. A
                        // repeating one is stored with 1 and the spinner position.
                        if (sbRepeat.isChecked()) {
                            remModel.setRepeat(1);
                            remModel.setRepeatType(spRepeatType.getSelectedItemPosition());
                        }else{
                            remModel.setRepeat(0);
                            remModel.setRepeatType(-1);
                           
                        }
                        remModel.setEventTime(eventTime);
                        remModel.setTonePath(path);
                        remModel.setIsHistory(0);

                        // Insert and festival both add a new row. Edit copies the original
                        // reminderId, so the update hits the same row.
                        if (operation.equals("insert")) {
                            insertReminder(remModel);
                        } else {
                            if (operation.equals("edit")) {
                                remModel.setReminderId(reminderModel.getReminderId());
                                updateReminder(remModel);
                            }
                            else if (operation.equals("festival")) {
                                insertReminder(remModel);
                            }
                        }
                    }
                } else {
                    etContact.setError("غير صحيح !");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel starts MainActivity in a new task and clears the current task. This
                // differs from onBackPressed, which uses CLEAR_TOP.
                Intent cancel = new Intent(getActivity(), MainActivity.class);
                cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cancel);
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        btnSelectTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks audio from external MediaStore content. The result returns under request
                // code 10.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 10);
            }
        });
        return view;
    }

    /**
     * Opens the database, takes a snapshot of now, builds the current date and time strings, loads
     * the format preferences, binds the widgets and fills the repeat spinner. It reads the view
     * field, so it must run after inflation.
     */
    private void init() {
        dbHelper = new SQLiteHelper(getActivity());
        // Opened here and closed in onDestroyView, so the helper lives as long as this fragment's
        // view.
        dbHelper.open();

        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // month + 1 turns Calendar's 0-based month into the printed one. For the time, hour 9 and
        // minute 5 give "09:05".
        currentDate = String.format("%02d-%02d-%d", date, month + 1, year);
        currentTime = String.format("%02d:%02d", hour, minute);

        // The chosen date starts as today. Edit and festival then take the stored day, and the time
        // picker compares it against today until a date is picked.
        eventDate = date;
        eventMonth = month;
        eventYear = year;


        reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        // An empty preference means it is unset. The default is saved and then read back.
        if (reqDateFormat.equals("")) {
            AppMethod.setStringPreference(getActivity(), "date_format", "dd-MMM-yyyy");
            reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        }

        // A true value selects the 24-hour pattern, and false selects 12-hour with an AM/PM
        // marker.
        if (AppMethod.getBooleanPreference(getActivity(), "time_format")) {
            reqTimeFormat = "HH:mm";
        } else {
            reqTimeFormat = "hh:mm a";
        }


        imgContact = (ImageView) view.findViewById(R.id.imgContact);
        llContact = (LinearLayout) view.findViewById(R.id.llContact);

        etContact = (EditText) view.findViewById(R.id.etContact);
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

        String[] repeatArray = {"كل دقيقة", "كل ساعة", "كل يوم", "كل اسبوع", "كل شهر"};
        repeatTypeList = new ArrayList<>();
        repeatTypeList.addAll(Arrays.asList(repeatArray));
        repeatTypeAdapter = new RepeatTypeAdapter(getActivity(), repeatTypeList);
        spRepeatType.setAdapter(repeatTypeAdapter);
        
    }

    private void insertReminder(ReminderModel reminderModel) {
        // The stored time must be strictly later than now. Otherwise nothing is written and a
        // dialog asks for a future time. A result above 0 from the helper counts as success, and
        // that dialog's button returns to MainActivity.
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
                AppMethod.showInfoDialog(getActivity(), "إضافة تنبيه", "هناك خطأ");
            }
        } else {
            AppMethod.showInfoDialog(getActivity(), "إضافة تنبيه", "حدد وقت في المستقبل !");
        }
    }

    private void updateReminder(ReminderModel reminderModel) {
        // Same checks as insertReminder, but it calls updateReminder. The row is the one named by
        // the model's reminderId.
        if (isDateGraterThenSystetmDate(reminderModel.getEventTime(),"dd-MM-yyyy HH:mm")) {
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
        // -1 is treated as unset, so 1 is saved and used as the first day of the week.
        int startDay = AppMethod.getIntegerPreference(getActivity(), "start_day");
        if (startDay == -1) {
            AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
            startDay = 1;
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Builds the storage pattern from the picked values. For example, day 3 and
                // monthOfYear 0 give "03-01-" followed by the year. The 0-based month is then kept
                // for the time-picker check.
                String date = String.format("%02d-%02d-%d", dayOfMonth, monthOfYear + 1, year);
                etDate.setText(AppMethod.parseDateFormat(date, "dd-MM-yyyy", reqDateFormat));
                eventDate = dayOfMonth;
                eventMonth = monthOfYear;
                eventYear = year;
            }
        }, year, month, date);
        // Days before today cannot be picked.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setFirstDayOfWeek(startDay);
        datePickerDialog.show(getActivity().getFragmentManager(), "Date");
    }

    private void setTimeFromTimePicker() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                // Picked values are formatted as "HH:mm" and then converted. For example, 21 and 5
                // give "21:05", shown as "09:05 PM" under "hh:mm a".
                String time = String.format("%02d:%02d", hourOfDay, minute);
                etTime.setText(AppMethod.parseDateFormat(time, "HH:mm", reqTimeFormat));
            }
        }, hour, minute, false);
        // Refreshes today's snapshot so the comparison below uses the current day and minute.
        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The earliest allowed time is now only when the chosen day is today. Any later day leaves
        // the clock unrestricted.
        if (eventDate == date && eventMonth == month && eventYear == year) {
            timePickerDialog.setMinTime(hour, minute, second);
        }
        timePickerDialog.show(getActivity().getFragmentManager(), "Time");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result by the code it was started with. A result whose code is not listed is
        // ignored.
        switch (requestCode) {
            case CONTACT_REQ_CODE: {
                if (resultCode == getActivity().RESULT_OK) {
                    Uri uri = data.getData();
                    // Reads the picked row's email address (DATA) and display name. Only the
                    // address is put into the contact field.
                    String[] projection = {ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME};
                    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                    cursor.moveToFirst();
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    String number = cursor.getString(numberColumnIndex);
                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                    String contactName = cursor.getString(nameColumnIndex);
                    cursor.close();
                    etContact.setText(number);
                }
            }
            break;

            case RESULT_SPEECH:
                // Only the first recognized phrase in the results list is used.
                if (resultCode == getActivity().RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    etSubject.setText(text.get(0));
                }
                break;

            case RESULT_SPEECH1:
                if (resultCode == getActivity().RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    etDescription.setText(text.get(0));
                }
                break;

            case 10:
                if (resultCode == getActivity().RESULT_OK) {
                    // The tone path becomes the file path from the MediaStore DATA column, or the
                    // content URI when the row has none.
                    Uri uriSound = data.getData();
                    path = getRealPathFromURI(getActivity(), uriSound);
                    String filename = path.substring(path.lastIndexOf("/") + 1);
                    txtTonePath.setText(filename);
                }

        }
    }

    /**
     * Returns the DATA column of the first row for contentUri, or contentUri itself when there is
     * none. The cursor is closed in finally, even when getColumnIndexOrThrow throws.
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
            return cursor.moveToFirst() && !cursor.isNull(column_index)
                    ? cursor.getString(column_index) : contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setActionbar() {
        // Replaces the action bar's title and home icon with the custom layout below.
        ActionBar mActionBar = getActivity().getActionBar();

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.layout_actionbar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        // Only insert and edit set a title. Festival keeps whatever text the layout holds.
        if (operation.equals("insert")) {
            txtTitle.setText("إضافة تنبيه جديد");
        } else if (operation.equals("edit")) {
            txtTitle.setText("تحديث التنبيه");
        }

        ImageView imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);

        imgLeftIcon.setImageResource(R.drawable.icon_back);
        // The back icon goes through onBackPressed, then sets the same slide transition used
        // elsewhere in this fragment.
        imgLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        imgRightIcon.setVisibility(View.GONE);

        mActionBar.setCustomView(mCustomView, layoutParams);
    }

    /**
     * Maps the stored theme key to a hex color and passes it to SettingFragment.setFontsColor for
     * the whole form under llMain. An unknown key leaves the colors unchanged.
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
     * This is not an override of any framework method. It restarts MainActivity with CLEAR_TOP, so
     * an existing MainActivity is kept and anything above it is finished.
     */
    public void onBackPressed() {
        Intent add = new Intent(getActivity(), MainActivity.class);
        add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(add);
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    /**
     * Parses with the given pattern and returns true only when the result is strictly after the
     * current clock. A parse failure is logged and gives false, so a malformed time is refused
     * like a past one. A time in the current minute parses to that minute's start, which is
     * already past, so it also gives false.
     */
    private boolean isDateGraterThenSystetmDate(String checkDate, String dateFormate) {
        DateFormat dateFormat = new SimpleDateFormat(dateFormate);
        Date strDate = null;
        try {
            strDate = dateFormat.parse(checkDate);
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
