/*
 * Tests the exam tab of the training area: taking a course exam and handing its result back to the
 * list, the refusals for an exam already taken or lessons unfinished, a refresh that brings a
 * course, papers with no questions or a question with no options, leaving a running exam, and
 * leaving the area while its list loads. examCourses switches to the tab and waits for its two
 * courses; course builds a Course with only its ID set, as the intent extra of a paper opened
 * straight from an intent.
 */
package com.syvera.jspx;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.syvera.jspx.activity.ExamActivity;
import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.ExamFragment;
import com.syvera.jspx.model.Course;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTest extends AppTest
{
    private static ListView examCourses(MainActivity2 area) throws Exception
    {
        click(area, R.id.navigation_exam);
        ListView courses = (ListView) fragment(area, ExamFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
        return courses;
    }

    @Test
    public void anExamAfterTheLessonsGivesItsResult() throws Exception
    {
        startStandIn();
        MainActivity2 area = login("203.0.113.20:8089", "zhaoliu", "abc123", false);
        ListView courses = examCourses(area);

        courses.performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent off the queue; the same intent goes to submit so
        // the result is matched to the request that started the exam.
        Intent started = shadowOf(area).getNextStartedActivity();
        ExamActivity exam = open(started);
        // "1/4" on the progress label means the four questions have loaded and the first is shown.
        waitFor(() -> text(exam.getWindow().getDecorView(), R.id.tv_progress).equals("1/4"));
        LessonTestTest.answer(exam, 0);
        LessonTestTest.answer(exam, 0, 1, 2);
        LessonTestTest.answer(exam, 1);
        LessonTestTest.answer(exam, 0);
        // After the pass notice, the exam list reloads; waiting for IsCompleted on the first
        // course waits for that reload before IsPassed is checked.
        LessonTestTest.submit(area, started, exam);
        dialog("恭喜您通过考试，得份:100分。");
        waitFor(() -> ((Course) courses.getAdapter().getItem(0)).IsCompleted);
        assertTrue(((Course) courses.getAdapter().getItem(0)).IsPassed);
    }

    @Test
    public void anExamWaitsForTheLessonsAndIsTakenOnce() throws Exception
    {
        startStandIn();
        ListView taken = examCourses(login("203.0.113.20:8089", "zhaoliu", "abc123", false));
        // For this account the second course's exam has already been taken, so tapping it only
        // shows a toast; for the other account below, the first course's lessons are unfinished,
        // which gives a different toast.
        taken.performItemClick(null, 1, 1);
        waitForToast("您已经考过试了！");

        ListView unfinished = examCourses(login("203.0.113.20:8095", "wangwu", "abc123", false));
        unfinished.performItemClick(null, 0, 0);
        waitForToast("课时还未完全完成，还不能考试！");
    }

    @Test
    public void aRefreshThatBringsACourseKeepsTheListWhatItShows() throws Exception
    {
        startStandIn();
        ListView courses = examCourses(login("203.0.113.20:8089", "zhaoliu", "abc123", false));
        // Added only after the first load, so the list can reach three courses only through the
        // refresh.
        LessonTestTest.addBuilderCourse(standIn.data());

        refreshAndRelayout(courses, ExamFragment.LoadCourses.class);
        waitFor(() -> courses.getAdapter().getCount() == 3);
    }

    private static Course course(int id)
    {
        Course course = new Course();
        course.CourseID = id;
        return course;
    }

    @Test
    public void anExamWithoutQuestionsWaits() throws Exception
    {
        // The questions could not be fetched
        LessonTestTest.goOnWithoutQuestions(ExamActivity.class, "course", course(21), ExamActivity.LoadQurations.class);

        // The server has none for the course
        startStandIn();
        // Empties the Exam array of the builders' first course; signedIn sets the account because
        // the paper is opened straight from its intent, with no login screen run.
        LessonTestTest.builderCourse(standIn.data()).put("Exam", new JSONArray());
        signedIn("203.0.113.20:8089", "zhaoliu", "abc123");
        LessonTestTest.goOnWithoutQuestions(ExamActivity.class, "course", course(21), ExamActivity.LoadQurations.class);
    }

    @Test
    public void aQuestionWithoutOptionsCountsAsAnswered() throws Exception
    {
        startStandIn();
        // The third question gets no options and no answer; answer(exam) with no positions then
        // only taps next, and the score is still full.
        LessonTestTest.builderCourse(standIn.data()).getJSONArray("Exam").getJSONObject(2)
                .put("Options", new JSONArray()).put("Answer", new JSONArray());
        MainActivity2 area = login("203.0.113.20:8089", "zhaoliu", "abc123", false);
        examCourses(area).performItemClick(null, 0, 0);
        Intent started = shadowOf(area).getNextStartedActivity();
        ExamActivity exam = open(started);
        waitFor(() -> text(exam.getWindow().getDecorView(), R.id.tv_progress).equals("1/4"));

        LessonTestTest.answer(exam, 0);
        LessonTestTest.answer(exam, 0, 1, 2);
        LessonTestTest.answer(exam);
        LessonTestTest.answer(exam, 0);
        LessonTestTest.submit(area, started, exam);
        dialog("恭喜您通过考试，得份:100分。");
    }

    @Test
    public void anExamLeftEarlyStopsItsClock() throws Exception
    {
        startStandIn();
        signedIn("203.0.113.20:8089", "zhaoliu", "abc123");
        // Opened straight from its intent under the test's control, so leave can drive it through
        // finish and destroy.
        ActivityController<ExamActivity> exam = LessonTestTest.paper(ExamActivity.class, "course", course(21));
        waitFor(() -> text(exam.get().getWindow().getDecorView(), R.id.tv_progress).equals("1/4"));

        LessonTestTest.leave(exam, "正在考试，你确定要放弃吗？");
    }

    @Test
    public void leavingTheAreaWhileTheExamListLoadsIsSafe() throws Exception
    {
        startStandIn();
        ActivityController<MainActivity2> area = area("203.0.113.20:8089", "zhaoliu", "abc123", false);
        examCourses(area.get());

        // The list reloads, as after an exam, and the server can't be reached
        standIn.stop();
        // Cleared so the stopStandIn run after the test does not stop the server a second time.
        standIn = null;
        fragment(area.get(), ExamFragment.class).refresh();
        // join waits for the failing load to end; what it posted stays queued until after the area
        // is destroyed, and the last idle runs it against the destroyed screen, so the test passes
        // if that throws nothing.
        join(ExamFragment.LoadCourses.class);
        area.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
