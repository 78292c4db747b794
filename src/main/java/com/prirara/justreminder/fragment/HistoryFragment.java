/*
 * Lists reminders returned by SQLiteHelper.getAllHistoryReminders, with search, edit and delete,
 * inside MainActivity's shared toolbar, which this class drives through static fields.
 * onCreateView opens the database in init, sets up a banner ad, installs the search handlers and
 * the list click handler; onResume loads the list, and onDestroyView detaches the search watcher
 * and closes the database. Search filters by subject prefix, rereading all history on each text
 * change. Deletes from a row or from the adapter's DeleteReminderListener callback reload the list
 * through setHistoryData so the empty placeholder stays in step.
 */
package com.prirara.justreminder.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.AddUpdateReminderActivity;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.adapter.ReminderListAdapter;
import com.prirara.justreminder.database.SQLiteHelper;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.interfaces.DeleteReminderListener;
import com.prirara.justreminder.model.ReminderModel;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements DeleteReminderListener {
    View view;
    /**
     * Opened in init and closed in onDestroyView; every read and delete here goes through it.
     */
    SQLiteHelper dbHelper;
    /**
     * Kept so the same watcher instance can be removed from the shared search field later.
     */
    TextWatcher searchWatcher;
    ArrayList<ReminderModel> reminderModels;
    ListView lvHistory;
    ReminderListAdapter reminderListAdapter;
    LinearLayout llNoData;

    //Ads
    AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);

        MainActivity.txtTitle.setText("السجل");

        init();
        setupAD();

        setUpSearch();

        setUpHistoryListClickEvent();
        return view;
    }

    private void init(){

        dbHelper = new SQLiteHelper(getActivity());
        dbHelper.open();

        // Resets the shared toolbar to title mode in case another screen left search open; the
        // text is cleared before setUpSearch attaches the watcher, so this clearing runs no
        // search.
        MainActivity.imgCancel.setVisibility(View.GONE);
        MainActivity.etSearch.setVisibility(View.GONE);
        MainActivity.txtTitle.setVisibility(View.VISIBLE);
        MainActivity.imgRightIcon.setVisibility(View.VISIBLE);
        MainActivity.etSearch.setText("");

        lvHistory = (ListView) view.findViewById(R.id.lvHistory);
        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);

        reminderModels = new ArrayList<>();
        // Passing this fragment registers it as the adapter's delete listener, which calls
        // onDeleteReminder.
        reminderListAdapter = new ReminderListAdapter(getActivity(),this,reminderModels);
        lvHistory.setAdapter(reminderListAdapter);
    }

    private void setupAD() {
        // Any exception while setting up ads is printed and skipped, so the rest of the view still
        // comes up.
        try {
            MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
            mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad view is made visible only after an ad actually loads.
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("add", "onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("add", "onAdFailedToLoad " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.e("add", "onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.e("add", "onAdClosed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHistoryData(){
        reminderModels.clear();
        reminderModels.addAll(dbHelper.getAllHistoryReminders());
        // Shows either the list or the no-data placeholder, never both; an empty history hides the
        // list.
        if (reminderModels.size() > 0){
            lvHistory.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }
        else {
            lvHistory.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
        reminderListAdapter.notifyDataSetChanged();
    }

    private void setUpSearch(){
        MainActivity.imgRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search mode swaps the title and search icon for the text field and cancel icon.
                MainActivity.txtTitle.setVisibility(View.GONE);
                MainActivity.imgRightIcon.setVisibility(View.GONE);
                MainActivity.etSearch.setVisibility(View.VISIBLE);
                MainActivity.imgCancel.setVisibility(View.VISIBLE);
            }
        });

        MainActivity.imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.imgCancel.setVisibility(View.GONE);
                MainActivity.etSearch.setVisibility(View.GONE);
                MainActivity.txtTitle.setVisibility(View.VISIBLE);
                MainActivity.imgRightIcon.setVisibility(View.VISIBLE);
                // Clearing the text also fires onTextChanged with an empty string, which matches
                // every subject; the reload below then shows the full history again.
                MainActivity.etSearch.setText("");

                reminderModels.clear();
                reminderModels.addAll(dbHelper.getAllHistoryReminders());
                reminderListAdapter.notifyDataSetChanged();
            }
        });

        MainActivity.etSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("Search Text", charSequence.toString());

                // The filter reruns from a fresh database read on every change, so it never
                // narrows an already filtered list.
                ArrayList<ReminderModel> allReminders = dbHelper.getAllHistoryReminders();
                ArrayList<ReminderModel> filterModels = new ArrayList<>();
                for (int j=0;j<allReminders.size();j++){
                    // Case-insensitive prefix match on the subject: typing "me" keeps "Meeting"
                    // but not "Team meeting".
                    if (allReminders.get(j).getSubject().toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())){
                        filterModels.add(allReminders.get(j));
                    }
                }
                reminderModels.clear();
                reminderModels.addAll(filterModels);
                reminderListAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setUpHistoryListClickEvent(){
        lvHistory.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, final int position, long l) {


                // A tap on a row attaches handlers to that row's main area and delete icon, which
                // then act on the entry at the tapped position.
                LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llMain);
                ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), AddUpdateReminderActivity.class);
                        intent.putExtra("operation", "edit");
                        // The reminder is looked up when the inner click happens, from the list as
                        // currently shown, which may be a search result.
                        intent.putExtra("reminder", reminderModels.get(position));
                        startActivity(intent);
                    }
                });

                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteReminder(reminderModels.get(position).getReminderId());
                    }
                });
            }
        });
    }

    private void deleteReminder(int reminderId) {
        // A result above zero is taken as at least one row deleted; only then is the list
        // reloaded.
        int res = dbHelper.deleteReminder(reminderId);
        if (res > 0) {
            Toast.makeText(getActivity(), "Reminder Deleted Successfully !",
                    Toast.LENGTH_SHORT).show();
            setHistoryData();
        } else {
            Toast.makeText(getActivity(), "خطأ في حذف التنبيه !",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unlike setHistoryData, this does not toggle the empty placeholder, which is why deleteReminder
     * reloads through setHistoryData instead.
     */
    private void fillReminderList() {
        reminderModels.clear();
        reminderModels.addAll(dbHelper.getAllHistoryReminders());
        reminderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The search field outlives this view, so its watcher goes with the view, as does the
        // database that onCreateView opened.
        MainActivity.etSearch.removeTextChangedListener(searchWatcher);
        dbHelper.close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume shows changes made in AddUpdateReminderActivity when the user
        // returns from it.
        setHistoryData();
    }

    @Override
    public void onDeleteReminder(ReminderModel reminderModel, int position) {
        //we show success dialog in start when delete
        final Dialog d = new Dialog(getActivity());
        // The list is reloaded only when the user dismisses the dialog.
        AppMethod.showInfoDialogWithClick(getActivity(),d,"حذف التنبيه","تم الحذف !",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                setHistoryData();
            }
        });
    }
}
