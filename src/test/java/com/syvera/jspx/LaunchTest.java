package com.syvera.jspx;

import android.support.v4.view.ViewPager;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.convenientbanner.ConvenientBanner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest
{
    @Test
    public void withNoServerTheHomeTabOpensWithItsLocalBannerAndShortcuts() throws Exception
    {
        MainActivity main = launch();

        ViewPager banner = ((ConvenientBanner) main.findViewById(R.id.convenientBanner)).getViewPager();
        assertEquals(5, banner.getAdapter().getCount());
        for (int i = 1; i <= 16; i++)
            assertTrue(main.findViewById(HomeIds.shortcut(i)).isShown());
    }
}
