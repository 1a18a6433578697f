/*
 * Checks the swipe-back gesture on NewsListActivity. A rightward drag that starts mid-screen
 * leaves it open, while one starting at x 5 near the left edge finishes it.
 */
package com.syvera.jspx;

import android.view.View;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.NewsListActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SwipeBackTest extends AppTest
{
    @Test
    public void aRightSwipeFromTheLeftEdgeClosesTheScreenAndOneFromTheMiddleDoesNot() throws Exception
    {
        MainActivity main = launch();
        click(main, R.id.lt_button10);
        NewsListActivity news = openNext(main);
        View window = news.getWindow().getDecorView();

        drag(window, 150, 200, 310, 200);
        assertFalse(news.isFinishing());
        // Same rightward direction with a small vertical drift from 200 to 210; the start point is
        // the difference that matters.
        drag(window, 5, 200, 250, 210);
        assertTrue(news.isFinishing());
    }
}
