/*
 * Shows one news item in a WebView. onCreate reads the item id from the launching intent and sets
 * up the title bar and the WebView. onPostCreate starts a LoadNewsDetails thread, which requests
 * the item by id, parses the JSON reply into the shared news field and posts back to the main
 * thread. There the title and body are wrapped in a small HTML page and loaded. Network errors
 * become toasts posted the same way, touches pass through a SwipeBackController first, and resume
 * and pause are reported to the analytics agent.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.News;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.TitleView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends AppCompatActivity {
    private Dialog loadingDialog;
    private TitleView titleView;
    /**
     * Created while the activity is constructed on the main thread, so every runnable the loader
     * posts here runs on the UI thread, where the WebView and toasts may be touched.
     */
    private Handler mHandler = new Handler();
    private WebView webview_home;
    /**
     * Written by the loader thread and read only inside the runnable it posts afterward; it stays
     * null if the request or parsing fails, and that runnable then does nothing.
     */
    private News news = null;
    private int newsId;
    private SwipeBackController swipeBackController;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(NewsDetailsActivity.this);
        setContentView(R.layout.activity_news_details);
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, and 0 is then sent as the requested Id.
        newsId = intent.getIntExtra("newsId", 0);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview_home = (WebView) findViewById(R.id.webview_news_ditails);
        WebSettings webSettings = webview_home.getSettings();

        // Single-column layout, together with wide viewport and overview mode, fits the page to
        // the screen width, and LARGEST scales the text up.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webview_home.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        // Both the color and the background drawable's alpha are cleared, so whatever lies behind
        // the WebView shows through.
        webview_home.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A new loader thread starts on every onPostCreate, so a recreated activity fetches the
        // item again.
        LoadNewsDetails loadNews = new LoadNewsDetails(newsId);
        loadNews.start();

    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the title bar's back button, so leaving always plays
        // the slide-out-to-right animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    public void Toast(String msg) {
        Toast.makeText(NewsDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the swipe controller consumes the event it returns true, and no view in the window
        // receives it.
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }




    public class LoadNewsDetails extends Thread {
        /**
         * Copied from the activity field when the thread is built; the request uses this copy.
         */
        int newsId = 0;

        public LoadNewsDetails(int newsId) {
            this.newsId = newsId;
        }

        @Override
        public void run() {

            String data = null;
            // On IOException or HttpException, data stays null and the error is toasted on the UI
            // thread; execution still falls through to the parse check and the final post below.
            try {

                // The query is "Id=" followed by the number, for example Id=42 for newsId 42.
                data = Network.Http(AppConstants.NEWSHOST,
                        "/Handler/NewsDetailsHandler.ashx", true, "Id="
                                + newsId, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (final HttpException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }

            // A null or empty body skips parsing, so news keeps whatever it already held, which is
            // null on the first load.
            if (data != null && !data.equals("")) {
                try {
                    // The opt getters give 0 or "" for missing keys, so a partial object still
                    // yields a News with defaults; only malformed JSON text reaches the catch.
                    JSONObject temp = new JSONObject(data);
                    if (temp != null) {
                        news = new News();
                        news.News_Id = temp.optInt("News_Id");
                        news.Category_Id = temp.optInt("Category_Id");
                        news.News_AreaCode = temp.optInt("News_AreaCode");
                        news.News_Title = temp.optString("News_Title");
                        news.News_Author = temp.optString("News_Author");
                        news.News_Content = temp.optString("News_Content");
                        news.News_State = temp.optInt("News_State");
                        news.News_IP = temp.optString("News_IP");
                        news.News_ImgUrl = temp.optString("News_ImgUrl");
                        news.DeptId = temp.optInt("DeptId");
                        news.Person_TypeID = temp.optString("Person_TypeID");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Posted even after a failure so the UI step always runs; it loads nothing when news
            // is null.
            mHandler.post(new Runnable() {
                public void run() {
                    if (news != null) {
                        // The title is HTML-escaped so characters such as < show literally, while
                        // News_Content is inserted as markup so its formatting renders; the base
                        // URL gives relative links and images in the content a host to resolve
                        // against.
                        webview_home
                                .loadDataWithBaseURL(
                                        "http://training.example/",
                                        " <!doctype html><html><head><meta charset=\"utf-8\"><title>示例机构</title></head><body style=\"  \">"
                                                + "<div id=\"main\" class=\"main\">"
                                                + "<div id=\"title\" style=\"margin: 20px; text-align:center; font-size:1.5em;\">"
                                                + TextUtils.htmlEncode(news.News_Title)
                                                + "</div>"
                                                + "<div id=\"detail\" style=\"margin: 20px;\">"
                                                + news.News_Content
                                                + "</div>"
                                                + "</div>" + "</body></html>",
                                        "text/html", "utf-8", null);
                    }
                }
            });
        }
    }

}
