/*
 * Stand-in backend: buildings and their units, the building's and units' credit and its logs,
 * the notice board, the admin dashboard, the building's merchant account and the change of
 * admin. No SMS is sent (codes go to the log and to StubServer.lastCode) and no bank settles.
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.Views.o;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class BuildingRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE = 20;
    private final Store store;

    BuildingRoutes(StubServer s, Store store) {
        this.store = store;
        s.on("api/v1/add_new_building", r -> {
            Store.Building b = new Store.Building();
            b.id = store.id();
            b.adminId = r.user.id;
            fill(r, b);
            store.buildings.add(b);
            return ok("ساختمان ثبت شد", o("sp_building_id", b.id));
        });
        s.on("api/v1/update_building_data", r -> {
            Store.Building b = admin(r);
            fill(r, b);
            if (r.s("is_admin_viewable") != null)
                b.adminViewable = r.s("is_admin_viewable");
            return ok("اطلاعات ساختمان ذخیره شد", Views.buildingItem(store, b));
        });
        s.on("api/v1/get_building_user_is_admin", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Building b : store.buildings)
                if (b.adminId == r.user.id)
                    list.add(Views.buildingItem(store, b));
            return ok("", list);
        });
        s.on("api/v1/delete_building", this::deleteBuilding);
        s.on("api/v1/get_building_all_data", this::allData);
        s.on("api/v1/get_building_units", r -> {
            Store.Building b = admin(r);
            List<Object> list = new ArrayList<>();
            for (Store.Unit u : store.unitsOf(b.id))
                list.add(Views.adminUnit(store, u, AccountRoutes.baseUrl(r)));
            return ok("", list);
        });
        s.on("api/v1/add_new_building_units", this::addUnit);
        s.on("api/v1/update_building_unit", this::updateUnit);
        s.on("api/v1/delete_building_unit_data", r -> {
            Store.Unit u = adminUnit(r, r.needLong("building_unit_id"));
            store.units.remove(u);
            store.charges.removeIf(c -> c.unitId == u.id);
            store.factors.removeIf(f -> f.unitId == u.id && !f.paid);
            return ok("واحد حذف شد", null);
        });
        s.on("api/v1/get_building_credit", r -> ok("", o("credit", store.credit(admin(r)))));
        s.on("api/v1/change_building_credit", this::changeCredit);
        s.on("api/v1/change_building_credit_correction", this::correctCredit);
        s.on("api/v1/change_unit_credit_correction", this::correctUnitCredit);
        s.on("api/v1/update_building_first_credit", r -> {
            Store.Building b = admin(r);
            b.creditBase = r.needLong("amount");
            return ok("موجودی اولیه ذخیره شد", o("credit", store.credit(b)));
        });
        s.on("api/v1/update_building_credit_log_743", this::updateLog);
        s.on("api/v1/delete_building_credit_logs_743", r -> {
            store.creditLogs.remove(adminLog(r));
            return ok("گزارش حذف شد", null);
        });
        s.on("api/v1/get_dashboard_building_credit_logs", this::creditReport);
        s.on("api/v1/add_building_boards_message", r -> {
            Store.Building b = admin(r);
            Store.Board bd = board(b, r.need("title"), r.need("message"), "message");
            return ok("پیام در تابلو اعلانات ثبت شد", o("id", bd.id));
        });
        s.on("api/v1/edit_building_boards_message", r -> {
            Store.Board bd = adminBoard(r);
            bd.title = r.need("title");
            bd.message = r.need("message_text");
            return ok("پیام ویرایش شد", null);
        });
        s.on("api/v1/drop_building_boards_message", r -> {
            store.boards.remove(adminBoard(r));
            return ok("پیام حذف شد", null);
        });
        s.on("api/v1/get_building_boards", this::boards);
        s.on("api/v1/get_all_building_board_seen", r -> {
            Store.Board bd = adminBoard(r);
            List<Object> list = new ArrayList<>();
            for (Store.Unit u : store.unitsOf(bd.buildingId))
                list.add(o("unit_id", u.id, "status", seenStatus(u, bd)));
            return ok("", list);
        });
        s.on("api/v1/get_board_status", r -> ok("", o("status", boardStatus(adminBoard(r)))));
        s.on("api/v1/get_building_admin_dashboard_index_v63", this::dashboard);
        s.on("api/v1/check_building_merchant_status", this::merchantStatus);
        s.on("api/v1/create_new_merchant", this::createMerchant);
        s.on("api/v1/check_building_merchant_balance", r -> ok("", o("balance", balance(admin(r)))));
        s.on("api/v1/get_user_payment_merchant", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Factor f : onlinePaid(null, r.user))
                list.add(o("id", f.id, "amount", f.total(), "payment_date", f.paidAt, "ref_code", f.refId));
            return ok("", list);
        });
        s.on("api/v1/get_list_settlement_for_manager", r -> {
            Store.Building b = admin(r, r.needLong("board_id"));
            List<Object> list = new ArrayList<>();
            for (Store.Settlement st : store.settlements)
                if (st.buildingId == b.id)
                    list.add(0, o("id", st.id, "amount", st.amount, "payment_date", st.paymentDate, "ref_code", st.refCode));
            return ok("", list);
        });
        s.on("api/v1/get_transaction", r -> {
            Store.Building b = admin(r);
            List<Object> list = new ArrayList<>();
            for (Store.Factor f : onlinePaid(b, null)) {
                Store.Unit u = store.unit(f.unitId);
                list.add(o("unit", u == null ? "" : u.name, "unit_user_name", u == null ? "" : occupantName(u),
                        "amount", f.total(), "payment_type", f.payType == null ? "mobile" : f.payType, "date", f.paidAt));
            }
            return ok("", list);
        });
        s.on("api/v1/request_building_change_admin", this::requestAdminChange);
        s.on("api/v1/confirm_building_change_admin", this::confirmAdminChange);
        s.on("api/v1/bill_attach_to_building", r -> attachBill(r, true));
        s.on("api/v1/bill_dettach_to_building", r -> attachBill(r, false));
    }

    static boolean isAdmin(Store store, Store.User user, long buildingId) {
        Store.Building b = store.building(buildingId);
        return b != null && b.adminId == user.id;
    }

    private Store.Building admin(StubServer.Req r) {
        return admin(r, r.needLong("building_id"));
    }

    private Store.Building admin(StubServer.Req r, long id) {
        Store.Building b = store.building(id);
        if (b == null)
            throw new StubServer.Fail(404, "ساختمان یافت نشد");
        if (b.adminId != r.user.id)
            throw new StubServer.Fail(403, "شما مدیر این ساختمان نیستید");
        return b;
    }

    private Store.Unit adminUnit(StubServer.Req r, long id) {
        Store.Unit u = store.unit(id);
        if (u == null)
            throw new StubServer.Fail(404, "واحد یافت نشد");
        admin(r, u.buildingId);
        return u;
    }

    private void fill(StubServer.Req r, Store.Building b) {
        b.name = r.need("name");
        String type = r.need("type");
        if (!List.of("Residential", "Commercial", "Administrative").contains(type))
            throw new StubServer.Fail(400, "نوع ساختمان نامعتبر است");
        b.type = type;
        b.lat = r.s("latitude");
        b.lng = r.s("longitude");
        b.unitCount = (int) r.l("unit_count", b.unitCount);
    }

    private Object deleteBuilding(StubServer.Req r) {
        Store.Building b = admin(r);
        store.buildings.remove(b);
        store.units.removeIf(u -> u.buildingId == b.id);
        store.charges.removeIf(c -> c.buildingId == b.id);
        store.factors.removeIf(f -> f.buildingId == b.id);
        store.boards.removeIf(bd -> bd.buildingId == b.id);
        store.creditLogs.removeIf(l -> l.buildingId == b.id);
        for (Store.Bill bill : store.bills)
            if (bill.buildingId != null && bill.buildingId == b.id)
                bill.buildingId = null;
        return ok("ساختمان حذف شد", null);
    }

    private Object allData(StubServer.Req r) {
        Store.Building b = admin(r);
        Map<String, Object> m = Views.buildingItem(store, b);
        m.put("manager_user_id", String.valueOf(b.adminId));
        m.put("is_admin_viewable", b.adminViewable);
        List<Object> units = new ArrayList<>();
        for (Store.Unit u : store.unitsOf(b.id))
            units.add(Views.adminUnit(store, u, AccountRoutes.baseUrl(r)));
        m.put("building_units", units);
        List<Object> bills = new ArrayList<>();
        for (Store.Bill bill : store.bills)
            if (bill.buildingId != null && bill.buildingId == b.id)
                bills.add(Views.bill(bill));
        m.put("bill_subscribe", bills);
        List<Object> charges = new ArrayList<>();
        for (Store.Charge c : store.charges)
            if (c.buildingId == b.id)
                charges.add(FactorRoutes.charge(c));
        m.put("share_fix", charges);
        return ok("", List.of(m));
    }

    private static String mobile(StubServer.Req r, String key) {
        String m = r.s(key);
        if (m != null && !m.matches("09\\d{9}"))
            throw new StubServer.Fail(400, "شماره موبایل نامعتبر است");
        return m;
    }

    private Object addUnit(StubServer.Req r) {
        Store.Building b = admin(r);
        Store.Unit u = new Store.Unit();
        u.id = store.id();
        u.buildingId = b.id;
        fillUnit(r, u);
        long first = r.l("first_credit", 0);
        String action = r.s("first_credit_action");
        u.creditBase = "decrease".equals(action) ? -first : "increase".equals(action) ? first : 0;
        store.units.add(u);
        tell(u.ownerMobile, b, u, "1".equals(r.s("owner_sms")));
        if ("tenant".equals(u.type))
            tell(u.tenantMobile, b, u, "1".equals(r.s("tenant_sms")));
        return ok("واحد ثبت شد", o("sp_building_unit_id", u.id, "credit", store.credit(u)));
    }

    private Object updateUnit(StubServer.Req r) {
        Store.Unit u = adminUnit(r, r.needLong("building_unit_id"));
        fillUnit(r, u);
        return ok("واحد ویرایش شد", null);
    }

    private void fillUnit(StubServer.Req r, Store.Unit u) {
        u.name = r.need("name");
        String type = r.need("type");
        if (!List.of("owner", "tenant", "landlord").contains(type))
            throw new StubServer.Fail(400, "نوع سکونت نامعتبر است");
        u.type = type;
        if (r.params.containsKey("owner_name"))
            u.ownerName = r.s("owner_name");
        if (r.params.containsKey("owner_mobile"))
            u.ownerMobile = mobile(r, "owner_mobile");
        if (r.params.containsKey("tenant_name"))
            u.tenantName = r.s("tenant_name");
        if (r.params.containsKey("tenant_mobile"))
            u.tenantMobile = mobile(r, "tenant_mobile");
        u.people = r.s("people");
        u.area = r.s("area");
        u.rooms = r.s("rooms");
        u.note = r.s("admin_note");
        u.empty = "1".equals(r.s("is_unit_empty"));
        long image = r.l("image_id", 0);
        if (image != 0)
            u.imageId = image;
    }

    /** A member added to a unit hears of it in the message box; no SMS is sent. */
    private void tell(String mobile, Store.Building b, Store.Unit u, boolean sms) {
        if (mobile == null)
            return;
        if (sms)
            StubServer.LOG.info("stand-in SMS (not sent) to " + mobile + ": unit " + u.name + " of " + b.name);
        Store.User user = store.userByMobile(mobile);
        if (user != null)
            store.message(user, "واحد جدید", "شما به واحد " + u.name + " ساختمان " + b.name + " افزوده شدید");
    }

    static String occupantName(Store.Unit u) {
        String n = "tenant".equals(u.type) ? u.tenantName : u.ownerName;
        return n == null ? "" : n;
    }

    // ---- credit

    private Object changeCredit(StubServer.Req r) {
        Store.Building b = store.building(Store.num(r.need("building_id")));
        if (b == null || b.adminId != r.user.id)
            throw new StubServer.Fail(b == null ? 404 : 403, b == null ? "ساختمان یافت نشد" : "شما مدیر این ساختمان نیستید");
        String action = r.need("action");
        String type = r.need("type");
        long amount = r.l("amount", 0);
        long unitId = r.l("building_unit_id", 0);
        Store.Unit unit = unitId == 0 ? null : store.unit(unitId);
        if (unitId != 0 && (unit == null || unit.buildingId != b.id))
            throw new StubServer.Fail(404, "واحد یافت نشد");
        String date = r.s("payment_date");
        String description = r.s("description");
        if (action.equals("increase")) {
            if (type.equals("first_credit")) {
                b.creditBase += amount - store.credit(b);
                return ok("موجودی ساختمان ثبت شد", o("credit", store.credit(b)));
            }
            long factorId = r.l("factor_id", 0);
            if (factorId != 0) {
                Store.Factor f = store.factor(factorId);
                if (f == null || f.buildingId != b.id)
                    throw new StubServer.Fail(404, "فاکتور یافت نشد").with("factor_status", "delete");
                if (f.paid)
                    throw new StubServer.Fail(400, "این فاکتور پرداخت شده است");
                FactorRoutes.paidManually(store, f, amount == 0 ? f.total() : amount, date, description);
                return ok("پرداخت فاکتور ثبت شد", o("credit", store.credit(b)));
            }
            if (amount <= 0)
                throw new StubServer.Fail(400, "مبلغ وارد نشده است");
            store.log(b, 0, "increase", amount, description == null ? "افزایش موجودی" : description, type, date);
            if (unit != null)
                store.log(b, unit.id, "increase", amount, description == null ? "واریز به صندوق" : description, type, date);
            return ok("موجودی ساختمان افزایش یافت", o("credit", store.credit(b)));
        }
        if (amount <= 0)
            throw new StubServer.Fail(400, "مبلغ وارد نشده است");
        String text = description;
        if (text == null)
            text = r.s("bill_number") != null ? "پرداخت قبض " + r.s("bill_number") : "کاهش موجودی";
        Store.CreditLog l = store.log(b, 0, "decrease", amount, text, type, date);
        if (unit != null)
            store.log(b, unit.id, "decrease", amount, text, type, date);
        if (r.l("add_building_log", 0) == 1)
            board(b, text, text + " به مبلغ " + amount + " ریال", type);
        return ok("موجودی ساختمان کاهش یافت", o("credit", store.credit(b), "building_credit_id", l.id));
    }

    private Object correctCredit(StubServer.Req r) {
        Store.Building b = admin(r);
        String type = r.need("type");
        long amount = r.needLong("amount");
        if (type.equals("edit_building_credit")) {
            b.creditBase += amount - store.credit(b);
        } else {
            String action = r.need("action");
            Store.CreditLog l = store.log(b, 0, action.startsWith("increase") ? "increase" : "decrease", amount,
                    r.s("description") == null ? "اصلاح موجودی" : r.s("description"), type, r.s("payment_date"));
            l.affects = r.l("change_credit", 0) == 1;
        }
        return ok("موجودی ساختمان اصلاح شد", o("credit", store.credit(b)));
    }

    private Object correctUnitCredit(StubServer.Req r) {
        Store.Unit u = adminUnit(r, r.needLong("unit_id"));
        Store.Building b = store.building(u.buildingId);
        String type = r.need("type");
        long amount = r.needLong("amount");
        if (type.equals("edit_unit_credit")) {
            u.creditBase += amount - store.credit(u);
        } else {
            Store.CreditLog l = store.log(b, u.id, "increase".equals(r.s("action")) ? "increase" : "decrease", amount,
                    r.s("description") == null ? "اصلاح اعتبار واحد" : r.s("description"), type, r.s("payment_date"));
            l.affects = r.l("change_credit_unit", 0) == 1;
        }
        return ok("اعتبار واحد اصلاح شد", o("credit", store.credit(b), "unit_credit", store.credit(u)));
    }

    private Store.CreditLog adminLog(StubServer.Req r) {
        long id = r.needLong("building_credit_id");
        for (Store.CreditLog l : store.creditLogs)
            if (l.id == id) {
                admin(r, l.buildingId);
                return l;
            }
        throw new StubServer.Fail(404, "گزارش یافت نشد");
    }

    private Object updateLog(StubServer.Req r) {
        Store.CreditLog l = adminLog(r);
        l.amount = String.valueOf(r.needLong("amount"));
        if (r.s("description") != null)
            l.description = r.s("description");
        if (r.s("log_date") != null)
            l.logDate = r.s("log_date");
        return ok("گزارش ویرایش شد", null);
    }

    /** The building's credit logs between two dates, as a list or as a pdf or spreadsheet file. */
    private Object creditReport(StubServer.Req r) {
        Store.Building b = admin(r);
        String from = r.s("start_date"), to = r.s("end_date");
        Map<Long, Long> balances = store.balances(b);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.CreditLog l : store.logs(b.id, 0)) {
            String day = l.logDate.substring(0, 10);
            if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0))
                list.add(0, Views.logItem(l, balances.get(l.id)));
        }
        String file = r.s("statusResponse");
        if (file != null) {
            List<String> lines = new ArrayList<>();
            lines.add("date,action,amount,balance");
            for (Map<String, Object> m : list)
                lines.add(m.get("log_date") + "," + m.get("action") + "," + m.get("amount") + "," + m.get("current_balance"));
            if (file.equals("pdf"))
                return new StubServer.Raw(Pdf.of(lines.toArray(new String[0])), "application/pdf");
            return new StubServer.Raw(String.join("\n", lines).getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/csv");
        }
        // Here start is the 1-based offset of the first row, not a page number.
        int start = Math.min(list.size(), (int) Math.max(1, r.l("start", 1)) - 1), end = Math.min(list.size(), start + PAGE);
        Map<String, Object> m = ok("", new ArrayList<>(list.subList(start, end)));
        m.put("is_continue", end < list.size() ? "true" : "false");
        return m;
    }

    // ---- notice board

    Store.Board board(Store.Building b, String title, String message, String type) {
        Store.Board bd = new Store.Board();
        bd.id = store.id();
        bd.buildingId = b.id;
        bd.title = title;
        bd.message = message;
        bd.type = type;
        bd.created = Store.now();
        store.boards.add(bd);
        for (Store.Unit u : store.unitsOf(b.id))
            store.tellMembers(u, title, message);
        return bd;
    }

    private Store.Board adminBoard(StubServer.Req r) {
        long id = r.needLong(r.s("message_id") != null ? "message_id" : "board_id");
        for (Store.Board bd : store.boards)
            if (bd.id == id) {
                admin(r, bd.buildingId);
                return bd;
            }
        throw new StubServer.Fail(404, "پیام یافت نشد");
    }

    private String seenStatus(Store.Unit u, Store.Board bd) {
        if (u.seenBoards.contains(bd.id))
            return "recive_and_view";
        for (String mobile : new String[]{u.ownerMobile, u.tenantMobile})
            if (mobile != null && store.userByMobile(mobile) != null && Store.role(u, mobile) != null)
                return "recive_and_not_view";
        return "not_recive";
    }

    /** A notice's status for the admin: viewed by any unit, received by any, or by none. */
    private String boardStatus(Store.Board bd) {
        String best = "not_recive";
        for (Store.Unit u : store.unitsOf(bd.buildingId)) {
            String s = seenStatus(u, bd);
            if (s.equals("recive_and_view"))
                return s;
            if (s.equals("recive_and_not_view"))
                best = s;
        }
        return best;
    }

    private Object boards(StubServer.Req r) {
        long buildingId = r.needLong("building_id");
        Store.Building b = store.building(buildingId);
        Store.Unit mine = null;
        if (b != null)
            for (Store.Unit u : store.unitsOfUser(r.user))
                if (u.buildingId == b.id)
                    mine = u;
        if (b == null || b.adminId != r.user.id && mine == null)
            throw new StubServer.Fail(404, "ساختمان یافت نشد");
        List<Object> list = new ArrayList<>();
        for (Store.Board bd : store.boards)
            if (bd.buildingId == b.id)
                list.add(0, Views.board(bd, mine != null ? (mine.seenBoards.contains(bd.id) ? "1" : "0")
                        : boardStatus(bd).equals("recive_and_view") ? "1" : "0"));
        int page = (int) Math.max(1, r.l("start", 1));
        int start = Math.min(list.size(), (page - 1) * PAGE), end = Math.min(list.size(), start + PAGE);
        Map<String, Object> m = ok("", new ArrayList<>(list.subList(start, end)));
        m.put("is_continue", end < list.size() ? "true" : "false");
        return m;
    }

    // ---- admin dashboard

    private Object dashboard(StubServer.Req r) {
        Store.Building b = admin(r);
        int waiting = 0, paid = 0, notPaid = 0;
        for (Store.Factor f : store.factors)
            if (f.buildingId == b.id) {
                if (f.paid)
                    paid++;
                else if (f.sent)
                    notPaid++;
                else
                    waiting++;
            }
        List<Object> last = new ArrayList<>();
        int boardCount = 0;
        for (Store.Board bd : store.boards)
            if (bd.buildingId == b.id) {
                boardCount++;
                last.add(0, Views.board(bd, boardStatus(bd)));
            }
        Map<String, Object> energy = o();
        for (String n : Views.bills(b))
            if (n != null) {
                Map<String, Object> c = store.consumption(n);
                c.put("bill_code", n);
                energy.put(Views.energyKey(Store.typeDigit(n)), c);
            }
        Map<Long, Long> balances = store.balances(b);
        List<Object> logs = new ArrayList<>();
        for (Store.CreditLog l : store.logs(b.id, 0))
            logs.add(0, Views.logItem(l, balances.get(l.id)));
        return ok("", o("all_building_new_factor_count", waiting, "all_building_paid_factor_count", paid,
                "all_building_not_paid_factor_count", notPaid, "next_factor_date", FactorRoutes.nextJobDate(store, b),
                "board_message_count", boardCount, "board_last_message", last.subList(0, Math.min(3, last.size())),
                "energy", o("0", energy), "credit", store.credit(b), "building_credit_log", logs.subList(0, Math.min(5, logs.size()))));
    }

    // ---- merchant account

    private Object merchantStatus(StubServer.Req r) {
        Store.Building b = admin(r);
        Map<String, Object> results = b.merchantId == 0 ? o("status", "no_action")
                : o("status", "active", "data", o("sp_merchant_id", b.merchantId, "shaba_number", b.sheba,
                "merchant_first_name", b.merchantFirst, "merchant_last_name", b.merchantLast), "merchant_amount", balance(b));
        Map<String, Object> m = ok("", null);
        m.put("results", results);
        return m;
    }

    private Object createMerchant(StubServer.Req r) {
        Store.Building b = admin(r);
        String sheba = r.need("ShebaNumber").replace(" ", "").toUpperCase();
        if (!sheba.startsWith("IR"))
            sheba = "IR" + sheba;
        // Only the shape is checked here: IR followed by 24 digits. The IBAN check digits (the
        // mod-97 test of the IBAN standard) are not verified, so a mistyped sheba of the right
        // length is accepted.
        if (!sheba.matches("IR\\d{24}"))
            throw new StubServer.Fail(400, "شماره شبا نامعتبر است");
        b.sheba = sheba;
        b.merchantFirst = r.need("merchantFirstName");
        b.merchantLast = r.need("merchantLastName");
        // The merchant account is only an id taken from store.id(); no bank registers it. A
        // repeated call keeps the first id but overwrites the sheba and the names.
        if (b.merchantId == 0)
            b.merchantId = store.id();
        return ok("حساب ساختمان ثبت شد", o("sp_merchant_id", b.merchantId));
    }

    /** Invoices paid in the app into a building's account (or into any of a user's buildings). */
    private List<Store.Factor> onlinePaid(Store.Building only, Store.User admin) {
        List<Store.Factor> list = new ArrayList<>();
        for (Store.Factor f : store.factors) {
            Store.Building b = store.building(f.buildingId);
            if (f.paid && "mobile".equals(f.payType) && b != null && (only == null ? b.adminId == admin.id : b == only))
                list.add(f);
        }
        Collections.reverse(list);
        return list;
    }

    /** What the account holds and no bank has settled yet: the online payments less the settlements. */
    private long balance(Store.Building b) {
        long sum = 0;
        for (Store.Factor f : onlinePaid(b, null))
            sum += f.total();
        for (Store.Settlement st : store.settlements)
            if (st.buildingId == b.id)
                sum -= Store.num(st.amount);
        return sum;
    }

    // ---- change of admin (no SMS: the codes go to the log and to StubServer.lastCode)

    private Object requestAdminChange(StubServer.Req r) {
        Store.Building b = admin(r);
        String mobile = r.need("new_admin_mobile");
        if (!mobile.matches("09\\d{9}") || mobile.equals(r.user.mobile))
            throw new StubServer.Fail(400, "شماره موبایل مدیر جدید نامعتبر است");
        Store.AdminChange c = new Store.AdminChange();
        c.id = store.id();
        c.buildingId = b.id;
        c.newMobile = mobile;
        c.oldCode = String.valueOf(1000 + RANDOM.nextInt(9000));
        c.newCode = String.valueOf(1000 + RANDOM.nextInt(9000));
        store.adminChanges.add(c);
        store.sent.put(r.user.mobile, c.oldCode);
        store.sent.put(mobile, c.newCode);
        StubServer.LOG.info("stand-in SMS (not sent) to " + r.user.mobile + ": admin change code " + c.oldCode);
        StubServer.LOG.info("stand-in SMS (not sent) to " + mobile + ": admin change code " + c.newCode);
        return ok("کد تایید برای مدیر فعلی و مدیر جدید ارسال شد", o("request_id", c.id));
    }

    private Object confirmAdminChange(StubServer.Req r) {
        long id = r.needLong("request_id");
        Store.AdminChange c = null;
        for (Store.AdminChange x : store.adminChanges)
            if (x.id == id)
                c = x;
        if (c == null)
            throw new StubServer.Fail(404, "درخواست یافت نشد");
        Store.Building b = admin(r, c.buildingId);
        if (!c.oldCode.equals(r.s("old_token")) || !c.newCode.equals(r.s("new_token")))
            throw new StubServer.Fail(400, "کد تایید اشتباه است");
        Store.User next = store.userByMobile(c.newMobile);
        if (next == null)
            throw new StubServer.Fail(400, "مدیر جدید هنوز در برنامه ثبت نام نکرده است");
        b.adminId = next.id;
        store.adminChanges.remove(c);
        store.message(next, "مدیریت ساختمان", "مدیریت ساختمان " + b.name + " به شما سپرده شد");
        return ok("مدیر ساختمان تغییر کرد", null);
    }

    // ---- the building's own energy bills

    private Object attachBill(StubServer.Req r, boolean add) {
        Store.Building b = admin(r);
        String number = BillRoutes.number(r.need("bill_number"));
        String digit = Store.typeDigit(number);
        if (Views.energyKey(digit) == null)
            throw new StubServer.Fail(400, "فقط قبض آب، برق و گاز قابل اتصال است");
        String value = add ? number : null;
        if (digit.equals("1")) b.water = value;
        if (digit.equals("2")) b.elec = value;
        if (digit.equals("3")) b.gas = value;
        for (Store.Bill bill : store.bills)
            if (bill.userId == r.user.id && bill.number.equals(number))
                bill.buildingId = add ? b.id : null;
        return ok(add ? "قبض به ساختمان متصل شد" : "اتصال قبض از ساختمان حذف شد", null);
    }
}
