package com.syvera.jspx;

import android.content.Intent;
import android.widget.ListView;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.NewsDetailsActivity;
import com.syvera.jspx.activity.NewsListActivity;
import com.syvera.jspx.model.News;
import com.syvera.jspx.widget.MaterialRefreshLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsListTest extends AppTest
{
    @Test
    public void theListLoadsNewestFirstLoadsMoreAtTheEndRefreshesAndOpensAnItem() throws Exception
    {
        startStandIn();
        MainActivity main = launch();
        click(main, R.id.lt_button9);
        NewsListActivity news = openNext(main);
        ListView list = (ListView) news.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("关于2026年第四批现场专业人员考试合格人员的公示", ((News) list.getAdapter().getItem(0)).News_Title);

        MaterialRefreshLayout layout = (MaterialRefreshLayout) news.findViewById(R.id.swipeRefreshLayout);
        list.setSelection(9);
        nextFrame();
        drag(layout, 100, 300, 100, 60);
        waitFor(() -> list.getAdapter().getCount() == 12);
        drag(layout, 100, 300, 100, 60);
        settle();
        assertEquals("the last page loads no more", 12, list.getAdapter().getCount());
        list.setSelection(0);
        nextFrame();
        drag(layout, 100, 60, 100, 300);
        waitFor(() -> list.getAdapter().getCount() == 10);

        list.performItemClick(null, 3, 3);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(((News) list.getAdapter().getItem(3)).News_Id, article.getIntExtra("newsId", 0));
    }
}
