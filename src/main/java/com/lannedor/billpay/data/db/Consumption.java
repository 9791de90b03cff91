/*
 * Stores per-bill consumption figures (a value, an average and six point values) in an ORMLite
 * table with a generated id, tagged by billing company and by the house they belong to. Rows are
 * found by bill id through getfromBillSpId, or by house id and HouseType through the query-builder
 * overloads; createOrUpdate and getTrackConsumption sit on top of getfromBillSpId. HouseType says
 * whether HouseID refers to a building or a merged unit, and deleteConsumptiosOf removes the rows
 * of one merged unit.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = Consumption.TABLE_NAME)
public class Consumption implements Serializable {
    public static final String TABLE_NAME = "tbl_consumption";

    public static final String COL_ID = "_id";
    public static final String COL_HOUSE_ID = "house_id";
    public static final String COL_HOUSE_TYPE = "house_type";
    public static final String COL_BILL_CODE = "bill_code";
    public static final String COL_BILL_TYPE = "bill_type";
    public static final String COL_VALUE = "value";
    public static final String COL_AVERAGE = "average";
    public static final String COL_P1 = "p1";
    public static final String COL_P2 = "p2";
    public static final String COL_P3 = "p3";
    public static final String COL_P4 = "p4";
    public static final String COL_P5 = "p5";
    public static final String COL_P6 = "p6";


    /**
     * Generated by the database on create, so new instances carry 0 until stored; the lookups here
     * go by bill id or house instead.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    @DatabaseField(canBeNull = false, columnName = COL_HOUSE_ID)
    public long HouseID = 0;

    /**
     * Defaults to Water when not set.
     */
    @DatabaseField(canBeNull = false, columnName = COL_BILL_TYPE)
    public Bill.BillCompany company = Bill.BillCompany.Water;

    /**
     * Together with HouseID identifies the owner; the same number can name a building or a merged
     * unit, so the house queries filter on both.
     */
    @DatabaseField(canBeNull = true, columnName = COL_HOUSE_TYPE)
    public HouseType houseType = null;

    /**
     * Bill id that createOrUpdate and getfromBillSpId match on; nothing here enforces uniqueness,
     * so with duplicates only the first row returned is used.
     */
    @DatabaseField(canBeNull = false, columnName = COL_BILL_CODE)
    public long BillSpId = 0;

    @DatabaseField(canBeNull = false, columnName = COL_VALUE)
    public double Value = 0;

    @DatabaseField(canBeNull = false, columnName = COL_AVERAGE)
    public double Average = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P1)
    public double Point1 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P2)
    public double Point2 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P3)
    public double Point3 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P4)
    public double Point4 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P5)
    public double Point5 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P6)
    public double Point6 = 0;

    public static RuntimeExceptionDao<Consumption, Integer> getDao(Context context) {
        return Static.getHelper(context).getConsumptionDao();
    }

    public static RuntimeExceptionDao<Consumption, Integer> getDao() {
        return Static.getHelper().getConsumptionDao();
    }

    public static List<Consumption> all() {
        return getDao().queryForAll();
    }

    public static Consumption get(int id) {
        return getDao().queryForId(id);
    }

    /**
     * Returns the first row with this bill id, or null when none exists; a SQLException from the
     * query builder is passed to the caller.
     */
    public static Consumption getfromBillSpId(long currentBillId) throws SQLException {
        return getDao().queryBuilder().where().eq(COL_BILL_CODE, currentBillId).queryForFirst();
    }

    /**
     * Requires company, house id and house type all to match, and returns the first such row or
     * null.
     */
    public static Consumption get(Bill.BillCompany company, long houseId, HouseType houseType) throws SQLException {

        return getDao().queryBuilder().where().eq(COL_BILL_TYPE, company).and().eq(COL_HOUSE_ID, houseId).and().eq(COL_HOUSE_TYPE, houseType).queryForFirst();
    }

    /**
     * Returns every row for the house regardless of company, or an empty list when none match.
     */
    public static List<Consumption> get(long houseId, HouseType houseType) throws SQLException {
        return getDao().queryBuilder().where().eq(COL_HOUSE_ID, houseId).and().eq(COL_HOUSE_TYPE, houseType).query();
    }

    /**
     * Looks rows up with the merged unit's spMergedUnitId as house id and HouseType.mergedUnit as
     * type, then deletes them one at a time.
     */
    public static void deleteConsumptiosOf(MergedUnit mergedUnit) throws SQLException {
        for (Consumption consumption : Consumption.get(mergedUnit.spMergedUnitId, HouseType.mergedUnit)) {
            consumption.delete();
        }
    }


    /**
     * Upsert keyed on BillSpId. A new bill id inserts the argument itself; an existing row takes
     * only Point1, Point6, Value and Average from the argument and keeps its own HouseID, company,
     * houseType and Point2 to Point5. Any exception is printed and turned into a null return, so
     * null here means the lookup or write failed.
     */
    public static Consumption createOrUpdate(Consumption consumption) {
        try {
            Consumption result = getfromBillSpId(consumption.BillSpId);
            if (result == null) {
                getDao().create(consumption);
                return consumption;
            } else {
                result.setPoint1(consumption.Point1);
                result.setPoint6(consumption.Point6);
                result.setValue(consumption.Value);
                result.setAverage(consumption.Average);
                result.update();
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Goes through the DAO's createOrUpdate, so an instance not yet in the table is inserted.
     */
    public void update() {
        getDao().createOrUpdate(this);
    }

    public void create() {
        getDao().create(this);
    }

    /**
     * Gives the same result as getfromBillSpId, but a SQLException is printed and reported as
     * null, the same value as when no row exists.
     */
    public static Consumption getTrackConsumption(long billSpId) {
        Consumption result = null;
        try {
            result = getfromBillSpId(billSpId);
            if (result != null) {
                return result;
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getSpBillId() {
        return BillSpId;
    }

    public void setSpBillId(long billId) {
        this.BillSpId = billId;
    }

    public double getValue() {
        return Value;
    }

    public void setValue(double value) {
        Value = value;
    }

    public double getAverage() {
        return Average;
    }

    public void setAverage(double average) {
        Average = average;
    }

    public double getPoint1() {
        return Point1;
    }

    public void setPoint1(double point1) {
        Point1 = point1;
    }

    public double getPoint6() {
        return Point6;
    }

    public void setPoint6(double point6) {
        Point6 = point6;
    }

    public long getHouseID() {
        return HouseID;
    }

    public void setHouseID(long houseId) {
        this.HouseID = houseId;
    }

    public Bill.BillCompany getCompany() {
        return company;
    }

    public void setCompany(Bill.BillCompany billCompany) {
        this.company = billCompany;
    }

    /**
     * Deletes row by row, one delete call per loaded row.
     */
    public static void clearAll() {
        for (Consumption consumption : all()) {
            consumption.delete();
        }
    }

    public HouseType getHouseType() {
        return houseType;
    }

    public void setHouseType(final HouseType houseType) {
        this.houseType = houseType;
    }

    public void delete() {
        getDao().delete(this);
    }

    /**
     * Tells which table's id HouseID holds.
     */
    public enum HouseType {
        building,
        mergedUnit
    }
}
