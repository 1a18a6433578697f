/*
 * Opens the discipline search from a home shortcut, picks a batch and a second filter from
 * single-choice dialogs, and checks the paged rows, the loading of the next page on scroll, and
 * reset. The helper waits for the loading dialog that opens with the screen to close before any
 * tap.
 */
package com.syvera.jspx;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syvera.jspx.activity.DisciplineActivity;
import com.syvera.jspx.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class DisciplineTest extends AppTest
{
    private DisciplineActivity discipline() throws Exception
    {
        startStandIn();
        MainActivity main = launch();
        click(main, R.id.lt_button13);
        DisciplineActivity discipline = openNext(main);
        // The dialog is captured right after the screen opens, so the wait ends when that loading
        // dialog hides and not on a later dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return discipline;
    }

    @Test
    public void aSearchListsTheBatchsRecordsAndScrollingLoadsTheNextPage() throws Exception
    {
        DisciplineActivity discipline = discipline();
        click(discipline, R.id.et_kspc);
        choose(0);
        click(discipline, R.id.et_dkwj);
        choose(1);
        click(discipline, R.id.btn_search);

        LinearLayout rows = (LinearLayout) discipline.findViewById(R.id.lt_class);
        // The first page brings twenty rows; scrolling to the end adds two more, for twenty-two.
        waitFor(() -> rows.getChildCount() == 20);
        assertEquals("刘一", text(rows.getChildAt(0), R.id.tv_name));

        nextFrame();
        ScrollView scroll = (ScrollView) discipline.findViewById(R.id.sv_view);
        // Scrolls so the bottom of the content meets the bottom of the scroll view; the nextFrame
        // before it gives the views their sizes, without which both heights would be zero.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // The host draws no frames: the scroll change reaches the observer as the next drawn frame would hand it on.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> rows.getChildCount() == 22);
        assertEquals("罗婷", text(rows.getChildAt(21), R.id.tv_name));

        click(discipline, R.id.btn_reset);
        assertEquals(0, rows.getChildCount());
        assertEquals("", text(discipline.getWindow().getDecorView(), R.id.et_kspc));
    }

    @Test
    public void aSearchNeedsABatch() throws Exception
    {
        DisciplineActivity discipline = discipline();
        // With no batch chosen, search only shows a toast asking for one.
        click(discipline, R.id.btn_search);

        waitForToast("请选择考试批次");
    }
}
