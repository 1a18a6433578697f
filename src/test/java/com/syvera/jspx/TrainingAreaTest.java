package com.syvera.jspx;

import android.view.View;

import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.MineFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
