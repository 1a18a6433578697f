/*
 * Checks MainActivity2 on two sites. The exam tab is visible where the login passes false and gone
 * where it passes true, and the mine tab opens. The second test recreates the area. It then checks
 * that the first course in StudyFragment still starts its screen with hideexam true.
 */
package com.syvera.jspx;

import android.view.View;
import android.widget.ListView;

import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.MineFragment;
import com.syvera.jspx.fragment.StudyFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrainingAreaTest extends AppTest
{
    @Test
    public void theExamTabShowsOnlyOnSitesWithExams() throws Exception
    {
        startStandIn();
        MainActivity2 withExams = login("203.0.113.20:8095", "wangwu", "abc123", false);
        assertEquals(View.VISIBLE, withExams.findViewById(R.id.navigation_exam).getVisibility());
        click(withExams, R.id.navigation_mine);
        assertTrue(fragment(withExams, MineFragment.class).getView().isShown());

        MainActivity2 withoutExams = login("203.0.113.10:8066", "360101199001011234", "123456", true);
        assertEquals(View.GONE, withoutExams.findViewById(R.id.navigation_exam).getVisibility());
    }

    @Test
    public void theCoursesOfASiteWithoutExamsStaySoWhenTheScreenIsMadeAgain() throws Exception
    {
        startStandIn();
        // area returns the controller rather than the activity so the test can call recreate;
        // after it, area.get() is the new instance.
        ActivityController<MainActivity2> area = area("203.0.113.10:8066", "360101199001011234", "123456", true);
        area.recreate();

        ListView courses = (ListView) fragment(area.get(), StudyFragment.class).getView().findViewById(R.id.listView);
        // Courses load after recreation, and the adapter may be null until then.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
        courses.performItemClick(null, 0, 0);
        assertTrue(shadowOf(area.get()).getNextStartedActivity().getBooleanExtra("hideexam", false));
    }
}
