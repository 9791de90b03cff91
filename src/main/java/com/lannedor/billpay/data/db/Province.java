/*
 * Maps a province row linking a company code and bill id to a service-provider city id and city
 * name. Static lookups return the provinces of a city, the first row for a company code plus bill
 * id, or all rows; create and delete act on the instance through the shared helper held by Static.
 * toString returns the city name, so the object shows as that name wherever it is rendered as
 * text.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = Province.TABLE_NAME)
public class Province {
    public static final String TABLE_NAME = "tbl_province";
    public static final String COL_ID = "_id";
    public static final String COL_COMPANY_CODE = "company_code";
    public static final String COL_BILL_ID = "bill_id";
    public static final String COL_SP_CITY_ID = "sp_city_id";
    public static final String COL_CITY_NAME = "city_name";

    public Province(){
        super();
    }

    /**
     * Argument order is company code, bill id, city id, name; ID stays 0 until create fills in the
     * generated value.
     */
    public Province(int companyCode, int bill_Id, int cityId, String name) {
        super();
        this.companyCode = companyCode;
        billId = bill_Id;
        spCityId = cityId;
        cityName = name;
    }
    @DatabaseField(generatedId = true, columnName = COL_ID)
    public int ID = 0;

    @DatabaseField(canBeNull = false, columnName = Province.COL_COMPANY_CODE)
    public int companyCode = 0;
    @DatabaseField(canBeNull = false, columnName = Province.COL_BILL_ID)
    public int billId = 0;

    @DatabaseField(canBeNull = false, columnName = Province.COL_SP_CITY_ID)
    public int spCityId = 0;
    @DatabaseField(canBeNull = false, columnName = Province.COL_CITY_NAME)
    public String cityName = "";

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }


    public int getSpCityId() {
        return spCityId;
    }

    public void setSpCityId(int spCityId) {
        this.spCityId = spCityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public static RuntimeExceptionDao<Province, Integer> getDao(Context context) {
        return Static.getHelper(context).getProvinceRuntimeDao();
    }

    public static RuntimeExceptionDao<Province, Integer> getDao() {

        return Static.getHelper().getProvinceRuntimeDao();
    }
    /**
     * The literal column name equals COL_SP_CITY_ID; returns every province in that city, or an
     * empty list.
     */
    public static List<Province> get(int cpId) {
        return getDao().queryForEq("sp_city_id", cpId) ;
    }
    /**
     * Returns the first row matching both codes, or null when none match; a SQLException is
     * printed and also ends as null, so callers cannot tell a failure from no match.
     */
    public static Province get(int company_code, int bill_id) {
        Province province = null;
        try {
            province =
                    getDao()
                            .queryBuilder()
                            .where()
                            .eq("bill_id", bill_id)
                            .and()
                            .eq("company_code", company_code)
                            .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  province;
    }

    public void create(){
        getDao().create(this);
    }

    public static List<Province> all() {
        return getDao().queryForAll();
    }
    @Override
    public String toString() {
        return cityName;
    }

    public void delete(){
        getDao().delete(this);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }


}
