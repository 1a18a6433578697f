/*
 * Checks how class selection sets AppConstants.HOST and opens LoginActivity. One path is the class
 * list loaded into SelectcalssActivity from the home menu. Others are the fixed lt_button2
 * shortcut and class screens opened from menu entries 1 to 3, each with its own button. Each check
 * reads AppConstants right after the click, so the host is already set when the click returns.
 */
package com.syvera.jspx;

import android.content.Intent;
import android.widget.LinearLayout;

import com.syvera.jspx.activity.LoginActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.SelectcalssActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectClassTest extends AppTest
{
    @Test
    public void aClassOfTheHomeMenusListSetsItsHostAndOpensItsLogin() throws Exception
    {
        MainActivity main = home();
        SelectcalssActivity select = open(tap(main, R.id.gv_menu1, 0));
        LinearLayout classes = (LinearLayout) select.findViewById(R.id.lt_class);
        // Two classes load into lt_class; clicking the first starts the login screen with the
        // class title and both hideexam and isInquiry set.
        waitFor(() -> classes.getChildCount() == 2);

        classes.getChildAt(0).performClick();
        Intent login = shadowOf(select).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("203.0.113.10:8066", AppConstants.HOST);
        assertEquals("江西建设领域现场专业人员", login.getStringExtra("title"));
        assertTrue(login.getBooleanExtra("hideexam", false));
        assertTrue(login.getBooleanExtra("isInquiry", false));
    }

    @Test
    public void theFixedClassScreensSetTheirHosts() throws Exception
    {
        MainActivity main = home();

        click(main, R.id.lt_button2);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("203.0.113.10:8066", AppConstants.HOST);

        // Entry 1 with btn_class2 sets its host and keeps hideexam true in the login intent.
        Intent login = shadowOf(openClass(main, 1, R.id.btn_class2)).getNextStartedActivity();
        assertEquals("203.0.113.10:8067", AppConstants.HOST);
        assertTrue(login.getBooleanExtra("hideexam", false));

        // Entry 2 with btn_class2 is checked only for the host it sets.
        openClass(main, 2, R.id.btn_class2);
        assertEquals("203.0.113.20:8089", AppConstants.HOST);

        login = shadowOf(openClass(main, 3, R.id.btn_class3)).getNextStartedActivity();
        assertEquals("203.0.113.20:8095", AppConstants.HOST);
        // Entry 3 also sets proid; the true default in the next check means hideexam must be
        // present and false for it to pass.
        assertEquals("3", AppConstants.proid);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("hideexam", true));
    }

    /**
     * Opens the screen of the given home menu entry, clicks the given button on it and returns
     * that screen so its next started intent can be read.
     */
    private static android.app.Activity openClass(MainActivity main, int entry, int button) throws Exception
    {
        android.app.Activity select = open(tap(main, R.id.gv_menu1, entry));
        click(select, button);
        return select;
    }
}
