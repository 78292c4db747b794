/*
 * Builds the form for an SMS-style reminder. It collects a phone number, subject, description,
 * date, time, repeat choice and alert tone, then writes them through SQLiteHelper. onCreateView
 * reads the "operation" and "reminder" arguments and runs init, which binds views, opens the
 * database and loads the display formats; then it prefills the fields for the chosen operation.
 * Pickers, speech input, contact pick and tone pick return through onActivityResult. Save
 * validates the form and calls insertReminder or updateReminder, which accept only future times
 * and then return to MainActivity. Times are shown in preference formats but stored as "dd-MM-yyyy
 * HH:mm", so every read and write goes through AppMethod.parseDateFormat.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Must be created with an arguments Bundle holding an "operation" string, because onCreateView
 * reads it without a null check; the "reminder" entry is read only in edit and festival modes.
 */
public class SmsFragment extends Fragment {

	ImageView imgContact, imgVoice, imgDesVoice;
	LinearLayout llContact, llMain, llRepeatType;
	EditText etContact, etSubject, etDescription, etDate, etTime;
	Button btnSave, btnCancel, btnSelectTone;
	TextView txtTonePath;
	Spinner spRepeatType;
	Switch sbRepeat;

	/**
	 * The inflated root; init looks up every child view through it, so it must be set before init
	 * runs.
	 */
	View view;

	//Default Radtone Path
	String path = "android.resource://com.prirara.justreminder/" + R.raw.tone;

	ArrayList<String> repeatTypeList;
	RepeatTypeAdapter repeatTypeAdapter;

	/**
	 * Display patterns loaded from preferences in init; the date and time fields always hold text
	 * in these patterns, never in the storage patterns.
	 */
	String reqDateFormat = "", reqTimeFormat = "";
	/**
	 * The current moment in storage patterns ("dd-MM-yyyy" and "HH:mm"); it is only used to
	 * prefill the fields in insert mode.
	 */
	String currentDate = "", currentTime = "";

	/**
	 * Now, taken from Calendar, with a zero-based month; these seed both pickers and are refreshed
	 * each time the time picker opens.
	 */
	int date, month, year, hour, minute;
	/**
	 * The day currently chosen for the reminder, with a zero-based month; setTimeFromTimePicker
	 * compares it with today to decide whether earlier times are blocked.
	 */
	int eventDate, eventMonth, eventYear;

	SQLiteHelper dbHelper;

	/**
	 * Compared with lower-case "insert", "edit" and "festival"; any other value leaves the fields
	 * empty, and save then builds a model but writes nothing.
	 */
	String operation; // Insert , Edit , Festival

	/**
	 * The reminder passed in the arguments; its fields prefill edit and festival modes, and in
	 * edit mode its id chooses the row to update.
	 */
	ReminderModel reminderModel;

	Calendar calendar;

	/**
	 * Written into every saved model; in edit mode a stored type of 0 means there is no contact to
	 * show.
	 */
	int reminderType = 2;

	/**
	 * Request codes that onActivityResult uses to tell results apart; the tone picker uses the
	 * literal 10 instead.
	 */
	protected static final int RESULT_SPEECH = 1, RESULT_SPEECH1 = 2, CONTACT_REQ_CODE = 11;

	public SmsFragment() {

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_sms, container, false);

		// equals is called on this value later, so a missing "operation" entry throws a
		// NullPointerException.
		operation = getArguments().getString("operation");

		reminderModel = (ReminderModel) getArguments().getSerializable("reminder");

		// Must run before the prefill below, which needs the views, reqDateFormat and
		// reqTimeFormat that init sets.
		init();

		setActionbar();

		// An empty theme preference is first saved as "color_balck" and then read back, so later
		// screens find the same value.
		if (!AppMethod.getStringPreference(getActivity(), "theme_color")
				.equals("")) {
			applayTheme(AppMethod.getStringPreference(getActivity(),
					"theme_color"));
		} else {
			AppMethod.setStringPreference(getActivity(), "theme_color",
					"color_balck");
			applayTheme(AppMethod.getStringPreference(getActivity(),
					"theme_color"));
		}

		// Requests the phone content type, so the returned URI points at a phone row whose NUMBER
		// column onActivityResult can read.
		imgContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("content://contacts");
				Intent intent = new Intent(Intent.ACTION_PICK, uri);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, CONTACT_REQ_CODE);
			}
		});

		// Returning true consumes every touch, so the field never gets focus or a keyboard; the
		// picker opens only on ACTION_UP, so one tap opens one dialog.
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

		if (operation.equals("edit")) {

			// The stored event time is "dd-MM-yyyy HH:mm" with fixed positions: characters 0–1 are
			// the day, 3–4 the month and 6 onward the year. Month "03" becomes index 2 to match
			// Calendar.
			String[] dateTime = reminderModel.getEventTime().split(" ");
			eventDate = Integer.parseInt(dateTime[0].substring(0, 2));
			eventMonth = Integer.parseInt(dateTime[0].substring(3, 5)) - 1;
			eventYear = Integer.parseInt(dateTime[0].substring(6));

			// A contact number is shown only when the stored type is not 0.
			if (reminderModel.getReminderType() != 0) {
				etContact.setText(reminderModel.getReminderContact().toString());
			}
			etSubject.setText(reminderModel.getSubject().toString());
			etDescription.setText(reminderModel.getDescription().toString());
			etDate.setText(AppMethod.parseDateFormat(dateTime[0], "dd-MM-yyyy", reqDateFormat));
			etTime.setText(AppMethod.parseDateFormat(dateTime[1], "HH:mm", reqTimeFormat));

			if (reminderModel.getRepeat() == 1) {
				sbRepeat.setChecked(true);
				// The spinner position is the stored repeatType, the same index that save writes.
				spRepeatType.setSelection(reminderModel.getRepeatType());
				llRepeatType.setVisibility(View.VISIBLE);
			} else {
				sbRepeat.setChecked(false);
				llRepeatType.setVisibility(View.GONE);
			}

			// Only the part after the last slash is shown; a stored "/music/bell.mp3" displays as
			// "bell.mp3".
			path = reminderModel.getTonePath();
			String filename = path.substring(path.lastIndexOf("/") + 1);
			txtTonePath.setText(filename);

			// In edit mode the save button is relabelled with an update caption.
			btnSave.setText("تحديث");
		} else if (operation.equals("insert")) {

			// The current moment is converted from the storage patterns into the user's display
			// patterns.
			etDate.setText(AppMethod.parseDateFormat(currentDate, "dd-MM-yyyy", reqDateFormat));
			etTime.setText(AppMethod.parseDateFormat(currentTime, "HH:mm", reqTimeFormat));

		} else if (operation.equals("festival")) {

			// Festival mode copies only the subject, date, time and repeat settings; the contact
			// is left for the user to enter, and saving inserts a new row.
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

		// Registered after the prefill, so the setChecked calls above do not trigger it; that is
		// why the prefill sets the repeat row's visibility itself.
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

		// The field is cleared only after the recognizer has launched; the text arrives in
		// onActivityResult under RESULT_SPEECH. Recognition language is fixed to "en-US".
		imgVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

				try {
					startActivityForResult(intent, RESULT_SPEECH);
					etSubject.setText("");
				} catch (ActivityNotFoundException a) {
					Toast t = Toast.makeText(getActivity(),
							"Opps! Your device doesn't support Speech to Text",
							Toast.LENGTH_SHORT);
					t.show();
				}

			}
		});

		// Same as the subject voice input, but the result arrives under RESULT_SPEECH1 and fills
		// the description.
		imgDesVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

				try {

					startActivityForResult(intent, RESULT_SPEECH1);
					etDescription.setText("");
				} catch (ActivityNotFoundException a) {
					Toast t = Toast.makeText(getActivity(),
							"Opps! Your device doesn't support Speech to Text",
							Toast.LENGTH_SHORT);
					t.show();
				}

			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ReminderModel remModel = new ReminderModel();

				// Spaces, dashes and brackets of a picked or typed number are dropped before the check.
				String reminderContact = etContact.getText().toString().replaceAll("[\\s()-]", "");
				String subject = etSubject.getText().toString();
				String description = etDescription.getText().toString();
				String date = etDate.getText().toString();
				String time = etTime.getText().toString();

				// The cleaned number must be an optional leading plus followed by 10 to 13 digits.
				// For example, "(012) 345-6789" becomes "0123456789", ten digits, which passes;
				// nine digits fail and put the error on the contact field.
				if (!reminderContact.equals("") && reminderContact.matches("^[+]?[0-9]{10,13}$")) {
					// The subject is required; the description may be empty.
					if (subject.equals("")) {
						etSubject.setError("لاينبغي أن يكون فارغاً !");
						return;
					} else if (path.equals("")) {
						Toast.makeText(getActivity(), "Select Tone", Toast.LENGTH_SHORT).show();
					} else {

						// Display text is converted back to storage patterns. Under "hh:mm a",
						// "02:30 PM" becomes "14:30", so isDateGraterThenSystetmDate and later
						// edits can parse the result.
						String eventTime = AppMethod.parseDateFormat(date, reqDateFormat, "dd-MM-yyyy") + " " +
								AppMethod.parseDateFormat(time, reqTimeFormat, "HH:mm");

						remModel.setReminderType(reminderType);
						remModel.setReminderContact(reminderContact);
						remModel.setSubject(subject);
						remModel.setDescription(description);

						// Repeat on stores flag 1 with the spinner position (0 to 4, in
						// repeatArray order); repeat off stores 0 with -1.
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

						// Insert and festival both add a new row; edit copies the loaded
						// reminder's id so that the update targets that row.
						if (operation.equals("insert")) {
							insertReminder(remModel);
						} else if (operation.equals("edit")) {
							remModel.setReminderId(reminderModel.getReminderId());
							updateReminder(remModel);
						} else if (operation.equals("festival")) {
							insertReminder(remModel);
						}
					}
				} else {
					etContact.setError("غير صحيح !");
					return;
				}

			}
		});

		/** Cancel will go back to home page */
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the whole task and starts MainActivity fresh, unlike onBackPressed, which
				// uses only CLEAR_TOP.
				Intent cancel = new Intent(getActivity(), MainActivity.class);
				cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(cancel);
				getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});

		/** Open android tone picker and select Alarm tone */
		btnSelectTone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Picks from external audio media; the result comes back under request code 10.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 10);
			}
		});

		return view;
	}

	/** initialization of view and variable */
	private void init() {

		/** initialised database */
		dbHelper = new SQLiteHelper(getActivity());
		// Opened once for each created view and closed in onDestroyView.
		dbHelper.open();

		/** Initialised default date and time */
		calendar = Calendar.getInstance();
		date = calendar.get(Calendar.DATE);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// Storage patterns; the month gets 1 added because Calendar months start at 0, and minute
		// 5 of hour 9 formats as "09:05".
		currentDate = String.format("%02d-%02d-%d", date, (month + 1), year);
		currentTime = String.format("%02d:%02d", hour, minute);

		// The event date starts as today, or the stored day for edit and festival, so the time
		// picker limits times only on today until another date is picked.
		eventDate = date;
		eventMonth = month;
		eventYear = year;

		/** Global setting for date formate */
		reqDateFormat = AppMethod.getStringPreference(getActivity(), "date_format");

		// An empty date_format preference is filled with "dd-MMM-yyyy" and read back, so all
		// screens share the saved value.
		if (reqDateFormat.equals("")) {
			AppMethod.setStringPreference(getActivity(), "date_format", "dd-MMM-yyyy");
			reqDateFormat = AppMethod.getStringPreference(getActivity(),
					"date_format");
		}

		/** Global setting for time formate */
		if (AppMethod.getBooleanPreference(getActivity(), "time_format")) {
			reqTimeFormat = "HH:mm";
		} else {
			reqTimeFormat = "hh:mm a";
		}

		/** initialize all ui view */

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

		// Five repeat choices; their order defines the repeatType index that is stored and
		// restored.
		String[] repeatArray = {"كل دقيقة", "كل ساعة", "كل يوم", "كل اسبوع", "كل شهر"};

		repeatTypeList = new ArrayList<>();

		repeatTypeList.addAll(Arrays.asList(repeatArray));

		repeatTypeAdapter = new RepeatTypeAdapter(getActivity(), repeatTypeList);

		spRepeatType.setAdapter(repeatTypeAdapter);

	}

	/**
	 * Writes only if the event time is strictly later than now. A result above 0 shows a success
	 * dialog whose button returns home; otherwise an error dialog appears. A past time shows a
	 * warning and writes nothing.
	 */
	private void insertReminder(ReminderModel reminderModel) {

		if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {

			int res = dbHelper.insertReminder(reminderModel);

			if (res > 0) {

				Dialog d = new Dialog(getActivity());

				AppMethod.showInfoDialogWithClick(getActivity(), d,
						"إضافة تنبيه",
						"إضافة تنبيه ناجحة !", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						});

			} else {

				AppMethod.showInfoDialog(getActivity(),
						"إضافة تنبيه",
						"هناك خطأ");
			}
		} else {

			AppMethod.showInfoDialog(getActivity(),
					"إضافة تنبيه",
					"حدد وقت في المستقبل !");

		}
	}

	/**
	 * Same checks as insertReminder, but it calls updateReminder on the row whose id save copied
	 * from the loaded reminder.
	 */
	private void updateReminder(ReminderModel reminderModel) {

		if (isDateGraterThenSystetmDate(reminderModel.getEventTime(), "dd-MM-yyyy HH:mm")) {

			int res = dbHelper.updateReminder(reminderModel);

			if (res > 0) {
				Dialog d = new Dialog(getActivity());

				AppMethod.showInfoDialogWithClick(getActivity(), d,
						"تحديث التنبيه",
						"تم التحديث بنجاح", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						});

			} else {

				AppMethod.showInfoDialog(getActivity(),
						"تحديث التنبيه",
						"هناك خطأ !");
			}
		} else {

			AppMethod.showInfoDialog(getActivity(),
					"تحديث التنبيه",
					"حدد وقت في المستقبل !");

		}
	}

	private void setDateFromDatePicker() {

		// A stored value of -1 is treated as unset: 1 is saved and used as the first day of the
		// week.
		int startDay = AppMethod.getIntegerPreference(getActivity(), "start_day");

		if (startDay == -1) {
			AppMethod.setIntegerPreference(getActivity(), "start_day", 1);
			startDay = 1;
		}

		// The chosen day is shown in the display format and kept in the event fields for the time
		// picker's limit; the dialog opens on today's fields.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
				String date = String.format("%02d-%02d-%d", dayOfMonth, (monthOfYear + 1), year);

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

		// The listener formats the choice as "HH:mm" and converts it to the display pattern. The
		// dialog is built with the hour and minute held before the refresh below.
		TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
				String time = String.format("%02d:%02d", hourOfDay, minute);

				etTime.setText(AppMethod.parseDateFormat(time, "HH:mm", reqTimeFormat));

			}
		}, hour, minute, false);

		// The refreshed current values drive the minimum-time check and seed the next dialog.
		calendar = Calendar.getInstance();
		date = calendar.get(Calendar.DATE);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// Earlier times are blocked only when the chosen day is today; for any other day every
		// time is allowed.
		if (eventDate == date && eventMonth == month && eventYear == year) {
			timePickerDialog.setMinTime(hour, minute, second);
		}

		timePickerDialog.show(getActivity().getFragmentManager(), "Time");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The tone result is handled before the switch, which has no case for code 10. The picked
		// sound is resolved to a path or URI and its last segment is shown.
		if (resultCode == getActivity().RESULT_OK && requestCode == 10) {
			Uri uriSound = data.getData();
			path = getRealPathFromURI(getActivity(), uriSound);

			String filename = path.substring(path.lastIndexOf("/") + 1);
			txtTonePath.setText(filename);

		}

		switch (requestCode) {
			case RESULT_SPEECH:
				if (resultCode == getActivity().RESULT_OK && null != data) {

					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// The first recognition candidate is used.
					etSubject.setText(text.get(0));
				}
				break;

			case RESULT_SPEECH1:
				if (resultCode == getActivity().RESULT_OK && null != data) {

					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					etDescription.setText(text.get(0));
				}
				break;

			case CONTACT_REQ_CODE:
				if (resultCode == getActivity().RESULT_OK) {
					Uri uri = data.getData();

					// Only the number is used; the display name is read and then dropped.
					String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
					Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
					cursor.moveToFirst();

					int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String number = cursor.getString(numberColumnIndex);

					int nameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					cursor.getString(nameColumnIndex);

					cursor.close();
					// The number is shown as returned; save strips spaces, brackets and dashes
					// before checking it.
					etContact.setText(number);
				}
				break;
		}
	}

	/**
	 * Resolves a picked media URI through the DATA column; MediaStore uses the same "_data" column
	 * name for images and audio.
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
			// Throws IllegalArgumentException if the provider lacks the column; the finally block
			// still closes the cursor.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() && !cursor.isNull(column_index)
					? cursor.getString(column_index) : contentUri.toString();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** display top menu icon and its operation */
	private void setActionbar() {

		// Uses the framework ActionBar of the hosting activity and replaces its title with a
		// custom layout.
		ActionBar mActionBar = getActivity().getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		View mCustomView = mInflater.inflate(R.layout.layout_actionbar, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		TextView txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);

		// Only insert and edit set a title; in festival mode the layout's own text stays.
		if (operation.equals("insert")) {
			txtTitle.setText("إضافة تنبيه جديد");
		} else if (operation.equals("edit")) {
			txtTitle.setText("تحديث التنبيه");
		}

		ImageView imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
		ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);
		imgLeftIcon.setImageResource(R.drawable.icon_back);

		// The back icon returns home the same way as after a successful save.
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

	private void applayTheme(String color) {
		// Maps the stored theme name to a font colour applied under llMain; an unknown name leaves
		// the colours unchanged. "color_balck" matches the default written in onCreateView.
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
	 * An ordinary method of this fragment, not an override; CLEAR_TOP brings an existing
	 * MainActivity to the front and drops the activities above it.
	 */
	public void onBackPressed() {

		Intent add = new Intent(getActivity(), MainActivity.class);
		add.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(add);

		getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Parses the text with the given pattern and the default locale. It returns true only if the
	 * time is strictly after now; unparsable text is logged and counts as not in the future.
	 */
	private boolean isDateGraterThenSystetmDate(String checkDate, String dateFormate) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormate);


		try {
			Date strDate = sdf.parse(checkDate);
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
