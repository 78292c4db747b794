/*
 * Serializable holder for one reminder's fields, with a getter and setter for each. Being
 * Serializable lets a model travel as the "reminder" intent extra to the alert screen and the
 * add-reminder screen.
 */
package com.prirara.justreminder.model;

import java.io.Serializable;

public class ReminderModel implements Serializable {

    int ReminderId;
    /**
     * EventTime must match the text the minute-tick check builds, dd-MM-yyyy HH:mm with
     * zero-padded fields (for example 05-03-2017 07:00), or the reminder never fires.
     */
    String Description, EventTime, ReminderContact;
    String Subject,tonePath;
    /**
     * A freshly constructed model, as passed for inserts, has every int at 0 and every String
     * null.
     */
    int ReminderType, Repeat, RepeatType,isHistory;

    public int getRepeat() {
        return Repeat;
    }

    public void setRepeat(int repeat) {
        Repeat = repeat;
    }

    public int getRepeatType() {
        return RepeatType;
    }

    public void setRepeatType(int repeatType) {
        RepeatType = repeatType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getReminderId() {
        return ReminderId;
    }

    public void setReminderId(int reminderId) {
        ReminderId = reminderId;
    }

    public int getReminderType() {
        return ReminderType;
    }

    public void setReminderType(int reminderType) {
        ReminderType = reminderType;
    }

    public String getReminderContact() {
        return ReminderContact;
    }

    public void setReminderContact(String reminderContact) {
        ReminderContact = reminderContact;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getEventTime() {
        return EventTime;
    }

    public void setEventTime(String eventTime) {
        EventTime = eventTime;
    }

    public String getTonePath() {
        return tonePath;
    }

    public void setTonePath(String tonePath) {
        this.tonePath = tonePath;
    }

    public int getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(int isHistory) {
        this.isHistory = isHistory;
    }
}
