/*
 * Shows a screen with two choice buttons. Each one stores a different port on the same server
 * address in the shared static AppConstants.HOST field, then opens LoginActivity with the boolean
 * extra "hideexam" set to false. The title bar shows the intent's "title" extra, and its back
 * control calls the overridden finish(). That finish() plays the slide-out animation. Touch events
 * are offered to a SwipeBackController before the normal view dispatch.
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

public class SelectcalssActivity3 extends AppCompatActivity implements View.OnClickListener {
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
        setContentView(R.layout.activity_selectclass3);
        Intent intent =getIntent();
        // A missing "title" extra yields null here rather than keeping the "" default, and that
        // null is what the title view gets.
        titlename=intent.getStringExtra("title");
        content=intent.getStringExtra("content");
        // Must be built before the first touch event, since dispatchTouchEvent uses it directly.
        swipeBackController = new SwipeBackController(this);

        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the overridden finish(), so pressing back also plays the exit
                // animation.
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
        // Runs after super.finish() so this pair overrides the default closing transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * 滑动返回
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When processEvent returns true, super.dispatchTouchEvent is not called at all, so a
        // swipe it claims never reaches the buttons or the scroll view.
        return swipeBackController.processEvent(ev) || super.dispatchTouchEvent(ev);
    }
    public void Toast(String msg){
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_class1:
                // Static shared state: whatever is written here remains in force after this screen
                // is gone, until another selection overwrites it. It is set before startActivity
                // so LoginActivity starts with the new host.
                AppConstants.HOST="203.0.113.20:8095";
                Intent intent = new Intent(SelectcalssActivity3.this, LoginActivity.class);
                // Both choices on this screen send false. Only the port written to HOST tells them
                // apart.
                intent.putExtra("hideexam", false);
                startActivity(intent);
                // Plays the slide transition into LoginActivity. This activity is not finished, so
                // going back returns here.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.btn_class2:
                AppConstants.HOST="203.0.113.20:8089";
                Intent intent2 = new Intent(SelectcalssActivity3.this, LoginActivity.class);
                intent2.putExtra("hideexam", false);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
        }
    }
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below; both calls must run on every resume and pause
        // for the analytics session to be bracketed.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
