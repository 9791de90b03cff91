/*
 * Stand-in backend: a user's "merged units" — the houses they add and the building units they
 * are a member of (as owner, tenant or landlord) — with their bills, energy, invoices and
 * notices, and the user's home dashboard.
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.Views.o;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class HouseRoutes {

    private final Store store;

    HouseRoutes(StubServer s, Store store) {
        this.store = store;
        s.on("api/v1/add_house", r -> {
            Store.House h = new Store.House();
            h.id = store.id();
            h.userId = r.user.id;
            fill(r, h);
            store.houses.add(h);
            return ok("ملک ثبت شد", o("id", h.id));
        });
        s.on("api/v1/update_house", r -> {
            Store.House h = ownHouse(r, r.needLong("sp_house_id"));
            fill(r, h);
            return ok("ملک ویرایش شد", o("id", h.id));
        });
        s.on("api/v1/drop_house", this::drop);
        s.on("api/v1/get_user_all_house_building_units", this::list);
        s.on("api/v1/set_permission_status_for_unit_house", r -> {
            Store.Unit u = memberUnit(r, r.needLong("building_unit_id"));
            if (r.need("status").equals("accepted_merge"))
                store.houses.remove(ownHouse(r, r.needLong("house_id")));
            u.permission.put(r.user.mobile, r.need("status"));
            return ok("پاسخ شما ثبت شد", null);
        });
        s.on("api/v1/get_house_buildings_unit_data", this::unitData);
        s.on("api/v1/get_bill_attach_unit_and_house", this::attached);
        s.on("api/v1/add_house_bill", r -> attach(r, true));
        s.on("api/v1/drop_house_bill", r -> attach(r, false));
        s.on("api/v1/get_user_dashboard_index_v63", this::dashboard);
        s.open("banner.png", r -> new StubServer.Raw(BANNER, "image/png"));
        s.on("api/v1/change_status_seen", r -> {
            Store.Unit u = memberUnit(r, r.needLong("unit_id"));
            u.seenBoards.add(r.needLong("board_id"));
            return ok("", null);
        });
    }

    private void fill(StubServer.Req r, Store.House h) {
        h.name = r.need("name");
        h.type = r.s("house_type");
        h.rooms = r.s("rooms");
        h.people = r.s("people");
        h.area = r.s("area");
        h.lat = r.s("latitude");
        h.lng = r.s("longitude");
        h.water = bill(r, "water_bill");
        h.elec = bill(r, "electric_bill");
        h.gas = bill(r, "gas_bill");
    }

    private static String bill(StubServer.Req r, String key) {
        return r.s(key) == null ? null : BillRoutes.number(r.s(key));
    }

    private Store.House ownHouse(StubServer.Req r, long id) {
        Store.House h = store.house(id);
        if (h == null || h.userId != r.user.id)
            throw new StubServer.Fail(404, "ملک یافت نشد");
        return h;
    }

    /** A unit the user belongs to. */
    private Store.Unit memberUnit(StubServer.Req r, long id) {
        Store.Unit u = store.unit(id);
        if (u == null || Store.role(u, r.user.mobile) == null)
            throw new StubServer.Fail(404, "واحد یافت نشد");
        return u;
    }

    /** A unit the user belongs to or manages. */
    private Store.Unit seenUnit(StubServer.Req r, long id) {
        Store.Unit u = store.unit(id);
        if (u != null && BuildingRoutes.isAdmin(store, r.user, u.buildingId))
            return u;
        return memberUnit(r, id);
    }

    private Object drop(StubServer.Req r) {
        long id = r.needLong("house_id");
        Store.House h = store.house(id);
        if (h != null && h.userId == r.user.id) {
            store.houses.remove(h);
            return ok("ملک حذف شد", null);
        }
        memberUnit(r, id).permission.put(r.user.mobile, "unsubscribe");
        return ok("واحد از فهرست شما حذف شد", null);
    }

    /** get_user_all_house_building_units: houses and units, as FragmentListMergedUnit reads them. */
    private Object list(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.House h : store.houses)
            if (h.userId == r.user.id)
                list.add(o("unit_id", h.id, "unit_name", h.name, "unit_type", "house", "user_role", "owner", "type", h.type,
                        "latitude", orZero(h.lat), "longitude", orZero(h.lng), "budget_credit", "0", "rooms", orNull(h.rooms),
                        "bill_attach_all", attachList(Views.bills(h), null), "count_factor_not_pay", "0"));
        for (Store.Unit u : store.unitsOfUser(r.user)) {
            Store.Building b = store.building(u.buildingId);
            list.add(o("unit_id", u.id, "building_id", u.buildingId, "unit_name", u.name, "unit_type", "building_unit",
                    "permission_status", Store.permission(u, r.user.mobile), "building_title", b.name,
                    "user_role", Store.role(u, r.user.mobile), "type", b.type, "latitude", orZero(b.lat),
                    "longitude", orZero(b.lng), "budget_credit", store.credit(u), "rooms", orNull(u.rooms),
                    "bill_attach_all", attachList(unitBills(u), Views.bills(b)), "count_factor_not_pay", unpaid(u).size()));
        }
        return ok("", list);
    }

    private static String orZero(String v) {
        return v == null ? "0" : v;
    }

    private static String orNull(String v) {
        return v == null ? "null" : v;
    }

    static String[] unitBills(Store.Unit u) {
        return new String[]{u.water, u.elec, u.gas};
    }

    private static List<Object> attachList(String[] own, String[] building) {
        List<Object> list = new ArrayList<>();
        for (String n : own)
            if (n != null)
                list.add(o("bill_type", Store.typeDigit(n), "type", "unit", "bill_number", n));
        if (building != null)
            for (String n : building)
                if (n != null)
                    list.add(o("bill_type", Store.typeDigit(n), "type", "build", "bill_number", n));
        return list;
    }

    /** A unit's invoices that were sent and are not paid. */
    private List<Object> unpaid(Store.Unit u) {
        List<Object> list = new ArrayList<>();
        for (Store.Factor f : store.factors)
            if (f.unitId == u.id && f.sent && !f.paid)
                list.add(Views.factor(store, f));
        return list;
    }

    /** An energy list as the sync reads it: one array per bill, holding the bill. */
    private static List<Object> wrapped(List<Map<String, Object>> energies) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : energies)
            list.add(List.of(e));
        return list;
    }

    /** A house in get_sync_data's "unit" list. */
    static Map<String, Object> syncHouse(Store store, Store.House h) {
        return o("id", h.id, "name", h.name, "type", "house", "latitude", orZero(h.lat), "longitude", orZero(h.lng),
                "area", h.area == null ? "" : h.area, "people", h.people == null ? "0" : h.people,
                "energy", wrapped(Views.energies(store, Views.bills(h), null)));
    }

    /** A building unit in get_sync_data's "unit" list. */
    static Map<String, Object> syncUnit(Store store, Store.Unit u, Store.User user) {
        Store.Building b = store.building(u.buildingId);
        Map<String, Object> m = o("id", u.id, "name", u.name, "type", "building_unit", "building_id", u.buildingId,
                "latitude", orZero(b.lat), "longitude", orZero(b.lng), "credit", store.credit(u),
                "area", u.area == null ? "" : u.area, "people", u.people == null ? "0" : u.people,
                "admin_note", u.note == null ? "" : u.note, "building", Views.buildingBrief(store, b),
                "permission_status", Store.permission(u, user.mobile),
                "energy", wrapped(Views.energies(store, unitBills(u), Views.bills(b))));
        Views.occupants(m, u);
        return m;
    }

    /** get_house_buildings_unit_data: {"0": the house or unit with its logs, notices and invoices}. */
    private Object unitData(StubServer.Req r) {
        long id = r.needLong("building_unit_id");
        Store.House h = store.house(id);
        if (h != null && h.userId == r.user.id)
            return ok("", o("0", o("id", h.id, "type", "house", "name", h.name, "latitude", orZero(h.lat),
                    "longitude", orZero(h.lng), "area", h.area == null ? "" : h.area, "rooms", orNull(h.rooms),
                    "people", h.people == null ? "0" : h.people, "admin_note", "")));
        Store.Unit u = seenUnit(r, id);
        Store.Building b = store.building(u.buildingId);
        Map<String, Object> m = Views.adminUnit(store, u, AccountRoutes.baseUrl(r));
        m.remove("building_users");
        m.put("type", "building_unit");
        m.put("people", u.people == null ? "0" : u.people);
        m.put("rooms", orNull(u.rooms));
        m.put("building", Views.buildingBrief(store, b));
        Views.occupants(m, u);
        List<Object> logs = new ArrayList<>();
        for (Store.CreditLog l : store.logs(u.buildingId, u.id))
            logs.add(Views.logItem(l, null));
        m.put("all_units_log", logs);
        m.put("building_unit_credit_logs", o("unit_credit_logs", logs));
        List<Object> notices = new ArrayList<>();
        for (Store.Board bd : store.boards)
            if (bd.buildingId == b.id)
                notices.add(0, Views.board(bd, u.seenBoards.contains(bd.id) ? "1" : "0"));
        m.put("all_board", notices);
        m.put("building_unit_share_fixed", Views.chargeLines(store, u));
        m.put("all_notpay_cartable", unpaid(u));
        m.put("is_payable", b.merchantId != 0 ? "true" : "false");
        return ok("", o("0", m));
    }

    /** get_bill_attach_unit_and_house: the energy bills, or (json_energy) each bill's periods. */
    private Object attached(StubServer.Req r) {
        long id = r.needLong("building_unit_id");
        Store.House h = store.house(id);
        String[] own;
        String[] building = null;
        if (h != null && h.userId == r.user.id) {
            own = Views.bills(h);
        } else {
            Store.Unit u = seenUnit(r, id);
            own = unitBills(u);
            building = Views.bills(store.building(u.buildingId));
        }
        if (!"true".equals(r.s("json_energy")))
            return ok("", Views.energies(store, own, building));
        List<Object> list = new ArrayList<>();
        List<String> numbers = new ArrayList<>(Arrays.asList(own));
        if (building != null)
            numbers.addAll(Arrays.asList(building));
        for (String n : numbers) {
            if (n == null || Views.energyKey(Store.typeDigit(n)) == null)
                continue;
            List<Object> periods = new ArrayList<>();
            for (Store.Bill b : store.bills)
                if (b.number.equals(n))
                    periods.add(o("period_number", periods.size() + 1, "energy", Store.amount(b.payCode) / 1000));
            list.add(o("bill_type_id", Store.typeDigit(n), "number", n, "bills_all_period", periods));
        }
        return ok("", list);
    }

    /** add_house_bill / drop_house_bill: a water, electricity or gas bill of a house or unit. */
    private Object attach(StubServer.Req r, boolean add) {
        long id = r.needLong("house_id");
        String number = BillRoutes.number(r.need("bill_number"));
        String digit = Store.typeDigit(number);
        if (Views.energyKey(digit) == null)
            throw new StubServer.Fail(400, "فقط قبض آب، برق و گاز قابل اتصال است");
        String value = add ? number : null;
        Store.House h = store.house(id);
        if (h != null && h.userId == r.user.id) {
            if (digit.equals("1")) h.water = value;
            if (digit.equals("2")) h.elec = value;
            if (digit.equals("3")) h.gas = value;
        } else {
            Store.Unit u = memberUnit(r, id);
            if (digit.equals("1")) u.water = value;
            if (digit.equals("2")) u.elec = value;
            if (digit.equals("3")) u.gas = value;
        }
        return ok(add ? "قبض متصل شد" : "اتصال قبض حذف شد", null);
    }

    /** get_user_dashboard_index: counts, the user's houses and units, and points. */
    private Object dashboard(StubServer.Req r) {
        int paid = 0, compare = 0;
        for (Store.Bill b : store.bills)
            if (b.userId == r.user.id) {
                if ("1".equals(b.status))
                    paid++;
                if (Views.energyKey(Store.typeDigit(b.number)) != null)
                    compare++;
            }
        List<Object> all = new ArrayList<>();
        for (Store.House h : store.houses)
            if (h.userId == r.user.id)
                all.add(o("type", "house", "id", h.id, "name", h.name, "data", dataOf(Views.bills(h))));
        for (Store.Unit u : store.unitsOfUser(r.user)) {
            Store.Building b = store.building(u.buildingId);
            List<Object> board = new ArrayList<>();
            for (Store.Board bd : store.boards)
                if (bd.buildingId == b.id)
                    board.add(0, o("message", bd.message, "created_at", bd.created));
            all.add(o("type", "building", "building_unit_id", u.id, "unit_name", u.name, "name", b.name,
                    "role", Store.role(u, r.user.mobile), "board", board, "permission_status", Store.permission(u, r.user.mobile),
                    "data", dataOf(unitBills(u)), "factor_not_paid", unpaid(u)));
        }
        Map<String, Object> points = AccountRoutes.points(store, r.user);
        // The day's banner: a plain placeholder image that leads to the bill inquiry page.
        Map<String, Object> banner = o("image", AccountRoutes.baseUrl(r) + "banner.png", "action", "page",
                "action_go", "inquiry", "title", "استعلام قبض", "file_type", "image", "is_web_view", "false");
        return ok("", o("is_inquiry_enable", "true", "all_paymented_bill", paid, "all_building_count", all.size(),
                "all_compare_count", compare, "all_units", all, "is_point_enable", "true",
                "point_all", points.get("point_all"), "point_percent", points.get("point_percent"), "suggestion_day", banner));
    }

    /** A plain green banner image, as PNG bytes. */
    private static final byte[] BANNER = banner();

    private static byte[] banner() {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 320, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static List<String> dataOf(String[] bills) {
        List<String> list = new ArrayList<>();
        for (String n : bills)
            list.add(n == null ? "" : n);
        return list;
    }
}
