/*
 * Maps SMS settings per service-provider city and bill type: a pattern, a required field and an
 * SMS number. Lookups return the first row for a city and bill type, all rows for a city, or all
 * rows for a bill type. create inserts a model the caller has filled through the setters, since
 * the fields are package-private, and clearAll deletes row by row. All DAO access goes through the
 * shared helper held by Static.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = ProvinceSmsData.TABLE_NAME)
public class ProvinceSmsData {
    public static final String TABLE_NAME = "tbl_province_sms_data";
    public static final String COL_ID = "_id";
    public static final String COL_CITY_SP_ID = "city_sp_id";
    public static final String COL_PATTERN = "pattern";
    public static final String COL_REQUIRED_FIELD = "required_field";
    public static final String COL_SMS_NUMBER = "sms_number";
    public static final String COL_BILL_TYPE_ID = "bill_type_id";

    @DatabaseField(generatedId = true, columnName = ProvinceSmsData.COL_ID)
    public int ID = 0;

    @DatabaseField(canBeNull = false, columnName = ProvinceSmsData.COL_CITY_SP_ID)
    int citySpId = 0;

    /**
     * Nullable in the schema, but the Java field is a primitive starting at 0, so an unset bill
     * type is written as 0.
     */
    @DatabaseField(canBeNull = true, columnName = ProvinceSmsData.COL_BILL_TYPE_ID)
    int billTypeId = 0;

    @DatabaseField(canBeNull = true, columnName = ProvinceSmsData.COL_PATTERN)
    String pattern = null;

    @DatabaseField(canBeNull = true, columnName = ProvinceSmsData.COL_REQUIRED_FIELD)
    String requiredField = null;

    @DatabaseField(canBeNull = true, columnName = ProvinceSmsData.COL_SMS_NUMBER)
    String smsNumber = null;

    public static RuntimeExceptionDao<ProvinceSmsData,Integer>getDao(Context context){
        return Static.getHelper(context).getProvinceSmsDataRuntimeDao();
    }

    public static RuntimeExceptionDao<ProvinceSmsData,Integer> getDao(){

        return Static.getHelper().getProvinceSmsDataRuntimeDao();
    }

    public static List<ProvinceSmsData> all(){
        return getDao().queryForAll();
    }

    /**
     * Inserts the given instance and returns it with its generated ID filled in.
     */
    public static ProvinceSmsData create(ProvinceSmsData model){
        getDao().create(model);
        return model;
    }

    /**
     * First row with both the city id and the bill type, or null; unlike Province.get, a
     * SQLException reaches the caller.
     */
    public static ProvinceSmsData get(int citySpId,int billTypeId) throws SQLException {
        return getDao()
                        .queryBuilder()
                        .where()
                        .eq(ProvinceSmsData.COL_CITY_SP_ID, citySpId)
                        .and()
                        .eq(ProvinceSmsData.COL_BILL_TYPE_ID,billTypeId)
                        .queryForFirst();
    }

    /**
     * The literal column equals COL_CITY_SP_ID; empty list when the city has no rows.
     */
    public static List<ProvinceSmsData> getBycitySpID(int CityID){
        return(getDao().queryForEq("city_sp_id",CityID));
    }

    /**
     * A one-argument overload, so it cannot clash with get(int,int); an int argument widens to
     * long here.
     */
    public static List<ProvinceSmsData> get(long billTypeId){
        return getDao().queryForEq("bill_type_id", billTypeId);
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
     * Loads every row, then issues one delete per row; an empty table makes no delete calls.
     */
    public static void clearAll(){
        List<ProvinceSmsData> rows= all();
        for(ProvinceSmsData row:rows){
            row.delete();
        }
    }

    public void delete(){
        getDao().delete(this);
    }


}
