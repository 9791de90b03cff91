/*
 * Maps each row of the province SMS table to an ORMLite entity and gives static helpers that reach
 * the table through the DAO from Static's database helper. Lookups filter rows on the city_sp_id
 * column, the bill_type_id column, or both, while create, delete and clearAll change rows. Every
 * static helper goes through the context-free getDao overload, so Static.getHelper() must already
 * be able to return the helper before any of them is called.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = ProvinceSmsDataDisable.TABLE_NAME)
public class ProvinceSmsDataDisable {

    public static final String TABLE_NAME = "tbl_province_sms_data_disable";
    public static final String COL_ID = "_id";
    public static final String COL_PATTERN = "pattern";
    public static final String COL_SMS_NUMBER = "sms_number";
    public static final String COL_CITY_SP_ID = "city_sp_id";
    public static final String COL_REQUIRED_FIELD = "required_field";
    public static final String COL_BILL_TYPE_ID = "bill_type_id";

    /**
     * Table columns
     */

    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int ID = 0;
    /**
     * Declared not-null, so every row must carry a city id; because the field is a primitive int,
     * an unset value is stored as 0, not as null.
     */
    @DatabaseField(columnName = COL_CITY_SP_ID, canBeNull = false)
    int citySpId;
    @DatabaseField(columnName = COL_BILL_TYPE_ID, canBeNull = true)
    int billTypeId;
    @DatabaseField(columnName = COL_REQUIRED_FIELD, canBeNull = true)
    String requiredField;
    @DatabaseField(columnName = COL_PATTERN, canBeNull = true)
    String pattern;
    @DatabaseField(columnName = COL_SMS_NUMBER, canBeNull = true)
    String smsNumber;

    /*Dao*/
    public static RuntimeExceptionDao<ProvinceSmsDataDisable, Integer> getDao(Context context) {
        return Static.getHelper(context).getProvinceSmsDataDisableRuntimeDao();
    }

    public static RuntimeExceptionDao<ProvinceSmsDataDisable, Integer> getDao() {
        return Static.getHelper().getProvinceSmsDataDisableRuntimeDao();
    }

    //All rows
    public static List<ProvinceSmsDataDisable> all() {
        // Loads every row into one in-memory list, which is empty when the table has no rows.
        return getDao().queryForAll();
    }

    //create
    public static ProvinceSmsDataDisable create(ProvinceSmsDataDisable item) {
        // Inserts the row and returns the same instance, whose ID now holds the generated key.
        getDao().create(item);
        return item;
    }

    /**
     * Builds WHERE city_sp_id = ? AND bill_type_id = ?; queryForFirst gives the first match, or
     * null when no row matches. The builder throws a checked SQLException, so callers must handle
     * it.
     */
    public static ProvinceSmsDataDisable get(int citySpId, int billTypeId) throws SQLException {
        return ProvinceSmsDataDisable.getDao().queryBuilder().where().eq(COL_CITY_SP_ID, citySpId).and().eq(COL_BILL_TYPE_ID, billTypeId).queryForFirst();
    }

    public static List<ProvinceSmsDataDisable> getBycitySpID(int cityID) {
        // Returns every row whose city_sp_id equals the argument, or an empty list when none
        // match.
        return ProvinceSmsDataDisable.getDao().queryForEq(COL_CITY_SP_ID, cityID);
    }

    /**
     * A single int argument also lands here, widened to long, so get(5) returns all rows with bill
     * type 5.
     */
    public static List<ProvinceSmsDataDisable> get(long billTypeId) {
        return ProvinceSmsDataDisable.getDao().queryForEq(COL_BILL_TYPE_ID, billTypeId);
    }

    public int getCitySpId() {
        return citySpId;
    }

    public void setCitySpId(int citySpId) {
        this.citySpId = citySpId;
    }

    public void setBillTypeId(int billTypeId) {
        this.billTypeId = billTypeId;
    }

    public String getRequiredField() {
        return requiredField;
    }

    public void setRequiredField(String requiredField) {
        this.requiredField = requiredField;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    /**
     * @use clear all rows
     */
    public static void clearAll() {
        // Reads the whole table first, then issues one delete per row; an empty table does
        // nothing.
        for (ProvinceSmsDataDisable i : all()) {
            i.delete();
        }
    }

    /**
     * @use delete this row
     */
    public void delete() {
        // ORMLite deletes by the ID field, so this object must come from a query or from create.
        getDao().delete(this);
    }
}
