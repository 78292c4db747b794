/*
 * Hosts the add and edit reminder screen: a pager of fragments under a tab strip, driven by the
 * intent's "operation" string and its serialized reminder. onCreate reads both extras, init hands
 * them to the pager adapter as fragment arguments and links the strip, and then setActionbar
 * installs a custom bar. For "edit" and "festival" the pager opens on the page whose index equals
 * the reminder type, and only "edit" locks swiping. Back goes to MainActivity, clearing what sits
 * above it.
 */
package com.prirara.justreminder.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.prirara.justreminder.R;
import com.prirara.justreminder.adapter.TabStripAdapter;
import com.prirara.justreminder.model.ReminderModel;
import com.prirara.justreminder.view.CustomViewPager;

public class AddUpdateReminderActivity extends FragmentActivity {
    String operation;
    ReminderModel reminderModel;
    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_add_update_reminder);
        // The caller must supply "operation": if the extra is missing this stays null, and the
        // equals calls below throw.
        this.operation = getIntent().getStringExtra("operation");
        this.reminderModel = (ReminderModel) getIntent().getSerializableExtra("reminder");
        init();
        setActionbar();
        // The reminder type is used directly as the page index, so for these two operations the
        // "reminder" extra must be present.
        if (this.operation.equals("edit") || this.operation.equals("festival")) {
            this.viewPager.setCurrentItem(this.reminderModel.getReminderType());
        }
        // When editing, the pager stays on the reminder's own page. Every other operation lets the
        // user swipe between pages.
        if (this.operation.equals("edit")) {
            this.viewPager.setPagingEnabled(false);
        } else {
            this.viewPager.setPagingEnabled(true);
        }
    }

    private void init() {
        this.viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        Bundle args = new Bundle();
        args.putString("operation", this.operation);
        args.putSerializable("reminder", this.reminderModel);
        // Each fragment receives the same operation and reminder through these arguments.
        this.viewPager.setAdapter(new TabStripAdapter(getSupportFragmentManager(), args));
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        this.tabStrip.setViewPager(this.viewPager);
    }

    private void setActionbar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.layout_actionbar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.txtTitle);
        ImageView imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
        ImageView imgLeftIcon = (ImageView) mCustomView.findViewById(R.id.imgLeftIcon);
        imgLeftIcon.setImageResource(R.drawable.icon_back);
        imgLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed starts MainActivity itself, so the back icon and the system Back
                // key lead to the same place.
                AddUpdateReminderActivity.this.onBackPressed();
                AddUpdateReminderActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });
        // This screen shows no right-hand action.
        imgRightIcon.setVisibility(View.GONE);
        mActionBar.setCustomView(mCustomView, layoutParams);
    }

    @Override
    public void onBackPressed() {
        // Return to the existing main screen, clearing activities above it
        Intent screen = new Intent(this, MainActivity.class);
        screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(screen);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
