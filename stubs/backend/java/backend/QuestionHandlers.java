// Replacement of the app's server: questions, answers, votes, answer/department
// notifications and the paid Q&A plan (API.md §8). The plan is paid from credit only, so with
// credit 0 it answers NOT_ENOUGH_CREDIT_TO_BUY_SUBSCRIPTION.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionHandlers extends CallHandlers {
    static final long MAX_FILE = 4L * 1024 * 1024;

    QuestionHandlers(State state) {
        super(state);
    }

    void routesQa(Backend b) {
        b.route("getQuestions", this::getQuestions);
        b.route(
                "getCustomerQuestions",
                r ->
                        mine(r.me()).isEmpty() && r.pl(0, 0) == 0
                                ? Reply.error("NO_QUESTION")
                                : Reply.ok(
                                        questions(
                                                page(sorted(mine(r.me()), ""), r.pl(0, 0), r.pl(1, 10)),
                                                r.user)));
        b.route("GetAnswers", this::getAnswers);
        b.route(
                "getAnswerPermission",
                r ->
                        Reply.ok(
                                Reply.map(
                                        "have_permission",
                                        r.me().isExpert()
                                                && s.questions.containsKey(r.pl(0, -1))
                                                && s.questions.get(r.pl(0, -1)).published)));
        b.route("postQuestion", this::postQuestion);
        b.route("postAnswer", this::postAnswer);
        b.route("editAnswer", this::editAnswer);
        b.route(
                "deleteAnswer",
                r ->
                        Reply.ok(
                                Reply.map(
                                        "answerId",
                                        s.answers.remove(ownAnswer(r, r.pl(0, -1)).id).id)));
        b.route("postQuestionVote", r -> vote(r, question(r.pl(0, -1), r.user).likes));
        b.route("postAnswerVote", r -> vote(r, answer(r.pl(0, -1)).likes));
        b.route("addToReceiver", this::addToReceiver);
        b.route("cancelCurrentSubscription", this::cancelReceiver);
        b.route("getCurrentSubscriptions", this::receivers);
        b.route(
                "checkSubscription",
                r ->
                        plan(r.me(), r.p(0)) != null
                                ? Reply.ok(Reply.map("remaining", plan(r.me(), r.p(0)).remaining))
                                : Reply.error("hasnt_subscription"));
        b.route("GetSubscriptionTypes", r -> Reply.ok(types(r.p(0))));
        b.route("createSubscription", this::createSubscription);
    }

    // region questions

    /** A question the viewer may see: published, or the viewer's own. */
    State.Question question(long id, State.User viewer) {
        State.Question q = s.questions.get(id);
        if (q == null || !q.published && (viewer == null || !viewer.uuid.equals(q.userUuid)))
            throw Reply.fail("QUESTION_NOT_FOUND");
        return q;
    }

    State.Answer answer(long id) {
        State.Answer a = s.answers.get(id);
        if (a == null) throw Reply.fail("ANSWER_NOT_FOUND");
        return a;
    }

    State.Answer ownAnswer(Req r, long id) {
        State.Answer a = answer(id);
        if (!a.userUuid.equals(r.me().uuid)) throw Reply.fail("ACCESS_DENIED");
        return a;
    }

    long answerCount(State.Question q) {
        return s.answers.values().stream().filter(a -> a.questionId == q.id).count();
    }

    List<State.Question> mine(State.User me) {
        List<State.Question> list = new ArrayList<>();
        for (State.Question q : s.questions.values()) if (q.userUuid.equals(me.uuid)) list.add(q);
        return list;
    }

    List<State.Question> sorted(List<State.Question> list, String sort) {
        Comparator<State.Question> newest =
                Comparator.comparingLong((State.Question q) -> q.time).reversed();
        if (sort.equalsIgnoreCase("THE_MOST_ANSWER"))
            list.sort(
                    Comparator.comparingLong((State.Question q) -> -answerCount(q))
                            .thenComparing(newest));
        else if (sort.equalsIgnoreCase("THE_MOST_VIEWED"))
            list.sort(
                    Comparator.comparingLong((State.Question q) -> -q.viewCount)
                            .thenComparing(newest));
        else list.sort(newest);
        return list;
    }

    List<Object> questions(List<State.Question> list, State.User viewer) {
        List<Object> rows = new ArrayList<>();
        for (State.Question q : list) rows.add(Views.question(s, q, viewer));
        return rows;
    }

    /** The department names a category title, name or id; the question's department or category lies under it. */
    boolean inDepartment(State.Question q, String dept) {
        if (dept.isEmpty()
                || dept.equalsIgnoreCase(q.department)
                || dept.equals(String.valueOf(q.departmentId))) return true;
        for (State.Category c : s.categories.values())
            if ((dept.equalsIgnoreCase(c.title) || dept.equalsIgnoreCase(c.name))
                    && Views.inTree(s, q.departmentId, c.id)) return true;
        return false;
    }

    /**
     * getQuestions/{query}/{pageIndex}/{pageSize}[/{filterSort}]: query "null" (none), "null&lt;text&gt;" (search, the
     * prefix may repeat) or a department; filterSort "depFilter*&lt;dept&gt;", "other*&lt;SORT&gt;" or both joined by ';'.
     */
    Reply getQuestions(Req r) {
        String query = r.p(0),
                dept = query.startsWith("null") ? "" : query,
                text = query.replaceFirst("^(null)+", "").trim(),
                sort = "";
        if (!query.startsWith("null")) text = "";
        for (String part : r.p(3).split(";"))
            if (part.startsWith("depFilter*") && part.length() > 10) dept = part.substring(10);
            else if (part.startsWith("other*")) sort = part.substring(6);
        List<State.Question> list = new ArrayList<>();
        for (State.Question q : s.questions.values())
            if (q.published
                    && inDepartment(q, dept)
                    && (text.isEmpty()
                            || (q.title + " " + q.question)
                                    .toLowerCase()
                                    .contains(text.toLowerCase()))) list.add(q);
        return Reply.ok(
                questions(page(sorted(list, sort), r.pl(1, 0), r.pl(2, 10)), r.user),
                "total_count",
                String.valueOf(list.size()));
    }

    Reply getAnswers(Req r) {
        State.Question q = question(r.pl(0, -1), r.user);
        if (r.pl(1, 0) == 0) q.viewCount++;
        List<State.Answer> list = new ArrayList<>();
        for (State.Answer a : s.answers.values()) if (a.questionId == q.id) list.add(a);
        list.sort(Comparator.comparingLong(a -> a.time));
        List<Object> rows = new ArrayList<>();
        for (State.Answer a : page(list, r.pl(1, 0), r.pl(2, 50)))
            rows.add(Views.answer(s, a, r.user));
        return Reply.ok(Reply.map("question", Views.question(s, q, r.user), "answers", rows));
    }

    /** data={department_name, department_id, title, question, anonymously, tags}; uses one question of the paid plan. */
    Reply postQuestion(Req r) {
        State.User me = r.me();
        String dept = f(r, "department_name").trim(),
                title = f(r, "title").trim(),
                text = f(r, "question").trim();
        State.Category cat = null;
        for (State.Category c : s.categories.values())
            if (dept.equalsIgnoreCase(c.title)
                    || dept.equalsIgnoreCase(c.name)
                    || f(r, "department_id").equals(String.valueOf(c.id))) cat = c;
        if (dept.isEmpty() && cat == null) return Reply.error("DEPARTMENT_IS_NOT_SELECTED");
        if (title.isEmpty()) return Reply.error("question_title_is_empty");
        if (text.isEmpty()) return Reply.error("question_is_empty");
        State.Subscription plan = plan(me, "QuestionAnswer");
        if (plan == null) return Reply.error("hasnt_subscription");
        plan.remaining--;
        State.Question q = new State.Question();
        q.id = s.nextId();
        q.time = System.currentTimeMillis();
        q.userUuid = me.uuid;
        q.department = cat == null ? dept : cat.title;
        q.departmentId = cat == null ? 0 : cat.id;
        q.title = title;
        q.question = text;
        q.tags = f(r, "tags");
        q.anonymously = Boolean.parseBoolean(f(r, "anonymously"));
        q.published = false;
        s.questions.put(q.id, q);
        return Reply.ok(Reply.map("question", Views.question(s, q, me)));
    }

    Long storeMedia(Req r, State.User me, String part) {
        byte[] bytes = r.files.get(part);
        if (bytes == null) return null;
        if (bytes.length > MAX_FILE) throw Reply.fail("FILE_TOO_LARGE");
        return s.store(me.uuid, r.fileNames.get(part), mime(r.fileNames.get(part)), bytes).id;
    }

    /** data={question_id, answer} in the query; optional multipart parts answerImage and answerVoice. */
    Reply postAnswer(Req r) {
        State.User me = r.me();
        if (!me.isExpert()) return Reply.error("ANSWER_PERMISSION_DENIED");
        State.Question q = question(Req.num(f(r, "question_id"), -1), null);
        String text = f(r, "answer").trim();
        if (text.isEmpty() && r.files.isEmpty()) return Reply.error("answer_can_not_empty");
        State.Answer a = new State.Answer();
        a.imageFileId = storeMedia(r, me, "answerImage");
        a.voiceFileId = storeMedia(r, me, "answerVoice");
        a.id = s.nextId();
        a.questionId = q.id;
        a.time = System.currentTimeMillis();
        a.userUuid = me.uuid;
        a.answer = text;
        s.answers.put(a.id, a);
        Set<String> to = new LinkedHashSet<>();
        to.add(q.userUuid);
        for (State.Receiver x : s.receivers)
            if (x.subject.equals("answer") && x.questionID == q.id) to.add(x.userUuid);
        to.remove(me.uuid);
        for (String uuid : to)
            notify(uuid, "answer", q.title, "new_answer", "questionID=" + q.id, me);
        return Reply.ok(Reply.map("answer", Views.answer(s, a, me)));
    }

    /** editAnswer?answerID=&answerText= (plain query fields). */
    Reply editAnswer(Req r) {
        State.Answer a = ownAnswer(r, Req.num(f(r, "answerID"), -1));
        String text = f(r, "answerText").trim();
        if (text.isEmpty()) return Reply.error("answer_can_not_empty");
        a.answer = text;
        return Reply.ok(Reply.map("answerId", a.id));
    }

    /** likeType 1 likes, anything else takes the caller's like back; data.voteCount is the new total. */
    Reply vote(Req r, Set<String> likes) {
        State.User me = r.me();
        if (r.pl(1, 0) == 1) likes.add(me.uuid);
        else likes.remove(me.uuid);
        return Reply.ok(Reply.map("voteCount", likes.size()));
    }

    // endregion

    // region answer and department notifications

    /** data={categoryID, period, subject ("answer"/"question"), notificationTypes, questionID}. */
    Reply addToReceiver(Req r) {
        State.User me = r.me();
        State.Receiver x = new State.Receiver();
        x.subject = f(r, "subject");
        x.period = f(r, "period");
        x.notificationTypes = f(r, "notificationTypes");
        x.categoryID = Req.num(f(r, "categoryID"), 0);
        x.questionID = Req.num(f(r, "questionID"), 0);
        if (x.subject.equals("answer")) question(x.questionID, me);
        else if (!x.subject.equals("question") || !s.categories.containsKey(x.categoryID))
            return Reply.error("department_not_selected");
        if (!x.period.matches("immediately|daily|weekly")
                || x.notificationTypes.replace(";", "").isEmpty())
            return Reply.error("INVALID_NOTIFY_OPTION");
        s.receivers.removeIf(
                o ->
                        o.userUuid.equals(me.uuid)
                                && o.subject.equals(x.subject)
                                && o.questionID == x.questionID
                                && o.categoryID == x.categoryID);
        x.id = s.nextId();
        x.userUuid = me.uuid;
        s.receivers.add(x);
        return Reply.ok(Reply.map("id", x.id));
    }

    /** cancelCurrentSubscription/{receiverId}/{questionId}: by id, or (id 0) the caller's follow of that question. */
    Reply cancelReceiver(Req r) {
        State.User me = r.me();
        long id = r.pl(0, 0), qid = r.pl(1, 0);
        if (!s.receivers.removeIf(
                x ->
                        x.userUuid.equals(me.uuid)
                                && (id != 0 ? x.id == id : qid != 0 && x.questionID == qid)))
            return Reply.error("SUBSCRIPTION_NOT_FOUND");
        return Reply.ok(Reply.map("id", id, "questionID", qid));
    }

    Reply receivers(Req r) {
        State.User me = r.me();
        List<Object> rows = new ArrayList<>();
        for (State.Receiver x : s.receivers)
            if (x.userUuid.equals(me.uuid)) {
                State.Question q = s.questions.get(x.questionID);
                State.Category c = s.categories.get(x.categoryID);
                rows.add(
                        Reply.map(
                                "id",
                                x.id,
                                "subject",
                                x.subject,
                                "question",
                                q == null ? "" : q.title,
                                "catTitle",
                                c == null ? "" : c.title,
                                "period",
                                x.period,
                                "notificationType",
                                x.notificationTypes));
            }
        return Reply.ok(Reply.map("subscriptions", rows));
    }

    // endregion

    // region paid Q&A plan

    /** The caller's plan of that mode with questions left, null when none. */
    State.Subscription plan(State.User me, String mode) {
        for (State.Subscription p : s.subscriptions)
            if (p.userUuid.equals(me.uuid) && p.mode.equalsIgnoreCase(mode) && p.remaining > 0)
                return p;
        return null;
    }

    List<Map<String, Object>> types(String mode) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : s.subscriptionTypes)
            if (mode.equalsIgnoreCase(String.valueOf(t.get("mode"))))
                rows.add(
                        Reply.map(
                                "id",
                                num(t.get("id"), 0),
                                "title",
                                t.get("title"),
                                "price",
                                num(t.get("price"), 0)));
        return rows;
    }

    Reply createSubscription(Req r) {
        State.User me = r.me();
        for (Map<String, Object> t : s.subscriptionTypes)
            if (r.p(0).equalsIgnoreCase(String.valueOf(t.get("mode")))
                    && num(t.get("id"), 0) == r.pl(1, -1)) {
                long price = num(t.get("price"), 0), amount = num(t.get("amount"), 0);
                if (me.credit < price)
                    return Reply.error(
                            "NOT_ENOUGH_CREDIT_TO_BUY_SUBSCRIPTION",
                            "data",
                            Reply.map(
                                    "error",
                                    "NOT_ENOUGH_CREDIT_TO_BUY_SUBSCRIPTION",
                                    "amount",
                                    price));
                transaction(me, -price, String.valueOf(t.get("title")));
                State.Subscription p = new State.Subscription();
                p.id = s.nextId();
                p.time = State.now();
                p.typeId = r.pl(1, -1);
                p.userUuid = me.uuid;
                p.mode = r.p(0);
                p.remaining = (int) amount;
                s.subscriptions.add(p);
                return Reply.ok(
                        Reply.map("amount", amount, "subscriptionId", String.valueOf(p.id)));
            }
        return Reply.error("SUBSCRIPTION_TYPE_NOT_SELECTED");
    }

    // endregion
}
