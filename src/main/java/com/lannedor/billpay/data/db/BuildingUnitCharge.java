/*
 * Maps charges assigned to building units to an ORMLite table, with a local generated id and a
 * separate server id, spChargeId. Queries select charges by server id, by category, by merged
 * unit, or by building. The building query goes through BuildingUnits to find each charge's
 * building, because the charge's own buildingId is not consulted. getJsonString turns charges into
 * JSON request bodies through one of two private payload classes, chosen by whether the charges
 * are new or being updated. createOrUpdate merges an incoming charge into the stored row that has
 * the same spChargeId.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = BuildingUnitCharge.TABLE_NAME)
public class BuildingUnitCharge implements Serializable {
    public static final String TABLE_NAME = "tbl_charges";


    public static final String COL_BUILDING_ID = "building_id";
    public static final String COL_CATEGORY_ID = "category_id";
    public static final String COL_ID = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_AMOUNT = "amount";
    public static final String COL_SP_ID = "sp_id";
    public static final String COL_UNIT_ID = "sp_unit_id";
    public static final String COL_CHARGE_TYPE = "charge_type";
    public static final String COL_START_MONTH = "start_month";
    public static final String COL_START_YEAR = "start_year";
    public static final String COL_PAY_PERIOD = "pay_period";
    public static final String COL_PAY_DAY = "pay_day";
    public static final String COL_DEADLINE_DAY = "deadline_day";

    /**
     * A local key the database assigns on insert, unrelated to the server's spChargeId.
     * createOrUpdate copies it between objects so that updates reach the right row.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, generatedId = true)
    public long id = 0;

    /**
     * Defaults to -1 and is stored as given; the building-level queries here ignore it and match
     * through the unit instead.
     */
    @DatabaseField(columnName = COL_BUILDING_ID, canBeNull = false)
    public long buildingId = -1;

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Defaults to -1. allCategories skips only categoryId 0, so charges that keep the -1 default
     * still form a category of their own.
     */
    @DatabaseField(columnName = COL_CATEGORY_ID, canBeNull = true)
    public long categoryId = -1;
    @DatabaseField(columnName = COL_TITLE, canBeNull = true)
    public String title;
    /**
     * Stored as text and sent unchanged in the new-charge payload.
     */
    @DatabaseField(columnName = COL_AMOUNT, canBeNull = true)
    public String amount = null;


    public long getSpChargeId() {
        return spChargeId;
    }

    public void setSpChargeId(long spChargeId) {
        this.spChargeId = spChargeId;
    }

    /**
     * The server's identifier. get and createOrUpdate find stored charges by this value, not by
     * id.
     */
    @DatabaseField(columnName = COL_SP_ID, canBeNull = false)
    public long spChargeId = 0;
    @DatabaseField(columnName = COL_UNIT_ID, canBeNull = false)
    public long spUnitId = 0;
    /**
     * NOT NULL column, so payPeriod must be set before create or createOrUpdate inserts a new row.
     */
    @DatabaseField(columnName = COL_PAY_PERIOD, canBeNull = false)
    public String payPeriod;
    @DatabaseField(columnName = COL_CHARGE_TYPE, canBeNull = true)
    public ChargeType chargeType;
    @DatabaseField(columnName = COL_PAY_DAY, canBeNull = true)
    public String payDay;
    @DatabaseField(columnName = COL_START_YEAR, canBeNull = true)
    public int startYear;
    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }
    @DatabaseField(columnName = COL_START_MONTH, canBeNull = true)
    public int startMonth;
    @DatabaseField(columnName = COL_DEADLINE_DAY, canBeNull = true)
    public String deadlineDay;

    public void setChargeType(ChargeType chargeType) {
        this.chargeType = chargeType;
    }

    /**
     * Stored by constant name. toString and getDescription send any constant other than
     * buildingCharge and installments to the others text.
     */
    public enum ChargeType {
        buildingCharge, //شارژ ساختمانی
        installments, // اقساط
        others; // سایر

        public String toString() {
            if (this == buildingCharge)
                return "شارژ ساختمانی";
            else if (this == installments)
                return "اقساط";
            else
                return "سایر";
        }

        /**
         * Returns the same icon for every charge type.
         */
        public int getIcon() {

                return  R.mipmap.bottom_sheet_icon_budget_type_other;

        }
        public String getDescription() {
            if (this == buildingCharge)
                return "شارژ ثابت ماهانه و ...";
            else if (this == installments)
                return "اقساط آب و فاضلاب، وام‌های ساختمانی و ...";
            else
                return "هزینه‌های ثابت ماهانه ساختمان";
        }
    }

    public static RuntimeExceptionDao<BuildingUnitCharge, Integer> getDao(Context context) {
        _DatabaseHelper databaseHelper = Static.getHelper(context);
        return databaseHelper.getBuildingUnitChargeDao();
    }

    public static RuntimeExceptionDao<BuildingUnitCharge, Integer> getDao() {
        _DatabaseHelper databaseHelper = Static.getHelper();
        return databaseHelper.getBuildingUnitChargeDao();
    }

    public static List<BuildingUnitCharge> all() {
        return getDao().queryForAll();
    }

    /**
     * After create, ORMLite has written the generated key into id, so the returned object can be
     * used at once with update or delete.
     */
    public BuildingUnitCharge create() {
        getDao().create(this);
        return this;
    }

    /**
     * Returns a charge only when exactly one row has this spChargeId; none or several give null.
     */
    public static BuildingUnitCharge get(Long spId) {
        List<BuildingUnitCharge> buildingUnitCharges = getDao().queryForEq(COL_SP_ID, spId);
        if (buildingUnitCharges != null && buildingUnitCharges.size() == 1) {
            return buildingUnitCharges.get(0);
        }
        return null;
    }


    /**
     * Every stored charge with this categoryId, in whatever order the query returns them.
     */
    public static List<BuildingUnitCharge> getGroup(Long categoryId) {
        return getDao().queryForEq(COL_CATEGORY_ID, categoryId);
    }

    public void delete() {
        getDao().delete(this);
    }

    public void update() {
        getDao().update(this);
    }

    /**
     * Loads every stored charge and looks up its unit with BuildingUnits.get, one lookup per
     * charge. A charge is kept when that unit's buildingId equals the building's spBuildingId, and
     * charges whose unit is not found are left out. For example, with three stored charges whose
     * units belong to buildings 4, 9 and 4, asking for building 4 returns the first and third
     * charges.
     */
    public static List<BuildingUnitCharge> getBuildinAllCharges(Building building) {
        List<BuildingUnitCharge> buildingUnitChargeList = new ArrayList<>();
        for (BuildingUnitCharge charge : BuildingUnitCharge.all()) {
            BuildingUnits units = BuildingUnits.get(charge.spUnitId);
            if (units != null) {
                if (units.buildingId == building.spBuildingId) {
                    buildingUnitChargeList.add(charge);
                }
            }
        }
        return buildingUnitChargeList;
    }

    /**
     * Compares spUnitId directly with the merged unit's id, with no BuildingUnits lookup.
     */
    public static List<BuildingUnitCharge> getBuildinChargesof(MergedUnit mergedUnit) {
        List<BuildingUnitCharge> buildingUnitChargeList = new ArrayList<>();
        for (BuildingUnitCharge charge : BuildingUnitCharge.all()) {
            if (charge.spUnitId == mergedUnit.spMergedUnitId) {
                buildingUnitChargeList.add(charge);
            }
        }
        return buildingUnitChargeList;
    }

    /**
     * Collects the distinct categoryId values of the building's charges in the order they are
     * first seen. The list's contains check makes this quadratic in the number of charges.
     */
    private static ArrayList<Long> allCategoryId(Building building) {
        ArrayList<Long> categroies = new ArrayList();
        for (BuildingUnitCharge charge : BuildingUnitCharge.getBuildinAllCharges(building)) {
            if (!categroies.contains(charge.categoryId)) {
                categroies.add(charge.categoryId);
            }
        }
        return categroies;
    }


    /**
     * For each distinct category id other than 0, takes the first stored charge of that category
     * as its representative. in() with a single value acts as an equality test. For categories [5,
     * 0, 7] the result holds one charge from category 5 and one from category 7. If any query
     * throws, the whole method returns null instead of a partial list.
     */
    public static List<BuildingUnitCharge> allCategories(Building building) {
        List<BuildingUnitCharge> gategories = new ArrayList<>();
        for (Long categoryId : allCategoryId(building)) {
            try {
                if (categoryId != 0)
                gategories.add(getDao().queryBuilder().where().in(BuildingUnitCharge.COL_CATEGORY_ID, categoryId).query().get(0));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return gategories;
    }

    /**
     * Gives the same rows as getGroup, but returns null instead of a list when the query throws
     * SQLException.
     */
    public static List<BuildingUnitCharge> filterWith(long categoryID) {
        try {
            return getDao().queryBuilder().where().in(BuildingUnitCharge.COL_CATEGORY_ID, categoryID).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads every charge and deletes each one by its generated id.
     */
    public static void clearAll() {

        for (BuildingUnitCharge charge : BuildingUnitCharge.all()) {
            charge.delete();
        }
    }


    public void setSpUnitId(long spUnitId) {
        this.spUnitId = spUnitId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPayPeriod(String payPeriod) {
        this.payPeriod = payPeriod;
    }

    public void setPayDay(String payDay) {
        this.payDay = payDay;
    }

    public void setDeadlineDay(String deadlineDay) {
        this.deadlineDay = deadlineDay;
    }

    /**
     * Its field names are already lower case with underscores, so Gson's naming policy writes them
     * as JSON keys unchanged. chargeType must be non-null, because the constructor calls name() on
     * it.
     */
    private static class SendCharge {
        public String title = "";
        public String type = "";
        public long building_unit_id = 0;
        public String amount = "";
        public String start_month = "";
        public String start_year = "";
        public String period_month = "";
        public String job_day = "";
        public String deadline_day = "";

        public SendCharge(BuildingUnitCharge buildingUnitCharge) {
            this.title = buildingUnitCharge.title;
            this.type = buildingUnitCharge.chargeType.name();
            this.building_unit_id = buildingUnitCharge.spUnitId;
            this.amount = buildingUnitCharge.amount;
            this.start_month = String.valueOf(buildingUnitCharge.startMonth);
            this.start_year = String.valueOf(buildingUnitCharge.startYear);
            this.period_month = buildingUnitCharge.payPeriod;
            this.job_day = buildingUnitCharge.payDay;
            this.deadline_day = buildingUnitCharge.deadlineDay;
        }
    }

    /**
     * Leaves out amount and adds group_id, taken from categoryId, and
     * building_unit_share_fixed_id, taken from spChargeId, so the receiver can find the existing
     * charge.
     */
    private static class SendChargeUpdateMode {
        public String title = "";
        public String type = "";
        public long building_unit_id = 0;
        public String start_month = "";
        public String start_year = "";
        public String period_month = "";
        public String job_day = "";
        public String deadline_day = "";
        public long group_id = 0;
        public long building_unit_share_fixed_id = 0;

        public SendChargeUpdateMode(BuildingUnitCharge buildingUnitCharge) {
            this.title = buildingUnitCharge.title;
            this.type = buildingUnitCharge.chargeType.name();
            this.building_unit_id = buildingUnitCharge.spUnitId;
            this.start_month = String.valueOf(buildingUnitCharge.startMonth);
            this.start_year = String.valueOf(buildingUnitCharge.startYear);
            this.period_month = buildingUnitCharge.payPeriod;
            this.job_day = buildingUnitCharge.payDay;
            this.deadline_day = buildingUnitCharge.deadlineDay;
            this.group_id = buildingUnitCharge.categoryId;
            this.building_unit_share_fixed_id = buildingUnitCharge.spChargeId;
        }
    }

    /**
     * Returns one JSON string per charge, in input order, and an empty list for empty input. Gson
     * leaves out null fields by default, so a charge with no payDay has no job_day key. Integer
     * months are sent as text, so startMonth 3 becomes "start_month":"3".
     */
    public static ArrayList<String> getJsonString(List<BuildingUnitCharge> buildingUnitCharges, boolean isUpdateMode) {
        ArrayList<String> result = new ArrayList<>();
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        if (!isUpdateMode) {
            for (BuildingUnitCharge buildingUnitCharge : buildingUnitCharges) {
                result.add(gson.toJson(new SendCharge(buildingUnitCharge)));
            }
        } else {
            for (BuildingUnitCharge buildingUnitCharge : buildingUnitCharges) {
                result.add(gson.toJson(new SendChargeUpdateMode(buildingUnitCharge)));
            }
        }
        return result;
    }

    /**
     * The update path writes the argument under existingCharge's generated id. Duplicate server IDs
     * make get return null, so another row is inserted.
     */
    public static BuildingUnitCharge createOrUpdate(BuildingUnitCharge buildingUnitCharge) {
        BuildingUnitCharge existingCharge = BuildingUnitCharge.get(buildingUnitCharge.spChargeId);
        if (existingCharge == null) {
            getDao().create(buildingUnitCharge);
            return buildingUnitCharge;
        }
        // Taking the stored row's generated id makes update() overwrite that row with every field
        // of the argument, including any defaults the caller left unset, such as categoryId -1.
        buildingUnitCharge.id = existingCharge.id;
        buildingUnitCharge.update();
        return buildingUnitCharge;
    }
}
