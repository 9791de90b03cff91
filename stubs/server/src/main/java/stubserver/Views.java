/*
 * Stand-in backend: the JSON shapes the app's callers parse, built from the Store. Numbers and
 * flags go out as text ("12", "true"), the form in which the callers compare and re-read them.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Views {

    private Views() {
    }

    /** A JSON object from key/value pairs; numbers and booleans become text, null stays null. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], text(kv[i + 1]));
        return m;
    }

    static Object text(Object v) {
        return v instanceof Number || v instanceof Boolean ? String.valueOf(v) : v;
    }

    /** "null" for an absent value whose key the caller requires and tests as text. */
    static String orNull(String v) {
        return v == null ? "null" : v;
    }

    // ---- bills

    /** One bill period, as parsePayBill (sync, bill list, building data) reads it. */
    static Map<String, Object> bill(Store.Bill b) {
        Map<String, Object> m = o("sp_bill_id", b.id, "id", b.id, "number", b.number, "payment_number", b.payCode,
                "province_id", provinceOf(b.number), "payment_status", b.status, "name", orNull(b.name),
                "notes", orNull(b.note), "amount_debt", orNull(b.debt), "payment_deadline", orNull(b.deadline),
                "building_id", b.buildingId == null ? "null" : String.valueOf(b.buildingId),
                "add_type", b.addType == null ? "undefined" : b.addType, "bill_info", orNull(b.billInfo),
                "bill_archive", b.archive ? "1" : "0", "amount", Store.amount(b.payCode), "created_at", b.created);
        if (b.month != null)
            m.put("bill_issuance_month", b.month);
        if (b.year != null)
            m.put("bill_issuance_year", b.year);
        m.put("payment_data", paymentData(b));
        return m;
    }

    /** The payment of a paid period, or the text "null". */
    static Object paymentData(Store.Bill b) {
        if (!"1".equals(b.status))
            return "null";
        return o("payment_type", b.payType == null ? "manual" : b.payType, "payment_date", b.payDate == null ? b.created : b.payDate,
                "refid", b.refId == null ? "" : b.refId, "card_number", b.cardNumber == null ? "" : b.cardNumber);
    }

    /** The province code the app derives from a bill id: its three digits before the last two. */
    static String provinceOf(String number) {
        long n = Store.num(number);
        return String.valueOf((n % 100000) / 100);
    }

    /** The three energy companies the app compares: bill type digit to its key under "energy". */
    static String energyKey(String digit) {
        switch (digit) {
            case "1":
                return "water";
            case "2":
                return "electrical";
            case "3":
                return "gas";
            default:
                return null;
        }
    }

    /** One attached energy bill with its consumption: {bill_type_id, unit_type, number, energy}. */
    static Map<String, Object> energy(Store store, String number, String unitType) {
        String digit = Store.typeDigit(number);
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(energyKey(digit), store.consumption(number));
        return o("bill_type_id", digit, "unit_type", unitType, "number", number, "energy", e);
    }

    /** The energy bills of a house, or of a unit (with its building's bills as "build"). */
    static List<Map<String, Object>> energies(Store store, String[] own, String[] building) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String n : own)
            if (n != null && energyKey(Store.typeDigit(n)) != null)
                list.add(energy(store, n, "unit"));
        if (building != null)
            for (String n : building)
                if (n != null && energyKey(Store.typeDigit(n)) != null)
                    list.add(energy(store, n, "build"));
        return list;
    }

    static String[] bills(Store.House h) {
        return new String[]{h.water, h.elec, h.gas};
    }

    static String[] bills(Store.Building b) {
        return new String[]{b.water, b.elec, b.gas};
    }

    // ---- buildings and units

    /** A building in the admin's list (parseBuilding). */
    static Map<String, Object> buildingItem(Store store, Store.Building b) {
        int notVerified = 0;
        for (Store.Factor f : store.factors)
            if (f.buildingId == b.id && !f.sent)
                notVerified++;
        return o("id", b.id, "name", b.name, "type", b.type, "latitude", b.lat, "longitude", b.lng,
                "unit_count", b.unitCount, "budget_credit", store.credit(b), "not_verify_factors", notVerified);
    }

    static Map<String, Object> member(String type, String name, String mobile) {
        return o("user_type", type, "user_name", name == null ? "" : name, "mobile", mobile == null ? "" : mobile);
    }

    /** A unit in the admin's views (building data, unit list). */
    static Map<String, Object> adminUnit(Store store, Store.Unit u, String baseUrl) {
        List<Map<String, Object>> users = new ArrayList<>();
        if (u.ownerMobile != null)
            users.add(member("owner", u.ownerName, u.ownerMobile));
        if ("tenant".equals(u.type) && u.tenantMobile != null)
            users.add(member("tenant", u.tenantName, u.tenantMobile));
        String occupant = "tenant".equals(u.type) ? u.tenantMobile : u.ownerMobile;
        Map<String, Object> m = o("id", u.id, "building_id", u.buildingId, "name", u.name, "credit", store.credit(u),
                "debt", store.debt(u), "area", u.area == null ? "" : u.area, "rooms", u.rooms == null ? "" : u.rooms,
                "people", u.people == null ? "" : u.people, "is_unit_empty", u.empty ? "1" : "0", "type", u.type,
                "admin_note", u.note == null ? "" : u.note, "building_users", users,
                "permission_status", occupant == null ? "pending" : Store.permission(u, occupant));
        if (u.imageId != 0)
            m.put("image_url", baseUrl + "images/" + u.imageId);
        return m;
    }

    /** The occupant of a unit as the member views read it, and the landlord of a rented one. */
    static void occupants(Map<String, Object> m, Store.Unit u) {
        if ("tenant".equals(u.type)) {
            m.put("building_users", member("tenant", u.tenantName, u.tenantMobile));
            m.put("building_users_landlord", o("user_name_landlord", u.ownerName == null ? "" : u.ownerName,
                    "mobile_landlord", u.ownerMobile == null ? "" : u.ownerMobile));
        } else {
            m.put("building_users", member(u.type == null ? "owner" : u.type, u.ownerName, u.ownerMobile));
        }
    }

    static Map<String, Object> buildingBrief(Store store, Store.Building b) {
        Store.User admin = store.user(b.adminId);
        Map<String, Object> m = o("name_building", b.name, "latitude_building", b.lat, "longitude_building", b.lng);
        if (admin != null && "1".equals(b.adminViewable)) {
            m.put("manager_mobile", admin.mobile);
            m.put("manager_fullname", fullName(admin));
        }
        return m;
    }

    static String fullName(Store.User u) {
        String n = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return n.isEmpty() ? (u.fullName == null || u.fullName.isEmpty() ? u.mobile : u.fullName) : n;
    }

    // ---- invoices

    static Map<String, Object> fix(Store.Line l) {
        return o("id", l.id, "share_fix_title", l.title, "share_fix_amount", l.amount);
    }

    static Map<String, Object> item(Store.Factor f, Store.Line l) {
        return o("id", l.id, "share_item_info", l.title, "share_item_amount", l.amount, "unit_share_factor_id", f.id);
    }

    /** One invoice with its group's fields, as parseFactor and parseCartable read it. */
    static Map<String, Object> factor(Store store, Store.Factor f) {
        Store.Unit u = store.unit(f.unitId);
        Store.Building b = store.building(f.buildingId);
        List<Map<String, Object>> fixes = new ArrayList<>();
        for (Store.Line l : f.fixes)
            fixes.add(fix(l));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Line l : f.items)
            items.add(item(f, l));
        boolean groupPaid = false;
        for (Store.Factor g : store.group(f.groupId))
            groupPaid |= g.paid;
        List<Map<String, Object>> pays = new ArrayList<>();
        if (f.paid)
            pays.add(o("refid", f.refId == null ? "" : f.refId, "updated_at", f.paidAt));
        return o("id", f.id, "group_id", f.groupId, "building_id", f.buildingId, "building_unit_id", f.unitId,
                "building_unit_name", u == null ? "" : u.name, "building_units", o("name", u == null ? "" : u.name),
                "title", f.title, "description", f.description, "share_month", f.shareMonth, "share_year", f.shareYear,
                "created_at", f.created, "deadline_date", f.deadline == null ? f.created : f.deadline,
                "updated_at", f.paidAt == null ? f.created : f.paidAt,
                "payment_status", f.paid ? "1" : "0", "send_status", f.sent ? "1" : "0", "transaction_pay", pays,
                "fixes", fixes, "items", items, "total_amount", f.total(),
                "is_payable", f.sent && !f.paid && b != null && b.merchantId != 0,
                "editable", groupPaid ? "0" : "1", "deleteable", groupPaid ? "0" : "1", "is_decrease", f.isDecrease);
    }

    /** A unit's charges as the member views list them: one line of text each. */
    static List<String> chargeLines(Store store, Store.Unit u) {
        List<String> list = new ArrayList<>();
        for (Store.Charge c : store.charges)
            if (c.unitId == u.id)
                list.add(c.title + ": " + c.amount + " ریال، هر " + c.period + " ماه");
        return list;
    }

    static Map<String, Object> logItem(Store.CreditLog l, Long balance) {
        Map<String, Object> m = o("id", l.id, "description", l.description == null ? "" : l.description,
                "action", l.action, "amount", l.amount, "log_date", l.logDate, "type", l.type == null ? "" : l.type,
                "building_unit_id", l.unitId, "editable", "1", "deleteable", "1");
        if (balance != null)
            m.put("current_balance", String.valueOf(balance));
        return m;
    }

    static Map<String, Object> board(Store.Board bd, String status) {
        return o("id", bd.id, "building_id", bd.buildingId, "title", bd.title, "message", bd.message, "type", bd.type,
                "created_at", bd.created, "status", status);
    }
}
