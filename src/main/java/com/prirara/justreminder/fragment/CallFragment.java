/*
 * Builds a call reminder form with a contact number, subject, description, date, time, repeat
 * switch and alert tone, then saves it through SQLiteHelper. The "operation" argument picks the
 * mode: "insert" fills in today and now, "edit" loads a ReminderModel and later updates its row,
 * and "festival" loads only its subject, time and repeat and saves it as a new row. Dates and
 * times are shown in the formats chosen in preferences but stored as "dd-MM-yyyy HH:mm". The
 * picked day is kept in eventDate, eventMonth and eventYear, so the time picker limits times only
 * when that day is today. onActivityResult sends the contact, speech and tone results to their
 * fields by request code, and the database opened in init is closed in onDestroyView.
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
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class CallFragment extends Fragment {

    /**
     * Request codes for startActivityForResult. The tone picker uses the literal 10, which differs
     * from all three, so each result reaches only its own branch in onActivityResult.
     */
    protected static final int CONTACT_REQ_CODE = 11;
    protected static final int RESULT_SPEECH = 1;
    protected static final int RESULT_SPEECH1 = 2;
    View view;
    EditText etContact;
    EditText etSubject;
    EditText etDescription;
    EditText etDate;
    EditText etTime;
    ImageView imgVoice;
    ImageView imgContact;
    ImageView imgDesVoice;
    Button btnSave;
    Button btnCancel;
    TextView txtTonePath;
    Button btnSelectTone;
    /**
     * Default alert tone as a raw resource URI. Save refuses an empty path, and this value is kept
     * unless an edit or a picked tone replaces it.
     */
    String path = "android.resource://com.prirara.justreminder/" + R.raw.tone;
    Switch sbRepeat;
    LinearLayout llRepeatType;
    Spinner spRepeatType;
    SQLiteHelper dbHelper;
    RepeatTypeAdapter repeatTypeAdapter;
    Calendar calendar;
    /**
     * Today and now, in Calendar fields, with a zero-based month. setTimeFromTimePicker refreshes
     * them, and the date picker uses them for its first selection.
     */
    int date, month, year, hour, minute;
    String currentDate, currentTime, reqDateFormat, reqTimeFormat;
    /**
     * eventMonth is zero-based, like Calendar.MONTH, so it can be compared with month.
     * reminderType is set only here, so every reminder saved from this form gets type 1.
     */
    int eventDate, eventMonth, eventYear, reminderType = 1;
    LinearLayout llContact;
    LinearLayout llMain;
    String operation;
    ReminderModel reminderModel;
    ArrayList<String> repeatTypeList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_call, container, false);
        // The arguments must hold "operation". "edit" and "festival" also need a serializable
        // "reminder", because their branches below read it without a null check.
        operation = this.getArguments().getString("operation");
        reminderModel = (ReminderModel)this.getArguments().getSerializable("reminder");
        // init must run before the prefill below, because that code reads the views, reqDateFormat
        // and reqTimeFormat that init sets.
        init();// init all controls
        setActionbar();

        // An empty theme preference is first stored as "color_balck", so later screens find a
        // value, and is then applied like any other stored theme.
        if (!AppMethod.getStringPreference(getActivity(), "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        } else {
            AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        }

        imgContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks from phone-number entries by MIME type. The chosen row's URI comes back
                // under CONTACT_REQ_CODE.
                Uri uri = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, CONTACT_REQ_CODE);
            }
        });

        // Returning true consumes every touch, so the field handles none of them itself. The date
        // changes only through the picker, which opens on finger-up.
        etDate.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setDateFromDatePicker();
                }
                return true;
            }
        });

        // Same pattern as the date field: the time is set only through the picker, which opens on
        // finger-up.
        etTime.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setTimeFromTimePicker();
                }
                return true;
            }
        });

        if(operation.equals("edit")){
            // The stored event time is "dd-MM-yyyy HH:mm". substring(0, 2) is the day,
            // substring(3, 5) the month, and substring(6) the year. The month drops by 1 so that
            // "05" becomes 4, matching Calendar.MONTH in the time picker check.
            String[] spiltDateTime = reminderModel.getEventTime().split(" "); // Date Time [0]=>Date  [1]=>Time
            eventDate = Integer.parseInt(spiltDateTime[0].substring(0, 2));
            eventMonth = Integer.parseInt(spiltDateTime[0].substring(3, 5)) - 1;
            eventYear = Integer.parseInt(spiltDateTime[0].substring(6));

            etContact.setText(reminderModel.getReminderContact().toString());
            etSubject.setText(reminderModel.getSubject().toString());
            etDescription.setText(reminderModel.getDescription().toString());
            // The stored date and time are converted from storage format to the display formats,
            // the reverse of what save does.
            etDate.setText(AppMethod.parseDateFormat(spiltDateTime[0], "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(spiltDateTime[1], "HH:mm", reqTimeFormat));

            if (reminderModel.getRepeat() == 1) {
                sbRepeat.setChecked(true);
                // Save stores the spinner position as repeatType, so the same number selects the
                // same entry here.
                spRepeatType.setSelection(reminderModel.getRepeatType());
                llRepeatType.setVisibility(View.VISIBLE);
            } else {
                sbRepeat.setChecked(false);
                llRepeatType.setVisibility(View.GONE);
            }

            // The edit keeps its saved tone. Only the text after the last "/" is shown, so
            // "/music/ring.mp3" displays "ring.mp3".
            path = reminderModel.getTonePath();

            String filename = path.substring(path.lastIndexOf("/") + 1);
            txtTonePath.setText(filename);
            btnSave.setText("تحديث");
        }else if(operation.equals("insert")){

            // A new reminder starts at the current date and minute that init captured, converted
            // to the display formats.
            etDate.setText(AppMethod.parseDateFormat(currentDate,"dd-MM-yyyy",reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(currentTime, "HH:mm", reqTimeFormat));
        }else if(operation.equals("festival")){
            // Festival mode parses the date the same way as edit, but leaves the contact,
            // description and default tone for the user. Saving inserts a new row.
            String[] spiltDateTime = reminderModel.getEventTime().split(" "); // Date Time [0]=>Date  [1]=>Time
            eventDate = Integer.parseInt(spiltDateTime[0].substring(0, 2));
            eventMonth = Integer.parseInt(spiltDateTime[0].substring(3, 5)) - 1;
            eventYear = Integer.parseInt(spiltDateTime[0].substring(6));

            etSubject.setText(reminderModel.getSubject().toString());
            etDate.setText(AppMethod.parseDateFormat(spiltDateTime[0], "dd-MM-yyyy", reqDateFormat));
            etTime.setText(AppMethod.parseDateFormat(spiltDateTime[1], "HH:mm", reqTimeFormat));

            if (reminderModel.getRepeat() == 1) {
                sbRepeat.setChecked(true);
                spRepeatType.setSelection(reminderModel.getRepeatType());
                llRepeatType.setVisibility(View.VISIBLE);
            } else {
                sbRepeat.setChecked(false);
                llRepeatType.setVisibility(View.GONE);
            }

        }



        // visible reminder type in case Repeat sets on
        sbRepeat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {

                   llRepeatType.setVisibility(View.VISIBLE);
                } else {

                  llRepeatType.setVisibility(View.GONE);
                }

            }
        });


        imgVoice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Free-form recognition in US English. The result returns under RESULT_SPEECH and
                // replaces the subject.
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

                try {

                    startActivityForResult(i, RESULT_SPEECH);
                    // Cleared only after the launch succeeds, so a device without a recognizer
                    // keeps the typed subject and shows the toast instead.
                    etSubject.setText("");

                } catch (ActivityNotFoundException a) {
                    Toast t = Toast
                            .makeText(getActivity(),
                                    "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT);
                    t.show();
                }

            }
        });

        imgDesVoice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the subject microphone, but under RESULT_SPEECH1, so the result
                // fills the description.
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                try {

                    startActivityForResult(i, RESULT_SPEECH1);
                    etDescription.setText("");

                } catch (ActivityNotFoundException a) {
                    Toast t = Toast
                            .makeText(getActivity(),
                                    "Opps! Your device doesn't support Speech to Text",
                                    Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation returns early on the first failing field, so later checks run only
                // once earlier fields pass.
                ReminderModel remModel = new ReminderModel();

                // Spaces, dashes and brackets of a picked or typed number are dropped before the check.
                String reminderContact = etContact.getText().toString().replaceAll("[\\s()-]", "");
                String subject = etSubject.getText().toString();
                String description = etDescription.getText().toString();
                String date = etDate.getText().toString();
                String time = etTime.getText().toString();

                // validation
                if (reminderContact.equals("") || (!reminderContact.matches("^[+]?[0-9]{10,13}$"))) {
                    etContact.setError("غير صحيح !");
                    return;
                }

                if (subject.equals("")) {
                    etSubject.setError("لاينبغي أن يكون فارغاً !");
                    return;
                }

                if (path.equals("")) {
                    Toast.makeText(getActivity(), "Select Tone", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // end validation

                String eventTime = AppMethod.parseDateFormat(date,reqDateFormat,"dd-MM-yyyy") + " " + AppMethod.parseDateFormat(time,reqTimeFormat,"HH:mm"); // format date "27-05-2015 17:25"

                // The date and time strings have just been converted back to "dd-MM-yyyy HH:mm".
                // For example, "07-May-…" with dd-MMM-yyyy and "05:25 PM" with "hh:mm a" give
                // "07-05-… 17:25".
                remModel.setReminderType(reminderType);
                remModel.setReminderContact(reminderContact);
                remModel.setSubject(subject);
                remModel.setDescription(description);

                // With repeat off, repeatType is stored as -1 rather than a spinner position. Edit
                // mode therefore reads repeatType only when repeat is 1.
                if (sbRepeat.isChecked()) {
                    remModel.setRepeat(1);
                    remModel.setRepeatType(spRepeatType.getSelectedItemPosition());
                } else {
                    remModel.setRepeat(0);
                    remModel.setRepeatType(-1);
                }
                remModel.setEventTime(eventTime);
                remModel.setTonePath(path);
                // Every save, including an update, writes the history flag as 0.
                remModel.setIsHistory(0);


                // Only edit copies the id of the loaded reminder, so the update changes that row.
                // Insert and festival both add a new row.
                if(operation.equals("insert")) {

                    insertReminder(remModel);
                }else if(operation.equals("edit")){

                    remModel.setReminderId(reminderModel.getReminderId());
                    updateReminder(remModel);
                }else if(operation.equals("festival")) {

                    insertReminder(remModel);
                }

            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK drops the current task and starts MainActivity as its
                // only activity, so back does not return to this form.
                Intent cancel = new Intent(getActivity(), MainActivity.class);
                cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(cancel);
                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        btnSelectTone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks an audio item from external storage. The result arrives under request code
                // 10 and sets path.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 10);
            }
        });
        return view;
    }


    private void init() {
        // The helper stays open for this view's lifetime and is closed in onDestroyView.
        dbHelper = new SQLiteHelper(getActivity());
        dbHelper.open();

        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The month is stored zero-based, so it gets +1 for display. Day 7 of month index 4 gives
        // "07-05-" followed by the year.
        currentDate = String.format("%02d-%02d-%d", date, month + 1, year);
        currentTime = String.format("%02d:%02d", hour, minute);
        // The event date starts as today, or the stored day for edit and festival, so the time
        // picker limits times only on today until another date is picked.
        eventDate = date;
        eventMonth = month;
        eventYear = year;

        // An empty date_format preference is stored as "dd-MMM-yyyy", so the form and later
        // screens share that default.
        reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        if(reqDateFormat.equals("")){
            AppMethod.setStringPreference(getActivity(),"date_format","dd-MMM-yyyy");
            reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");
        }

        // A true time_format preference means a 24-hour display. Otherwise the 12-hour "hh:mm a"
        // with AM/PM is used.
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


        // List positions 0 to 4 are what save stores as repeatType. Reordering or inserting
        // entries changes the meaning of rows already saved.
        String[] repeatArray = {"كل دقيقة","كل ساعة","كل يوم","كل اسبوع","كل شهر"};
        repeatTypeList = new ArrayList<>();
        repeatTypeList.addAll(Arrays.asList(repeatArray));
        repeatTypeAdapter = new RepeatTypeAdapter(getActivity(),repeatTypeList);
        spRepeatType.setAdapter(repeatTypeAdapter);

    }

    private void insertReminder(ReminderModel reminderModel) {
        // The check uses the storage format because getEventTime was built in it. A past time, or
        // one that fails to parse, shows the future-time message and writes nothing.
        if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {
            int res = dbHelper.insertReminder(reminderModel);
            // A positive helper result counts as success. Only then does the dialog's click return
            // to MainActivity.
            if (res > 0) {
                Dialog d = new Dialog(getActivity());
                AppMethod.showInfoDialogWithClick(getActivity(), d, "إضافة تنبيه", "إضافة تنبيه ناجحة ", new OnClickListener() {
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

        // Same rules as insertReminder: the time must be later than now, and a positive result
        // from updateReminder counts as success.
        if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {
            int res = dbHelper.updateReminder(reminderModel);
            if (res > 0) {
                Dialog d = new Dialog(getActivity());
                AppMethod.showInfoDialogWithClick(getActivity(), d, "تحديث التنبيه", "تم التحديث بنجاح !", new OnClickListener() {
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
        // A start_day of -1 means the preference was never set, so 1, which equals
        // Calendar.SUNDAY, is stored and used.
        int startDay = AppMethod.getIntegerPreference(getActivity(), "start_day");
                if(startDay == -1){
                    AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
                    startDay = 1;
                }
        // The picker opens on today's fields, not on the event date, even in edit mode.
        DatePickerDialog mDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year,
                                  int monthOfYear, int dayOfMonth) {
                String date = String.format("%02d-%02d-%d", dayOfMonth,
                        monthOfYear + 1, year);
                etDate.setText(AppMethod.parseDateFormat(date, "dd-MM-yyyy", reqDateFormat));

                // monthOfYear is zero-based like Calendar.MONTH, so the time picker can compare
                // these fields directly with the current date.
                eventDate = dayOfMonth;
                eventMonth = monthOfYear;
                eventYear = year;
            }
        }, this.year, month, this.date);

        // Days before today cannot be chosen. Times earlier today are limited in the time picker
        // instead.
        mDatePicker.setMinDate(Calendar.getInstance());
        mDatePicker.setFirstDayOfWeek(startDay);

        mDatePicker.show(getActivity().getFragmentManager(), "Date");


    }

    private void setTimeFromTimePicker() {
        // Show Time Picker
        TimePickerDialog mTimePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                                  int minute, int second) {
                String time = String.format("%02d:%02d", hourOfDay, minute);
                etTime.setText(AppMethod.parseDateFormat(time, "HH:mm", reqTimeFormat));
            }
        }, hour, minute, false);

        // The current-time fields are refreshed after the dialog is built, so the minimum time
        // below reflects the moment the picker opens. This refresh also changes the date picker's
        // next first selection.
        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        int nSec = calendar.get(Calendar.SECOND);

        // The minimum time applies only when the chosen event day is today. Any later day allows
        // every time.
        if (eventDate == date && eventMonth == month && eventYear == year) {
            mTimePicker.setMinTime(hour, minute, nSec);
        }

        mTimePicker.show(getActivity().getFragmentManager(), "Time");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SPEECH: {
                // Only the first entry of EXTRA_RESULTS, the recognizer's top match, is used.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    etSubject.setText(text.get(0));
                }
                break;
            }
            case RESULT_SPEECH1: {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    etDescription.setText(text.get(0));
                }

                break;
            }
            case CONTACT_REQ_CODE: {
                // Reads the number column of the picked phone row into the contact field. Save
                // later strips its spaces, dashes and brackets.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();

                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.DISPLAY_NAME};

                    Cursor cursor = getActivity().getContentResolver().query(uri, projection,
                            null, null, null);
                    cursor.moveToFirst();

                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberColumnIndex);

                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    cursor.getString(nameColumnIndex);

                    cursor.close();
                    etContact.setText(number);

                }
                break;
            }


        }

        // The tone request code 10 has its own switch, because the first switch has no case for
        // it.
        switch (requestCode) {
            case (10):
                if (resultCode == getActivity().RESULT_OK) {

                    Uri uriSound = data.getData();
                    // The picked audio URI is turned into a file path when MediaStore has one.
                    // Otherwise the URI string is kept, and the label shows the text after its
                    // last "/".
                    path = getRealPathFromURI(getActivity(), uriSound);
                    String filename = path.substring(path.lastIndexOf("/") + 1);
                    txtTonePath.setText(filename);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Queries the DATA column for the given URI and always closes the cursor in finally, including
     * on the early-return paths.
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
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such
            // column, rather than returning -1.
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() && !cursor.isNull(column_index)
                    ? cursor.getString(column_index) : contentUri.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setActionbar() {
        // Replaces the standard title with a custom view. Only insert and edit set its title text,
        // so festival mode keeps the layout's text.
        final ActionBar mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false); // for top bar
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false); // rimuove il titolo standard per far posto alla custom view

        View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_actionbar, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
        if(operation.equals("insert")){
            txtTitle.setText("إضافة تنبيه جديد");
        }else if(operation.equals("edit")){
            txtTitle.setText("تحديث التنبيه");
        }

        ImageView imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);
        imgLeftIcon.setImageResource(R.drawable.icon_back);

        // The back icon returns to MainActivity through onBackPressed with the same slide
        // animation as cancel.
        imgLeftIcon.setOnClickListener(new OnClickListener() {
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
     * Maps each stored theme key to a text color applied under llMain. Unknown keys leave the
     * colors unchanged.
     */
    private void applayTheme(String themeColor) {
        switch (themeColor) {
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
            default:
                break;

        }
    }

    /**
     * A plain method rather than an override, called by the back icon and by the success dialogs.
     * CLEAR_TOP brings an existing MainActivity to the front and finishes the activities above it.
     */
    public void onBackPressed() {

        Intent add = new Intent(getActivity(), MainActivity.class);
        add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(add);
        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Parses checkDate with the given pattern and returns true only if that moment is strictly
     * later than now. For example, a time one minute in the past returns false, and so does any
     * string that fails to parse.
     */
    private boolean isDateGraterThenSystetmDate(String checkDate, String dateFormate) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormate);
        Date strDate;

        try {
            strDate = format.parse(checkDate);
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
