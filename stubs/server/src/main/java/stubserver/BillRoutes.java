/*
 * Stand-in backend: a user's bills (add, update, archive, drop, list), the black list of SMS
 * bills, consumption, receipts, and bill payment. No provider or bank is reached: an inquiry
 * answers from the stored bills, and every payment goes through Payments (unpaid unless a test
 * sets it paid).
 */
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.Views.o;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class BillRoutes {

    private final Store store;
    private final Payments payments;

    BillRoutes(StubServer s, Store store, Payments payments) {
        this.store = store;
        this.payments = payments;
        s.on("api/v1/add_bill", r -> {
            Store.Bill b = addBill(r);
            return ok("قبض ثبت شد", added(b));
        });
        s.on("api/v1/get_user_bills", this::list);
        s.on("api/v1/get_bill_data", r -> ok("", Views.bill(own(r, r.needLong("sp_bill_id")))));
        s.on("api/v1/update_bill", this::update);
        s.on("api/v1/drop_bill", this::drop);
        s.on("api/v1/compare_energy_consumption_v6", this::consumption);
        s.on("api/v1/bill_service_inquiry", this::inquiry);
        s.on("api/v1/add_bill_to_black_list", r -> {
            r.user.blacklist.add(number(r.need("bill_number")));
            return ok("قبض به فهرست اضافه شد", null);
        });
        s.on("api/v1/delete_bill_from_black_list", r -> {
            if (!r.user.blacklist.remove(number(r.need("bill_number"))))
                throw new StubServer.Fail(404, "قبض در فهرست نیست");
            return ok("قبض از فهرست حذف شد", null);
        });
        s.on("api/v1/get_user_black_list", r -> {
            List<Object> list = new ArrayList<>();
            for (String n : r.user.blacklist)
                list.add(o("bill_number", n));
            return ok("", list);
        });
        s.on("api/v1/add_sms_activation_log", r -> {
            r.user.smsLogs.add(new java.util.LinkedHashMap<>(r.params));
            return ok("", null);
        });
        s.on("api/v1/get_bill_receipt_pdf", this::receipt);
        s.on("api/v1/enable_gateway_bill_add_and_payment_init", this::payInit);
        s.on("api/v1/parsian_bill_payment_end", r -> ok("", settle(tx(r), !"false".equals(r.s("status_pay")))));
        s.on("api/v1/inquery_parsian_bill_payment", r -> ok("", settle(tx(r), true)));
        s.on("api/v1/fanava_bill_payment_end", this::payCard);
        s.on("api/v1/parsian_direct_bill_payment_end", this::payCard);
        s.on("api/v1/parsian_hesab_send_dynamic_pass", r -> {
            r.need("pan");
            StubServer.LOG.info("stand-in bank: no dynamic password is sent for card " + mask(r.s("pan")));
            return ok("رمز پویا ارسال شد", null);
        });
        s.on("api/v1/bill_payment_external", this::external);
    }

    static String number(String raw) {
        String n = raw.trim();
        if (!n.matches("\\d+"))
            throw new StubServer.Fail(400, "شناسه قبض نامعتبر است");
        return String.valueOf(Long.parseLong(n));
    }

    /** The check digit the bill id rules use: weights 2..7 from the right, modulo 11. */
    static int control(String digits) {
        int sum = 0, w = 2;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += (digits.charAt(i) - '0') * w;
            w = w == 7 ? 2 : w + 1;
        }
        int mod = sum % 11;
        return mod < 2 ? 0 : 11 - mod;
    }

    /** A bill id ends with its check digit; a payment id's last two digits check itself and both. */
    static void validate(String bill, String pay) {
        if (bill.length() < 6 || control(bill.substring(0, bill.length() - 1)) != bill.charAt(bill.length() - 1) - '0')
            throw new StubServer.Fail(400, "شناسه قبض نامعتبر است");
        if (pay.length() < 6 || control(pay.substring(0, pay.length() - 2)) != pay.charAt(pay.length() - 2) - '0'
                || control(bill + pay.substring(0, pay.length() - 1)) != pay.charAt(pay.length() - 1) - '0')
            throw new StubServer.Fail(400, "شناسه پرداخت نامعتبر است");
    }

    Store.Bill own(StubServer.Req r, long id) {
        Store.Bill b = store.bill(id);
        if (b == null || b.userId != r.user.id)
            throw new StubServer.Fail(404, "قبض یافت نشد");
        return b;
    }

    /** add_bill: a new period, or the user's stored one with the same bill and payment id. */
    Store.Bill addBill(StubServer.Req r) {
        String number = number(r.need("bill_number"));
        String pay = number(r.need("bill_payment_code"));
        validate(number, pay);
        Store.Bill b = null;
        for (Store.Bill x : store.bills)
            if (x.userId == r.user.id && x.number.equals(number) && x.payCode.equals(pay))
                b = x;
        if (b == null) {
            b = new Store.Bill();
            b.id = store.id();
            b.userId = r.user.id;
            b.number = number;
            b.payCode = pay;
            b.created = Store.now();
            b.addType = r.s("add_type");
            store.bills.add(b);
            for (Store.Bill x : store.bills)
                if (x.userId == r.user.id && x.number.equals(number) && x != b) {
                    b.name = x.name;
                    b.archive = x.archive;
                    b.buildingId = x.buildingId;
                }
        }
        fill(r, b);
        return b;
    }

    /** The answer of add_bill: the period with its id, is_payed and payment_data. */
    static Map<String, Object> added(Store.Bill b) {
        Map<String, Object> m = Views.bill(b);
        m.put("is_payed", b.status);
        return m;
    }

    /** The fields add_bill and update_bill may carry. */
    private void fill(StubServer.Req r, Store.Bill b) {
        if (r.s("name") != null)
            for (Store.Bill x : store.bills)
                if (x.userId == b.userId && x.number.equals(b.number))
                    x.name = r.s("name");
        if (r.s("note") != null)
            b.note = r.s("note");
        if (r.s("amount_debt") != null)
            b.debt = String.valueOf(r.l("amount_debt", 0));
        String deadline = r.s("payment_dead_line");
        if (deadline != null && !deadline.equals("no_data"))
            b.deadline = deadline;
        if (r.s("bill_info") != null)
            b.billInfo = r.s("bill_info");
        if (r.s("bill_issuance_month") != null)
            b.month = r.s("bill_issuance_month");
        if (r.s("bill_issuance_year") != null)
            b.year = r.s("bill_issuance_year");
        if (r.s("building_id") != null) {
            long building = r.l("building_id", -1);
            b.buildingId = building > 0 ? building : null;
        }
        String status = r.s("payment_status");
        if ("1".equals(status) && !"1".equals(b.status)) {
            // The user records a payment made elsewhere; the gateway's own payments come from Payments.
            b.status = "1";
            b.payType = r.s("payment_type") == null ? "manual" : r.s("payment_type");
            b.payDate = Store.now();
        } else if ("0".equals(status) && "1".equals(b.status) && !"online".equals(b.payType)) {
            b.status = "0";
            b.payType = null;
            b.payDate = null;
        }
    }

    private Object list(StubServer.Req r) {
        long building = r.l("building_id", 0);
        if (building != 0 && !BuildingRoutes.isAdmin(store, r.user, building) && store.building(building) != null)
            throw new StubServer.Fail(403, "شما مدیر این ساختمان نیستید");
        List<Object> list = new ArrayList<>();
        for (Store.Bill b : store.bills)
            if (building == 0 ? b.userId == r.user.id : b.buildingId != null && b.buildingId == building)
                list.add(Views.bill(b));
        return ok("", list);
    }

    private Object update(StubServer.Req r) {
        Store.Bill b = own(r, r.needLong("sp_bill_id"));
        String archive = r.s("bill_archive");
        if (archive != null) {
            for (Store.Bill x : store.bills)
                if (x.userId == b.userId && x.number.equals(b.number))
                    x.archive = archive.equals("1");
            return ok(archive.equals("1") ? "قبض بایگانی شد" : "قبض از بایگانی خارج شد", null);
        }
        fill(r, b);
        return ok("قبض ویرایش شد", Views.bill(b));
    }

    private Object drop(StubServer.Req r) {
        Store.Bill b = own(r, r.needLong("sp_bill_id"));
        boolean all = "1".equals(r.s("remove_all_period"));
        for (Iterator<Store.Bill> it = store.bills.iterator(); it.hasNext(); ) {
            Store.Bill x = it.next();
            if (x == b || all && x.userId == b.userId && x.number.equals(b.number))
                it.remove();
        }
        return ok("قبض حذف شد", null);
    }

    private Object consumption(StubServer.Req r) {
        Store.Bill b = own(r, r.needLong("sp_bill_id"));
        if (Views.energyKey(Store.typeDigit(b.number)) == null)
            return ok("", o("is_compelete", "false"));
        Map<String, Object> m = store.consumption(b.number);
        m.put("is_compelete", "true");
        return ok("", m);
    }

    /** The type digits of the inquiry types (InquiryBillType), by the static bill types. */
    private static String digitOf(String type) {
        switch (type) {
            case "WATER":
                return "1";
            case "ELECTRICITY":
                return "2";
            case "GAS":
                return "3";
            case "TCI":
                return "4";
            case "TAX":
                return "5";
            default:
                return null;
        }
    }

    /**
     * bill_service_inquiry: no provider is asked. A bill id answers the latest stored period of that
     * id; a phone number or a car's number answers the stored unpaid bills whose info names it.
     */
    private Object inquiry(StubServer.Req r) {
        String number = r.need("number").trim();
        String type = r.need("type");
        String digit = digitOf(type);
        List<Store.Bill> found = new ArrayList<>();
        for (Store.Bill b : store.bills) {
            boolean match = b.number.equals(number) || b.billInfo != null && b.billInfo.contains(number);
            if (match && (digit == null || Store.typeDigit(b.number).equals(digit)) && !"1".equals(b.status))
                found.add(b);
        }
        if (found.isEmpty())
            throw new StubServer.Fail(404, "قبضی برای " + number + " یافت نشد");
        if (type.equals("TAX")) {
            List<Object> details = new ArrayList<>();
            for (Store.Bill b : found)
                details.add(o("tax_bill_id", b.number, "tax_pay_id", b.payCode, "tax_amount", Store.amount(b.payCode),
                        "tax_created_time", b.created, "tax_city", "", "tax_location", b.billInfo == null ? "" : b.billInfo,
                        "tax_description", b.name == null ? "" : b.name, "tax_type", "police"));
            return ok("", o("plateNumber", plate(number), "details", details));
        }
        Store.Bill last = found.get(0);
        for (Store.Bill b : found)
            if (b.id > last.id)
                last = b;
        Map<String, Object> m = o("bill_id", last.number, "pay_id", last.payCode, "amount", Store.amount(last.payCode));
        if (last.deadline != null)
            m.put("deadline_date", last.deadline);
        return ok("", m);
    }

    /**
     * No car registry is reached: the plate is laid out from the card's number in the form the app
     * splits, two digits, a letter, three digits, then the region after the separator "ــ ".
     */
    static String plate(String number) {
        String d = (number.replaceAll("\\D", "") + "0000000").substring(0, 7);
        return d.substring(0, 2) + "ب" + d.substring(2, 5) + "\u0640\u0640 " + d.substring(5, 7);
    }

    private Object receipt(StubServer.Req r) {
        Store.Bill b = own(r, r.needLong("sp_bill_id"));
        if (!"1".equals(b.status))
            throw new StubServer.Fail(404, "رسید پرداخت برای این قبض وجود ندارد");
        return new StubServer.Raw(Pdf.of("Bill payment receipt", "Bill id: " + b.number, "Payment id: " + b.payCode,
                "Amount (rial): " + Store.amount(b.payCode), "Paid: " + b.payDate, "Tracking code: " + (b.refId == null ? "-" : b.refId)),
                "application/pdf");
    }

    // ---- payment through the payment stand-in

    private Object payInit(StubServer.Req r) {
        long spBillId = r.l("sp_bill_id", 0);
        Store.Bill b = spBillId > 0 && store.bill(spBillId) != null ? own(r, spBillId) : addBill(r);
        if ("1".equals(b.status))
            throw new StubServer.Fail(400, "این قبض پرداخت شده است");
        Store.Tx tx = new Store.Tx();
        tx.id = store.id();
        tx.kind = "bill";
        tx.targetId = b.id;
        tx.userId = r.user.id;
        tx.amount = String.valueOf(Store.amount(b.payCode));
        tx.token = "T" + tx.id;
        tx.created = Store.now();
        store.transactions.add(tx);
        return ok("", o("sp_transaction_id", tx.id, "transaction_serial", tx.id, "amount", tx.amount, "sp_bill_id", b.id,
                "bill_number", b.number, "bill_payment_number", b.payCode, "gateway_name", "PARSIAN", "token", tx.token));
    }

    private Store.Tx tx(StubServer.Req r) {
        long id = r.needLong("sp_transaction_id");
        for (Store.Tx t : store.transactions)
            if (t.id == id && t.userId == r.user.id && "bill".equals(t.kind))
                return t;
        throw new StubServer.Fail(404, "تراکنش یافت نشد");
    }

    /** Ends a bill payment as the gateway reports it: {status, CardNumber, TraceNo, payment_date, msg}. */
    private Map<String, Object> settle(Store.Tx tx, boolean claimed) {
        Store.Bill b = store.bill(tx.targetId);
        if (!tx.done && claimed && b != null && payments.isPaid())
            markPaid(tx, b, "online");
        tx.done = true;
        if (!tx.paid)
            return o("status", "false", "msg", "پرداخت انجام نشد");
        return o("status", "true", "CardNumber", b.cardNumber, "TraceNo", b.refId, "payment_date", b.payDate,
                "msg", "پرداخت با موفقیت انجام شد");
    }

    private void markPaid(Store.Tx tx, Store.Bill b, String type) {
        tx.paid = true;
        b.status = "1";
        b.payType = type;
        b.payDate = Store.now();
        b.refId = Payments.trackingCode(tx);
        if (b.cardNumber == null)
            b.cardNumber = "";
    }

    /**
     * The card number (pan) is used only to mask it onto the bill. No card data, dynamic password
     * or expiry is checked here: payments.isPaid() alone decides whether a card payment succeeds.
     * Either way the transaction is marked done, so a second call for it always fails with 402.
     */
    private Object payCard(StubServer.Req r) {
        Store.Tx tx = tx(r);
        Store.Bill b = store.bill(tx.targetId);
        if (tx.done || b == null || !payments.isPaid()) {
            tx.done = true;
            throw new StubServer.Fail(402, "پرداخت انجام نشد");
        }
        b.cardNumber = mask(r.s("pan"));
        markPaid(tx, b, "online");
        tx.done = true;
        return ok("پرداخت با موفقیت انجام شد", o("transaction_code", b.refId));
    }

    /** bill_payment_external: a mobile bank reports a payment; the bank stand-in must confirm it. */
    private Object external(StubServer.Req r) {
        Store.Bill b = own(r, r.needLong("sp_bill_id"));
        if (!payments.isPaid())
            throw new StubServer.Fail(402, "پرداخت این قبض از سوی بانک تایید نشد");
        b.status = "1";
        b.payType = r.s("payment_type") == null ? "mobilebank_external" : r.s("payment_type");
        b.refId = r.s("refid");
        b.payDate = r.s("payment_date") == null ? Store.now() : r.s("payment_date");
        return ok("پرداخت قبض ثبت شد", Views.bill(b));
    }

    static String mask(String pan) {
        if (pan == null || pan.length() < 10)
            return "";
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }
}
