// Replacement of the app's server: routes of auth, user info, credit, categories and experts
// (API.md §1-3, §11). Telephony and SMS are plain stand-ins (State.sent records and prints them).
// Money stays unpaid: no charge card, gift or coupon code is valid unless a test puts one in
// State.chargeCards / State.giftCodes.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Reply.error;
import static backend.Reply.json;
import static backend.Reply.map;
import static backend.Reply.ok;

public class AccountHandlers {
    private final State s;

    private AccountHandlers(State state) {
        s = state;
    }

    public static void register(Backend b) {
        AccountHandlers h = new AccountHandlers(b.state());
        b.route("sendVerificationCode", h::sendVerificationCode);
        b.route("authenticateWithMobile", h::authenticateWithMobile);
        b.route("signupCustomer", h::signupCustomer);
        b.route("updateUser", h::updateUser);
        b.route("getCustomer", h::getCustomer);
        b.route("getUserFullname", h::getUserFullname);
        b.route("getCustomerForceCredit", h::getCustomerForceCredit);
        b.route("getCustomerLastCouponCharges", h::getCustomerLastCouponCharges);
        b.route("getUserReferCoupon", h::getUserReferCoupon);
        b.route("checkPersonalExpert", h::checkPersonalExpert);
        b.route(
                "getPersonalExperts",
                r -> h.expertList(h.s.set(h.s.personalExperts, r.user(r.p(0)).uuid), r));
        b.route("deleteSpcExpert", h::deleteSpcExpert);
        b.route(
                "getCustomerFaveExperts",
                r -> h.expertList(h.s.set(h.s.favourites, r.user(r.p(0)).uuid), r));
        b.route("checkExpertIsFave", h::checkExpertIsFave);
        b.route("toggleCustomerFaveExpert", h::toggleCustomerFaveExpert);
        b.route("getCustomerLastTransactions", h::getCustomerLastTransactions);
        b.route("uploadCustomerProfileImage", h::uploadCustomerProfileImage);
        CatalogHandlers.register(b);
    }

    // ---- §1 auth ----

    private Reply sendVerificationCode(Req r) {
        String mobile = r.p(0).replaceAll("[^\\d+]", "");
        if (mobile.replaceAll("\\D", "").length() < 7) return error("INVALID_MOBILE");
        if (s.byPhone(mobile) == null) return error("USER_NOT_FOUND");
        long now = State.now(), last = 0;
        int lastHour = 0;
        for (State.Sent x : s.sent)
            if (x.text.startsWith("code ") && State.samePhone(x.to, mobile)) {
                last = Math.max(last, x.time);
                lastHour += x.time > now - 3600 ? 1 : 0;
            }
        if (last > now - 60) return error("LAST_CODE_SEND_UNDER_ONE_MINUTE");
        if (lastHour >= 5) return error("SOME_CODE_SENDS_UNDER_ONE_HOUR");
        sendCode(mobile, r.p(1).equalsIgnoreCase("CALL") ? "CALL" : "SMS");
        return ok(null);
    }

    private void sendCode(String mobile, String kind) {
        String code = State.random("0123456789", 4);
        s.codes.put(State.phoneKey(mobile), code);
        s.sent(kind, mobile, "code " + code);
    }

    private Reply authenticateWithMobile(Req r) {
        String mobile = r.d("mobile"), key = State.phoneKey(mobile), code = s.codes.get(key);
        if (code == null || !code.equals(r.d("verifyCore").trim()))
            return error("INVALID_VERIFY_CODE");
        State.User u = s.byPhone(mobile);
        if (u == null) return error("USER_NOT_FOUND");
        s.codes.remove(key);
        u.token =
                State.random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 40);
        Map<String, Object> types = map("0", "CUSTOMER", "1", u.isExpert() ? "EXPERT" : null);
        Map<String, Object> info =
                map(
                        "uuid",
                        u.uuid,
                        "splitName",
                        u.name,
                        "splitFamily",
                        u.family,
                        "email",
                        u.email,
                        "credit",
                        String.valueOf(u.credit),
                        "userTypes",
                        types,
                        "gender",
                        u.gender,
                        "token",
                        u.token);
        Map<String, Object> body = map("result", "SUCCESS", "userInfo", info);
        return json(body).header("Token", u.token);
    }

    private Reply signupCustomer(Req r) {
        String mobile = r.d("mobile");
        if (mobile.replaceAll("\\D", "").length() < 7) return error("INVALID_MOBILE");
        if (s.byPhone(mobile) != null) return error("USER_ALREADY_EXISTS");
        State.User u = new State.User();
        u.uuid = State.newUuid();
        u.mobile = mobile;
        u.cCode = r.d("cCode").isEmpty() ? "98" : r.d("cCode");
        u.registerDate = State.now();
        setProfile(u, r);
        s.users.put(u.uuid, u);
        sendCode(mobile, "SMS");
        return ok(map("uuid", u.uuid));
    }

    private void setProfile(State.User u, Req r) {
        u.name = r.data != null && r.data.has("name") ? r.d("name") : u.name;
        u.family = r.data != null && r.data.has("family") ? r.d("family") : u.family;
        u.email = r.data != null && r.data.has("email") ? r.d("email") : u.email;
        u.gender = (int) Req.num(r.d("gender"), u.gender);
    }

    private Reply updateUser(Req r) {
        State.User u = r.me();
        if (!r.d("email").isEmpty() && !r.d("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return error("invalid_email");
        setProfile(u, r);
        return ok(map("uuid", u.uuid));
    }

    // ---- §2 user info, favourites, personal experts, transactions ----

    private Reply getCustomer(Req r) {
        State.User u = r.user(r.p(0));
        return ok(
                map(
                        "uuid",
                        u.uuid,
                        "name",
                        u.name,
                        "family",
                        u.family,
                        "gender",
                        u.gender,
                        "profileImage",
                        Views.image(u),
                        "credit",
                        u.credit,
                        "email",
                        u.email,
                        "mobile",
                        u.mobile));
    }

    private Reply getUserFullname(Req r) {
        State.User u = r.user(r.p(0));
        return ok(map("fullname", Views.fullName(u), "gender", u.gender));
    }

    private Reply getCustomerForceCredit(Req r) {
        State.User u = r.me();
        return ok(map("forceCredit", u.forceCredit && u.credit <= 0, "amount", u.credit));
    }

    private Reply getCustomerLastCouponCharges(Req r) {
        State.User u = r.me();
        List<Object> coupons = new ArrayList<>();
        for (State.Transaction t : s.transactions)
            if (u.uuid.equals(t.userUuid) && t.typeKey.startsWith("gift"))
                coupons.add(
                        map(
                                "title",
                                t.title,
                                "langKey",
                                t.typeKey,
                                "giftAmount",
                                t.amount,
                                "date",
                                Views.jdate(t.time)));
        return ok(map("coupons", coupons));
    }

    private Reply getUserReferCoupon(Req r) {
        State.User u = r.me();
        if (u.referCoupon.isEmpty())
            u.referCoupon = State.random("123456789", 1) + State.random("0123456789", 5);
        return ok(map("coupon", u.referCoupon));
    }

    private Reply checkPersonalExpert(Req r) {
        return ok(
                map(
                        "havePersonalExpert",
                        !s.set(s.personalExperts, r.user(r.p(0)).uuid).isEmpty()));
    }

    /** BARE [UserObj] of the experts named by uuid. */
    private Reply expertList(Set<String> uuids, Req r) {
        List<State.User> list = new ArrayList<>();
        for (String uuid : uuids) if (s.users.containsKey(uuid)) list.add(s.users.get(uuid));
        return json(Views.users(s, list, r.user));
    }

    private Reply deleteSpcExpert(Req r) {
        State.User e = s.byExpertNum(r.pl(0, -1));
        if (e == null || !s.set(s.personalExperts, r.me().uuid).remove(e.uuid))
            return error("NOT_FOUND");
        return ok(true, "message", "deleted");
    }

    private Reply checkExpertIsFave(Req r) {
        return ok(map("state", s.set(s.favourites, r.user(r.p(1)).uuid).contains(r.p(0))));
    }

    private Reply toggleCustomerFaveExpert(Req r) {
        State.User e = r.user(r.p(0));
        Set<String> faves = s.set(s.favourites, r.user(r.p(1)).uuid);
        if (!e.isExpert()) return error("NOT_FOUND");
        return ok(faves.remove(e.uuid) ? "UnFaved" : faves.add(e.uuid) ? "Faved" : "");
    }

    private Reply getCustomerLastTransactions(Req r) {
        State.User u = r.user(r.p(0));
        List<Object> rt = new ArrayList<>();
        for (State.Transaction t : s.transactions)
            if (u.uuid.equals(t.userUuid))
                rt.add(
                        0,
                        map(
                                "trace_code",
                                t.traceCode,
                                "transaction_jdate",
                                Views.jdate(t.time),
                                "transaction_amount",
                                t.amount,
                                "transaction_type_key",
                                t.typeKey,
                                "transaction_date",
                                t.time));
        return ok(rt);
    }

    private Reply uploadCustomerProfileImage(Req r) {
        State.User u = r.user(r.p(0));
        byte[] image = r.files.get("profileImage");
        if (image == null || image.length == 0) return error("NOT_FOUND");
        u.profileImage = s.store(u.uuid, "profile.jpg", "image/jpeg", image).url();
        return json(map("result", "SUCCESS", "fileAddress", u.profileImage));
    }
}
