/*
 * Drives the search tab of MainActivity. The user picks a category, for the first category also a
 * post from a dialog list, then types a name and an ID number. The certificate rows added to
 * lt_class are then read. searchTab does the shared setup for the first category. The other tests
 * cover the second category, a missing ID number and a search with no match.
 */
package com.syvera.jspx;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.syvera.jspx.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTest
{
    private MainActivity searchTab() throws Exception
    {
        startStandIn();
        MainActivity main = launch();
        click(main, R.id.navigation_search);
        click(main, R.id.et_cxlb);
        choose(0);
        View post = main.findViewById(R.id.et_gw);
        // The click is repeated inside waitFor until the latest dialog is a showing AlertDialog,
        // as a single click may not bring it up yet.
        waitFor(() -> {
            post.performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        choose(0);
        type(main, R.id.et_xyxm, "张三");
        return main;
    }

    @Test
    public void aSearchShowsTheMatchingCertificate() throws Exception
    {
        MainActivity main = searchTab();
        type(main, R.id.et_sfzh, "360101199001011234");
        click(main, R.id.btn_search);

        LinearLayout result = (LinearLayout) main.findViewById(R.id.lt_class);
        waitFor(() -> result.getChildCount() == 1);
        assertEquals("赣建培2026000123", text(result, R.id.tv_Zsno));
        assertEquals("施工员", text(result, R.id.tv_Zsname));
    }

    @Test
    public void theSecondCategorySearchesWithoutThePostList() throws Exception
    {
        // Opening the tab before standIn is started gives a network error toast; after that, the
        // second category searches without any post chosen.
        MainActivity main = launch();
        click(main, R.id.navigation_search);
        waitForToast("网络错误");

        startStandIn();
        click(main, R.id.et_cxlb);
        choose(1);
        type(main, R.id.et_xyxm, "李四");
        type(main, R.id.et_sfzh, "360101198505052345");
        click(main, R.id.btn_search);

        LinearLayout result = (LinearLayout) main.findViewById(R.id.lt_class);
        waitFor(() -> result.getChildCount() == 1);
        assertEquals("赣建工2026000456", text(result, R.id.tv_Zsno));
    }

    @Test
    public void aSearchNeedsTheIdNumberAndSaysWhenNothingMatches() throws Exception
    {
        MainActivity main = searchTab();
        // No ID number typed: the search is refused with a prompt asking for it.
        click(main, R.id.btn_search);
        waitForToast("请输入身份证号");

        type(main, R.id.et_sfzh, "360101199001019999");
        click(main, R.id.btn_search);
        waitForToast("没有查询到结果！");
    }
}
