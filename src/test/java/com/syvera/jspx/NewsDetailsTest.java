/*
 * Opens NewsDetailsActivity directly with newsId and title extras and checks what it loads from
 * standIn. A known id puts the article title and HTML body into the page through
 * loadDataWithBaseURL. An unknown id shows a not-found toast.
 */
package com.syvera.jspx;

import android.content.Intent;

import com.syvera.jspx.activity.NewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailsTest extends AppTest
{
    private NewsDetailsActivity article(int newsId)
    {
        Intent intent = new Intent().putExtra("newsId", newsId).putExtra("title", "通知");
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
    }

    /**
     * The layout holds a com.tencent.smtt.sdk.WebView; its getView is cast to the platform WebView
     * so Robolectric's ShadowWebView can report the last loaded data.
     */
    static android.webkit.WebView webView(android.app.Activity activity)
    {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webview_news_ditails)).getView();
    }

    @Test
    public void theArticleShowsItsTitleAndContent() throws Exception
    {
        startStandIn();
        ShadowWebView web = shadowOf(webView(article(116)));

        // The content arrives after setup, so the test waits until a loadDataWithBaseURL call has
        // been recorded.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("关于2026年第五批统一考试报名的通知"));
        assertTrue(html.contains("<p>报名时间：12月1日至12月15日。</p>"));
    }

    @Test
    public void anArticleTheSiteDoesNotHaveIsReportedNotFound() throws Exception
    {
        startStandIn();
        // An id with no article in the data; only the toast is checked.
        article(999);

        waitForToast("未找到");
    }
}
