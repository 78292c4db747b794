/*
 * Hosts the app's main screen: a drawer menu, a custom action bar and a container whose content is
 * swapped between reminder-related fragments. onCreate sets up views and the action bar, picks the
 * first fragment from the launching intent or falls back to the home fragment, writes first-run
 * preference defaults, wires the drawer items, and starts DateReceiverService when no instance of
 * it is running. Drawer items replace the container's fragment and push the change onto the back
 * stack. The first fragment is not pushed, so Back from it leaves the activity. The action bar
 * views are kept in static fields so code outside this class can reach them.
 */
package com.prirara.justreminder.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.justreminder.R;
import com.prirara.justreminder.fragment.BackupRestoreDBFragment;
import com.prirara.justreminder.fragment.FestivalListFragment;
import com.prirara.justreminder.fragment.HistoryFragment;
import com.prirara.justreminder.fragment.HomeFragment;
import com.prirara.justreminder.fragment.SettingFragment;
import com.prirara.justreminder.globle.AppMethod;
import com.prirara.justreminder.services.DateReceiverService;

public class MainActivity extends FragmentActivity {

	/**
	 * Left drawer; the action bar's left icon and every drawer item that navigates open or close
	 * it.
	 */
	DrawerLayout layoutDrawer;
	TextView txtVirsion, txtHome, txtHistory, txtSetting, txtShare, txtRateUs,
			txtBackUpRestore, txtFestivalList, txtExit;

	/**
	 * Set in setActionbar each time an instance is created, so these static fields always point at
	 * the most recently created activity's action bar views.
	 */
	public static TextView txtTitle;
	public static ImageView imgRightIcon, imgCancel;
	public static EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// init must run before handleDrawerItemClick, which attaches listeners to the views that
		// init looks up.
		init();
		setActionbar();

		// The "fragmentName" extra must hold one of the case names in setSelectedFragment. An
		// unknown name leaves the container empty, and a null value makes the switch throw. After a
		// rotation the restored screen and its back stack stay as they were.
		if (savedInstanceState == null && getIntent().hasExtra("fragmentName"))
			setSelectedFragment(getIntent().getStringExtra("fragmentName"));
		else if (savedInstanceState == null)
			setSelectedFragment("home_fragment");

		// Runs on every launch, but writes defaults only the first time, guarded by the
		// is_app_default flag.
		setDefaultSetting();

		handleDrawerItemClick();

		// Checked before starting so a second start request is not sent to a service that is
		// already running.
		if (!isMyServiceRunning(DateReceiverService.class)) {
			Intent intent = new Intent(MainActivity.this,
					DateReceiverService.class);
			startService(intent);
		}
	}

	private void init() {

		layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);

		txtVirsion = (TextView) findViewById(R.id.txtVirsion);
		txtHome = (TextView) findViewById(R.id.txtHome);
		txtHistory = (TextView) findViewById(R.id.txtHistory);
		txtSetting = (TextView) findViewById(R.id.txtSetting);
		txtShare = (TextView) findViewById(R.id.txtShare);
		txtRateUs = (TextView) findViewById(R.id.txtRateUs);
		txtBackUpRestore = (TextView) findViewById(R.id.txtBackUpRestore);
		txtFestivalList = (TextView) findViewById(R.id.txtFestivalList);
		txtExit = (TextView) findViewById(R.id.txtExit);

		// The app asks for its own package, so the lookup should succeed; if it throws, the
		// version label keeps whatever text the layout gives it.
		try {
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			txtVirsion.setText("v " + version);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the container's content without adding a back stack entry, unlike the drawer
	 * clicks. The screen opened first is therefore the bottom of the stack, and Back from it
	 * finishes the activity. A name matching no case commits nothing.
	 */
	private void setSelectedFragment(String fragmentName) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// A switch on a String calls equals on it, so a null fragmentName throws
		// NullPointerException here.
		switch (fragmentName) {
		case "home_fragment":
			HomeFragment homeFragment = new HomeFragment();
			fragmentTransaction.replace(R.id.frameContainer, homeFragment);

			fragmentTransaction.commit();
			break;

		case "history_fragment":
			HistoryFragment historyFragment = new HistoryFragment();
			fragmentTransaction.replace(R.id.frameContainer, historyFragment);

			fragmentTransaction.commit();
			break;

		case "setting_fragment":
			SettingFragment settingFragment = new SettingFragment();
			fragmentTransaction.replace(R.id.frameContainer, settingFragment);

			fragmentTransaction.commit();
			break;

		case "backup_restore_fragment":
			BackupRestoreDBFragment backupRestoreDBFragment = new BackupRestoreDBFragment();
			fragmentTransaction.replace(R.id.frameContainer,
					backupRestoreDBFragment);

			fragmentTransaction.commit();
			break;

		case "festivals_fragment":
			FestivalListFragment festivalListFragment = new FestivalListFragment();
			fragmentTransaction.replace(R.id.frameContainer,
					festivalListFragment);

			fragmentTransaction.commit();
			break;
		}
	}

	private void setDefaultSetting() {

		// getBooleanPreference is expected to return false for a key never written, so the three
		// switches below are turned on once. Values the user changes afterwards are not
		// overwritten, because is_app_default is then true.
		if (!AppMethod.getBooleanPreference(MainActivity.this, "is_app_default")) {
			AppMethod.setBooleanPreference(MainActivity.this, "vibrate", true);
			AppMethod.setBooleanPreference(MainActivity.this, "ringtone", true);
			AppMethod.setBooleanPreference(MainActivity.this,
					"notification_status", true);
			AppMethod.setBooleanPreference(MainActivity.this,
					"is_app_default", true);
		}
	}

	private void handleDrawerItemClick() {

		txtHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each navigating item closes the drawer first, then swaps the fragment in a
				// transaction that is added to the back stack, so Back returns to the previous
				// screen. Tapping the same item twice pushes two entries.
				layoutDrawer.closeDrawer(Gravity.START);
				HomeFragment homeFragment = new HomeFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.frameContainer, homeFragment);
				// The fragment has not been added yet, so getTag() returns null and the back stack
				// entry is unnamed.
				fragmentTransaction.addToBackStack(homeFragment.getTag());
				fragmentTransaction.commit();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}
		});

		txtHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				HistoryFragment historyFragment = new HistoryFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.frameContainer,
						historyFragment);
				fragmentTransaction.addToBackStack(historyFragment.getTag());
				fragmentTransaction.commit();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

		txtSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				SettingFragment settingFragment = new SettingFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.frameContainer,
						settingFragment);
				fragmentTransaction.addToBackStack(settingFragment.getTag());
				fragmentTransaction.commit();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

		txtShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				// The shared text is a store link built from this app's package name, so it always
				// points at the installed app's listing.
				String appPackageName = getPackageName();

				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.app_name));
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id="
								+ appPackageName);
				startActivity(Intent.createChooser(sharingIntent, "Share using"));
			}
		});

		txtRateUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				String appPackageName = getPackageName();

				// If no installed app can handle the link, startActivity throws
				// ActivityNotFoundException; it is caught and printed, and nothing is shown to the
				// user.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		txtBackUpRestore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				BackupRestoreDBFragment backupRestoreDBFragment = new BackupRestoreDBFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.frameContainer,
						backupRestoreDBFragment);
				fragmentTransaction.addToBackStack(backupRestoreDBFragment
						.getTag());
				fragmentTransaction.commit();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

		txtFestivalList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutDrawer.closeDrawer(Gravity.START);
				FestivalListFragment festivalListFragment = new FestivalListFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.frameContainer,
						festivalListFragment);
				fragmentTransaction.addToBackStack(festivalListFragment.getTag());
				fragmentTransaction.commit();
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

		txtExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish closes this activity, and System.exit(0) then ends the whole process.
				finish();
				System.exit(0);
			}
		});
	}

	/**
	 * Scans every running service reported by ActivityManager and compares fully qualified class
	 * names; returns true on the first match, false if none matches.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean temp = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				temp = true;
				break;
			}
		}
		return temp;
	}

	/**
	 * Replaces the default home button and title with the inflated layout_actionbar view. It also
	 * stores its title, right icon, cancel icon and search field in the static fields.
	 */
	private void setActionbar() {
		ActionBar mActionBar = getActionBar(); /* get ActionBar Object */
		mActionBar.setDisplayShowHomeEnabled(false); /* show or hide the default home button */

		mActionBar.setDisplayShowCustomEnabled(true); /*
													 * show the custom view
													 */
		mActionBar
				.setDisplayShowTitleEnabled(false); /*
													 * show or hide the
													 * default title
													 */

		LayoutInflater mInflater = LayoutInflater.from(MainActivity.this);

		// Inflated without a parent, so its size comes from the layoutParams passed to
		// setCustomView.
		View mCustomView = mInflater.inflate(R.layout.layout_actionbar, null);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

		txtTitle = (TextView) mCustomView.findViewById(R.id.txtTitle);
		// Initial title; it can be changed later through the static txtTitle.
		txtTitle.setText("قائمة التنبيهات");

		final ImageView imgLeftIcon = (ImageView) mCustomView
				.findViewById(R.id.imgLeftIcon);

		imgRightIcon = (ImageView) mCustomView.findViewById(R.id.imgRightIcon);
		imgCancel = (ImageView) mCustomView.findViewById(R.id.imgCancel);
		etSearch = (EditText) mCustomView.findViewById(R.id.etSearch);

		// The left icon toggles the drawer: it closes it when open and opens it otherwise.
		imgLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (layoutDrawer.isDrawerOpen(Gravity.START))
					layoutDrawer.closeDrawer(Gravity.START);
				else
					layoutDrawer.openDrawer(Gravity.START);
			}
		});

		mActionBar.setCustomView(mCustomView, layoutParams);
	}
}
