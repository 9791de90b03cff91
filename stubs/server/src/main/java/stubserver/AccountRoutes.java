/*
 * Stand-in backend: registration (no SMS is sent; the code goes to the log and to
 * StubServer.lastCode), profile and images, static reference data, the sync of a user's data,
 * activity log, points, referrer code, feedback, message box and unread tasks.
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.Views.o;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int PAGE = 20;
    private final Store store;

    AccountRoutes(StubServer s, Store store) {
        this.store = store;
        s.open("api/v1/register_request", this::register);
        s.open("api/v1/register_verification", this::verify);
        s.open("point_enable", r -> ok("", o("is_point_enable", "true")));
        s.open("api/v1/get_static_data", r -> ok("", StaticData.all()));
        s.open("api/v1/update_check", r -> ok("نسخه جدیدی وجود ندارد", o("has_update", "false",
                "current_version", r.s("current_version"))));
        s.open("images/", this::image);
        s.on("api/v1/update_user", r -> {
            r.user.fullName = r.need("fullname");
            return ok("اطلاعات کاربر ذخیره شد", null);
        });
        s.on("api/v1/add_gsm_register_id", r -> {
            r.user.gsmId = r.need("regid");
            return ok("", null);
        });
        s.on("api/v1/get_sync_data_v6", this::sync);
        s.on("api/v1/add_user_activity_log", r -> {
            r.user.activityLogs.add(o("action", r.need("action"), "type", r.params.getOrDefault("type", ""),
                    "status", r.params.getOrDefault("status", ""),
                    "data", r.params.getOrDefault("data", ""), "created_at", Store.now()));
            return ok("", null);
        });
        s.on("api/v1/get_user_activity_log", this::activityLog);
        s.on("api/v1/get_user_points", r -> ok("", points(store, r.user)));
        s.on("api/v1/get_referrer_code", r -> {
            Map<String, Object> m = ok("", null);
            m.put("code", r.user.referrerCode);
            return m;
        });
        s.on("api/v1/get_data_user_profile", r -> ok("", profile(r)));
        s.on("api/v1/add_data_user_profile", r -> saveProfile(r, true));
        s.on("api/v1/edit_data_user_profile", r -> saveProfile(r, false));
        s.on("api/v1/upload_and_add_image_log", this::upload);
        s.on("api/v1/send_feedback", r -> {
            r.user.feedback.add(o("content", r.need("content"), "date", Store.now(), "type", "user",
                    "app_version", r.s("app_version")));
            return ok("پیام شما ثبت شد", null);
        });
        s.on("api/v1/get_user_feedback", r -> ok("", r.user.feedback));
        s.on("api/v1/check_user_unread_tasks", this::unreadTasks);
        // set_notification_response ignores every parameter and records nothing; it only answers
        // success.
        s.on("api/v1/set_notification_response", r -> ok("", null));
        s.on("api/v1/get_all_message_box", r -> ok("", r.user.messages));
    }

    private Object register(StubServer.Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("09\\d{9}"))
            throw new StubServer.Fail(400, "شماره موبایل نامعتبر است");
        r.need("device_id");
        String referrer = r.s("code_referrer");
        if (referrer != null && referrerOwner(referrer) == null)
            throw new StubServer.Fail(400, "کد معرف نامعتبر است");
        String code = String.valueOf(10000 + RANDOM.nextInt(90000));
        store.codes.put(mobile, code);
        store.sent.put(mobile, code);
        StubServer.LOG.info("stand-in SMS (not sent) to " + mobile + ": verification code " + code);
        return ok("کد فعال سازی ارسال شد", null);
    }

    private Object verify(StubServer.Req r) {
        String mobile = r.need("mobile");
        String code = r.s("activation_code");
        if (code == null || !code.equals(store.codes.get(mobile)))
            throw new StubServer.Fail(400, "کد فعال سازی اشتباه است");
        store.codes.remove(mobile);
        Store.User u = store.userByMobile(mobile);
        if (u == null) {
            u = new Store.User();
            u.id = store.id();
            u.mobile = mobile;
            u.referrerCode = "SP" + u.id;
            Store.User by = r.s("code_referrer") == null ? null : referrerOwner(r.s("code_referrer"));
            u.referredBy = by == null ? null : by.referrerCode;
            store.users.add(u);
        }
        u.deviceId = r.s("device_id");
        u.registerType = r.s("register_type");
        u.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        return ok("خوش آمدید", o("token", u.token, "user_id", u.id));
    }

    private Store.User referrerOwner(String code) {
        for (Store.User u : store.users)
            if (code.equalsIgnoreCase(u.referrerCode))
                return u;
        return null;
    }

    /** get_sync_data: the user's bills, houses and units, black list and buildings. */
    private Object sync(StubServer.Req r) {
        List<Object> bills = new ArrayList<>();
        for (Store.Bill b : store.bills)
            if (b.userId == r.user.id)
                bills.add(Views.bill(b));
        List<Object> units = new ArrayList<>();
        for (Store.House h : store.houses)
            if (h.userId == r.user.id)
                units.add(HouseRoutes.syncHouse(store, h));
        for (Store.Unit u : store.unitsOfUser(r.user))
            units.add(HouseRoutes.syncUnit(store, u, r.user));
        List<Object> black = new ArrayList<>();
        for (String n : r.user.blacklist)
            black.add(o("bill_number", n));
        List<Object> buildings = new ArrayList<>();
        for (Store.Building b : store.buildings)
            if (b.adminId == r.user.id)
                buildings.add(Views.buildingItem(store, b));
        return ok("", o("bills", bills, "unit", units, "black_lists", black, "building", buildings));
    }

    private Object activityLog(StubServer.Req r) {
        List<Map<String, Object>> all = new ArrayList<>(r.user.activityLogs);
        Collections.reverse(all);
        int page = (int) Math.max(1, r.l("start", 1));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        int to = Math.min(all.size(), from + PAGE);
        Map<String, Object> m = ok("", new ArrayList<>(all.subList(from, to)));
        m.put("is_continue", to < all.size() ? "true" : "false");
        return m;
    }

    /** Points: 100 for each user who registered with this user's referrer code, 10 for each bill id. */
    static Map<String, Object> points(Store store, Store.User user) {
        int referred = 0;
        for (Store.User u : store.users)
            if (user.referrerCode.equals(u.referredBy))
                referred++;
        java.util.Set<String> billIds = new java.util.HashSet<>();
        for (Store.Bill b : store.bills)
            if (b.userId == user.id)
                billIds.add(b.number);
        long all = 100L * referred + 10L * billIds.size();
        List<Object> details = new ArrayList<>();
        details.add(o("text_title", "معرفی دوستان", "text_description", "به ازای هر کاربری که با کد معرف شما ثبت نام کند",
                "text_point", "100", "text_result", referred + " نفر"));
        details.add(o("text_title", "ثبت قبض", "text_description", "به ازای هر شناسه قبض ثبت شده",
                "text_point", "10", "text_result", billIds.size() + " قبض"));
        return o("point_all", all, "point_percent", (all % 1000) / 10, "details", details);
    }

    private Object profile(StubServer.Req r) {
        Store.User u = r.user;
        // The app edits the profile it fetched (id 0 when none was added), so a profile saved by
        // an edit is there without an id.
        if (u.firstName == null)
            return o("mobile", u.mobile);
        return o("id", u.profileId, "first_name", u.firstName, "last_name", u.lastName, "gender", u.gender,
                "email", u.email == null ? "" : u.email, "email_subscribe", u.emailSubscribe,
                "image", imageUrl(r, u.imageId), "mobile", u.mobile);
    }

    private Object saveProfile(StubServer.Req r, boolean add) {
        Store.User u = r.user;
        if (!add && r.l("user_profile_id", 0) != u.profileId)
            throw new StubServer.Fail(404, "پروفایل یافت نشد");
        u.firstName = r.need("first_name");
        u.lastName = r.need("last_name");
        u.gender = r.s("gender");
        u.email = r.s("email");
        u.emailSubscribe = r.s("email_subscribe");
        long image = r.l("image", 0);
        if (image != 0) {
            if (!store.images.containsKey(image))
                throw new StubServer.Fail(400, "تصویر یافت نشد");
            u.imageId = image;
        }
        if (add && u.profileId == 0)
            u.profileId = store.id();
        return ok("اطلاعات پروفایل ذخیره شد", o("user_profile_id", u.profileId, "image_url", imageUrl(r, u.imageId)));
    }

    static String baseUrl(StubServer.Req r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/";
    }

    static String imageUrl(StubServer.Req r, long imageId) {
        return imageId == 0 ? "" : baseUrl(r) + "images/" + imageId;
    }

    private Object upload(StubServer.Req r) {
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0)
            throw new StubServer.Fail(400, "تصویری ارسال نشده است");
        long id = store.id();
        store.images.put(id, image);
        return ok("تصویر بارگذاری شد", o("user_image_id", id, "action_name", r.s("action_name")));
    }

    private Object image(StubServer.Req r) {
        byte[] image = store.images.get(Store.num(r.path.substring("images/".length())));
        if (image == null)
            throw new StubServer.Fail(404, "تصویر یافت نشد");
        return new StubServer.Raw(image, "image/jpeg");
    }

    private Object unreadTasks(StubServer.Req r) {
        int unpaid = 0;
        for (Store.Unit u : store.unitsOfUser(r.user))
            for (Store.Factor f : store.factors)
                if (f.unitId == u.id && f.sent && !f.paid)
                    unpaid++;
        int waiting = 0;
        for (Store.Factor f : store.factors) {
            Store.Building b = store.building(f.buildingId);
            if (b != null && b.adminId == r.user.id && !f.sent)
                waiting++;
        }
        return ok("", o("unpaid_factors", unpaid, "not_verify_factors", waiting));
    }
}
