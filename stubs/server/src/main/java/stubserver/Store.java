/*
 * Stand-in backend's memory: everything the app sends is kept here, and every answer is computed
 * from it. Values are kept as the app sends them (numbers as text), since the app's callers read
 * them back as text.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Store {

    private long nextId = 1000;

    /** One id sequence for everything, so houses and building units never share an id. */
    long id() {
        return ++nextId;
    }

    /** Registration codes waiting for register_verification, by mobile number. */
    public final Map<String, String> codes = new HashMap<>();
    /** The last code of any kind "sent by SMS" to a mobile number (none is sent). */
    public final Map<String, String> sent = new HashMap<>();
    /** The invoice group of each charge category and period ("category:year:month"). */
    final Map<String, String> chargeGroups = new HashMap<>();
    public final List<User> users = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<House> houses = new ArrayList<>();
    public final List<Building> buildings = new ArrayList<>();
    public final List<Unit> units = new ArrayList<>();
    public final List<CreditLog> creditLogs = new ArrayList<>();
    public final List<Charge> charges = new ArrayList<>();
    public final List<Factor> factors = new ArrayList<>();
    public final List<Board> boards = new ArrayList<>();
    public final List<AdminChange> adminChanges = new ArrayList<>();
    public final List<Tx> transactions = new ArrayList<>();
    /** What banks paid out of buildings' merchant accounts (no bank does here; test code may add). */
    public final List<Settlement> settlements = new ArrayList<>();
    public final Map<Long, byte[]> images = new HashMap<>();

    public static final class User {
        public long id;
        public String mobile, token, deviceId, registerType, referrerCode, referredBy, gsmId;
        public String fullName = "";
        public long profileId;
        public String firstName, lastName, gender, email, emailSubscribe;
        public long imageId;
        public final List<Map<String, Object>> activityLogs = new ArrayList<>();
        public final List<Map<String, Object>> feedback = new ArrayList<>();
        public final Set<String> blacklist = new LinkedHashSet<>();
        public final List<Map<String, Object>> smsLogs = new ArrayList<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** One period of a bill (the app's PayBill): bill id and payment id. */
    public static final class Bill {
        public long id, userId;
        public String number, payCode, name, note, debt, deadline, addType, billInfo, month, year;
        public String status = "0";
        public String payType, payDate, refId, cardNumber;
        public Long buildingId;
        public boolean archive;
        public String created;
    }

    public static final class House {
        public long id, userId;
        public String type, name, rooms, people, area, lat, lng, water, elec, gas;
    }

    public static final class Building {
        public long id, adminId;
        public String name, type, lat, lng;
        public int unitCount;
        public String adminViewable = "1";
        public long creditBase;
        public String water, elec, gas;
        public long merchantId;
        public String sheba, merchantFirst, merchantLast;
    }

    public static final class Unit {
        public long id, buildingId, imageId, creditBase;
        public String name, type, ownerName, ownerMobile, tenantName, tenantMobile;
        public String people, area, rooms, note, water, elec, gas;
        public boolean empty;
        /** Each member's answer to being added to this unit, by mobile number. */
        public final Map<String, String> permission = new HashMap<>();
        public final Set<Long> seenBoards = new LinkedHashSet<>();
    }

    /** A change of a building's (unitId 0) or a unit's credit. */
    public static final class CreditLog {
        public long id, buildingId, unitId, factorId;
        public String action, amount, description, type, logDate;
        public boolean affects = true;
    }

    /** A fixed charge of one unit ("share fixed"); groupId is its category. */
    public static final class Charge {
        public long id, buildingId, unitId, groupId;
        public String title, type, amount, period, startMonth, startYear, jobDay, deadlineDay;
    }

    /** An invoice of one unit; the invoices made together share a groupId. */
    public static final class Factor {
        public long id, buildingId, unitId;
        public String groupId, title, description, shareMonth, shareYear, created, deadline, creditType;
        public boolean sent, paid;
        public String refId, paidAt, payType;
        public int isDecrease;
        public final List<Line> fixes = new ArrayList<>();
        public final List<Line> items = new ArrayList<>();

        public long total() {
            long t = 0;
            for (Line l : fixes)
                t += num(l.amount);
            for (Line l : items)
                t += num(l.amount);
            return t;
        }
    }

    public static final class Line {
        public long id, chargeId;
        public String title, amount;
    }

    public static final class Board {
        public long id, buildingId;
        public String title, message, type, created;
    }

    public static final class AdminChange {
        public long id, buildingId;
        public String newMobile, oldCode, newCode;
    }

    /** A payment started through the payment stand-in: of a bill period or of an invoice. */
    public static final class Tx {
        public long id, targetId, userId;
        public String kind, amount, token, created;
        public boolean done, paid;
    }

    /** A bank's payment of a building's merchant balance to its sheba. */
    public static final class Settlement {
        public long id, buildingId;
        public String amount, paymentDate, refCode;
    }

    // ---- look-ups

    User userByToken(String token) {
        if (token == null || token.isEmpty())
            return null;
        for (User u : users)
            if (token.equals(u.token))
                return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users)
            if (u.mobile.equals(mobile))
                return u;
        return null;
    }

    User user(long id) {
        for (User u : users)
            if (u.id == id)
                return u;
        return null;
    }

    Bill bill(long id) {
        for (Bill b : bills)
            if (b.id == id)
                return b;
        return null;
    }

    House house(long id) {
        for (House h : houses)
            if (h.id == id)
                return h;
        return null;
    }

    Building building(long id) {
        for (Building b : buildings)
            if (b.id == id)
                return b;
        return null;
    }

    Unit unit(long id) {
        for (Unit u : units)
            if (u.id == id)
                return u;
        return null;
    }

    Factor factor(long id) {
        for (Factor f : factors)
            if (f.id == id)
                return f;
        return null;
    }

    List<Unit> unitsOf(long buildingId) {
        List<Unit> list = new ArrayList<>();
        for (Unit u : units)
            if (u.buildingId == buildingId)
                list.add(u);
        return list;
    }

    List<Factor> group(String groupId) {
        List<Factor> list = new ArrayList<>();
        for (Factor f : factors)
            if (f.groupId.equals(groupId))
                list.add(f);
        return list;
    }

    /** The role of a mobile number in a unit: owner, tenant, landlord, or null. */
    static String role(Unit u, String mobile) {
        if (mobile == null)
            return null;
        if ("tenant".equals(u.type)) {
            if (mobile.equals(u.tenantMobile))
                return "tenant";
            if (mobile.equals(u.ownerMobile))
                return "landlord";
            return null;
        }
        return mobile.equals(u.ownerMobile) ? "owner" : null;
    }

    static String permission(Unit u, String mobile) {
        return u.permission.getOrDefault(mobile, "pending");
    }

    /** The building units a user belongs to and has not left or refused. */
    List<Unit> unitsOfUser(User user) {
        List<Unit> list = new ArrayList<>();
        for (Unit u : units) {
            if (role(u, user.mobile) == null)
                continue;
            String p = permission(u, user.mobile);
            if (!p.startsWith("rejected") && !p.equals("deleted") && !p.equals("unsubscribe"))
                list.add(u);
        }
        return list;
    }

    /** A message in the user's message box. */
    void message(User user, String title, String text) {
        user.messages.add(Views.o("id", id(), "title", title, "message", text, "url", "", "image", "",
                "is_web_view", "false", "created_at", now()));
    }

    /** Tells each registered member of a unit. */
    void tellMembers(Unit u, String title, String text) {
        for (String mobile : new String[]{u.ownerMobile, u.tenantMobile}) {
            User user = mobile == null || role(u, mobile) == null ? null : userByMobile(mobile);
            if (user != null)
                message(user, title, text);
        }
    }

    // ---- balances

    static long num(String s) {
        if (s == null || s.isEmpty() || s.equals("null"))
            return 0;
        try {
            return (long) Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long signed(CreditLog l) {
        return l.affects ? ("increase".equals(l.action) ? num(l.amount) : -num(l.amount)) : 0;
    }

    /** The logs of a building (unitId 0), or of one unit, oldest first. */
    List<CreditLog> logs(long buildingId, long unitId) {
        List<CreditLog> list = new ArrayList<>();
        for (CreditLog l : creditLogs)
            if (l.buildingId == buildingId && l.unitId == unitId)
                list.add(l);
        list.sort((a, b) -> a.logDate.compareTo(b.logDate));
        return list;
    }

    long credit(Building b) {
        long c = b.creditBase;
        for (CreditLog l : logs(b.id, 0))
            c += signed(l);
        return c;
    }

    long credit(Unit u) {
        long c = u.creditBase;
        for (CreditLog l : logs(u.buildingId, u.id))
            c += signed(l);
        return c;
    }

    /** What a unit owes: its invoices sent and not paid. */
    long debt(Unit u) {
        long d = 0;
        for (Factor f : factors)
            if (f.unitId == u.id && f.sent && !f.paid && f.isDecrease == 0)
                d += f.total();
        return d;
    }

    /** The building's balance after each of its logs, by log id. */
    Map<Long, Long> balances(Building b) {
        Map<Long, Long> m = new LinkedHashMap<>();
        long c = b.creditBase;
        for (CreditLog l : logs(b.id, 0)) {
            c += signed(l);
            m.put(l.id, c);
        }
        return m;
    }

    CreditLog log(Building b, long unitId, String action, long amount, String description, String type, String date) {
        CreditLog l = new CreditLog();
        l.id = id();
        l.buildingId = b.id;
        l.unitId = unitId;
        l.action = action;
        l.amount = String.valueOf(amount);
        l.description = description;
        l.type = type;
        l.logDate = date == null ? now() : date;
        creditLogs.add(l);
        return l;
    }

    // ---- bill numbers (the app's own rules: type digit, amount in the payment id)

    /** The bill type digit: the second-to-last digit of the bill id. */
    static String typeDigit(String billNumber) {
        return billNumber.length() < 2 ? "0" : String.valueOf(billNumber.charAt(billNumber.length() - 2));
    }

    /** The amount in rials: the payment id without its last five digits, times 1000. */
    static long amount(String payCode) {
        if (payCode == null || payCode.length() <= 5)
            return 0;
        return num(payCode.substring(0, payCode.length() - 5)) * 1000;
    }

    /** The latest stored period of a bill id, or null. */
    Bill latest(String number) {
        Bill last = null;
        for (Bill b : bills)
            if (b.number.equals(number) && (last == null || b.id > last.id))
                last = b;
        return last;
    }

    /**
     * Consumption of a bill against the latest periods of every stored bill of its type, in
     * thousands of rials: {user_unit, min_unit, max_unit, avg_unit}.
     */
    Map<String, Object> consumption(String number) {
        Bill mine = latest(number);
        String digit = typeDigit(number);
        Map<String, Bill> lastOf = new LinkedHashMap<>();
        for (Bill b : bills)
            if (typeDigit(b.number).equals(digit) && (!lastOf.containsKey(b.number) || lastOf.get(b.number).id < b.id))
                lastOf.put(b.number, b);
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        for (Bill b : lastOf.values()) {
            long v = amount(b.payCode) / 1000;
            min = Math.min(min, v);
            max = Math.max(max, v);
            sum += v;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_unit", String.valueOf(mine == null ? 0 : amount(mine.payCode) / 1000));
        m.put("min_unit", String.valueOf(lastOf.isEmpty() ? 0 : min));
        m.put("max_unit", String.valueOf(max));
        m.put("avg_unit", String.valueOf(lastOf.isEmpty() ? 0 : sum / lastOf.size()));
        return m;
    }

    // ---- dates

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Today in the solar calendar the app shows: {year, month, day}. */
    static int[] jalaliToday() {
        Calendar c = Calendar.getInstance();
        return jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Gregorian to solar (Jalali) date, by day count. */
    static int[] jalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + (int) days / 31;
            jd = 1 + (int) days % 31;
        } else {
            jm = 7 + (int) (days - 186) / 30;
            jd = 1 + (int) (days - 186) % 30;
        }
        return new int[]{(int) jy, jm, jd};
    }
}
