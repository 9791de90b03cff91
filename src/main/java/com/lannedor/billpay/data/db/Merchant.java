/*
 * Maps a merchant to an ORMLite table keyed by the string spMerchantId, with DAO access through
 * Static.getHelper and an insert-or-update save. Besides the key, it holds a name, a national
 * code, a sheba number and a card image name through plain getters and setters.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = Merchant.TABLE_NAME)
public class Merchant {

    public static final String TABLE_NAME = "tbl_merchant";
    public static final String COL_SP_MERCHANT_ID = "sp_merchant_id";

    /**
     * id = true makes this the primary key, so saving a second object with the same id updates the
     * existing row instead of inserting another.
     */
    @DatabaseField(canBeNull = false, columnName = COL_SP_MERCHANT_ID, id = true)
    public String spMerchantId = "";

    String firsName;
    String lastName;

    String nationalCode;
    String shebaNumber;
    String nationalCardImageName;


    public static RuntimeExceptionDao<Merchant, Integer> getDao(Context context) {
        return Static.getHelper(context).getMerchantDao();
    }
    public static RuntimeExceptionDao<Merchant,Integer> getDao(){
        return  Static.getHelper().getMerchantDao();
    }

    public static List<Merchant> all(){
        return getDao().queryForAll();
    }

    /**
     * Inserts a row if none has this spMerchantId; otherwise it overwrites that row with this
     * object's mapped fields.
     */
    public void createOrUpdate(){
        getDao().createOrUpdate(this);
    }



    public String getFirsName() {
        return firsName;
    }

    public void setFirsName(String firstName) {
        this.firsName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getShebaNumber() {
        return shebaNumber;
    }

    public void setShebaNumber(String shebaNumber) {
        this.shebaNumber = shebaNumber;
    }

    public String getNationalCardImageName() {
        return nationalCardImageName;
    }

    public void setNationalCardImageName(String nationalCardImageName) {
        this.nationalCardImageName = nationalCardImageName;
    }

    public String getSpMerchantId() {
        return spMerchantId;
    }

    public void setSpMerchantId(String spMerchantId) {
        this.spMerchantId = spMerchantId;
    }
}
