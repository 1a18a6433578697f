/*
 * Tests a lesson's after-class test and holds the paper helpers that ExamTest shares. answer ticks
 * options and moves on, submit confirms the hand-in and passes the result to the opening screen,
 * paper builds a test or exam straight from an intent, builderCourse and addBuilderCourse change
 * the server's data in place, leave gives a running paper up and checks that no time-up dialog
 * follows, and goOnWithoutQuestions taps next on a paper without questions. A lesson's test is
 * reached only after VideoTest.watch has finished that lesson.
 */
package com.syvera.jspx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.syvera.jspx.activity.CourseLessonActivity;
import com.syvera.jspx.activity.TestActivity;
import com.syvera.jspx.model.Lesson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonTestTest extends AppTest
{
    /**
     * Ticks the options (by position) of the question on screen, then goes on.
     */
    static void answer(Activity paper, int... options)
    {
        RadioGroup group = (RadioGroup) paper.findViewById(R.id.rg_options);
        // Options are RadioGroup children by position, and clicking each ticks it; with no
        // positions nothing is ticked and only next is tapped.
        for (int option : options)
            group.getChildAt(option).performClick();
        click(paper, R.id.tv_next);
    }

    /**
     * Hands the paper in and gives its result to the screen that opened it.
     */
    static void submit(Activity caller, Intent started, Activity paper) throws Exception
    {
        // OK on the confirmation hands the paper in; the paper then finishes with a result code
        // and intent.
        press(dialog("你确认要交卷吗？"), OK);
        waitFor(paper::isFinishing);
        // The paper was built apart from its caller, so its result is handed to the caller by
        // hand, paired with the intent that started it.
        shadowOf(caller).receiveResult(started, shadowOf(paper).getResultCode(), shadowOf(paper).getResultIntent());
    }

    /**
     * A lesson test or a course exam opened straight from the intent that its list sends.
     */
    static <T extends Activity> ActivityController<T> paper(Class<T> type, String extra, Serializable item)
    {
        return Robolectric.buildActivity(type, new Intent().putExtra(extra, item)).setup();
    }

    /**
     * The first course of the builders' catalog, as the stand-in serves it.
     */
    static JSONObject builderCourse(JSONObject data) throws Exception
    {
        // Returns the nested object itself, not a copy, so a put on it changes the data the server
        // answers from.
        return data.getJSONObject("Catalogs").getJSONObject("builder").getJSONArray("Courses").getJSONObject(0);
    }

    /**
     * Adds a course, a copy of the first one, to the builders' catalog.
     */
    static void addBuilderCourse(JSONObject data) throws Exception
    {
        // The toString round trip makes a copy that shares no nested objects with the first
        // course; ID 23 and the new title set it apart.
        data.getJSONObject("Catalogs").getJSONObject("builder").getJSONArray("Courses")
                .put(new JSONObject(builderCourse(data).toString()).put("CourseID", 23).put("CourseTitle", "建设工程项目管理"));
    }

    /**
     * Gives the paper up and closes its screen, then lets more than its time pass.
     */
    static void leave(ActivityController<? extends Activity> paper, String giveUp) throws Exception
    {
        // finish on a running paper asks first; OK gives it up and lets it close. The lifecycle
        // then runs to destroy, and idling the looper for 31 minutes runs any timer the paper left
        // behind.
        paper.get().finish();
        press(dialog(giveUp), OK);
        paper.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // Every dialog ever shown is checked, so a time-up dialog raised after destroy would fail
        // the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse("no time-up notice after leaving", dialog.isShowing());
    }

    private static Lesson lesson(int id)
    {
        Lesson lesson = new Lesson();
        lesson.LessonID = id;
        return lesson;
    }

    /**
     * Opens the paper, lets its questions load and goes on, which must do nothing when there are
     * none.
     */
    static void goOnWithoutQuestions(Class<? extends Activity> type, String extra, Serializable item,
                                     Class<? extends Thread> loader) throws Exception
    {
        Activity paper = paper(type, extra, item).get();
        // join waits for the loader thread and the idle then runs what it posted, so the paper has
        // settled on having no questions before next is tapped; the test passes if that tap throws
        // nothing.
        join(loader);
        shadowOf(Looper.getMainLooper()).idle();
        click(paper, R.id.tv_next);
    }

    @Test
    public void aTestWithoutQuestionsWaits() throws Exception
    {
        // The questions could not be fetched
        goOnWithoutQuestions(TestActivity.class, "lesson", lesson(211), TestActivity.LoadQurations.class);

        // The server has none for the lesson
        startStandIn();
        // Empties the questions of the builders' first lesson; signedIn sets the account since the
        // paper is opened straight from its intent.
        builderCourse(standIn.data()).getJSONArray("Lessons").getJSONObject(0).put("Questions", new JSONArray());
        signedIn("203.0.113.20:8095", "wangwu", "abc123");
        goOnWithoutQuestions(TestActivity.class, "lesson", lesson(211), TestActivity.LoadQurations.class);
    }

    @Test
    public void aTestLeftEarlyStopsItsClock() throws Exception
    {
        startStandIn();
        signedIn("203.0.113.20:8095", "wangwu", "abc123");
        ActivityController<TestActivity> test = paper(TestActivity.class, "lesson", lesson(211));
        // "1/3" means the three questions have loaded and the first is shown.
        waitFor(() -> text(test.get().getWindow().getDecorView(), R.id.tv_progress).equals("1/3"));

        leave(test, "正在练习，你确定要放弃吗？");
    }

    private TestActivity test(CourseLessonActivity lessons) throws Exception
    {
        // Watching the first lesson to its end moves its row to the state that asks for the test,
        // and only then is its test button clicked.
        VideoTest.watch(lessons, 0, "该课时未完成学习，请开始或继续进行学习", true);
        CoursesTest.row(lessons, 0, "请进行考试").findViewById(R.id.lt_test).performClick();
        // peek leaves the intent queued, so the caller can still take it with
        // getNextStartedActivity and pass it to submit.
        TestActivity test = open(shadowOf(lessons).peekNextStartedActivity());
        waitFor(() -> text(test.getWindow().getDecorView(), R.id.tv_progress).equals("1/3"));
        return test;
    }

    @Test
    public void passingTheTestCompletesTheLesson() throws Exception
    {
        startStandIn();
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.20:8095", "wangwu", "abc123", false);
        TestActivity test = test(lessons);
        Intent started = shadowOf(lessons).getNextStartedActivity();

        answer(test, 0);
        answer(test, 0, 1, 2);
        // On the third and last question the next button carries the hand-in label.
        assertEquals("交卷", text(test.getWindow().getDecorView(), R.id.tv_next));
        answer(test, 1);
        submit(lessons, started, test);
        dialog("恭喜您通过课后练习，得份:100分。");
        assertTrue(CoursesTest.row(lessons, 0, "完成学习并通过考试，可随意学习").findViewById(R.id.iv_complete).isShown());
    }

    @Test
    public void aQuestionNeedsAnAnswerAndAWrongOneFails() throws Exception
    {
        startStandIn();
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.20:8095", "wangwu", "abc123", false);
        TestActivity test = test(lessons);
        Intent started = shadowOf(lessons).getNextStartedActivity();

        // Next with nothing ticked only shows a toast and stays on the first question. Against the
        // passing answers 0; 0, 1, 2; 1, the answers below get one of three right, and one third
        // is scored as 33.
        click(test, R.id.tv_next);
        waitForToast("请选择答案");
        answer(test, 1);
        answer(test, 0, 1, 2);
        answer(test, 0);
        submit(lessons, started, test);
        dialog("对不起，您未通过课后练习，得份:33分。");
    }

    @Test
    public void onASiteWithoutCourseExamsTheLessonTestIsTheSitesExam() throws Exception
    {
        startStandIn();
        // On this site, opened with hideexam set, the third lesson is already learned but not
        // passed, so its play button is gone and only its test remains.
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.10:8067", "360101198505052345", "654321", true);
        View row = CoursesTest.row(lessons, 2, "该课时已完成学习但未通过考试，请进行考试");
        assertEquals(View.GONE, row.findViewById(R.id.lt_play).getVisibility());
        row.findViewById(R.id.lt_test).performClick();
        Intent started = shadowOf(lessons).getNextStartedActivity();
        TestActivity test = open(started);
        waitFor(() -> text(test.getWindow().getDecorView(), R.id.tv_progress).equals("1/3"));

        answer(test, 0);
        answer(test, 0, 1, 2);
        answer(test, 1);
        submit(lessons, started, test);
        dialog("恭喜您通过课后练习，得份:100分。");
        // After the pass, the third row's state shows the lesson completed and free to study.
        CoursesTest.row(lessons, 2, "完成学习，可随意学习");
    }
}
