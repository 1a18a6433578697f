/*
 * Plays the lesson passed in the "lesson" extra in a VideoView. When playback reaches the end, it
 * marks the lesson watched both on the object and in SharedPreferences. Whenever the screen
 * closes, whether by the back text, a swipe or system back, it returns that lesson as a RESULT_OK
 * result.
 */
package com.syvera.jspx.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SpUtils;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.Lesson;
import com.syvera.jspx.view.TitleView;

/**
 * 播放课时视频。播放到结尾即学完：IsWatchover 记入本地，返回时把 lesson 交给 CourseLessonActivity。
 */
public class VideoActivity extends AppCompatActivity
{
    private SwipeBackController swipeBackController;
    private Lesson lesson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_video);
        swipeBackController = new SwipeBackController(this);
        // The "lesson" extra is required; without it, the title line below throws a
        // NullPointerException.
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        TitleView titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getTitleTv().setText(lesson.LessonTitle);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                lesson.IsWatchover = true;
                // The key combines the user, the current HOST and the lesson id, so each lesson is
                // tracked separately per user and per site. For example, user "u", HOST "h:80" and
                // lesson 5 give "u_h:80_5_IsWatchover".
                SpUtils.putBoolean(VideoActivity.this, AppConstants.username + "_" + AppConstants.HOST + "_" + lesson.LessonID + "_IsWatchover", true);
            }
        });
        videoView.setVideoURI(Uri.parse(lesson.VideoUrl));
        videoView.start();
    }

    @Override
    public void finish()
    {
        Intent intent = new Intent();
        intent.putExtra("lesson", lesson);
        // The result must be set before super.finish for the caller to receive it.
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return swipeBackController.processEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
