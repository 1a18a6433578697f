/*
 * Watches an activity's raw touch stream for a rightward drag that starts near the left screen
 * edge. It claims the gesture once the drag is clearly horizontal, and finishes the activity if
 * the finger lifts far enough to the right. Activities feed it every event from
 * dispatchTouchEvent.
 */
package com.syvera.jspx;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 滑动返回：从屏幕左边缘向右滑动，关闭当前界面
 */
public class SwipeBackController
{
    /**
     * 手指按下的位置离左边缘不超过此距离（dp）才开始跟踪
     */
    private static final int EDGE_DP = 40;

    private Activity activity;
    private int edge;
    private int touchSlop;
    private boolean tracking = false;
    private boolean swiping = false;
    private float downX, downY;

    public SwipeBackController(Activity activity)
    {
        this.activity = activity;
        // Converts the dp edge width to pixels; at density 3 this gives 120 px.
        edge = (int) (EDGE_DP * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * @return 事件被滑动返回使用时为 true
     */
    public boolean processEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so the edge is measured from the
                // screen's left side. Returning false lets the down event reach the views as
                // usual.
                tracking = event.getRawX() <= edge;
                swiping = false;
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !swiping)
                {
                    float dx = event.getRawX() - downX;
                    float dy = Math.abs(event.getRawY() - downY);
                    // A drag becomes a swipe only when it moves right past the touch slop and
                    // further sideways than vertically. Moving vertically, or to the left, past
                    // the slop abandons tracking for the rest of this gesture.
                    if (dx > touchSlop && dx > dy)
                    {
                        swiping = true;
                    }
                    else if (dy > touchSlop || dx < -touchSlop)
                    {
                        tracking = false;
                    }
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Captured before the flags are reset, so the ending event is still consumed when
                // a swipe was in progress. For example, a 1080 px wide screen needs more than 360
                // px of travel to close.
                boolean taken = swiping;
                // 滑过屏幕宽度的三分之一才关闭
                if (swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getRawX() - downX > activity.getResources().getDisplayMetrics().widthPixels / 3)
                {
                    activity.finish();
                }
                tracking = false;
                swiping = false;
                return taken;
        }
        return swiping;
    }
}
