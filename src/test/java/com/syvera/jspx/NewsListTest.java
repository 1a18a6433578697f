/*
 * Exercises NewsListActivity opened from a home shortcut. The first page of ten items comes newest
 * first. Dragging up at the list end loads more, dragging down at the top refreshes, and tapping a
 * row opens the article. The second test joins the LoadNewsList task to check a relayout and a tap
 * while a load is pending or has failed. The third adds an undated item to standIn's News data.
 */
package com.syvera.jspx;

import android.content.Intent;
import android.widget.ListView;

import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.NewsDetailsActivity;
import com.syvera.jspx.activity.NewsListActivity;
import com.syvera.jspx.model.News;
import com.syvera.jspx.widget.MaterialRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsListTest extends AppTest
{
    /**
     * The list of the shortcut button, once it shows its first items.
     */
    private static NewsListActivity newsList(int button, int count) throws Exception
    {
        MainActivity main = launch();
        click(main, button);
        NewsListActivity news = openNext(main);
        ListView list = (ListView) news.findViewById(R.id.listView);
        // The adapter may be absent until the first load, hence the null check before the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return news;
    }

    @Test
    public void theListLoadsNewestFirstLoadsMoreAtTheEndRefreshesAndOpensAnItem() throws Exception
    {
        startStandIn();
        NewsListActivity news = newsList(R.id.lt_button9, 10);
        ListView list = (ListView) news.findViewById(R.id.listView);
        assertEquals("关于2026年第四批现场专业人员考试合格人员的公示", ((News) list.getAdapter().getItem(0)).News_Title);

        MaterialRefreshLayout layout = (MaterialRefreshLayout) news.findViewById(R.id.swipeRefreshLayout);
        // setSelection(9) brings the tenth, last loaded item into view and the frame lays the list
        // out, so the drag from y 300 up to 60 pulls past the end.
        list.setSelection(9);
        nextFrame();
        drag(layout, 100, 300, 100, 60);
        // The second page adds two items, 10 to 12, and the next assertion shows twelve is all
        // this category holds.
        waitFor(() -> list.getAdapter().getCount() == 12);
        drag(layout, 100, 300, 100, 60);
        // settle lets pending work finish, so an unchanged count shows no further page was added.
        settle();
        assertEquals("the last page loads no more", 12, list.getAdapter().getCount());
        list.setSelection(0);
        nextFrame();
        drag(layout, 100, 60, 100, 300);
        // A downward drag at the top refreshes, replacing the twelve items with the first page of
        // ten.
        waitFor(() -> list.getAdapter().getCount() == 10);

        list.performItemClick(null, 3, 3);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        // The started intent carries the News_Id of the tapped row, not its position.
        assertEquals(((News) list.getAdapter().getItem(3)).News_Id, article.getIntExtra("newsId", 0));
    }

    @Test
    public void whileALoadRunsTheListKeepsWhatItShows() throws Exception
    {
        startStandIn();
        NewsListActivity news = newsList(R.id.lt_button9, 10);
        ListView list = (ListView) news.findViewById(R.id.listView);
        MaterialRefreshLayout layout = (MaterialRefreshLayout) news.findViewById(R.id.swipeRefreshLayout);

        // The next page has arrived but is not yet on screen: a layout, as when the list is
        // resized, still finds what the list shows
        list.setSelection(9);
        nextFrame();
        drag(layout, 100, 300, 100, 60);
        join(NewsListActivity.LoadNewsList.class);
        // Shrinking the list by one pixel forces a layout while the page is pending; the count
        // must still reach 12 afterwards.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // A refresh that fails: an item tapped meanwhile still opens
        standIn.stop();
        standIn = null;
        list.setSelection(0);
        nextFrame();
        drag(layout, 100, 60, 100, 300);
        join(NewsListActivity.LoadNewsList.class);
        // The id is read from the rows still shown before the tap, and the started intent must
        // carry that same id.
        int id = ((News) list.getAdapter().getItem(3)).News_Id;
        list.performItemClick(null, 3, 3);
        assertEquals(id, shadowOf(news).getNextStartedActivity().getIntExtra("newsId", 0));
    }

    @Test
    public void anItemWithoutADateIsListed() throws Exception
    {
        startStandIn();
        // Appends a category 2 item without News_ReleaseDate, which the lt_button10 list shows as
        // its third item with an empty date string.
        standIn.data().getJSONArray("News").put(new JSONObject().put("News_Id", 118).put("Category_Id", 2)
                .put("News_Title", "施工现场安全检查要点").put("News_Author", "培训中心").put("News_Content", "<p>要点</p>"));
        ListView list = (ListView) newsList(R.id.lt_button10, 3).findViewById(R.id.listView);

        assertEquals("", ((News) list.getAdapter().getItem(2)).News_ReleaseDate);
    }
}
