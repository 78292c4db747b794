/*
 * Holds four strings for one festival; Date and Event have getters, while Day and States can only
 * be set.
 */
package com.prirara.justreminder.model;

/**
 * One bundled festival, as FestivalParser reads it: Date is "dd-MM-yyyy".
 */
public class FestivalModel {

    String Date, Day, Event, States;

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDay(String day) {
        Day = day;
    }

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        Event = event;
    }

    public void setStates(String states) {
        States = states;
    }
}
