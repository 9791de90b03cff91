/*
 * Hosts a two-page pager, energy first and bills second, with custom tab views whose icon and text
 * colour follow the selected tab. onCreateView inflates the layout and the tab views, then defers
 * pager and tab setup by 50 ms; setupViewPager must run before setupTabs because the tabs are
 * built from the pager's adapter. The passed Intent goes on to the bills page, and a static helper
 * checks whether a bill list holds a bill by BillCode.
 */
package com.lannedor.billpay.view.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Shortcut;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FragmentBillList extends FragmentBase {
    TabLayout tabs;
    ViewPager viewPager;
    View payBillsTab, energyTab;
    TextView payBillsTabTxt, energyTabTxt;
    ImageView payBillsTabImg, energyTabImg;
    Intent passedData;

    /**
     * The Intent is kept again in passedData, which is later handed to the bills page.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the Intent given to the
        // constructor survives a rotation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super runs first so the building lookup happens; then this screen clears
        // returnBuildingHome again and marks itself non-root for onBackPressed.
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.FragmentPayBillList.toString();
        isRoot = false;
        returnBuildingHome = false;

        View fragmentsView = inflater.inflate(R.layout.fragment_bill_energy, container, false);


        viewPager = (ViewPager) fragmentsView.findViewById(R.id.bill_energy_viewpager);
        tabs = (TabLayout) fragmentsView.findViewById(R.id.result_tabs);

        // The tab views are inflated with no parent so that setCustomView can attach them to the
        // tabs later.
        LayoutInflater tabViewInflater = (LayoutInflater) FragmentBillList.this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView = tabViewInflater.inflate(R.layout.custom_tab_bill_energy, null, false);
        payBillsTab = tabView.findViewById(R.id.paybills_tab);
        energyTab = tabView.findViewById(R.id.energy_tab);
        payBillsTabImg = (ImageView) tabView.findViewById(R.id.paybills_tab_img);
        energyTabImg = (ImageView) tabView.findViewById(R.id.energy_tab_img);
        payBillsTabTxt = (TextView) tabView.findViewById(R.id.paybills_tab_txt);
        energyTabTxt = (TextView) tabView.findViewById(R.id.energy_tab_txt);

        // Pager and tabs are set up 50 ms after the view is returned, unless the fragment has left
        // its activity by then. The fields set above must still hold then.
        new Handler().postDelayed(() -> {
            if (!isAdded())
                return;
            setupViewPager(viewPager);

            setupTabs();
        }, 50);

        return fragmentsView;
    }

    private void setupTabs() {
        // Linking tabs to the pager creates one tab per adapter page, so getTabAt(0) and
        // getTabAt(1) exist only after setupViewPager has set the adapter.
        tabs.setupWithViewPager(viewPager);

        // Position 1 is the bills page and 0 the energy page, matching the order pages are added
        // in setupViewPager.
        tabs.getTabAt(1).setCustomView(payBillsTab);
        tabs.getTabAt(0).setCustomView(energyTab);
        // The listener below is attached after the first selection, so the starting highlight is
        // set by hand: the selected tab gets the focus icon and yellow text, the other the plain
        // icon and white text.
        if (tabs.getSelectedTabPosition() == 1) {//bill tab selected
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
        // Extending ViewPagerOnTabSelectedListener keeps the pager following tab clicks through
        // the super calls, while the override swaps icons and colours.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                if (tab.getPosition() == 1) {//bill tab selected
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
    }

    private void setupViewPager(ViewPager viewPager) {
        // Forcing left-to-right keeps energy on the left and bills on the right whatever the
        // device's layout direction.
        tabs.setLayoutDirection(TabLayout.LAYOUT_DIRECTION_LTR);

        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new FragmentEnergyList(), "انرژی");
        adapter.addFragment(new FragmentPayBillList(passedData), "قبوض");
        viewPager.setAdapter(adapter);
        // With two pages, ViewPager clamps index 2 to the last index, 1, so the bills page is
        // shown first.
        viewPager.setCurrentItem(2);
    }

    /**
     * Bills match when their BillCode values are equal by ==. A null bill matches a null element.
     * When bill is non-null, null elements are skipped.
     */
    public static boolean contains(List<Bill> billList, Bill bill) {
        // A null billList throws a NullPointerException here; an empty list returns false.
        int listSize = billList.size();
        if (bill != null) {
            for (int i = 0; i < listSize; i++) {
                if (billList.get(i) != null && bill.BillCode == billList.get(i).BillCode) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < listSize; i++) {
                if (billList.get(i) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so one position
     * indexes the matching page and title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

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
}
