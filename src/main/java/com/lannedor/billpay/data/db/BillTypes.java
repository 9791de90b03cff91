/*
 * Stores the bill types table through ORMLite and wraps its DAO in static helpers. Rows carry a
 * generated _id and are looked up by type, by type plus company code, or by their apTypeName enum.
 * Every static query and write gets its DAO from the no-argument getDao(), which asks
 * Static.getHelper() with no Context; the Context overload is there for callers that have one.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = BillTypes.TABLE_NAME)
public class BillTypes {
    public static final String TABLE_NAME = "tbl_BillTypes";
    public static final String COL_ID = "_id";
    public static final String TYPE = "type";
    public static final String SP_TYPE = "sp_type";
    public static final String COMPANY_CODE = "company_code";
    public static final String AP_TYPE_NAME = "ap_type_name";

    /**
     * Filled in by the database when a row is inserted and stays 0 on an object that was never
     * stored.
     */
    @DatabaseField(generatedId = true, columnName = COL_ID)
    public int ID = 0;

    @DatabaseField(canBeNull = false, columnName = TYPE)
    public int type = 0;
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    @DatabaseField(canBeNull = false, columnName = SP_TYPE)
    public int spType = 0;

    public int getSpType() {
        return spType;
    }

    public void setSpType(int spType) {
        this.spType = spType;
    }

    /**
     * ORMLite stores an enum field by its constant name by default, so renaming a BillCompany
     * constant leaves old rows unmatched by queryForEq.
     */
    @DatabaseField(canBeNull = false, columnName = AP_TYPE_NAME)
    public Bill.BillCompany apTypeName = Bill.BillCompany.Other;

    public Bill.BillCompany getApTypeName() {
        return apTypeName;
    }

    @DatabaseField(canBeNull = false, columnName = COMPANY_CODE)
        public int companyCode = 0;
    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setApTypeName(Bill.BillCompany apTypeName) {
        this.apTypeName = apTypeName;
    }

    public static RuntimeExceptionDao<BillTypes, Integer> getDao(Context context){
        _DatabaseHelper databaseHelper = Static.getHelper(context);
        return databaseHelper.getBillTypesRuntimeDao();
    }
    public static RuntimeExceptionDao<BillTypes, Integer> getDao(){
        _DatabaseHelper databaseHelper = Static.getHelper();
        return databaseHelper.getBillTypesRuntimeDao();
    }
    /**
     * queryForFirst returns null when no row matches; if several rows share the type, which one
     * comes back is not fixed by the query.
     */
    public static BillTypes get(int type) throws SQLException {
        return getDao().queryBuilder().where().eq(BillTypes.TYPE, type).queryForFirst();
    }
    /**
     * Both conditions must hold; as in get(type), null means no matching row.
     */
    public static BillTypes get(int type, int companyCode) throws SQLException {
        return getDao().queryBuilder().where().eq(BillTypes.TYPE, type).and().eq(BillTypes.COMPANY_CODE, companyCode).queryForFirst();
    }
    /**
     * createOrUpdate inserts when ID matches no stored row and otherwise overwrites the row with
     * that ID.
     */
    public void create(){
        getDao().createOrUpdate(this);
    }
    public static List<BillTypes> all(){
        return getDao().queryForAll();
    }
    /**
     * Returns the type of the first row whose apTypeName matches, or 0 when none does. A stored
     * row whose type is itself 0 gives the same 0, so callers cannot tell the two cases apart.
     */
    public static int getCompanyType(Bill.BillCompany apTypeName){
        List<BillTypes> billTypes = getDao().queryForEq(AP_TYPE_NAME,apTypeName);
        if (billTypes.size()>0 && billTypes.get(0) != null)
            return billTypes.get(0).getType();
        else
            return 0;
    }
    /**
     * Deletes row by row, one DELETE per stored bill type, after loading them all.
     */
    public static void clearAll() {

        for (BillTypes billTypes : BillTypes.all()){
            billTypes.delete();
        }
    }
    public void delete() {
        getDao().delete(this);
    }
}
