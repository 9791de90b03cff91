/*
 * Holds one in-memory shortcut entry: its display name, visibility state, position, menu item
 * kind, building and unit ids, action flag and the fragment tag it opens. Unlike the entity
 * classes beside it, it has no ORMLite annotations, so TABLE_NAME and the COL_ constants are plain
 * strings here. getIcon picks a drawable by comparing menuItemId with the menu item constants. The
 * two nested enums give the allowed visibility values and a fixed set of fragment tag names.
 */
package com.lannedor.billpay.data.db;

import com.lannedor.billpay.R;

public class Shortcut {

    public static final String TABLE_NAME = "tbl_shortcut";
    public static final String COL_MENU_ITEM_ID = "menuItemId";
    public static final String COL_STATE = "state";
    public static final String COL_ORDER_ID = "orderId";
    public static final String COL_ALIAS = "alias";
    public static final String COL_UNIT_ID = "unitId";
    public static final String COL_BUILDING_ID = "buildingId";
    public static final String COL_ACTION = "action";
    public static final String COL_FRAGMENT_TAG = "fragment_tag";
    public static final String TITLE = "title";



    /*
    * Menu Item Id Type
    * */
    public static final int home = 20;
    public static final int manage_paybills = 30;

    public static final int list_units = 40;
    public static final int setting = 50;
    public static final int list_buildings = 60;
    public static final int building_management = 70;
    public static final int add_new_bill = 100;
    public static final int add_budget_edit = 110;
    public static final int add_new_factor = 120;
    public static final int add_new_board = 130;
    public static final int reset = 200;

    /**
     * Defaults to an empty string rather than null, as alias and fragmentTag do.
     */
    public String shortcutName = "";
    /**
     * A new shortcut starts hidden until setShortcutState changes it.
     */
    public ShortcutState shortcutState = ShortcutState.hide;
    public String alias = "";
    /**
     * Starts at -1 until setOrderId assigns a position.
     */
    public int orderId = -1;
    /**
     * Starts at 0, which matches no menu constant, so getIcon returns the home icon for it.
     */
    public int menuItemId = 0;
    /**
     * Both building and unit ids start at -1 until their setters run.
     */
    public long spBuildingId = -1;
    public long spUnitId = -1;
    public int icon;
    public boolean isAction = false;
    public String fragmentTag = "";

    public String getShortcutName() {
        return shortcutName;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public ShortcutState getShortcutState() {
        return shortcutState;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setShortcutState(ShortcutState shortcutState) {
        this.shortcutState = shortcutState;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int menuItemId) {
        this.menuItemId = menuItemId;
    }

    public long getSpBuildingId() {
        return spBuildingId;
    }

    public void setSpBuildingId(long spBuildingId) {
        this.spBuildingId = spBuildingId;
    }

    public long getSpUnitId() {
        return spUnitId;
    }

    public void setSpUnitId(long spUnitId) {
        this.spUnitId = spUnitId;
    }

    /**
     * Derives the icon from menuItemId, not from the icon field. For example, 40 (list_units) and
     * 30 (manage_paybills) both give the bill-energy icon, 60 gives the building icon, while 20,
     * 50 (setting), 200 (reset) or any unlisted value give the home icon.
     */
    public int getIcon() {
        switch (getMenuItemId()) {
            case home:
                return R.mipmap.tab_new_home;
            case list_buildings:
                return R.mipmap.tab_new_building;
            case list_units:
                return R.mipmap.tab_new_bill_energy;
            case manage_paybills:
                return R.mipmap.tab_new_bill_energy;
            default:
                return R.mipmap.tab_new_home;

        }
    }

    /**
     * Reads the public isAction field that shares the getter's name; setAction writes the same
     * field.
     */
    public boolean isAction() {
        return isAction;
    }

    public void setAction(boolean action) {
        isAction = action;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Accepts any string; the fragmentsTagName enum is not checked here.
     */
    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    /**
     * Two visibility states; new shortcuts use hide.
     */
    public enum ShortcutState {
        visible, hide
    }

    /**
     * Each constant's name() gives that exact text, such as "FragmentHome", for use as a tag
     * string.
     */
    public enum fragmentsTagName{
        FragmentAbout,
        FragmentCardList,
        FragmentHome,
        FragmentLogHistory,
        FragmentPayBillList,
        FragmentSetting,
        FragmentListMergedUnit,
        BuildingManagmentFragment,
        BuildingSettingFragment,
        ListAdminCreditorFactorFragment,
        ListAdminFactorsFragment,
        ListBuildingBillFragment,
        ListBuildingBoardFragment,
        ListBuildingFragment,
        ListBuildingUnitFragment,
        ListShareFixFragment,
        ListUserFactorsFragment,
        UnitDashboardFragment,
        ListBuildingShareFixFragment,
        FragmentAccountInfo,
        FragmentCheckoutList,
        FragmentBuildingReport

    }
}
