/*
 * Stores SMS sender numbers as rows of the valid-number table through ORMLite, with static helpers
 * that add a number, list all numbers and clear the table. Each row holds just a generated id and
 * the number string, and every static helper reaches the DAO through the context-free getDao.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = SmsValidNumber.TABLE_NAME)
public class SmsValidNumber {

    /*
    * Table Name
    * */
    public static final String TABLE_NAME = "tbl_sms_valid_number";
    /**
     * Table Columns
     */
    public static final String COL_ID = "_id";
    public static final String COL_NUMBER = "number";

    /**
     * Generated by the database on insert; 0 on a new object until create runs.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    public int id = 0;
    @DatabaseField(columnName = COL_NUMBER, canBeNull = true)
    String number;

    public static RuntimeExceptionDao<SmsValidNumber, Integer> getDao(Context context) {
        return Static.getHelper(context).getSmsValidNumberRuntimeDao();
    }

    /**
     * Writes the helper and its DAO to the debug log before returning the DAO, so
     * Static.getHelper() is called three times on each call.
     */
    public static RuntimeExceptionDao<SmsValidNumber, Integer> getDao() {
        Log.d("Static.getHelper()", Static.getHelper() + "");
        Log.d("getSmsValidNumber", Static.getHelper().getSmsValidNumberRuntimeDao() + "");
        return Static.getHelper().getSmsValidNumberRuntimeDao();
    }

    //create
    public static SmsValidNumber create(SmsValidNumber number) {
        // Inserts the row and returns the same object, now holding its generated id.
        getDao().create(number);
        return number;
    }

    //All numbers
    public static List<SmsValidNumber> all() {
        return getDao().queryForAll();
    }

    /**
     * @use clear all valid sms numbers
     */
    public static void clearAll() {
        // Loads all rows, then deletes them one by one; an empty table does nothing.
        for (SmsValidNumber sms : all()) {
            sms.delete();
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * @use delete this number
     */
    public void delete() {
        // Deletes the row whose id matches this object, so the object must come from the table or
        // from create.
        getDao().delete(this);
    }
}
