/*
 * Frame layout that wraps one scrolling child and adds a progress spinner after inflation. It
 * takes over vertical drags when the child is at its top, or at its bottom with load-more on, and
 * moves the child by half the drag. Releasing past the threshold starts a refresh or a load-more
 * through the listener. Callers end each one with finishRefresh or finishRefreshLoadMore, which
 * hide the spinner only when neither operation is still running.
 */
package com.syvera.jspx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新、上拉加载更多。包住一个可滚动的子视图（ListView、ScrollView 等）。
 */
public class MaterialRefreshLayout extends FrameLayout
{
    /**
     * 拉动超过此距离（dp）松手才刷新或加载
     */
    private static final int PULL_DP = 60;

    private MaterialRefreshListener listener;
    private ProgressBar progressBar;
    private View child;
    private boolean loadMore = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int touchSlop;
    /**
     * PULL_DP in pixels: at density 2 this is 120 px, which shows as 60 px of child movement
     * because the child follows half the drag.
     */
    private int pullDistance;
    private float downY;
    private float pull;

    public MaterialRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The wrapped child must be the first child in the layout, and it must exist before the
        // first touch.
        child = getChildAt(0);
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        // Added after the child so that it draws on top; showProgress relies on these FrameLayout
        // params to move the spinner between top and bottom.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener)
    {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore)
    {
        this.loadMore = loadMore;
    }

    /**
     * 显示刷新状态并回调 onRefresh
     */
    public void autoRefresh()
    {
        // Stays true until finishRefresh, so releases made in the meantime start nothing new.
        refreshing = true;
        showProgress(Gravity.TOP);
        if (listener != null)
            listener.onRefresh(this);
    }

    public void finishRefresh()
    {
        refreshing = false;
        hideProgress();
        if (listener != null)
            listener.onfinish();
    }

    public void finishRefreshLoadMore()
    {
        loadingMore = false;
        hideProgress();
    }

    private void showProgress(int gravity)
    {
        ((LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | gravity;
        progressBar.setVisibility(VISIBLE);
        // Requesting layout makes the changed gravity take effect even when the bar is already
        // visible.
        progressBar.requestLayout();
    }

    private void hideProgress()
    {
        // Keeps the spinner visible while the other operation is still running, for example when a
        // refresh finishes during a load-more.
        if (!refreshing && !loadingMore)
            progressBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true, onTouchEvent reuses the same downY, so the drag is
                // measured from the original press.
                float dy = ev.getY() - downY;
                // 子视图已到顶部时下拉，或已到底部时上拉，由本布局接管
                if (dy > touchSlop && !child.canScrollVertically(-1))
                    return true;
                // Events stay with the child until one of these checks claims the gesture.
                if (dy < -touchSlop && loadMore && !child.canScrollVertically(1))
                    return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                // Returning true on down keeps later events coming here when no child consumed the
                // press.
                return true;
            case MotionEvent.ACTION_MOVE:
                pull = ev.getY() - downY;
                // Without load-more, upward drags are clamped to zero, so the child only moves
                // down.
                if (pull < 0 && !loadMore)
                    pull = 0;
                child.setTranslationY(pull / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                // The child snaps back on every release or cancel. Only a real up can trigger an
                // action, and none starts while another is running.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && !loadingMore)
                {
                    // With a 120 px threshold, a 130 px drag starts a refresh, while a 100 px drag
                    // does nothing.
                    if (pull > pullDistance)
                    {
                        autoRefresh();
                    }
                    else if (pull < -pullDistance && loadMore)
                    {
                        loadingMore = true;
                        showProgress(Gravity.BOTTOM);
                        if (listener != null)
                            listener.onRefreshLoadMore(this);
                    }
                }
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
