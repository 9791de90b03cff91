/*
 * Shows one building's management screen, made of a title, a popup menu, two custom tabs and a
 * frame that holds whichever child screen is active. When the view is created, an optional
 * insideFragmentTag extra in the intent given to the constructor picks the first screen or
 * activity to open; without that extra it opens the dashboard. Selecting a tab recolours both tab
 * icons and loads the dashboard or the operations screen. Every child screen goes into
 * R.id.frameLayout through the static loadFragmentInBuildingFragment, which also sets the
 * inherited returnBuildingHome flag. The fields thisBuilding, activityTAG, isRoot and
 * layoutProgressBar are inherited from FragmentBase.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.EditBuildingActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BuildingManagmentFragment extends FragmentBase {
    TabLayout tabLayout;
    View dashboardTab, tilesTab;
    ImageView dashboardTabImg, tilesTabImg, menu;
    FrameLayout frameLayout;
    TextView buildingTitle;
    /**
     * These two lists run in parallel, so index i of each belongs to the same page;
     * Adapter.addFragment fills both and Adapter reads them by position.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Key of the intent extra whose string value picks the first screen in onCreateView; the
     * matching values are the constants below.
     */
    public static final String insideFragmentTag = "insideFragmentTag";

    public static final String BuildingSettingFragment = "BuildingSettingFragment";
    public static final String ListBuildingBoardFragment = "ListBuildingBoardFragment";
    /**
     * The value is "AccountInfoActivity", not the constant's name, and the switch in onCreateView
     * matches on the value.
     */
    public static final String AccountInfoFragment = "AccountInfoActivity";
    public static final String ReportDetailFragment = "ReportDetailFragment";
    public static final String ListAdminFactorsFragment = "ListAdminFactorsFragment";
    public static final String ListShareFixFragment = "ListShareFixFragment";
    public static final String ListBuildingUnitFragment = "ListBuildingUnitFragment";

    /**
     * Kept so that every child screen built here gets the same intent; the AccountInfo route
     * removes the insideFragmentTag extra from it.
     */
    Intent passedData;
    public BuildingManagmentFragment(Intent passedData){
        super(passedData);
        this.passedData = passedData;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so the intent held in
        // passedData lives on with it.
        this.setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Sets the inherited navigation flags: this screen's tag, not a root screen, and
        // returnBuildingHome cleared until a child screen is loaded.
        activityTAG = Shortcut.fragmentsTagName.BuildingManagmentFragment.toString();
        isRoot = false;
        returnBuildingHome = false;


        View myView = inflater.inflate(R.layout.building_view, container, false);

        layoutProgressBar = (View) myView.findViewById(R.id.layoutProgressBar);

        frameLayout = (FrameLayout) myView.findViewById(R.id.frameLayout);

        tabLayout = (TabLayout) myView.findViewById(R.id.result_tabs);

        // Both tab views come from one layout inflated with no parent, and each is then given to
        // its own tab as a custom view.
        LayoutInflater ltInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = ltInflater.inflate(R.layout.custom_tab_building_dashboard, null, false);

        dashboardTab = mView.findViewById(R.id.dashboard_tab);
        tilesTab = mView.findViewById(R.id.tiles_tab);

        dashboardTabImg = (ImageView) mView.findViewById(R.id.dashboard_tab_img);
        tilesTabImg = (ImageView) mView.findViewById(R.id.tiles_tab_img);

        menu = (ImageView) myView.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopUp(v);
            }
        });

        buildingTitle = (TextView) myView.findViewById(R.id.building_title);

        // Tapping the title opens the same popup as the menu icon, anchored on the icon rather
        // than on the title.
        buildingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopUp(menu);
            }
        });


        TabLayout.Tab d_tab_item = tabLayout.newTab();
        d_tab_item.setCustomView(dashboardTab);
        tabLayout.addTab(d_tab_item);

        TabLayout.Tab t_tab_item = tabLayout.newTab();
        t_tab_item.setCustomView(tilesTab);
        tabLayout.addTab(t_tab_item);

        // The icons are set by hand here because the listener below is attached only after the
        // tabs are added.
        if (tabLayout.getSelectedTabPosition() == 0) {
            dashboardTabImg.setImageResource(R.mipmap.header_icon_dashboard_yellow);
            tilesTabImg.setImageResource(R.mipmap.header_icon_tiles_white);
        } else {
            dashboardTabImg.setImageResource(R.mipmap.header_icon_dashboard_white);
            tilesTabImg.setImageResource(R.mipmap.header_icon_tiles_yellow);
        }

        // Only onTabSelected acts, so tapping the current tab again does not reload it; each
        // change builds a new child fragment and adds a back stack entry.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    dashboardTabImg.setImageResource(R.mipmap.header_icon_dashboard_yellow);
                    tilesTabImg.setImageResource(R.mipmap.header_icon_tiles_white);
                    loadFragmentInBuildingFragment(getContext(),new BuildingManagmentDashboard(passedData),null);
                } else {
                    dashboardTabImg.setImageResource(R.mipmap.header_icon_dashboard_white);
                    tilesTabImg.setImageResource(R.mipmap.header_icon_tiles_yellow);
                    loadFragmentInBuildingFragment(getContext(),new BuildingManagmentOperation(passedData),null);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // The title is shown only when the inherited thisBuilding is set.
        if (thisBuilding != null) {
            buildingTitle.setText(thisBuilding.title);
        }

        // For example, the extra "ListShareFixFragment" loads ListShareFixFragment into the frame.
        // The AccountInfo and ReportDetail routes instead start an activity, passing spBuildingId
        // under "this_building", and load nothing into the frame. A value that matches no case
        // loads nothing.
        if (passedData != null && passedData.hasExtra(BuildingManagmentFragment.insideFragmentTag)){
            String insideFragmentTag = passedData.getStringExtra(BuildingManagmentFragment.insideFragmentTag);
            switch (insideFragmentTag){
                case BuildingSettingFragment:{
                    this.loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.BuildingSettingFragment(passedData),null);
                    break;
                }
                case ListBuildingBoardFragment:{
                    this.loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingBoardFragment(passedData),null);
                    break;
                }
                case AccountInfoFragment:{
                    Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    getContext().startActivity(intent);
                    // Once the extra is gone, a later onCreateView with this same intent takes the
                    // else branch and loads the dashboard.
                    passedData.removeExtra(BuildingManagmentFragment.insideFragmentTag);
                    break;
                }
                case ReportDetailFragment:{
                    Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                }
                case ListAdminFactorsFragment:{
                    this.loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.ListAdminFactorsFragment(passedData),null);
                    break;
                }
                case ListShareFixFragment:{
                    this.loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.ListShareFixFragment(passedData),null);
                    break;
                }
                case ListBuildingUnitFragment:{
                    this.loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingUnitsFragment(passedData),null);
                    break;
                }
            }
        } else {
            loadFragmentInBuildingFragment(getContext(),new com.lannedor.billpay.view.fragments.BuildingFragment.BuildingManagmentDashboard(passedData),null);
        }

        return myView;
    }

    /**
     * Adds the dashboard page and then the operations page to the shared lists, in that order, and
     * gives the pager an adapter built on the child fragment manager.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new BuildingManagmentDashboard(passedData), "پیشخوان");
        adapter.addFragment(new BuildingManagmentOperation(passedData), "عملیات");
        viewPager.setAdapter(adapter);

    }


    /**
     * The popup uses the R.style.menuStyle theme and takes its items from R.menu.building_menu.
     * Edit starts EditBuildingActivity with the building id, and setting loads
     * BuildingSettingFragment into the frame; any other item returns false, so the popup does not
     * consume it.
     */
    public void showMenuPopUp(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.menuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit:
                        Intent intent = new Intent(BuildingManagmentFragment.this.getContext(), EditBuildingActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);

                        return true;
                    case R.id.setting:
                        // This intent is never started; it only carries the "this_building" extra
                        // into the new fragment's constructor.
                        intent = new Intent(getContext(), BuildingSettingFragment.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        loadFragmentInBuildingFragment(getContext(),new BuildingSettingFragment(intent),null);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.inflate(R.menu.building_menu);
        popup.show();
    }

    /**
     * The context must be a FragmentActivity, because the cast is the only way to reach its
     * support fragment manager; any other context throws, the exception is printed, and nothing
     * loads. A null fragment is ignored. R.id.frameLayout must be in the current view hierarchy,
     * and here it is the frame inflated in onCreateView.
     */
    public static void loadFragmentInBuildingFragment(Context context, Fragment fragment,String data) {
        if (fragment != null) {
            try {
                 FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, fragment,"");
                // Each load is pushed on the back stack, so Back returns to the child screen shown
                // before it.
                transaction.addToBackStack(null);
                transaction.commit();

                // This runs only if no exception was thrown above, so the flag is set only after a
                // commit was scheduled.
                returnBuildingHome = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Index-based access assumes position < mFragmentList.size(), which holds only while both
     * lists are filled together through addFragment.
     */
    class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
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
