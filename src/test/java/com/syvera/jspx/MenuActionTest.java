/*
 * Checks that each kind of home-menu entry starts the screen it names, with the extras that screen
 * needs. Entries are reached by tapping positions in the gv_menu1 grid and by clicking banner
 * pages. The "more" entry opens AllActionActivity, which lists the whole menu, and its items open
 * the same targets. assertOpens compares only the component class, so each tap checks its extras
 * separately.
 */
package com.syvera.jspx;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.syvera.jspx.activity.AllActionActivity;
import com.syvera.jspx.activity.LoginActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.NewsDetailsActivity;
import com.syvera.jspx.activity.NewsListActivity;
import com.syvera.jspx.activity.SelectcalssActivity;
import com.syvera.jspx.activity.WebViewActivity;
import com.syvera.jspx.convenientbanner.ConvenientBanner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuActionTest extends AppTest
{
    /**
     * Compares the class name of the intent's explicit component; an intent without a component
     * makes getComponent return null and fails here with a NullPointerException.
     */
    private static void assertOpens(Class<?> screen, Intent intent)
    {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void eachActionTypeOpensWhatItNames() throws Exception
    {
        MainActivity main = home();

        Intent select = tap(main, R.id.gv_menu1, 0);
        assertOpens(SelectcalssActivity.class, select);
        assertEquals("八大员", select.getStringExtra("title"));
        assertTrue(select.getBooleanExtra("hideexam", false));
        // The content extra must mention the host string of the first class site.
        assertTrue(select.getStringExtra("content").contains("203.0.113.10:8066"));

        Intent login = tap(main, R.id.gv_menu1, 4);
        assertOpens(LoginActivity.class, login);
        // Tapping this entry switches AppConstants.HOST, and the change is visible right after the
        // tap.
        assertEquals("203.0.113.20:8089", AppConstants.HOST);

        Intent newsList = tap(main, R.id.gv_menu1, 6);
        assertOpens(NewsListActivity.class, newsList);
        assertEquals(10, newsList.getIntExtra("categryid", 0));

        // The banner's pages are children of the ConvenientBanner's view pager; the first page is
        // an article, so its click starts NewsDetailsActivity with its news id.
        ViewPager banner = ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager();
        banner.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertOpens(NewsDetailsActivity.class, article);
        assertEquals(116, article.getIntExtra("newsId", 0));

        // Moves to the second page and lets one frame pass before clicking it, so the click
        // reaches a page the pager has brought in.
        banner.setCurrentItem(1);
        nextFrame();
        banner.getChildAt(1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertOpens(WebViewActivity.class, page);
        assertEquals("http://203.0.113.30/pages/guide.html", page.getStringExtra("url"));

        // This entry opens no screen and shows its text as a toast instead, so the returned intent
        // is ignored.
        tap(main, R.id.gv_menu3, 1);
        waitForToast("周一至周五 9:00–17:00");
    }

    @Test
    public void moreListsTheWholeMenuAndOpensItsEntries() throws Exception
    {
        MainActivity main = home();

        AllActionActivity all = open(tap(main, R.id.gv_menu1, 7));
        GridView grid = (GridView) all.findViewById(R.id.gv_action);
        // The full menu holds 10 entries: position 8 is the web page entry and position 0 the
        // class list.
        assertEquals(10, grid.getAdapter().getCount());

        // performItemClick with a null view still reaches the grid's item listener with position
        // and id 8.
        grid.performItemClick(null, 8, 8);
        Intent web = shadowOf(all).getNextStartedActivity();
        assertOpens(WebViewActivity.class, web);
        assertEquals("http://203.0.113.30/pages/guide.html", web.getStringExtra("url"));
        grid.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(all).getNextStartedActivity().getStringExtra("content"));
    }
}
