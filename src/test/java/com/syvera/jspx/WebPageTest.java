/*
 * Robolectric tests of WebViewActivity, each building it through its full lifecycle from an intent
 * carrying the url and title extras, and reaching its WebView through the NewsDetailsTest.webView
 * helper. The first test checks that the given URL is loaded and that the JavaScript object
 * registered as "android" starts another WebViewActivity through OpenWebView. The second feeds the
 * WebViewClient a redirect and checks that no dialog stays open.
 */
package com.syvera.jspx;

import android.app.Dialog;
import android.content.Intent;

import com.syvera.jspx.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest
{
    @Test
    public void thePageLoadsAndItsOpenWebViewOpensAnotherPage() throws Exception
    {
        Intent intent = new Intent().putExtra("url", "http://203.0.113.30/pages/guide.html").putExtra("title", "在线指南");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(NewsDetailsTest.webView(page));
        assertEquals("http://203.0.113.30/pages/guide.html", web.getLastLoadedUrl());

        ((WebViewActivity.AndroidtoJs) web.getJavascriptInterface("android")).OpenWebView("http://203.0.113.30/pages/apply.html", "报名流程");

        // Robolectric records started intents instead of launching them; this reads the one that
        // OpenWebView issued, whose url and title extras must match its two arguments.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://203.0.113.30/pages/apply.html", next.getStringExtra("url"));
        assertEquals("报名流程", next.getStringExtra("title"));
    }

    @Test
    public void aRedirectLeavesNoLoadingDialogOpen() throws Exception
    {
        Intent intent = new Intent().putExtra("url", "http://203.0.113.30/go").putExtra("title", "在线指南");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView view = NewsDetailsTest.webView(page);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // The page redirects, as the browser reports it
        client.onPageStarted(view, "http://203.0.113.30/go", null);
        // Two starts with only one finish make the redirect, so the loop below requires that this
        // single finish leaves no dialog from either start showing.
        client.onPageStarted(view, "http://203.0.113.30/pages/guide.html", null);
        client.onPageFinished(view, "http://203.0.113.30/pages/guide.html");

        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }
}
