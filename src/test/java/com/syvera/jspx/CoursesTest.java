/*
 * Drives a signed-in learner from the study tab's course list into a course's lesson list and
 * checks what both show. The helpers lessons and row are also used by the lesson test and video
 * tests: lessons taps the first course, and row waits on a row's state text before callers use its
 * buttons. The refresh test changes the server's data after each list has loaded, then pulls the
 * list to refresh and lays it out again before the loaded result is applied, and expects the
 * counts to grow.
 */
package com.syvera.jspx;

import android.view.View;
import android.widget.ListView;

import com.syvera.jspx.activity.CourseLessonActivity;
import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.StudyFragment;
import com.syvera.jspx.model.Course;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoursesTest extends AppTest
{
    /**
     * The lessons of the learner's first course, with their rows laid out.
     */
    static CourseLessonActivity lessons(String host, String username, String password, boolean hideexam) throws Exception
    {
        // login returns as soon as the training area has started; the course list is filled later
        // by a background load, hence the wait before tapping its first item.
        MainActivity2 area = login(host, username, password, hideexam);
        ListView courses = (ListView) fragment(area, StudyFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
        courses.performItemClick(null, 0, 0);
        return openNext(area);
    }

    /**
     * The row once its state ends with the text.
     */
    static View row(CourseLessonActivity lessons, int position, String state) throws Exception
    {
        ListView list = (ListView) lessons.findViewById(R.id.listView);
        // Each pass runs a frame first because the list makes its row views only when laid out;
        // without it getChildCount stays at zero. endsWith lets the state text carry a prefix
        // before the expected phrase.
        waitFor(() -> {
            nextFrame();
            return list.getChildCount() > position && text(list.getChildAt(position), R.id.tv_state).endsWith(state);
        });
        return list.getChildAt(position);
    }

    @Test
    public void theCoursesShowProgressAndTheLessonsTheirStates() throws Exception
    {
        startStandIn();
        MainActivity2 area = login("203.0.113.20:8095", "wangwu", "abc123", false);
        ListView courses = (ListView) fragment(area, StudyFragment.class).getView().findViewById(R.id.listView);
        // Waiting for exactly two courses makes sure the list holds this account's full set before
        // the first item is read.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
        Course course = (Course) courses.getAdapter().getItem(0);
        assertEquals("建设工程法规及相关知识", course.CourseTitle);
        assertEquals(2, course.TotalLessons);
        assertEquals(0, course.CompletedLessons);
        assertEquals("建设工程基本法律知识", course.CurrentLessonTitle);

        courses.performItemClick(null, 0, 0);
        CourseLessonActivity lessons = openNext(area);
        // The first lesson can be played, but its test stays disabled until the lesson is
        // finished; the second lesson's play button is disabled while the first is unfinished.
        View first = row(lessons, 0, "该课时未完成学习，请开始或继续进行学习");
        assertTrue(first.findViewById(R.id.lt_play).isEnabled());
        assertFalse(first.findViewById(R.id.lt_test).isEnabled());
        View second = row(lessons, 1, "该课时无法进行学习，请先完成前面课时");
        assertFalse(second.findViewById(R.id.lt_play).isEnabled());
    }

    @Test
    public void aRefreshThatBringsMoreKeepsTheListsWhatTheyShow() throws Exception
    {
        startStandIn();
        MainActivity2 area = login("203.0.113.20:8095", "wangwu", "abc123", false);
        ListView courses = (ListView) fragment(area, StudyFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
        // The extra course is added only after the first load, so only the refresh can bring it;
        // the count must go from two to three.
        LessonTestTest.addBuilderCourse(standIn.data());
        refreshAndRelayout(courses, StudyFragment.LoadCourses.class);
        waitFor(() -> courses.getAdapter().getCount() == 3);

        courses.performItemClick(null, 0, 0);
        CourseLessonActivity lessons = openNext(area);
        ListView list = (ListView) lessons.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        JSONArray added = LessonTestTest.builderCourse(standIn.data()).getJSONArray("Lessons");
        // The new lesson is a copy of the second one through a toString round trip, with its own
        // ID and title, so the lesson list is expected to grow from two rows to three.
        added.put(new JSONObject(added.getJSONObject(1).toString()).put("LessonID", 213).put("LessonTitle", "建设工程合同管理"));
        refreshAndRelayout(list, CourseLessonActivity.LoadLesson.class);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }
}
