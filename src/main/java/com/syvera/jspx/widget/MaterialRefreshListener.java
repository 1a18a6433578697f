package com.syvera.jspx.widget;

/**
 * MaterialRefreshLayout 的回调
 */
public abstract class MaterialRefreshListener
{
    /**
     * 下拉刷新或 autoRefresh
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * finishRefresh 之后
     */
    public abstract void onfinish();

    /**
     * 开启加载更多时，上拉到底部
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
    {
    }
}
