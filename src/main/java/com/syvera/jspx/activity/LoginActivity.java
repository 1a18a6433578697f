/*
 * Lets the user sign in with a username, a password and an entry picked from a list the server
 * supplies. On success it opens MainActivity2. onCreate fills the fields from preferences keyed by
 * host, then starts LoadCertificateInquiryThread, which fills certificateInquiry and shows the
 * picker. The login button starts LoginThread with the id at inquiryindex, or 1 when the list is
 * missing or empty. Both threads report back through mHandler, so toasts, view changes and
 * navigation run on the main thread. certificateInquiry is written on the loader thread and read
 * later by the picker and the login click.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SpUtils;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.CertificateInquiry;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.LoadingDialogUtils;
import com.syvera.jspx.view.TitleView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private SwipeBackController swipeBackController;
    private TitleView titleView;
    private Button btn_login;
    private EditText et_Username;
    private EditText et_password;
    /**
     * Shared by the list load and the login. Each worker thread dismisses it at the end of its
     * run, whether the request failed or succeeded.
     */
    private Dialog loadingDialog;
    private TextView et_inquiry;
    private LinearLayout lt_inquiry;
    private AlertDialog inquiryDialog;
    /**
     * Position in certificateInquiry of the chosen entry. The loader's posted runnable resets it
     * to 0, and a tap in the picker dialog sets it.
     */
    private int inquiryindex=0;
    /**
     * Stays null until the list request returns Code 0 or 1, so the login click checks both null
     * and length before indexing it.
     */
    private CertificateInquiry[] certificateInquiry=null;
    /**
     * Built during activity construction on the main thread, so every runnable posted to it by the
     * worker threads runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * titlename and hideexam are only forwarded as extras to MainActivity2 after a successful
     * login.
     */
    private String titlename="";
    private boolean hideexam = false;
    private boolean isInquiry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        titlename=intent.getStringExtra("title");
        hideexam = intent.getBooleanExtra("hideexam",false);
        isInquiry = intent.getBooleanExtra("isInquiry",false);
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_password = (EditText) findViewById(R.id.et_password);
        // The preference keys include AppConstants.HOST, so saved credentials are kept per server.
        // A successful login rewrites the password key as empty.
        et_password.setText(SpUtils.getString(LoginActivity.this,"PASSWORD_"+AppConstants.HOST,""));
        et_Username = (EditText) findViewById(R.id.et_username);
        et_Username.setText(SpUtils.getString(LoginActivity.this,"USERNAME_"+AppConstants.HOST,""));
        et_inquiry=findViewById(R.id.et_inquiry);
        et_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSingleAlertDialog(null);
            }
        });
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is checked first, so with both fields empty only the username
                // prompt is shown and focus moves there.
                if (et_Username.getText().length()<=0){
                    et_Username.requestFocus();
                    Toast("请输入用户名");
                } else if (et_password.getText().length()<=0){
                    Toast("请输入密码");
                    et_password.requestFocus();
                }else {
                    loadingDialog = LoadingDialogUtils.createLoadingDialog(LoginActivity.this, "正在登录...");
                    // The selected entry's id is sent as proid. For example, with three entries
                    // and inquiryindex 2, the third entry's id is sent. With no list loaded, 1 is
                    // sent.
                    new LoginThread(et_Username.getText().toString(), et_password.getText().toString(),certificateInquiry!=null&&certificateInquiry.length>0?certificateInquiry[inquiryindex].id:1).start();
                }
            }
        });
        lt_inquiry = (LinearLayout)findViewById(R.id.lt_inquiry);
        // Hidden until the list arrives. The loader's posted runnable shows it only for a
        // non-empty list.
        lt_inquiry.setVisibility(View.GONE);
        // Covers the screen while the list loads. LoadCertificateInquiryThread dismisses it when
        // its run ends.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "读取专业列表...");
        new LoadCertificateInquiryThread().start();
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
        // Runs on every finish. The login success path calls overridePendingTransition again right
        // after finishing, which replaces this animation with out_to_left.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swipe controller sees the event first. The default handling runs only when the
        // controller does not consume it.
        return swipeBackController.processEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Must run on the main thread. The worker threads reach it only through runnables posted to
     * mHandler.
     */
    public void Toast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the list from /api/CertificateInquiry and turns each Data entry into a
     * CertificateInquiry. It then posts the picker update to the main thread.
     */
    private class LoadCertificateInquiryThread extends Thread{
        @Override
        public void run() {
            String data = null;
            try {
                data = Network.Http(AppConstants.HOST, "/api/CertificateInquiry", false, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                // An HTTP error shows the message for its status code on the main thread. data
                // stays null.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Code 0 and 1 both count as success. A missing Code becomes -1, which leaves
                    // certificateInquiry null.
                    if (jsonObject.optInt("Code", -1) == 0 || jsonObject.optInt("Code", -1) == 1) {
                        JSONArray temparray=jsonObject.optJSONArray("Data");
                        // The array is sized to Data, so each JSON entry becomes one
                        // CertificateInquiry at the same index.
                        certificateInquiry=new CertificateInquiry[temparray.length()];
                        for (int i=0;i<temparray.length();i++){
                            JSONObject tempclass=temparray.optJSONObject(i);
                            certificateInquiry[i]=new CertificateInquiry();
                            // optString and optInt give an empty name and id 0 when a field is
                            // missing from an entry.
                            certificateInquiry[i].name=tempclass.optString("gwmc");
                            certificateInquiry[i].id=tempclass.optInt("TB_KSGW_xh");
                        }
                        // On the main thread, a non-empty list shows the picker preset to the
                        // first entry and resets inquiryindex to 0. An empty list keeps it hidden.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (certificateInquiry!=null&&certificateInquiry.length>0){
                                    lt_inquiry.setVisibility(View.VISIBLE);
                                    et_inquiry.setText(certificateInquiry[0].name);
                                    inquiryindex=0;
                                }else{
                                    lt_inquiry.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached after every handled outcome, so the list-loading dialog closes after a
            // network error, an HTTP error or a bad response.
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a single-choice dialog from the names in certificateInquiry with the current
     * inquiryindex pre-checked. Tapping an item copies its name into et_inquiry, stores its index
     * and closes the dialog. It needs certificateInquiry to be loaded.
     */
    public void showSingleAlertDialog(View view) {
        String[] items = new String[certificateInquiry.length];
        for (int i=0;i<certificateInquiry.length;i++){
            items[i]=certificateInquiry[i].name;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setSingleChoiceItems(items, inquiryindex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                String name = certificateInquiry[index].name;
                et_inquiry.setText(name);
                inquiryindex=index;
                inquiryDialog.dismiss();
            }
        });
        // inquiryDialog is assigned before show, so it is already set when the click listener
        // dismisses it.
        inquiryDialog  = alertBuilder.create();
        inquiryDialog.show();
    }

    /**
     * Takes the credentials and proid at click time, so edits to the fields after the click do not
     * change the request in flight.
     */
    private class LoginThread extends Thread{
        private String username;
        private String password;
        private int inquiryid = 1;
        public  LoginThread(String username,String password,int inquiryid){
            this.username=username;
            this.password=password;
            this.inquiryid=inquiryid;
        }
        @Override
        public void run() {

            String data = null;
            try {
                // The username and password are URL-encoded as UTF-8 form fields, so a username "a
                // b" is sent as Username=a+b. proid is an int and is appended as is.
                data = Network.Http(AppConstants.HOST, "/api/Login", true, "Username=" + URLEncoder.encode(username, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8")+"&proid="+inquiryid, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                // After the network-error toast, data is still null, so the run only dismisses the
                // dialog.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
                // A 401 status shows the wrong-credentials message. Any other status uses the
                // shared message for its code.
                if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast("账号或密码错误");
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(HttpException.getCodeMessage(e.getResponseCode()));
                        }
                    });
                }
            }
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("Code", -1) == 0 || jsonObject.optInt("Code", -1) == 1) {
                        // Marks the app as logged in and saves the username under the per-host
                        // key. Username, password and proid go into the AppConstants fields, with
                        // proid turned to text, so id 12 becomes "12".
                        SpUtils.putBoolean(LoginActivity.this,"LOGINED",true);
                        SpUtils.putString(LoginActivity.this,"USERNAME_"+AppConstants.HOST,username);
                        SpUtils.putString(LoginActivity.this,"PASSWORD_"+AppConstants.HOST,"");// 密码不落盘，只在内存中随请求发送
                        AppConstants.password=password;
                        AppConstants.username=username;
                        AppConstants.proid=Integer.toString(inquiryid);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Forwards the title and hideexam values this activity received.
                                // Finishing afterwards removes the login screen from the back
                                // stack.
                                Intent intent = new Intent(LoginActivity.this,MainActivity2.class);
                                intent.putExtra("title",titlename);
                                intent.putExtra("hideexam",hideexam);
                                startActivity(intent);
                                LoginActivity.this.finish();
                                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            }
                        });
                    } else {
                        // Any other Code shows the server's Message text. optString gives an empty
                        // toast when Message is absent.
                        String msgString = jsonObject.optString("Message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast(msgString);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows the parser's error message instead.
                    String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            // Dismissed after every handled outcome. On success it closes while MainActivity2 is
            // being started.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session is resumed here and paused in onPause, keeping the two calls
        // paired across the lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
