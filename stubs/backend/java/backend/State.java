// Replacement of the app's server: its whole in-memory state, seeded from seed/seed.json. Public
// fields and maps so tests read and set them directly. Telephony and SMS are plain stand-ins:
// sent() records them here and prints them.
package backend;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
    public static final String BASE = "http://core.app.example/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A customer or an expert (expertNum > 0); customers and experts share the uuid space. */
    public static class User {
        public String uuid,
                mobile = "",
                cCode = "98",
                name = "",
                family = "",
                email = "",
                token,
                profileImage = "";
        public int gender;
        public long credit, registerDate;
        public boolean forceCredit;
        public String referCoupon = "";
        // expert side
        public int expertNum;
        public long categoryID, price, oldPrice, immediatelyOffWork;

        /** Working times "DHHMMHHMM;..." with D = 0 (Saturday) .. 6 (Friday), Asia/Tehran. */
        public String calender = "", shortBio = "", bio = "", languages = "fa", metaData = "";

        public boolean isBusy, hasProduct;
        public List<Map<String, Object>> features = new ArrayList<>();
        public List<Map<String, Object>> products = new ArrayList<>();
        public List<Map<String, Object>> attachments = new ArrayList<>();
        public List<Map<String, Object>> bankCards = new ArrayList<>();

        public boolean isExpert() {
            return expertNum > 0;
        }
    }

    /** Fields and key names as the app's CatModel; features feed getCategoryFeatures. */
    public static class Category {
        public long id, parentID, smart_price;
        public String title = "",
                name = "",
                imgFileID = "",
                featureIDs = "",
                conditionIDs = "",
                isEndNode = "true",
                categoryType = "expert";
        public int isDepartment, active = 1, expertsCount;
        public List<Long> lastCategoryIds = new ArrayList<>();
        public transient List<Map<String, Object>> features;
    }

    /** A call or a callback request (type "call", "callback" or "reminder"). */
    public static class Call {
        public long id, categoryId, time, duration, cost, expireAt;
        public String customerUuid,
                expertUuid,
                type = "call",
                status = "available_waiting",
                reason = "",
                language = "fa",
                client = "ANDROID",
                payModel = "PREPAID",
                message = "",
                descriptions = "";
        public int callTime;

        /** For a callback request: the calls that the expert may still place for it. */
        public int tries = 3;

        /** For a call placed by takeCallback: the callback request it answers. */
        public long callbackId;
    }

    public static class Comment {
        public long id, callLogID, time;
        public String expertUuid, customerUuid, comment = "", status = "1";
        public int rate;
        public boolean anonymously;
    }

    public static class Note {
        public long id, time;
        public String expertUuid, customerUuid, note = "";
    }

    public static class Question {
        public long id, departmentId, time, viewCount;
        public String userUuid, title = "", question = "", department = "", tags = "";
        public boolean anonymously, published = true;
        public Long imageFileId, voiceFileId;
        public Set<String> likes = new LinkedHashSet<>();
    }

    public static class Answer {
        public long id, questionId, time;
        public String userUuid, answer = "";
        public Long imageFileId, voiceFileId;
        public Set<String> likes = new LinkedHashSet<>();
    }

    /** addToReceiver: a follower of a question's answers or of a department's new questions. */
    public static class Receiver {
        public long id, categoryID, questionID;
        public String userUuid,
                period = "immediately",
                subject = "answer",
                notificationTypes = "push";
    }

    /** A paid plan of the user (e.g. QuestionAnswer): questions left. */
    public static class Subscription {
        public long id, typeId, time;
        public String userUuid, mode;
        public int remaining;
    }

    public static class Message {
        public long id, time, fileID;
        public String from,
                to,
                type = "message",
                message = "",
                threadID = "",
                status = "sent",
                systemMessage;
        public Set<String> deletedBy = new LinkedHashSet<>();
    }

    public static class StoredFile {
        public long id;
        public String owner, name, mime;
        public byte[] bytes;

        public String url() {
            return BASE + "files/" + id + "/" + id + "-" + name;
        }
    }

    public static class Notification {
        public long id, time;
        public String userUuid, type = "", title = "", body = "", metaData = "", status = "unread";
        public long senderId;
    }

    /** A request without its own table (violation report, suggestion, refund request, ...): kind plus fields. */
    public static class Report {
        public long id, time;
        public String kind, userUuid;
        public Map<String, String> fields = new LinkedHashMap<>();
    }

    /** A change of a user's credit (call cost, expert earning, purchase, ...); transaction_type_key is a lang key. */
    public static class Transaction {
        public long traceCode, amount, time;
        public String userUuid, typeKey;

        /** What the row shows: the gift code that was charged. */
        public String title = "";
    }

    /** An SMS or a phone call the server "sent" (kind SMS, CALL, DIAL). */
    public static class Sent {
        public long time;
        public String kind, to, text;
    }

    /** A running smart search: the experts tried in turn. */
    public static class SmartCall {
        public String reference, customerUuid, status = "trying", reason = "";
        public long categoryId, started;
        public List<String> experts = new ArrayList<>();
        public int index;
    }

    public static class Maintenance {
        public boolean overall, voip, chat;
    }

    public final Map<String, User> users = new LinkedHashMap<>();

    /** Pending verification code per mobile number (key State.phoneKey). */
    public final Map<String, String> codes = new HashMap<>();

    public final Map<Long, Category> categories = new LinkedHashMap<>();
    public final List<Call> calls = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final Map<Long, Question> questions = new LinkedHashMap<>();
    public final Map<Long, Answer> answers = new LinkedHashMap<>();
    public final List<Receiver> receivers = new ArrayList<>();
    public final List<Subscription> subscriptions = new ArrayList<>();
    public final List<Map<String, Object>> subscriptionTypes = new ArrayList<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final Map<Long, StoredFile> files = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Sent> sent = new ArrayList<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final Map<String, SmartCall> smartCalls = new LinkedHashMap<>();

    /** customer uuid -> favourite expert uuids / personal expert uuids; user uuid -> blocked partner uuids. */
    public final Map<String, Set<String>> favourites = new HashMap<>(),
            personalExperts = new HashMap<>(),
            blocks = new HashMap<>();

    public final List<Map<String, Object>> banners = new ArrayList<>(),
            languages = new ArrayList<>(),
            countries = new ArrayList<>();
    public final Map<String, Object> version = new LinkedHashMap<>();
    public final Maintenance maintenance = new Maintenance();

    /** Valid charge cards and gift codes with their amounts: none unless a test adds one. */
    public final Map<String, Long> chargeCards = new HashMap<>(), giftCodes = new HashMap<>();

    /** Valid discount coupons that need a payment: code -> {min price, max price, discount %}; none unless a test adds one. */
    public final Map<String, long[]> discountCoupons = new HashMap<>();

    public final Set<String> usedCodes = new LinkedHashSet<>();

    /** Users with an operator (carrier billing) subscription: none unless a test adds one. */
    public final Set<String> operatorSubscribers = new LinkedHashSet<>();

    /** getOtherFeatures entries {title (lang key), url}: the expert panel's feature pages. */
    public final List<Map<String, Object>> otherFeatures = new ArrayList<>();

    /** user uuid -> chat (XMPP) password handed out by getConnectionInfo. */
    public final Map<String, String> chatPasswords = new HashMap<>();

    private long mNextId = 1000;

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public long nextId() {
        return ++mNextId;
    }

    public static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    public static String newUuid() {
        return random("abcdefghijklmnopqrstuvwxyz0123456789", 20);
    }

    public User byToken(String token) {
        for (User u : users.values())
            if (token != null && !token.isEmpty() && token.equals(u.token)) return u;
        return null;
    }

    public User byPhone(String mobile) {
        for (User u : users.values()) if (samePhone(u.mobile, mobile)) return u;
        return null;
    }

    public User byExpertNum(long num) {
        for (User u : users.values()) if (u.isExpert() && u.expertNum == num) return u;
        return null;
    }

    /** Phones match on their last 10 digits (0912..., 912..., +98912...); codes are kept under this key. */
    public static String phoneKey(String mobile) {
        String x = mobile == null ? "" : mobile.replaceAll("\\D", "");
        return x.substring(Math.max(0, x.length() - 10));
    }

    public static boolean samePhone(String a, String b) {
        return !phoneKey(a).isEmpty() && phoneKey(a).equals(phoneKey(b));
    }

    public Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    /** Stand-in for the SMS/telephony gateway: records and prints what would be sent. */
    public Sent sent(String kind, String to, String text) {
        Sent s = new Sent();
        s.time = now();
        s.kind = kind;
        s.to = to;
        s.text = text;
        sent.add(s);
        System.out.println("[backend] " + kind + " to " + to + ": " + text);
        return s;
    }

    /** Adds amount (negative to take) to the user's credit and records the transaction. */
    public Transaction credit(User u, long amount, String typeKey) {
        Transaction t = new Transaction();
        t.traceCode = nextId();
        t.amount = amount;
        t.time = now();
        t.userUuid = u.uuid;
        t.typeKey = typeKey;
        u.credit += amount;
        transactions.add(t);
        return t;
    }

    public StoredFile store(String owner, String name, String mime, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.id = nextId();
        f.owner = owner;
        f.name = name == null || name.isEmpty() ? "file" + f.id : name.replaceAll("[^\\w.-]", "_");
        f.mime = mime;
        f.bytes = bytes;
        files.put(f.id, f);
        return f;
    }

    /** Off duty now: immediatelyOffWork (epoch s) still ahead. */
    public static boolean isOffDuty(User e) {
        return e.immediatelyOffWork > now();
    }

    /** Within a calender entry now (Asia/Tehran, day 0 = Saturday) and not off duty. */
    public static boolean isWorking(User e) {
        ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Asia/Tehran"));
        int day = t.getDayOfWeek().getValue() % 7 + 1, minute = t.getHour() * 60 + t.getMinute();
        day = day == 7 ? 0 : day;
        for (String s : e.calender.split(";"))
            if (s.matches("\\d{9}") && s.charAt(0) - '0' == day) {
                int from =
                        Integer.parseInt(s.substring(1, 3)) * 60
                                + Integer.parseInt(s.substring(3, 5));
                int to =
                        Integer.parseInt(s.substring(5, 7)) * 60
                                + Integer.parseInt(s.substring(7, 9));
                if (minute >= from && minute < to) return !isOffDuty(e);
            }
        return false;
    }

    /** The seed data file: class path seed/seed.json, else stubs/backend/seed/seed.json. */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        List<Answer> answers = new ArrayList<>();
        List<Map<String, Object>> banners = new ArrayList<>(),
                languages = new ArrayList<>(),
                countries = new ArrayList<>(),
                otherFeatures = new ArrayList<>(),
                subscriptionTypes = new ArrayList<>();
        Map<String, List<Map<String, Object>>> categoryFeatures = new HashMap<>();
        Map<String, Object> version = new HashMap<>();
    }

    public static byte[] seedFile(String name) throws java.io.IOException {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream("seed/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(Paths.get("stubs/backend/seed", name));
    }

    public static State seeded() throws java.io.IOException {
        Seed seed =
                Reply.GSON.fromJson(
                        new InputStreamReader(
                                new java.io.ByteArrayInputStream(seedFile("seed.json")),
                                StandardCharsets.UTF_8),
                        Seed.class);
        State s = new State();
        long t = now();
        for (User u : seed.users) {
            u.registerDate = t - 86400L * 90;
            s.users.put(u.uuid, u);
        }
        for (Category c : seed.categories) {
            c.features =
                    seed.categoryFeatures.getOrDefault(String.valueOf(c.id), new ArrayList<>());
            s.categories.put(c.id, c);
        }
        for (Question q : seed.questions) {
            q.time = (t - 3600L * (q.id % 50 + 1)) * 1000;
            s.questions.put(q.id, q);
        }
        for (Answer a : seed.answers) {
            a.time = (t - 60L * (a.id % 50 + 1)) * 1000;
            s.answers.put(a.id, a);
        }
        s.banners.addAll(seed.banners);
        s.languages.addAll(seed.languages);
        s.countries.addAll(seed.countries);
        s.otherFeatures.addAll(seed.otherFeatures);
        s.subscriptionTypes.addAll(seed.subscriptionTypes);
        s.version.putAll(seed.version);
        return s;
    }
}
