/*
 * Lists the user's courses with their lesson progress and opens a course's lessons when a row is
 * tapped. Building the view asks the refresh layout to refresh, and its listener starts a
 * LoadCourses thread. That thread fetches the courses, parses a reply whose Data is either one
 * course object or an array of them, and posts the result to mHandler, where it replaces allCourse
 * and a new CourseListAdapter is set on the list. The hideexam flag comes through the constructor,
 * is kept in the arguments so it survives re-creation, and is passed to CourseLessonActivity with
 * each tapped course.
 */
package com.syvera.jspx.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvera.jspx.AppConstants;
import com.syvera.jspx.R;
import com.syvera.jspx.activity.CourseLessonActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.model.Course;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.CircleProgressView;
import com.syvera.jspx.widget.MaterialRefreshLayout;
import com.syvera.jspx.widget.MaterialRefreshListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyFragment extends Fragment implements MainActivity.FragmentState {
    private View rootview = null;
    private MaterialRefreshLayout layout;
    private Handler mHandler = new Handler();
    private ListView listView;
    private CourseListAdapter courseListAdapter;
    /**
     * The list behind the adapter and behind item clicks. A successful load replaces it as a whole
     * rather than editing it.
     */
    private ArrayList<Course> allCourse = new ArrayList<>();
    private boolean hideexam;

    /**
     * @param hideexam 是否隐藏考试
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public StudyFragment(boolean hideexam) {
        // The flag is passed on to CourseLessonActivity as "hideexam", and kept in the arguments.
        this.hideexam = hideexam;
        Bundle args = new Bundle();
        args.putBoolean("hideexam", hideexam);
        setArguments(args);
    }

    /**
     * The framework re-creates fragments through this constructor and then hands back the saved
     * arguments, from which onCreate reads hideexam again.
     */
    public StudyFragment() {
        this(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is set by both constructors, so reading the flag here does not depend on
        // which one ran.
        hideexam = getArguments().getBoolean("hideexam");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls; the lookups and listeners below are
        // bound again each time.
        if (rootview == null)
            rootview = inflater.inflate(R.layout.fragment_study, null);
        layout = (MaterialRefreshLayout) rootview.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) rootview.findViewById(R.id.listView);
        layout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The load runs on its own thread and finishRefreshLoadMore is called at once; the
                // pull indicator itself is ended by finishRefresh once the load posts its result.
                new LoadCourses().start();
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }
        });

        //设置Item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allCourse, which lines up with the rows because each load gives
                // the new adapter the current allCourse.
                showCourseLession(allCourse.get(position));
            }
        });
        // Starts the first load as soon as the view is built, through the same listener as a
        // manual pull.
        layout.autoRefresh();//自动刷新
        return rootview;
    }

    /**
     * 展示课程内容
     */
    private void showCourseLession(Course course) {
        // The course travels as a Serializable extra, so Course must stay serializable; hideexam
        // goes as a separate boolean extra. The transition animation is set right after
        // startActivity.
        Intent intent = new Intent(getActivity(), CourseLessonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        intent.putExtra("hideexam", hideexam);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    //展示Toast信息
    public void Toast(String msg) {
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

    /**
     * 加载本人课程
     */
    public class LoadCourses extends Thread {
        /**
         * The courses read by this load; null unless the server answered with Code 0.
         */
        private ArrayList<Course> courses = null;

        @Override
        public void run() {
            String data = null;
            try {
                data = Network.Http(AppConstants.HOST, "/api/Courses/", false, null, null, null);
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
                    // Code 0 marks success. Any other code, or a missing one (-1), shows the
                    // server's "Message" and leaves the previous list in place. The new list
                    // replaces allCourse on the UI thread.
                    int tempcode = jsonObject.optInt("Code", -1);
                    if (tempcode == 0) {
                        courses = new ArrayList<>();
                        JSONObject tempjsonobject = jsonObject.optJSONObject("Data");
                        // Data may be one course or an array. An object with a non-negative
                        // CourseID is read as a single course. Otherwise Data is read as an array:
                        // for example {"Code":0,"Data":{"CourseID":5}} gives one course, while
                        // {"Code":0,"Data":[]} gives an empty list that still replaces the old
                        // one.
                        if (tempjsonobject == null || tempjsonobject.optInt("CourseID", -1) < 0) {
                            JSONArray tempjsonarray = jsonObject.optJSONArray("Data");
                            if (tempjsonarray != null && tempjsonarray.length() > 0) {
                                for (int i = 0; i < tempjsonarray.length(); i++) {
                                    JSONObject tempjsonobject1 = tempjsonarray.optJSONObject(i);
                                    Course temp = new Course();
                                    // Missing integer fields become -1, except Score, which
                                    // becomes 0. Missing booleans become false and missing strings
                                    // become empty.
                                    temp.CourseID = tempjsonobject1.optInt("CourseID", -1);
                                    temp.CourseTitle = tempjsonobject1.optString("CourseTitle");
                                    temp.TotalLessons = tempjsonobject1.optInt("TotalLessons", -1);
                                    temp.CompletedLessons = tempjsonobject1.optInt("CompletedLessons", -1);
                                    temp.IsCompleted = tempjsonobject1.optBoolean("IsCompleted");
                                    temp.CurrentLessonID = tempjsonobject1.optInt("CurrentLessonID", -1);
                                    temp.CurrentLessonTitle = tempjsonobject1.optString("CurrentLessonTitle");
                                    temp.Score = tempjsonobject1.optInt("Score");
                                    temp.IsPassed = tempjsonobject1.optBoolean("IsPassed");
                                    courses.add(temp);
                                }
                            }
                        } else {
                            Course temp = new Course();
                            temp.CourseID = tempjsonobject.optInt("CourseID", -1);
                            temp.CourseTitle = tempjsonobject.optString("CourseTitle");
                            temp.TotalLessons = tempjsonobject.optInt("TotalLessons", -1);
                            temp.CompletedLessons = tempjsonobject.optInt("CompletedLessons", -1);
                            temp.IsCompleted = tempjsonobject.optBoolean("IsCompleted");
                            temp.CurrentLessonID = tempjsonobject.optInt("CurrentLessonID", -1);
                            temp.CurrentLessonTitle = tempjsonobject.optString("CurrentLessonTitle");
                            temp.Score = tempjsonobject.optInt("Score");
                            temp.IsPassed = tempjsonobject.optBoolean("IsPassed");
                            courses.add(temp);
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
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed load leaves allCourse as it was. The adapter is still rebuilt and
                    // finishRefresh still called, so the refresh indicator stops on every posted
                    // result.
                    if (courses != null)
                        allCourse = courses;
                    courseListAdapter = new CourseListAdapter(getActivity(), allCourse);
                    listView.setAdapter(courseListAdapter);
                    layout.finishRefresh();
                }
            });
        }
    }

    /**
     * 课程列表适配器
     */
    public class CourseListAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor's argument, so the adapter shares
         * the caller's list rather than copying it.
         */
        ArrayList<Course> dataList = new ArrayList<Course>();
        Context context;

        public CourseListAdapter(Context context, ArrayList<Course> courses) {
            this.context = context;
            this.dataList = courses;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder = null;
            // A new row is inflated only when there is no recycled view; a recycled one brings its
            // Holder back through the tag, which saves the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_courses, viewGroup, false);
                holder = new Holder();
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_lesson = (TextView) view.findViewById(R.id.tv_lesson);
                holder.pb_completed = (CircleProgressView) view.findViewById(R.id.pb_completed);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            if (holder != null) {
                // Each bind sets the ids of the row's three views to the row position.
                holder.setId(i);
                Course course = dataList.get(i);
                if (holder.tv_title != null) {
                    holder.tv_title.setText(course.CourseTitle);
                }
                if (holder.tv_lesson != null) {
                    holder.tv_lesson.setText(course.CurrentLessonTitle);
                }
                if (holder.pb_completed != null) {
                    // The ring's maximum is the total lesson count and its progress the completed
                    // count; for example 3 completed of 10 fills three tenths. A missing count
                    // arrives here as -1.
                    holder.pb_completed.setMaxProgress(course.TotalLessons);
                    holder.pb_completed.setProgress(course.CompletedLessons);
                }
            }
            return view;

        }


        class Holder {
            public TextView tv_title;
            public TextView tv_lesson;
            public CircleProgressView pb_completed;

            /**
             * Assigns the same id i to all three views of the row.
             */
            void setId(int i) {
                tv_title.setId(i);
                tv_lesson.setId(i);
                pb_completed.setId(i);
            }
        }
    }
}
