/*
 * Shows a screen with four choice buttons that all point AppConstants.HOST at the same server and
 * port. They differ only in the string written to the shared static AppConstants.proid, from "1"
 * to "4". After both statics are set, each button opens LoginActivity with the boolean extra
 * "hideexam" set to false, using the same slide animation used when this screen closes. The title
 * text comes from the intent's "title" extra. Touches go to a SwipeBackController before normal
 * dispatch.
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

public class SelectcalssActivity4 extends AppCompatActivity implements View.OnClickListener {
    private SwipeBackController swipeBackController;
    private TitleView titleView;
    private CertificateClass[] certificateClass = null;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;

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
        setContentView(R.layout.activity_selectclass4);
        Intent intent =getIntent();
        // getStringExtra gives null when "title" was not supplied, overwriting the "" default
        // before it reaches the title view.
        titlename=intent.getStringExtra("title");
        content=intent.getStringExtra("content");
        // Needed before the first touch, because dispatchTouchEvent calls it unconditionally.
        swipeBackController = new SwipeBackController(this);

        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the overridden finish(), so the back control gets the same slide-out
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

        button3 = (Button) findViewById(R.id.btn_class3);
        button3.setOnClickListener(this);

        // All four buttons share this activity as their listener. onClick tells them apart by view
        // id, so each id used in the layout needs a matching case there.
        button4 = (Button) findViewById(R.id.btn_class4);
        button4.setOnClickListener(this);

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
        // Placed after super.finish() so this animation pair replaces the default close
        // transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * 滑动返回
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the swipe controller claims the event, normal dispatch is skipped and the four
        // buttons never see it. Otherwise touches reach them as usual.
        return swipeBackController.processEvent(ev) || super.dispatchTouchEvent(ev);
    }
    public void Toast(String msg){
        Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_class1:
                // Every case writes the same HOST value. Only proid changes, so both statics are
                // written on each tap, and whichever button was tapped last decides both.
                AppConstants.HOST="203.0.113.20:8095";
                // proid is a String field. For example, tapping the third button leaves HOST at
                // the shared address and proid at "3" when LoginActivity starts.
                AppConstants.proid="1";
                Intent intent = new Intent(SelectcalssActivity4.this, LoginActivity.class);
                // All four choices pass false for "hideexam".
                intent.putExtra("hideexam", false);
                startActivity(intent);
                // Animates the move into LoginActivity. This screen is kept on the back stack, so
                // returning here allows another choice, which overwrites both statics.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.btn_class2:
                AppConstants.HOST="203.0.113.20:8095";
                AppConstants.proid="2";
                Intent intent2 = new Intent(SelectcalssActivity4.this, LoginActivity.class);
                intent2.putExtra("hideexam", false);
                startActivity(intent2);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.btn_class3:
                AppConstants.HOST="203.0.113.20:8095";
                AppConstants.proid="3";
                Intent intent3 = new Intent(SelectcalssActivity4.this, LoginActivity.class);
                intent3.putExtra("hideexam", false);
                startActivity(intent3);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.btn_class4:
                AppConstants.HOST="203.0.113.20:8095";
                // The fourth choice follows the same order as the others: set HOST, set proid,
                // then start LoginActivity. The statics are written before the launch, so they are
                // in place when it begins.
                AppConstants.proid="4";
                Intent intent4 = new Intent(SelectcalssActivity4.this, LoginActivity.class);
                intent4.putExtra("hideexam", false);
                startActivity(intent4);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
        }
    }
    public void onResume() {
        super.onResume();
        // Paired with the analytics onPause call below so every visible period of this screen is
        // bracketed by matching calls.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
