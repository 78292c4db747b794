/*
 * Pages four reminder-type fragments in a tabbed pager, each titled from tabTitles at the same
 * index. The fragments are created once with the adapter, and each one is given the same Bundle as
 * its arguments when the pager asks for it.
 */
package com.prirara.justreminder.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirara.justreminder.fragment.CallFragment;
import com.prirara.justreminder.fragment.EmailFragment;
import com.prirara.justreminder.fragment.EventFragment;
import com.prirara.justreminder.fragment.SmsFragment;

public class TabStripAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of both arrays, or getItem and getPageTitle index past them.
     */
    final int PAGE_COUNT = 4;
    private String tabTitles[] = new String[] { "حدث", "إتصال", "رسالة" ,"بريد"};
    /**
     * The order must match tabTitles; getItem hands back these same instances rather than new
     * ones.
     */
    private Fragment fragmentTabs[] = new Fragment[] { new EventFragment(), new CallFragment(), new SmsFragment() , new EmailFragment()};
    Bundle bundle;


    public TabStripAdapter(FragmentManager fm, Bundle bundle) {

        super(fm);
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment currentFragment = fragmentTabs[position];
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    @Override
    public int getCount() {

        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle ( int position ) {

        return tabTitles[position];
    }

}
