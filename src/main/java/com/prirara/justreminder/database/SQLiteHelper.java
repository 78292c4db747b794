/*
 * Wraps the reminder table with insert, update, delete and read operations that map rows to and
 * from ReminderModel. A caller constructs it, calls open to obtain a writable database kept in a
 * shared field, runs operations, then calls close. Every operation uses that field, so calling one
 * before open fails. Reads take columns by position 0 to 9, matching the order of the create
 * statement in SQLiteHandler, and order rows by EventTime rebuilt into a sortable string.
 */
package com.prirara.justreminder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirara.justreminder.model.ReminderModel;

import java.util.ArrayList;

public class SQLiteHelper {

    SQLiteHandler dbHandler;
    /**
     * Null until open is called, and set again on each open.
     */
    SQLiteDatabase database;

    public SQLiteHelper(Context context) {
        dbHandler = new SQLiteHandler(context);
    }

    public void open() {
        // On first use, getWritableDatabase creates or upgrades the file through SQLiteHandler.
        database = dbHandler.getWritableDatabase();
    }

    public void close() {
        dbHandler.close();
    }

    /**
     * Returns 1 when a row was added and 0 otherwise. ReminderId is left out so SQLite assigns it
     * through autoincrement. insert yields the new row id or -1 on failure, and autoincrement ids
     * start at 1, so any success maps to 1.
     */
    public int insertReminder(ReminderModel reminderModel) {
        ContentValues cv = new ContentValues();

        cv.put("ReminderType", reminderModel.getReminderType());
        cv.put("ReminderContact", reminderModel.getReminderContact());
        cv.put("Subject", reminderModel.getSubject());
        cv.put("Description", reminderModel.getDescription());
        cv.put("Repeat", reminderModel.getRepeat());
        cv.put("RepeatType", reminderModel.getRepeatType());
        cv.put("EventTime", reminderModel.getEventTime());
        cv.put("tonePath", reminderModel.getTonePath());
        cv.put("isHistory", reminderModel.getIsHistory());

        int result = database.insert("Reminder", null, cv) > 0 ?  1 : 0;
        return result;
    }

    public int updateReminder(ReminderModel reminderModel) {
        ContentValues cv = new ContentValues();
        // ReminderId is written too, but the where clause matches that same id, so the value is
        // unchanged.
        cv.put("ReminderId", reminderModel.getReminderId());
        cv.put("ReminderType", reminderModel.getReminderType());
        cv.put("ReminderContact", reminderModel.getReminderContact());
        cv.put("Subject", reminderModel.getSubject());
        cv.put("Description", reminderModel.getDescription());
        cv.put("Repeat", reminderModel.getRepeat());
        cv.put("RepeatType", reminderModel.getRepeatType());
        cv.put("EventTime", reminderModel.getEventTime());
        cv.put("tonePath", reminderModel.getTonePath());
        cv.put("isHistory", reminderModel.getIsHistory());

        // update returns the number of rows changed. An id with no row gives 0, and the primary
        // key means at most one row matches, so the result is 1 or 0.
        int result = database.update("Reminder", cv, "ReminderId=?", new String[]{String.valueOf(reminderModel.getReminderId())});
        return result > 0 ? 1 : 0;
    }

    public int deleteReminder(int id) {
        // Returns 1 if the row with this id existed and was removed, and 0 if none matched.
        int result = database.delete("Reminder",
                "ReminderId=?", new String[]{String.valueOf(id)});
        return result > 0 ? 1 : 0;
    }

    public ArrayList<ReminderModel> getAllReminders(){
        ArrayList<ReminderModel> reminderModelArrayList = new ArrayList<ReminderModel>();
        // EventTime is stored as dd-MM-yyyy HH:mm; reorder it to yyyy-MM-dd HH:mm so it sorts chronologically
        String query = "SELECT * FROM Reminder ORDER BY (substr(EventTime,7,4) || '-' || substr(EventTime,4,2) || '-' || substr(EventTime,1,2) || ' ' || substr(EventTime,12,2) || ':' || substr(EventTime,15,2))";
        // Rows come back earliest event first, with active and history rows mixed together.
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()){
            ReminderModel reminderModel = new ReminderModel();
            // Indexes follow the create order, from 0 for ReminderId through 9 for isHistory.
            // Adding or reordering columns in SQLiteHandler would shift every read.
            reminderModel.setReminderId(c.getInt(0));
            reminderModel.setReminderType(c.getInt(1));
            reminderModel.setReminderContact(c.getString(2));
            reminderModel.setSubject(c.getString(3));
            reminderModel.setDescription(c.getString(4));
            reminderModel.setRepeat(c.getInt(5));
            reminderModel.setRepeatType(c.getInt(6));
            reminderModel.setEventTime(c.getString(7));
            reminderModel.setTonePath(c.getString(8));
            reminderModel.setIsHistory(c.getInt(9));
            reminderModelArrayList.add(reminderModel);
        }
        // Closing here releases the cursor, and the returned list does not depend on it.
        c.close();
        return reminderModelArrayList;
    }

    public ArrayList<ReminderModel> getAllActiveReminders(){
        ArrayList<ReminderModel> reminderModelArrayList = new ArrayList<ReminderModel>();
        // Only rows with isHistory 0 are returned, earliest event first, using the same date
        // rebuild as getAllReminders.
        String query = "SELECT * FROM Reminder WHERE isHistory=0 ORDER BY (substr(EventTime,7,4) || '-' || substr(EventTime,4,2) || '-' || substr(EventTime,1,2) || ' ' || substr(EventTime,12,2) || ':' || substr(EventTime,15,2))";
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()){
            ReminderModel reminderModel = new ReminderModel();
            reminderModel.setReminderId(c.getInt(0));
            reminderModel.setReminderType(c.getInt(1));
            reminderModel.setReminderContact(c.getString(2));
            reminderModel.setSubject(c.getString(3));
            reminderModel.setDescription(c.getString(4));
            reminderModel.setRepeat(c.getInt(5));
            reminderModel.setRepeatType(c.getInt(6));
            reminderModel.setEventTime(c.getString(7));
            reminderModel.setTonePath(c.getString(8));
            reminderModel.setIsHistory(c.getInt(9));
            reminderModelArrayList.add(reminderModel);
        }
        c.close();
        return reminderModelArrayList;
    }

    public ArrayList<ReminderModel> getAllHistoryReminders(){
        ArrayList<ReminderModel> reminderModelArrayList = new ArrayList<ReminderModel>();
        // Rows with isHistory 1 are sorted with DESC, so the most recent event comes first.
        String query = "SELECT * FROM Reminder WHERE isHistory=1 ORDER BY (substr(EventTime,7,4) || '-' || substr(EventTime,4,2) || '-' || substr(EventTime,1,2) || ' ' || substr(EventTime,12,2) || ':' || substr(EventTime,15,2)) DESC";
        Cursor c = database.rawQuery(query, null);
        while (c.moveToNext()){
            ReminderModel reminderModel = new ReminderModel();
            reminderModel.setReminderId(c.getInt(0));
            reminderModel.setReminderType(c.getInt(1));
            reminderModel.setReminderContact(c.getString(2));
            reminderModel.setSubject(c.getString(3));
            reminderModel.setDescription(c.getString(4));
            reminderModel.setRepeat(c.getInt(5));
            reminderModel.setRepeatType(c.getInt(6));
            reminderModel.setEventTime(c.getString(7));
            reminderModel.setTonePath(c.getString(8));
            reminderModel.setIsHistory(c.getInt(9));
            reminderModelArrayList.add(reminderModel);
        }
        c.close();
        return reminderModelArrayList;
    }

    public ReminderModel getReminderById(int id){
        // If no row has this id, the loop never runs and the caller gets this fresh model with no
        // setters applied, not null.
        ReminderModel reminderModel = new ReminderModel();
        String query = "SELECT * FROM Reminder WHERE ReminderId=" + id;
        Cursor c = database.rawQuery(query, null);
        // ReminderId is the primary key, so this loop runs at most once.
        while (c.moveToNext()){
            reminderModel.setReminderId(c.getInt(0));
            reminderModel.setReminderType(c.getInt(1));
            reminderModel.setReminderContact(c.getString(2));
            reminderModel.setSubject(c.getString(3));
            reminderModel.setDescription(c.getString(4));
            reminderModel.setRepeat(c.getInt(5));
            reminderModel.setRepeatType(c.getInt(6));
            reminderModel.setEventTime(c.getString(7));
            reminderModel.setTonePath(c.getString(8));
            reminderModel.setIsHistory(c.getInt(9));
        }
        c.close();
        return reminderModel;
    }

}
