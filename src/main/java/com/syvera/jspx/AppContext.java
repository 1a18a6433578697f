/*
 * Application subclass that exposes itself through a static accessor and sets up the global
 * ImageLoader once at startup. It also keeps a list of registered activities so that exit can
 * close them all together.
 */
package com.syvera.jspx;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvera.jspx.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application
{
    /**
     * Set in onCreate, so getContext returns null if it is called before the application has been
     * created.
     */
    private static AppContext instance;
    /**
     * Activities add themselves here from their onCreate, and exit empties the list after closing
     * them.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static AppContext getContext()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }

    /**
     * 关闭所有界面，退出程序
     */
    public void exit()
    {
        for (Activity activity : activityList)
        {
            if (activity instanceof MainActivity)
            {
                // MainActivity 的 finish 需要按两次，只有 EXIT 才直接关闭
                activity.finishActivity(MainActivity.EXIT);
            }
            else if (!activity.isFinishing())
            {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
