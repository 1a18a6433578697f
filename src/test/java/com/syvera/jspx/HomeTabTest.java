/*
 * Checks the home tab: with the server, its three menu groups and banner; without it, the five
 * local banner pages after the fragment's view is rebuilt; and a back press that needs a second
 * press to leave.
 */
package com.syvera.jspx;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.convenientbanner.ConvenientBanner;
import com.syvera.jspx.fragment.HomeFragment;
import com.syvera.jspx.model.ActionModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTabTest extends AppTest
{
    @Test
    public void theHomeTabShowsTheServersMenusAndBanner() throws Exception
    {
        startStandIn();
        MainActivity main = launch();
        // menulayout1 becoming visible marks the point where the server's menus have been applied.
        waitFor(() -> main.findViewById(R.id.menulayout1).getVisibility() == View.VISIBLE);

        GridView menu1 = (GridView) main.findViewById(R.id.gv_menu1);
        assertEquals(8, menu1.getAdapter().getCount());
        assertEquals("八大员", ((ActionModel) menu1.getAdapter().getItem(0)).Title);
        // The eighth and last entry of the first menu is the "more" entry.
        assertEquals("更多", ((ActionModel) menu1.getAdapter().getItem(7)).Title);
        assertEquals(3, ((GridView) main.findViewById(R.id.gv_menu2)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.menulayout3).isShown());
        assertEquals(2, ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager().getAdapter().getCount());
        // Menu icons arrive later; nextFrame lays the grid out so its first child exists before
        // its image is checked.
        waitFor(() -> {
            nextFrame();
            return menu1.getChildCount() > 0 && ((ImageView) menu1.getChildAt(0).findViewById(R.id.menu_image)).getDrawable() != null;
        });
    }

    @Test
    public void aHomeViewMadeAgainKeepsItsFiveLocalPages() throws Exception
    {
        MainActivity main = launch();
        HomeFragment home = fragment(main, HomeFragment.class);
        // Detaching and attaching the fragment destroys and remakes its view; without a server the
        // banner must come back with its five local pages.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();

        assertEquals(5, ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager().getAdapter().getCount());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception
    {
        MainActivity main = launch();

        // The back key ends in finish(); Robolectric's own onBackPressed skips the app's override.
        main.finish();
        // The first finish only shows the toast and leaves the screen open; the second one
        // finishes it.
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        main.finish();
        assertTrue(main.isFinishing());
    }
}
