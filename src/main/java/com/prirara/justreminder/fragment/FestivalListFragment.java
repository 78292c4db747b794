/*
 * Shows a list of festivals for a chosen year, either the whole year or only one month of it.
 * onCreateView inflates the layout and init wires the buttons, spinners and list and records
 * today's date, then the current calendar year is loaded. The two buttons switch modes through
 * festivalFilterFlag and setFestivalOption, and each spinner change reloads the list. Every load
 * clears and refills the single festivalList that the adapter displays, with FestivalParser as the
 * data source.
 */
package com.prirara.justreminder.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.adapter.FestivalListAdapter;
import com.prirara.justreminder.model.FestivalModel;
import com.prirara.justreminder.parser.FestivalParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class FestivalListFragment extends Fragment {
    View view;
    FestivalParser festivalParser;
    ListView listFestivels;
    ArrayList<FestivalModel> festivalList;
    FestivalListAdapter festivalListAdapter;
    Button btnAllFestivals, btnFilterFestivals;
    /**
     * True in month-filter mode; the year spinner reads it to decide whether a new year is shown
     * whole or filtered by the selected month.
     */
    boolean festivalFilterFlag = false;
    Spinner spinFestivalYear, spinFestivalMonth;
    ArrayList<String> listFestivalYear, listFestivalMonth;
    ArrayAdapter<String> festivalYearAdapter, festivalMonthAdapter;

    /**
     * Filled by init from the device date; month is 1-based so it can be compared with parsed
     * dates and turned back into a spinner position.
     */
    int day, month, year;
    Calendar calendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_festival_list, container, false);
        // The title view is a static field on MainActivity, so this screen overwrites whatever
        // title the previous screen set.
        MainActivity.txtTitle.setText("المناسبات العامة");

        init();

        // The first load uses the calendar year captured in init, not the year spinner's
        // selection.
        fillFestivalList(year);

        btnAllFestivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                festivalFilterFlag = false;
                setFestivalOption(true);
            }
        });

        btnFilterFestivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                festivalFilterFlag = true;
                setFestivalOption(false);
            }
        });

        spinFestivalMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A month change always refilters, whichever mode is on: spinner position p
                // becomes month p+1, paired with the year text at the year spinner's selected
                // position.
                fillFilterFestivalList((spinFestivalMonth.getSelectedItemPosition() + 1),Integer.parseInt(listFestivalYear.get(spinFestivalYear.getSelectedItemPosition())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinFestivalYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (festivalFilterFlag){
                    fillFilterFestivalList((spinFestivalMonth.getSelectedItemPosition() + 1),Integer.parseInt(listFestivalYear.get(spinFestivalYear.getSelectedItemPosition())));
                }
                else {
                    // All mode reloads the full list for the year text at the newly selected
                    // position.
                    fillFestivalList(Integer.parseInt(listFestivalYear.get(i).toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    private void init(){
        MainActivity.imgRightIcon.setVisibility(View.INVISIBLE);
        festivalParser = new FestivalParser();
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, so March (2) becomes 3 here.
        month = calendar.get(Calendar.MONTH)+1;
        year = calendar.get(Calendar.YEAR);

        btnAllFestivals = (Button) view.findViewById(R.id.btnAllFestivals);
        btnFilterFestivals = (Button) view.findViewById(R.id.btnFilterFestivals);

        spinFestivalMonth = (Spinner) view.findViewById(R.id.spinFestivalMonth);
        listFestivalMonth = new ArrayList<>();
        // Month names come from a string array resource; the code treats position p as month p+1,
        // so the array order decides which month each entry filters.
        listFestivalMonth.addAll(Arrays.asList(getResources().getStringArray(R.array.festival_months)));
        festivalMonthAdapter = new ArrayAdapter<>(getActivity(),R.layout.festival_spin_raw,R.id.txtSpinTitle,listFestivalMonth);
        spinFestivalMonth.setAdapter(festivalMonthAdapter);

        spinFestivalYear = (Spinner) view.findViewById(R.id.spinFestivalYear);
        listFestivalYear = new ArrayList<>();
        // The year choices are fixed to two entries; index 0 (2016) is what all mode resets to.
        listFestivalYear.add(String.valueOf(2016));
        listFestivalYear.add(String.valueOf(2017));
        festivalYearAdapter = new ArrayAdapter<>(getActivity(),R.layout.festival_spin_raw,R.id.txtSpinTitle,listFestivalYear);
        spinFestivalYear.setAdapter(festivalYearAdapter);

        listFestivels = (ListView) view.findViewById(R.id.listFestivels);
        festivalList = new ArrayList<>();
        // The adapter holds this same list object, so the fill methods change it in place and
        // notify rather than replacing it.
        festivalListAdapter = new FestivalListAdapter(getActivity(),festivalList);
        listFestivels.setAdapter(festivalListAdapter);
    }

    private void fillFestivalList(int year){
        try{
            // If the parser or filter throws, the exception is only printed; the list has already
            // been cleared and the adapter is not notified.
            festivalList.clear();
            festivalList.addAll(festivalParser.getFestivalList(getActivity(),year));
            festivalListAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fillFilterFestivalList(int mon,int year){
        try{
            festivalList.clear();
            festivalList.addAll(filterFestivals(mon,year));
            festivalListAdapter.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the whole year from the parser, then keeps each festival whose date has the given
     * month in its second dash-separated field.
     */
    private ArrayList<FestivalModel> filterFestivals(int month,int year){

        FestivalModel festival;
        ArrayList<FestivalModel> allFestivals = new ArrayList<>();
        ArrayList<FestivalModel> filterFestivals = new ArrayList<>();

        allFestivals.clear();
        allFestivals.addAll(festivalParser.getFestivalList(getActivity(),year));
        for (int i=0;i<allFestivals.size();i++){
            festival = allFestivals.get(i);
            // A date whose second field is "03" parses to 3 and is kept when month is 3; a date
            // without a dash or with a non-numeric field throws, which fillFilterFestivalList
            // catches.
            if (Integer.parseInt(festival.getDate().split("-")[1]) == month) {
                filterFestivals.add(festival);
            }
        }

        return filterFestivals;
    }

    /**
     * Restyles the two buttons so the active one takes the action color, shows or hides the month
     * spinner, and reloads the list for the new mode.
     */
    private void setFestivalOption(boolean isAllFestival){
        if (isAllFestival){
            btnAllFestivals.setBackgroundColor(getResources().getColor(R.color.color_action));
            btnAllFestivals.setTextColor(Color.WHITE);
            btnFilterFestivals.setBackgroundColor(Color.WHITE);
            btnFilterFestivals.setTextColor(getResources().getColor(R.color.color_action));
            spinFestivalMonth.setVisibility(View.GONE);
            // All mode resets the year spinner to its first entry and loads that year in full.
            spinFestivalYear.setSelection(0);
            fillFestivalList(Integer.parseInt(listFestivalYear.get(0).toString()));
        }
        else {
            btnFilterFestivals.setBackgroundColor(getResources().getColor(R.color.color_action));
            btnFilterFestivals.setTextColor(Color.WHITE);
            btnAllFestivals.setBackgroundColor(Color.WHITE);
            btnAllFestivals.setTextColor(getResources().getColor(R.color.color_action));
            spinFestivalMonth.setVisibility(View.VISIBLE);
            // Filter mode starts at the current month: with month 3 this selects position 2, which
            // the next line reads back as month 3.
            spinFestivalMonth.setSelection(month-1);
            fillFilterFestivalList((spinFestivalMonth.getSelectedItemPosition() + 1),Integer.parseInt(listFestivalYear.get(spinFestivalYear.getSelectedItemPosition())));
        }
    }
}
