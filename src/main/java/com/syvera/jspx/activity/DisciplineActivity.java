/*
 * Android screen that lets the user pick an exam batch and a category, then queries a server for a
 * paged list of records and shows each record as a row in a scrolling layout. On creation a worker
 * thread fetches the batch names into KSPC for the batch picker. The search button starts a
 * LoadList for the first page, and scrolling to the bottom starts another LoadList for the page
 * number taken from the previous response. Worker threads post every view change back through
 * mHandler. The onRefreshing and loadmore flags decide when a load may start, and each load
 * overwrites the shared disciplineList.
 */
package com.syvera.jspx.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.LoadingDialogUtils;
import com.syvera.jspx.view.TitleView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisciplineActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Sent as PageSize on every list query, for both the first page and later pages.
     */
    private final int PAGESIZE=20;
    private TitleView titleView;
    TextView et_kspc, et_dkwj;
    Button bt_reset, bt_search;
    private SwipeBackController swipeBackController;
    private LinearLayout lt_class;
    private ScrollView scrollView;
    /**
     * Hold the chosen batch and category strings, which stay null until chosen; search refuses to
     * run while either one is null.
     */
    String dkwj=null, kspc=null;
    /**
     * Filled by LoadKSPC; stays null if that fetch fails or returns nothing, in which case tapping
     * the batch field does nothing.
     */
    String[] KSPC = null;
    /**
     * Remember which item to pre-check when a picker is reopened; reset sets both back to 0.
     */
    int kspcindex, dkwjindex;

    /**
     * A single instance reused by every load: each LoadList replaces PageList and overwrites the
     * paging numbers, and loadmore() reads NextPage from it.
     */
    private DisciplineList disciplineList=new DisciplineList();
    /**
     * Created while the activity is built on the main thread, so runnables posted from worker
     * threads run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * True only after a load whose CurPage differed from NextPage; reset clears it so scrolling
     * stops loading pages.
     */
    private boolean loadmore=false;

    /**
     * True while a LoadList is in flight; set by the caller and again by the thread, and cleared
     * only in the posted UI runnable.
     */
    private boolean onRefreshing=false;

    /**
     * Replaced for each load; the running thread dismisses whichever dialog is current at that
     * moment.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_discipline);

        titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_kspc = (TextView) findViewById(R.id.et_kspc);
        et_dkwj = (TextView) findViewById(R.id.et_dkwj);

        bt_reset = (Button) findViewById(R.id.btn_reset);
        bt_search = (Button) findViewById(R.id.btn_search);

        bt_search.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        et_kspc.setOnClickListener(this);
        et_dkwj.setOnClickListener(this);

        swipeBackController = new SwipeBackController(this);

        lt_class=(LinearLayout)findViewById(R.id.lt_class);
        scrollView=(ScrollView)findViewById(R.id.sv_view);
        // Load the next page once the list is scrolled to the bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged() {
                View view = scrollView.getChildAt(0);
                // Zero only when the content's bottom matches the visible bottom exactly, e.g.
                // child bottom 2000, height 800, scrollY 1200 gives 0 and triggers loadmore().
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0) {
                    loadmore();
                }
            }
        });

        // The dialog is shown before the fetch starts; LoadKSPC dismisses it at the end whether or
        // not the fetch succeeded.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "读取考试批次...");
        new LoadKSPC().start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The swipe controller sees each touch first; when it returns true, normal dispatch to the
        // views is skipped.
        return swipeBackController.processEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.et_kspc:
                // KSPC is null while the batch list is not loaded, so the tap is ignored.
                if (KSPC != null)
                    showSingleAlertDialog("请选择考试批次", et_kspc, KSPC, kspcindex);
                break;
            case R.id.et_dkwj:
                // The category choices are a fixed two-item list; the picked position is kept in
                // dkwjindex.
                showSingleAlertDialog("请选择类别", et_dkwj, new String[]{"代考", "违纪"}, dkwjindex);
                break;
            case R.id.btn_search:
                if(kspc==null)
                {
                    Toast("请选择考试批次");
                    return;
                }
                if(dkwj==null)
                {
                    Toast("请选择类别");
                    return;
                }
                // Prevents a second search while a load is running; the flag is set on the UI
                // thread, so the next click already sees it.
                if(!onRefreshing)
                {
                    loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "请稍候...");
                    // refresh=true makes the request omit Curpage, so the 0 passed here is not
                    // sent.
                    new LoadList(true, kspc, dkwj, PAGESIZE, 0).start();
                    onRefreshing=true;
                }
                break;
            case R.id.btn_reset:
                // Clears the rows and the selections but not disciplineList, whose paging values
                // stay until the next search overwrites them.
                lt_class.removeAllViews();
                et_kspc.setText("");
                et_dkwj.setText("");
                dkwj=null;
                kspc=null;
                dkwjindex=0;
                kspcindex=0;
                loadmore=false;
                break;
        }
    }

    public void Toast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a single-choice list with index pre-checked. A pick writes the item into the view,
     * then uses the view's id to store the choice into kspc and kspcindex or into dkwj and
     * dkwjindex. Views with any other id only get the text.
     */
    public void showSingleAlertDialog(String title, final TextView textview, final String[] items, int index)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setSingleChoiceItems(items,index,new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                textview.setText(items[index]);
                switch (textview.getId())
                {
                    case R.id.et_kspc:
                        kspc=items[index];
                        kspcindex=index;
                        break;
                    case R.id.et_dkwj:
                        dkwj=items[index];
                        dkwjindex=index;
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void loadmore() {
        // Both conditions are needed: loadmore says the server reported another page, and
        // onRefreshing stops overlapping requests when several scroll events arrive at the bottom.
        if(loadmore && !onRefreshing)
        {
            loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "请稍候...");
            // The page number comes from the last response's NextPage, so this depends on a prior
            // search having filled disciplineList.
            new LoadList(false, kspc, dkwj, PAGESIZE, disciplineList.NextPage).start();
            onRefreshing=true;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * One result row; Zkzh, UserName and Ename are shown in tv_cardid, tv_name and tv_cname.
     */
    private class DisciplineItem
    {
        public String Zkzh;
        public String UserName;
        public String Ename;
    }

    /**
     * Mirrors the paging JSON returned by the list handler; of these fields only CurPage, NextPage
     * and PageList are read by this activity.
     */
    private class DisciplineList
    {
        public int CurPage;
        public int NextPage;
        public int PageCount;
        public int PageSize;
        public int PrevPage;
        public int RecordCount;
        public ArrayList<DisciplineItem> PageList;
    }

    /**
     * Fetches the exam batch names on a worker thread. Network and HTTP errors become toasts
     * posted to the UI thread, with a dedicated message for 401.
     */
    private class LoadKSPC extends Thread
    {
        @Override
        public void run()
        {

            String data=null;
            try {
                data = Network.Http(AppConstants.NEWSHOST, "/Handler/KSPCHandler.ashx", false, null,null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (final HttpException e) {
                if(e.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast("账号或密码错误");
                        }
                    });
                }
                else
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(HttpException.getCodeMessage(e.getResponseCode()));
                        }
                    });
                }
            }
            // After any exception data is still null, so parsing is skipped and only the dialog is
            // dismissed.
            if(data!=null && !data.equals("")) {
                try {
                    final JSONArray jsonArray = new JSONArray(data);
                    // An empty array leaves KSPC as it was, so the picker stays disabled.
                    if(jsonArray!=null && jsonArray.length()>0) {
                        KSPC=new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.optJSONObject(i);
                            // optString yields an empty string when the field is absent, so a
                            // malformed entry shows as a blank choice rather than failing.
                            KSPC[i]=temp.optString("TB_KSPC_mc");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msgString=e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Requests one page of records on a worker thread, parses it into disciplineList, then posts
     * the row building and flag updates to the UI thread.
     */
    public class LoadList extends Thread
    {
        String wjlx;
        String pc;
        /**
         * These defaults are always overwritten by the constructor.
         */
        int pagesize=15;
        int curpage=0;
        boolean refresh;

        public LoadList(boolean refresh, String pc, String wjlx, int pagesize, int curpage)
        {
            this.wjlx=wjlx;
            this.pc=pc;
            this.pagesize=pagesize;
            this.curpage=curpage;
            this.refresh=refresh;
        }

        @Override
        public void run()
        {
            onRefreshing=true;
            String data=null;
            try {
                // PageList is replaced before the request, so a failed request leaves it empty and
                // the UI step shows the no-results toast.
                disciplineList.PageList = new ArrayList<>();
                // The first page is requested without Curpage; later pages add Curpage with the
                // NextPage value from the previous response.
                if(refresh)
                {
                    // The batch and category values are URL-encoded as UTF-8 because they can
                    // contain non-ASCII text; pagesize is an int and needs no encoding.
                    data = Network.Http(AppConstants.NEWSHOST, "/Handler/DisciplineHandler.ashx", true,
                            "Wjlx=" + URLEncoder.encode(wjlx, "UTF-8")+"&Pc="+URLEncoder.encode(pc, "UTF-8")+"&PageSize="+pagesize, null, null);
                }
                else
                {
                    data = Network.Http(AppConstants.NEWSHOST, "/Handler/DisciplineHandler.ashx", true,
                            "Wjlx=" + URLEncoder.encode(wjlx, "UTF-8")+"&Pc="+URLEncoder.encode(pc, "UTF-8")+"&PageSize="+pagesize+"&Curpage="+curpage, null, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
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
            if(data!=null && !data.equals("")) {
                try {
                    // optInt yields 0 for missing paging fields, so a response without them makes
                    // CurPage equal NextPage and turns loadmore off.
                    final JSONObject jsonObject = new JSONObject(data);
                    disciplineList.CurPage=jsonObject.optInt("CurPage");
                    disciplineList.NextPage=jsonObject.optInt("NextPage");
                    disciplineList.PageCount=jsonObject.optInt("PageCount");
                    disciplineList.PageSize=jsonObject.optInt("PageSize");
                    disciplineList.PrevPage=jsonObject.optInt("PrevPage");
                    disciplineList.RecordCount=jsonObject.optInt("RecordCount");
                    JSONArray jsonArray=jsonObject.optJSONArray("PageList");
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        JSONObject temp=jsonArray.optJSONObject(i);
                        DisciplineItem n=new DisciplineItem();
                        n.UserName=temp.optString("UserName");
                        n.Ename=temp.optString("Ename");
                        n.Zkzh=temp.optString("Zkzh");
                        disciplineList.PageList.add(n);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; any items added before it stay in PageList and
                    // are still shown.
                    e.printStackTrace();
                }
            }
            // All view changes run in this posted runnable because run() executes off the UI
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // A new search replaces the rows, while a later page is appended below the
                    // existing ones.
                    if(refresh)
                    {
                        lt_class.removeAllViews();
                    }
                    if(disciplineList.PageList.size()>0) {
                        for (int i = 0; i < disciplineList.PageList.size(); i++) {
                            DisciplineItem disciplineItem = disciplineList.PageList.get(i);
                            LayoutInflater vi = LayoutInflater.from(DisciplineActivity.this);
                            View convertView = vi.inflate(R.layout.cell_discipline, lt_class, false);
                            ((TextView) convertView.findViewById(R.id.tv_name)).setText(disciplineItem.UserName);
                            ((TextView) convertView.findViewById(R.id.tv_cname)).setText(disciplineItem.Ename);
                            ((TextView) convertView.findViewById(R.id.tv_cardid)).setText(disciplineItem.Zkzh);
                            lt_class.addView(convertView);
                        }
                    }
                    else
                    {
                        // The empty-page message tells a first search apart from a request for a
                        // later page.
                        if(refresh)
                        {
                            Toast("没有查询到结果！");
                        }
                        else
                        {
                            Toast("没有查询到更多！");
                        }
                    }
                    // E.g. CurPage 3 and NextPage 3 means no further page, so loadmore turns off;
                    // CurPage 1 and NextPage 2 turns it on, and the next scroll to the bottom
                    // requests Curpage=2.
                    if(disciplineList.CurPage == disciplineList.NextPage)
                    {
                        loadmore=false;
                    }
                    else
                    {
                        loadmore=true;
                    }
                    loadingDialog.dismiss();
                    // Cleared only after the rows are added and the dialog is dismissed, so no
                    // other load can start while this one is still updating the screen.
                    onRefreshing=false;
                }
            });
        }
    }
}
