/*
 * Defines the on-disk schema for reminders. SQLiteOpenHelper calls onCreate the first time the
 * database file is opened, and calls onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.prirara.justreminder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and rebuilds the table.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "just_reminder.db";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLES = "create table Reminder (" +
                "ReminderId integer primary key autoincrement," +
                "ReminderType integer," +
                "ReminderContact text, " +
                "Subject text," +
                "Description text," +
                "Repeat integer," +
                "RepeatType integer," +
                "EventTime text," +
                "tonePath Text," +
                "isHistory integer)";

        sqLiteDatabase.execSQL(CREATE_TABLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every stored reminder is discarded here. The column order rebuilt by onCreate is what
        // SQLiteHelper reads by index.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Reminder");
        onCreate(sqLiteDatabase);
    }

}
