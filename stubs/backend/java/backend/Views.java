// Replacement of the app's server: the JSON shapes of users/experts, categories, questions and
// answers (API.md §17), computed from the State. Shared by all handler files.
package backend;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static backend.Reply.map;

public class Views {
    public static final String AVATAR = State.BASE + "seed/images/avatar.png";

    /** Persian (Jalali) date "yyyy/MM/dd" of an epoch-seconds instant in Asia/Tehran. */
    public static String jdate(long sec) {
        java.time.LocalDate d =
                java.time.Instant.ofEpochSecond(sec)
                        .atZone(java.time.ZoneId.of("Asia/Tehran"))
                        .toLocalDate();
        int gy = d.getYear(), gm = d.getMonthValue(), gy2 = gm > 2 ? gy + 1 : gy;
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        long days =
                355666
                        + 365L * gy
                        + (gy2 + 3) / 4
                        - (gy2 + 99) / 100
                        + (gy2 + 399) / 400
                        + d.getDayOfMonth()
                        + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30,
                jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }

    public static String fullName(State.User u) {
        return (u.name + " " + u.family).trim();
    }

    public static String image(State.User u) {
        return u == null || u.profileImage.isEmpty() ? AVATAR : u.profileImage;
    }

    /** UserObj (§17.1) of an expert, as the legacy parser User.fromJsonObject_v2 reads it. */
    public static Map<String, Object> user(State s, State.User u, State.User viewer) {
        int countRates = 0, sumRates = 0, countComments = 0, countCalls = 0;
        for (State.Comment c : s.comments)
            if (u.uuid.equals(c.expertUuid)) {
                countComments += c.comment.isEmpty() ? 0 : 1;
                countRates += c.rate > 0 ? 1 : 0;
                sumRates += c.rate;
            }
        for (State.Call c : s.calls)
            countCalls += u.uuid.equals(c.expertUuid) && "success".equals(c.status) ? 1 : 0;
        return map(
                "uuid",
                u.uuid,
                "expertUserUuid",
                u.uuid,
                "name",
                u.name,
                "family",
                u.family,
                "shortBio",
                u.shortBio,
                "bio",
                u.bio,
                "profileImageIDLinks",
                image(u),
                "categoryID",
                u.categoryID,
                "countComments",
                countComments,
                "countCalls",
                countCalls,
                "countRates",
                countRates,
                "sumRates",
                sumRates,
                "immediatelyOffWork",
                String.valueOf(u.immediatelyOffWork),
                "calender",
                u.calender,
                "expertNum",
                u.expertNum,
                "languages",
                u.languages,
                "hasProduct",
                !u.products.isEmpty(),
                "hasCallCount",
                true,
                "registerDate",
                jdate(u.registerDate),
                "oldPrice",
                u.oldPrice > 0 ? u.oldPrice : null,
                "hasChatPermission",
                String.valueOf(viewer == null || !s.set(s.blocks, u.uuid).contains(viewer.uuid)),
                "expert_price",
                String.valueOf(u.price),
                "features",
                Reply.GSON.toJson(u.features),
                "metaData",
                u.metaData,
                "isBusy",
                u.isBusy ? "1" : "0",
                "inWork",
                State.isWorking(u) ? "1" : "0",
                "is_blocked",
                viewer != null && s.set(s.blocks, viewer.uuid).contains(u.uuid));
    }

    public static List<Object> users(State s, Iterable<State.User> list, State.User viewer) {
        List<Object> rt = new ArrayList<>();
        for (State.User u : list) rt.add(user(s, u, viewer));
        return rt;
    }

    /** CatModel (§17.2); expertsCount counts the experts in the subtree, lastCategoryIds/lastCatModel the ancestors. */
    public static Map<String, Object> category(State s, State.Category c) {
        int count = 0;
        for (State.User u : s.users.values())
            count += u.isExpert() && inTree(s, u.categoryID, c.id) ? 1 : 0;
        LinkedList<Long> ids = new LinkedList<>();
        List<Object> models = new ArrayList<>();
        for (State.Category p = s.categories.get(c.parentID);
                p != null;
                p = s.categories.get(p.parentID)) {
            ids.addFirst(p.id);
            models.add(
                    0,
                    map(
                            "id",
                            p.id,
                            "parentID",
                            p.parentID,
                            "title",
                            p.title,
                            "name",
                            p.name,
                            "categoryType",
                            p.categoryType));
        }
        ids.addFirst(0L);
        boolean leaf = s.categories.values().stream().noneMatch(x -> x.parentID == c.id);
        return map(
                "id",
                c.id,
                "parentID",
                c.parentID,
                "title",
                c.title,
                "name",
                c.name,
                "imgFileID",
                c.imgFileID,
                "featureIDs",
                c.featureIDs,
                "smart_price",
                c.smart_price,
                "isDepartment",
                c.isDepartment,
                "conditionIDs",
                c.conditionIDs,
                "active",
                c.active,
                "isEndNode",
                String.valueOf(leaf),
                "expertsCount",
                count,
                "lastCategoryIds",
                ids,
                "lastCatModel",
                models,
                "categoryType",
                c.categoryType == null ? "expert" : c.categoryType);
    }

    /** True when category id lies in the subtree of root (root 0 = all). */
    public static boolean inTree(State s, long id, long root) {
        for (State.Category c = s.categories.get(id); c != null; c = s.categories.get(c.parentID))
            if (c.id == root) return true;
        return root == 0;
    }

    private static Map<String, Object> media(State s, Long fileId, boolean image) {
        State.StoredFile f = fileId == null ? null : s.files.get(fileId);
        return f == null
                ? null
                : map(
                        "originalUrl",
                        f.url(),
                        "thumbnailUrl",
                        image ? f.url() : null,
                        "size",
                        f.bytes.length);
    }

    /** QuestionsModel (§17.5) for the viewer (null = guest). */
    public static Map<String, Object> question(State s, State.Question q, State.User viewer) {
        State.User u = s.users.get(q.userUuid);
        String name = q.anonymously || u == null ? "" : fullName(u),
                avatar = q.anonymously ? AVATAR : image(u);
        long answers = s.answers.values().stream().filter(a -> a.questionId == q.id).count();
        boolean subscribed =
                viewer != null
                        && s.receivers.stream()
                                .anyMatch(
                                        r ->
                                                r.questionID == q.id
                                                        && viewer.uuid.equals(r.userUuid));
        return map(
                "question_id",
                q.id,
                "questionID",
                q.id,
                "title",
                q.title,
                "question",
                q.question,
                "published",
                q.published ? "1" : "0",
                "vote_count",
                q.likes.size(),
                "voteCount",
                q.likes.size(),
                "answers_count",
                answers,
                "answerCount",
                answers,
                "view_count",
                q.viewCount,
                "viewCount",
                q.viewCount,
                "time_sec",
                String.valueOf(q.time / 1000),
                "time_milli",
                String.valueOf(q.time),
                "timeMiliSecond",
                String.valueOf(q.time),
                "user_uuid",
                q.userUuid,
                "userUUID",
                q.userUuid,
                "user_name",
                name,
                "userName",
                name,
                "user_profile_image_address",
                avatar,
                "avatar",
                avatar,
                "department_id",
                q.departmentId,
                "department_name",
                q.department,
                "is_liked",
                String.valueOf(viewer != null && q.likes.contains(viewer.uuid)),
                "is_subscribed",
                String.valueOf(subscribed),
                "imageModel",
                media(s, q.imageFileId, true),
                "voiceModel",
                media(s, q.voiceFileId, false));
    }

    /** AnswersModel (§17.5) for the viewer (null = guest). */
    public static Map<String, Object> answer(State s, State.Answer a, State.User viewer) {
        State.User u = s.users.get(a.userUuid);
        String name = u == null ? "" : fullName(u),
                num = u == null || !u.isExpert() ? "" : String.valueOf(u.expertNum);
        return map(
                "answer_id",
                a.id,
                "answerId",
                a.id,
                "answerID",
                a.id,
                "question_id",
                a.questionId,
                "answer",
                a.answer,
                "vote_count",
                a.likes.size(),
                "voteCount",
                a.likes.size(),
                "user_name",
                name,
                "userName",
                name,
                "avatar",
                image(u),
                "user_profile_image_address",
                image(u),
                "time_milli",
                a.time,
                "timeMiliSecond",
                a.time,
                "is_liked",
                String.valueOf(viewer != null && a.likes.contains(viewer.uuid)),
                "user_uuid",
                a.userUuid,
                "userUUID",
                a.userUuid,
                "expert_number",
                num,
                "expertNumber",
                num,
                "expertNum",
                num,
                "imageModel",
                media(s, a.imageFileId, true),
                "voiceModel",
                media(s, a.voiceFileId, false));
    }
}
