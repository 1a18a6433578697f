/*
 * Turns a JSON list of certificate classes, passed in through the intent's "content" extra, into
 * one button per class. onCreate reads the title and content, builds a loading dialog and starts
 * LoadCertificateClassThread. That thread parses the JSON off the UI thread into the shared
 * certificateClass array and posts initView to build the buttons, or it posts a toast with the
 * reply's Message or the parse error. A button press points AppConstants.HOST at the chosen
 * class's host and opens LoginActivity with that class's name and flags.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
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
import com.syvera.jspx.view.LoadingDialogUtils;
import com.syvera.jspx.view.TitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectcalssActivity extends AppCompatActivity implements View.OnClickListener {
    private SwipeBackController swipeBackController;
    private Dialog loadingDialog;
    /**
     * Filled by the loader thread before it posts initView, which reads it on the UI thread; it is
     * null until then.
     */
    private CertificateClass[] certificateClass = null;
    private Handler mHandler = new Handler();
    private TitleView titleView;
    private LinearLayout lt_class;
    private ScrollView scrollView;
    private String content;
    private String titlename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(SelectcalssActivity.this);
        setContentView(R.layout.activity_selectclass);
        Intent intent = getIntent();
        titlename = intent.getStringExtra("title");
        // Raw JSON text that the loader parses; this screen makes no network request of its own.
        content = intent.getStringExtra("content");
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.getTitleTv().setText(titlename);
        lt_class = (LinearLayout) findViewById(R.id.lt_class);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Dismissed at the end of the loader's run.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(
                SelectcalssActivity.this, "读取课程分类...");
        new LoadCertificateClassThread().start();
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
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    public void Toast(String msg) {
        Toast.makeText(SelectcalssActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View v) {
        // Each button's tag is the CertificateClass it was built from in initView.
        CertificateClass temp = (CertificateClass) v.getTag();
        // Sets the app-wide static host before LoginActivity starts, and the value stays set after
        // this screen closes.
        AppConstants.HOST = temp.host;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("title", temp.name);
        intent.putExtra("hideexam", temp.hideexam);
        intent.putExtra("isInquiry", temp.isInquiry);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    private void initView() {

        // Clears earlier buttons, so a second call does not duplicate them.
        lt_class.removeAllViews();
        for (int i = 0; i < certificateClass.length; i++) {
            LayoutInflater vi = LayoutInflater.from(this);
            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout params; it is added explicitly below.
            View convertView = vi.inflate(R.layout.cell_button, lt_class,
                    false);
            Button temp = (Button) convertView.findViewById(R.id.btn_class);
            temp.setText(certificateClass[i].name);
            temp.setTag(certificateClass[i]);
            temp.setOnClickListener(this);
            lt_class.addView(convertView);
        }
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

    private class LoadCertificateClassThread extends Thread {

        public LoadCertificateClassThread() {
        }

        @Override
        public void run() {
            String data = content;
            // Null or empty content skips parsing entirely, leaving no buttons and showing no
            // message.
            if (data != null && !data.equals("")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // Code defaults to -1 when absent, so only 0 or 1 counts as success; the
                    // single | evaluates both sides but gives the same result as ||.
                    if (jsonObject.optInt("Code",-1)==0|jsonObject.optInt("Code",-1)==1) {
                        JSONArray temparray = jsonObject.optJSONArray("Data");
                        // The array is sized to the Data list; missing keys in an entry become ""
                        // or false through the opt getters.
                        certificateClass = new CertificateClass[temparray
                                .length()];
                        for (int i = 0; i < temparray.length(); i++) {
                            JSONObject tempclass = temparray.optJSONObject(i);
                            certificateClass[i] = new CertificateClass();
                            certificateClass[i].host = tempclass
                                    .optString("Host");
                            certificateClass[i].name = tempclass
                                    .optString("Name");
                            certificateClass[i].hideexam = tempclass
                                    .optBoolean("Hideexam");
                            certificateClass[i].isInquiry = tempclass
                                    .optBoolean("IsInquiry");
                            certificateClass[i].isSelectclass = tempclass
                                    .optBoolean("IsSelectclass");
                            certificateClass[i].content = tempclass
                                    .optString("Content");
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                            }
                        });

                    } else {
                        // Any other code shows the server's Message text.
                        final String msgString = jsonObject.optString("Message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast(msgString);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON shows the parser's message instead.
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            // Reached on every path through run, so the dialog is closed whether the parse
            // succeeded, failed or was skipped.
            loadingDialog.dismiss();
        }
    }
}
