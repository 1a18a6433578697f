/*
 * Lists the news items of one category in pages and opens a chosen item. onCreate reads the title
 * and category id from the intent, wires pull-to-refresh and load-more on a MaterialRefreshLayout,
 * and asks it to refresh at once. Each refresh or load-more starts a LoadNewsList thread. The
 * thread requests a page, writes the paging fields straight into the shared newsList, collects the
 * items in a local list, and posts a runnable that merges them on the UI thread, rebuilding the
 * adapter on refresh and switching load-more on or off. Tapping a row passes the item's id to
 * NewsDetailsActivity.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.model.News;
import com.syvera.jspx.model.NewsList;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.TitleView;
import com.syvera.jspx.widget.MaterialRefreshLayout;
import com.syvera.jspx.widget.MaterialRefreshListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    private Dialog loadingDialog;
    private TitleView titleView;
    private MaterialRefreshLayout layout;
    private ListView listView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(NewsListActivity.this);
        setContentView(R.layout.activity_newslist);
        swipeBackController = new SwipeBackController(this);
        titleView = (TitleView) findViewById(R.id.title_main);
        Intent intent = getIntent();
        String titlename = intent.getStringExtra("title");
        // Stored in a field declared near the end of the class; it is 0 when the extra is missing,
        // and that value is still sent as category_Id.
        categryid = intent.getIntExtra("categryid", 0);
        titleView.getTitleTv().setText(titlename);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout = (MaterialRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        layout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The page argument 1 has no effect on this path, because a refresh request
                // carries no Curpage parameter.
                LoadNewsList loadNewsList = new LoadNewsList(true, categryid, PAGESIZE, 1);
                loadNewsList.start();
                // Load-more is switched off while the refresh is in flight; the posted merge step
                // turns it back on unless the new page is the last.
                layout.setLoadMore(false);
                materialRefreshLayout.finishRefreshLoadMore();
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // NextPage comes from the last reply parsed into newsList, so each load-more asks
                // for the page after the one last received.
                LoadNewsList loadNewsList = new LoadNewsList(false, categryid, PAGESIZE, newsList.NextPage);
                loadNewsList.start();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes PageList directly, which matches the rows because the
                // adapter is bound to that same list.
                showNewsDetails(newsList.PageList.get(position));
            }
        });
        // Load-more starts enabled; every merge step then sets it again from the paging fields.
        layout.setLoadMore(true);
        layout.autoRefresh();
    }

    public class LoadNewsList extends Thread {
        int pagesize = 0; // 每页加载个数
        int categryid = 0; // 类别Id
        int curpage = 0; // 当前页
        /**
         * True replaces the shown list with the fetched page; false appends the page to it.
         */
        boolean refresh = false;

        public LoadNewsList(boolean refresh, int categryid, int pagesize, int curpage) {
            this.refresh = refresh;
            this.categryid = categryid;
            this.pagesize = pagesize;
            this.curpage = curpage;
        }

        @Override
        public void run() {
            String data = null;
            // 本次读到的新闻，在界面线程上才并入列表
            final ArrayList<News> loaded = new ArrayList<News>();
            // In both error branches data stays null, so parsing is skipped, but the merge step
            // below is still posted.
            try {
                // A refresh omits Curpage and leaves the page choice to the server; load-more adds
                // it, for example category_Id=5&PageSize=10&Curpage=2.
                if (refresh) {//刷新
                    data = Network.Http(AppConstants.NEWSHOST,
                            "/Handler/NewsHandler.ashx", true, "category_Id="
                                    + categryid + "&PageSize=" + pagesize, null,
                            null);
                } else {//更多
                    data = Network.Http(AppConstants.NEWSHOST,
                            "/Handler/NewsHandler.ashx", true, "category_Id="
                                    + categryid + "&PageSize=" + pagesize
                                    + "&Curpage=" + curpage, null, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (final HttpException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            if (data != null && !data.equals("")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    // These paging fields are written on this worker thread straight into the
                    // shared newsList, before the UI runnable runs; only the item list is merged
                    // on the UI thread.
                    newsList.CurPage = jsonObject.optInt("CurPage");
                    newsList.NextPage = jsonObject.optInt("NextPage");
                    newsList.PageCount = jsonObject.optInt("PageCount");
                    newsList.PageSize = jsonObject.optInt("PageSize");
                    newsList.PrevPage = jsonObject.optInt("PrevPage");
                    newsList.RecordCount = jsonObject.optInt("RecordCount");

                    JSONArray jsonArray = jsonObject.optJSONArray("PageList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.optJSONObject(i);
                        // Missing keys become 0 or "" through the opt getters, and the release
                        // date is reformatted by getDateStr before it is stored.
                        News n = new News();
                        n.News_Id = temp.optInt("News_Id");
                        n.Category_Id = temp.optInt("Category_Id");
                        n.News_AreaCode = temp.optInt("News_AreaCode");
                        n.News_Title = temp.optString("News_Title");
                        n.News_Author = temp.optString("News_Author");
                        n.News_ReleaseDate = getDateStr(temp.optString("News_ReleaseDate"));
                        n.News_Content = temp.optString("News_Content");
                        n.News_State = temp.optInt("News_State");
                        n.News_IP = temp.optString("News_IP");
                        n.News_ImgUrl = temp.optString("News_ImgUrl");
                        n.DeptId = temp.optInt("DeptId");
                        n.Person_TypeID = temp.optString("Person_TypeID");
                        loaded.add(n);
                    }

                } catch (JSONException e) {
                    // Only the JSONObject constructor here throws JSONException, so on malformed
                    // text loaded stays empty and the parser's message is toasted.
                    e.printStackTrace();
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On refresh the list object is replaced and a new adapter is bound to it, so
                    // the rows shown are exactly the fetched page; after a failed refresh loaded
                    // is empty and the list is left empty.
                    if (refresh) {//刷新
                        newsList.PageList = new ArrayList<News>();
                        newsListAdapter = new NewsListAdapter(NewsListActivity.this, newsList.PageList);
                        listView.setAdapter(newsListAdapter);
                    }
                    // The adapter holds this same list reference, so appending here and notifying
                    // below is enough to show the new rows.
                    newsList.PageList.addAll(loaded);
                    layout.finishRefresh();
                    layout.finishRefreshLoadMore();
                    // Equal CurPage and NextPage mark the last page: CurPage 3 with NextPage 3
                    // turns load-more off, while CurPage 2 with NextPage 3 keeps it on. After a
                    // failed request both keep their previous values.
                    if (newsList.CurPage == newsList.NextPage) {
                        layout.setLoadMore(false);
                    } else {
                        layout.setLoadMore(true);
                    }
                    newsListAdapter.notifyDataSetChanged();

                }
            });
        }
    }


    /**
     * Recreated on each refresh in the merge step; it shares its list with newsList.PageList.
     */
    private NewsListAdapter newsListAdapter = null;

    public class NewsListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this with the list it is given, so the adapter reads the
         * caller's list rather than a copy.
         */
        ArrayList<News> dataList = new ArrayList<News>();
        Context context;

        public NewsListAdapter(Context context, ArrayList<News> news) {
            this.context = context;
            dataList = news;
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
            // The row id is the position itself, not the news id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // holder is carried in the view's tag.
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(NewsListActivity.this).inflate(
                        R.layout.cell_newlist, parent, false);
                holder = new Holder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                holder.setId(position);
                News news = dataList.get(position);
                if (holder.tv_title != null) {
                    holder.tv_title.setText(news.News_Title);
                }
                if (holder.tv_info != null) {
                    // Shows the formatted release date, two spaces, then the author; an item with
                    // no date shows only the spaces before the author.
                    holder.tv_info.setText(news.News_ReleaseDate + "  " + news.News_Author);
                }
            }
            return convertView;
        }

        class Holder {
            public TextView tv_title;
            public TextView tv_info;

            void setId(int position) {
                tv_title.setId(position);
                tv_info.setId(position);
            }
        }
    }


    // 显示新闻详细
    private void showNewsDetails(News news) {
        // NewsDetailsActivity reads newsId from these extras and fetches the item itself.
        Intent intent = new Intent(this, NewsDetailsActivity.class);
        intent.putExtra("content", news.News_Content);
        intent.putExtra("newsId", news.News_Id);
        intent.putExtra("title", news.News_Title);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    private int categryid;
    /**
     * The page size sent with every list request.
     */
    private final int PAGESIZE = 10;
    /**
     * Shared between loader threads, which write its paging fields, and the UI thread, which
     * replaces and extends PageList.
     */
    private NewsList newsList = new NewsList();
    /**
     * Created with the activity on the main thread, so the loaders' posted runnables run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    public void Toast(String msg) {
        Toast.makeText(NewsListActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    // 日期转换，输入形如 /Date(毫秒数+0800)/
    private String getDateStr(String str) {
        // For example "/Date(123456+0800)/" becomes "123456+0800" here; "/Date()/" becomes "",
        // which the length check turns into an empty result.
        String temp = str.replace("/Date(", "").replace(")/", "");
        if (temp.length() <= 5) // 没有日期
            return "";
        // Drops the last five characters, the offset, so "123456+0800" leaves "123456"
        // milliseconds. The offset is not applied, so formatting uses the device's default time
        // zone.
        temp = temp.substring(0, temp.length() - 5);
        // Long.parseLong throws NumberFormatException if anything other than a plain number
        // remains.
        Date date = new Date(Long.parseLong(temp));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        temp = simpleDateFormat.format(date);
        return temp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackController.processEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
