/*
 * Part of the stand-in server (see StandInServer): one training site behind AppConstants.HOST, with
 * its professions, accounts and courses from stubs/seed.json and each account's progress (lessons
 * done, exams taken) kept in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrainingSite
{
    private final JSONObject site;
    private final JSONObject catalog;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /**
     * Per account: lesson id to the time it was done.
     */
    private final Map<String, Map<Integer, Date>> done = new HashMap<>();
    /**
     * Per account: course id to its exam result.
     */
    private final Map<String, Map<Integer, JSONObject>> exams = new HashMap<>();
    private int examIds = 0;

    TrainingSite(JSONObject site, JSONObject catalog) throws JSONException
    {
        this.site = site;
        this.catalog = catalog;
        for (JSONObject account : StandInServer.objects(site.getJSONArray("Accounts")))
        {
            String user = account.getString("Username");
            accounts.put(user, account);
            done.put(user, new LinkedHashMap<Integer, Date>());
            exams.put(user, new LinkedHashMap<Integer, JSONObject>());
            // Progress that the account already has: lessons done, exams taken
            JSONArray lessons = account.optJSONArray("Done");
            for (int i = 0; lessons != null && i < lessons.length(); i++)
                done.get(user).put(lessons.getInt(i), StandInServer.parse("yyyy-MM-dd'T'HH:mm:ss", account.getString("DoneAt")));
            JSONArray results = account.optJSONArray("Exams");
            for (int i = 0; results != null && i < results.length(); i++)
            {
                JSONObject result = new JSONObject(results.getJSONObject(i).toString()).put("ExamID", ++examIds);
                result.put("CourseName", course(result.getInt("CourseID")).getString("CourseTitle"));
                exams.get(user).put(result.getInt("CourseID"), result);
            }
        }
    }

    StandInServer.Reply handle(StandInServer.Request request) throws JSONException
    {
        String path = request.path.replaceAll("/+$", "");
        if (path.equals("/api/CertificateInquiry"))
            return StandInServer.Reply.result(0, "", site.getJSONArray("Professions"));
        if (path.equals("/api/Login") && request.method.equals("POST"))
        {
            JSONObject account = accounts.get(request.param("Username"));
            if (account == null || !account.getString("Password").equals(request.param("Password")))
                return StandInServer.Reply.status(401);
            return StandInServer.Reply.result(0, "登录成功", new JSONObject().put("RealName", account.getString("RealName")));
        }
        JSONObject account = accounts.get(request.headers.getFirst("Username"));
        if (account == null || !account.getString("Password").equals(request.headers.getFirst("Password")))
            return StandInServer.Reply.status(401);
        String user = account.getString("Username");
        boolean post = request.method.equals("POST");

        if (path.equals("/api/Courses"))
        {
            JSONArray list = new JSONArray();
            for (JSONObject course : courses())
                list.put(summary(user, course));
            return StandInServer.Reply.result(0, "", list);
        }
        if (path.startsWith("/api/Courses/"))
        {
            JSONObject course = course(Integer.parseInt(path.substring("/api/Courses/".length())));
            if (course == null)
                return StandInServer.Reply.result(1, "课程不存在", null);
            JSONArray list = new JSONArray();
            boolean available = true;
            for (JSONObject lesson : StandInServer.objects(course.getJSONArray("Lessons")))
            {
                boolean completed = done.get(user).containsKey(lesson.getInt("LessonID"));
                list.put(new JSONObject().put("LessonID", lesson.getInt("LessonID")).put("LessonTitle", lesson.getString("LessonTitle"))
                        .put("VideoUrl", lesson.getString("VideoUrl")).put("IsCompeleted", completed).put("IsAvailable", available));
                available = available && completed;
            }
            return StandInServer.Reply.result(0, "", list);
        }
        if (path.equals("/api/StudentRecord"))
        {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Date> entry : done.get(user).entrySet())
                list.put(new JSONObject().put("LessonID", entry.getKey())
                        .put("times", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(entry.getValue())));
            return StandInServer.Reply.result(0, "", list);
        }
        if ((path.equals("/api/Test") || path.equals("/api/Exam")) && !request.param("LessonID").isEmpty())
        {
            JSONObject lesson = lesson(Integer.parseInt(request.param("LessonID")));
            if (lesson == null)
                return StandInServer.Reply.result(1, "课时不存在", null);
            return StandInServer.Reply.result(0, "", paper(lesson.getJSONArray("Questions"), course(lesson).getInt("Duration")));
        }
        if (path.equals("/api/Exam") && !request.param("CourseID").isEmpty())
        {
            JSONObject course = course(Integer.parseInt(request.param("CourseID")));
            if (course == null)
                return StandInServer.Reply.result(1, "课程不存在", null);
            if (!post)
                return StandInServer.Reply.result(0, "", paper(course.getJSONArray("Exam"), course.getInt("Duration")));
            return courseExam(user, course, new JSONObject(request.body));
        }
        if ((path.equals("/api/Test") || path.equals("/api/Exam")) && post)
        {
            JSONObject answer = new JSONObject(request.body);
            JSONObject lesson = lesson(answer.getInt("LessonID"));
            if (lesson == null)
                return StandInServer.Reply.result(1, "课时不存在", null);
            if (!available(user, lesson))
                return StandInServer.Reply.result(1, "请先完成前面课时", null);
            if (!answer.has("Answers"))
            {
                // A watched lesson, reported on a site without lesson tests
                complete(user, lesson);
                return StandInServer.Reply.result(0, "", new JSONObject().put("LessonID", lesson.getInt("LessonID")));
            }
            int score = score(lesson.getJSONArray("Questions"), answer.getJSONArray("Answers"));
            boolean passed = score >= catalog.getInt("PassScore");
            if (passed)
                complete(user, lesson);
            return StandInServer.Reply.result(0, "", new JSONObject().put("LessonID", lesson.getInt("LessonID"))
                    .put("Score", score).put("IsPassed", passed));
        }
        if (path.equals("/api/ExamResults"))
            return StandInServer.Reply.result(0, "", new JSONArray(exams.get(user).values()));
        if (path.equals("/api/StudentProfile"))
        {
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"RealName", "Sex", "IDCard", "DynamicProfile"})
                profile.put(key, account.get(key));
            return StandInServer.Reply.result(0, "", profile);
        }
        if (path.equals("/api/ChangePassword") && post)
        {
            if (!account.getString("Password").equals(request.param("OldPassword")))
                return StandInServer.Reply.result(1, "原密码错误", null);
            if (request.param("NewPassword").isEmpty())
                return StandInServer.Reply.result(1, "新密码不能为空", null);
            if (!request.param("NewPassword").equals(request.param("ConfirmPassword")))
                return StandInServer.Reply.result(1, "两次输入的新密码不一致", null);
            account.put("Password", request.param("NewPassword"));
            return StandInServer.Reply.result(0, "密码修改成功", null);
        }
        return StandInServer.Reply.status(404);
    }

    private StandInServer.Reply courseExam(String user, JSONObject course, JSONObject answer) throws JSONException
    {
        int courseId = course.getInt("CourseID");
        if (exams.get(user).containsKey(courseId))
            return StandInServer.Reply.result(1, "您已经考过试了！", null);
        for (JSONObject lesson : StandInServer.objects(course.getJSONArray("Lessons")))
            if (!done.get(user).containsKey(lesson.getInt("LessonID")))
                return StandInServer.Reply.result(1, "课时还未完全完成，还不能考试！", null);
        int score = score(course.getJSONArray("Exam"), answer.getJSONArray("Answers"));
        boolean passed = score >= catalog.getInt("PassScore");
        exams.get(user).put(courseId, new JSONObject().put("ExamID", ++examIds).put("CourseID", courseId)
                .put("CourseName", course.getString("CourseTitle")).put("Score", score).put("IsPassed", passed)
                .put("ExamTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
        return StandInServer.Reply.result(0, "", new JSONObject().put("CourseID", courseId).put("Score", score).put("IsPassed", passed));
    }

    private JSONObject summary(String user, JSONObject course) throws JSONException
    {
        List<JSONObject> lessons = StandInServer.objects(course.getJSONArray("Lessons"));
        int completed = 0;
        JSONObject current = null;
        for (JSONObject lesson : lessons)
        {
            if (done.get(user).containsKey(lesson.getInt("LessonID")))
                completed++;
            else if (current == null)
                current = lesson;
        }
        if (current == null)
            current = lessons.get(lessons.size() - 1);
        JSONObject exam = exams.get(user).get(course.getInt("CourseID"));
        return new JSONObject().put("CourseID", course.getInt("CourseID")).put("CourseTitle", course.getString("CourseTitle"))
                .put("TotalLessons", lessons.size()).put("CompletedLessons", completed)
                .put("CurrentLessonID", current.getInt("LessonID")).put("CurrentLessonTitle", current.getString("LessonTitle"))
                .put("IsCompleted", exam != null).put("Score", exam == null ? 0 : exam.getInt("Score"))
                .put("IsPassed", exam != null && exam.getBoolean("IsPassed"));
    }

    /**
     * The questions as the app shows them: the answers left out, the options numbered.
     */
    private static JSONObject paper(JSONArray questions, int duration) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (JSONObject question : StandInServer.objects(questions))
        {
            JSONObject shown = new JSONObject(question.toString());
            shown.remove("Answer");
            List<JSONObject> options = StandInServer.objects(shown.getJSONArray("Options"));
            for (int i = 0; i < options.size(); i++)
                options.get(i).put("OptionIndex", i).put("QuestionID", question.getInt("QuestionID"));
            list.put(shown);
        }
        return new JSONObject().put("Duration", duration).put("Qurations", list);
    }

    /**
     * Percent of the questions whose chosen options are exactly the right ones.
     */
    private static int score(JSONArray questions, JSONArray answers) throws JSONException
    {
        Map<Integer, Set<String>> chosen = new HashMap<>();
        for (JSONObject answer : StandInServer.objects(answers))
            chosen.put(answer.getInt("QuestionID"), strings(answer.getJSONArray("AnswerOptions")));
        int right = 0;
        for (JSONObject question : StandInServer.objects(questions))
            if (strings(question.getJSONArray("Answer")).equals(chosen.get(question.getInt("QuestionID"))))
                right++;
        return questions.length() == 0 ? 0 : Math.round(100f * right / questions.length());
    }

    private static Set<String> strings(JSONArray array) throws JSONException
    {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++)
            set.add(array.getString(i));
        return set;
    }

    private boolean available(String user, JSONObject lesson) throws JSONException
    {
        for (JSONObject before : StandInServer.objects(course(lesson).getJSONArray("Lessons")))
        {
            if (before.getInt("LessonID") == lesson.getInt("LessonID"))
                return true;
            if (!done.get(user).containsKey(before.getInt("LessonID")))
                return false;
        }
        return false;
    }

    private void complete(String user, JSONObject lesson) throws JSONException
    {
        if (!done.get(user).containsKey(lesson.getInt("LessonID")))
            done.get(user).put(lesson.getInt("LessonID"), new Date());
    }

    private List<JSONObject> courses() throws JSONException
    {
        return StandInServer.objects(catalog.getJSONArray("Courses"));
    }

    private JSONObject course(int id) throws JSONException
    {
        for (JSONObject course : courses())
            if (course.getInt("CourseID") == id)
                return course;
        return null;
    }

    private JSONObject course(JSONObject lesson) throws JSONException
    {
        for (JSONObject course : courses())
            for (JSONObject each : StandInServer.objects(course.getJSONArray("Lessons")))
                if (each.getInt("LessonID") == lesson.getInt("LessonID"))
                    return course;
        return null;
    }

    private JSONObject lesson(int id) throws JSONException
    {
        for (JSONObject course : courses())
            for (JSONObject lesson : StandInServer.objects(course.getJSONArray("Lessons")))
                if (lesson.getInt("LessonID") == id)
                    return lesson;
        return null;
    }
}
