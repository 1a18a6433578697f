/*
 * Checks how watching a lesson video changes its row in CourseLessonActivity. Watched to the end,
 * the lesson becomes testable; left early, it stays untestable. On a site without tests the row
 * shows as completed and the next lesson's play button is enabled. watch uses CoursesTest.row to
 * find a row by position and state text. It also hands VideoActivity's result back to the lesson
 * screen by hand.
 */
package com.syvera.jspx;

import android.content.Intent;
import android.widget.VideoView;

import com.syvera.jspx.activity.CourseLessonActivity;
import com.syvera.jspx.activity.VideoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest
{
    /**
     * Plays the lesson of the row, to its end or not, and hands the result back.
     */
    static void watch(CourseLessonActivity lessons, int position, String state, boolean toTheEnd) throws Exception
    {
        CoursesTest.row(lessons, position, state).findViewById(R.id.lt_play).performClick();
        Intent play = shadowOf(lessons).getNextStartedActivity();
        VideoActivity video = open(play);
        VideoView player = (VideoView) video.findViewById(R.id.video_view);
        // The player must have been given the VideoUrl of the serialized lesson passed in the
        // intent.
        assertEquals(((com.syvera.jspx.model.Lesson) play.getSerializableExtra("lesson")).VideoUrl, shadowOf(player).getVideoURIString());
        if (toTheEnd)
            shadowOf(player).getOnCompletionListener().onCompletion(null);
        video.finish();
        // Robolectric does not deliver activity results itself, so the finished VideoActivity's
        // result code and intent are passed to receiveResult.
        shadowOf(lessons).receiveResult(play, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
    }

    @Test
    public void aLessonWatchedToItsEndBecomesTestable() throws Exception
    {
        startStandIn();
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.20:8095", "wangwu", "abc123", false);
        watch(lessons, 0, "该课时未完成学习，请开始或继续进行学习", true);

        assertTrue(CoursesTest.row(lessons, 0, "该课时已完成学习但未通过考试，请进行考试").findViewById(R.id.lt_test).isEnabled());
    }

    @Test
    public void aLessonLeftEarlyStaysUntestable() throws Exception
    {
        startStandIn();
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.20:8095", "wangwu", "abc123", false);
        watch(lessons, 0, "该课时未完成学习，请开始或继续进行学习", false);

        assertFalse(CoursesTest.row(lessons, 0, "该课时未完成学习，请开始或继续进行学习").findViewById(R.id.lt_test).isEnabled());
    }

    @Test
    public void onASiteWithoutTestsTheServerCompletesAWatchedLesson() throws Exception
    {
        startStandIn();
        CourseLessonActivity lessons = CoursesTest.lessons("203.0.113.10:8066", "360101199001011234", "123456", true);
        watch(lessons, 0, "该课时未完成学习，请开始或继续进行学习", true);

        // Looks up the first row by its completed state text; the returned row is not used.
        CoursesTest.row(lessons, 0, "完成学习，可随意学习");
        // After the first lesson is completed, the second lesson's play button is enabled.
        assertTrue(CoursesTest.row(lessons, 1, "该课时未完成学习，请开始或继续进行学习").findViewById(R.id.lt_play).isEnabled());
    }
}
