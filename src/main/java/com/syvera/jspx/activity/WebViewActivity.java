/*
 * Shows one web page in the SDK's WebView with JavaScript enabled, plus a bridge that lets the
 * page open further pages in new instances of this same activity. The URL and title come from the
 * launching intent; the WebViewClient keeps navigation inside the view, shows a loading dialog for
 * each page and injects the JavaScript helpers when a page finishes. Touch events go to the
 * SwipeBackController first and reach normal dispatch only when it does not consume them.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.view.LoadingDialogUtils;
import com.syvera.jspx.view.TitleView;

public class WebViewActivity extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    private WebView webview_home;
    private TitleView titleView;
    /**
     * Holds the dialog of the page currently loading; it is replaced on every page start.
     */
    private Dialog loadingDialog = null;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_news_details);
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        Intent intent=getIntent();
        // Both extras are read without checks; the title goes straight into the title bar.
        String url=intent.getStringExtra("url");
        String titlename=intent.getStringExtra("title");
        titleView.getTitleTv().setText(titlename);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview_home = (WebView) findViewById(R.id.webview_news_ditails);
        webview_home.loadUrl(url);
        webview_home.getSettings().setUseWideViewPort(true);
        webview_home.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview_home.getSettings().setLoadWithOverviewMode(true);
        webview_home.getSettings().setJavaScriptEnabled(true);

        webview_home.getBackground().setAlpha(0);
        WebSettings webSettings = webview_home.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Exposes AndroidtoJs to page scripts under the global name android, which the injected
        // OpenWebView wrapper calls.
        webview_home.addJavascriptInterface(new AndroidtoJs(), "android");
        webview_home.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog != null) // 跳转时前一个页面的对话框
                    loadingDialog.dismiss();
                loadingDialog = LoadingDialogUtils.createLoadingDialog(WebViewActivity.this, "Loading...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //在页面中定义JS方法，OpenWebView 转交给 android 接口
                view.loadUrl("javascript:window.returnEval = function (msg){eval(msg)}");
                view.loadUrl("javascript:this.OpenWebView = function (msg,msg2){android.OpenWebView(msg,msg2)}");

                // Relies on onPageStarted having run first, so that loadingDialog is set.
                loadingDialog.dismiss();
            }
        });
        webview_home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeBackController.processEvent(event);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every close plays the same slide-out animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Events the controller consumes never reach child views; the rest are dispatched
        // normally.
        if (swipeBackController.processEvent(ev)) return true;
        else
            return super.dispatchTouchEvent(ev);
    }


    /**
     * js与android交互
     **/
    public class AndroidtoJs {
        @JavascriptInterface
        public void OpenWebView(String url, String title) {
            System.out.println(url + "   " + title);
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle reporting to the analytics agent, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
