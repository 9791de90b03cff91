/*
 * Caches dashboard JSON and its last update time in an ORMLite table with a generated id.
 * createIfNotExists and createOrUpdate look a row up by ID through get, then either insert the
 * given object or copy its two data fields onto the stored row before update.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = DashboardData.TABLE_NAME)
public class DashboardData {

    public static final String TABLE_NAME = "tbl_dashboard";
    public static final String COL_ID = "_id";
    public static final String COL_JSON_HOME = "json_home";
    public static final String COL_LAST_UPDATE_HOME = "last_update_home";

    @DatabaseField(canBeNull = true, columnName = COL_JSON_HOME)
    public String jsonObjectHome = null;

    @DatabaseField(canBeNull = true, columnName = COL_LAST_UPDATE_HOME)
    public Date lastUpdateHome = null;

    /**
     * Assigned by the database on create; until then a new instance holds 0, and the upsert
     * methods key their lookup on whatever value is here.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    public static RuntimeExceptionDao<DashboardData, Long> getDao(Context context) {
        return Static.getHelper(context).getDashnboardDataRuntimeDao();
    }

    public static RuntimeExceptionDao<DashboardData, Long> getDao() {
        return Static.getHelper().getDashnboardDataRuntimeDao();
    }

    public static List<DashboardData> all() {
        return getDao().queryForAll();
    }

    public void create() {
        getDao().create(this);
    }

    /**
     * Returns the stored row when the ID is found, leaving its contents as they are; otherwise
     * stores and returns the argument.
     */
    public static DashboardData createIfNotExists(DashboardData dashboardData) {
        DashboardData result = get(dashboardData.ID);
        if (result == null)
            result = create(dashboardData);
        return result;
    }

    public static DashboardData create(DashboardData dashboardData) {
        getDao().create(dashboardData);
        return dashboardData;
    }

    /**
     * On a match only jsonObjectHome and lastUpdateHome are copied, and the loaded row, not the
     * argument, is written with update.
     */
    public static void createOrUpdate(DashboardData dashboardData) {
        DashboardData result = get(dashboardData.ID);
        if (result == null)
            getDao().create(dashboardData);
        else {
            result.jsonObjectHome = dashboardData.jsonObjectHome;
            result.lastUpdateHome = dashboardData.lastUpdateHome;
            result.update();
        }
    }

    /**
     * Deletes each loaded row with its own delete call.
     */
    public static void clearAll() {
        for (DashboardData dashboardData : DashboardData.all()) {
            dashboardData.delete();
        }
    }

    public static DashboardData get(long ID) {
        return getDao().queryForId(ID);
    }

    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }

    public String getJsonObjectHome() {
        return jsonObjectHome;
    }

    public void setJsonObjectHome(String jsonObjectHome) {
        this.jsonObjectHome = jsonObjectHome;
    }

    public Date getLastUpdateHome() {
        return lastUpdateHome;
    }

    public void setLastUpdateHome(Date lastUpdateHome) {
        this.lastUpdateHome = lastUpdateHome;
    }
}
