package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * Each row ties one bill code to the date it was enabled, with optional area and province details.
 * Table and column names come from the constants below, so renaming a constant renames the column.
 */
@DatabaseTable(tableName = EnablingBill.TABLE_NAME)
public class EnablingBill {

    public static final String COL_BILL_CODE = "bill_code";
    public static final String COL_ENABLING_DATE = "enabling_date";
    public static final String COL_AREA_CODE = "area_code";
    public static final String COL_AREA_NAME = "area_name";
    public static final String COL_PROVINCE_NAME = "province_name";
    public static final String COL_ID = "_id";
    public static final String TABLE_NAME = "tbl_enabling_bill";

    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;

    @DatabaseField(columnName = COL_BILL_CODE, canBeNull = false)
    public long BillCode = 0;

    @DatabaseField(columnName = COL_ENABLING_DATE, canBeNull = false)
    public Date EnablingDate = null;

    @DatabaseField(columnName = COL_AREA_CODE, canBeNull = true)
    public int AreaCode = 0;

    @DatabaseField(columnName = COL_AREA_NAME, canBeNull = true)
    public String AreaName = null;

    @DatabaseField(columnName = COL_PROVINCE_NAME, canBeNull = true)
    public String ProvinceName = null;

    public EnablingBill() {
    }

    public static RuntimeExceptionDao<EnablingBill, Integer> getDao(Context context) {
        return Static.getHelper(context).getEnablingBillDao();
    }

    /**
     * All static helpers in this class use this context-free helper, not the overload above.
     */
    public static RuntimeExceptionDao<EnablingBill, Integer> getDao() {
        return Static.getHelper().getEnablingBillDao();
    }

    /**
     * @return all enablingBill
     */
    public static List<EnablingBill> all() {
        List<EnablingBill> enablingBillList = getDao().queryForAll();
        return enablingBillList;
    }

    /**
     * @param ID of enablingBill
     * @return bill for specific ID
     */
    public static EnablingBill get(int ID) {
        EnablingBill enablingBill = getDao().queryForId(ID);
        return enablingBill;
    }

    /**
     * get EnablingBill for specific BillCode if not exists return null
     *
     * @param BillCode :long
     * @return :EnablingBill
     */
    public static EnablingBill get(long BillCode) {
        List<EnablingBill> enablingBills = getEnablingBills(BillCode);
        if (enablingBills != null && enablingBills.size() == 1) {
            return enablingBills.get(0);
        } else {
            return null;
        }
    }

    /**
     * get all EnablingBill for specific BillCode
     *
     * @param BillCode :long
     * @return :list of EnablingBill
     */
    public static List<EnablingBill> getEnablingBills(long BillCode) {
        List<EnablingBill> enablingBill = getDao().queryForEq(COL_BILL_CODE, BillCode);
        return enablingBill;
    }

    /**
     * create new EnablingBill if not exists else return exist EnablingBill
     *
     * @param BillCode :long
     * @return :EnablingBill
     */
    public static EnablingBill createIfNotExists(long BillCode) {

        List<EnablingBill> enablingBills = getEnablingBills(BillCode);

        for (EnablingBill bill : enablingBills) {
            return bill;
        }

        EnablingBill enablingBill = create(BillCode, new Date(), getAreaCode(BillCode), getAreaName(BillCode), getProvinceName(BillCode));

        return enablingBill;

    }

    /**
     * create new EnablingBill if not exists else return exist EnablingBill
     *
     * @param BillCode      :long
     * @param enablingdate  :Date
     * @param areaCode      :int
     * @param areaName      :String
     * @param provinceName: String
     * @return :EnablingBill
     */
    public static EnablingBill createIfNotExists(long BillCode, Date enablingdate, int areaCode, String areaName, String provinceName) {

        List<EnablingBill> enablingBills = getEnablingBills(BillCode);

        for (EnablingBill bill : enablingBills) {
            return bill;
        }

        // Missing inputs are filled in before insert: a null date becomes now, while an area code
        // of 0 and null or empty names count as absent and are looked up by bill code.
        if (enablingdate == null)
            enablingdate = new Date();

        if (areaCode == 0)
            areaCode = getAreaCode(BillCode);

        if (areaName == null || areaName.equalsIgnoreCase(""))
            areaName = getAreaName(BillCode);

        if (provinceName == null || provinceName.equalsIgnoreCase(""))
            provinceName = getProvinceName(BillCode);

        EnablingBill enablingBill = create(BillCode, enablingdate, areaCode, areaName, provinceName);

        return enablingBill;

    }

    /**
     * create and store a new EnablingBill
     *
     * @param BillCode      :long
     * @param enablingdate  :Date
     * @param areaCode      :int
     * @param areaName      :String
     * @param provinceName: String
     * @return :EnablingBill
     */
    public static EnablingBill create(long BillCode, Date enablingdate, int areaCode, String areaName, String provinceName) {
        EnablingBill enablingBill = new EnablingBill();
        enablingBill.BillCode = BillCode;
        enablingBill.EnablingDate = enablingdate;
        enablingBill.AreaCode = areaCode;
        enablingBill.AreaName = areaName;
        enablingBill.ProvinceName = provinceName;
        getDao().create(enablingBill);

        return enablingBill;
    }

    /**
     * Update and delete match on ID, so the object must come from a query or from create.
     */
    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }

    private static int getAreaCode(long BillCode) {
        return 0;
    }

    private static String getAreaName(long BillCode) {
        return null;
    }

    private static String getProvinceName(long BillCode) {
        return null;
    }

}
