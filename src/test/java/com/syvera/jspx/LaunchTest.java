/*
 * Checks the app's start: without a server the home tab shows five local banner pages and all
 * sixteen shortcut buttons; with one, the first-open flag and the day of use are stored; a
 * maintenance flag from the server ends the welcome screen without opening another.
 */
package com.syvera.jspx;

import android.app.Application;
import android.support.v4.view.ViewPager;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.WelcomActivity;
import com.syvera.jspx.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest
{
    @Test
    public void withNoServerTheHomeTabOpensWithItsLocalBannerAndShortcuts() throws Exception
    {
        MainActivity main = launch();

        ViewPager banner = ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager();
        assertEquals(5, banner.getAdapter().getCount());
        // The sixteen button IDs are looked up by name on R.id through reflection, lt_button1 to
        // lt_button16.
        for (int i = 1; i <= 16; i++)
            assertTrue(main.findViewById(R.id.class.getField("lt_button" + i).getInt(null)).isShown());
    }

    @Test
    public void theFirstOpenAndTheDaysUseAreReported() throws Exception
    {
        startStandIn();
        launch();

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SpUtils.getBoolean(app, "first_open1"));
        // The stored day is year × 1000 + day of the year, so each day of use gets its own value
        // and later days give larger ones.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SpUtils.getInt(app, "ACTIVEDATE"));
    }

    @Test
    public void aMaintenanceNoticeClosesTheApp() throws Exception
    {
        startStandIn();
        // Set before the welcome screen is built, so its first request already sees the flag.
        standIn.data().getJSONObject("Manage").put("IsClosed", 1);
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();

        press(dialog("系统升级维护中，请稍后再试。"), OK);

        waitFor(welcome::isFinishing);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
