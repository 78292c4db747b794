/*
 * Builds the list of festivals for a year from a bundled raw JSON file. Each array element becomes
 * one FestivalModel with its date, day, event and states. Every failure is caught and logged, so
 * callers always get a list, which may be empty or partial.
 */
package com.prirara.justreminder.parser;

import android.content.Context;

import com.prirara.justreminder.R;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.model.FestivalModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalParser {

    public ArrayList<FestivalModel> getFestivalList(Context context, int FestivalYear) {

        ArrayList<FestivalModel> arrayFestivalList = new ArrayList<>();
        String stringFestivalList = null;

        try {
          // Only 2016 and 2017 have data. Any other year leaves the string null, so building the
          // JSONArray fails and an empty list is returned.
          if (FestivalYear == 2016) {
              stringFestivalList = AppMethod.readRawFileAsString(context,R.raw.festival_2016);
          } else if (FestivalYear == 2017) {
            stringFestivalList = AppMethod.readRawFileAsString(context,R.raw.festival_2017);

              }
            JSONArray arrayFestival = new JSONArray(stringFestivalList);
            for (int i = 0; i < arrayFestival.length(); i++) {
                // Each element needs the string keys Date, Day, Event and States. A missing key
                // throws, which ends the loop but keeps the festivals already added.
                JSONObject jsonObjFestival = arrayFestival.getJSONObject(i);
                FestivalModel model = new FestivalModel();
                model.setDate(jsonObjFestival.getString("Date"));
                model.setDay(jsonObjFestival.getString("Day"));
                model.setEvent(jsonObjFestival.getString("Event"));
                model.setStates(jsonObjFestival.getString("States"));
                arrayFestivalList.add(model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return arrayFestivalList;
    }
}
