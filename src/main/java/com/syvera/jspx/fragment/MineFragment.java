/*
 * Shows the signed-in student's own area as a four-label tab header above a ViewPager with four
 * pages: profile, exam results, change password, and exit/logout. The profile, exam and password
 * actions each run on a worker thread that calls Network.Http and reads a JSON reply with Code,
 * Message and Data fields. Results and errors come back to the UI thread through mHandler, which
 * then rebuilds rows or shows a toast. A cursor image under the header follows page scrolling, and
 * its width and step come from the first label's measured width.
 */
package com.syvera.jspx.fragment;

import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SpUtils;
import com.syvera.jspx.Static;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.model.ExamResults;
import com.syvera.jspx.model.StudentProfile;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.LoadingDialogUtils;
import com.syvera.jspx.widget.MaterialRefreshLayout;
import com.syvera.jspx.widget.MaterialRefreshListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FragmentState callbacks onShow and onHide are implemented with empty bodies, so showing or
 * hiding this fragment triggers no reload.
 */
public class MineFragment extends Fragment implements MainActivity.FragmentState {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Worker threads post every toast and view update through it so that work runs on that thread
     * rather than on their own.
     */
    private Handler mHandler = new Handler();

    /**
     * The view is cached, so a second onCreateView returns the same tree instead of inflating a
     * new one.
     */
    private View rootview = null;
    private TextView textView1, textView2, textView3, textView4;

    // 导航栏动画图片
    private ImageView imageView;
    // 动画图片偏移量
    private int offset = 0;
    // 当前页卡编号
    private int currIndex = 0;

    // Tab页面列表
    private List<View> views;
    // 页面容器
    private ViewPager viewPager;
    // 各个页卡
    private View view1, view2, view3, view4;
    //加载dialog
    private Dialog loadingDialog;
    //标签1
    private StudentProfile studentProfile;
    /**
     * This is a LinearLayout, not a scrolling view. It holds one row per profile field and is
     * emptied and refilled on each profile load.
     */
    private LinearLayout scrollView;
    private MaterialRefreshLayout profileLayout;

    /**
     * 修改密码与退出
     **/
    private EditText et_oldpassword, et_password, et_password2;
    private Button btn_sub;
    private Button btn_exit;
    private Button btn_logout;

    /**
     * 考试成绩
     **/
    private MaterialRefreshLayout examResultsLayout;
    private LinearLayout sv_examresults;
    /**
     * Only the UI-thread runnable in LoadExamResults assigns this list, and initexamresults draws
     * rows from it.
     */
    private ArrayList<ExamResults> allExamResults = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Even when rootview is reused, the Init calls below still run again. They look up views
        // again, reattach listeners, inflate fresh pages and set a new adapter.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_mine, null);
        }
        //头部滑动动画
        InitTextView();
        // On first creation nothing is laid out yet, so textView1.getWidth() is 0 here and the
        // cursor is sized to 0 until the pre-draw call runs.
        InitImageView();
        // This must run before InitListener, which attaches the page-change listener to the
        // viewPager assigned here.
        InitViewPager();
        InitListener();

        return rootview;
    }

    /**
     * Builds the four pages in a fixed order and wires their actions. Their positions 0 to 3 must
     * match the header label indices used in InitListener and onPageSelected.
     */
    private void InitViewPager() {
        viewPager = (ViewPager) rootview.findViewById(R.id.vPager);
        views = new ArrayList<View>();

        // Uses getActivity(), so this only works while the fragment is attached, which holds
        // during onCreateView.
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        view1 = mInflater.inflate(R.layout.info_studentprofile, null);
        scrollView = (LinearLayout) view1.findViewById(R.id.scrollView);
        profileLayout = (MaterialRefreshLayout) view1.findViewById(R.id.swipeRefreshLayout);
        profileLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The worker thread ends the refresh indicator itself by posting finishRefresh,
                // whatever the outcome.
                new LoadStudentProfile().start();
                // Only the load-more state is closed here, right after the thread starts. The
                // pull-refresh state stays open until the posted finishRefresh.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }
        });
        profileLayout.autoRefresh();

        view2 = mInflater.inflate(R.layout.info_examresults, null);
        examResultsLayout = (MaterialRefreshLayout) view2.findViewById(R.id.swipeRefreshLayout);
        sv_examresults = (LinearLayout) view2.findViewById(R.id.sv_examresults);
        examResultsLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                new LoadExamResults().start();
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }
        });
        // Like the profile page, the exam page asks for a refresh as soon as it is built.
        examResultsLayout.autoRefresh();
        view3 = mInflater.inflate(R.layout.info_changepassword, null);
        et_oldpassword = (EditText) view3.findViewById(R.id.et_oldpassword);
        et_password = (EditText) view3.findViewById(R.id.et_password);
        et_password2 = (EditText) view3.findViewById(R.id.et_password2);
        btn_sub = (Button) view3.findViewById(R.id.btn_sub);
        // The three texts are read on the UI thread at click time and handed to the thread, so the
        // worker never touches the EditTexts.
        btn_sub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field holds the dialog so that ChangePasswordThread can dismiss it at the
                // end of its run.
                loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "Loading...");
                new ChangePasswordThread(et_oldpassword.getText().toString(),
                        et_password.getText().toString(), et_password2.getText().toString()).start();
            }
        });
        view4 = mInflater.inflate(R.layout.info_exit, null);
        btn_exit = (Button) view4.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppContext.getContext().exit();
            }
        });
        btn_logout = (Button) view4.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logging out clears the login flag and blanks the stored username and password.
                // Those two keys are suffixed with AppConstants.HOST, so credentials are kept per
                // server and only this server's are cleared.
                SpUtils.putBoolean(getActivity(), "LOGINED", false);
                SpUtils.putString(getActivity(), "USERNAME_" + AppConstants.HOST, "");
                SpUtils.putString(getActivity(), "PASSWORD_" + AppConstants.HOST, "");
                // Finishing the hosting activity removes this fragment along with it.
                getActivity().finish();
            }
        });
        // The order of these adds sets the page indices: 0 profile, 1 exam results, 2 password, 3
        // exit.
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        viewPager.setAdapter(new MyViewPagerAdapter(views));
        // With four pages, a limit of 3 keeps every page attached, so pages keep their loaded rows
        // and typed text when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

    }

    /**
     * Must run on the UI thread. The worker threads reach it only through runnables posted to
     * mHandler.
     */
    public void Toast(String msg) {
        // Posted toasts may run after the fragment has left its activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /*****
     * 导航动画代码
     **/
    /**
     * * 初始化头标
     */
    private void InitTextView() {
        textView1 = (TextView) rootview.findViewById(R.id.text1);
        textView2 = (TextView) rootview.findViewById(R.id.text2);
        textView3 = (TextView) rootview.findViewById(R.id.text3);
        textView4 = (TextView) rootview.findViewById(R.id.text4);
        // The pre-draw callback runs after layout, when textView1 has a real width. It removes
        // itself so later frames do not resize the cursor again, and returns true so the frame is
        // still drawn.
        textView1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                InitImageView();
                textView1.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

    }

    /**
     * * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    private void InitImageView() {
        // Sets the cursor width and the per-page step to textView1's width. The cursor lines up
        // with every label only when the labels are equally wide.
        imageView = (ImageView) rootview.findViewById(R.id.cursor);

        offset = textView1.getWidth();

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = offset;
        imageView.requestLayout();


        Matrix matrix = new Matrix();
        // A zero translation leaves the identity matrix, so the image is drawn from its top-left
        // corner. The horizontal position itself is set later by setX.
        matrix.postTranslate(0, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void InitListener() {

        // Each label index passed here equals the page index it opens, matching the add order in
        // InitViewPager.
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
        textView4.setOnClickListener(new MyOnClickListener(3));

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * * 头标点击监听 1 2 3 4页卡切换
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * The page index this label switches to when clicked.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the cursor in proportion to the drag. For example, with offset 200, position 1
            // and positionOffset 0.5, the cursor is placed at x = 200*0.5 + 200*1 = 300, halfway
            // between the second and third labels.
            imageView.setX(offset * positionOffset + offset * position);
        }

        /**
         * Colours the label of the selected page with color_main and the other three with
         * text_light. A position outside 0 to 3 leaves all colours unchanged.
         */
        public void onPageSelected(int position) {
            currIndex = position;

            if (currIndex == 0) {
                textView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
                textView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
            }
            if (currIndex == 1) {
                textView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
                textView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
            }
            if (currIndex == 2) {
                textView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
                textView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
            }
            if (currIndex == 3) {
                textView1.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView2.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView3.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
                textView4.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
            }
        }

    }

    /**
     * * ViewPage适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Keeps the caller's list reference. The pager's pages are whatever this list holds at the
         * moment it is queried.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view by position. With the offscreen limit set in InitViewPager,
            // this is not reached for these four pages.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Does nothing while studentProfile is null, for example before any load has succeeded.
     * Otherwise it clears the list and adds three fixed rows for real name, sex and ID number.
     * Then it adds one row per DynamicProfile entry, in the map's iteration order.
     */
    private void initstudentprofile() {
        if (studentProfile != null) {
            scrollView.removeAllViews();
            LayoutInflater vi = LayoutInflater.from(getActivity());
            // The row is inflated against the container with attach set to false. It takes the
            // parent's layout params but is added only by the explicit addView.
            View convertView = vi.inflate(R.layout.cell_studentprofile, scrollView, false);
            ((TextView) convertView.findViewById(R.id.textView2)).setText("真实姓名");
            ((TextView) convertView.findViewById(R.id.textView4)).setText(studentProfile.RealName);
            scrollView.addView(convertView);
            convertView = vi.inflate(R.layout.cell_studentprofile, scrollView, false);
            ((TextView) convertView.findViewById(R.id.textView2)).setText("性别");
            ((TextView) convertView.findViewById(R.id.textView4)).setText(studentProfile.Sex);
            scrollView.addView(convertView);
            convertView = vi.inflate(R.layout.cell_studentprofile, scrollView, false);
            ((TextView) convertView.findViewById(R.id.textView2)).setText("身份证号");
            ((TextView) convertView.findViewById(R.id.textView4)).setText(studentProfile.IDCard);
            scrollView.addView(convertView);
            Iterator<Map.Entry<String, String>> iter = studentProfile.DynamicProfile.entrySet().iterator();
            while (iter.hasNext()) {
                // Keys and values were stored with optString, which returns "" rather than null
                // for a missing field. That keeps the toString calls here from seeing null.
                Map.Entry entry = iter.next();
                convertView = vi.inflate(R.layout.cell_studentprofile, scrollView, false);
                ((TextView) convertView.findViewById(R.id.textView2)).setText(entry.getKey().toString());
                ((TextView) convertView.findViewById(R.id.textView4)).setText(entry.getValue().toString());
                scrollView.addView(convertView);
            }
        }
    }

    /**
     * Clears the list and adds one row per entry in allExamResults, so an empty list leaves the
     * page blank. A passed exam shows its label and score in the passed colour, and a failed one
     * in color_main. For example, Score 85 is shown as "85分".
     */
    private void initexamresults() {
        sv_examresults.removeAllViews();
        LayoutInflater vi = LayoutInflater.from(getActivity());
        for (ExamResults e : allExamResults) {
            View convertView = vi.inflate(R.layout.cell_examresults, sv_examresults, false);
            ((TextView) convertView.findViewById(R.id.tv_coursename)).setText(e.CourseName);
            ((TextView) convertView.findViewById(R.id.tv_examTime)).setText(Static.dateToStr(e.ExamTime, "yyyy-MM-dd HH:mm:ss"));
            TextView tv_passed = (TextView) convertView.findViewById(R.id.tv_passed);
            TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            tv_score.setText(Integer.toString(e.Score) + "分");
            if (e.IsPassed) {
                tv_passed.setText("合格");
                tv_passed.setTextColor(ContextCompat.getColor(getActivity(), R.color.passed));
                tv_score.setTextColor(ContextCompat.getColor(getActivity(), R.color.passed));
            } else {
                tv_passed.setText("不合格");
                tv_passed.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
                tv_score.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_main));
            }
            sv_examresults.addView(convertView);
        }
    }

    /**
     * Sends the password change on a worker thread. It reports the outcome with toasts and closes
     * the loading dialog when run finishes.
     */
    public class ChangePasswordThread extends Thread {
        private String OldPassword;
        private String NewPassword;
        private String ConfirmPassword;

        public ChangePasswordThread(String oldPassword, String newPassword, String confirmPassword) {
            OldPassword = oldPassword;
            NewPassword = newPassword;
            ConfirmPassword = confirmPassword;
        }

        @Override
        public void run() {
            String data = null;
            try {
                // Each value is URL-encoded as UTF-8 before it is joined into the form body. For
                // example, a password "a&b" is sent as "a%26b" so it cannot split into another
                // field.
                data = Network.Http(AppConstants.HOST, "/api/ChangePassword", true,
                        "OldPassword=" + URLEncoder.encode(OldPassword, "UTF-8")
                                + "&NewPassword=" + URLEncoder.encode(NewPassword, "UTF-8")
                                + "&ConfirmPassword=" + URLEncoder.encode(ConfirmPassword, "UTF-8"), null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
                // A 401 reply gets the wrong-account-or-password message. Any other HTTP code is
                // turned into text by HttpException.getCodeMessage.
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

            // After either exception, data is still null, so parsing is skipped. An empty reply is
            // skipped too, and no toast is shown for it.
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing Code reads as -1 and counts as failure. In that case the server's
                    // Message is shown, which is an empty string if that field is absent too.
                    if (jsonObject.optInt("Code", -1) == 0) {
                        // On success, the new password is kept in AppConstants.password and the
                        // saved password for this host is set to an empty string.
                        AppConstants.password = NewPassword;
                        SpUtils.putString(getActivity(), "PASSWORD_" + AppConstants.HOST, "");
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast("密码修改成功");
                            }
                        });
                    } else {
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
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            // The dialog is dismissed after the success, server-error, network-error and
            // parse-error paths all reach this line.
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads exam results in the background. The parsed list is handed to the UI thread, which
     * swaps it into allExamResults and redraws.
     */
    public class LoadExamResults extends Thread {
        // 本次读到的成绩，在界面线程上才替换 allExamResults
        private ArrayList<ExamResults> results = null;

        @Override
        public void run() {
            String data = null;
            try {
                data = Network.Http(AppConstants.HOST, "/api/ExamResults", false, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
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
                    if (jsonObject.optInt("Code", -1) == 0) {
                        // results is created only when Code is 0. On any error it stays null, so
                        // the previous list stays on screen. A missing or empty Data array gives
                        // an empty list, which clears the page.
                        results = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.optJSONObject(i);
                                ExamResults e = new ExamResults();
                                e.CourseID = temp.optInt("CourseID");
                                e.CourseName = temp.optString("CourseName");
                                e.ExamID = temp.optInt("ExamID");
                                // The time string is parsed with a literal 'T' between date and
                                // time. initexamresults later shows it in a space-separated form.
                                e.ExamTime = Static.strToDate(temp.optString("ExamTime"), "yyyy-MM-dd'T'HH:mm:ss");
                                e.IsPassed = temp.optBoolean("IsPassed");
                                e.Score = temp.optInt("Score");
                                results.add(e);
                            }
                        }
                    } else {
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
                }
            }

            // Always posted, even after errors, so the refresh indicator is finished on every path
            // while the fragment is attached.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // allExamResults is replaced before the detach check. A result that arrives
                    // after the fragment has left its activity is still kept and drawn the next
                    // time initexamresults runs.
                    if (results != null)
                        allExamResults = results;
                    if (getActivity() == null)//已离开界面
                        return;
                    initexamresults();
                    examResultsLayout.finishRefresh();
                }
            });
        }
    }

    /**
     * Loads the profile in the background. Unlike LoadExamResults, it assigns the shared
     * studentProfile field directly on this worker thread, and the posted runnable then redraws
     * from that field on the UI thread.
     */
    public class LoadStudentProfile extends Thread {
        @Override
        public void run() {
            String data = null;
            try {
                data = Network.Http(AppConstants.HOST, "/api/StudentProfile", false, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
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
                    if (jsonObject.optInt("Code", -1) == 0) {
                        // A Code of 0 always replaces the previous profile with a new one that has
                        // an empty map. If Data is absent, the name, sex and ID fields of the new
                        // profile stay unset.
                        studentProfile = new StudentProfile();
                        studentProfile.DynamicProfile = new HashMap<>();
                        JSONObject tempjsonobject = jsonObject.optJSONObject("Data");
                        if (tempjsonobject != null) {
                            studentProfile.RealName = tempjsonobject.optString("RealName");
                            studentProfile.Sex = tempjsonobject.optString("Sex");
                            studentProfile.IDCard = tempjsonobject.optString("IDCard");
                            JSONArray temparray = tempjsonobject.optJSONArray("DynamicProfile");
                            if (temparray != null && temparray.length() > 0) {
                                for (int i = 0; i < temparray.length(); i++) {
                                    JSONObject temp = temparray.optJSONObject(i);
                                    // A repeated Key keeps only the later value, since HashMap.put
                                    // overwrites. A missing Key or Value is stored as an empty
                                    // string.
                                    studentProfile.DynamicProfile.put(temp.optString("Key"), temp.optString("Value"));
                                }
                            }
                        }
                    } else {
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
                }
            }

            // Always posted, even after errors. If the fragment is detached it returns at once.
            // Otherwise it finishes the refresh and then redraws the profile rows, which keeps the
            // previous rows when no new profile was parsed.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null)//已离开界面
                        return;
                    profileLayout.finishRefresh();
                    initstudentprofile();
                }
            });
        }
    }
}
