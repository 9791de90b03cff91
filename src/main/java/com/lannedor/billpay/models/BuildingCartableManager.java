/*
 * Maps building factors between server JSON, a local ORMLite table and outgoing JSON payloads.
 * parseFactors turns a response object into instances through parseFactor. createOrUpdate then
 * stores each one, keyed by its server id spCartableId, by deleting any old row and inserting the
 * new one. The static queries read the same table through the DAO from Static's helper, and
 * getReadyToAlarms keeps unpaid, payable factors whose deadline is still ahead. For sending,
 * getJCartablesJsonString wraps each factor in SendFactor, SendFix and SendItem objects and
 * serializes them with Gson.
 */
package com.lannedor.billpay.models;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This manager is manager of operations that manipulate internal (sqlite) data source.
 * <p>
 * So there is all source code that you need to get, set, delete and update BuildingCartable instances.
 */
@DatabaseTable(tableName = BuildingCartableManager.TABLE_NAME)
public class BuildingCartableManager implements Serializable {

    /**
     * In this table there are various data related to cartables of buildings.
     */
    public static final String TABLE_NAME = "tbl_factor";

    @DatabaseField(canBeNull = true, columnName = COL_TITLE)
    String title;

    @DatabaseField(canBeNull = true, columnName = COL_IS_PAYABLE)
    boolean isPayable;

    /**
     * New instances start as not_paied, and parseFactor changes this only when payment_status is
     * present. ORMLite stores enum fields by constant name, so renaming a constant breaks reading
     * older rows.
     */
    @DatabaseField(canBeNull = true, columnName = COL_PAYMENT_STATUS)
    PaymentStatus payment_status = PaymentStatus.not_paied;

    /**
     * Null until set; parseFactor sets it only when send_status is present.
     */
    @DatabaseField(canBeNull = true, columnName = COL_SEND_STATUS)
    SendStatus send_status;

    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_UNIT_ID)
    Long buildingUnitId;

    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_UNIT_NAME)
    String buildingUnitName;

    @DatabaseField(canBeNull = true, columnName = COL_REF_ID)
    String refId;

    /**
     * Filled from the first transaction_pay entry's updated_at, or from the factor's own
     * updated_at when that array is empty.
     */
    @DatabaseField(canBeNull = true, columnName = COL_PAYED_DATE)
    Date payedDate;

    @DatabaseField(canBeNull = true, columnName = COL_CREATED_AT)
    Date createdAt;

    /**
     * Compared with the current time in getReadyToAlarms; a null value keeps the factor out of
     * that list.
     */
    @DatabaseField(canBeNull = true, columnName = COL_EXPIRED_DATE)
    Date expireDate;

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
    
    /**
     * Held as text whatever JSON type share_year had, since parseFactor stores String.valueOf of
     * the raw value; share_month is handled the same way.
     */
    @DatabaseField(canBeNull = true, columnName = COL_SHARE_YEAR)
    String shareYear = null;

    public String getShareYear() {
        return shareYear;
    }

    public void setShareYear(String shareYear) {
        this.shareYear = shareYear;
    }

    @DatabaseField(canBeNull = true, columnName = COL_SHARE_MONTH)
    String shareMonth = null;

    public String getShareMonth() {
        return shareMonth;
    }

    public void setShareMonth(String shareMonth) {
        this.shareMonth = shareMonth;
    }

    @DatabaseField(canBeNull = true, columnName = COL_BUILDING_ID)
    Long buildingId;

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Primary key, taken from the server's id. It must be set before create or createOrUpdate, and
     * createOrUpdate uses it to find the row it replaces.
     */
    @DatabaseField(canBeNull = false, columnName = COL_SP_CARTABLE_ID, id = true)
    Long spCartableId;

    public Long getSpCartableId() {
        return spCartableId;
    }

    public void setSpCartableId(Long spCartableId) {
        this.spCartableId = spCartableId;
    }

    public Long getBuildingUnitId() {
        return buildingUnitId;
    }

    public void setBuildingUnitId(Long buildingUnitId) {
        this.buildingUnitId = buildingUnitId;
    }

    public SendStatus getSend_status() {
        return send_status;
    }

    public void setSend_status(SendStatus send_status) {
        this.send_status = send_status;
    }

    public PaymentStatus getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(PaymentStatus payment_status) {
        this.payment_status = payment_status;
    }

    @DatabaseField(canBeNull = true, columnName = COL_DESCRIPTION)
    String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Stored as one serialized blob in a single column rather than in a separate table. The list
     * and its elements must therefore be Java-serializable, and the whole list is rewritten on
     * every save.
     */
    @DatabaseField(canBeNull = true, columnName = COL_FIXES, dataType = DataType.SERIALIZABLE)
    ArrayList<BuildingCartableFixManager> fixes;

    public ArrayList<BuildingCartableFixManager> getFixes() {
        return fixes;
    }

    public void setFixes(ArrayList<BuildingCartableFixManager> fixes) {
        this.fixes = fixes;
    }

    /**
     * Items reuse the fix type; parseFactor fills their title from share_item_info and also sets a
     * share factor id, which fixes never get.
     */
    @DatabaseField(canBeNull = true, columnName = COL_ITEMS, dataType = DataType.SERIALIZABLE)
    ArrayList<BuildingCartableFixManager> items;

    public ArrayList<BuildingCartableFixManager> getItems() {
        return items;
    }

    public void setItems(ArrayList<BuildingCartableFixManager> items) {
        this.items = items;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Date getPayedDate() {
        return payedDate;
    }

    public void setPayedDate(Date payedDate) {
        this.payedDate = payedDate;
    }

    public String getBuildingUnitName() {
        return buildingUnitName;
    }

    public void setBuildingUnitName(String buildingUnitName) {
        this.buildingUnitName = buildingUnitName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPayable() {
        return isPayable;
    }

    public void setPayable(boolean payable) {
        isPayable = payable;
    }

    /**
     * These column names are the stored schema; renaming one leaves existing rows under the old
     * column.
     */
    public static final String COL_TITLE = "col_title";

    public static final String COL_DESCRIPTION = "col_description";

    public static final String COL_CREATED_AT = "col_created_at";

    public static final String COL_EXPIRED_DATE = "col_expired_date";

    public static final String COL_REF_ID = "col_ref_id";

    public static final String COL_SEND_STATUS = "col_send_status";

    public static final String COL_IS_PAYABLE = "col_is_payable";

    public static final String COL_FIXES = "col_fixes";

    public static final String COL_ITEMS = "col_items";

    public static final String COL_PAYMENT_STATUS = "col_payment_status";

    public static final String COL_PAYED_DATE = "col_payed_date";

    public static final String COL_SHARE_YEAR = "col_share_year";

    public static final String COL_SHARE_MONTH = "col_share_month";

    public static final String COL_SP_CARTABLE_ID = "col_sp_cartable_id";

    public static final String COL_BUILDING_UNIT_ID = "col_building_unit_id";

    public static final String COL_BUILDING_UNIT_NAME = "col_building_unit_name";

    public static final String COL_BUILDING_ID = "col_building_id";

    /**
     * Outgoing shape of one fix; with Gson's default settings, a null field is left out of the
     * JSON instead of being written as null.
     */
    private static class SendFix {
        public String id = null;
        public String share_fix_amount = null;

        public SendFix(BuildingCartableFixManager fixManager) {
            id = fixManager.getId();
            share_fix_amount = fixManager.amount;
        }
    }

    /**
     * fixes and items are not nested JSON but strings. Each is the toString of a list of JSON
     * texts: two fixes give "[{...}, {...}]" and none gives "[]". Gson then writes that text as an
     * escaped string value.
     */
    private static class SendFactor {
        public String factor_id = null;
        public String fixes = null;
        public String items = null;

        public SendFactor(BuildingCartableManager factorManager) {
            // A null spCartableId becomes the text "null" here.
            factor_id = String.valueOf(factorManager.getSpCartableId());
            fixes = BuildingCartableManager.getFixJsonArray(factorManager.getFixes()).toString();
            items = BuildingCartableManager.getItemJsonArray(factorManager.getItems()).toString();
        }
    }

    /**
     * The item title is sent under share_item_info, the same key parseFactor reads it from.
     */
    private static class SendItem {
        public String id = null;
        public String share_item_amount = null;
        public String share_item_info = null;

        public SendItem(BuildingCartableFixManager item) {
            id = item.getId();
            share_item_amount = item.amount;
            share_item_info = item.title;
        }
    }

    /**
     * Returns one JSON text per fix, in list order; for example, id "5" and amount "100" give
     * {"id":"5","share_fix_amount":"100"}. Null or empty input gives an empty list, never null.
     * The naming policy leaves these already snake-cased names unchanged.
     */
    public static ArrayList<String> getFixJsonArray(List<BuildingCartableFixManager> fixes) {
        final ArrayList<String> json = new ArrayList<>();
        if (fixes != null && fixes.size() > 0) {
            for (BuildingCartableFixManager fix : fixes) {
                json.add(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create().toJson(new SendFix(fix)));
            }
        }
        return json;
    }

    /**
     * Works like getFixJsonArray, but each text also carries share_item_info taken from the item's
     * title.
     */
    public static ArrayList<String> getItemJsonArray(List<BuildingCartableFixManager> items) {
        final ArrayList<String> json = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (BuildingCartableFixManager item : items) {
                json.add(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create().toJson(new SendItem(item)));
            }
        }
        return json;
    }

    /**
     * Produces one JSON text per cartable, in input order; the list itself must not be null.
     */
    public static ArrayList<String> getJCartablesJsonString(List<BuildingCartableManager> cartables) {
        final ArrayList<String> list = new ArrayList<>();
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        for (BuildingCartableManager cartable : cartables) {
            list.add(gson.toJson(new SendFactor(cartable)));
        }
        return list;
    }

    /**
     * Serializes the response object back to JSON with CustomGson and reads its "data" array. If
     * "data" is missing or a JSONException occurs, the factors parsed so far are returned,
     * possibly none. An element that parseFactor rejects is added as null, so callers may see null
     * entries.
     */
    public static ArrayList<BuildingCartableManager> parseFactors(Object o, Long buildingId) {
        final ArrayList<BuildingCartableManager> factors = new ArrayList<>();
        try {
            final JSONArray array = (JSONArray) new JSONObject(CustomGson.getGson().toJson(o)).get("data");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = (JSONObject) array.get(i);
                factors.add(parseFactor(object, buildingId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return factors;
    }

    /**
     * Fills a new instance from one JSON object, setting only fields whose keys are present, and
     * gives every factor the passed buildingId. A bad date string only leaves that date null. Any
     * JSONException, such as a key whose value has the wrong type, makes the whole result null.
     */
    public static BuildingCartableManager parseFactor(JSONObject object, Long buildingId) {
        BuildingCartableManager factor = null;
        try {
            factor = new BuildingCartableManager();
            factor.setBuildingId(buildingId);
            if (object.has("id")) {
                factor.setSpCartableId(object.getLong("id"));
            }
            if (object.has("building_unit_id")) {
                factor.setBuildingUnitId(object.getLong("building_unit_id"));
            }
            if (object.has("building_units")) {
                // building_units must be an object with a name; if it is not, the JSONException
                // discards the whole factor.
                factor.setBuildingUnitName(object.getJSONObject("building_units").getString("name"));
            }
            if (object.has("share_month")) {
                factor.setShareMonth(String.valueOf(object.get("share_month")));
            }
            if (object.has("share_year")) {
                factor.setShareYear(String.valueOf(object.get("share_year")));
            }
            // Server timestamps must match this pattern exactly. Locale.US keeps parsing
            // independent of the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                if (object.has("created_at")) {
                    factor.setCreatedAt(simpleDateFormat.parse(String.valueOf(object.get("created_at"))));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (object.has("deadline_date")) {
                try {
                    factor.setExpireDate(simpleDateFormat.parse(String.valueOf(object.get("deadline_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (object.has("payment_status")) {
                // Compares the raw JSON value with the string "1". Only a string "1" marks the
                // factor paied; anything else, including a numeric 1, leaves it not_paied.
                factor.setPayment_status(object.get("payment_status").equals("1") ? PaymentStatus.paied : PaymentStatus.not_paied);
            }
            if (object.has("send_status")) {
                // Only a string "0" gives not_sent; any other value, including a numeric 0, counts
                // as sent.
                factor.setSend_status(object.get("send_status").equals("0") ? SendStatus.not_sent : SendStatus.sent);
            }
            if (object.has("transaction_pay")) {
                // The value is re-parsed from its string form, so it works whether transaction_pay
                // arrives as an array or as text holding one. Only the first entry is used.
                JSONArray transaction_pays = new JSONArray(String.valueOf(object.get("transaction_pay")));
                if (transaction_pays.length() > 0) {
                    JSONObject transaction_pay = transaction_pays.getJSONObject(0);
                    if (transaction_pay.has("refid")) {
                        factor.setRefId(transaction_pay.getString("refid"));
                    }
                    try {
                        if (transaction_pay.has("updated_at")) {
                            factor.setPayedDate(simpleDateFormat.parse(String.valueOf(transaction_pay.get("updated_at"))));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With an empty transaction_pay array, the factor's own updated_at becomes the
                    // paid date. With no transaction_pay key at all, payedDate stays null.
                    try {
                        if (object.has("updated_at")) {
                            factor.setPayedDate(simpleDateFormat.parse(String.valueOf(object.get("updated_at"))));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (object.has("fixes")) {
                // Each element must be an object. Ids and amounts go through getLong and are
                // stored as decimal text, so an amount of 1500 becomes "1500".
                final JSONArray transaction_fixes = new JSONArray(String.valueOf(object.get("fixes")));
                ArrayList<BuildingCartableFixManager> fixes = new ArrayList<>();
                for (int i = 0; i < transaction_fixes.length(); i++) {
                    final JSONObject transaction_fix = (JSONObject) transaction_fixes.get(i);
                    BuildingCartableFixManager fix = new BuildingCartableFixManager();
                    if (transaction_fix.has("id")) {
                        fix.setId(String.valueOf(transaction_fix.getLong("id")));
                    }
                    if (transaction_fix.has("share_fix_title")) {
                        fix.setTitle(String.valueOf(transaction_fix.get("share_fix_title")));
                    }
                    if (transaction_fix.has("share_fix_amount")) {
                        fix.setAmount(String.valueOf(transaction_fix.getLong("share_fix_amount")));
                    }
                    fixes.add(fix);
                }
                factor.setFixes(fixes);
            }
            if (object.has("items")) {
                final JSONArray transaction_items = new JSONArray(String.valueOf(object.get("items")));
                ArrayList<BuildingCartableFixManager> items = new ArrayList<>();
                for (int i = 0; i < transaction_items.length(); i++) {
                    final JSONObject transaction_item = (JSONObject) transaction_items.get(i);
                    BuildingCartableFixManager item = new BuildingCartableFixManager();
                    if (transaction_item.has("id")) {
                        item.setId(String.valueOf(transaction_item.getLong("id")));
                    }
                    if (transaction_item.has("share_item_info")) {
                        item.setTitle(String.valueOf(transaction_item.get("share_item_info")));
                    }
                    if (transaction_item.has("share_item_amount")) {
                        item.setAmount(String.valueOf(transaction_item.getLong("share_item_amount")));
                    }
                    if (transaction_item.has("unit_share_factor_id")) {
                        // Only items carry a share factor id; the fixes loop above has no such
                        // key.
                        item.setShareFactorID(transaction_item.getString("unit_share_factor_id"));
                    }
                    items.add(item);
                }
                factor.setItems(items);
            }

            if (object.has("is_payable")) {
                // Only a value whose string form is exactly "true" makes the factor payable; a
                // missing key leaves it false.
                factor.setPayable(object.getString("is_payable").equals("true"));
            }

            if (object.has("title")) {
                factor.setTitle(object.getString("title"));
            }

            if (object.has("description")) {
                factor.setDescription(object.getString("description"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The partly filled object is dropped, and the caller gets null instead.
            return null;
        }
        return factor;
    }


    /**
     * Constant spellings are what the table stores, so existing rows depend on them staying
     * unchanged.
     */
    public enum SendStatus {sent, not_sent}

    /**
     * not_paied is both the default for new instances and the value the unpaid queries filter on.
     */
    public enum PaymentStatus {paied, not_paied}

    /**
     * Used only for display here; no field of this class stores a FactorType or CreditType.
     */
    public enum FactorType {
        debt,
        creditor;

        @Override
        public String toString() {
            // Returns a fixed Persian label, so any string conversion, concatenation included,
            // yields that label instead of the constant name.
            return this == debt ? "بدهکار" : "بستانکار";
        }

        public String getDescription() {
            return this == debt ? "شما از واحد باید وجهی را دریافت نمائید" : "شما باید وجهی را به واحد پرداخت نمائید";
        }

        /**
         * debt maps to the minus icon and creditor to the plus icon; CreditType uses the same pair
         * for cost and revenue.
         */
        public int getIcon() {
            return this == debt ? R.mipmap.bottom_sheet_icon_money_minus : R.mipmap.bottom_sheet_icon_money_plus;
        }
    }

    public enum CreditType {
        cost,
        revenue;

        /**
         * A Persian label. Unlike FactorType, this enum does not override toString, so string
         * conversion still gives the constant name.
         */
        public String toPersianString() {
            return this == cost ? "قبلا از صندوق ساختمان هزینه شده است" : "موجودی ساختمان را افزایش می\u200cدهد";
        }

        public String getDescription() {
            return this == cost ? "مانند: مخارج و یا تعمیراتی که از واحد(ها) گرفته نشده است" : " مانند: شارژ ماهانه ساختمان";
        }

        public int getIcon() {
            return this == cost ? R.mipmap.bottom_sheet_icon_money_minus : R.mipmap.bottom_sheet_icon_money_plus;
        }
    }

    /**
     * Both overloads return the same DAO from Static's helper; this one resolves the helper
     * through the given context.
     */
    public static RuntimeExceptionDao<BuildingCartableManager, Long> getDao(Context context) {
        return Static.getHelper(context).getBuildingCartableManagerDao();
    }

    public static RuntimeExceptionDao<BuildingCartableManager, Long> getDao() {
        return Static.getHelper().getBuildingCartableManagerDao();
    }

    /**
     * Loads every row of the table into memory.
     */
    public static List<BuildingCartableManager> all() {
        return getDao().queryForAll();
    }

    /**
     * in with a single value acts as equality here. Returns null, not an empty list, when the
     * query throws SQLException.
     */
    public static List<BuildingCartableManager> allNotPayed() {
        try {
            return getDao().queryBuilder().where()
                    .in(BuildingCartableManager.COL_PAYMENT_STATUS, PaymentStatus.not_paied).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both conditions must hold, so only rows of the given unit that are still not_paied match.
     * Also returns null on SQLException.
     */
    public static List<BuildingCartableManager> allNotPayedOfUnit(Long building_unit_id) {
        try {
            return getDao().queryBuilder().where()
                    .in(BuildingCartableManager.COL_BUILDING_UNIT_ID, building_unit_id)
                    .and().in(BuildingCartableManager.COL_PAYMENT_STATUS, PaymentStatus.not_paied).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BuildingCartableManager get(long id) {
        return getDao().queryForId(id);
    }

    /**
     * Replaces rather than merges: any row with the same spCartableId is deleted and the passed
     * object is inserted whole, so stored fields it lacks are lost. spCartableId must be non-null,
     * because get takes a primitive long and unboxing null throws.
     */
    public static BuildingCartableManager createOrUpdate(BuildingCartableManager cartable) {
        BuildingCartableManager existingCartable = get(cartable.spCartableId);
        if (existingCartable != null) {
            existingCartable.delete();
        }
        return create(cartable);
    }

    /**
     * Inserts only. A row with the same spCartableId already in the table makes the insert fail,
     * which is why createOrUpdate deletes first.
     */
    public static BuildingCartableManager create(BuildingCartableManager cartable) {
        getDao().create(cartable);
        return cartable;
    }

    /**
     * Overwrites every column of the row whose key matches this spCartableId.
     */
    public void update() {
        getDao().update(this);
    }

    public void delete() {
        getDao().delete(this);
    }

    /**
     * Loads every row and then deletes them one at a time, so the cost grows with table size.
     */
    public static void clearAll() {
        for (BuildingCartableManager c : all()) {
            c.delete();
        }
    }


    /**
     * Keeps unpaid factors that are payable and whose deadline is strictly after the current time.
     * For example, a deadline one hour ahead is kept, while one an hour past, or a missing date,
     * is skipped.
     */
    public static List<BuildingCartableManager> getReadyToAlarms() {
        final List<BuildingCartableManager> factors = new ArrayList<>();
        for (BuildingCartableManager factor : allNotPayed()) {
            if (!factor.isPayable()) continue;
            if (factor.getExpireDate() == null) continue;
            // The current time is read again for each factor, and after is strict, so a deadline
            // equal to that moment is left out.
            if (factor.getExpireDate().after(new Date())) {
                factors.add(factor);
            }
        }
        return factors;
    }

}
