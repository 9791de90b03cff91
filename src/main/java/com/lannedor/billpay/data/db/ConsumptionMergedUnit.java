package com.lannedor.billpay.data.db;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * Consumption figures of one company's bill attached to a house (merged unit): the house's own
 * bill, or with share set the building's bill that its units share. A house has at most one row
 * per company and share.
 */
@DatabaseTable(tableName = ConsumptionMergedUnit.TABLE_NAME)
public class ConsumptionMergedUnit {
    public static final String TABLE_NAME = "tbl_consumption_merged_unit";

    public static final String COL_ID = "_id";
    public static final String COL_SP_MERGED_UNIT_ID = "sp_merged_unit_id";
    public static final String COL_BILL_TYPE = "bill_type";
    public static final String COL_IS_SHARE = "is_share";
    public static final String COL_VALUE = "value";
    public static final String COL_AVERAGE = "average";
    public static final String COL_P1 = "p1";
    public static final String COL_P6 = "p6";

    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    @DatabaseField(canBeNull = false, columnName = COL_SP_MERGED_UNIT_ID)
    public long spMergedUnitId = 0;

    @DatabaseField(canBeNull = false, columnName = COL_BILL_TYPE)
    public Bill.BillCompany company = Bill.BillCompany.Water;

    @DatabaseField(canBeNull = false, columnName = COL_IS_SHARE)
    public boolean share = false;

    @DatabaseField(canBeNull = false, columnName = COL_VALUE)
    public double value = 0;

    @DatabaseField(canBeNull = false, columnName = COL_AVERAGE)
    public double average = 0;

    /**
     * The lowest (point1) and highest (point6) consumption of the range the value is shown in.
     */
    @DatabaseField(canBeNull = false, columnName = COL_P1)
    public double point1 = 0;

    @DatabaseField(canBeNull = false, columnName = COL_P6)
    public double point6 = 0;

    public static RuntimeExceptionDao<ConsumptionMergedUnit, Integer> getDao() {
        return Static.getHelper().getConsumptionMergedUnitDao();
    }

    public static List<ConsumptionMergedUnit> all() {
        return getDao().queryForAll();
    }

    /**
     * The house's row for this company, its own (share false) or the building's (share true);
     * null when there is none or the query fails.
     */
    public static ConsumptionMergedUnit get(Bill.BillCompany company, long spMergedUnitId, boolean share) {
        try {
            return getDao().queryBuilder().where().eq(COL_BILL_TYPE, company)
                    .and().eq(COL_SP_MERGED_UNIT_ID, spMergedUnitId)
                    .and().eq(COL_IS_SHARE, share).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the figures over the house's row of the same company and share, or adds the row when
     * there is none yet. Returns the stored row.
     */
    public static ConsumptionMergedUnit createOrUpdate(ConsumptionMergedUnit consumption) {
        ConsumptionMergedUnit result = get(consumption.company, consumption.spMergedUnitId, consumption.share);
        if (result == null) {
            getDao().create(consumption);
            return consumption;
        }
        result.setValue(consumption.value);
        result.setAverage(consumption.average);
        result.setPoint1(consumption.point1);
        result.setPoint6(consumption.point6);
        getDao().update(result);
        return result;
    }

    public static void clearAll() {
        for (ConsumptionMergedUnit consumption : all()) {
            consumption.delete();
        }
    }

    public void delete() {
        getDao().delete(this);
    }

    public void setSpMrgedUnitId(long spMergedUnitId) {
        this.spMergedUnitId = spMergedUnitId;
    }

    public Bill.BillCompany getCompany() {
        return company;
    }

    public void setCompany(Bill.BillCompany company) {
        this.company = company;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getPoint1() {
        return point1;
    }

    public void setPoint1(double point1) {
        this.point1 = point1;
    }

    public double getPoint6() {
        return point6;
    }

    public void setPoint6(double point6) {
        this.point6 = point6;
    }
}
