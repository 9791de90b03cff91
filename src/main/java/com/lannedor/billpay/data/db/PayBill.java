/*
 * Stores one bill payment record per bill code and pay code as an ORMLite table, and answers
 * queries over those rows. Static methods reach the table through the helper DAO, and instance
 * methods read or rewrite one row. Most price and period values are not stored; they are cut from
 * the decimal digits of payCode. create, update and the instance delete set the shared static
 * stats cache to null. getPayBillsStatistics is the only method here that rebuilds it. Each record
 * is tied to a Bill row through billCode, and getBill() creates that Bill if it is missing, so
 * many getters can insert a Bill as a side effect.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;

import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill.BillCompany;
import com.lannedor.billpay.data.db.Bill.BillState;
import com.lannedor.billpay.models.PayBillsStats;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each annotated field maps to the column named by one of the constants below. Queries in this
 * class build their where-clauses from the same constants, so renaming one changes both the stored
 * schema and every filter that uses it.
 */
@DatabaseTable(tableName = PayBill.TABLE_NAME)
public class PayBill {

    public static final String TABLE_NAME = "tbl_paybill";
    public static final String COL_ID = "_id";
    public static final String COL_BASEBILL = "bill_id";
    public static final String COL_PAYCODE = "pay_code";
    public static final String COL_DEBIT = "debit";
    public static final String COL_NOTE = "note";
    public static final String COL_PAY_WAY = "bill_pay_way";
    public static final String COL_FOLLOWCODE = "follow_code";
    public static final String COL_STATE = "state";
    public static final String COL_ADDTIME = "add_time";
    public static final String COL_SENDTIME = "send_time";
    public static final String COL_PAYTIME = "pay_time";
    public static final String COL_EXPIRED_TIME = "expired_time";
    public static final String COL_COMPANY = "company";
    public static final String COL_ADD_WAY = "ad_way";
    public static final String COL_IS_DISABLE_SMS = "is_disable_sms";
    public static final String COL_SMS_ENABLED = "sms_enabled";
    public static final String COL_SP_BILL_ID = "sp_bill_id";
    public static final String COL_PAY_CARD_NUMBER = "pay_card_nember";
    public static final String COL_BANK_RESPONSE = "bank_response";
    public static final String COL_EXTRA_INFO = "extra";
    public static final int requestCodeMobileBank = 1000;
    public static final String COL_BUILDING_ID = "building_id";
    public static final String COL_IS_BUILDING_ADMIN = "is_building_admin";
    public static final String BILL_ISSUANCE_MONTH = "bill_issuance_month";
    public static final String BILL_ISSUANCE_YEAR = "bill_issuance_year";
    public static final String BILL_TRANSACTION_ID = "bill_transaction_id";
    public static final String BILL_ARCHIVE = "bill_archive";



    /**
     * The database generates this key. With allowGeneratedIdInsert false, create ignores any
     * preset value. update() relies on it through createOrUpdate to decide between an insert and
     * an update.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = false, columnName = COL_ID)
    public int id = 0;
    @DatabaseField(canBeNull = false, columnName = COL_BASEBILL)
    public long billCode = 0;
    /**
     * The decimal digits follow a fixed layout: the fifth digit from the end is read as a year
     * digit, the next two as the month, and everything before the last five digits as the price in
     * thousands. For example, 1200030745 gives price 12000000, year digit 3 and month 07. The last
     * two digits are not read by this class.
     */
    @DatabaseField(canBeNull = false, columnName = COL_PAYCODE)
    public long payCode = 0;
    /**
     * A value of -1 is treated by getNetPriceWithoutDebit as having no debit to subtract.
     */
    @DatabaseField(canBeNull = true, columnName = COL_DEBIT)
    public long Debit = 0;
    @DatabaseField(canBeNull = true, columnName = COL_NOTE)
    public String Note = null;
    @DatabaseField(canBeNull = true, columnName = COL_PAY_WAY)
    public BillPayWay payWay = null;
    @DatabaseField(canBeNull = true, columnName = COL_FOLLOWCODE)
    public String TrackingCode = null;
    /**
     * Every new row starts unpaid. isExpired later switches unpaid rows between NoPayed and
     * Expire.
     */
    @DatabaseField(canBeNull = false, columnName = COL_STATE)
    public BillState State = BillState.NoPayed;
    @DatabaseField(canBeNull = true, columnName = COL_ADDTIME)
    public Date AddTime = null;
    @DatabaseField(canBeNull = true, columnName = COL_SENDTIME)
    public Date SendTime = null;
    @DatabaseField(canBeNull = true, columnName = COL_PAYTIME)
    public Date payTime = null;
    @DatabaseField(canBeNull = true, columnName = COL_EXPIRED_TIME)
    public Date ExpiredTime = null;
    @DatabaseField(canBeNull = true, columnName = COL_COMPANY)
    public BillCompany company;
    @DatabaseField(canBeNull = true, columnName = COL_ADD_WAY)
    public AddWays AddWay;
    @DatabaseField(columnName = COL_SMS_ENABLED, canBeNull = true)
    public boolean SmsEnabled = false;
    @DatabaseField(columnName = COL_SP_BILL_ID, canBeNull = true)
    public int spBillId = 0;
    @DatabaseField(columnName = COL_PAY_CARD_NUMBER, canBeNull = true)
    public String payCardNumber = null;
    @DatabaseField(columnName = COL_BANK_RESPONSE, canBeNull = true)
    public String bankResponse = null;
    /**
     * A value of -1 means not tied to a building. isAssigned and houseToString test for exactly
     * that value.
     */
    @DatabaseField(columnName = COL_BUILDING_ID, canBeNull = true)
    public long buildingId = -1;
    @DatabaseField(columnName = COL_IS_BUILDING_ADMIN, canBeNull = true)
    public boolean isBuildingAdmin = false;
    @DatabaseField(columnName = BILL_ISSUANCE_MONTH, canBeNull = true)
    public int billIssuanceMonth = 0;
    @DatabaseField(columnName = BILL_ISSUANCE_YEAR, canBeNull = true)
    public int billIssuanceYear = 0;
    @DatabaseField(columnName = BILL_TRANSACTION_ID, canBeNull = true)
    public String transactionId = null;
    @DatabaseField(columnName = BILL_ARCHIVE, canBeNull = true)
    public boolean isArchive = false;

    /**
     * Shared across all instances. It is set to null by create, the instance delete and update,
     * and replaced by getPayBillsStatistics. The static delete overloads and updatePayWay leave it
     * as it is.
     */
    static PayBillsStats stats;


    public static RuntimeExceptionDao<PayBill, Integer> getDao() {
        return Static.getHelper().getPayBillDao();
    }

    public static RuntimeExceptionDao<PayBill, Integer> getDao(Context context) {
        return Static.getHelper(context).getPayBillDao();

    }

    public static List<PayBill> all() {
        return getDao().queryForAll();
    }

    public static void delete(int id) {
        getDao().deleteById(id);
    }

    public static void delete(PayBill payBill) {
        getDao().delete(payBill);
    }

    public static void delete(Collection<PayBill> payBill) {
        getDao().delete(payBill);
    }

    /**
     * Returns the first row whose sp bill id matches, or null when there is none.
     */
    public static PayBill getfromSpId(long SpId) throws SQLException {
        return getDao().queryBuilder().where().
                eq(COL_SP_BILL_ID, SpId).queryForFirst();
    }

    public static PayBill get(int id) {
        return getDao().queryForId(id);
    }

    /**
     * Returns every payment row of one bill code, one per pay code it has received.
     */
    public static List<PayBill> get(long billcode) {
        return getDao().queryForEq(PayBill.COL_BASEBILL, billcode);
    }

    /**
     * A linear scan over the rows of the bill code. The first row with the matching pay code wins,
     * and null means no such pair exists. Most lookups in this class go through this method.
     */
    public static PayBill get(long billcode, long paycode) {
        for (PayBill payBill : get(billcode)) {
            if (payBill.payCode == paycode) {
                return payBill;
            }
        }
        return null;
    }

    public static PayBill get(Bill bill, long paycode) {
        return get(bill.BillCode, paycode);
    }

    /**
     * Upserts by the bill code and pay code pair. An existing row gets only the subset of fields
     * copied below, so fields such as ExpiredTime, company, SmsEnabled, spBillId and transactionId
     * keep their stored values. Otherwise the work is delegated to create.
     */
    public static PayBill createIfNotExists(PayBill payBill) {
        // payBill.getBill() in the create branch inserts the parent Bill if needed, so the title
        // passed on comes from that Bill.
        PayBill payObject = get(payBill.billCode, payBill.payCode);
        if (payObject != null) {
            payObject.payTime = payBill.payTime;
            payObject.AddWay = payBill.AddWay;
            payObject.State = payBill.State;
            payObject.TrackingCode = payBill.TrackingCode;
            payObject.payWay = payBill.payWay;
            payObject.Debit = payBill.Debit;
            payObject.Note = payBill.Note;
            payObject.payCardNumber = payBill.payCardNumber;
            payObject.buildingId = payBill.buildingId;
            payObject.billIssuanceMonth = payBill.billIssuanceMonth;
            payObject.billIssuanceYear = payBill.billIssuanceYear;
            payObject.isArchive = payBill.isArchive;
            payObject.update();
            return payObject;
        } else
            return create(payBill.billCode, payBill.payCode, payBill.getBill().Title,
                    payBill.getBillCompany(), payBill.getExpireTime(), payBill.payTime, payBill.AddWay, payBill.spBillId, payBill.State,
                    payBill.TrackingCode, payBill.payWay, payBill.Debit, payBill.payCardNumber, payBill.buildingId,
                    payBill.Note, payBill.billIssuanceYear, payBill.billIssuanceMonth, payBill.isArchive);
    }

    /**
     * Builds and inserts a new row and returns it. Returns null without writing anything when the
     * bill code fails validation for the company. debit is unboxed into a long field, so a null
     * debit throws before anything is saved.
     */
    public static PayBill create(long billcode, long paycode, String BillName, BillCompany company,
                                 Date expireDate, Date payTime, AddWays addWays, int spBillId, BillState billState,
                                 String trackingCode, BillPayWay payWay, Long debit,
                                 String payCardNumber, long buildingId, String note,
                                 int billIssuanceYear, int billIssuanceMonth, boolean isArchive) {
        // A null company is inferred from the digits of the bill code. The inferred value is used
        // for both validation and storage.
        if (company == null) {
            company = Bill.getAutoBillCompany(billcode);
        }
        // Validation uses the possibly inferred company, so the same bill code can pass or fail
        // depending on the company passed in.
        if (Bill.isBillCodeValid(billcode, company)) {
            PayBill payBill = new PayBill();
            payBill.billCode = billcode;
            payBill.payCode = paycode;
            payBill.AddTime = new Date();
            payBill.company = company;
            payBill.ExpiredTime = expireDate;
            payBill.payTime = payTime;
            payBill.AddWay = addWays;
            payBill.Debit = debit;
            payBill.Note = note;
            payBill.payCardNumber = payCardNumber;
            payBill.buildingId = buildingId;
            // A null state falls back to the same NoPayed default as the field.
            if (billState == null)
                payBill.State = BillState.NoPayed;
            else
                payBill.State = billState;
            payBill.TrackingCode = trackingCode;
            payBill.spBillId = spBillId;
            payBill.payWay = payWay;
            payBill.billIssuanceMonth = billIssuanceMonth;
            payBill.billIssuanceYear = billIssuanceYear;
            payBill.isArchive = isArchive;
            // Drops the cached statistics, since a new unpaid row can change them.
            stats = null;
            // The parent Bill is ensured before the payment row is inserted, so the payment row
            // always has a Bill to resolve through billCode.
            Bill.createIfNotExists(billcode, BillName, company);
            getDao().create(payBill);
            return payBill;
        } else {
            // Callers must handle null here, because createIfNotExists passes this result straight
            // through.
            return null;
        }
    }

    /**
     * Unlike create, this method performs no bill code validation, does not reset stats and does
     * not ensure a parent Bill when it inserts.
     */
    public static PayBill createOrUpdate(PayBill payBill) {
        if (get(payBill.billCode, payBill.payCode) == null) {
            // The caller's object is inserted unchanged, so its id is filled in by the generated
            // key.
            getDao().create(payBill);
            return payBill;
        } else {
            PayBill payObject = get(payBill.billCode, payBill.payCode);
            // The stored object is updated in place with the caller's values and then saved. The
            // caller's own object is left unsaved.
            payObject.updateTo(payBill);
            return payObject;
        }
    }

    @Override
    public String toString() {
        // Delegates to the parent Bill, creating it if missing. Any failure, including a missing
        // Bill, yields null instead of an exception.
        try {
            return getBill().toString();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

    }

    public String houseToString() {
        try {
            // A building title takes precedence when buildingId is set and that building still
            // exists. Otherwise the parent Bill describes the house. Any failure yields null.
            if (buildingId != -1 && Building.get(buildingId) != null) {
                return Building.get(buildingId).getTitle();
            }
            return getBill().houseToString();
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }

    }

    /**
     * Drops the last five digits and multiplies the rest by 1000. For example, "1200030745"
     * becomes "12000" and then 12000000.
     */
    public static long extractPriceFromPayCode(String code) {
        int price;
        // This line runs outside the try block, so a code shorter than five characters throws here
        // instead of producing the -1 fallback.
        String strPrice = code.subSequence(0, code.length() - 5).toString();
        try {
            price = Integer.valueOf(strPrice);
        } catch (Throwable e) {
            e.printStackTrace();
            price = -1;
        }
        // A prefix that cannot be parsed gives -1, which is returned as -1000.
        return price * 1000L;

    }

    /**
     * Reads the two digits just before the last two. For example, "1200030745" gives "07", so the
     * result is 7.
     */
    public static long extractPeriodFromPayCode(String code) {
        String strCode = String.valueOf(code);
        String subCode = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        long MonthNumber = Long.parseLong(subCode);
        return MonthNumber;

    }

    public static boolean isRepeate(long billcode, long paycode) {
        return get(billcode, paycode) != null;
    }

    /**
     * Returns a bill of this bill code that is unpaid with another pay code, or that is expired.
     */
    public static PayBill getOld(long billcode, long paycode) {
        // Rows are checked in query order and the first match is returned. An Expire row matches
        // even when it carries the given pay code.
        for (PayBill payBill : get(billcode)) {
            if (payBill.payCode != paycode && payBill.State == BillState.NoPayed
                    || payBill.State == BillState.Expire) {
                return payBill;
            }
        }
        return null;
    }


    /**
     * Payable rows are those that are neither paid nor postponed. expiredItems is a subset of
     * them: rows within two days of their expiry or already past it. The local variable shadows
     * the static cache until it is stored below.
     */
    public static PayBillsStats getPayBillsStatistics() {
        PayBillsStats stats = new PayBillsStats();
        for (PayBill payBill : all()) {
            if (payBill.isPayableBills()) {
                stats.payableItems.add(payBill);
                if (payBill.isReadyExpired()) {
                    stats.expiredItems.add(payBill);
                }
            }
        }
        PayBill.stats = stats;
        return stats;
    }

    public boolean isPayable() {
        return !isPayed();
    }

    /**
     * Differs from isPayable only in also excluding Postponed rows.
     */
    public boolean isPayableBills() {
        return !isPayed() && !isPostponed();
    }

    public boolean isPayed() {
        return State == BillState.Payed;
    }

    public boolean isPostponed() {
        return State == BillState.Postponed;

    }

    /**
     * True during the 24 hours after AddTime.
     */
    public boolean isNew() {
        Date lastDate = getLastNewTime();
        return new Date().before(lastDate);
    }

    public Date getLastNewTime() {
        Calendar c = TimeUtil.getCalendar(AddTime);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * True from two days before ExpiredTime onward. A row with no expiry time is never ready.
     */
    public boolean isReadyExpired() {
        Date expired = getReadyExpireTime();
        if (expired == null)
            return false;
        return new Date().after(expired);
    }

    /**
     * Checks expiry and stores the resulting state (Expire, or NoPayed if not paid).
     */
    public boolean isExpired() {
        // Postponed and ErrorPay rows return early, and their state is neither changed nor saved.
        if (State == BillState.Postponed || State == BillState.ErrorPay)
            return false;
        Date d = getExpireTime();
        if (d == null)
            return false;
        // expired only when more than one day has passed since the expire time
        boolean expired = new Date().after(d)
                && Math.abs(new Date().getTime() - d.getTime()) > 1000 * 60 * 60 * 24;
        // Only unpaid rows are rewritten. A paid row keeps Payed even when it is past expiry.
        if (expired && !isPayed())
            State = BillState.Expire;
        else if (!isPayed())
            State = BillState.NoPayed;
        // Saves through the DAO directly rather than through update(), so the stats cache is not
        // cleared by this write.
        Static.getHelper().getPayBillDao().update(this);
        return expired;
    }


    /**
     * Returns rows that are not paid and whose expiry falls in a window. The window starts
     * yesterday at 08:00:00 and ends `days` days after that start. For example, at any time on the
     * 10th with days = 3, it runs from the 9th at 08:00 to the 12th at 08:00, both ends inclusive.
     */
    public static List<PayBill> getReadyToAlarms(int days) {
        try {
            QueryBuilder<PayBill, Integer> qb = getDao().queryBuilder();
            Where<PayBill, Integer> where = qb.where();
            Calendar calendarBegin = Calendar.getInstance();
            // Only the hour, minute and second are reset. The millisecond field keeps whatever
            // Calendar.getInstance returned.
            calendarBegin.set(calendarBegin.get(Calendar.YEAR), calendarBegin.get(Calendar.MONTH),
                    calendarBegin.get(Calendar.DATE), 8, 0, 0);
            calendarBegin.add(Calendar.DATE, -1);
            where.ge(COL_EXPIRED_TIME, calendarBegin.getTime());
            where.and();
            // The same Calendar object is moved forward from the start point, so the end bound is
            // relative to yesterday at 08:00, not to the current time.
            calendarBegin.add(Calendar.DATE, days);
            where.le(COL_EXPIRED_TIME, calendarBegin.getTime());
            where.and();
            where.ne(COL_STATE, BillState.Payed);
            return qb.query();

        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure the caller gets null, not an empty list.
            return null;
        }

    }

    /**
     * Behaves exactly like getReadyToAlarms(3).
     */
    public static List<PayBill> getReadyToAlarms() {
        try {
            QueryBuilder<PayBill, Integer> qb = getDao().queryBuilder();
            Where<PayBill, Integer> where = qb.where();
            Calendar calendarBegin = Calendar.getInstance();
            calendarBegin.set(calendarBegin.get(Calendar.YEAR), calendarBegin.get(Calendar.MONTH),
                    calendarBegin.get(Calendar.DATE), 8, 0, 0);
            calendarBegin.add(Calendar.DATE, -1);
            where.ge(COL_EXPIRED_TIME, calendarBegin.getTime());
            where.and();
            calendarBegin.add(Calendar.DATE, 3);
            where.le(COL_EXPIRED_TIME, calendarBegin.getTime());
            where.and();
            where.ne(COL_STATE, BillState.Payed);
            return qb.query();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A null array means no filter on that column, and both null returns every row. An empty
     * companies array is treated like null. Returns an empty list if the query fails.
     */
    public static List<PayBill> filterWith(BillCompany[] companies, BillState[] states) {
        try {
            QueryBuilder<PayBill, Integer> qb = getDao().queryBuilder();
            // A where-clause is opened only when at least one filter applies. and() is added only
            // when both filters are present, which keeps ORMLite from seeing a dangling
            // conjunction.
            if ((companies != null && companies.length > 0) || states != null) {
                Where<PayBill, Integer> where = qb.where();
                if (companies != null && companies.length > 0) {
                    where.in(COL_COMPANY, (Object[]) companies);
                    if (states != null)
                        where.and();
                }
                if (states != null) {
                    where.in(COL_STATE, (Object[]) states);
                }
            }
            return qb.query();

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * Keeps only unarchived rows that hold the latest pay code of their bill, so each bill shows
     * at most one current payment.
     */
    public static List<PayBill> filterBy(BillCompany[] companies, BillState[] states) {

        List<PayBill> list = new ArrayList<>();
        //add last unarchived bills
        for (PayBill payBill : filterWith(companies, states)) {
            // isLast looks up the Bill once for each row, so the cost grows with the number of
            // rows the filter returns.
            if (payBill.isLast() && !payBill.isArchive)
                list.add(payBill);
        }

        return list;
    }

    /**
     * Compares against the pay code of the Bill's last payment. It throws if the Bill row does not
     * exist.
     */
    public boolean isLast() {
        return Bill.get(billCode).getLast().payCode == payCode;
    }


    /**
     * Matches buildingId against the building's spBuildingId, not its local id.
     */
    public static List<PayBill> getFilteredBuildingPaybills(List<PayBill> payBillList, Building selectedBuilding) {
        if (selectedBuilding != null) {
            List<PayBill> list = new ArrayList<>();
            for (PayBill payBill : payBillList) {
                if (payBill.buildingId == selectedBuilding.spBuildingId)
                    list.add(payBill);
            }
            return list;
        }
        // With no building selected, the same list instance is returned unfiltered.
        return payBillList;
    }


    /**
     * A billCode of 0 and a null company each mean no filter on that column. Unlike the array
     * overload, this returns null on failure.
     */
    public static List<PayBill> filterWith(BillCompany company, long billCode) {
        try {
            QueryBuilder<PayBill, Integer> qb = getDao().queryBuilder();
            if (company != null || billCode != 0) {
                Where<PayBill, Integer> where = qb.where();
                if (company != null) {
                    where.in(COL_COMPANY, company);
                    if (billCode != 0)
                        where.and();
                }
                if (billCode != 0) {
                    where.in(COL_BASEBILL, billCode);
                }
            }
            return qb.query();

        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null here.
            return null;
        }

    }

    /**
     * Filters in memory after loading every row. getArchivedPaybills is the complement.
     */
    public static List<PayBill> getUnArchivedPaybills() {
        List<PayBill> list = new ArrayList<>();
        for (PayBill bill : PayBill.all()) {
            if (!bill.isArchive())
                list.add(bill);
        }
        return list;
    }

    public static List<PayBill> getArchivedPaybills() {
        List<PayBill> list = new ArrayList<>();
        for (PayBill bill : PayBill.all()) {
            if (bill.isArchive())
                list.add(bill);
        }
        return list;
    }


    /**
     * Produces one JSON string per stored row, in the form given by SendPayBill.
     */
    public static ArrayList<String> getJsonArray() {
        ArrayList<String> list = new ArrayList<>();
        for (PayBill payBill : all()) {
            // The naming policy lowercases and splits camel case, so billCode is sent as bill_code
            // and AddTime as add_time.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            SendPayBill sendPayBill = new SendPayBill(payBill);
            list.add(gson.toJson(sendPayBill));
        }
        return list;
    }

    /**
     * Deletes row by row through the instance delete, so the stats cache is cleared as well.
     */
    public static void clearAll() {
        for (PayBill payBill : all()) {
            payBill.delete();
        }
    }

    /**
     * Matches on spBuildingId, as getFilteredBuildingPaybills does. A null building deletes
     * nothing.
     */
    public static void clearAllBuildingsPayBill(Building selectedBuilding) {
        if (selectedBuilding != null) {
            for (PayBill payBill : all()) {
                if (payBill.buildingId == selectedBuilding.spBuildingId)
                    payBill.delete();
            }
        }

    }


    public Date getExpireTime() {
        return ExpiredTime;
    }


    /**
     * With create set to true, a missing Bill is inserted, with a null title, under this row's
     * company. With it set to false, a missing Bill yields whatever Bill.get returns.
     */
    public Bill getBill(boolean create) {
        if (create)
            return Bill.createIfNotExists(billCode, null, company);
        else {
            return Bill.get(billCode);
        }
    }

    public Bill getBill() {
        return getBill(true);
    }

    public void setBill(Bill bill) {
        // A null bill stores -1 as the bill code.
        billCode = bill == null ? -1 : bill.BillCode;
    }

    /**
     * The moment two days before expiry. isReadyExpired and getPayBillsStatistics use it as the
     * warning threshold.
     */
    public Date getReadyExpireTime() {
        Date expireDate = getExpireTime();
        if (expireDate == null) {
            return null;
        }
        Calendar c = TimeUtil.getCalendar(expireDate);
        c.add(Calendar.DATE, -2);
        return c.getTime();
    }

    public Date getSendTime() {
        // Falls back to AddTime when the row was never sent.
        return SendTime != null ? SendTime : AddTime;
    }

    public BillType getBillType() {
        return BillType.Others;
    }

    /**
     * Returns 0 instead of a parsed price when Bill rejects the pay code.
     */
    public long getPrice() {
        if (Bill.isPayCodeValid(payCode))
            return extractPriceFromPayCode(String.valueOf(payCode));
        else return 0;
    }

    /**
     * The debit is subtracted only when it is set and smaller than the price. For example, a price
     * of 12000000 with a debit of 2000000 gives 10000000. A debit equal to or greater than the
     * price leaves the full price.
     */
    public long getNetPriceWithoutDebit() {
        long price = getPrice();
        long debit = Debit;
        if (debit != -1) {
            if (debit < price)
                return price - debit;
        }
        return price;
    }

    /**
     * Gives the same two month digits as extractPeriodFromPayCode, kept as a string so a leading
     * zero such as "07" survives.
     */
    public String getPeriod() {
        String strCode = String.valueOf(payCode);
        String subCode = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        return subCode;
    }

    public long getPeriodNumber() {
        String strCode = String.valueOf(payCode);
        String subCode = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        long MonthNumber = Long.parseLong(subCode);
        return MonthNumber;
    }

    public String getPeriodYear() {
        String strCode = String.valueOf(payCode);
        // Three characters: the year digit followed by the two month digits. For 1200030745 this
        // gives "307".
        String subCode = strCode.subSequence(strCode.length() - 5, strCode.length() - 2).toString();
        return subCode;
    }

    public long getPeriodyear() {
        String strCode = String.valueOf(payCode);
        String subCode = strCode.subSequence(strCode.length() - 5, strCode.length() - 2).toString();
        long Year = Long.parseLong(subCode);
        return Year;
    }

    /**
     * yearpaycode holds year and month digits together, so a larger value means a later period.
     * For example, 307 against 212 returns true. The month comparison is reached only when those
     * three digits are equal.
     */
    public boolean isNewerThan(PayBill bill) {
        if (bill != null) {
            String strCode = String.valueOf(payCode);
            long monthpaycode = Long.valueOf(strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString());
            long yearpaycode = Long.valueOf(strCode.subSequence(strCode.length() - 5, strCode.length() - 2).toString());
            strCode = String.valueOf(bill.payCode);
            long monthBillpaycode = Long.valueOf(strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString());
            long yearBillpaycode = Long.valueOf(strCode.subSequence(strCode.length() - 5, strCode.length() - 2).toString());
            if (yearpaycode > yearBillpaycode) {
                return true;
            } else if (yearpaycode == yearBillpaycode) {
                return monthpaycode > monthBillpaycode;
            } else {
                return false;
            }
        }
        // A null argument counts as older, so any row is newer than nothing.
        return true;
    }

    /**
     * Prefixes the single year digit with a literal 9 and appends the month. For 1200030745 this
     * gives "93/07".
     */
    public String getFullPeriod() {
        String strCode = String.valueOf(payCode);
        String Month = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        String Year = strCode.subSequence(strCode.length() - 5, strCode.length() - 4).toString();
        String Period = "9" + Year + "/" + Month;
        return Period;
    }

    public String getPeriodTitle() {
        String strCode = String.valueOf(payCode);
        String Month = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        String Year = strCode.subSequence(strCode.length() - 5, strCode.length() - 4).toString();
        // Puts a line break and then the literal prefix 139 before the year digit. For 1200030745
        // the result is the label, then "07", a line break and "1393".
        String Period = "\n" + "139" + Year;
        return "دوره " + Month + Period;
    }

    public String getPeriodTitlewithSlash() {
        String strCode = String.valueOf(payCode);
        String Month = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        String Year = strCode.subSequence(strCode.length() - 5, strCode.length() - 4).toString();
        String Period = "9" + Year + "/" + Month;
        return "دوره " + Period;
    }

    public String getPeriodTitlebyEnter() {
        String strCode = String.valueOf(payCode);
        String Month = strCode.subSequence(strCode.length() - 4, strCode.length() - 2).toString();
        String Year = strCode.subSequence(strCode.length() - 5, strCode.length() - 4).toString();
        String Period = "\n" + "139" + Year;
        return Month + Period;
    }

    /**
     * Paid rows show their pay time. Sent rows show their expiry deadline. All other rows show
     * when they were added. Each case uses its own fixed label.
     */
    public String getTimeTitle() {
        if (isPayed())
            return "پرداخت در " + TimeUtil.getShamsidate(payTime);
        if (SendTime != null)
            return "آخرین مهلت تا " + TimeUtil.getShamsidate(getExpireTime());
        return "معرفی در " + TimeUtil.getShamsidate(AddTime);
    }

    public String getPriceTitle() {
        return Utils.addThousandsSeparator(getPrice());
    }

    public String getDebitTitle() {
        return Utils.addThousandsSeparator(Debit) + " ریال";
    }

    /**
     * Returns only the second-to-last digit of the bill code. For example, 123456 gives "5".
     */
    public String getBillCompanyCode() {
        String strCode = String.valueOf(billCode);
        return strCode.subSequence(strCode.length() - 2, strCode.length() - 1).toString();
    }

    public boolean isMobile() {
        return (BillCompany.Irancell.equals(company) || BillCompany.MCI.equals(company)
                || BillCompany.Rightel.equals(company));
    }

    /**
     * getBill() creates a missing Bill, so the fallback is used only when that call yields null.
     * The Bill is looked up twice on this path.
     */
    public BillCompany getBillCompany() {
        if (getBill() != null)
            return getBill().getBillCompany();
        else
            return Bill.getAutoBillCompany(billCode);
    }

    public int getBillIconRes() {
        return getBill().getBillIconRes();
    }

    public int getBillViewIconRes() {
        return getBill().getBillColoredIconRes();
    }

    public int getBillViewIconBackground() {
        return getBill().getBillViewIconBackground();
    }

    public int getBillViewDrawableTop() {
        return getBill().getBillViewDrawableTop();
    }

    public int getBillViewDrawableGhbLayour() {
        return getBill().getBillViewDrawableGhbLayout();
    }

    public int getBillViewDrawableMiddle() {
        return getBill().getBillViewDrawableMiddle();
    }

    public int getBillViewDrawableBottom() {
        return getBill().getBillViewDrawableBottom();
    }

    /**
     * A set buildingId is enough. Otherwise the unit tables are searched through getHouse.
     */
    public boolean isAssigned() {
        return (buildingId != -1) || getHouse() != null;
    }

    /**
     * Searches every unit for one whose water, electricity or gas code, depending on the company,
     * equals this bill code. The loop does not stop at a match, so the last matching unit wins.
     * Other companies yield null.
     */
    public MergedUnit getHouse() {
        BillCompany company = getBillCompany();
        MergedUnit value = null;
        // Switching on a null company throws a NullPointerException.
        switch (company) {
            case Water:
                for (MergedUnit unit : MergedUnit.all()) {
                    if (unit.getUnitWater() != null) {
                        // A stored unit code that is not numeric makes parseLong throw here.
                        if (billCode == Long.parseLong(unit.getUnitWater())) {
                            value = unit;
                        }
                    }
                }
                break;
            case Electricy:
                for (MergedUnit unit : MergedUnit.all()) {
                    if (unit.unitElec != null) {
                        if (billCode == Long.parseLong(unit.unitElec)) {
                            value = unit;
                        }
                    }

                }
                break;
            case Gas:
                for (MergedUnit unit : MergedUnit.all()) {
                    if (unit.unitGas != null) {
                        if (billCode == Long.parseLong(unit.unitGas)) {
                            value = unit;
                        }
                    }
                }
                break;
        }
        return value;
    }

    /**
     * Applies only to the listed utility and telecom companies. It is true when more than 60 whole
     * days have passed since AddTime. For example, 61 days gives true and exactly 60 days gives
     * false. An AddTime in the future counts as zero days.
     */
    public boolean isTwoMonthLast() {
        if ((getBillCompany().equals(BillCompany.Water) || getBillCompany().equals(BillCompany.Electricy) || getBillCompany().equals(BillCompany.Gas)
                || getBillCompany().equals(BillCompany.Phone)
                || getBillCompany().equals(BillCompany.MCI) || getBillCompany().equals(BillCompany.Irancell)
                || getBillCompany().equals(BillCompany.Rightel))) {
            if (AddTime != null) {
                long diffInMinutes = 0;
                long diffInDays = 0;
                Date currentDate = new Date();
                if (currentDate.getTime() > AddTime.getTime()) {
                    long diffInMs = currentDate.getTime() - AddTime.getTime();
                    diffInDays = diffInMs / (24 * 60 * 60 * 1000);

                    diffInMinutes = diffInMs / (60 * 1000);
                }
                if (diffInDays > 60) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the province derived from the bill code appears, by spCityId, in the SMS data for
     * this company's type. An unknown province or a database error yields false.
     */
    public boolean hasEnableAbility() {
        try {
            Province province = Bill.getProvinceFromBillCode(billCode);
            if (province == null)
                return false;
            for (ProvinceSmsData provinceSmsData : ProvinceSmsData.get(BillTypes.getCompanyType(getBillCompany()))) {
                if (province.spCityId == provinceSmsData.citySpId)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the cache before the row is removed, which the static delete overloads do not do.
     */
    public void delete() {
        stats = null;
        delete(this);
    }



    /**
     * Uses createOrUpdate, so a row whose id is not yet stored is inserted instead of updated.
     */
    public void update() {
        stats = null;
        getDao().createOrUpdate(this);
    }

    /**
     * Copies every payment field except the id, the codes and isArchive, then saves. A stored
     * archive flag survives the upsert.
     */
    public void updateTo(PayBill payBill) {
        State = payBill.State;
        payTime = payBill.payTime;
        payWay = payBill.payWay;
        ExpiredTime = payBill.ExpiredTime;
        Debit = payBill.Debit;
        AddTime = payBill.AddTime;
        AddWay = payBill.AddWay;
        company = payBill.company;
        SmsEnabled = payBill.SmsEnabled;
        spBillId = payBill.spBillId;
        payCardNumber = payBill.payCardNumber;
        bankResponse = payBill.bankResponse;
        TrackingCode = payBill.TrackingCode;
        buildingId = payBill.buildingId;
        // The title is set on the Bill object returned by getBill(). This method does not save
        // that Bill itself.
        getBill().Title = payBill.getBill().Title;
        Note = payBill.Note;
        billIssuanceYear = payBill.billIssuanceYear;
        billIssuanceMonth = payBill.billIssuanceMonth;
        transactionId = payBill.transactionId;
        update();
    }

    /**
     * Saves like update() but leaves the stats cache untouched.
     */
    public void updatePayWay() {
        getDao().createOrUpdate(this);
    }

    public String getNormalizedBillCode() {
        return billCode + "";
    }

    public Date getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(Date expiredDate) {
        this.ExpiredTime = expiredDate;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public void setBillIssuanceMonth(int month) {
        this.billIssuanceMonth = month;
    }

    public void setBillIssuanceYear(int year) {
        this.billIssuanceYear = year;
    }

    public boolean isArchive() {
        return isArchive;
    }

    public void setArchive(boolean archive) {
        isArchive = archive;
    }

    public enum billPaymentType {
        MobileBank,
        CardShetabi,
    }

    // region inner class

    /**
     * Serialisable form of a bill, used by getJsonArray.
     */
    private static class SendPayBill {
        public int id = 0;
        public String billCode = null;
        public String payCode = null;
        public long Debit = 0;
        public String Note = null;
        public String PayWay = null;
        public String TrackingCode = null;
        public String State = "0";
        public String AddTime = null;
        public String SendTime = null;
        public String PayTime = null;
        public String ExpiredTime = null;
        public String company;
        public String extraInfo = null;
        public boolean SmsEnabled = false;
        public String AddWay;
        public int spBillId = 0;
        public long buildingId = -1;
        public int billIssuanceYear = 0;
        public int billIssuanceMonth = 0;
        public boolean isArchive = false;


        /**
         * Flattens the record into strings. Dates are formatted in the default time zone with
         * fixed US digits. The state is sent as "1" only for Payed and as "0" for every other
         * state.
         */
        public SendPayBill(PayBill payBill) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            id = payBill.id;
            billCode = String.valueOf(payBill.billCode);
            payCode = String.valueOf(payBill.payCode);
            Debit = payBill.Debit;
            Note = payBill.Note;
            // A null pay way stays null. Any value other than the three named ones is sent as
            // "manual". The misspelled mobliebank constant is sent as "mobilebank".
            if (payBill.payWay != null) {
                if (payBill.payWay.equals(BillPayWay.mobliebank))
                    PayWay = "mobilebank";
                else if (payBill.payWay.equals(BillPayWay.online))
                    PayWay = "online";
                else if (payBill.payWay.equals(BillPayWay.mobilebank_external)) {
                    PayWay = "mobilebank_external";
                } else {
                    PayWay = "manual";
                }
            }
            TrackingCode = payBill.TrackingCode;
            if (payBill.State.equals(BillState.Payed)) {
                State = "1";
            } else {
                State = "0";
            }
            if (payBill.AddTime != null)
                AddTime = format.format(payBill.AddTime);
            if (payBill.SendTime != null)
                SendTime = format.format(payBill.SendTime);
            if (payBill.payTime != null)
                PayTime = format.format(payBill.payTime);
            if (payBill.ExpiredTime != null)
                ExpiredTime = format.format(payBill.ExpiredTime);
            if (payBill.company != null)
                company = payBill.company.toString();
            SmsEnabled = payBill.SmsEnabled;
            if (payBill.AddWay != null)
                AddWay = payBill.AddWay.toString();
            spBillId = payBill.spBillId;
            buildingId = payBill.buildingId;
            billIssuanceMonth = payBill.billIssuanceMonth;
            billIssuanceYear = payBill.billIssuanceYear;
            isArchive = payBill.isArchive;
        }


    }

    // endregion inner class

    public enum AddWays {
        /**
         * ORMLite stores these by constant name, and SendPayBill sends toString, which here is
         * also the name. Renaming a constant therefore changes both stored rows and sent JSON.
         */
        manual, barcode, mobilebank, sms, clipBoard, sabzpardaz, undefined, inquiry;

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
