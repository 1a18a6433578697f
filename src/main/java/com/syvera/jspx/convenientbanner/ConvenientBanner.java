/*
 * Banner that places a ViewPager under a bottom-centered row of dot indicators. setPages installs
 * an adapter that builds a fresh holder for each page and routes page clicks to the listener, and
 * setPageIndicator creates one dot per page. Page changes recolor the dots. startTurning schedules
 * a task that reposts itself, advancing one page each time and wrapping back to the first.
 */
package com.syvera.jspx.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvera.jspx.convenientbanner.holder.CBViewHolderCreator;
import com.syvera.jspx.convenientbanner.holder.Holder;
import com.syvera.jspx.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 加页码圆点，可自动翻页
 */
public class ConvenientBanner extends RelativeLayout
{
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> indicators = new ArrayList<>();
    /**
     * Holds two drawable ids: index 0 for unselected dots and index 1 for the selected dot. They
     * are kept so that setPages can rebuild the dots.
     */
    private int[] indicatorIds;
    /**
     * Fixed when setPages runs; it sets both the dot count and the wrap-around point for automatic
     * turning.
     */
    private int pageCount;
    private OnItemClickListener onItemClickListener;
    private long turningTime;
    private boolean turning = false;

    private Runnable turningTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (turning && pageCount > 0)
            {
                // Wraps to the first page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. Each run
                // posts the next one, so the cycle continues while turning is true and pages
                // exist.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount);
                postDelayed(turningTask, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // Leaves an 8 dp gap below the dots, which is 16 px at density 2.
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the highlighted dot in step with both manual swipes and automatic turns.
                selectIndicator(position);
            }
        });
    }

    public <T> ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> holderCreator, final List<T> datas)
    {
        pageCount = datas.size();
        viewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                // Reads the list size live, unlike pageCount, which was captured when setPages was
                // called.
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position)
            {
                // A new holder per page keeps each page's view separate, because a holder stores
                // only the last view it created.
                Holder<T> holder = holderCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, datas.get(position));
                // The position captured when the page was created is passed back together with its
                // data item.
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(position, datas.get(position));
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        // Re-applies earlier indicators so the dot count matches the new pages. If
        // setPageIndicator is called before setPages, no dots exist until this line runs.
        if (indicatorIds != null)
            setPageIndicator(indicatorIds);
        return this;
    }

    /**
     * @param ids 未选中与选中的圆点图片
     */
    public ConvenientBanner setPageIndicator(int[] ids)
    {
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        indicators.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++)
        {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(margin, 0, margin, 0);
            indicatorLayout.addView(dot);
            indicators.add(dot);
        }
        selectIndicator(viewPager.getCurrentItem());
        return this;
    }

    private void selectIndicator(int position)
    {
        // Reads indicatorIds, which setPageIndicator sets, and needs at least two entries in it.
        for (int i = 0; i < indicators.size(); i++)
            indicators.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
    }

    /**
     * 每隔 time 毫秒翻到下一页
     */
    public ConvenientBanner startTurning(long time)
    {
        // Clears any pending task first, so repeated calls keep a single loop that uses the newest
        // interval.
        removeCallbacks(turningTask);
        turningTime = time;
        turning = true;
        postDelayed(turningTask, time);
        return this;
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
