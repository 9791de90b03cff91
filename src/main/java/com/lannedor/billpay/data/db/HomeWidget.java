/*
 * Persists home-screen widget entries in an ORMLite table, each row holding a title, a parent, a
 * visible/hide state and an order. The static finders all go through getDao(), which takes the DAO
 * from the shared helper in Static, and the instance methods update() and delete() write this
 * object back through the same DAO. createIfNotExists treats the title as a widget's identity, so
 * that method inserts at most one row per title. Enum fields go through ORMLite's enum handling,
 * which by default stores the constant name, so renaming a constant leaves rows already stored
 * under the old name unreadable.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = HomeWidget.TABLE_NAME)
public class HomeWidget {
    public static final String ORDER = "order";
    public static final String COL_ID = "_id";
    public static final String COL_STATE = "state";
    public static final String COL_PARENT = "parent";
    public static final String TITLE = "title";
    public static final String TABLE_NAME = "tbl_home_widget";
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    /**
     * Defaults to -1 until setOrder assigns a position; the column is nullable, but an int field
     * always writes a number.
     */
    @DatabaseField(columnName = ORDER, canBeNull = true)
    public int order = -1;

    /**
     * A new widget starts visible, under sabzpardaz and titled not_payed_bills unless the caller
     * overrides these before create.
     */
    @DatabaseField(columnName = COL_STATE, canBeNull = false)
    public WidgetState widgetState = WidgetState.visible;

    @DatabaseField(columnName = COL_PARENT, canBeNull = false)
    public WidgetParent widgetParent = WidgetParent.sabzpardaz;

    @DatabaseField(columnName = TITLE, canBeNull = false)
    public WidgetTitle title = WidgetTitle.not_payed_bills;

    public WidgetState getWidgetState() {
        return widgetState;
    }

    public WidgetParent getWidgetParent() {
        return widgetParent;
    }

    public void setWidgetParent(WidgetParent widgetParent) {
        this.widgetParent = widgetParent;
    }

    public void setWidgetState(WidgetState widgetState) {
        this.widgetState = widgetState;
    }

    public WidgetTitle getTitle() {
        return title;
    }

    public void setTitle(WidgetTitle title) {
        this.title = title;
    }

    public static RuntimeExceptionDao<HomeWidget, Integer> getDao(Context context) {
        return Static.getHelper(context).getHomeWidgetRuntimeDao();
    }

    public static RuntimeExceptionDao<HomeWidget, Integer> getDao() {
        return Static.getHelper().getHomeWidgetRuntimeDao();
    }

    /**
     * Returns every widget stored under the given parent; an empty list when none match.
     */
    public static List<HomeWidget> get(WidgetParent widgetParent) {
        return getDao().queryForEq(COL_PARENT, widgetParent);
    }

    /**
     * Returns the first row whose title matches, or null when none does; the same query is issued
     * up to three times, twice for the checks and once for the result.
     */
    public static HomeWidget get(WidgetTitle title) {
        if (getDao().queryForEq(TITLE, title) != null && getDao().queryForEq(TITLE, title).size() > 0)
            return getDao().queryForEq(TITLE, title).get(0);
        return null;
    }

    public static HomeWidget get(int id) {
        return getDao().queryForId(id);
    }

    public void delete() {
        getDao().delete(this);
    }

    public static List<HomeWidget> all() {
        List<HomeWidget> widgetList = getDao().queryForAll();
        return widgetList;
    }

    /**
     * Filters on the stored state; rows in the hide state are returned by allHiden instead.
     */
    public static List<HomeWidget> allVisible() {
        List<HomeWidget> widgetList = getDao().queryForEq(COL_STATE, WidgetState.visible);
        return widgetList;
    }

    public static List<HomeWidget> allHiden() {
        List<HomeWidget> widgetList = getDao().queryForEq(COL_STATE, WidgetState.hide);
        return widgetList;
    }

    /**
     * Looks up by title alone, so if a row with that title exists it is returned and the argument
     * is not saved, even if its parent or state differ. Example: passing a new reports widget when
     * a reports row already exists returns the stored row.
     */
    public static HomeWidget createIfNotExists(HomeWidget homeWidget) {
        HomeWidget homeWidgetExist = get(homeWidget.getTitle());
        if (homeWidgetExist != null)
            return homeWidgetExist;
        homeWidgetExist = create(homeWidget);
        return homeWidgetExist;
    }

    /**
     * Inserts the given object with no duplicate check; ORMLite fills its generated ID, so the
     * returned reference is the same object with ID set.
     */
    public static HomeWidget create(HomeWidget homeWidget) {
        getDao().create(homeWidget);
        return homeWidget;
    }

    public void update() {
        getDao().update(this);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public enum WidgetState {

        visible, hide
    }

    public enum WidgetTitle {
        not_payed_bills, buildings, enable_bills, reports, manager_budget, manager_units, manager_charges, manager_factors, manager_not_payed_bills, manager_board, manager_report, manager_consumption, manager_account
    }

    public enum WidgetParent {
        sabzpardaz, building
    }
}
