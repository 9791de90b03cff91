/*
 * Keeps a set of bill codes in an ORMLite table whose only column is the code itself as primary
 * key. A code counts as present when get returns a non-null row; create adds one, and delete or
 * clearAll remove them.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = DisableSmsBillCode.TABLE_NAME)
public class DisableSmsBillCode {
    public static final String TABLE_NAME = "tbl_disable_sms_bill_code";
    public static final String COL_BILL_CODE = "bill_code";


    /**
     * Serves as both id and only data, so each code can be stored at most once.
     */
    @DatabaseField(columnName = COL_BILL_CODE, canBeNull = false, id = true)
    public long billCode = 0;

    public static RuntimeExceptionDao<DisableSmsBillCode, Long> getDao(final Context context) {
        return Static.getHelper(context).getDisableSmsBillCodeRuntimeDao();
    }

    public static RuntimeExceptionDao<DisableSmsBillCode, Long> getDao() {
        return Static.getHelper().getDisableSmsBillCodeRuntimeDao();
    }

    /**
     * Inserts without checking first; storing a code already present makes the DAO call fail, and
     * RuntimeExceptionDao reports that as an unchecked exception.
     */
    public void create() {
        getDao().create(this);
    }

    public static List<DisableSmsBillCode> all() {
        return getDao().queryForAll();
    }

    public void delete() {
        getDao().delete(this);
    }

    /**
     * Returns null when the code isn't stored.
     */
    public static DisableSmsBillCode get(long billCode) {
        return getDao().queryForId(billCode);
    }

    public static void clearAll() {
        for (DisableSmsBillCode disableSmsBillCode : all()) {
            disableSmsBillCode.delete();
        }
    }

    public long getBillCode() {
        return billCode;
    }

    public void setBillCode(long billCode) {
        this.billCode = billCode;
    }
}
