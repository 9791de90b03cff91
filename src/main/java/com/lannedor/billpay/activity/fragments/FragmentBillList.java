/*
 * Shows two pages, bills and energy, in a ViewPager driven by a TabLayout. Its tabs use custom
 * icon-and-text views that switch between focused and plain icons, and between yellow and white
 * text, as the selection changes. onCreateView lets FragmentBase read the intent, then overrides
 * the tag and resets the shared back flag. It then builds the pager adapter and links the tabs to
 * it. Only after that does it attach the custom tab views, because the tabs exist only once
 * setupWithViewPager has run. The intent the fragment was created with is handed on to the bill
 * page. A static helper checks a bill list for a matching BillCode.
 */
package com.lannedor.billpay.activity.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.Shortcut;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentBillList extends FragmentBase {
    TabLayout tabs;
    ViewPager viewPager;
    ImageView payBillsTabImg, energyTabImg;
    TextView payBillsTabTxt, energyTabTxt;
    View payBillsTab, energyTab;
    /**
     * Holds the same intent as passedDataIntent in the base class and is passed to the bill page
     * in setupViewPager.
     */
    Intent passedData;

    public FragmentBillList(Intent data) {
        super(data);
        this.passedData = data;
    }

    public FragmentBillList() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the intent given to the
        // constructor survives when the activity is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called for its side effect of reading this_building into the base fields; the view it
        // returns is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentPayBillList.toString();
        isRoot = false;
        // Overwrites the static flag that the base call just above may have set to true, so a back
        // press from this screen passes false to the host.
        returnBuildingHome = false;
        View v = inflater.inflate(R.layout.fragment_bill_energy, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.bill_energy_viewpager);

        tabs = (TabLayout) v.findViewById(R.id.result_tabs);
        setupViewPager(viewPager);
        tabs.setupWithViewPager(viewPager);

        // The custom tab layout is inflated without a parent. Each tab's view is then taken from
        // it and set on that tab.
        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.custom_tab_bill_energy, null, false);
        payBillsTab = view.findViewById(R.id.paybills_tab);
        energyTab = view.findViewById(R.id.energy_tab);
        payBillsTabImg = (ImageView) view.findViewById(R.id.paybills_tab_img);
        energyTabImg = (ImageView) view.findViewById(R.id.energy_tab_img);
        payBillsTabTxt = (TextView) view.findViewById(R.id.paybills_tab_txt);
        energyTabTxt = (TextView) view.findViewById(R.id.energy_tab_txt);

        // Index 0 gets the bills view and index 1 the energy view. This matches the two pages
        // added in setupViewPager, in the same order.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                tabs.getTabAt(i).setCustomView(payBillsTab);
            } else {
                tabs.getTabAt(i).setCustomView(energyTab);
            }
        }
        // Sets the initial look from the current selection, since the listener below reacts only
        // to later selections.
        if (tabs.getSelectedTabPosition() == 0) {
            payBillsTabImg.setImageResource(R.mipmap.tab_icon_bills_focus);
            payBillsTabTxt.setTextColor(getResources().getColor(R.color.yellow));
            energyTabImg.setImageResource(R.mipmap.tab_icon_energy);
            energyTabTxt.setTextColor(getResources().getColor(R.color.white));

        } else {
            payBillsTabImg.setImageResource(R.mipmap.tab_icon_bills);
            payBillsTabTxt.setTextColor(getResources().getColor(R.color.white));
            energyTabImg.setImageResource(R.mipmap.tab_icon_energy_focus);
            energyTabTxt.setTextColor(getResources().getColor(R.color.yellow));
        }

        // Calling super.onTabSelected lets the ViewPager listener move the pager to the tapped
        // tab's page before the colours and icons are swapped.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Position 0 is the bills page, and any other position is treated as energy.
                if (tab.getPosition() == 0) {
                    payBillsTabImg.setImageResource(R.mipmap.tab_icon_bills_focus);
                    payBillsTabTxt.setTextColor(getResources().getColor(R.color.yellow));
                    energyTabImg.setImageResource(R.mipmap.tab_icon_energy);
                    energyTabTxt.setTextColor(getResources().getColor(R.color.white));

                } else {
                    payBillsTabImg.setImageResource(R.mipmap.tab_icon_bills);
                    payBillsTabTxt.setTextColor(getResources().getColor(R.color.white));
                    energyTabImg.setImageResource(R.mipmap.tab_icon_energy_focus);
                    energyTabTxt.setTextColor(getResources().getColor(R.color.yellow));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        return v;
    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        // The order of these calls fixes the tab positions: bills at 0, energy at 1.
        adapter.addFragment(new FragmentPayBillList(passedData), "قبوض");
        adapter.addFragment(new FragmentEnergyList(), "انرژی");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * in one matches index i in the other.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the instance added up front, so the page shows the very fragment created in
         * setupViewPager.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * models must not be null, since size() is read first. Compares BillCode with == and skips
     * null entries. For a null target, it instead reports whether the list has any null entry.
     * Example: with models [A (BillCode 5), null] and a target B with BillCode 5, the match at
     * index 0 gives true. A null target matches at index 1 and also gives true. An empty list
     * gives false.
     */
    public static boolean contains(List<Bill> models, Bill myModel) {
        int len = models.size();
        if (myModel != null) {
            for (int i = 0; i < len; i++) {
                if (models.get(i) != null && myModel.BillCode == models.get(i).BillCode) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                if (models.get(i) == null)
                    return true;
            }
        }
        return false;
    }


}
