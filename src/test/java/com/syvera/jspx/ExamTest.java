package com.syvera.jspx;

import android.content.Intent;
import android.widget.ListView;

import com.syvera.jspx.activity.ExamActivity;
import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.ExamFragment;
import com.syvera.jspx.model.Course;

import org.junit.Test;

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
        Intent started = shadowOf(area).getNextStartedActivity();
        ExamActivity exam = open(started);
        waitFor(() -> text(exam.getWindow().getDecorView(), R.id.tv_progress).equals("1/4"));
        LessonTestTest.answer(exam, 0);
        LessonTestTest.answer(exam, 0, 1, 2);
        LessonTestTest.answer(exam, 1);
        LessonTestTest.answer(exam, 0);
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
        taken.performItemClick(null, 1, 1);
        waitForToast("您已经考过试了！");

        ListView unfinished = examCourses(login("203.0.113.20:8095", "wangwu", "abc123", false));
        unfinished.performItemClick(null, 0, 0);
        waitForToast("课时还未完全完成，还不能考试！");
    }
}
