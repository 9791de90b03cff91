/*
 * Keeps a history of bill inquiries in an ORMLite table with a generated id, each row pairing a
 * title string with a bill Type. Every static helper fetches the shared DAO through
 * Static.getHelper, so that helper must be ready before any of them runs. Lookups go by title and
 * type together or by type alone, and createIfNotExists reuses a matching row before inserting a
 * new one. The nested Type enum also gives, for each kind of bill, its prompt text, its field
 * label and the matching ApiBill.InquiryBillType.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.network.ApiBill.InquiryBillType;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = InquiryBillHistory.TABLE_NAME)
public class InquiryBillHistory {

    public static final String TABLE_NAME = "tbl_inquiry_bill_history";
    public static final String COL_Id = "id";
    public static final String COL_TITLE = "title";
    public static final String COL_Type = "type";

    public InquiryBillHistory() {

    }

    /**
     * Stays null on a new object until the DAO's create fills in the generated key, so the object
     * returned by create already carries its id.
     */
    @DatabaseField(canBeNull = false,columnName = COL_Id, generatedId = true)
    public Long id = null;

    @DatabaseField(canBeNull = false,columnName = COL_TITLE)
    public String title =null;

    /**
     * ORMLite stores an enum by the constant's name by default, so renaming a constant leaves
     * older rows holding the old name.
     */
    @DatabaseField(canBeNull = false,columnName = COL_Type)
    public Type type =null;

    /**
     * Both overloads return the helper's InquiryBillHistory DAO; the static helpers below all use
     * the no-argument form.
     */
    public static RuntimeExceptionDao<InquiryBillHistory, Long> getDao(Context context) {
        return Static.getHelper(context).getInquiryBillHistoryDao();
    }
    public static RuntimeExceptionDao<InquiryBillHistory,Long> getDao(){
        return  Static.getHelper().getInquiryBillHistoryDao();
    }
    public static List<InquiryBillHistory> all(){

        return getDao().queryForAll();
    }
    public static void delete(InquiryBillHistory data) { getDao().delete(data); }

    public static void delete(Collection<InquiryBillHistory> data){
        getDao().delete(data);
    }

    public void delete(){
        delete(this);
    }

    /**
     * Both columns must match. Returns the first matching row, or null both when nothing matches
     * and when building the query throws SQLException.
     */
    public static InquiryBillHistory get(String strTitle, Type strType){

        try {
            return getDao().queryBuilder().where().eq(InquiryBillHistory.COL_TITLE, strTitle).and().eq(InquiryBillHistory.COL_Type, strType).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<InquiryBillHistory> get(Type strType){

        return getDao().queryForEq(InquiryBillHistory.COL_Type, strType);
    }

    /**
     * Makes a lookup and then an insert as two separate DAO calls. Example: if (mci,
     * "09121234567") is already stored, that row is returned unchanged; otherwise a new row is
     * created and returned with its id.
     */
    public static InquiryBillHistory createIfNotExists(Type type, String title) {
        InquiryBillHistory inquiryBillHistory = get(title,type);
        if (inquiryBillHistory != null) {
            return inquiryBillHistory;
        } else {
            return create(type,title);
        }
    }
    public static InquiryBillHistory create(Type type, String title) {
        InquiryBillHistory inquiryBillHistory = new InquiryBillHistory();
        inquiryBillHistory.title = title;
        inquiryBillHistory.type = type;
        getDao().create(inquiryBillHistory);
        return inquiryBillHistory;
    }

    public enum Type {
        water,power,gas,phone,mci,tax;

        /**
         * Every current constant has its own case, so the trailing empty string is reached only by
         * a constant added without one.
         */
        public String getRequiredField() {
            switch (this) {
                case water:
                    return "شناسه قبض آب را وارد نمائید.";
                case power:
                    return "شناسه قبض برق را وارد نمائید.";
                case gas:
                    return "شماره اشتراک قبض گاز را وارد نمائید.";
                case phone:
                    return "تلفن ثابت با کد شهرستان. مثال: 02188776655";
                case mci:
                    return "شماره موبایل را وارد نمائید. مثال: 09121234567";
                case tax:
                    return "شماره بارکد درج شده در پشت کارت را وارد نمائید.";
            }
            return "";
        }

        /**
         * phone maps to TCI and power to ELECTRICITY. As above, the MCI fallback is reached only
         * by a constant with no case.
         */
        public InquiryBillType getType() {
            switch (this) {
                case water:
                    return InquiryBillType.WATER;
                case power:
                    return InquiryBillType.ELECTRICITY;
                case gas:
                    return InquiryBillType.GAS;
                case phone:
                    return InquiryBillType.TCI;
                case mci:
                    return InquiryBillType.MCI;
                case tax:
                    return InquiryBillType.TAX;
            }
            return InquiryBillType.MCI;
        }

        /**
         * water and power return the same label.
         */
        public String getTitle() {
            switch (this) {
                case water:
                    return "شناسه قبض";
                case power:
                    return "شناسه قبض";
                case gas:
                    return "شماره اشتراک";
                case phone:
                    return "تلفن ثابت";
                case mci:
                    return "شماره موبایل";
                case tax:
                    return "شماره بارکد";
            }
            return "";
        }
    }

    /**
     * Loads every row and then issues one DAO delete per row through the instance delete.
     */
    public static void clearAll() {
        for (InquiryBillHistory history :all()) {
            history.delete();
        }
    }
}
