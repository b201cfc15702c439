// Replacement of the app's server: routes of categories, experts, credit, config, smart search,
// home, shop, pages and files (API.md §3, §11-16). Money stays unpaid: only codes a test puts in
// State are valid; payment never completes. Telephony is a plain stand-in: the smart search "dials"
// experts by recording the call in State.sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Reply.error;
import static backend.Reply.json;
import static backend.Reply.map;
import static backend.Reply.ok;

public class CatalogHandlers {
    /** Seconds the smart search rings each expert before it skips to the next. */
    public static int SMART_RING_SECONDS = 12;

    private final State s;

    private CatalogHandlers(State state) {
        s = state;
    }

    public static void register(Backend b) {
        CatalogHandlers h = new CatalogHandlers(b.state());
        b.route("getSubCategories", h::subCategories);
        b.route("getQuestionSubjects", h::subCategories);
        b.route("getCategoryById", r -> ok(Views.category(h.s, h.category(r.pl(0, -1)))));
        b.route("getCategoryFeatures", h::getCategoryFeatures);
        b.route("getExpertsBySearchParam", h::getExpertsBySearchParam);
        b.route("search", h::search);
        b.route("getSuggestedExperts", h::getSuggestedExperts);
        b.route("getExpertAttachments", r -> ok(r.user(r.p(0)).attachments));
        b.route("PlusExpertAttachmentView", h::plusExpertAttachmentView);
        b.route("getExpertComments", h::getExpertComments);
        b.route("getExpertQuestions", h::getExpertQuestions);
        b.route(
                "sendSuggestion",
                r -> h.report("suggestion", r, r.d("message").isEmpty() ? "EMPTY_MESSAGE" : null));
        b.route(
                "sendViolationReport",
                r ->
                        h.report(
                                "violation",
                                r,
                                h.s.users.containsKey(r.d("violatorUserUuid"))
                                        ? null
                                        : "USER_NOT_FOUND"));
        b.route(
                "getMoneyBack",
                r ->
                        h.report(
                                "refund",
                                r,
                                r.me().credit <= 0
                                        ? "CUSTOMER_CREDIT_IS_LOW"
                                        : r.d("card_number").matches("\\d{16}")
                                                ? null
                                                : "INVALID_CARD_NUMBER"));
        b.route("useChargeCard", h::useChargeCard);
        b.route("marketingUseCode", h::marketingUseCode);
        b.route(
                "subscribeStatus",
                r -> ok(map("sdk_status", h.operator(r), "sms_status", h.operator(r))));
        b.route(
                "unSubscribe",
                r ->
                        h.s.operatorSubscribers.remove(r.me().uuid)
                                ? ok(true)
                                : error("UNSUBSCRIBED"));
        b.route(
                "registerIrancellSubscriber",
                r -> error(r.me() == null ? "" : "ERROR_IN_PROCCESS"));
        b.route("serverMaintenance", r -> ok(h.s.maintenance));
        b.route("getLatestVersion", r -> ok(h.s.version));
        b.route("getNewLanguage", r -> json(h.s.languages));
        b.route("getCountriesList", r -> ok(map("contries", h.s.countries)));
        b.route("startSmartCall", h::startSmartCall);
        b.route("getSmartCallStatus", h::getSmartCallStatus);
        b.route("cancelSmartCall", h::cancelSmartCall);
        b.route("getBanners", r -> ok(h.s.banners));
        b.route("getNewActivities", h::getNewActivities);
        b.route("getExpertProducts", h::getExpertProducts);
        b.route("purchaseExpertProduct", h::purchaseExpertProduct);
        b.route("seed", h::seedFile);
        b.route("files", h::storedFile);
        b.route("mobileBuyCharge", h::mobileBuyCharge);
        b.route("openUP", h::openUp);
        b.route("terms.html", r -> page("Terms", seedText("pages/terms.html")));
        b.route("core", r -> page("Laws", seedText("pages/laws.html")));
        b.route("aboutUs", r -> page("About us", seedText("pages/about.html")));
        b.route("_visitcard", h::visitCard);
    }

    // ---- §3 categories, experts ----

    private State.Category category(long id) {
        State.Category c = s.categories.get(id);
        if (c == null) throw Reply.fail("NOT_FOUND");
        return c;
    }

    private Reply subCategories(Req r) {
        long id = r.pl(0, 0);
        if (id != 0) category(id);
        List<Object> rt = new ArrayList<>();
        for (State.Category c : s.categories.values())
            if (c.parentID == id && c.active == 1) rt.add(Views.category(s, c));
        return ok(rt);
    }

    private Reply getCategoryFeatures(Req r) {
        List<Object> rt = new ArrayList<>();
        for (State.Category c = category(r.pl(0, -1)); c != null; c = s.categories.get(c.parentID))
            rt.addAll(c.features);
        return json(rt);
    }

    private List<State.User> experts(Predicate<State.User> filter) {
        return s.users.values().stream()
                .filter(u -> u.isExpert() && filter.test(u))
                .collect(Collectors.toList());
    }

    /** Page of a list; pageIndex/pageSize from the data JSON, "size" by default. */
    private static <T> List<T> page(List<T> list, long index, long size) {
        int from = (int) Math.min(list.size(), Math.max(0, index) * size);
        return list.subList(from, (int) Math.min(list.size(), from + size));
    }

    private Reply getExpertsBySearchParam(Req r) {
        if (!r.d("expertNum").isEmpty())
            return json(
                    Views.users(
                            s, experts(u -> u.expertNum == Req.num(r.d("expertNum").split("-")[0], -1)), r.user));
        if (!r.d("expertUserUuid").isEmpty())
            return json(Views.users(s, experts(u -> u.uuid.equals(r.d("expertUserUuid"))), r.user));
        JsonObject st =
                r.data != null && r.data.has("static")
                        ? r.data.getAsJsonObject("static")
                        : new JsonObject();
        String name = str(st, "name").toLowerCase();
        List<String> langs = csv(str(st, "languages")),
                cats = csv(str(st, "categoryIDs")),
                price = csv(str(st, "price"));
        long max = price.size() > 1 ? Req.num(price.get(1), 0) : 0;
        JsonArray dyn =
                r.data != null && r.data.has("dynamic") && r.data.get("dynamic").isJsonArray()
                        ? r.data.getAsJsonArray("dynamic")
                        : new JsonArray();
        List<State.User> found =
                experts(
                        u ->
                                (name.isEmpty() || Views.fullName(u).toLowerCase().contains(name))
                                        && (langs.isEmpty()
                                                || csv(u.languages).stream()
                                                        .anyMatch(langs::contains))
                                        && (cats.isEmpty()
                                                || cats.stream()
                                                        .anyMatch(
                                                                c ->
                                                                        Views.inTree(
                                                                                s,
                                                                                u.categoryID,
                                                                                Req.num(c, -1))))
                                        && (max <= 0 || u.price <= max)
                                        && (!"1".equals(str(st, "inWork")) || State.isWorking(u))
                                        && matches(u, dyn));
        found.sort(
                Comparator.comparing((State.User u) -> !State.isWorking(u))
                        .thenComparing(u -> u.expertNum));
        return json(
                Views.users(
                        s,
                        page(found, Req.num(r.d("pageIndex"), 0), Req.num(r.d("pageSize"), 30)),
                        r.user));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> csv(String text) {
        return Arrays.stream(text.split("[,;]"))
                .map(String::trim)
                .filter(x -> !x.isEmpty())
                .collect(Collectors.toList());
    }

    /** Dynamic filters: the expert's feature named key must have a value in the list (or within "min,max" for NUMBER/RANGE). */
    private static boolean matches(State.User u, JsonArray dynamic) {
        for (JsonElement e : dynamic) {
            JsonObject f = e.getAsJsonObject();
            List<String> want = csv(str(f, "value"));
            String mode = str(f, "selectionMode");
            Object have =
                    u.features.stream()
                            .filter(x -> str(f, "key").equals(x.get("name")))
                            .map(x -> x.get("value"))
                            .findFirst()
                            .orElse(null);
            if (want.isEmpty()) continue;
            if (have == null) return false;
            long v = Req.num(String.valueOf(have), Long.MIN_VALUE);
            boolean range = (mode.equals("RANGE") || mode.equals("NUMBER")) && want.size() == 2;
            if (range
                    ? v < Req.num(want.get(0), 0) || v > Req.num(want.get(1), 0)
                    : !want.contains(String.valueOf(have))) return false;
        }
        return true;
    }

    private Reply search(Req r) {
        String q = r.d("query").toLowerCase().trim();
        return json(
                Views.users(
                        s,
                        q.isEmpty()
                                ? new ArrayList<>()
                                : experts(
                                        u ->
                                                (Views.fullName(u)
                                                                + " "
                                                                + u.shortBio
                                                                + " "
                                                                + u.bio
                                                                + " "
                                                                + u.expertNum
                                                                + " "
                                                                + (s.categories.containsKey(
                                                                                u.categoryID)
                                                                        ? s.categories.get(
                                                                                        u.categoryID)
                                                                                .title
                                                                        : ""))
                                                        .toLowerCase()
                                                        .contains(q)),
                        r.user));
    }

    private Reply getSuggestedExperts(Req r) {
        List<State.User> list = experts(u -> true);
        list.sort(
                Comparator.comparing(
                                (State.User u) -> -(Integer) Views.user(s, u, null).get("sumRates"))
                        .thenComparing(u -> -(Integer) Views.user(s, u, null).get("countCalls"))
                        .thenComparing(u -> u.expertNum));
        list = page(list, Req.num(r.d("pageIndex"), 0), Req.num(r.d("pageSize"), 30));
        if (r.version == 1) return json(Views.users(s, list, r.user));
        List<Object> rt = new ArrayList<>();
        for (State.User u : list) {
            Map<String, Object> m = Views.user(s, u, r.user);
            m.putAll(
                    map(
                            "userID",
                            u.expertNum,
                            "expertUserID",
                            u.expertNum,
                            "gender",
                            u.gender,
                            "old_price",
                            u.oldPrice,
                            "profileImageID",
                            u.profileImage,
                            "commentsCount",
                            m.get("countComments"),
                            "ratesCount",
                            m.get("countRates")));
            rt.add(m);
        }
        return ok(rt);
    }

    private Reply plusExpertAttachmentView(Req r) {
        for (State.User u : experts(u -> true))
            for (Map<String, Object> a : u.attachments)
                if (String.valueOf(a.get("fileID")).equals(r.p(0))) {
                    a.put("viewCount", Req.num(String.valueOf(a.get("viewCount")), 0) + 1);
                    return ok(a.get("viewCount"));
                }
        return error("NOT_FOUND");
    }

    private Reply getExpertComments(Req r) {
        State.User e = r.user(r.p(0));
        List<Object> rt = new ArrayList<>();
        for (State.Comment c : s.comments)
            if (e.uuid.equals(c.expertUuid) && "1".equals(c.status) && !c.comment.isEmpty()) {
                State.User from = c.anonymously ? null : s.users.get(c.customerUuid);
                rt.add(
                        0,
                        map(
                                "id",
                                c.id,
                                "sender_name",
                                from == null ? "" : Views.fullName(from),
                                "date",
                                c.time * 1000,
                                "message",
                                c.comment,
                                "avatar",
                                Views.image(from),
                                "rate",
                                c.rate));
            }
        return ok(rt);
    }

    private Reply getExpertQuestions(Req r) {
        State.User e = r.user(r.p(0));
        List<State.Question> list =
                s.questions.values().stream()
                        .filter(
                                q ->
                                        s.answers.values().stream()
                                                .anyMatch(
                                                        a ->
                                                                a.questionId == q.id
                                                                        && e.uuid.equals(
                                                                                a.userUuid)))
                        .sorted(Comparator.comparing((State.Question q) -> -q.time))
                        .collect(Collectors.toList());
        List<Object> rt = new ArrayList<>();
        for (State.Question q : page(list, r.pl(2, 0), Math.max(1, r.pl(1, 10))))
            rt.add(Views.question(s, q, r.user));
        return ok(map("questions", rt));
    }

    /** Records a request without its own table; errorKey (if any) refuses it. */
    private Reply report(String kind, Req r, String errorKey) {
        if (errorKey != null) return error(errorKey);
        State.Report rep = new State.Report();
        rep.id = s.nextId();
        rep.time = State.now();
        rep.kind = kind;
        rep.userUuid = r.user == null ? "" : r.user.uuid;
        if (r.data != null) for (String k : r.data.keySet()) rep.fields.put(k, r.d(k));
        s.reports.add(rep);
        return ok(map("id", rep.id));
    }

    // ---- §11 credit ----

    private Reply useChargeCard(Req r) {
        State.User u = r.user(r.p(1));
        String code = r.p(0).trim();
        Long amount = s.chargeCards.get(code);
        if (amount == null || !s.usedCodes.add(code)) return error("charge_code_is_invalid");
        s.credit(u, amount, "charge_card");
        return ok(map("price", amount, "message", "add_credit_success"));
    }

    private Reply marketingUseCode(Req r) {
        State.User u = r.me();
        String code = r.p(0).trim();
        Long amount = s.giftCodes.get(code);
        long[] c = s.discountCoupons.get(code);
        if (c != null)
            return ok(
                    map(
                            "earned_credit",
                            0,
                            "need_payment",
                            true,
                            "price",
                            c[0] + "," + c[1],
                            "discount",
                            c[2],
                            "coupon_id",
                            code.hashCode() & 0xffff,
                            "discount_id",
                            0));
        if (amount == null || !s.usedCodes.add(u.uuid + "/" + code))
            return error("charge_code_is_invalid");
        s.credit(u, amount, "gift_code").title = code;
        return ok(
                map(
                        "earned_credit",
                        amount,
                        "need_payment",
                        false,
                        "price",
                        "",
                        "discount",
                        0,
                        "coupon_id",
                        0,
                        "discount_id",
                        0));
    }

    private String operator(Req r) {
        return s.operatorSubscribers.contains(r.me().uuid) ? "SUBSCRIBED" : "UNSUBSCRIBED";
    }

    /** The payment page: online payment never completes in this replacement. */
    private Reply mobileBuyCharge(Req r) {
        State.User u = s.users.get(r.q("cuuid"));
        return page(
                "Payment",
                u == null
                        ? "<p>USER_NOT_FOUND</p>"
                        : "<p>"
                                + esc(Views.fullName(u))
                                + ": "
                                + esc(r.q("amount"))
                                + "</p><p>Online payment is not available; no credit was added.</p>");
    }

    // ---- §13 smart search ----

    private Reply startSmartCall(Req r) {
        State.User u = r.me();
        State.Category c = category(r.pl(2, -1));
        if (u.credit <= 0) return error("CUSTOMER_CREDIT_IS_LOW");
        if (u.credit < c.smart_price) return error("CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM");
        long gender = r.pl(1, 0);
        List<State.User> found =
                experts(
                        e ->
                                Views.inTree(s, e.categoryID, c.id)
                                        && State.isWorking(e)
                                        && !e.isBusy
                                        && (gender != 1 && gender != 2 || e.gender == gender));
        if (found.isEmpty()) return error("EXPERT_IS_NOT_IN_WORK");
        State.SmartCall sc = new State.SmartCall();
        sc.reference = State.newUuid();
        sc.customerUuid = u.uuid;
        sc.categoryId = c.id;
        sc.started = State.now();
        sc.index = -1;
        List<Object> list = new ArrayList<>();
        for (State.User e : found) {
            sc.experts.add(e.uuid);
            list.add(
                    map(
                            "expertUUID",
                            e.uuid,
                            "profileImage",
                            Views.image(e),
                            "expertName",
                            Views.fullName(e)));
        }
        s.smartCalls.put(sc.reference, sc);
        return ok(map("reference", sc.reference, "experts", list));
    }

    private State.SmartCall smartCall(Req r) {
        State.SmartCall sc = s.smartCalls.get(r.p(0));
        if (sc == null || !sc.customerUuid.equals(r.me().uuid)) throw Reply.fail("NOT_FOUND");
        return sc;
    }

    /** Rings the experts in turn (SMART_RING_SECONDS each); nobody answers the stand-in telephone unless a test sets status. */
    private Reply getSmartCallStatus(Req r) {
        State.SmartCall sc = smartCall(r);
        if (sc.status.equals("trying")
                || sc.status.equals("destination-ringing")
                || sc.status.equals("skip")) {
            int at = (int) ((State.now() - sc.started) / SMART_RING_SECONDS);
            if (at >= sc.experts.size()) {
                sc.status = "finished";
                sc.reason = "no_expert_answered";
            } else {
                if (at != sc.index)
                    s.sent(
                            "DIAL",
                            s.users.get(sc.experts.get(at)).mobile,
                            "smart call " + sc.reference);
                sc.status =
                        at != sc.index && sc.index >= 0
                                ? "skip"
                                : (State.now() - sc.started) % SMART_RING_SECONDS < 2
                                        ? "trying"
                                        : "destination-ringing";
                sc.index = at;
            }
        }
        State.User e =
                s.users.get(sc.experts.get(Math.max(0, Math.min(sc.index, sc.experts.size() - 1))));
        return ok(
                map(
                        "status",
                        sc.status,
                        "expertUUID",
                        e.uuid,
                        "expertNum",
                        String.valueOf(e.expertNum),
                        "shortBio",
                        e.shortBio,
                        "profileImage",
                        Views.image(e),
                        "expertName",
                        Views.fullName(e),
                        "reason",
                        sc.reason));
    }

    private Reply cancelSmartCall(Req r) {
        State.SmartCall sc = smartCall(r);
        sc.status = "finished";
        sc.reason = "canceled";
        return ok(true);
    }

    // ---- §14 home feed ----

    private Reply getNewActivities(Req r) {
        long from = r.pl(0, 1);
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.Question q : s.questions.values())
            if (q.published)
                all.add(activity(6, q.title, q.question, null, "answer;id=" + q.id, q.time / 1000));
        for (State.Answer a : s.answers.values())
            if (s.questions.containsKey(a.questionId) && s.questions.get(a.questionId).published)
                all.add(
                        activity(
                                6,
                                s.questions.get(a.questionId).title,
                                a.answer,
                                s.users.get(a.userUuid),
                                "answer;id=" + a.questionId,
                                a.time / 1000));
        for (State.Comment c : s.comments)
            if ("1".equals(c.status) && s.users.containsKey(c.expertUuid))
                all.add(
                        activity(
                                c.rate > 0 ? 4 : 2,
                                Views.fullName(s.users.get(c.expertUuid)),
                                c.comment,
                                s.users.get(c.expertUuid),
                                "expert;num=" + s.users.get(c.expertUuid).expertNum,
                                c.time));
        for (State.Call c : s.calls)
            if ("success".equals(c.status) && s.users.containsKey(c.expertUuid))
                all.add(
                        activity(
                                5,
                                Views.fullName(s.users.get(c.expertUuid)),
                                "",
                                s.users.get(c.expertUuid),
                                "expert;num=" + s.users.get(c.expertUuid).expertNum,
                                c.time));
        for (State.User e : experts(e -> true))
            all.add(
                    activity(
                            1,
                            Views.fullName(e),
                            e.shortBio,
                            e,
                            "expert;num=" + e.expertNum,
                            e.registerDate));
        all.sort(Comparator.comparing(m -> -(Long) m.get("dataDate")));
        List<Map<String, Object>> rt =
                from == 1
                        ? all
                        : all.stream()
                                .filter(m -> (Long) m.get("dataDate") > from)
                                .collect(Collectors.toList());
        int skip = (int) Math.min(rt.size(), from == 1 ? r.pl(3, 0) : 0);
        return ok(rt.subList(skip, (int) Math.min(rt.size(), skip + Math.max(1, r.pl(2, 30)))));
    }

    private static Map<String, Object> activity(
            int type, String title, String body, State.User who, String link, long time) {
        String image = Views.image(who);
        return map(
                "type",
                type,
                "title",
                title,
                "messageBody",
                body,
                "imageFileLink",
                image.startsWith(State.BASE) ? image.substring(State.BASE.length()) : image,
                "linkData",
                link,
                "dataDate",
                time,
                "languageID",
                "fa");
    }

    // ---- §15 shop ----

    private State.User expertByNum(Req r) {
        State.User e = s.byExpertNum(r.pl(0, -1));
        if (e == null) throw Reply.fail("NOT_FOUND");
        return e;
    }

    private Reply getExpertProducts(Req r) {
        List<Object> rt = new ArrayList<>();
        for (Map<String, Object> p : expertByNum(r).products)
            rt.add(
                    map(
                            "productName",
                            p.get("productName"),
                            "title",
                            p.get("title"),
                            "descriptions",
                            p.get("descriptions"),
                            "price",
                            p.get("price")));
        return ok(rt);
    }

    private Reply purchaseExpertProduct(Req r) {
        State.User e = expertByNum(r), u = r.me();
        Map<String, Object> p =
                e.products.stream()
                        .filter(x -> r.p(1).equals(x.get("productName")))
                        .findFirst()
                        .orElse(null);
        if (p == null) return error("NOT_FOUND");
        long price = Req.num(String.valueOf(p.get("price")), 0),
                stock = Req.num(String.valueOf(p.get("stock")), 0);
        if (stock <= 0) return error("PRODUCT_FINISHED");
        if (u.credit < price) return error("NOT_ENOUGH_CREDIT", "needed_credit", price - u.credit);
        p.put("stock", stock - 1);
        s.credit(u, -price, "product_purchase");
        s.credit(e, price, "product_sale");
        return ok(map("productName", p.get("productName"), "credit", u.credit));
    }

    // ---- §16 pages and files ----

    private Reply seedFile(Req r) throws IOException {
        String path = String.join("/", r.params);
        if (path.contains("..")) return Reply.status(404, "not found");
        try {
            return Reply.bytes(mime(path), State.seedFile(path));
        } catch (IOException e) {
            return Reply.status(404, "not found");
        }
    }

    private Reply storedFile(Req r) {
        State.StoredFile f = s.files.get(r.pl(0, -1));
        return f == null
                ? Reply.status(404, "not found")
                : Reply.bytes(f.mime == null ? mime(f.name) : f.mime, f.bytes);
    }

    static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return Map.of(
                        "png",
                        "image/png",
                        "jpg",
                        "image/jpeg",
                        "jpeg",
                        "image/jpeg",
                        "lng",
                        Reply.JSON,
                        "json",
                        Reply.JSON,
                        "apk",
                        "application/vnd.android.package-archive",
                        "pdf",
                        "application/pdf",
                        "mp3",
                        "audio/mpeg",
                        "html",
                        "text/html; charset=utf-8")
                .getOrDefault(ext, "application/octet-stream");
    }

    /**
     * Pages of the user's panel (openUP?command=...): changeExpertPhone is a form for the expert's
     * new number. The web view sends the token on the first load only, so the form carries it.
     */
    private Reply openUp(Req r) {
        State.User u = r.user != null ? r.user : s.byToken(r.q("token"));
        String command = r.q("command"), title = "تغییر شماره همراه", note = "";
        if (u == null || !u.isExpert() || !command.equals("changeExpertPhone"))
            return page(
                    "openUP",
                    "<p>"
                            + esc(command)
                            + ": "
                            + (u == null ? "login first" : "not available in this service")
                            + "</p>");
        String mobile = r.q("mobile").trim();
        if (r.method.equals("POST")) {
            State.User holder = s.byPhone(mobile);
            if (!mobile.matches("\\d{10,11}")) note = "شماره همراه معتبر نیست";
            else if (holder != null && holder != u) note = "این شماره پیش‌تر ثبت شده است";
            else {
                u.mobile = mobile;
                return page(title, "<p>شماره همراه شما به " + esc(mobile) + " تغییر کرد.</p>");
            }
        }
        return page(
                title,
                (note.isEmpty() ? "" : "<p>" + esc(note) + "</p>")
                        + "<p>شماره فعلی: "
                        + esc(u.mobile)
                        + "</p><form method=\"post\" action=\"openUP?command=changeExpertPhone\">"
                        + "<input type=\"hidden\" name=\"token\" value=\""
                        + esc(u.token)
                        + "\"><input type=\"tel\" name=\"mobile\" value=\""
                        + esc(mobile)
                        + "\" placeholder=\"09xxxxxxxxx\"><button type=\"submit\">ثبت</button></form>");
    }

    private Reply visitCard(Req r) {
        State.User e = s.byExpertNum(Req.num(r.p(0).replaceAll("-.*", ""), -1));
        return e == null
                ? Reply.status(404, "not found")
                : page(
                        Views.fullName(e),
                        "<img src=\"" + Views.image(e) + "\"><p>" + esc(e.shortBio) + "</p>");
    }

    static String seedText(String name) throws IOException {
        return new String(State.seedFile(name), java.nio.charset.StandardCharsets.UTF_8);
    }

    static Reply page(String title, String body) {
        return Reply.html(
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + esc(title)
                        + "</title></head><body><h1>"
                        + esc(title)
                        + "</h1>"
                        + body
                        + "</body></html>");
    }

    static String esc(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
