/*
 * Covers the mine tab of MainActivity2 after a login. It checks the profile and exam results built
 * from the account data in standIn, and a profile whose DynamicProfile array is emptied. It also
 * covers the password change and the logout and exit buttons. The mine helper switches the bottom
 * navigation to the tab and returns the MineFragment view, so each test logs in first. Rows appear
 * in the LinearLayouts later, hence the waitFor on child counts before any text is read.
 */
package com.syvera.jspx;

import android.view.View;
import android.widget.LinearLayout;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.MainActivity2;
import com.syvera.jspx.fragment.MineFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MineTest extends AppTest
{
    /**
     * Clicks the mine tab and returns the view of the MineFragment that fragment finds in the
     * given activity.
     */
    private static View mine(MainActivity2 area)
    {
        click(area, R.id.navigation_mine);
        return fragment(area, MineFragment.class).getView();
    }

    @Test
    public void myProfileAndExamResultsShow() throws Exception
    {
        startStandIn();
        View mine = mine(login("203.0.113.20:8089", "zhaoliu", "abc123", false));

        LinearLayout profile = (LinearLayout) mine.findViewById(R.id.scrollView);
        // Four rows, with the name in the first and the registered specialty in the last; the next
        // test gets three rows with DynamicProfile emptied, so the fourth row comes from that
        // array.
        waitFor(() -> profile.getChildCount() == 4);
        assertEquals("赵六", text(profile.getChildAt(0), R.id.textView4));
        assertEquals("注册专业", text(profile.getChildAt(3), R.id.textView2));
        assertEquals("市政公用工程", text(profile.getChildAt(3), R.id.textView4));
        LinearLayout results = (LinearLayout) mine.findViewById(R.id.sv_examresults);
        // One exam result row, showing the course, time, a failed state and the score with the 分
        // suffix.
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("建设工程质量管理", text(results, R.id.tv_coursename));
        assertEquals("2026-11-20 10:00:00", text(results, R.id.tv_examTime));
        assertEquals("不合格", text(results, R.id.tv_passed));
        assertEquals("67分", text(results, R.id.tv_score));
    }

    @Test
    public void aProfileWithoutFurtherEntriesShows() throws Exception
    {
        startStandIn();
        // Replaces the first account's DynamicProfile with an empty array before logging in, so
        // the profile is built without those rows.
        standIn.data().getJSONObject("Sites").getJSONObject("203.0.113.20:8095").getJSONArray("Accounts").getJSONObject(0)
                .put("DynamicProfile", new JSONArray());
        View mine = mine(login("203.0.113.20:8095", "wangwu", "abc123", false));

        LinearLayout profile = (LinearLayout) mine.findViewById(R.id.scrollView);
        waitFor(() -> profile.getChildCount() == 3);
        assertEquals("王五", text(profile.getChildAt(0), R.id.textView4));
    }

    @Test
    public void aPasswordChangeNeedsTheOldPassword() throws Exception
    {
        startStandIn();
        MainActivity2 area = login("203.0.113.20:8095", "wangwu", "abc123", false);
        mine(area);
        // With a wrong old password the change is refused; the new passwords stay in their fields,
        // and the second attempt retypes only the old one.
        type(area, R.id.et_oldpassword, "nope");
        type(area, R.id.et_password, "new456");
        type(area, R.id.et_password2, "new456");
        click(area, R.id.btn_sub);
        waitForToast("原密码错误");

        type(area, R.id.et_oldpassword, "abc123");
        click(area, R.id.btn_sub);
        waitForToast("密码修改成功");
        // A successful change updates AppConstants.password in memory, while the host-keyed
        // PASSWORD preference stays empty.
        assertEquals("new456", AppConstants.password);
        assertEquals("the password stays out of storage", "", SpUtils.getString(area, "PASSWORD_203.0.113.20:8095", ""));
    }

    @Test
    public void logoutLeavesTheAreaAndExitClosesEveryScreen() throws Exception
    {
        startStandIn();
        // MainActivity is launched first so the exit check can see a screen below the training
        // area close as well.
        MainActivity main = launch();
        MainActivity2 area = login("203.0.113.20:8095", "wangwu", "abc123", false);
        mine(area);
        click(area, R.id.btn_logout);
        assertTrue(area.isFinishing());
        // Logout clears LOGINED and stores an empty username for this host rather than removing
        // it; with a null default, a removed key would not match the empty string.
        assertFalse(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "LOGINED"));
        assertEquals("", SpUtils.getString(area, "USERNAME_203.0.113.20:8095", null));

        MainActivity2 again = login("203.0.113.20:8095", "wangwu", "abc123", false);
        mine(again);
        click(again, R.id.btn_exit);
        assertTrue(again.isFinishing());
        // Exit closes both the area and the earlier MainActivity.
        assertTrue(main.isFinishing());
    }
}
