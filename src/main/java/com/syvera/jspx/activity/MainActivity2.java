/*
 * Hosts the study, exam and mine fragments behind a bottom navigation bar, under a title bar that
 * shows the title passed in. The exam tab can be hidden. selectStyle hides every fragment through
 * goneFragment, then adds the chosen one on first use or shows it again, and calls its onShow.
 * Touches go to SwipeBackController before normal dispatch, and finish adds a slide animation.
 * When a result with request code SHOW_EXAM comes back as RESULT_OK, the exam fragment is
 * refreshed and a dialog reports the score and whether the exam was passed.
 */
package com.syvera.jspx.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.fragment.ExamFragment;
import com.syvera.jspx.fragment.MineFragment;
import com.syvera.jspx.fragment.StudyFragment;
import com.syvera.jspx.view.TitleView;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to read an exam submission result.
     */
    public static int SHOW_EXAM = 1001;

    private int selectId;
    private ExamFragment examFragment;
    private StudyFragment studyFragment;
    private MineFragment mineFragment;
    private View navigation_lession;
    private View navigation_exam;
    private View navigation_mine;
    private TitleView titleView;
    private String titlename;
    private SwipeBackController swipeBackController;
    /**
     * Boxed Boolean set from the hideexam extra in onCreate. It is passed to StudyFragment and
     * decides whether the exam tab is shown.
     */
    private Boolean hideexam = false;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            return selectStyle(item.getItemId());
        }
    };

    /**
     * Unlike MainActivity, no tab backgrounds are changed here; only fragments are switched. Any
     * id other than the three tabs returns false, which leaves the navigation item unselected.
     */
    private boolean selectStyle(int ID){
        boolean change = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (ID){
            case R.id.navigation_lession:
                selectId = R.id.navigation_lession;
                goneFragment();
                if (studyFragment == null) {
                    // StudyFragment receives hideexam when it is built. That is why onCreate reads
                    // the extra before its first selectStyle call.
                    studyFragment = new StudyFragment(hideexam);
                    ft.add(R.id.FrameAct_FragmentGroup, studyFragment);
                } else {
                    ft.show(studyFragment);
                }
                studyFragment.onShow();
                ft.commitAllowingStateLoss();
                break;
            case R.id.navigation_exam:
                selectId = R.id.navigation_exam;
                goneFragment();
                // The exam fragment is created only when its tab is first chosen, so it stays null
                // until then.
                if (examFragment == null) {
                    examFragment = new ExamFragment();
                    ft.add(R.id.FrameAct_FragmentGroup, examFragment);
                } else {
                    ft.show(examFragment);
                }
                examFragment.onShow();
                ft.commitAllowingStateLoss();
                break;
            case R.id.navigation_mine:
                selectId = R.id.navigation_mine;
                goneFragment();
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.FrameAct_FragmentGroup, mineFragment);
                } else {
                    ft.show(mineFragment);
                }
                mineFragment.onShow();
                ft.commitAllowingStateLoss();
                break;
            default:
                change = false;
        }
        return change;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_main2);
        swipeBackController = new SwipeBackController(this);
        Intent intent = getIntent();
        titlename = intent.getStringExtra("title");
        // Read before selectStyle runs at the end of onCreate, because StudyFragment is built with
        // this value.
        hideexam = intent.getBooleanExtra("hideexam",false);
        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getTitleTv().setText(titlename);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        navigation_lession = findViewById(R.id.navigation_lession);
        navigation_exam = findViewById(R.id.navigation_exam);
        // Only the tab view is hidden. selectStyle itself still accepts the exam id.
        if (hideexam){
            navigation_exam.setVisibility(View.GONE);
        }
        navigation_mine = findViewById(R.id.navigation_mine);

        // The study tab is the start page. Its fragment is created here with the hideexam value
        // already read.
        selectStyle(R.id.navigation_lession);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Overrides dispatchTouchEvent rather than onTouchEvent, so the swipe controller sees
        // every touch before the child views. An event it consumes never reaches them.
        return swipeBackController.processEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Hides every fragment created so far in a transaction of its own. Fragments still null were
     * never added, so they are skipped.
     */
    private void goneFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (studyFragment != null) {
            ft.hide(studyFragment);
        }
        if (examFragment != null) {
            ft.hide(examFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }

        ft.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation plays on every finish, including the title bar's back arrow.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("aa","requestCode:"+requestCode+"  resultCode:"+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only exam results with RESULT_OK are handled. The returning activity's intent supplies
        // Score and IsPassed, and missing values default to 0 and false.
        if (requestCode == SHOW_EXAM && resultCode == Activity.RESULT_OK) {
            int Score = data.getIntExtra("Score", 0);
            boolean IsPassed = data.getBooleanExtra("IsPassed", false);
            // The exam fragment is refreshed before the dialog opens, whether or not the exam was
            // passed.
            examFragment.refresh();
            // Both branches build the same two-button dialog and differ only in the message. Each
            // button has an empty listener, so tapping either one only closes the dialog.
            if (IsPassed) {
                new AlertDialog.Builder(MainActivity2.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("交卷结果").setMessage("恭喜您通过考试，得份:" + Score + "分。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                    //设置一个NegativeButton
                }).show();
            } else {
                new AlertDialog.Builder(MainActivity2.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("交卷结果").setMessage("对不起，您未通过考试，得份:" + Score + "分。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                    //设置一个NegativeButton
                }).show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, so time on this screen is
        // recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
