/*
 * Maps buildings to an ORMLite table keyed by the server-side spBuildingId, which callers set
 * themselves rather than the database generating it. Static helpers read and write through the
 * shared DAO: create inserts a field-by-field copy, createIfNotExists returns the stored row if
 * there is one, and createOrUpdate copies incoming values onto the stored row before updating it.
 * The two nested enums turn building types and user roles into display labels, and
 * getBuildingIconWithType maps a type to a drawable. None of the copy paths copy isAdmin, so a new
 * row gets false and an existing row keeps its stored value.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Building.TABLE_NAME)
public class Building implements Serializable {
    public static final String TABLE_NAME = "tbl_building";
    public static final String COL_TITLE = "title";
    public static final String COL_BUILDING_TYPE = "building_type";
    public static final String COL_LATITUDE = "latitude";
    public static final String COL_LONGITUDE = "longitude";
    public static final String COL_BUDGET_CREDIT = "budget_credit";
    public static final String COL_UNIT_COUNT = "unit_count";
    public static final String COL_MANAGER_USER_ID = "manager_user_id";
    public static final String COL_IS_ADMIN = "is_admin";
    public static final String COL_UNIT_NUMBER = "unit_number";
    public static final String COL_Building_ID = "sp_building_id";
    public static final String COL_JSON_DATA = "json_data";
    public static final String COL_LAST_UPDATE_BUILDING = "last_update_building";
    public static final String COL_NOT_VERIFIED_FACTOR = "not_verified_factor";

    /**
     * Stored by constant name, so the order of constants does not affect existing rows. toString
     * gives the label shown to users, and getDescription gives example kinds of building for each
     * type.
     */
    public enum BuildingType {
        Residential,//مجتمع مسکونی
        Commercial,//مجتمع تجاری
        Administrative;//مجتمع اداری
        @Override
        public String toString() {
            if (this == Residential)
                return "مجتمع مسکونی";
            else if (this == Commercial)
                return "مجتمع تجاری";
            else if (this == Administrative)
                return "مجتمع اداری";
            else
                return null;

        }
        public String getDescription() {
            if (this == Residential)
                return "آپارتمان‌ها، برج‌های مسکونی و ...";
            else if (this == Commercial)
                return "پاساژها، مجموعه مغازه‌ها و ...";
            else if (this == Administrative)
                return "ساختمان‌های اداری، شرکت‌ها و ...";
            else
                return null;

        }
    }

    /**
     * toPersioanString returns a label for each role; the empty string in the default branch is
     * what any role without a case would get.
     */
    public enum UserRole {
        admin, tenant,owner,landlord;

        public String toPersioanString() {
            switch (this) {
                case admin:
                    return "مدیر";
                case tenant:
                    return "مستاجر";
                case landlord:
                    return "صاحبخانه";
                case owner:
                    return "مالک";
                default:
                    return "";
            }
        }
    }
    public static String getTableName() {
        return TABLE_NAME;
    }
    public static RuntimeExceptionDao<Building, Integer> getDao(Context context){
        _DatabaseHelper databaseHelper = Static.getHelper(context);
        return databaseHelper.getBuildingDao();
    }
    public static RuntimeExceptionDao<Building, Integer> getDao(){
        _DatabaseHelper databaseHelper = Static.getHelper();
        return databaseHelper.getBuildingDao();
    }

    public static List<Building> all(){
        return getDao().queryForAll();
    }

    /**
     * Returns a building only when exactly one row matches; zero rows, or more than one, give
     * null. Because spBuildingId is the id column, more than one row is not expected.
     */
    public static Building get(long spBuildingId) {
        List<Building> buildings = getBuilding(spBuildingId);
        if (buildings != null && buildings.size() == 1) {
            return buildings.get(0);
        }
        return null;
    }

    public static List<Building> getBuilding(long spBuildingId){
        return getDao().queryForEq(COL_Building_ID,spBuildingId);
    }
    /**
     * If a row with this spBuildingId exists, the loop returns it on its first pass and leaves its
     * stored fields untouched. Otherwise it inserts a copy through create and returns that copy,
     * not the argument.
     */
    public static Building createIfNotExists(Building newbuilding){
        List<Building> buildings = getBuilding(newbuilding.spBuildingId);
        for (Building building : buildings) {
            return building;
        }
         return create(newbuilding);
    }
    /**
     * When no row exists, the argument itself is inserted. Otherwise the stored row takes the
     * argument's title, type, location, budget, unit count, manager, lastUpdate, JSON and
     * unverified-factor count, and update() writes it back under its own spBuildingId.
     */
    public static void createOrUpdate(Building building) {
        if (get (building.spBuildingId) == null){
            getDao().create(building);
        }else {
            Building existingBuilding = get (building.spBuildingId);
            if (existingBuilding == null) {
                getDao().create(building);
            }else {
                existingBuilding.title = building.title;
                existingBuilding.buildingType = building.buildingType;
                existingBuilding.latitude = building.latitude;
                existingBuilding.longitude = building.longitude;
                existingBuilding.budgetCredit = building.budgetCredit;
                existingBuilding.unitCount = building.unitCount;
                existingBuilding.managerUSerId = building.managerUSerId;
                existingBuilding.lastUpdate = building.lastUpdate;
                existingBuilding.jsonObjectString = building.jsonObjectString;
                existingBuilding.notVerifyFactors = building.notVerifyFactors;
                existingBuilding.update();
            }
        }
    }
    /**
     * Builds a fresh instance, so the caller's object is never the one handed to the DAO. isAdmin
     * keeps the default false and context stays null on the copy.
     */
    public static Building create(Building building) {
        Building newBuilding = new Building();
        newBuilding.spBuildingId = building.spBuildingId;
        newBuilding.title = building.title;
        newBuilding.buildingType = building.buildingType;
        newBuilding.latitude = building.latitude;
        newBuilding.longitude = building.longitude;
        newBuilding.budgetCredit = building.budgetCredit;
        newBuilding.unitCount = building.unitCount;
        newBuilding.managerUSerId = building.managerUSerId;
        newBuilding.jsonObjectString = building.jsonObjectString;
        newBuilding.lastUpdate = building.lastUpdate;
        newBuilding.notVerifyFactors = building.notVerifyFactors;

        getDao().create(newBuilding);

        return newBuilding;
    }
    /**
     * A null buildingType must not reach this switch, because switching on a null enum throws
     * NullPointerException. Values without a case fall back to the apartment icon.
     */
    public static int getBuildingIconWithType(BuildingType buildingType){
        switch (buildingType){
            case Residential:
                return R.mipmap.icon_building_apartment_blue;
            case Commercial:
                return R.mipmap.icon_building_shop_blue;
            case Administrative:
                return R.mipmap.icon_building_office_blue;
            default:
                return R.mipmap.icon_building_apartment_blue;
        }
    }
    /**
     * id = true makes this the primary key chosen by the caller. update() and delete() find the
     * row by this value, so it must be set before either is called.
     */
    @DatabaseField(columnName = COL_Building_ID, canBeNull = false, id = true)
    public long spBuildingId = 0;
    @DatabaseField(columnName = COL_BUILDING_TYPE, canBeNull = true)
    public BuildingType buildingType = BuildingType.Residential;
    public int getNotVerifyFactors() {
        return notVerifyFactors;
    }

    public void setNotVerifyFactors(int notVerifyFactors) {
        this.notVerifyFactors = notVerifyFactors;
    }

    @DatabaseField(columnName = COL_NOT_VERIFIED_FACTOR, canBeNull = true)
    public int notVerifyFactors = 0;
    public String getJsonObjectString() {
        return jsonObjectString;
    }

    public void setJsonObjectString(String jsonObjectString) {
        this.jsonObjectString = jsonObjectString;
    }
    /**
     * Kept as raw JSON text; this class stores and copies it without parsing it.
     */
    @DatabaseField(columnName = COL_JSON_DATA, canBeNull = true)
    public String jsonObjectString;
    /**
     * The column is NOT NULL, so title must be set before create or createOrUpdate inserts the
     * row, or the insert fails.
     */
    @DatabaseField(columnName = COL_TITLE, canBeNull = false)
    public String title = null;
    @DatabaseField(columnName = COL_LATITUDE, canBeNull = true)
    public double latitude = 0;
    @DatabaseField(columnName = COL_LONGITUDE, canBeNull = true)
    public double longitude = 0;
    @DatabaseField(columnName = COL_BUDGET_CREDIT, canBeNull = true)
    public String budgetCredit = null;
    @DatabaseField(columnName = COL_UNIT_COUNT, canBeNull = true)
    public int unitCount = 0;
    @DatabaseField(columnName = COL_MANAGER_USER_ID, canBeNull = false)
    public int managerUSerId = 0;
    @DatabaseField(columnName = COL_IS_ADMIN, canBeNull = false)
    public boolean isAdmin = false;
    @DatabaseField(columnName = COL_LAST_UPDATE_BUILDING, canBeNull = true)
    public Date lastUpdate;

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    /**
     * Returns null rather than an empty string when the title is missing or empty.
     */
    @Override
    public String toString() {
        return this.title != null && this.title.length() > 0 ? this.title : null;
    }
    /**
     * Overwrites every persisted column of the row whose spBuildingId matches this object.
     */
    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Loads every building and then deletes each one by its primary key.
     */
    public static void clearAll() {

        for (Building building : Building.all()){
            building.delete();
        }
    }

    public void setManagerUSerId(int managerUSerId) {
        this.managerUSerId = managerUSerId;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setBudgetCredit(String budgetCredit) {
        this.budgetCredit = budgetCredit;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setBuildingType(BuildingType buildingType) {
        this.buildingType = buildingType;
    }
    public void setSpBuildingId(long spBuildingId) {
        this.spBuildingId = spBuildingId;
    }
    /**
     * Has no DatabaseField annotation, so it is never stored, and nothing in this class assigns
     * it.
     */
    Context context;
}
