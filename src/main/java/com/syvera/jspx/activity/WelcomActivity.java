/*
 * Splash screen that, on one background thread, reads a maintenance notice, sends a first-open
 * report and a once-a-day active report, fetches the latest version, then either starts the update
 * flow or opens MainActivity. onCreate records startTimeMillis and starts that thread. Results
 * reach the UI only through runnables posted to mHandler. versionBean is written on the worker
 * thread and later read on the main thread by showUpdateDialog and onActivityResult. If the
 * download provider is disabled, the user is sent to its settings page, and onActivityResult
 * resumes the update decision on return.
 */
package com.syvera.jspx.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.Installation;
import com.syvera.jspx.R;
import com.syvera.jspx.SpUtils;
import com.syvera.jspx.model.VersionBean;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.service.UpdataService;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends Activity {
    final static String TAG = "WelcomActivity";
    /**
     * Request code for the download-provider settings screen; onActivityResult matches it to know
     * the user came back from there.
     */
    private int OPENDOWNLOAD = 10003;
    /**
     * Set at the very start of onCreate; the worker thread measures elapsed time from it so the
     * splash stays up for at least one second.
     */
    private long startTimeMillis;
    /**
     * Stays null unless the version request answers with Code 0; null sends the user straight to
     * the home screen.
     */
    private VersionBean versionBean = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * worker thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Returns this package's versionCode, or 0 if the lookup throws; it keys the first-open flag
     * and is compared with the server's Code.
     */
    public final static int getVersion() {
        int versionCode = 0;
        try {
            PackageManager manager = AppContext.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Falls back to "1.0" only when the package lookup throws; the result is sent as the bbh query
     * value.
     */
    public final static String getVersionName() {
        String versionName = "1.0";
        try {
            PackageManager manager = AppContext.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(AppContext.getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate and layout inflation, so that time counts toward the
        // one-second minimum.
        startTimeMillis = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Returns at once; the worker thread decides which screen comes next.
        checkVersion();
    }

    /**
     * 进入主页
     */
    private void enterHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
        // Called right after startActivity/finish so the fade animations apply to this switch.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Toast
     */
    public void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // Each step blocks on its request in order; an exception, empty body or bad JSON in one
        // step only skips that step's handling and moves on to the next.
        new Thread(new Runnable() {
            public void run() {
                //获取后台维护信息
                String jsonString = null;
                try {
                    jsonString = Network.Http(AppConstants.MANAGEHOST, "/jspx.json", false, null, null, null, 1);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (HttpException ex) {
                    ex.printStackTrace();
                }
                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        final JSONObject jsonObject = new JSONObject(jsonString);
                        // The -1 default means a missing field never closes the app.
                        int IsClosed = jsonObject.optInt("IsClosed", -1);
                        // Only a value of exactly 1 blocks startup; the dialog cannot be cancelled
                        // and its only button finishes the activity.
                        if (IsClosed == 1) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(WelcomActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("系统消息").setMessage(jsonObject.optString("ClosingMessage")).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    }).show();
                                }
                            });
                            // Ends the worker, so no reports, no version check and no navigation
                            // to the home screen happen.
                            return;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                // The key carries the version code, so each new versionCode counts as a first open
                // again; for example, versionCode 12 reads "first_open12".
                boolean bOpen = !SpUtils.getBoolean(WelcomActivity.this, "first_open" + getVersion());
                if (bOpen) {
                    //首次打开统计
                    jsonString = null;
                    try {
                        // The query string is built from Installation.id, the current time in
                        // milliseconds and the version name.
                        jsonString = Network.Http(AppConstants.StatisticsHOST, "/api/ZJSJ?SBid=" + Installation.id(WelcomActivity.this) + "&jhsj=" + System.currentTimeMillis() + "&bbh=" + getVersionName(), false, null, null, null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (HttpException ex) {
                    }

                    if (jsonString != null && !jsonString.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int Code = jsonObject.optInt("Code", -1);
                            if (Code == 0) {
                                // The flag is saved only on Code 0, so a failed report is sent
                                // again on the next launch.
                                SpUtils.putBoolean(WelcomActivity.this, "first_open" + getVersion(), true);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                //请求每天日活用户
                boolean isActive = false;
                // Encodes the date as year*1000 + day of year, for example Y*1000 + 45 for day 45
                // of year Y; the value is unique because DAY_OF_YEAR never reaches 1000.
                int ActiveDate = Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int time = SpUtils.getInt(WelcomActivity.this, "ACTIVEDATE");
                // Any stored value other than today's code, including one from a much earlier day,
                // triggers the daily report.
                if (time != ActiveDate) {
                    isActive = true;
                    Log.v(TAG, "今天首次启动");
                }

                if (isActive) {
                    jsonString = null;
                    try {
                        jsonString = Network.Http(AppConstants.StatisticsHOST, "/api/MTHYYH", false, null, null, null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (HttpException ex) {
                    }

                    if (jsonString != null && !jsonString.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int Code = jsonObject.optInt("Code", -1);
                            if (Code == 0) {
                                // Today's code is stored only on success, so a failed report is
                                // retried on the next launch that day.
                                SpUtils.putInt(WelcomActivity.this, "ACTIVEDATE", ActiveDate);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                //获取版本更新信息
                jsonString = null;
                try {
                    jsonString = Network.Http(AppConstants.NEWSHOST, "/api/Version", false, null, null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (HttpException ex) {
                }

                if (jsonString != null && !jsonString.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int Code = jsonObject.optInt("Code", -1);
                        // The VersionBean fields are copied from the Data object only when Code is
                        // 0; otherwise versionBean stays null.
                        if (Code == 0) {
                            JSONObject temp = jsonObject.optJSONObject("Data");
                            versionBean = new VersionBean();
                            versionBean.Id = temp.optInt("Id");
                            versionBean.Code = temp.optInt("Code");
                            versionBean.Name = temp.optString("Name");
                            versionBean.IsForce = temp.optBoolean("IsForce");
                            versionBean.UpdateInfo = temp.optString("UpdateInfo");
                            versionBean.Url = temp.optString("Url");
                            versionBean.ReleaseTime = temp.optString("ReleaseTime");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                if (versionBean != null) {//获取到版本信息
                    // An update is offered only when the server's Code is strictly greater than
                    // the installed versionCode.
                    if (versionBean.Code > getVersion()) {//如果有新版本
                        mHandler.post(new Runnable() {
                            public void run() {
                                showUpdateDialog();
                            }
                        });
                    } else {//如果没有新版本
                        // The update path is shown without padding.
                        long endTimeMillis = System.currentTimeMillis();
                        if (endTimeMillis - startTimeMillis < 1 * 1000) {//1s
                            // Sleeps on the worker thread, not the UI thread; for example, 300 ms
                            // elapsed gives a 700 ms sleep.
                            SystemClock.sleep(1 * 1000 - (endTimeMillis - startTimeMillis));
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                enterHomeActivity();
                            }
                        });
                    }
                } else {//没有获取到版本信息
                    // Same one-second minimum as the no-update branch, used when no version info
                    // could be read.
                    long endTimeMillis = System.currentTimeMillis();
                    if (endTimeMillis - startTimeMillis < 1 * 1000) {//1s
                        SystemClock.sleep(1 * 1000 - (endTimeMillis - startTimeMillis));
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            enterHomeActivity();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog() {
        // Runs on the main thread. A disabled download provider takes priority: the settings page
        // opens, and onActivityResult calls this method again afterwards.
        if (!canDownloadState()) {
            Toast.makeText(this, "下载服务不可用,请您启用", Toast.LENGTH_SHORT).show();
            showDownloadSetting();
        } else if (versionBean.IsForce) {//强制更新
            // A forced update starts UpdataService with the download URL and does not open the
            // home screen.
            Toast.makeText(this, "正在更新程序...", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, UpdataService.class);// 启动更新服务的Intent
            intent.putExtra("url", versionBean.Url);
            startService(intent);
        } else {//可选更新
            // An optional update shows a dialog that cannot be cancelled; both buttons lead to the
            // home screen, and only confirm also starts the download service.
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setTitle("新版本V" + versionBean.Name).setMessage(versionBean.UpdateInfo).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(WelcomActivity.this, UpdataService.class);// 启动更新服务的Intent
                            intent.putExtra("url", versionBean.Url);
                            startService(intent);
                            enterHomeActivity();
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            enterHomeActivity();
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * 判断下载服务是否可用
     */
    private boolean canDownloadState() {
        try {
            // Enabled and default states count as usable; only the three disabled states return
            // false.
            int state = this.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 进入下载管理界面
     */
    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        // The settings screen is opened only if some activity can handle the intent.
        if (intentAvailable(intent)) {
            startActivityForResult(intent, OPENDOWNLOAD);
        }
    }

    /**
     * 判断是否有对应的Intent能进入下载管理界面
     */
    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches with MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPENDOWNLOAD) {//从下载管理界面返回
            // A forced update always re-enters showUpdateDialog, which reopens settings while the
            // provider is still disabled; an optional update goes home once the provider stays
            // disabled.
            if (canDownloadState() || versionBean.IsForce) {
                showUpdateDialog();
            } else {//仍不可用，可选更新则进入主页
                enterHomeActivity();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause below closes it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
