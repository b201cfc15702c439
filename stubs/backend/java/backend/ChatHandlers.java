// Replacement of the app's server: chat messages, partners, blocking, chat files, the chat
// (XMPP) login the app reads, and the notifications inbox (API.md §9-10). Messages and their
// receipts reach the other side live over XMPP (Xmpp).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatHandlers extends QuestionHandlers {
    ChatHandlers(State state) {
        super(state);
    }

    void routesChat(Backend b) {
        b.route("getConnectionInfo", this::connectionInfo);
        b.route("getAllPartners", this::partners);
        b.route("getConversationsByTime", this::conversation);
        b.route("sendMessage", this::sendMessage);
        b.route("updateMessageStatusByReceiver", this::status);
        b.route("updateMessageStatusByReceiverByTime", this::statusByPartner);
        b.route("editMessage", this::editMessage);
        b.route(
                "deleteMessageSide",
                r -> Reply.ok(Reply.map("count", hide(r.me(), List.of(message(r, false))))));
        b.route(
                "deleteAllMessages",
                r -> Reply.ok(Reply.map("count", hide(r.me(), visible(r.me(), r.p(0))))));
        b.route("blockPartnerUser", this::block);
        b.route(
                "getUserCommonInfo",
                r ->
                        Reply.json(
                                Reply.map(
                                        "profileImageAddress",
                                        Views.image(r.user(r.p(0))),
                                        "fullName",
                                        fullName(r.user(r.p(0))))));
        b.route("getFileByID", this::fileInfo);
        b.route("userUploadFile", this::upload);
        b.route("getUserNotificationList", this::notifications);
        b.route("updateNotification", this::updateNotification);
    }

    // region messaging

    /** BARE {host, user, password, port}: the chat login of the caller, registered on the chat server. */
    Reply connectionInfo(Req r) {
        State.User me = r.me();
        String password =
                s.chatPasswords.computeIfAbsent(
                        me.uuid, k -> State.random("abcdefghijklmnopqrstuvwxyz0123456789", 16));
        Xmpp.register(me.uuid, password);
        return Reply.json(
                Reply.map(
                        "host",
                        Xmpp.HOST,
                        "user",
                        me.uuid,
                        "password",
                        password,
                        "port",
                        Xmpp.PORT));
    }

    static String other(State.Message m, State.User me) {
        return m.from.equals(me.uuid) ? m.to : m.from;
    }

    /** The caller's messages (with one partner, or all when partner is null) that the caller has not deleted, oldest first. */
    List<State.Message> visible(State.User me, String partner) {
        List<State.Message> list = new ArrayList<>();
        for (State.Message m : s.messages.values())
            if ((m.from.equals(me.uuid) || m.to.equals(me.uuid))
                    && !m.deletedBy.contains(me.uuid)
                    && (partner == null || partner.equals(other(m, me)))) list.add(m);
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    State.Message message(Req r, boolean mustSend) {
        State.User me = r.me();
        State.Message m = s.messages.get(r.pl(0, -1));
        if (m == null
                || m.deletedBy.contains(me.uuid)
                || !(m.from.equals(me.uuid) || !mustSend && m.to.equals(me.uuid)))
            throw Reply.fail("MESSAGE_NOT_FOUND");
        return m;
    }

    Map<String, Object> fileMap(State.StoredFile f) {
        return Reply.map(
                "fileName",
                f.name,
                "fileAddress",
                f.url(),
                "mime",
                f.mime,
                "fileSizeByte",
                String.valueOf(f.bytes.length));
    }

    Map<String, Object> msg(State.Message m) {
        State.StoredFile f = m.type.equals("file") ? s.files.get(m.fileID) : null;
        return Reply.map(
                "messageID",
                m.id,
                "from",
                m.from,
                "to",
                m.to,
                "type",
                m.type,
                "message",
                m.message,
                "systemMessage",
                m.systemMessage,
                "threadID",
                m.threadID,
                "sendTime",
                String.valueOf(m.time),
                "status",
                m.status,
                "time",
                String.valueOf(m.time),
                "fileID",
                f == null ? null : f.id,
                "fileinfo",
                f == null ? null : fileMap(f));
    }

    boolean blocked(String by, String whom) {
        return s.set(s.blocks, by).contains(whom);
    }

    /** M1 getAllPartners: BARE [Partner]; M2 getAllPartners/{pageSize}/{pageIndex}: data [PartnerModel]. */
    Reply partners(Req r) {
        State.User me = r.me();
        Map<String, List<State.Message>> byPartner = new LinkedHashMap<>();
        for (State.Message m : visible(me, null))
            byPartner.computeIfAbsent(other(m, me), k -> new ArrayList<>()).add(m);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<State.Message>> e : byPartner.entrySet()) {
            State.User p = s.users.get(e.getKey());
            List<State.Message> list = e.getValue();
            State.Message last = list.get(list.size() - 1);
            long unseen =
                    list.stream()
                            .filter(m -> m.to.equals(me.uuid) && !m.status.equals("seen"))
                            .count();
            Map<String, Object> info =
                    Reply.map(
                            "is_blocked",
                            String.valueOf(blocked(me.uuid, p.uuid)),
                            "profileImageAddress",
                            Views.image(p),
                            "fullName",
                            fullName(p));
            Map<String, Object> row =
                    Reply.map(
                            "fromUuid",
                            last.from,
                            "toUuid",
                            last.to,
                            "partner_uuid",
                            p.uuid,
                            "total_count",
                            list.size(),
                            "un_seen_count",
                            unseen,
                            "last_message",
                            msg(last),
                            "expertNum",
                            p.isExpert() ? String.valueOf(p.expertNum) : null,
                            "userCommonInfo",
                            info);
            if (r.version >= 2) {
                info.putAll(
                        Reply.map(
                                "profileImageThumbnail",
                                Views.image(p),
                                "hasChatPermission",
                                !blocked(p.uuid, me.uuid),
                                "chatPermissionCause",
                                blocked(p.uuid, me.uuid) ? "user_blocked" : "",
                                "you_are_blocked",
                                blocked(p.uuid, me.uuid)));
                row.putAll(
                        Reply.map(
                                "this_uuid",
                                me.uuid,
                                "TC",
                                list.size(),
                                "lastID",
                                last.id,
                                "message",
                                last.message,
                                "fromUserID",
                                last.from,
                                "toUserID",
                                last.to,
                                "cuuid",
                                p.uuid));
            }
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        return r.version >= 2 ? Reply.ok(page(rows, r.pl(1, 0), r.pl(0, 20))) : Reply.json(rows);
    }

    @SuppressWarnings("unchecked")
    static long lastTime(Map<String, Object> row) {
        return Long.parseLong((String) ((Map<String, Object>) row.get("last_message")).get("time"));
    }

    /** getConversationsByTime/{partner}/{afterTime}/{max}: BARE {total_count (all after the time), messages (the first max)}. */
    Reply conversation(Req r) {
        List<State.Message> after = new ArrayList<>();
        for (State.Message m : visible(r.me(), r.p(0))) if (m.time > r.pl(1, -1)) after.add(m);
        List<Object> rows = new ArrayList<>();
        for (State.Message m : page(after, 0, r.pl(2, 100))) rows.add(msg(m));
        return Reply.json(Reply.map("total_count", after.size(), "messages", rows));
    }

    /** data={to, type ("message"/"file"), message, threadID, fileID}; the sender is the caller. */
    Reply sendMessage(Req r) {
        State.User me = r.me();
        State.User to = r.user(r.d("to"));
        if (to == me || blocked(to.uuid, me.uuid) || blocked(me.uuid, to.uuid))
            return Reply.json(
                    Reply.map(
                            "result",
                            "ERROR",
                            "error",
                            "user_blocked",
                            "systemMessage",
                            "user_blocked"));
        State.Message m = new State.Message();
        m.type = r.d("type").equals("file") ? "file" : "message";
        m.fileID = Req.num(r.d("fileID"), -1);
        State.StoredFile f = s.files.get(m.fileID);
        if (m.type.equals("file") && (f == null || !me.uuid.equals(f.owner)))
            return Reply.error("FILE_NOT_FOUND");
        if (m.type.equals("message") && r.d("message").trim().isEmpty())
            return Reply.error("MESSAGE_IS_EMPTY");
        m.id = s.nextId();
        m.time = System.currentTimeMillis();
        for (State.Message x : s.messages.values()) m.time = Math.max(m.time, x.time + 1);
        m.from = me.uuid;
        m.to = to.uuid;
        m.message = r.d("message");
        m.threadID = r.d("threadID");
        s.messages.put(m.id, m);
        Xmpp.send(m.to, msg(m));
        return Reply.json(
                Reply.map(
                        "result",
                        "SUCCESS",
                        "messageID",
                        String.valueOf(m.id),
                        "sendTime",
                        String.valueOf(m.time)));
    }

    /** Receiver's status of one message: delivered or seen (never back from seen). */
    boolean mark(State.Message m, String status) {
        if (!status.matches("delivered|seen") || m.status.equals("seen") || m.status.equals(status))
            return false;
        m.status = status;
        return true;
    }

    Reply status(Req r) {
        State.Message m = message(r, false);
        if (!m.to.equals(r.me().uuid) || !r.p(1).matches("delivered|seen"))
            return Reply.error("MESSAGE_NOT_FOUND_OR_FAILED");
        if (mark(m, r.p(1))) Xmpp.send(m.from, msg(m));
        return Reply.ok(Reply.map("messageID", m.id, "status", m.status));
    }

    /** updateMessageStatusByReceiverByTime/{partner}/1/{status}: every message of the partner to the caller. */
    Reply statusByPartner(Req r) {
        State.User me = r.me();
        List<Long> ids = new ArrayList<>();
        for (State.Message m : visible(me, r.p(0)))
            if (m.to.equals(me.uuid) && mark(m, r.p(2))) ids.add(m.id);
        if (!ids.isEmpty() && r.p(2).equals("seen"))
            Xmpp.send(
                    r.p(0),
                    Reply.map(
                            "type",
                            "update_status",
                            "from",
                            me.uuid,
                            "to",
                            r.p(0),
                            "messageIDs",
                            ids));
        return Reply.ok(Reply.map("count", ids.size()));
    }

    /** editMessage/{id}/{text}: the sender changes the text. */
    Reply editMessage(Req r) {
        State.Message m = message(r, true);
        String text =
                String.join("/", r.params.subList(Math.min(1, r.params.size()), r.params.size()))
                        .trim();
        if (text.isEmpty() || !m.type.equals("message")) return Reply.error("MESSAGE_IS_EMPTY");
        m.message = text;
        return Reply.ok(msg(m));
    }

    /** Deletes messages on the caller's side only. */
    int hide(State.User me, List<State.Message> list) {
        for (State.Message m : list) m.deletedBy.add(me.uuid);
        return list.size();
    }

    /** data={partnerUuid, action ("block"/"un_block"), reason}. */
    Reply block(Req r) {
        State.User me = r.me();
        State.User p = r.user(r.d("partnerUuid"));
        if (r.d("action").equals("block")) s.set(s.blocks, me.uuid).add(p.uuid);
        else if (r.d("action").equals("un_block")) s.set(s.blocks, me.uuid).remove(p.uuid);
        else return Reply.error("INVALID_ACTION");
        State.Report report = new State.Report();
        report.id = s.nextId();
        report.time = State.now();
        report.kind = r.d("action");
        report.userUuid = me.uuid;
        report.fields.put("partnerUuid", p.uuid);
        report.fields.put("reason", r.d("reason"));
        s.reports.add(report);
        return Reply.ok(Reply.map("partnerUuid", p.uuid, "is_blocked", blocked(me.uuid, p.uuid)));
    }

    /** BARE {fileName, fileAddress, mime, fileSizeByte} (no fileID key: the client would then read "id"). */
    Reply fileInfo(Req r) {
        State.StoredFile f = s.files.get(r.pl(0, -1));
        if (f == null) return Reply.error("FILE_NOT_FOUND");
        return Reply.json(fileMap(f));
    }

    /** userUploadFile/MESSAGING_ANDROID/etc: multipart part "file" (at most 4 MB); {result, fileID}. */
    Reply upload(Req r) {
        State.User me = r.me();
        byte[] bytes = r.files.get("file");
        if (bytes == null) return Reply.error("FILE_NOT_FOUND");
        if (bytes.length > MAX_FILE) return Reply.error("FILE_TOO_LARGE");
        State.StoredFile f =
                s.store(me.uuid, r.fileNames.get("file"), mime(r.fileNames.get("file")), bytes);
        return Reply.json(Reply.map("result", "SUCCESS", "fileID", f.id));
    }

    // endregion

    // region notifications inbox

    /** getUserNotificationList/{uuid}/{pageIndex}/{pageSize}: newest first, with the count of unread ones. */
    Reply notifications(Req r) {
        State.User me = self(r, r.p(0));
        List<Map<String, Object>> rows = new ArrayList<>();
        int unread = 0;
        for (int i = s.notifications.size() - 1; i >= 0; i--) {
            State.Notification n = s.notifications.get(i);
            if (!n.userUuid.equals(me.uuid)) continue;
            unread += n.status.equals("read") ? 0 : 1;
            rows.add(
                    Reply.map(
                            "language",
                            me.languages.split(",")[0],
                            "sender_user_id",
                            n.senderId,
                            "meta_data",
                            n.metaData,
                            "type",
                            n.type,
                            "timestamp",
                            n.time,
                            "pivot",
                            Reply.map(
                                    "id",
                                    n.id,
                                    "contact_lists_id",
                                    0,
                                    "notifications_id",
                                    n.id,
                                    "status",
                                    n.status,
                                    "message_title",
                                    n.title,
                                    "message_body",
                                    n.body,
                                    "updated_at",
                                    date(n.time),
                                    "created_at",
                                    date(n.time))));
        }
        return Reply.ok(
                Reply.map(
                        "notifications",
                        page(rows, r.pl(1, 0), r.pl(2, 30)),
                        "unreadCountNotifications",
                        unread));
    }

    /** updateNotification/{id}/{status}: read or unread. */
    Reply updateNotification(Req r) {
        State.User me = r.me();
        for (State.Notification n : s.notifications)
            if (n.id == r.pl(0, -1)
                    && n.userUuid.equals(me.uuid)
                    && r.p(1).matches("read|unread")) {
                n.status = r.p(1);
                return Reply.ok(Reply.map("id", n.id, "status", n.status));
            }
        return Reply.error("NOTIFICATION_NOT_FOUND");
    }

    // endregion
}
