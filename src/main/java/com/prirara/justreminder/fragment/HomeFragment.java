/*
 * Shows the active reminders from the SQLite helper in a list, filters them by subject prefix
 * through a search field owned by MainActivity, opens AddUpdateReminderActivity for a new
 * reminder, tints fonts from a stored theme key and loads a banner ad. onCreateView runs the setup
 * steps in a fixed order, with init first because it creates the database helper, the adapter and
 * rlMain that later steps use. The list is filled in onResume, so it is rebuilt each time the
 * fragment comes back. Every refresh clears and refills the same reminderModels list in place,
 * then notifies the adapter. onDestroyView detaches the search watcher and closes the database.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

/**
 * Passes itself to the adapter as the DeleteReminderListener, and onDeleteReminder below answers
 * that callback.
 */
public class HomeFragment extends Fragment implements DeleteReminderListener {

    View view;
    RelativeLayout rlMain;
    LinearLayout llNoData;
    ListView listReminders;
    /**
     * Handed to the adapter once in init; refreshes clear and refill it rather than assigning a
     * new list.
     */
    ArrayList<ReminderModel> reminderModels;
    ReminderListAdapter reminderListAdapter;
    ImageView imgAdd;
    SQLiteHelper dbHelper;
    /**
     * Kept so onDestroyView can remove the exact watcher added to the shared search field;
     * otherwise every recreated view would add one more.
     */
    TextWatcher searchWatcher;
    AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        MainActivity.txtTitle.setText("قائمة التنبيهات");

        // Must run first: setUpTheme needs rlMain, and the search listeners need dbHelper,
        // reminderModels and the adapter.
        init();
        setupAD();
        setUpTheme();
        setUpSearch();

        setUpAddNewReminderClickEvent();

        return view;
    }

    private void init() {
        dbHelper = new SQLiteHelper(getActivity());
        dbHelper.open();

        MainActivity.imgCancel.setVisibility(View.GONE);
        MainActivity.etSearch.setVisibility(View.GONE);
        MainActivity.txtTitle.setVisibility(View.VISIBLE);
        MainActivity.imgRightIcon.setVisibility(View.VISIBLE);
        // Clearing the text here fires no filter from this fragment, because setUpSearch adds its
        // watcher only later.
        MainActivity.etSearch.setText("");

        rlMain = view.findViewById(R.id.rlMain);
        llNoData = view.findViewById(R.id.llNoData);
        listReminders = view.findViewById(R.id.listReminders);
        imgAdd = view.findViewById(R.id.imgAdd);

        // Starts empty; onResume does the first fill.
        reminderModels = new ArrayList<>();
        reminderListAdapter = new ReminderListAdapter(getActivity(), this, reminderModels);
        listReminders.setAdapter(reminderListAdapter);

    }

    private void setupAD() {
        // Any exception in ad setup is printed and the fragment carries on without the ad.
        try {
            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
            mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The ad view becomes visible only once a load succeeds; a failed load just logs its
            // error code.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("admob", "onAdFailedToLoad " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setUpTheme() {
        // When theme_color is empty, the default key is stored first so later reads find it, then
        // applied. Example: first launch stores "color_balck" and fonts become #000000.
        if (!AppMethod.getStringPreference(getActivity(), "theme_color").equals("")) {
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        } else {
            AppMethod.setStringPreference(getActivity(), "theme_color", "color_balck");
            applayTheme(AppMethod.getStringPreference(getActivity(), "theme_color"));
        }
    }

    private void setUpSearch() {
        // Switches the toolbar into search mode by hiding the title and icon and showing the field
        // and cancel button.
        MainActivity.imgRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // If the field held text, this setText fires the watcher with empty text, which
                // matches every subject. The reload below then rebuilds the full list again.
                MainActivity.etSearch.setText("");

                reminderModels.clear();
                reminderModels.addAll(dbHelper.getAllActiveReminders());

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

                // Each keystroke queries the database again instead of filtering the current list,
                // so the match runs against stored data.
                ArrayList<ReminderModel> allReminders = dbHelper.getAllActiveReminders();
                ArrayList<ReminderModel> filterModels = new ArrayList<>();

                for (int j = 0; j < allReminders.size(); j++) {
                    // Case-insensitive prefix match on the subject. Example: "me" keeps "Meeting"
                    // but not "Team meeting"; empty text keeps all.
                    if (allReminders.get(j).getSubject().toLowerCase().startsWith(String.valueOf(charSequence).toLowerCase())) {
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

    private void setUpAddNewReminderClickEvent() {
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "insert" operation comes with a blank ReminderModel, which putExtra accepts
                // only as Serializable or Parcelable.
                Intent intent = new Intent(getActivity(), AddUpdateReminderActivity.class);
                intent.putExtra("operation", "insert");
                intent.putExtra("reminder", new ReminderModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }

    /**
     * Reloads from the database, then shows either the list or the no-data panel depending on
     * whether any rows came back.
     */
    private void fillReminderList() {
        reminderModels.clear();
        reminderModels.addAll(dbHelper.getAllActiveReminders());

        if (reminderModels.size() > 0) {
            listReminders.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        } else {
            listReminders.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }

        reminderListAdapter.notifyDataSetChanged();
    }

    private void deleteReminder(int reminderId) {
        // A positive count is taken as success and triggers a reload; zero or less shows the error
        // toast and leaves the list unchanged.
        int res = dbHelper.deleteReminder(reminderId);

        if (res > 0) {

            Toast.makeText(getActivity(), "Reminder Deleted Successfully !", Toast.LENGTH_SHORT).show();
            fillReminderList();

        } else {
            Toast.makeText(getActivity(), "خطأ في حذف التنبيه !", Toast.LENGTH_SHORT).show();

        }
    }

    private void applayTheme(String color) {
        // Maps the stored key to a hex font color for everything under rlMain; a key not listed
        // here leaves the fonts as they are.
        switch (color) {
            case "color_red":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#ff0000");
                break;
            case "color_blue":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#000080");
                break;
            case "color_green":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#006400");
                break;
            case "color_balck":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#000000");
                break;
            case "color_pink":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#E9967A");
                break;
            case "color_gray":
                SettingFragment.setFontsColor(getActivity(), rlMain, "#A9A9A9");
                break;
        }

    }

    @Override
    public void onDestroyView() {
        // The search field outlives this view, so its watcher goes with the view, as does the
        // database that onCreateView opened.
        MainActivity.etSearch.removeTextChangedListener(searchWatcher);
        dbHelper.close();
        super.onDestroyView();
    }

    /**
     * Reloading here means a reminder saved in AddUpdateReminderActivity shows up when the user
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillReminderList();
    }

    @Override
    public void onDeleteReminder(ReminderModel reminderModel, int position) {

        // Created here and handed to the helper so that the click listener can dismiss this same
        // dialog.
        final Dialog d = new Dialog(getActivity());

        AppMethod.showInfoDialogWithClick(getActivity(), d, "حذف التنبيه",
                "تم الحذف !", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        d.dismiss();
                        // After dismissing, the list is rebuilt from the database so it matches
                        // what is stored.
                        fillReminderList();
                    }
                });

    }
}
