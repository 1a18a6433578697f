/*
 * Shows a screen with two choice buttons; each one writes a server host and port into the shared
 * static AppConstants.HOST field and then opens LoginActivity with the boolean extra "hideexam"
 * set to true. The title text comes from the launching intent's "title" extra, and the title bar's
 * back control calls finish(). Leaving and each forward launch both use the same slide animation
 * pair. All touch input first passes through a SwipeBackController.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.CertificateClass;
import com.syvera.jspx.view.TitleView;

public class SelectcalssActivity2 extends AppCompatActivity implements View.OnClickListener {
    private SwipeBackController swipeBackController;
    private TitleView titleView;
    private CertificateClass[] certificateClass = null;

    private Button button1;
    private Button button2;

    private Dialog loadingDialog;
    private ScrollView scrollView;
    private LinearLayout lt_class;
    private Handler mHandler = new Handler();
    private String content;
    private String titlename="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_selectclass2);
        Intent intent =getIntent();
        // getStringExtra returns null when the caller left out "title", so the empty default is
        // replaced and the title view then receives null.
        titlename=intent.getStringExtra("title");
        content=intent.getStringExtra("content");
        // Must be created before any touch arrives, because dispatchTouchEvent calls it without a
        // null check.
        swipeBackController = new SwipeBackController(this);

        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish() below, so the back control also gets the
                // slide-out animation.
                finish();
            }
        });
        titleView.getTitleTv().setText(titlename);
        lt_class= (LinearLayout) findViewById(R.id.lt_class);
        scrollView= (ScrollView) findViewById(R.id.scrollview);
        button1 = (Button) findViewById(R.id.btn_class1);
        button1.setOnClickListener(this);

        button2 = (Button) findViewById(R.id.btn_class2);
        button2.setOnClickListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this animation pair replaces the default closing
        // transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * 滑动返回
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuit: when the swipe controller reports the event as handled, normal dispatch
        // is skipped and child views such as the buttons never receive it. Otherwise the event
        // flows as usual.
        return swipeBackController.processEvent(ev) || super.dispatchTouchEvent(ev);
    }
    public void Toast(String msg){
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_class1:
                // HOST is static and shared, so this choice stays in effect for anything that
                // reads it later, until another selection overwrites it. It is assigned before
                // startActivity so the value is already in place when LoginActivity starts.
                AppConstants.HOST="203.0.113.10:8066";
                Intent intent = new Intent(SelectcalssActivity2.this, LoginActivity.class);
                // Both buttons here pass true. They differ only in the port written to HOST.
                intent.putExtra("hideexam", true);
                startActivity(intent);
                // Animates the forward move into LoginActivity. This screen is not finished, so it
                // stays on the back stack.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.btn_class2:
                AppConstants.HOST="203.0.113.10:8067";
                Intent intent2 = new Intent(SelectcalssActivity2.this, LoginActivity.class);
                intent2.putExtra("hideexam", true);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
        }
    }
    public void onResume() {
        super.onResume();
        // The analytics agent's onResume call is paired with the onPause call below on every
        // resume and pause of this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
