package com.syvera.jspx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.syvera.jspx.activity.CourseLessonActivity;
import com.syvera.jspx.activity.TestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
        for (int option : options)
            group.getChildAt(option).performClick();
        click(paper, R.id.tv_next);
    }

    /**
     * Hands the paper in and gives its result to the screen that opened it.
     */
    static void submit(Activity caller, Intent started, Activity paper) throws Exception
    {
        press(dialog("你确认要交卷吗？"), OK);
        waitFor(paper::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(paper).getResultCode(), shadowOf(paper).getResultIntent());
    }

    private TestActivity test(CourseLessonActivity lessons) throws Exception
    {
        VideoTest.watch(lessons, 0, "该课时未完成学习，请开始或继续进行学习", true);
        CoursesTest.row(lessons, 0, "请进行考试").findViewById(R.id.lt_test).performClick();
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
        CoursesTest.row(lessons, 2, "完成学习，可随意学习");
    }
}
