/*
 * Shows the lessons of one course, passed in as a serialized Course extra, as a pull-to-refresh
 * list whose rows open a video player or a test screen for each lesson. A refresh starts
 * LoadLesson, which fetches the course's lessons on a worker thread, merges each lesson's locally
 * stored watched flag, and hands the list to the UI thread through mHandler. That post then starts
 * LoadStudentRecord, which adds completion times and binds the list again. Results from the player
 * and test screens come back through onActivityResult and either update the shared allLesson list
 * in place or start a new refresh. The hideexam flag, read once from the intent, chooses between
 * reporting watched videos to the server and a separate exam per lesson, and it changes the row
 * texts and which buttons appear.
 */
package com.syvera.jspx.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SpUtils;
import com.syvera.jspx.Static;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.Course;
import com.syvera.jspx.model.Lesson;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.TitleView;
import com.syvera.jspx.widget.MaterialRefreshLayout;
import com.syvera.jspx.widget.MaterialRefreshListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseLessonActivity extends AppCompatActivity {

    private static final String TAG = "CourseLessonActivity";
    private TitleView titleView;
    private SwipeBackController swipeBackController;
    private ListView listView;
    private MaterialRefreshLayout layout;
    private Course course;
    /**
     * Request code for VideoActivity; onActivityResult tells player results from test results
     * (SHOW_TEST, 101) by this value.
     */
    private int SHOW_VIDEO = 102;
    private int SHOW_TEST = 101;
    /**
     * Created with the activity on the main thread, so runnables posted from the worker threads
     * run on the UI thread, where views and Toast may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * The lessons shown in the list. Worker threads read it and change fields of its elements,
     * while only UI-thread code replaces the reference, in LoadLesson's final post.
     */
    private ArrayList<Lesson> allLesson = new ArrayList<Lesson>();
    /**
     * True when the caller passed the "hideexam" extra as true; it is forwarded to the player and
     * test screens and decides both how results are handled in onActivityResult and which row
     * buttons are visible.
     */
    private Boolean hideexam = false;
    /**
     * Replaced with a new instance on each bind rather than notified; it is null until
     * LoadLesson's first post runs.
     */
    LessonListAdapter lessonListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        Intent intent = getIntent();
        // Read from the intent first, since the refresh set up below uses course.CourseID and
        // every row depends on hideexam.
        hideexam = intent.getBooleanExtra("hideexam", false);
        course = (Course) intent.getSerializableExtra("course");
        setContentView(R.layout.activity_course_lesson);
        // Touch events from the refresh layout, the list and the activity itself all go through
        // this controller.
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        // The title's back text closes the screen through the overridden finish, so it plays the
        // same slide-out animation as any other exit.
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        layout = (MaterialRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        // This listener is the only place a LoadLesson thread is started, so lessons load only
        // when the layout calls onRefresh; autoRefresh is what this class calls to reload, here
        // and after a passed test or a reported lesson.
        layout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //刷新操作放在这里（例如联网）
                new LoadLesson(course.CourseID).start();
                // Only the load-more indicator is closed here; the pull indicator stays until a
                // worker's post calls finishRefresh after the network call ends.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }
        });
        //自动刷新
        layout.autoRefresh();

        // Returning the controller's result lets it consume a gesture it handles; when it returns
        // false the event goes on to the layout's and the list's own handling.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeBackController.processEvent(event);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeBackController.processEvent(event);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientation branches are empty, so a rotation delivered here changes nothing beyond
        // the default handling.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
        }
    }

    /**
     * Shows a short toast; it touches the UI, so the worker threads reach it only through
     * mHandler.post.
     */
    public void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return whose resultCode is not RESULT_OK is ignored for both request codes, and data
        // is read only after that check.
        if (requestCode == SHOW_VIDEO && resultCode == RESULT_OK) {
            // With hideexam only the lesson handed back by the player matters, and it is reported
            // only when its IsWatchover is true; otherwise nothing is redrawn.
            if (hideexam) {
                Lesson lesson = (Lesson) data.getSerializableExtra("lesson");
                if (lesson.IsWatchover) {
                    Log.v(TAG, "八大员学习完提，提交给服务器");
                    // Sends the lesson's ID. On success SendLessonID triggers a refresh so the
                    // server's new state is shown.
                    new SendLessonID(lesson.LessonID).start();
                }
            } else {
                // Without hideexam nothing is fetched; each not-completed lesson's watched flag is
                // re-read from SpUtils with the same key LoadLesson uses, completed lessons stay
                // watched, and the current adapter redraws.
                if (allLesson != null) {
                    for (int i = 0; i < allLesson.size(); i++) {
                        Lesson temp = allLesson.get(i);
                        if (!temp.IsCompeleted) {
                            // For user name u and lesson 12 the key is u, the host and 12 joined
                            // by underscores, with _IsWatchover appended; an absent key reads as
                            // false.
                            temp.IsWatchover = SpUtils.getBoolean(CourseLessonActivity.this, AppConstants.username + "_" + AppConstants.HOST + "_" + temp.LessonID + "_IsWatchover", false);
                        } else {
                            temp.IsWatchover = true;
                        }
                    }
                    lessonListAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == SHOW_TEST && resultCode == RESULT_OK) {
            // Missing extras default to LessonID 0, Score 0 and IsPassed false, so a result
            // without them shows the failure dialog.
            int LessonID = data.getIntExtra("LessonID", 0);
            int Score = data.getIntExtra("Score", 0);
            boolean IsPassed = data.getBooleanExtra("IsPassed", false);
            if (IsPassed) {
                // A pass reloads from the server, and the dialog is shown over the refreshing
                // list; both of its buttons only close it.
                layout.autoRefresh();
                new AlertDialog.Builder(CourseLessonActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).
                        setTitle("交卷结果").
                        setMessage("恭喜您通过课后练习，得份:" + Score + "分。").
                        setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
                // The matching lesson is marked completed in the current list at once and the
                // first match ends the search; its row is redrawn when the reload posts its new
                // adapter.
                if (allLesson != null) {
                    for (int i = 0; i < allLesson.size(); i++) {
                        Lesson temp = allLesson.get(i);
                        if (temp.LessonID == LessonID) {
                            temp.IsCompeleted = true;
                            break;
                        }
                    }
                }


            } else {
                // A failed test changes no lesson state; it only reports the score.
                new AlertDialog.Builder(CourseLessonActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert).
                        setTitle("交卷结果").
                        setMessage("对不起，您未通过课后练习，得份:" + Score + "分。").
                        setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }


        }

    }

    /**
     * Every close plays the slide-out animation after the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches on the activity that no child view consumed go to the swipe controller first;
        // only when it declines does the default handling run.
        if (swipeBackController.processEvent(ev))
            return true;
        return super.onTouchEvent(ev);
    }

    /**
     * Opens the player with the lesson as a Serializable extra plus hideexam; its result comes
     * back to onActivityResult under SHOW_VIDEO.
     */
    private void showVideo(Lesson lesson) {
        Intent intent = new Intent(this, VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        intent.putExtras(bundle);
        intent.putExtra("hideexam", hideexam);
        startActivityForResult(intent, SHOW_VIDEO);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * The test screen gets the same lesson and hideexam extras; its result carries LessonID, Score
     * and IsPassed under SHOW_TEST.
     */
    private void showTest(Lesson lesson) {
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("hideexam", hideexam);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        intent.putExtras(bundle);
        startActivityForResult(intent, SHOW_TEST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    /**
     * Worker thread that fetches one course's lessons and posts the parsed list back to the UI
     * thread. Each refresh builds a new instance, so separate loads never share the lessons field.
     */
    public class LoadLesson extends Thread {

        private int courseID;
        /**
         * The lessons read by this load; null unless the server answered with Code 0.
         */
        private ArrayList<Lesson> lessons = null;

        public LoadLesson(int courseID) {
            this.courseID = courseID;
        }

        public void run() {
            // Stays null after a network or HTTP error, so parsing is skipped and only the final
            // post runs.
            String data = null;
            // IO errors show a generic network message; HTTP errors show the text HttpException
            // maps the response code to.
            try {
                data = Network.Http(AppConstants.HOST, "/api/Courses/" + courseID, false, null, null, null);
            } catch (IOException e1) {
                e1.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast("网络错误");
                    }
                });

            } catch (HttpException e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing Code reads as -1 and is treated like any server error: its
                    // Message, empty if absent, is shown.
                    final int Code = jsonObject.optInt("Code", -1);
                    if (Code == 0) {
                        // A new list is filled here and replaces allLesson on the UI thread, so
                        // the list that the adapter and the record loader read never changes.
                        lessons = new ArrayList<Lesson>();
                        JSONArray tempjsonarray = jsonObject.optJSONArray("Data");
                        // A null or empty Data array leaves lessons as an empty list, which still
                        // replaces allLesson and shows no rows.
                        if (tempjsonarray != null && tempjsonarray.length() > 0) {
                            for (int i = 0; i < tempjsonarray.length(); i++) {
                                JSONObject tempjsonobject = tempjsonarray.optJSONObject(i);
                                Lesson temp = new Lesson();
                                // The opt getters never throw on a missing field: a lesson without
                                // LessonID gets -1, and missing IsCompeleted and IsAvailable read
                                // as false.
                                temp.LessonID = tempjsonobject.optInt("LessonID", -1);
                                temp.LessonTitle = tempjsonobject.optString("LessonTitle");
                                temp.IsCompeleted = tempjsonobject.optBoolean("IsCompeleted");
                                // The server's completion wins: a completed lesson counts as
                                // watched, and only a not-completed one uses the stored flag, kept
                                // per user, host and lesson on this device.
                                if (!temp.IsCompeleted) {
                                    temp.IsWatchover = SpUtils.getBoolean(CourseLessonActivity.this, AppConstants.username + "_" + AppConstants.HOST + "_" + temp.LessonID + "_IsWatchover", false);
                                } else {
                                    temp.IsWatchover = true;
                                }
                                temp.IsAvailable = tempjsonobject.optBoolean("IsAvailable");
                                temp.VideoUrl = tempjsonobject.optString("VideoUrl");
                                // Uri.encode escapes everything except letters, digits, its
                                // unreserved marks and the listed characters, so % and the URL
                                // separators pass unchanged and an already encoded URL stays as it
                                // is, while a space becomes %20.
                                temp.VideoUrl = Uri.encode(temp.VideoUrl, ":/-![].,%?&=");
                                // A lesson without a video has nothing to watch, so it is forced
                                // watched and available, which puts it straight into the
                                // take-the-test row state unless it is already completed.
                                if (temp.VideoUrl == null || temp.VideoUrl.equals("")) {
                                    temp.IsWatchover = true;
                                    temp.IsAvailable = true;
                                }
                                lessons.add(temp);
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
            // Always posted, even after a network or JSON failure, so the refresh indicator closes
            // and the list is rebound. On failure allLesson keeps its previous contents, because
            // it is replaced only when Code is 0.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // LoadStudentRecord starts only after this swap, so it reads the new list; the
                    // adapter is bound now and again when records arrive, so rows appear without
                    // waiting for the second request.
                    if (lessons != null)
                        allLesson = lessons;
                    new LoadStudentRecord().start();
                    lessonListAdapter = new LessonListAdapter(CourseLessonActivity.this, allLesson);
                    listView.setAdapter(lessonListAdapter);
                    layout.finishRefresh();
                }
            });
        }
    }

    /**
     * Worker thread that reports one lesson to the test endpoint as a JSON body such as
     * {"LessonID":12}; Code 0 starts a refresh, any other code shows the server's Message.
     */
    public class SendLessonID extends Thread {
        private int ID;

        public SendLessonID(int ID) {
            this.ID = ID;
        }

        public void run() {
            String data = null;
            try {
                data = Network.PostJson(AppConstants.HOST, "/api/Test/", true, "{\"LessonID\":" + ID + "}", null, null);
            } catch (IOException e1) {
                e1.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast("网络错误");
                    }
                });

            } catch (HttpException e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            // Network errors were already toasted; an empty or missing body does nothing further,
            // and unlike LoadLesson no post follows a failure.
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final int Code = jsonObject.optInt("Code", -1);
                    if (Code == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                layout.autoRefresh();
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
                }
            }

        }
    }


    /**
     * Worker thread that fills compeletedtime for the lessons in allLesson from the student's
     * records, then binds the list again. It is started only from LoadLesson's final post, after
     * allLesson was replaced.
     */
    public class LoadStudentRecord extends Thread {
        public void run() {
            // With no lessons it returns without a request or a post, so the list bound by
            // LoadLesson stays.
            if (allLesson != null && allLesson.size() != 0) {
                String data = null;
                try {
                    // Errors here are silent: no toast is shown, and the list is still bound
                    // again, without times.
                    data = Network.Http(AppConstants.HOST, "/api/StudentRecord", false, null, null, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (HttpException e) {

                }
                if (data != null && !data.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        final int Code = jsonObject.optInt("Code", -1);
                        if (Code == 0) {
                            JSONArray tempjsonarray = jsonObject.optJSONArray("Data");
                            if (tempjsonarray != null && tempjsonarray.length() > 0) {
                                for (int i = 0; i < tempjsonarray.length(); i++) {
                                    JSONObject tempjsonobject = tempjsonarray.optJSONObject(i);
                                    // Records are matched to lessons by LessonID, with a missing
                                    // ID read as 0; every matching lesson gets the time, and a
                                    // later record for the same lesson overwrites an earlier one.
                                    int lessonid = tempjsonobject.optInt("LessonID");
                                    String times = tempjsonobject.optString("times");
                                    for (Lesson l : allLesson) {
                                        if (l.LessonID == lessonid) {
                                            // The time is read with the pattern yyyy/MM/dd
                                            // HH:mm:ss; getView prints it as yyyy-MM-dd, and where
                                            // compeletedtime is null the row text has no date.
                                            l.compeletedtime = Static.strToDate(times, "yyyy/MM/dd HH:mm:ss");
                                        }
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Binding a new adapter redraws every row with the times; this is the second
                // finishRefresh call of one load.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lessonListAdapter = new LessonListAdapter(CourseLessonActivity.this, allLesson);
                        listView.setAdapter(lessonListAdapter);
                        layout.finishRefresh();
                    }
                });
            }
        }
    }

    /**
     * Adapter over the list it is given, not a copy: the rows read the same Lesson objects that
     * the workers and onActivityResult change.
     */
    public class LessonListAdapter extends BaseAdapter {
        Context context;
        ArrayList<Lesson> dataList = new ArrayList<Lesson>();

        public LessonListAdapter(Context context, ArrayList<Lesson> Lessons) {
            this.context = context;
            dataList = Lessons;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item IDs are positions, not LessonIDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Listeners are attached once per inflated row and read the lesson from the clicked
            // view's tag, which setTag below updates on every bind, so a recycled row opens the
            // lesson it currently shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(CourseLessonActivity.this).inflate(R.layout.cell_lesson, parent, false);
                holder = new Holder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
                holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
                holder.lt_play = (LinearLayout) convertView.findViewById(R.id.lt_play);
                holder.lt_play.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showVideo((Lesson) view.getTag());
                    }
                });
                holder.iv_test = (ImageView) convertView.findViewById(R.id.iv_test);
                holder.lt_test = (LinearLayout) convertView.findViewById(R.id.lt_test);
                holder.lt_test.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showTest((Lesson) view.getTag());
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                final Lesson lesson = dataList.get(position);
                holder.setTag(lesson);
                if (holder.tv_title != null) holder.tv_title.setText(lesson.LessonTitle);
                // Positions start at 0, so the first row shows 1.
                if (holder.tv_index != null) holder.tv_index.setText(Integer.toString(position + 1));
                if (holder.tv_state != null) {
                    // Row states are chosen in order: completed first, whatever its availability,
                    // with play and test enabled; then not available, with both disabled; then not
                    // yet watched, with only play enabled; then watched but not passed, with both
                    // enabled.
                    if (lesson.IsCompeleted) {
                        // With hideexam the completed text leaves out the exam, and when a record
                        // time is known the text starts with that date.
                        if (hideexam) {
                            if (lesson.compeletedtime == null) {
                                holder.tv_state.setText("该课时已完成学习，可随意学习");
                            } else {
                                holder.tv_state.setText(Static.dateToStr(lesson.compeletedtime, "yyyy-MM-dd") + " 完成学习，可随意学习");
                            }
                        } else {
                            if (lesson.compeletedtime == null) {
                                holder.tv_state.setText("该课时已完成学习并通过考试，可随意学习");
                            } else {
                                holder.tv_state.setText(Static.dateToStr(lesson.compeletedtime, "yyyy-MM-dd") + " 完成学习并通过考试，可随意学习");
                            }
                        }
                        holder.iv_complete.setVisibility(View.VISIBLE);
                        holder.iv_play.setImageResource(R.mipmap.icon_play1);
                        holder.lt_play.setEnabled(true);
                        holder.iv_test.setImageResource(R.mipmap.icon_test2);
                        holder.lt_test.setEnabled(true);
                    } else {
                        if (!lesson.IsAvailable) {
                            holder.tv_state.setText("该课时无法进行学习，请先完成前面课时");
                            holder.iv_complete.setVisibility(View.INVISIBLE);
                            holder.iv_play.setImageResource(R.mipmap.icon_play2);
                            holder.lt_play.setEnabled(false);
                            holder.iv_test.setImageResource(R.mipmap.icon_test1);
                            holder.lt_test.setEnabled(false);
                        } else {
                            if (lesson.IsAvailable && !lesson.IsWatchover) {
                                holder.tv_state.setText("该课时未完成学习，请开始或继续进行学习");
                                holder.iv_complete.setVisibility(View.INVISIBLE);
                                holder.iv_play.setImageResource(R.mipmap.icon_play1);
                                holder.lt_play.setEnabled(true);
                                holder.iv_test.setImageResource(R.mipmap.icon_test1);
                                holder.lt_test.setEnabled(false);
                            } else {
                                // This condition holds whenever this branch is reached, since the
                                // earlier branches already ruled out completed, unavailable and
                                // unwatched lessons.
                                if (lesson.IsAvailable && lesson.IsWatchover && !lesson.IsCompeleted) {
                                    if (lesson.compeletedtime == null) {
                                        holder.tv_state.setText("该课时已完成学习但未通过考试，请进行考试");
                                    } else {
                                        holder.tv_state.setText(Static.dateToStr(lesson.compeletedtime, "yyyy-MM-dd") + " 完成学习但未通过考试，请进行考试");
                                    }
                                    holder.iv_complete.setVisibility(View.INVISIBLE);
                                    holder.iv_play.setImageResource(R.mipmap.icon_play1);
                                    holder.lt_play.setEnabled(true);
                                    holder.iv_test.setImageResource(R.mipmap.icon_test2);
                                    holder.lt_test.setEnabled(true);
                                }
                            }
                        }
                    }

                    // In hideexam mode a row shows one action: play for a lesson with a video URL,
                    // test for one without. Outside hideexam visibility is not set here, so both
                    // keep what the layout gives them.
                    if (hideexam) {
                        if (lesson.VideoUrl != null && !lesson.VideoUrl.equals("")) {
                            holder.iv_test.setVisibility(View.GONE);
                            holder.iv_play.setVisibility(View.VISIBLE);
                            holder.lt_test.setVisibility(View.GONE);
                            holder.lt_play.setVisibility(View.VISIBLE);
                        } else {
                            holder.iv_play.setVisibility(View.GONE);
                            holder.lt_play.setVisibility(View.GONE);
                            holder.iv_test.setVisibility(View.VISIBLE);
                            holder.lt_test.setVisibility(View.VISIBLE);
                        }
                    }


                }
            }

            return convertView;
        }

        /**
         * Holds a row's views so a recycled row skips findViewById.
         */
        class Holder {
            public TextView tv_title;
            public TextView tv_index;
            public TextView tv_state;
            public LinearLayout lt_play, lt_test;
            public ImageView iv_complete, iv_test, iv_play;

            /**
             * Tags every view with the bound lesson; the two click areas rely on this tag to know
             * which lesson to open.
             */
            void setTag(Lesson tag) {
                tv_title.setTag(tag);
                tv_index.setTag(tag);
                tv_state.setTag(tag);
                iv_complete.setTag(tag);
                iv_test.setTag(tag);
                iv_play.setTag(tag);
                lt_play.setTag(tag);
                lt_test.setTag(tag);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in pairs, one per lifecycle call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
