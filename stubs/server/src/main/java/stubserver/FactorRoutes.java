/*
 * Stand-in backend: a building's fixed charges ("share fixed"), its invoices ("factors", grouped
 * and approved through the cartable) and their payment. A charge whose start has come issues the
 * current period's invoice at once, as the real server's monthly job would. Online payment goes
 * through Payments (unpaid unless a test sets it paid).
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.Views.o;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class FactorRoutes {

    private final Store store;
    private final Payments payments;

    FactorRoutes(StubServer s, Store store, Payments payments) {
        this.store = store;
        this.payments = payments;
        s.on("api/v1/get_building_unit_share_fixed", r -> {
            Store.Building b = admin(r, r.needLong("building_id"));
            List<Object> list = new ArrayList<>();
            for (Store.Charge c : store.charges)
                if (c.buildingId == b.id)
                    list.add(charge(c));
            return ok("", list);
        });
        s.on("api/v1/get_building_unit_share_fixed_data", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Charge c : category(r, r.needLong("group_id")))
                list.add(charge(c));
            return ok("", list);
        });
        s.on("api/v1/add_building_unit_share_fixed", this::addCharges);
        s.on("api/v1/update_building_unit_share_fixed", r -> {
            Store.Charge c = ownCharge(r, r.needLong("building_unit_share_fixed_id"));
            c.amount = String.valueOf(r.needLong("amount"));
            for (Store.Factor f : store.factors)
                if (!f.sent)
                    for (Store.Line l : f.fixes)
                        if (l.chargeId == c.id)
                            l.amount = c.amount;
            return ok("مبلغ شارژ ویرایش شد", null);
        });
        s.on("api/v1/update_building_unit_share_fixed_group", this::updateCharges);
        s.on("api/v1/delete_building_unit_share_fixed", r -> {
            Store.Charge c = ownCharge(r, r.needLong("building_unit_share_fixed_id"));
            removeCharge(c);
            return ok("شارژ حذف شد", null);
        });
        s.on("api/v1/delete_building_unit_share_fixed_group", r -> {
            for (Store.Charge c : category(r, r.needLong("group_id")))
                removeCharge(c);
            return ok("شارژ حذف شد", null);
        });
        s.on("api/v1/create_group_manual_payment_factor", this::createFactors);
        s.on("api/v1/add_items_to_factor_743", this::addItems);
        s.on("api/v1/update_items_to_factor_743", this::updateItem);
        s.on("api/v1/remove_items_from_factor_by_groupid_743", this::removeItem);
        s.on("api/v1/update_cartable_factor_by_groupid_743", r -> {
            for (Store.Factor f : adminGroup(r, r.need("group_id"))) {
                f.title = r.need("title");
                f.description = r.s("description") == null ? f.title : r.s("description");
                if (r.s("deadline_date") != null)
                    f.deadline = dateTime(r.s("deadline_date"));
            }
            return ok("فاکتور ویرایش شد", null);
        });
        s.on("api/v1/delete_cartable_factor_by_groupid_v743", r -> {
            List<Store.Factor> group = adminGroup(r, r.need("group_id"));
            for (Store.Factor f : group)
                if (f.paid)
                    throw new StubServer.Fail(400, "فاکتور پرداخت شده قابل حذف نیست");
            store.factors.removeAll(group);
            return ok("فاکتور حذف شد", null);
        });
        s.on("api/v1/confirm_cartable_factor", r -> {
            send(adminFactor(r, r.needLong("factor_id")));
            return ok("فاکتور برای واحد ارسال شد", null);
        });
        s.on("api/v1/confirm_and_payment_cartable_factor", r -> {
            Store.Factor f = adminFactor(r, r.needLong("factor_id"));
            if (f.paid)
                throw new StubServer.Fail(400, "این فاکتور پرداخت شده است");
            send(f);
            paidManually(store, f, f.total(), null, null);
            return ok("پرداخت فاکتور ثبت شد", null);
        });
        s.on("api/v1/confirm_cartable_factor_by_groupid", this::confirmGroup);
        s.on("api/v1/confirm_all_cartable_factor_by_groupid", r -> {
            for (JsonObject g : r.jsonObjects(r.json))
                for (Store.Factor f : adminGroup(r, g.get("group_id").getAsString()))
                    if (!f.paid)
                        send(f);
            return ok("فاکتورها برای واحدها ارسال شد", null);
        });
        s.on("api/v1/get_admin_cartable_sort_by_groupid", this::adminGroups);
        s.on("api/v1/get_user_cartable", this::unitFactors);
        s.on("api/v1/get_user_active_cartable", this::unitFactors);
        s.on("api/v1/get_factor_data_by_groupid", r -> {
            admin(r, r.needLong("building_id"));
            List<Object> list = new ArrayList<>();
            for (Store.Factor f : adminGroup(r, r.need("group_id")))
                list.add(Views.factor(store, f));
            return ok("", list);
        });
        s.on("api/v1/get_factor_data", r -> ok("", Views.factor(store, seenFactor(r, r.needLong("factor_id")))));
        s.on("api/v1/building_payment_init_switch", this::payInit);
        s.on("api/v1/building_payment_init", this::payInit);
        s.on("api/v1/building_payment_end_parsian_sdk", r -> payEnd(r, "true".equals(r.s("status_pay"))));
        s.on("api/v1/building_payment", r -> {
            r.need("payment_string");
            return payEnd(r, true);
        });
    }

    // ---- access

    private Store.Building admin(StubServer.Req r, long buildingId) {
        Store.Building b = store.building(buildingId);
        if (b == null)
            throw new StubServer.Fail(404, "ساختمان یافت نشد");
        if (b.adminId != r.user.id)
            throw new StubServer.Fail(403, "شما مدیر این ساختمان نیستید");
        return b;
    }

    private List<Store.Factor> adminGroup(StubServer.Req r, String groupId) {
        List<Store.Factor> group = store.group(groupId);
        if (group.isEmpty())
            throw new StubServer.Fail(404, "فاکتور یافت نشد");
        admin(r, group.get(0).buildingId);
        return group;
    }

    private Store.Factor adminFactor(StubServer.Req r, long id) {
        Store.Factor f = store.factor(id);
        if (f == null)
            throw new StubServer.Fail(404, "فاکتور یافت نشد").with("factor_status", "delete");
        admin(r, f.buildingId);
        return f;
    }

    /** An invoice that its unit's members (once sent) or the building's admin may see. */
    private Store.Factor seenFactor(StubServer.Req r, long id) {
        Store.Factor f = store.factor(id);
        Store.Unit u = f == null ? null : store.unit(f.unitId);
        if (f == null || u == null)
            throw new StubServer.Fail(404, "فاکتور یافت نشد").with("factor_status", "delete");
        if (BuildingRoutes.isAdmin(store, r.user, f.buildingId) || f.sent && Store.role(u, r.user.mobile) != null)
            return f;
        throw new StubServer.Fail(404, "فاکتور یافت نشد").with("factor_status", "delete");
    }

    // ---- charges

    static Map<String, Object> charge(Store.Charge c) {
        return o("id", c.id, "building_id", c.buildingId, "building_unit_id", c.unitId, "group_id", c.groupId,
                "title", c.title, "share_fix_type", c.type, "share_fix_amount", c.amount, "period_month", c.period,
                "start_month", c.startMonth, "start_year", c.startYear, "job_day", c.jobDay,
                "deadline_day", c.deadlineDay == null ? "null" : c.deadlineDay);
    }

    private List<Store.Charge> category(StubServer.Req r, long groupId) {
        List<Store.Charge> list = new ArrayList<>();
        for (Store.Charge c : store.charges)
            if (c.groupId == groupId)
                list.add(c);
        if (list.isEmpty())
            throw new StubServer.Fail(404, "شارژ یافت نشد");
        admin(r, list.get(0).buildingId);
        return list;
    }

    private Store.Charge ownCharge(StubServer.Req r, long id) {
        for (Store.Charge c : store.charges)
            if (c.id == id) {
                admin(r, c.buildingId);
                return c;
            }
        throw new StubServer.Fail(404, "شارژ یافت نشد");
    }

    private void chargeFields(JsonObject j, Store.Charge c) {
        c.title = str(j, "title", c.title);
        c.type = str(j, "type", c.type);
        c.startMonth = str(j, "start_month", c.startMonth);
        c.startYear = str(j, "start_year", c.startYear);
        c.period = str(j, "period_month", c.period);
        c.jobDay = str(j, "job_day", c.jobDay);
        c.deadlineDay = str(j, "deadline_day", c.deadlineDay);
    }

    private static String str(JsonObject j, String key, String def) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() || e.getAsString().equals("null") ? def : e.getAsString();
    }

    /** add_building_unit_share_fixed: one charge per unit; a request without group_id opens a category. */
    private Object addCharges(StubServer.Req r) {
        List<JsonObject> list = r.jsonObjects(r.json);
        if (list.isEmpty())
            throw new StubServer.Fail(400, "هیچ واحدی انتخاب نشده است");
        long newGroup = 0;
        List<Store.Charge> made = new ArrayList<>();
        for (JsonObject j : list) {
            Store.Unit u = store.unit(Store.num(str(j, "building_unit_id", "0")));
            if (u == null)
                throw new StubServer.Fail(404, "واحد یافت نشد");
            admin(r, u.buildingId);
            Store.Charge c = new Store.Charge();
            c.id = store.id();
            c.buildingId = u.buildingId;
            c.unitId = u.id;
            long group = Store.num(str(j, "group_id", "0"));
            if (group == 0) {
                if (newGroup == 0)
                    newGroup = store.id();
                group = newGroup;
            }
            c.groupId = group;
            chargeFields(j, c);
            c.amount = String.valueOf(Store.num(str(j, "amount", "0")));
            if (c.title == null || Store.num(c.amount) <= 0)
                throw new StubServer.Fail(400, "عنوان و مبلغ شارژ را وارد کنید");
            made.add(c);
        }
        List<Object> out = new ArrayList<>();
        for (Store.Charge c : made) {
            store.charges.add(c);
            issue(c);
            out.add(o("id", c.id, "group_id", c.groupId, "building_unit_id", c.unitId));
        }
        return ok("شارژ ثبت شد", out);
    }

    private Object updateCharges(StubServer.Req r) {
        for (JsonObject j : r.jsonObjects(r.json)) {
            Store.Charge c = ownCharge(r, Store.num(str(j, "building_unit_share_fixed_id", "0")));
            chargeFields(j, c);
            for (Store.Factor f : store.factors)
                if (!f.sent)
                    for (Store.Line l : f.fixes)
                        if (l.chargeId == c.id)
                            l.title = c.title;
        }
        return ok("شارژ ویرایش شد", null);
    }

    /** Removes a charge and its lines from the invoices not yet sent; an emptied invoice goes too. */
    private void removeCharge(Store.Charge c) {
        store.charges.remove(c);
        for (Iterator<Store.Factor> it = store.factors.iterator(); it.hasNext(); ) {
            Store.Factor f = it.next();
            if (!f.sent && f.fixes.removeIf(l -> l.chargeId == c.id) && f.fixes.isEmpty() && f.items.isEmpty())
                it.remove();
        }
    }

    /** Issues the current period's invoice of a charge whose start has come. */
    private void issue(Store.Charge c) {
        int[] today = Store.jalaliToday();
        int year = (int) Store.num(c.startYear), month = (int) Store.num(c.startMonth);
        if (year > today[0] || year == today[0] && month > today[1])
            return;
        String key = c.groupId + ":" + today[0] + ":" + today[1];
        String group = store.chargeGroups.get(key);
        if (group == null) {
            group = String.valueOf(store.id());
            store.chargeGroups.put(key, group);
        }
        Store.Factor f = new Store.Factor();
        f.id = store.id();
        f.buildingId = c.buildingId;
        f.unitId = c.unitId;
        f.groupId = group;
        f.title = c.title;
        f.description = c.title + " " + today[1] + "/" + today[0];
        f.shareMonth = String.valueOf(today[1]);
        f.shareYear = String.valueOf(today[0]);
        f.created = Store.now();
        long day = Store.num(c.deadlineDay);
        if (day > 0) {
            long days = day - today[2];
            f.deadline = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(System.currentTimeMillis() + (days < 0 ? days + 30 : days) * 86400000L));
        }
        Store.Line l = new Store.Line();
        l.id = store.id();
        l.chargeId = c.id;
        l.title = c.title;
        l.amount = c.amount;
        f.fixes.add(l);
        store.factors.add(f);
    }

    /** The next day a charge's invoice is due to be issued, in the solar calendar ("" when none). */
    static String nextJobDate(Store store, Store.Building b) {
        int[] today = Store.jalaliToday();
        long best = 0;
        for (Store.Charge c : store.charges)
            if (c.buildingId == b.id) {
                long day = Math.max(1, Math.min(29, Store.num(c.jobDay)));
                long y = today[0], m = today[1];
                if (day <= today[2] && ++m > 12) {
                    m = 1;
                    y++;
                }
                long key = y * 10000 + m * 100 + day;
                best = best == 0 ? key : Math.min(best, key);
            }
        return best == 0 ? "" : String.format("%d/%02d/%02d", best / 10000, best / 100 % 100, best % 100);
    }

    // ---- invoices

    private static String dateTime(String d) {
        return d.length() == 10 ? d + " 00:00:00" : d;
    }

    private Store.Factor newFactor(Store.Unit u, String group, String title, String description) {
        Store.Factor f = new Store.Factor();
        f.id = store.id();
        f.buildingId = u.buildingId;
        f.unitId = u.id;
        f.groupId = group;
        f.title = title;
        f.description = description;
        int[] today = Store.jalaliToday();
        f.shareMonth = String.valueOf(today[1]);
        f.shareYear = String.valueOf(today[0]);
        f.created = Store.now();
        store.factors.add(f);
        return f;
    }

    private Store.Line line(String title, String amount) {
        Store.Line l = new Store.Line();
        l.id = store.id();
        l.title = title;
        l.amount = String.valueOf(Store.num(amount));
        if (Store.num(amount) <= 0)
            throw new StubServer.Fail(400, "مبلغ فاکتور وارد نشده است");
        return l;
    }

    /** create_group_manual_payment_factor: one invoice per unit in building_unit_id, as a new group. */
    private Object createFactors(StubServer.Req r) {
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        Store.Building b = admin(r, Store.num(str(body, "building_id", "0")));
        List<JsonObject> units = r.jsonObjects(body.get("building_unit_id"));
        if (units.isEmpty())
            throw new StubServer.Fail(400, "هیچ واحدی انتخاب نشده است");
        String title = str(body, "title", null);
        if (title == null)
            throw new StubServer.Fail(400, "عنوان فاکتور را وارد کنید");
        String group = String.valueOf(store.id());
        boolean sendNow = "1".equals(str(body, "send_factor", "0"));
        List<Store.Factor> made = new ArrayList<>();
        for (JsonObject j : units) {
            Store.Unit u = store.unit(Store.num(str(j, "unit_id", "0")));
            if (u == null || u.buildingId != b.id)
                throw new StubServer.Fail(404, "واحد یافت نشد");
            Store.Factor f = newFactor(u, group, title, str(body, "description", title));
            f.creditType = str(body, "credit_type", null);
            f.isDecrease = (int) Store.num(str(body, "is_decrease", "0"));
            if (str(body, "deadline_date", null) != null)
                f.deadline = dateTime(str(body, "deadline_date", null));
            if (j.has("items") && j.get("items").isJsonArray())
                for (JsonElement e : j.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    f.items.add(line(str(it, "title", title), str(it, "amount", "0")));
                }
            if (f.items.isEmpty())
                f.items.add(line(title, str(j, "amount", str(body, "item_amount", "0"))));
            made.add(f);
        }
        List<Object> out = new ArrayList<>();
        for (Store.Factor f : made) {
            if (sendNow)
                send(f);
            out.add(o("group_id", group, "id", f.id, "building_unit_id", f.unitId));
        }
        return ok("فاکتور ثبت شد", out);
    }

    /** add_items_to_factor: an item for each unit given, in the unit's invoice of the group. */
    private Object addItems(StubServer.Req r) {
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        String groupId = str(body, "group_id", "");
        List<Store.Factor> group = adminGroup(r, groupId);
        String title = str(body, "item_title", null);
        if (title == null)
            throw new StubServer.Fail(400, "عنوان قلم را وارد کنید");
        Store.Factor first = group.get(0);
        for (JsonObject j : r.jsonObjects(body.get("building_unit_id"))) {
            Store.Unit u = store.unit(Store.num(str(j, "unit_id", "0")));
            if (u == null || u.buildingId != first.buildingId)
                throw new StubServer.Fail(404, "واحد یافت نشد");
            Store.Factor f = null;
            for (Store.Factor x : group)
                if (x.unitId == u.id)
                    f = x;
            if (f != null && f.paid)
                throw new StubServer.Fail(400, "فاکتور پرداخت شده قابل ویرایش نیست");
            if (f == null) {
                f = newFactor(u, groupId, first.title, first.description);
                f.deadline = first.deadline;
                f.sent = first.sent;
            }
            f.items.add(line(title, str(j, "amount", "0")));
        }
        return ok("قلم به فاکتور افزوده شد", null);
    }

    /** The invoice and line of an item (item_type "item") or of a charge line. */
    private Object[] findLine(StubServer.Req r, long lineId, String type) {
        for (Store.Factor f : store.factors)
            for (Store.Line l : "item".equals(type) ? f.items : f.fixes)
                if (l.id == lineId) {
                    admin(r, f.buildingId);
                    if (f.paid)
                        throw new StubServer.Fail(400, "فاکتور پرداخت شده قابل ویرایش نیست");
                    return new Object[]{f, l};
                }
        throw new StubServer.Fail(404, "قلم فاکتور یافت نشد");
    }

    private Object updateItem(StubServer.Req r) {
        Object[] fl = findLine(r, r.needLong("item_id"), r.s("item_type") == null ? "item" : r.s("item_type"));
        Store.Line l = (Store.Line) fl[1];
        l.amount = String.valueOf(r.needLong("amount"));
        if (r.s("description") != null)
            l.title = r.s("description");
        return ok("قلم فاکتور ویرایش شد", null);
    }

    private Object removeItem(StubServer.Req r) {
        String type = r.s("item_type") == null ? "item" : r.s("item_type");
        Object[] fl = findLine(r, r.needLong("item_id"), type);
        Store.Factor f = (Store.Factor) fl[0];
        ("item".equals(type) ? f.items : f.fixes).remove(fl[1]);
        if (f.items.isEmpty() && f.fixes.isEmpty())
            store.factors.remove(f);
        return ok("قلم از فاکتور حذف شد", null);
    }

    /** Sends an invoice to its unit: it now shows as unpaid there. */
    private void send(Store.Factor f) {
        if (f.sent)
            return;
        f.sent = true;
        Store.Unit u = store.unit(f.unitId);
        if (u != null)
            store.tellMembers(u, "فاکتور جدید", "فاکتور " + f.title + " به مبلغ " + f.total() + " ریال برای واحد " + u.name + " صادر شد");
    }

    /** confirm_cartable_factor_by_groupid: the admin's amounts for each line, then the group is sent. */
    private Object confirmGroup(StubServer.Req r) {
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        List<Store.Factor> group = adminGroup(r, str(body, "group_id", ""));
        for (JsonObject j : r.jsonObjects(body.get("fixes")))
            setLine(group, true, Store.num(str(j, "id", "0")), str(j, "share_fix_amount", null), null);
        for (JsonObject j : r.jsonObjects(body.get("items")))
            setLine(group, false, Store.num(str(j, "id", "0")), str(j, "share_item_amount", null), str(j, "share_item_info", null));
        for (Store.Factor f : group)
            if (!f.paid)
                send(f);
        return ok("فاکتورها برای واحدها ارسال شد", null);
    }

    private void setLine(List<Store.Factor> group, boolean fix, long id, String amount, String title) {
        for (Store.Factor f : group)
            if (!f.paid)
                for (Store.Line l : fix ? f.fixes : f.items)
                    if (l.id == id) {
                        if (amount != null)
                            l.amount = String.valueOf(Store.num(amount));
                        if (title != null)
                            l.title = title;
                    }
    }

    private static boolean matches(Store.Factor f, String status, long isDebt) {
        if (isDebt == 1 && f.isDecrease != 1)
            return false;
        switch (status == null ? "" : status) {
            case "new":
                return !f.sent && !f.paid;
            case "not_paid":
                return f.sent && !f.paid;
            case "paid":
                return f.paid;
            default:
                return true;
        }
    }

    private Object adminGroups(StubServer.Req r) {
        Store.Building b = admin(r, r.needLong("building_id"));
        String status = r.s("factor_status");
        long isDebt = r.l("is_debt", 0);
        Map<String, Map<String, Object>> groups = new java.util.LinkedHashMap<>();
        for (Store.Factor f : store.factors)
            if (f.buildingId == b.id && matches(f, status, isDebt)) {
                Map<String, Object> g = groups.get(f.groupId);
                if (g == null) {
                    g = o("group_id", f.groupId, "title", f.title, "description", f.description, "share_month", f.shareMonth,
                            "share_year", f.shareYear, "created_at", f.created, "count_unit", 0, "total_amount", 0);
                    groups.put(f.groupId, g);
                }
                g.put("count_unit", String.valueOf(Store.num((String) g.get("count_unit")) + 1));
                g.put("total_amount", String.valueOf(Store.num((String) g.get("total_amount")) + f.total()));
            }
        List<Object> list = new ArrayList<>(groups.values());
        java.util.Collections.reverse(list);
        return ok("", list);
    }

    /** get_user_cartable / get_user_active_cartable: one unit's invoices in a status. */
    private Object unitFactors(StubServer.Req r) {
        Store.Unit u = store.unit(r.needLong("building_unit_id"));
        boolean isAdmin = u != null && BuildingRoutes.isAdmin(store, r.user, u.buildingId);
        if (u == null || !isAdmin && Store.role(u, r.user.mobile) == null)
            throw new StubServer.Fail(404, "واحد یافت نشد");
        List<Object> list = new ArrayList<>();
        for (Store.Factor f : store.factors)
            if (f.unitId == u.id && (isAdmin || f.sent) && matches(f, r.s("factor_status"), r.l("is_debt", 0)))
                list.add(0, Views.factor(store, f));
        return ok("", list);
    }

    // ---- payment

    /** A payment registered by the admin (cash received): the invoice is paid into the building's credit. */
    static void paidManually(Store store, Store.Factor f, long amount, String date, String description) {
        f.sent = true;
        f.paid = true;
        f.payType = "manual";
        f.refId = "";
        f.paidAt = date == null ? Store.now() : date;
        Store.Unit u = store.unit(f.unitId);
        Store.CreditLog l = store.log(store.building(f.buildingId), 0, "increase", amount, description != null ? description
                : "پرداخت فاکتور " + f.title + (u == null ? "" : " واحد " + u.name), "manual_charge", f.paidAt);
        l.factorId = f.id;
    }

    private Object payInit(StubServer.Req r) {
        Store.Factor f = seenFactor(r, r.needLong("unit_share_factor_id"));
        if (f.paid)
            throw new StubServer.Fail(400, "این فاکتور پرداخت شده است");
        Store.Building b = store.building(f.buildingId);
        if (b.merchantId == 0)
            throw new StubServer.Fail(400, "حساب بانکی ساختمان فعال نیست");
        Store.Tx tx = new Store.Tx();
        tx.id = store.id();
        tx.kind = "factor";
        tx.targetId = f.id;
        tx.userId = r.user.id;
        tx.amount = String.valueOf(f.total());
        tx.token = "T" + tx.id;
        tx.created = Store.now();
        store.transactions.add(tx);
        return ok("", o("payment_gateway", "parsian", "sp_building_transaction_id", tx.id, "token", tx.token,
                "orderId", tx.id, "amount", tx.amount, "recipientAccountId", b.sheba, "payment_ref", tx.id));
    }

    /** Ends an invoice payment as the payment stand-in reports it. */
    private Object payEnd(StubServer.Req r, boolean claimed) {
        long id = r.needLong("sp_building_transaction_id");
        Store.Tx tx = null;
        for (Store.Tx t : store.transactions)
            if (t.id == id && t.userId == r.user.id && "factor".equals(t.kind))
                tx = t;
        if (tx == null)
            throw new StubServer.Fail(404, "تراکنش یافت نشد");
        Store.Factor f = store.factor(tx.targetId);
        if (f == null)
            throw new StubServer.Fail(404, "فاکتور یافت نشد").with("factor_status", "delete");
        if (!tx.done && claimed && !f.paid && payments.isPaid()) {
            tx.paid = true;
            f.paid = true;
            f.payType = "mobile";
            f.refId = Payments.trackingCode(tx);
            f.paidAt = Store.now();
            Store.Unit u = store.unit(f.unitId);
            Store.CreditLog l = store.log(store.building(f.buildingId), 0, "increase", f.total(),
                    "پرداخت اینترنتی فاکتور " + f.title + (u == null ? "" : " واحد " + u.name), "online_payment", f.paidAt);
            l.factorId = f.id;
        }
        tx.done = true;
        if (!tx.paid)
            throw new StubServer.Fail(402, "پرداخت انجام نشد").with("edit_card", "false");
        return ok("پرداخت با موفقیت انجام شد", o("refid", f.refId, "transaction_date", f.paidAt, "factor_id", f.id,
                "msg", "پرداخت با موفقیت انجام شد"));
    }
}
