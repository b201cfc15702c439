// Replacement of the app's server: expert self-service, calls and callbacks, call logs and
// notes, call comments (API.md §4-7), with the helpers shared by QuestionHandlers (Q&A, §8) and
// ChatHandlers (messaging and notifications, §9-10). Telephony is a plain stand-in: a placed call is
// recorded in State and printed (State.sent).
package backend;

import java.net.URLConnection;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CallHandlers {
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    protected final State s;

    CallHandlers(State state) {
        s = state;
    }

    public static void register(Backend b) {
        ChatHandlers h = new ChatHandlers(b.state());
        h.routes(b);
        h.routesQa(b);
        h.routesChat(b);
    }

    void routes(Backend b) {
        b.route("updateExpertCalendar", this::updateExpertCalendar);
        b.route("ExpertImmediatelyOffWork", this::immediatelyOffWork);
        b.route("getOtherFeatures", r -> Reply.ok(Reply.map("features", s.otherFeatures)));
        b.route("getUserBankCards", r -> Reply.ok(Reply.map("cards", r.me().bankCards)));
        b.route("checkoutRequest", this::checkoutRequest);
        b.route("startCall", this::startCall);
        b.route("requestCallback", this::requestCallback);
        b.route("cancelCallbackRequest", this::cancelCallback);
        b.route("takeCallback", this::takeCallback);
        b.route("getCustomerCallLogs", this::customerCallLogs);
        b.route("getExpertCallLog", this::expertCallLog);
        b.route("getCustomerCallbackRequests", r -> callbacks(r, false));
        b.route("getExpertCallbackRequests", r -> callbacks(r, true));
        b.route("getExpertsCallLogWithCustomerByUuid", this::notes);
        b.route("postCallNoteByUuid", this::postNote);
        b.route("getExpertCallComments", this::callComments);
        b.route("addExpertCallComment", this::addComment);
        b.route("deleteCustomerCallComment", this::deleteComment);
    }

    // region shared helpers

    /** A field of the data JSON, else the plain query/form field of that name. */
    static String f(Req r, String key) {
        return r.data != null ? r.d(key) : r.q(key);
    }

    static State.User expert(Req r) {
        State.User me = r.me();
        if (!me.isExpert()) throw Reply.fail("USER_IS_NOT_EXPERT");
        return me;
    }

    /** The caller, who must be the user the path names. */
    static State.User self(Req r, String uuid) {
        State.User me = r.me();
        if (!me.uuid.equals(uuid)) throw Reply.fail("ACCESS_DENIED");
        return me;
    }

    static String fullName(State.User u) {
        return u == null ? "" : Views.fullName(u);
    }

    /** A number Gson read into an Object (1.0) or a numeric string, def when not numeric. */
    static long num(Object o, long def) {
        return Req.num(String.valueOf(o).replaceAll("\\.0$", ""), def);
    }

    static String mime(String fileName) {
        String type = URLConnection.guessContentTypeFromName(String.valueOf(fileName));
        return type != null
                ? type
                : String.valueOf(fileName).matches("(?i).*\\.(m4a|aac|amr|3gp)")
                        ? "audio/" + fileName.replaceAll(".*\\.", "")
                        : "application/octet-stream";
    }

    static <T> List<T> page(List<T> all, long index, long size) {
        int from = (int) Math.min(all.size(), Math.max(0, index) * Math.max(1, size));
        return new ArrayList<>(
                all.subList(from, (int) Math.min(all.size(), from + Math.max(1, size))));
    }

    /** Persian (Jalali) date and time in Asia/Tehran, e.g. 1402/08/23 14:05. */
    static String jDate(long sec) {
        return Views.jdate(sec) + date(sec).substring(10, 16);
    }

    static String date(long sec) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(Instant.ofEpochSecond(sec).atZone(TEHRAN));
    }

    /** Adds an inbox entry (title shown as is, body a language key, meta "extra={...}" for amounts). */
    void notify(String to, String type, String title, String body, String meta, State.User sender) {
        State.Notification n = new State.Notification();
        n.id = s.nextId();
        n.time = State.now();
        n.userUuid = to;
        n.type = type;
        n.title = title;
        n.body = body;
        n.metaData = meta;
        n.senderId = sender == null ? 0 : sender.expertNum;
        s.notifications.add(n);
        System.out.println("[backend] notification to " + to + ": " + type + " " + title);
    }

    /** Records a change of the user's credit (amount <= 0 here: no call, question or chat route adds credit). */
    State.Transaction transaction(State.User u, long amount, String typeKey) {
        State.Transaction tr = new State.Transaction();
        tr.traceCode = s.nextId();
        tr.amount = amount;
        tr.time = State.now();
        tr.userUuid = u.uuid;
        tr.typeKey = typeKey;
        s.transactions.add(tr);
        u.credit += amount;
        return tr;
    }

    /** Telephony stand-in: records and prints the call the server would place. */
    State.Call placeCall(
            State.User customer,
            State.User expert,
            long categoryId,
            String language,
            State.Call callback) {
        State.Call c = new State.Call();
        c.id = s.nextId();
        c.time = State.now();
        c.customerUuid = customer.uuid;
        c.expertUuid = expert.uuid;
        c.categoryId = categoryId;
        c.language = language;
        c.status = "placed";
        c.descriptions = callback == null ? "" : callback.message;
        c.callbackId = callback == null ? 0 : callback.id;
        s.calls.add(c);
        s.sent(
                "CALL",
                expert.mobile,
                "call "
                        + c.id
                        + ": connect customer "
                        + customer.mobile
                        + " to expert "
                        + expert.expertNum);
        return c;
    }

    /** Credit needed to talk for the given minutes: the per-minute price, at least the per-call price. */
    static long cost(State.User expert, long minutes) {
        long perCall = 0;
        for (Map<String, Object> feature : expert.features)
            if ("percall_price".equals(feature.get("name"))) perCall = num(feature.get("value"), 0);
        return Math.max(expert.price * minutes, perCall);
    }

    // endregion

    // region §4 expert self-service

    Reply updateExpertCalendar(Req r) {
        State.User me = expert(r);
        String calendar = String.join("/", r.params);
        for (String entry : calendar.split(";"))
            if (!entry.isEmpty()
                    && !(entry.matches("[0-6]([01]\\d|2[0-4])[0-5]\\d([01]\\d|2[0-4])[0-5]\\d")
                            && entry.substring(1, 5).compareTo(entry.substring(5)) < 0))
                return Reply.error("invalid_working_time");
        me.calender = calendar;
        return Reply.ok(Reply.map("calender", calendar));
    }

    Reply immediatelyOffWork(Req r) {
        State.User me = self(r, r.p(0));
        if (!me.isExpert()) return Reply.error("USER_IS_NOT_EXPERT");
        me.immediatelyOffWork = Math.max(0, r.pl(1, 0));
        return Reply.ok(Reply.map("immediatelyOffWork", String.valueOf(me.immediatelyOffWork)));
    }

    /** Expert payout of the whole credit to one of the expert's bank cards. */
    Reply checkoutRequest(Req r) {
        State.User me = expert(r);
        Map<String, Object> card = null;
        for (Map<String, Object> c : me.bankCards)
            if (num(c.get("id"), -1) == r.pl(0, -2)) card = c;
        if (card == null) return Reply.error("CARD_NOT_FOUND");
        if (me.credit <= 0) return Reply.error("CUSTOMER_CREDIT_IS_LOW");
        State.Transaction tr = transaction(me, -me.credit, "pony_request");
        notify(
                me.uuid,
                "transaction",
                "pony_request",
                "success_message",
                "extra={\"transactionAmount\":" + tr.amount + ",\"credit\":0}",
                null);
        return Reply.ok(
                Reply.map(
                        "traceCode",
                        tr.traceCode,
                        "amount",
                        -tr.amount,
                        "bankCardNumber",
                        card.get("bankCardNumber")));
    }

    // endregion

    // region §5 calls and callbacks

    Reply startCall(Req r) {
        State.User me = self(r, r.p(0));
        State.User expert = r.user(r.p(1));
        if (!expert.isExpert() || expert.uuid.equals(me.uuid)) return Reply.error("USER_NOT_FOUND");
        if (!State.isWorking(expert)) return Reply.error("expert_is_off_day");
        if (expert.isBusy) return Reply.error("EXPERT_IS_BUSY");
        if (me.credit <= 0 && cost(expert, 1) > 0) return Reply.error("CUSTOMER_CREDIT_IS_LOW");
        if (me.credit < cost(expert, 1))
            return Reply.error("CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM");
        State.Call c = placeCall(me, expert, r.pl(2, 0), r.p(3), null);
        return Reply.ok(Reply.map("callLogID", c.id));
    }

    /** requestCallback/{customer}/{expert}/{cat}/{lang}/{client}/{payModel}/{model}[/{expireAt}/{message}/{minutes}]. */
    Reply requestCallback(Req r) {
        State.User me = self(r, r.p(0));
        State.User expert = r.user(r.p(1));
        if (!expert.isExpert() || expert.uuid.equals(me.uuid)) return Reply.error("USER_NOT_FOUND");
        boolean reminder = r.p(6).equalsIgnoreCase("REMINDER");
        for (State.Call c : s.calls)
            if (c.customerUuid.equals(me.uuid)
                    && c.expertUuid.equals(expert.uuid)
                    && c.type.equals(reminder ? "reminder" : "callback")
                    && c.status.equals("available_waiting"))
                return reminder
                        ? Reply.ok(Reply.map("callbackRequestID", c.id))
                        : Reply.error("call_request_already_sent");
        int minutes = (int) Math.max(1, r.pl(9, 1));
        long needed = cost(expert, minutes);
        if (!reminder && me.credit < needed)
            return Reply.json(
                    Reply.map(
                            "result",
                            "ERROR",
                            "error",
                            "RESERVE_NOT_ENOUGH_CREDIT",
                            "amount",
                            String.valueOf(needed - me.credit)));
        State.Call c = new State.Call();
        c.id = s.nextId();
        c.time = State.now();
        c.customerUuid = me.uuid;
        c.expertUuid = expert.uuid;
        c.categoryId = r.pl(2, 0);
        c.language = r.p(3);
        c.client = r.p(4);
        c.payModel = r.p(5);
        c.type = reminder ? "reminder" : "callback";
        c.expireAt = r.pl(7, 0);
        c.message = r.p(8);
        c.callTime = minutes;
        s.calls.add(c);
        if (!reminder) notify(expert.uuid, "callback", fullName(me), "callback", "", me);
        return Reply.ok(Reply.map("callbackRequestID", c.id));
    }

    State.Call callback(Req r) {
        for (State.Call c : s.calls) if (c.id == r.pl(0, -1) && c.type.equals("callback")) return c;
        throw Reply.fail("CALLBACK_NOT_FOUND");
    }

    Reply cancelCallback(Req r) {
        State.User me = r.me();
        State.Call c = callback(r);
        if (!me.uuid.equals(c.customerUuid) && !me.uuid.equals(c.expertUuid))
            return Reply.error("ACCESS_DENIED");
        if (!c.status.equals("available_waiting")) return Reply.error("CALLBACK_REQUEST_IS_FAILED");
        c.status = "canceled";
        return Reply.ok(Reply.map("callbackRequestID", c.id, "status", c.status));
    }

    /** The expert starts a pending callback: the server places the call to the customer. */
    Reply takeCallback(Req r) {
        State.User me = expert(r);
        State.Call c = callback(r);
        if (!me.uuid.equals(c.expertUuid)) return Reply.error("ACCESS_DENIED");
        if (c.status.equals("canceled") || c.tries <= 0)
            return Reply.error("CALLBACK_REQUEST_IS_FAILED");
        State.User customer = r.user(c.customerUuid);
        if (customer.credit < cost(me, 1)) {
            c.status = "failed";
            return Reply.error("CUSTOMER_CREDIT_IS_LOW");
        }
        c.status = "success";
        c.tries--;
        State.Call call = placeCall(customer, me, c.categoryId, c.language, c);
        return Reply.ok(Reply.map("callbackRequestID", c.id, "callLogID", call.id));
    }

    // endregion

    // region §6 call logs and notes

    List<State.Call> calls(String type, String customer, String expert) {
        List<State.Call> out = new ArrayList<>();
        for (State.Call c : s.calls)
            if (c.type.equals(type)
                    && (customer == null || customer.equals(c.customerUuid))
                    && (expert == null || expert.equals(c.expertUuid))) out.add(c);
        out.sort(
                Comparator.comparingLong((State.Call c) -> c.time)
                        .thenComparingLong(c -> c.id)
                        .reversed());
        return out;
    }

    /** M1: BARE list (CallLogModel.fromJsonObjectV1); M2 .../{pageIndex}/{pageSize}: envelope of CustomerCallLogModel. */
    Reply customerCallLogs(Req r) {
        State.User me = self(r, r.p(0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Call c :
                r.version >= 2
                        ? page(calls("call", me.uuid, null), r.pl(1, 0), r.pl(2, 10))
                        : calls("call", me.uuid, null)) {
            State.User e = s.users.get(c.expertUuid);
            rows.add(
                    r.version >= 2
                            ? Reply.map(
                                    "name",
                                    fullName(e),
                                    "profileImageIDLinks",
                                    Views.image(e),
                                    "cost",
                                    c.cost,
                                    "duration",
                                    String.valueOf(c.duration))
                            : Reply.map(
                                    "id",
                                    String.valueOf(c.id),
                                    "expertName",
                                    e.name,
                                    "expertFamily",
                                    e.family,
                                    "expertProfileImage",
                                    Views.image(e),
                                    "cost",
                                    c.cost,
                                    "expertNum",
                                    e.expertNum,
                                    "callLogID",
                                    String.valueOf(c.id),
                                    "expertShortBio",
                                    e.shortBio,
                                    "duration",
                                    String.valueOf(c.duration),
                                    "expertUuid",
                                    e.uuid,
                                    "timestamp",
                                    c.time,
                                    "descriptions",
                                    c.callbackId == 0 ? null : c.descriptions,
                                    "callBackRequestID",
                                    c.callbackId == 0 ? null : String.valueOf(c.callbackId)));
        }
        return r.version >= 2 ? Reply.ok(rows) : Reply.json(rows);
    }

    /** One ExpertCallLogModel row (API.md §17.3) of a call or a callback, naming the other party of the viewer. */
    Map<String, Object> logRow(State.Call c, boolean forExpert) {
        State.User cu = s.users.get(c.customerUuid),
                e = s.users.get(c.expertUuid),
                other = forExpert ? cu : e;
        boolean cb = c.type.equals("callback");
        return Reply.map(
                forExpert ? "customerName" : "expertName",
                fullName(other).isEmpty() ? "null" : fullName(other),
                "mobile",
                other.mobile,
                "customerUserUuid",
                cu.uuid,
                "expertUserUuid",
                e.uuid,
                "expertNum",
                String.valueOf(e.expertNum),
                "image",
                Views.image(other),
                "type",
                cb ? "callback" : "call",
                "reason",
                cb ? null : c.reason,
                "status",
                c.status,
                "descriptions",
                cb ? c.message : c.descriptions,
                "callbackRequestID",
                cb ? String.valueOf(c.id) : null,
                "remining_reserve",
                cb ? String.valueOf(c.tries) : null,
                "expertEarn",
                String.valueOf(c.cost),
                "duration",
                String.valueOf(c.duration),
                "jDate",
                jDate(c.time),
                "date",
                date(c.time));
    }

    Reply expertCallLog(Req r) {
        State.User me = self(r, r.p(0));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Call c : page(calls("call", null, me.uuid), r.pl(1, 0), r.pl(2, 50)))
            rows.add(logRow(c, true));
        return Reply.json(Reply.map("callLogs", rows));
    }

    /** getCustomerCallbackRequests (the caller's requests) / getExpertCallbackRequests/{pageIndex}/{pageSize}. */
    Reply callbacks(Req r, boolean ofExpert) {
        State.User me = ofExpert ? expert(r) : r.me();
        List<State.Call> list =
                calls("callback", ofExpert ? null : me.uuid, ofExpert ? me.uuid : null);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Call c : ofExpert ? page(list, r.pl(0, 0), r.pl(1, 100)) : list)
            rows.add(logRow(c, ofExpert));
        return Reply.json(Reply.map("callLogs", rows));
    }

    List<Map<String, Object>> notes(State.User expert, String customer, long index, long size) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = s.notes.size() - 1; i >= 0; i--) {
            State.Note n = s.notes.get(i);
            if (n.expertUuid.equals(expert.uuid) && n.customerUuid.equals(customer))
                rows.add(Reply.map("note", n.note, "jDate", jDate(n.time)));
        }
        return page(rows, index, size);
    }

    Reply notes(Req r) {
        return Reply.ok(Reply.map("notes", notes(expert(r), r.p(0), r.pl(1, 0), r.pl(2, 35))));
    }

    Reply postNote(Req r) {
        State.User me = expert(r);
        String customer = f(r, "customerUuid"), text = f(r, "callLogNote").trim();
        r.user(customer);
        if (text.isEmpty()) return Reply.error("NOTE_IS_EMPTY");
        State.Note n = new State.Note();
        n.id = s.nextId();
        n.time = State.now();
        n.expertUuid = me.uuid;
        n.customerUuid = customer;
        n.note = text;
        s.notes.add(n);
        return Reply.ok(Reply.map("notes", notes(me, customer, 0, 35)));
    }

    // endregion

    // region §7 call comments and ratings

    State.Comment comment(String customer, long callLogId) {
        for (State.Comment c : s.comments)
            if (c.customerUuid.equals(customer) && c.callLogID == callLogId) return c;
        return null;
    }

    Reply callComments(Req r) {
        State.Comment c = comment(r.p(0), r.pl(1, -1));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (c != null)
            rows.add(
                    Reply.map(
                            "id",
                            String.valueOf(c.id),
                            "expertUserID",
                            c.expertUuid,
                            "customerUserID",
                            c.customerUuid,
                            "comment",
                            c.comment,
                            "status",
                            c.status,
                            "isRating",
                            c.rate > 0 ? "1" : "0",
                            "rate",
                            c.rate,
                            "callLogID",
                            String.valueOf(c.callLogID)));
        return Reply.ok(Reply.map("callComments", rows));
    }

    /** data={customerUserUuid, expertUserUuid, comment, rate, anonymously, callLogID}; a comment waits for confirmation. */
    Reply addComment(Req r) {
        State.User me = self(r, f(r, "customerUserUuid"));
        long callLogId = Req.num(f(r, "callLogID"), -1), rate = Req.num(f(r, "rate"), 0);
        State.Call call = null;
        for (State.Call c : calls("call", me.uuid, f(r, "expertUserUuid")))
            if (c.id == callLogId) call = c;
        if (call == null) return Reply.error("CALL_LOG_NOT_FOUND");
        if (rate < 0 || rate > 5) return Reply.error("INVALID_RATE");
        State.Comment c = comment(me.uuid, callLogId);
        if (c != null && !c.comment.trim().isEmpty()) return Reply.error("you_have_just_commented");
        if (c == null) {
            c = new State.Comment();
            c.id = s.nextId();
            c.callLogID = callLogId;
            c.customerUuid = me.uuid;
            c.expertUuid = call.expertUuid;
            s.comments.add(c);
        }
        c.time = State.now();
        c.comment = f(r, "comment").trim();
        c.rate = (int) rate;
        c.anonymously = Boolean.parseBoolean(f(r, "anonymously"));
        c.status = c.comment.isEmpty() ? "1" : "0";
        return Reply.ok(Reply.map("id", c.id, "status", c.status));
    }

    Reply deleteComment(Req r) {
        State.User me = self(r, r.p(0));
        State.Comment c = comment(me.uuid, r.pl(1, -1));
        if (c == null) return Reply.error("COMMENT_NOT_FOUND");
        s.comments.remove(c);
        return Reply.ok(Reply.map("id", c.id));
    }

    // endregion
}
