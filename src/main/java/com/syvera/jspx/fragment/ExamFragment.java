/*
 * Fragment that lists courses loaded from the server and opens an exam for a course whose lessons
 * are all done. onCreateView wires the refresh layout so that each refresh starts a LoadCourses
 * thread, and it triggers one refresh immediately. The thread fetches and parses the course JSON,
 * then posts its results through mHandler. The posted code replaces allCourse and installs a new
 * CourseListAdapter over it. Item clicks index into allCourse by position and hand the course to
 * showExam. showExam checks completion before starting ExamActivity for a result.
 */
package com.syvera.jspx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.syvera.jspx.activity.ExamActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.MainActivity2;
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

public class ExamFragment extends Fragment implements MainActivity.FragmentState{

    private MaterialRefreshLayout layout;

    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the first inflated view
     * instead of inflating again.
     */
    private View rootview = null;
    private ListView listView;
    /**
     * Created with the looper of the thread that constructs the fragment; LoadCourses posts every
     * UI change through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Click positions index this list, which matches the rows shown because each new adapter is
     * built directly over it.
     */
    private ArrayList<Course> allCourse = new ArrayList<>();
    private CourseListAdapter courseListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootview == null){
            rootview = inflater.inflate(R.layout.fragment_exam, null);
        }

        layout = (MaterialRefreshLayout) rootview.findViewById(R.id.swipeRefreshLayout);

        listView = (ListView)rootview.findViewById(R.id.listView);

        // Each refresh starts its own LoadCourses thread, so overlapping refreshes can each post a
        // result; whichever posts last sets the list.
        layout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                new LoadCourses().start();
                // Runs as soon as the thread starts, without waiting for it; finishRefresh is
                // called later, from the thread's final post.
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i refers to allCourse, the same list object the current adapter
                // displays.
                showExam(allCourse.get(i));
            }
        });
        layout.autoRefresh();    //自动刷新
        return rootview;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }
    /**
     * Reloads through the same layout path as a pull; layout is only assigned in onCreateView, so
     * that must have run first.
     */
    public void refresh(){
        layout.autoRefresh();
    }

    /**
     * Does the network call and parsing off the UI thread; toasts and list changes reach the UI
     * only through mHandler.
     */
    public class LoadCourses extends Thread {
        /**
         * The courses read by this load; null unless the server answered with Code 0.
         */
        private ArrayList<Course> courses = null;

        @Override
        public void run() {
            // Stays null when either exception is caught, so parsing is skipped, but the final
            // post still runs to end the refresh.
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
                        // Turns the HTTP status code into a user-facing message.
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            // An empty body is handled like a failed request: nothing is parsed and the previous
            // list is kept.
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only Code 0 replaces the list. Any other code shows Message and keeps the
                    // previous courses. The new list replaces allCourse on the UI thread.
                    if (jsonObject.optInt("Code", -1) == 0) {
                        // Created as soon as Code is 0, so a Code 0 reply with no usable Data
                        // still yields an empty list that clears the display.
                        courses = new ArrayList<>();
                        JSONObject tempjsonobject = jsonObject.optJSONObject("Data");
                        // Data may be a single course object or an array of them. An object is
                        // taken as one course only when CourseID is 0 or more; for example,
                        // {"CourseID":3} gives one course. An object without CourseID reads as -1
                        // and falls to the array branch, where optJSONArray returns null, giving
                        // an empty list.
                        if (tempjsonobject != null && tempjsonobject.optInt("CourseID",-1)>=0) {
                            Course temp = new Course();
                            temp.CourseID = tempjsonobject.optInt("CourseID",-1);
                            temp.CourseTitle = tempjsonobject.optString("CourseTitle");
                            // Missing lesson counts default to -1. When both are missing,
                            // showExam's CompletedLessons < TotalLessons check compares -1 with -1
                            // and is false.
                            temp.TotalLessons = tempjsonobject.optInt("TotalLessons", -1);
                            temp.CompletedLessons = tempjsonobject.optInt("CompletedLessons",-1);
                            temp.IsCompleted = tempjsonobject.optBoolean("IsCompleted");
                            temp.CurrentLessonID = tempjsonobject.optInt("CurrentLessonID",-1);
                            temp.CurrentLessonTitle = tempjsonobject.optString("CurrentLessonTitle");
                            // A missing Score reads as 0, and missing IsCompleted or IsPassed read
                            // as false.
                            temp.Score = tempjsonobject.optInt("Score");
                            temp.IsPassed = tempjsonobject.optBoolean("IsPassed");
                            courses.add(temp);
                        } else {
                            JSONArray tempjsonarray = jsonObject.optJSONArray("Data");
                            if (tempjsonarray != null && tempjsonarray.length() > 0) {
                                for (int i = 0; i < tempjsonarray.length(); i++) {
                                    JSONObject tempjsonobject1 = tempjsonarray.optJSONObject(i);
                                    Course temp = new Course();
                                    temp.CourseID = tempjsonobject1.optInt("CourseID",-1);
                                    temp.CourseTitle = tempjsonobject1.optString("CourseTitle");
                                    temp.TotalLessons = tempjsonobject1.optInt("TotalLessons", -1);
                                    temp.CompletedLessons = tempjsonobject1.optInt("CompletedLessons",-1);
                                    temp.IsCompleted = tempjsonobject1.optBoolean("IsCompleted");
                                    temp.CurrentLessonID = tempjsonobject1.optInt("CurrentLessonID",-1);
                                    temp.CurrentLessonTitle = tempjsonobject1.optString("CurrentLessonTitle");
                                    temp.Score = tempjsonobject1.optInt("Score");
                                    temp.IsPassed = tempjsonobject1.optBoolean("IsPassed");
                                        courses.add(temp);
                                }
                            }
                        }

                    } else {
                        // Any code other than 0, including a missing Code (read as -1), shows the
                        // server's Message and leaves courses null.
                        final String msgString = jsonObject.optString("Message");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast(msgString);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body throws from the JSONObject constructor before courses is
                    // assigned, so the old list is kept.
                    e.printStackTrace();
                }
            }
            // Posted whatever the outcome, so the refresh indicator ends and the adapter is
            // rebuilt even after errors.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null courses means this load failed or was rejected, so the previously
                    // shown list stays.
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
     * A method name never shadows a type, so Toast.makeText below still refers to the Android
     * Toast class.
     */
    public void Toast(String msg){
        // Posted toasts may run after the fragment has left its activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Checks IsCompleted before the lesson counts. For example, 5 of 8 lessons done shows the
     * warning, while 8 of 8 starts ExamActivity with the course in the bundle under "course".
     */
    private void showExam(Course course){
        if(course.IsCompleted==true){
            Toast("您已经考过试了！");
        }else{
            if(course.CompletedLessons<course.TotalLessons){
                Toast("课时还未完全完成，还不能考试！");
            }else{
                Intent intent  = new Intent(getActivity(), ExamActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("course",course);
                intent.putExtras(bundle);
                // Started from the activity, so the result for SHOW_EXAM goes to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, MainActivity2.SHOW_EXAM);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_right);
            }
        }
    }



    /**
     * Shows each course's title, current lesson and lesson progress. It keeps the list object it
     * is given rather than a copy; a later refresh brings a new list and a new adapter.
     */
    public class CourseListAdapter extends BaseAdapter {


        Context context;
        /**
         * This empty default is replaced by the constructor's list.
         */
        ArrayList<Course> dataList = new ArrayList<Course>();

        public CourseListAdapter(Context context,
                                ArrayList<Course> data) {
            this.context = context;
            this.dataList = data;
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
            // Row ids are just positions, not CourseIDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches a row's child views in the view's tag, so findViewById runs only
            // when a row is first inflated.
            Holder holder;
            if (convertView == null) {
                // Passing the parent with false gives the row the parent's layout params without
                // attaching it; the ListView attaches it itself.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.cell_courses, parent, false);
                holder = new Holder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_lesson = (TextView) convertView.findViewById(R.id.tv_lesson);
                holder.pb_completed = (CircleProgressView) convertView.findViewById(R.id.pb_completed);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                holder.setId(position);
                Course course = dataList.get(position);
                if (holder.tv_title != null) {
                    holder.tv_title.setText(course.CourseTitle);
                }
                if(holder.tv_lesson != null){
                    holder.tv_lesson.setText(course.CurrentLessonTitle);
                }
                if(holder.pb_completed != null){
                    // The ring shows CompletedLessons out of TotalLessons, for example 3 of 8.
                    holder.pb_completed.setMaxProgress(course.TotalLessons);
                    holder.pb_completed.setProgress(course.CompletedLessons);
                }
            }
            return convertView;
        }
        /**
         * This inner class is unrelated to the convenientbanner Holder interface, which is not
         * imported; it only caches the three views of one row.
         */
        class Holder {
            public TextView tv_title;
            public  TextView tv_lesson;
            public CircleProgressView pb_completed;
            /**
             * Gives all three views the row position as their id, so the ids change whenever a
             * recycled row is bound to a new position.
             */
            void setId(int position) {
                tv_title.setId(position);
                tv_lesson.setId(position);
                pb_completed.setId(position);
            }

        }
    }

}
