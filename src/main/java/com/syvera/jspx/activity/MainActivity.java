/*
 * Hosts three fragments in one container and switches among them from a bottom navigation bar.
 * Each fragment is created on first selection, then only hidden and shown. selectStyle resets the
 * three tab backgrounds, hides every fragment through goneFragment, then adds or shows the chosen
 * one and calls its onShow. finish is overridden so the first back or close only shows a toast,
 * and a second one within three seconds really finishes. finishActivity with EXIT stamps a press
 * and then finishes, so it exits in one step.
 */
package com.syvera.jspx.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.fragment.ContactFragment;
import com.syvera.jspx.fragment.HomeFragment;
import com.syvera.jspx.fragment.SearchFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code that finishActivity treats as an immediate exit. Any other code is ignored and
     * nothing is finished.
     */
    public static int EXIT = 200;

    private int selectId;
    private HomeFragment homeFragment;
    private SearchFragment searchFragment;
    private ContactFragment contactFragment;
    private View navigation_home;
    private View navigation_search;
    private View navigation_contact;
    /**
     * Time in milliseconds of the last exit attempt. 0 means none yet, which the finish check
     * treats as no recent press.
     */
    long presstime = 0L;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            return selectStyle(item.getItemId());
        }
    };

    /**
     * Returns false for any id other than the three tabs, which tells the navigation view not to
     * mark that item selected. In that case only the backgrounds have been reset.
     */
    private boolean selectStyle(int ID){
        boolean change = true;
        // All three tabs go back to color_main first, so after the switch only the chosen tab
        // carries the background highlight.
        navigation_home.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_main));
        navigation_search.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_main));
        navigation_contact.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.color_main));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (ID){
            case R.id.navigation_home:
                navigation_home.setBackgroundResource(R.color.background);
                selectId = R.id.navigation_home;
                // goneFragment commits its own hide transaction before this one adds or shows, so
                // the fragment shown before is hidden.
                goneFragment();
                // Created only on the first selection and reused after that, so the fragment keeps
                // its state across tab changes.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.FrameAct_FragmentGroup, homeFragment);
                } else {
                    ft.show(homeFragment);
                }
                homeFragment.onShow();
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // is saved. The trade-off is that the change can be lost on restore.
                ft.commitAllowingStateLoss();
                break;
            case R.id.navigation_search:
                navigation_search.setBackgroundResource(R.color.background);
                selectId = R.id.navigation_search;
                goneFragment();
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                    ft.add(R.id.FrameAct_FragmentGroup, searchFragment);
                } else {
                    ft.show(searchFragment);
                }
                searchFragment.onShow();
                ft.commitAllowingStateLoss();
                break;
            case R.id.navigation_contact:
                navigation_contact.setBackgroundResource(R.color.background);
                selectId = R.id.navigation_contact;
                goneFragment();
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    ft.add(R.id.FrameAct_FragmentGroup, contactFragment);
                } else {
                    ft.show(contactFragment);
                }
                contactFragment.onShow();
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
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        navigation_home = findViewById(R.id.navigation_home);
        navigation_search = findViewById(R.id.navigation_search);
        navigation_contact = findViewById(R.id.navigation_contact);
        // Highlights the home tab ahead of selectStyle, which resets all backgrounds and sets the
        // highlight again.
        navigation_home.setBackgroundColor(ContextCompat.getColor(this, R.color.background));

        // Opens the home tab at start. This is a direct call, so the navigation listener does not
        // fire for it.
        selectStyle(R.id.navigation_home);
    }

    /**
     * Contract for the fragments hosted here. selectStyle calls onShow on the fragment it is about
     * to show.
     */
    public interface FragmentState{
        void onShow();
        void onHide();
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

        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (searchFragment != null) {
            ft.hide(searchFragment);
        }
        if (contactFragment != null) {
            ft.hide(contactFragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void finishActivity(int requestCode) {
        if (requestCode == EXIT) {
            presstime = System.currentTimeMillis();
            finish();
            super.finishActivity(requestCode);
        }
    }

    @Override
    public void finish() {
        // For example, a back at t=0 stores presstime and shows the toast, and a back at t=2500 ms
        // then finishes. A back at t=3500 ms instead resets the timer and shows the toast again.
        if (presstime>0 && System.currentTimeMillis()-presstime<3000){
            super.finish();
        }else {
            presstime = System.currentTimeMillis();
            Toast.makeText(this,"再按一次退出",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, so each visit to this
        // screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
