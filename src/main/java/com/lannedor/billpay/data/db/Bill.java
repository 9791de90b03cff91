/*
 * ORMLite entity for bill rows, plus static helpers around it. The helpers load, create, update
 * and delete rows through the DAO held by Static's helper. They check bill, pay and insurance
 * codes with mod-11 weighted digit sums, and derive a company, type or province from digit groups
 * of a bill code via BillTypes and Province lookups. A company's ordinal indexes a set of parallel
 * arrays of titles, icons, drawables and colours. Instance setters change only the object; nothing
 * is stored until update() runs createOrUpdate on the DAO.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;
import android.text.TextUtils;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Bill.TABLE_NAME)
public class Bill implements Comparable {
    public final static String TABLE_NAME = "tbl_bill";

    /**
     * Default titles in BillCompany order, looked up by ordinal in toString and
     * getDefTitleForCompany. The entry at ordinal 0 (Other) is the fallback title when a bill has
     * none.
     */
    public static final String DEF_TITLE[] = new String[]{
            "متفرقه",
            "آب",
            "برق",
            "گاز",
            "تلفن",
            "جریمه",
            "همراه اول",
            "ایرانسل",
            "رایتل",
            "دیتا",
            "عوارض شهرداری",
            "مالیات"
    };
    /**
     * This array and the resource arrays below are parallel to BillCompany: each has twelve
     * entries, and entry i belongs to the constant with ordinal i. A new enum constant needs an
     * entry in every array, or the getters throw ArrayIndexOutOfBoundsException for it.
     */
    public final static int[] ICON_RES_BILL = new int[]{
            R.mipmap.bill_others_white, //Other
            R.mipmap.bill_water_white, //Water
            R.mipmap.bill_power_white, //Electricy
            R.mipmap.bill_gas_white, //Gas
            R.mipmap.bill_tel_white, //Phone
            R.mipmap.bill_police_white, //Fine
            R.mipmap.bill_hamrah_aval_white, //First Mobile
            R.mipmap.bill_irancell_white, //Irancell
            R.mipmap.bill_rightel_white, //Rightel
            R.mipmap.bill_data_white, //Data
            R.mipmap.bill_toll_white, //City toll
            R.mipmap.bill_tax_white //Tax
    };

    /**
     * Read by getBillColoredIconRes, which uses the stored company (getBillCompany), not the one
     * derived from the code.
     */
    public final static int[] ICON_RES_BILL_COLORED = new int[]{
            R.mipmap.icon_bill_others, //Other

            R.mipmap.new_icon_water, //Water

            R.mipmap.new_icon_power, //Electricy

            R.mipmap.new_icon_gas, //Gas

            R.mipmap.new_icon_tel, //Phone
            R.mipmap.new_icon_police, //Fine

            R.mipmap.icon_hamrah_aval, //First Mobile
            R.mipmap.icon_irancell, //Irancell
            R.mipmap.icon_rightel, //Rightel
            R.mipmap.icon_data, //Data
            R.mipmap.icon_toll, //City toll
            R.mipmap.icon_tax
    };

    public final static int[] ICON_RES_BILL_GRAY = new int[]{
            R.mipmap.icon_bill_other_gray, //Other
            R.mipmap.icon_bill_water_gray, //Water
            R.mipmap.icon_bill_power_gray, //Electricy
            R.mipmap.icon_bill_gas_gray, //Gas
            R.mipmap.icon_bill_tel_gray, //Phone
            R.mipmap.icon_bill_police_gray, //Fine
            R.mipmap.icon_bill_hamrah_aval_gray, //First Mobile
            R.mipmap.icon_bill_irancell_gray,
            R.mipmap.icon_bill_rightel_gray,

            R.mipmap.icon_bill_data_gray,
            R.mipmap.icon_bill_toll_gray,
            R.mipmap.icon_bill_tax_gray
    };

    public final static int[] ICON_RES_PUNCH = new int[]{
            R.drawable.punch_other, //Other
            R.drawable.punch_water, //Water
            R.drawable.punch_power, //Electricy
            R.drawable.punch_gas, //Gas
            R.drawable.punch_tel, //Phone
            R.drawable.punch_police, //Fine
            R.drawable.punch_hamrahaval, //First Mobile
            R.drawable.punch_irancel,
            R.drawable.punch_rightel,

            R.drawable.punch_data,
            R.drawable.punch_toll,
            R.drawable.punch_tax
    };

    /**
     * Read through getBillViewCompany, so the index comes from the bill code's digits rather than
     * the stored Company; TAX (index 11) reuses the city-toll background.
     */
    public final static int[] ICON_BACK_BILL = new int[]{
            R.drawable.ghb_background_gray, //Other
            R.drawable.ghb_bacground_water, //Water
            R.drawable.ghb_background_elec, //Electricy
            R.drawable.ghb_background_gas, //Gas
            R.drawable.ghb_backgrond_phone, //Phone
            R.drawable.ghb_backgrond_fine, //Fine
            R.drawable.ghb_background_hamrahe_aval, //First Mobile
            R.drawable.ghb_background_irancell,
            R.drawable.ghb_background_rightel,
            R.drawable.ghb_background_data,
            R.drawable.ghb_background_city_toll,
            R.drawable.ghb_background_city_toll,
    };
    /**
     * Every entry is the same drawable, so getBillViewDrawableMiddle gives one image whatever the
     * company.
     */
    public final static int[] DRAWABLE_RES1 = new int[]{
            R.drawable.ghb_light, //Other
            R.drawable.ghb_light, //Water
            R.drawable.ghb_light, //Electricy
            R.drawable.ghb_light, //Gas
            R.drawable.ghb_light, //Phone
            R.drawable.ghb_light, //Fine
            R.drawable.ghb_light, //First Mobile
            R.drawable.ghb_light,
            R.drawable.ghb_light,
            R.drawable.ghb_light,
            R.drawable.ghb_light,
            R.drawable.ghb_light,
    };
    public final static int[] DRAWABLE_RES = new int[]{
            R.drawable.ghb_other, //Other
            R.drawable.ghb_water, //Water
            R.drawable.ghb_electricity, //Electricy
            R.drawable.ghb_gas, //Gas
            R.drawable.ghb_tel, //Phone
            R.drawable.ghb_fine, //Fine
            R.drawable.ghb_hamrahe_aval, //First Mobile
            R.drawable.ghb_irancell,
            R.drawable.ghb_rightel,
            R.drawable.ghb_data,
            R.drawable.ghb_toll,
            R.drawable.ghb_toll,
    };

    /**
     * Holds R.color ids, not drawables, so callers must resolve these as colours.
     */
    public final static int[] DRAWABLE_GHB_LAYOUT_RES = new int[]{
            R.color.other_ghb_layout, //Other
            R.color.water_ghb_layout, //Water
            R.color.electricity_ghb_layout, //Electricy
            R.color.gas_ghb_layout, //Gas
            R.color.tel_ghb_layout, //Phone
            R.color.fine_ghb_layout, //Fine
            R.color.hamrahe_aval_ghb_layout, //First Mobile
            R.color.irancel_ghb_layout,
            R.color.rightel_ghb_layout,
            R.color.data_ghb_layout,
            R.color.tol_ghb_layout,
            R.color.tol_ghb_layout,
    };

    public final static int[] DRAWABLE_RES2 = new int[]{
            R.drawable.ghb_other2, //Other
            R.drawable.ghb_water2, //Water
            R.drawable.ghb_electricity2, //Electricy
            R.drawable.ghb_gas2, //Gas
            R.drawable.ghb_tel2, //Phone
            R.drawable.ghb_fine2, //Fine
            R.drawable.ghb_harahe_aval2, //First Mobile
            R.drawable.ghb_irancell2,
            R.drawable.ghb_rightel2,
            R.drawable.ghb_data2,
            R.drawable.ghb_toll2,
            R.drawable.ghb_toll2,
    };

    public final static String COL_BILLCODE = "bill_code";
    public final static String COL_ADDTIME = "add_time";
    public final static String COL_COMPANY = "company";
    public final static String COL_SENDTIME = "send_time";
    public final static String COL_PAYTIME = "pay_time";
    public final static String COL_FOLLOWCODE = "follow_code";
    public final static String COL_PAYCODE = "pay_code";
    public final static String COL_PRICE = "price";
    public final static String COL_STATE = "state";
    public final static String COL_TITLE = "title";
    public final static String COL_PAYWAY = "pay_way";
    public final static String COL_HOUSE_ID = "house_id";
    public final static String COL_EXTRA_INFO = "extra";
    public final static String COL_SMS_ENABLED = "sms_enabled";
    public final static String COL_PROVINCE = "bill_province";


    /**
     * Primary key, and the number that the validators and the company and province lookups take
     * apart digit by digit.
     */
    @DatabaseField(columnName = COL_BILLCODE, canBeNull = false, id = true)
    public long BillCode = 0;
    @DatabaseField(columnName = COL_TITLE, canBeNull = true)
    public String Title = null;
    @DatabaseField(columnName = COL_ADDTIME, canBeNull = true)
    public Date AddTime = null;
    /**
     * Stored company; getBillCompany falls back to the code-derived company only when this is
     * null.
     */
    @DatabaseField(columnName = COL_COMPANY, canBeNull = false)
    public BillCompany Company = BillCompany.Other;
    @DatabaseField(columnName = COL_EXTRA_INFO, canBeNull = true)
    public String extraInfo = null;
    @DatabaseField(columnName = COL_HOUSE_ID, canBeNull = true)
    public long HouseID = 0;

    @DatabaseField(columnName = COL_SMS_ENABLED, canBeNull = true)
    public boolean SmsEnabled = false;

    @DatabaseField(columnName = COL_PROVINCE, canBeNull = true)
    public String bill_province = null;

    public static RuntimeExceptionDao<Bill, Long> getDao(Context context) {
        return Static.getHelper(context).getBillDao();
    }

    public static RuntimeExceptionDao<Bill, Long> getDao() {
        return Static.getHelper().getBillDao();
    }

    /**
     * Loads every row into memory; clearAll and getAllLast build on it.
     */
    public static List<Bill> all() {
        return getDao().queryForAll();
    }

    /**
     * Deletes by primary key, so it needs no loaded object.
     */
    public static void delete(long bill_id) {
        getDao().deleteById(bill_id);
    }

    public static void delete(Bill b) {
        getDao().delete(b);
    }

    public static void delete(Collection<Bill> b) {
        getDao().delete(b);
    }

    public static Bill get(long BillCode) {
        return getDao().queryForId(BillCode);
    }

    /**
     * For an existing row, only a non-empty title that differs from the stored one is written; a
     * null or empty title keeps the old one. The Company argument is used only when a new row is
     * created.
     */
    public static Bill createIfNotExists(long BillCode, String Title, BillCompany Company) {
        Bill b = get(BillCode);
        if (b != null) {
            if (!TextUtils.isEmpty(Title) && !Title.equals(b.Title)) {
                b.Title = Title;
                b.update();
            }
            return b;
        } else
            return create(BillCode, Title, Company);
    }

    /**
     * A null Company is replaced by the company derived from the code's digits. AddTime is set to
     * the creation moment, and the row is inserted at once.
     */
    public static Bill create(long BillCode, String Title, BillCompany Company) {
        BillCompany bill_company = (Company == null) ? getAutoBillCompany(BillCode) : Company;
        Bill b = new Bill();
        b.BillCode = BillCode;
        b.Title = Title;
        b.AddTime = new Date();
        b.Company = bill_company;
        getDao().create(b);
        return b;
    }

    /**
     * Unlike createIfNotExists, an existing row always gets the given title, even null or empty.
     * The company argument is ignored for existing rows.
     */
    public static Bill createOrUpdate(long billCode, String title, BillCompany company) {
        Bill bill = get(billCode);
        if (bill == null)
            return create(billCode, title, company);
        else
            bill.update(title);
        return bill;
    }

    /**
     * Splits the code into the tens digit and the three digits above the last two. For 9876543210:
     * xx = 10, yy = 1, codeBILL = 43210 / 100 = 432.
     */
    public static BillCompany getAutoBillCompany(long BillCode) {
        long xx = BillCode % 100; //Two ending digit
        long yy = xx / 10; //First Digit

        long codeBILL = (BillCode % 100000) / 100; //Three Digit
        try {
            // The most specific match wins: first the (tens digit, three-digit group) pair, then
            // the tens digit alone, else Other. Each hit calls BillTypes.get a second time to read
            // the result.
            if (BillTypes.get((int) yy, (int) codeBILL) != null)
                return BillTypes.get((int) yy, (int) codeBILL).getApTypeName();
            else if (BillTypes.get((int) yy) != null)
                return BillTypes.get((int) yy).getApTypeName();
            else {
                return BillCompany.Other;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return BillCompany.Other;
        }
    }

    /**
     * Uses a two-digit group from BillCode % 10000 instead of the three-digit group. For
     * 9876543210: yy = 1, zz = 3210 / 100 = 32. The result is an int type, with 0 when nothing
     * matches or the lookup fails.
     */
    public static int getAutoBillCompanyType(long BillCode) {
        long xx = BillCode % 100; //Two ending digit
        long yy = xx / 10; //First Digit
        long zz = (BillCode % 10000) / 100; //Two Digit
        try {
            if (BillTypes.get((int) yy, (int) zz) != null)
                return BillTypes.get((int) yy, (int) zz).getType();
            else if (BillTypes.get((int) yy) != null)
                return BillTypes.get((int) yy).getType();
            else {
                return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Indexes DEF_TITLE by ordinal, so a null Company throws NullPointerException.
     */
    public static String getDefTitleForCompany(BillCompany Company) {
        return DEF_TITLE[Company.ordinal()];
    }

    /**
     * Returns "" when no row exists for the code; otherwise the stored title or the company
     * default, as in toString.
     */
    public static String getDefTitle(long BillCode) {
        Bill b = get(BillCode);
        if (b == null)
            return "";
        return b.toString();
    }

    /**
     * Zero and negative codes give -1, which never equals a digit, so any check built on it fails.
     */
    protected static int calculateContorlDigit(long code) {
        if (code <= 0)
            return -1;
        return calculateControlDigit(String.valueOf(code));
    }

    /**
     * Weights 2 to 7 are applied from the rightmost digit leftwards, restarting at 2 after 7. For
     * "12345": 5*2 + 4*3 + 3*4 + 2*5 + 1*6 = 50; 50 % 11 = 6; 11 - 6 = 5. A null string returns
     * -1.
     */
    protected static int calculateControlDigit(String code) {
        if (code == null)
            return -1;
        int l = code.length();
        int w = 2;
        int sum = 0;
        while (l > 0) {
            sum += digitAt(code, l) * w;
            w++;
            if (w > 7)
                w = 2;
            l--;
        }
        int mod = sum % 11;
        // Remainders 0 and 1 both map to 0, so the result is always one digit from 0 to 9.
        if (mod == 0 || mod == 1)
            mod = 0;
        else
            mod = 11 - mod;
        return mod;
    }

    public static boolean isBillCodeValid(long BillCode) {
        return isBillCodeValid(BillCode, null);
    }

    /**
     * Needs at least six digits. The last digit is the control digit for the digits before it:
     * 123455 passes, since 12345 gives 5 and 123455 % 10 = 5.
     */
    public static boolean isBillCodeValid(long BillCode, BillCompany type) {
        if (BillCode < 100000)
            return false;
        int ControlDigit = calculateContorlDigit(BillCode / 10);
        return ControlDigit == (BillCode % 10);
    }

    /**
     * Left-pads the code with zeros to 17 digits; longer codes fail. Digit 16 (1-based) is the
     * control digit. Digits 1 to 15 are weighted 2 to 7 from the left, cycling, and digit 17 plays
     * no part.
     */
    public static boolean isInsuranceBillCodeValid(long BillCode) {
        String code = BillCode + "";
        if (code.length() > 17)
            return false;
        code = Utils.repeat("0", 17 - code.length()) + code;
        int control_digit = digitAt(code, 16);
        int T = 2;
        int sum = 0;
        for (int i = 1; i <= 15; i++) {
            sum = sum + (digitAt(code, i) * T);
            T++;
            if (T > 7)
                T = 2;
        }
        // The second % 10 folds a remainder of 10 to 0, so it can match a single digit.
        int result = (sum % 11) % 10;
        return control_digit == result;
    }

    /**
     * Index is 1-based, so digitAt(s, 1) is the first character. An index outside 1..length throws
     * StringIndexOutOfBoundsException, and a non-digit character yields a value outside 0..9.
     */
    public static int digitAt(String number, int index) {
        return (number.charAt(index - 1)) - '0';
    }

    /**
     * Only runs after the plain insurance check passes. It pads the bill to 17 digits and the
     * amount to 12, and joins them into a 29-digit string. Digit 17 of that string is then checked
     * against a weighted sum of all other 28 digits, so a changed amount fails the check.
     */
    public static boolean isInsuranceBillCodeAndAmountValid(long Bill, long Amount) {
        if (isInsuranceBillCodeValid(Bill)) {
            String billCode = Bill + "";
            billCode = Utils.repeat("0", 17 - billCode.length()) + Bill;
            String amount = Amount + "";
            amount = Utils.repeat("0", 12 - amount.length()) + Amount;
            String FullNumber = billCode + amount;
            // Catches amounts with more than 12 digits, whose padded string cannot come out at
            // exactly 29 characters.
            if (FullNumber.length() != 29)
                return false;
            int ControlDigit = digitAt(FullNumber, 17);

            int first_sum = digitAt(FullNumber, 1) * 3
                    + digitAt(FullNumber, 2) * 4
                    + digitAt(FullNumber, 3) * 5
                    + digitAt(FullNumber, 4) * 3
                    + digitAt(FullNumber, 5) * 4
                    + digitAt(FullNumber, 6) * 5
                    + digitAt(FullNumber, 7) * 3
                    + digitAt(FullNumber, 8) * 4
                    + digitAt(FullNumber, 9) * 5
                    + digitAt(FullNumber, 10) * 3
                    + digitAt(FullNumber, 11) * 4
                    + digitAt(FullNumber, 12) * 5
                    + digitAt(FullNumber, 13) * 3
                    + digitAt(FullNumber, 14) * 4
                    + digitAt(FullNumber, 15) * 5
                    + digitAt(FullNumber, 16) * 6
                    + digitAt(FullNumber, 18) * 7
                    + digitAt(FullNumber, 19) * 2
                    + digitAt(FullNumber, 20) * 3
                    + digitAt(FullNumber, 21) * 4
                    + digitAt(FullNumber, 22) * 5
                    + digitAt(FullNumber, 23) * 6
                    + digitAt(FullNumber, 24) * 7
                    + digitAt(FullNumber, 25) * 2
                    + digitAt(FullNumber, 26) * 3
                    + digitAt(FullNumber, 27) * 4
                    + digitAt(FullNumber, 28) * 3
                    + digitAt(FullNumber, 29) * 4;

            // Same fold as in isInsuranceBillCodeValid: mod 11, then mod 10.
            int result = (first_sum % 11) % 10;
            return ControlDigit == result;
        } else
            return false;
    }

    /**
     * Checks only the pay code's own control digit, its tens digit, against the digits above it.
     * For 1234550: 12345 gives 5, and (50) / 10 = 5, so it passes.
     */
    public static boolean isPayCodeValid(long PayCode) {
        if (PayCode < 100000)
            return false;
        int ControlDigit = calculateContorlDigit(PayCode / 100);
        return ControlDigit == ((PayCode % 100) / 10);
    }

    public static boolean isPayCodeValid(long BillCode, long PayCode) {
        return isPayCodeValid(BillCode, PayCode, null);
    }

    /**
     * Three checks must all pass: the bill code alone, the pay code alone, then a control digit
     * that ties the two together. The last digit of the pay code must equal the control digit of
     * the bill code's digits followed by the pay code without its last digit.
     */
    public static boolean isPayCodeValid(long BillCode,
                                         long PayCode,
                                         BillCompany type) {
        if (!isBillCodeValid(BillCode, type))
            return false;

        if (!isPayCodeValid(PayCode))
            return false;

        int ControlDigit = (int) (PayCode % 10);
        int control = calculateControlDigit(String.valueOf(BillCode) + String.valueOf(PayCode / 10));

        return ControlDigit == control;
    }

    /**
     * True when the tens digit is 2, e.g. 9876543221. The code needs at least two digits, or
     * substring throws.
     */
    public static boolean isElectricBill(long BillCode) {
        String b = String.valueOf(BillCode);
        String res = b.substring(b.length() - 2, b.length() - 1);
        return res.equals("2");
    }

    /**
     * A null company applies no filter and returns every row. Any exception is logged and yields
     * null, so callers must handle null as well as an empty list.
     */
    public static List<Bill> filterWithCompany(BillCompany company) {
        try {
            QueryBuilder<Bill, Long> qb = getDao().queryBuilder();
            if (company != null) {
                Where<Bill, Long> where = qb.where();
                if (company != null)
                    where.in(Bill.COL_COMPANY, company);
            }
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same digit split as getAutoBillCompany. Province.get takes the three-digit group
     * first and the tens digit second, the reverse of BillTypes.get. Returns null when no province
     * matches; lookup errors propagate.
     */
    public static String getProvinceNameFromBillCode(long bill_code) throws SQLException {
        long xx = bill_code % 100; //Two ending digit
        long yy = xx / 10; //First Digit

        long zz = (bill_code % 100000) / 100; //Three Digit

        if (Province.get((int) zz, (int) yy) != null)
            return Province.get((int) zz, (int) yy).getCityName();
        else
            return null;
    }

    /**
     * Same split and lookup as getProvinceNameFromBillCode, but returns the Province object
     * (possibly null).
     */
    public static Province getProvinceFromBillCode(long bill_code) throws SQLException {
        long xx = bill_code % 100; //Two ending digit
        long yy = xx / 10; //First Digit

        long zz = (bill_code % 100000) / 100; //Three Digit

        return Province.get((int) zz, (int) yy);
    }

    /**
     * Deletes rows one at a time through the instance delete, after loading them all.
     */
    public static void clearAll() {
        List<Bill> bills = Bill.all();
        for (Bill bill : bills) {
            bill.delete();
        }
    }

    public boolean isSmsEnabled() {
        return SmsEnabled;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.SmsEnabled = smsEnabled;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * Removes this bill's row; the object itself stays usable and can be stored again with
     * update().
     */
    public void delete() {
        delete(this);
    }

    /**
     * Sets the title and stores the whole object.
     */
    public void update(String title) {
        this.Title = title;
        update();
    }

    public void update(String title, String extraInfo) {
        this.Title = title;
        this.extraInfo = extraInfo;
        update();
    }

    /**
     * createOrUpdate inserts the row if none has this BillCode, so update also works for objects
     * never created.
     */
    public void update() {
        getDao().createOrUpdate(this);
    }

    public BillCompany getAutoBillCompany() {
        return getAutoBillCompany(BillCode);
    }

    public BillCompany getAutoBillViewCompany() {
        return getAutoBillCompany(BillCode);
    }

    /**
     * Prefers the stored company and derives one from the code only when Company is null.
     */
    public BillCompany getBillCompany() {
        return Company != null ? Company : getAutoBillCompany();
    }

    public void setBillCompany(BillCompany Company) {
        this.Company = Company;
    }

    /**
     * The index must be a valid ordinal, or values()[index] throws ArrayIndexOutOfBoundsException.
     */
    public void setBillCompany(int billCompanyIndex) {
        this.Company = BillCompany.values()[billCompanyIndex];
    }

    /**
     * Always derives the company from the code, ignoring the stored Company; the getBillView*
     * resource getters depend on this.
     */
    public BillCompany getBillViewCompany() {
        return getAutoBillViewCompany();
    }

    /**
     * This and the next three getters index by the stored-or-derived company from getBillCompany.
     */
    public int getBillIconRes() {
        return ICON_RES_BILL[this.getBillCompany().ordinal()];
    }

    public int getBillColoredIconRes() {
        return ICON_RES_BILL_COLORED[this.getBillCompany().ordinal()];
    }

    public int getBillGrayIconRes() {
        return ICON_RES_BILL_GRAY[this.getBillCompany().ordinal()];
    }

    public int getBillPunchRes() {
        return ICON_RES_PUNCH[this.getBillCompany().ordinal()];
    }

    /**
     * This and the following view getters index by the code-derived company, so they can differ
     * from getBillIconRes for a manually chosen company.
     */
    public int getBillViewIconRes() {
        return ICON_RES_BILL[this.getBillViewCompany().ordinal()];
    }

    public int getBillViewIconBackground() {
        return ICON_BACK_BILL[this.getBillViewCompany().ordinal()];
    }

    public int getBillViewDrawableTop() {
        return DRAWABLE_RES[this.getBillViewCompany().ordinal()];
    }

    public int getBillViewDrawableGhbLayout() {
        return DRAWABLE_GHB_LAYOUT_RES[this.getBillViewCompany().ordinal()];
    }

    public int getBillViewDrawableMiddle() {
        return DRAWABLE_RES1[this.getBillViewCompany().ordinal()];
    }

    public int getBillViewDrawableBottom() {
        return DRAWABLE_RES2[this.getBillViewCompany().ordinal()];
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getBill_province() {
        return bill_province;
    }

    public void setBill_province(String bill_province) {
        this.bill_province = bill_province;
    }

    /**
     * Scans every merged unit and compares this bill's code, as a string, with the unit's water,
     * electricity or gas entry for the matching company. When several units match, the last one
     * wins. Other companies never match and give null. A null Company throws NullPointerException
     * in the switch.
     */
    public MergedUnit assignToMergedUnit() {
        List<MergedUnit> units = MergedUnit.all();
        MergedUnit mergedUnit = null;
        for (MergedUnit unit : units) {
            switch (Company) {
                case Water:
                    if (unit.unitWater != null && unit.unitWater.equals(String.valueOf(BillCode)))
                        mergedUnit = unit;
                    break;
                case Electricy:
                    if (unit.unitElec != null && unit.unitElec.equals(String.valueOf(BillCode)))
                        mergedUnit = unit;
                    break;
                case Gas:
                    if (unit.unitGas != null && unit.unitGas.equals(String.valueOf(BillCode)))
                        mergedUnit = unit;
                    break;
            }
        }
        return mergedUnit;
    }

    /**
     * An empty or null Title falls back to the default title of getBillCompany.
     */
    @Override
    public String toString() {
        if (Title != null && Title.length() > 0)
            return Title;
        return DEF_TITLE[getBillCompany().ordinal()];
    }

    /**
     * Returns the linked unit's title in parentheses, or null when the bill belongs to no merged
     * unit. Each assignToMergedUnit call reloads all units.
     */
    public String houseToString() {

        if (assignToMergedUnit() != null) {
            MergedUnit unit = assignToMergedUnit();
            if (unit != null) {
                return "(" + unit.title + ")";
            }
        }

        return null;
    }

    /**
     * True only for bills linked to a merged unit.
     */
    public boolean isTitleEditable() {
        MergedUnit mu = assignToMergedUnit();
        return (mu != null);
    }

    /**
     * Returns the PayBill with the greatest period year for this code, or null when there are
     * none.
     */
    public PayBill getLast() {
        ArrayList<PayBill> list = new ArrayList<PayBill>();

        list.clear();

        list.addAll(PayBill.get(BillCode));

        if (list.size() > 0) {
            // newest period first
            Collections.sort(list, new Comparator<PayBill>() {
                @Override
                public int compare(PayBill object1, PayBill object2) {

                    // Reversed arguments give a descending sort. The comparison is on strings, so
                    // years order correctly only when they have the same number of digits.
                    return object2.getPeriodYear().compareToIgnoreCase(object1.getPeriodYear());
                }

            });

            return list.get(0);

        }
        return null;

    }

    /**
     * Gives one entry per stored bill, including null for bills with no payments. Returns null
     * rather than an empty list when no bills exist.
     */
    public static ArrayList<PayBill> getAllLast() {
        ArrayList<PayBill> list = new ArrayList<>();

        List<Bill> bList = Bill.all();
        for (Bill bill : bList)
            list.add(bill.getLast());

        if (list.size() > 0)
            return list;
        return null;
    }

    /**
     * Every pair compares equal, so a stable sort by this order leaves bills in their given order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * The order of the constants is the index into DEF_TITLE and every resource array above, and
     * setBillCompany(int) relies on it. Reordering or inserting constants changes which entry each
     * bill reads.
     */
    public enum BillCompany {
        Other,
        Water,
        Electricy,
        Gas,
        Phone,
        Fine,
        MCI,
        Irancell,
        Rightel,
        Data,
        CityToll,

        TAX;

        /**
         * Only Water through Fine have a number, 1 to 5; all others return an empty string.
         */
        public String toNumber() {
            if (this == Water)
                return "1";
            else if (this == Electricy)
                return "2";
            else if (this == Gas)
                return "3";
            else if (this == Phone)
                return "4";
            else if (this == Fine)
                return "5";
            return "";
        }

        /**
         * Returns each constant's Persian name; Other falls through to the final Persian fallback.
         */
        public String toFarsiString() {
            if (this == Water)
                return "آب";
            else if (this == Electricy)
                return "برق";
            else if (this == Gas)
                return "گاز";
            else if (this == Phone)
                return "تلفن";
            else if (this == Fine)
                return "جریمه";
            else if (this == MCI)
                return "همراه اول";
            else if (this == Irancell)
                return "ایرانسل";
            else if (this == Rightel)
                return "رایتل";
            else if (this == Data)
                return "دیتا";
            else if (this == CityToll)
                return "عوارض شهرداری";
            else if (this == TAX)
                return "مالیات";
            return "نامشخص";
        }
    }

    /**
     * Each constant's toString gives a Persian label, so the final null return is reached by none
     * of the six.
     */
    public enum BillState {
        NoPayed, ErrorPay, Payed, Expire, CouldBePayed, Postponed;

        @Override
        public String toString() {
            if (this == NoPayed)
                return "پرداخت نشده";
            else if (this == ErrorPay)
                return "در انتظار پاسخ";
            else if (this == Payed)
                return "پرداخت شده";
            else if (this == Expire)
                return "منقضی شده";
            else if (this == CouldBePayed)
                return "منتظر پرداخت";
            else if (this == Postponed)
                return "معوق";
            return null;
        }
    }
}
