/*
 * Builds the app's home screen: a rotating banner, three grids of menu actions, and sixteen fixed
 * shortcut buttons. The view is inflated once and cached. On first creation a LoadHomePage thread
 * fetches the home-page JSON and parses it into a HomePage. It then posts back through mHandler to
 * fill the grid adapters, set each menu section's visibility and swap the banner from bundled
 * images to server items. Banner and grid taps pass an ActionModel to openAction, whose Actiontype
 * picks the screen to open, while buttons are routed by view id in onClick. Several paths write
 * the shared static AppConstants.HOST just before starting a screen, so the last write wins.
 */
package com.syvera.jspx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvera.jspx.AppConstants;
import com.syvera.jspx.R;
import com.syvera.jspx.activity.AllActionActivity;
import com.syvera.jspx.activity.DisciplineActivity;
import com.syvera.jspx.activity.LoginActivity;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.activity.NewsDetailsActivity;
import com.syvera.jspx.activity.NewsListActivity;
import com.syvera.jspx.activity.SelectcalssActivity;
import com.syvera.jspx.activity.WebViewActivity;
import com.syvera.jspx.adapter.MenuAdapter;
import com.syvera.jspx.convenientbanner.ConvenientBanner;
import com.syvera.jspx.convenientbanner.HeadImageHolderView;
import com.syvera.jspx.convenientbanner.LocalImageHolderView;
import com.syvera.jspx.convenientbanner.holder.CBViewHolderCreator;
import com.syvera.jspx.convenientbanner.listener.OnItemClickListener;
import com.syvera.jspx.model.ActionModel;
import com.syvera.jspx.model.HomePage;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.transformslibrary.DefaultTransformer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every lt_button view, and as a MainActivity.FragmentState so
 * the host activity can call onShow and onHide.
 */
public class HomeFragment extends Fragment implements MainActivity.FragmentState ,View.OnClickListener {
	static final String TAG = "HomeFragment";
	private ConvenientBanner headPage;
    private Dialog loadingDialog;
	private GridView gv_menu1;
	private GridView gv_menu2;
	private GridView gv_menu3;
	/**
	 * Cached root view; because it outlives onCreateView calls, the layout is inflated and the
	 * home-page download started only the first time.
	 */
	private View rootview = null;

    private LinearLayout lt_button1;
    private LinearLayout lt_button2;
    private LinearLayout lt_button3;
    private LinearLayout lt_button4;
    private LinearLayout lt_button5;
    private LinearLayout lt_button6;
    private LinearLayout lt_button7;
    private LinearLayout lt_button8;
    private LinearLayout lt_button9;
    private LinearLayout lt_button10;
    private LinearLayout lt_button11;
    private LinearLayout lt_button12;
    private LinearLayout lt_button13;
    private LinearLayout lt_button14;
    private LinearLayout lt_button15;
    private LinearLayout lt_button16;

	private LinearLayout menulayout1;
	private LinearLayout menulayout2;
	private LinearLayout menulayout3;

	/**
	 * Parsed server data. It stays null until a response with Code 0 has been parsed. The worker
	 * thread writes it; the posted runnable and openAction (type 5) read it.
	 */
	private HomePage homePage;

    /**
     * The adapters exist before any data arrives so the grids can be bound in onCreateView. Each
     * uses its own item layout, and the posted update later replaces their data lists.
     */
    private MenuAdapter menu1Adapter = new MenuAdapter(R.layout.gvitem_menu1);
    private MenuAdapter menu2Adapter = new MenuAdapter(R.layout.gvitem_menu2);
    private MenuAdapter menu3Adapter = new MenuAdapter(R.layout.gvitem_menu3);
	
	/**
	 * Resource ids of the bundled banner images, shown until server banner items arrive.
	 */
	private ArrayList<Integer> localImages = new ArrayList<>();
	/**
	 * Created along with the fragment, so runnables posted from LoadHomePage run on the looper of
	 * the thread that built the fragment instead of on the worker thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Looks up a static int field by name through reflection, e.g. getResId("banner2",
	 * R.mipmap.class) returns that image's id. Any failure, such as a missing field, is printed
	 * and -1 is returned.
	 */
	public static int getResId(String variableName, Class<?> c) {
		Field field = null;
		int resId = -1;
		try {
			field = c.getDeclaredField(variableName);
			resId = field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and starts the download; later calls reuse the same view
		// and rebind its widgets below.
		if(rootview==null)
		{
			rootview = inflater.inflate(R.layout.fragment_home, null);
			new LoadHomePage().start();
		}
		// Runs on every call, so each new view creation resets the banner to the local images with
		// a 3000 ms auto-turn. Only a LoadHomePage run replaces them with server items.
		headPage=(ConvenientBanner) rootview.findViewById(R.id.convenientBanner);
		loadLocalImages();
		headPage.setPages(       
		        new CBViewHolderCreator<LocalImageHolderView>() {
					@Override
					public LocalImageHolderView createHolder() {
						return new LocalImageHolderView();
					}}, localImages)
		        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
		        .startTurning(3000);
        headPage.getViewPager().setPageTransformer(true, new DefaultTransformer());

        // Any exception from the cast or from openAction is caught and dropped, so tapping a page
        // whose item isn't an ActionModel does nothing.
        headPage.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object)
            {
                try
                {
                    openAction((ActionModel) object);
                    return;
                } catch (Exception e) {
                }
            }
        });

        // Each of the sixteen buttons is dispatched by its view id in onClick.
        lt_button1 = (LinearLayout) rootview.findViewById(R.id.lt_button1);
        lt_button1.setOnClickListener(this);
        lt_button2 = (LinearLayout) rootview.findViewById(R.id.lt_button2);
        lt_button2.setOnClickListener(this);
        lt_button3 = (LinearLayout) rootview.findViewById(R.id.lt_button3);
        lt_button3.setOnClickListener(this);
        lt_button4 = (LinearLayout) rootview.findViewById(R.id.lt_button4);
        lt_button4.setOnClickListener(this);
        lt_button5 = (LinearLayout) rootview.findViewById(R.id.lt_button5);
        lt_button5.setOnClickListener(this);
        lt_button6 = (LinearLayout) rootview.findViewById(R.id.lt_button6);
        lt_button6.setOnClickListener(this);
        lt_button7 = (LinearLayout) rootview.findViewById(R.id.lt_button7);
        lt_button7.setOnClickListener(this);
        lt_button8 = (LinearLayout) rootview.findViewById(R.id.lt_button8);
        lt_button8.setOnClickListener(this);
        lt_button9 = (LinearLayout) rootview.findViewById(R.id.lt_button9);
        lt_button9.setOnClickListener(this);
        lt_button10 = (LinearLayout) rootview.findViewById(R.id.lt_button10);
        lt_button10.setOnClickListener(this);
        lt_button11 = (LinearLayout) rootview.findViewById(R.id.lt_button11);
        lt_button11.setOnClickListener(this);
        lt_button12 = (LinearLayout) rootview.findViewById(R.id.lt_button12);
        lt_button12.setOnClickListener(this);
        lt_button13 = (LinearLayout) rootview.findViewById(R.id.lt_button13);
        lt_button13.setOnClickListener(this);
        lt_button14 = (LinearLayout) rootview.findViewById(R.id.lt_button14);
        lt_button14.setOnClickListener(this);
        lt_button15 = (LinearLayout) rootview.findViewById(R.id.lt_button15);
        lt_button15.setOnClickListener(this);
        lt_button16 = (LinearLayout) rootview.findViewById(R.id.lt_button16);
        lt_button16.setOnClickListener(this);

        // Section containers that the posted update hides or shows, depending on whether the
        // matching menu list is empty.
        menulayout1 = (LinearLayout) rootview.findViewById(R.id.menulayout1);
        menulayout2 = (LinearLayout) rootview.findViewById(R.id.menulayout2);
        menulayout3 = (LinearLayout) rootview.findViewById(R.id.menulayout3);

        // All three grids share one listener, which hands the tapped adapter item to openAction.
        gv_menu1 = (GridView) rootview.findViewById(R.id.gv_menu1);
        gv_menu1.setAdapter(menu1Adapter);
        gv_menu1.setOnItemClickListener(MenuItemClickListener);

        gv_menu2 = (GridView) rootview.findViewById(R.id.gv_menu2);
        gv_menu2.setAdapter(menu2Adapter);
        gv_menu2.setOnItemClickListener(MenuItemClickListener);

        gv_menu3 = (GridView) rootview.findViewById(R.id.gv_menu3);
        gv_menu3.setAdapter(menu3Adapter);
        gv_menu3.setOnItemClickListener(MenuItemClickListener);

		return rootview;
	}

    /**
     * getItemAtPosition returns the adapter's item, cast to ActionModel; this includes the
     * synthetic "more" entry added when the first menu is long.
     */
    AdapterView.OnItemClickListener MenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openAction((ActionModel)parent.getItemAtPosition(position));
        }
    };


    public void Toast(String msg)
    {
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }
	/**
	 * No work is done when the host reports this fragment shown or hidden.
	 */
	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}
	/**
	 * Turns an ActionModel into navigation by its Actiontype: 1 opens the named activity class
	 * after setting AppConstants.HOST to Url, 2 opens a news list, 3 news details, 4 a web view, 5
	 * the full first menu, and 6 toasts CustomId. Any other type, including the 0 that optInt
	 * gives for a missing key, does nothing.
	 */
	private void openAction(ActionModel actionModel)
    {
        Log.v(TAG ,actionModel.toString());
        try {
            switch (actionModel.Actiontype)
            {
                case 1:
                    // Activityclass must be a fully qualified class name. An unknown one throws
                    // ClassNotFoundException, caught below, before HOST is changed or anything is
                    // started.
                    Class activityclass = Class.forName(actionModel.Activityclass);
                    AppConstants.HOST=actionModel.Url;
                    OpenActivity(actionModel.Title,actionModel.Hideexam,activityclass,false,actionModel.CustomId);
                    break;
                case 2:
                    if (actionModel.CustomId != null)
                    {
                        // CustomId may arrive from JSON as a number or a string, so it goes
                        // through toString: 7 becomes "7" then 7. A non-numeric value throws
                        // NumberFormatException, which is only logged. JSON null is one such
                        // value, because opt returns JSONObject.NULL, which is non-null and
                        // renders as "null".
                        OpenNewsList(Integer.valueOf(actionModel.CustomId.toString()),actionModel.Title);
                    }
                    break;
                case 3:
                    if (actionModel.CustomId != null) {
                        OpenNewsDetails(Integer.valueOf(actionModel.CustomId.toString()), actionModel.Title);
                    }
                    break;
                case 4:
                    OpenWebView(actionModel.Url,actionModel.Title);
                    break;
                case 5:
                    Intent intent = new Intent(getActivity(), AllActionActivity.class);
                    // Passes the whole first-menu list, not the trimmed version shown in the grid.
                    intent.putExtra("list",homePage.menu1);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                    break;
                case 6:
                    if (actionModel.CustomId != null) {
                        Toast(actionModel.CustomId.toString());
                    }
            }

        } catch (ClassNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Rebuilds the list with the ids for banner0 through banner4 from R.mipmap; a missing one adds
	 * -1 rather than being skipped.
	 */
	private void loadLocalImages() {
		this.localImages.clear();
		for(int position = 0; position < 5; position++)
			this.localImages.add(getResId("banner"+ position, R.mipmap.class));
	}

    // 从服务器加载首页轮播和菜单数据
    public class LoadHomePage extends Thread
    {
        public LoadHomePage()
        {

        }
        /**
         * Blocks on the network, so it must run off the main thread. An IO or HTTP failure leaves
         * data null, and the method ends without posting any UI update.
         */
        public void run()
        {

            String data=null;
            try {
                data=Network.Http(AppConstants.NEWSHOST,"/api/HomePage",false,null,null,null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            // An empty or missing body skips all parsing and the UI update.
            if(data!=null&&!data.isEmpty())
            {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    // Only Code 0 means success. Any other code, or a missing one read as -1,
                    // leaves homePage unchanged, yet the UI runnable below is still posted.
                    int code=jsonObject.optInt("Code",-1);
                    if(code==0)
                    {
                        jsonObject=jsonObject.optJSONObject("Data");
                        homePage=new HomePage();
                        // Head, Menu1, Menu2 and Menu3 are each parsed the same way: missing
                        // string fields become empty strings, a missing Actiontype becomes 0 and a
                        // missing Hideexam false.
                        JSONArray jsonArray=jsonObject.optJSONArray("Head");
                        homePage.head=new ArrayList<ActionModel>();
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject temp=jsonArray.optJSONObject(i);
                            ActionModel actionModel =new ActionModel();
                            actionModel.Activityclass=temp.optString("Activityclass");
                            actionModel.Image=temp.optString("Image");
                            actionModel.Title=temp.optString("Title");
                            actionModel.Url=temp.optString("Url");
                            actionModel.Actiontype=temp.optInt("Actiontype");
                            actionModel.Hideexam=temp.optBoolean("Hideexam");
                            // Kept as a raw JSON value so openAction can read it as either a
                            // number or text.
                            actionModel.CustomId=temp.opt("CustomId");
                            homePage.head.add(actionModel);
                        }

                        jsonArray=jsonObject.optJSONArray("Menu1");
                        homePage.menu1=new ArrayList<ActionModel>();
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject temp=jsonArray.optJSONObject(i);
                            ActionModel actionModel =new ActionModel();
                            actionModel.Activityclass=temp.optString("Activityclass");
                            actionModel.Image=temp.optString("Image");
                            actionModel.Title=temp.optString("Title");
                            actionModel.Url=temp.optString("Url");
                            actionModel.Actiontype=temp.optInt("Actiontype");
                            actionModel.Hideexam=temp.optBoolean("Hideexam");
                            actionModel.CustomId=temp.opt("CustomId");
                            homePage.menu1.add(actionModel);
                        }

                        jsonArray=jsonObject.optJSONArray("Menu2");
                        homePage.menu2=new ArrayList<ActionModel>();
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject temp=jsonArray.optJSONObject(i);
                            ActionModel actionModel =new ActionModel();
                            actionModel.Activityclass=temp.optString("Activityclass");
                            actionModel.Image=temp.optString("Image");
                            actionModel.Title=temp.optString("Title");
                            actionModel.Url=temp.optString("Url");
                            actionModel.Actiontype=temp.optInt("Actiontype");
                            actionModel.Hideexam=temp.optBoolean("Hideexam");
                            actionModel.CustomId=temp.opt("CustomId");
                            homePage.menu2.add(actionModel);
                        }

                        jsonArray=jsonObject.optJSONArray("Menu3");
                        homePage.menu3=new ArrayList<ActionModel>();
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject temp=jsonArray.optJSONObject(i);
                            ActionModel actionModel =new ActionModel();
                            actionModel.Activityclass=temp.optString("Activityclass");
                            actionModel.Image=temp.optString("Image");
                            actionModel.Title=temp.optString("Title");
                            actionModel.Url=temp.optString("Url");
                            actionModel.Actiontype=temp.optInt("Actiontype");
                            actionModel.Hideexam=temp.optBoolean("Hideexam");
                            actionModel.CustomId=temp.opt("CustomId");
                            homePage.menu3.add(actionModel);
                        }
                    }
                    // Widget changes are posted through mHandler so they run on the handler's
                    // thread rather than this worker.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sections start hidden, so with no data (homePage still null) all
                            // three stay hidden.
                            menulayout1.setVisibility(View.GONE);
                            menulayout2.setVisibility(View.GONE);
                            menulayout3.setVisibility(View.GONE);
                            if(homePage==null)
                            {
                                return;
                            }
                            // The first grid shows at most eight cells. For example, 12 items
                            // become the first 7 plus a built-in "more" entry, while exactly 8
                            // items are all shown.
                            if(homePage.menu1.size()>8)
                            {
                                ArrayList<ActionModel> tempmenu1 = new ArrayList<ActionModel>();
                                for(int i=0;i<7;i++)
                                {
                                    tempmenu1.add(homePage.menu1.get(i));
                                }
                                ActionModel moreAction = new ActionModel();
                                moreAction.Title = "更多";
                                moreAction.ImageId = R.mipmap.more_icon;
                                // Type 5 makes openAction open AllActionActivity with the full
                                // menu1 list.
                                moreAction.Actiontype = 5;
                                moreAction.Activityclass="com.syvera.jspx.activity.AllActionActivity";
                                tempmenu1.add(moreAction);
                                menu1Adapter.setmDatas(tempmenu1);
                            }
                            else
                            {
                                menu1Adapter.setmDatas(homePage.menu1);
                            }
                            menu1Adapter.notifyDataSetChanged();

                            menu2Adapter.setmDatas(homePage.menu2);
                            menu2Adapter.notifyDataSetChanged();

                            menu3Adapter.setmDatas(homePage.menu3);
                            menu3Adapter.notifyDataSetChanged();
                            menulayout1.setVisibility(homePage.menu1.isEmpty() ? View.GONE : View.VISIBLE);
                            menulayout2.setVisibility(homePage.menu2.isEmpty() ? View.GONE : View.VISIBLE);
                            menulayout3.setVisibility(homePage.menu3.isEmpty() ? View.GONE : View.VISIBLE);

                            // Replaces the local banner pages with the server Head items, keeping
                            // the same indicator and 3000 ms turn interval.
                            headPage.setPages(new CBViewHolderCreator<HeadImageHolderView>() {
                                        @Override
                                        public HeadImageHolderView createHolder() {
                                            return new HeadImageHolderView();
                                        }}, homePage.head)
                                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                                    .startTurning(3000);
                        }
                    });
                } catch (JSONException e) {
                    // Of the calls above, only building the JSONObject from malformed text throws
                    // this, since the opt calls return defaults; that case skips the UI update.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Buttons 1, 4 to 8, 14 and 15 show a fixed toast. Buttons 2 and 3 set AppConstants.HOST
        // to different endpoints, then open LoginActivity with hideexam true. Buttons 9 to 12 and
        // 16 open news lists with fixed category ids, and 13 opens DisciplineActivity.
        switch (v.getId())
        {
            case R.id.lt_button1:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button2:
                // Writes the shared static host before the login screen is started.
                AppConstants.HOST="203.0.113.10:8066";
                Intent intent =new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("hideexam", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.lt_button3:
                AppConstants.HOST="203.0.113.10:8067";
                Intent intent2 =new Intent(getActivity(), LoginActivity.class);
                intent2.putExtra("hideexam", true);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                break;
            case R.id.lt_button4:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button5:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button6:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button7:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button8:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button9:
                // The first argument is sent as the categryid extra, e.g. 10 for this button.
                OpenNewsList(10,"公示公告");
                break;
            case R.id.lt_button10:
                OpenNewsList(2,"政策文件");
                break;
            case R.id.lt_button11:
                OpenNewsList(9,"信息动态");
                break;
            case R.id.lt_button12:
                OpenNewsList(4,"通知");
                break;
            case R.id.lt_button13:
                OpenActivity("统考违纪曝光台",false,DisciplineActivity.class);
                break;
            case R.id.lt_button14:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button15:
                Toast("此功能暂未开放！");
                break;
            case R.id.lt_button16:
                OpenNewsList(3,"办事指南");
                break;
        }
    }
    /**
     * The overloads fill in defaults step by step: isInquiry false, then content null, ending in
     * the five-argument version.
     */
    public void OpenActivity(String title,boolean hideexam,Class activity)
    {
        OpenActivity(title,hideexam,activity,false);
    }
    public void OpenActivity(String title,boolean hideexam,Class activity,boolean isInquiry)
    {
        OpenActivity(title,hideexam,activity,isInquiry,null);
    }
    /**
     * Every launch sends the same four extras. content goes as its toString text or as null, and
     * the slide-in transition is applied after startActivity.
     */
    public void OpenActivity(String title,boolean hideexam,Class activity,boolean isInquiry,Object content)
    {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("title",title);
        intent.putExtra("hideexam",hideexam);
        intent.putExtra("isInquiry",isInquiry);
        intent.putExtra("content",content == null ? null : content.toString());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * Opens WebViewActivity with the url and title extras.
     */
    public void OpenWebView(String url,String title)
    {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * newsId is sent as an int extra; the script bridge below instead sends a url extra to the
     * same activity.
     */
    public void OpenNewsDetails(int newsId,String title)
    {
        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
        intent.putExtra("newsId",newsId);
        intent.putExtra("title",title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * Starts NewsListActivity with the category id under the key categryid, so the receiving
     * screen has to read that exact spelling.
     */
    public void OpenNewsList(int categryid,String title)
    {
        Intent intent = new Intent(getActivity(), NewsListActivity.class);
        intent.putExtra("categryid",categryid);
        intent.putExtra("title",title);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }
    /**
     * Page script can call these methods once an instance is added to a WebView as a JavaScript
     * interface; only the annotated method is exposed.
     */
    public class AndroidtoJs {
        // 定义JS需要调用的方法
        // 被JS调用的方法必须加入@JavascriptInterface注解

        @JavascriptInterface
        public void OpenWebView(String url, String title) {
            // url 地址 或者#Menu     title 标题名
            System.out.println(url+"   "+ title);
            // The marker "#Menu" selects a native screen by exact title match, and a #Menu call
            // with any other title does nothing. Any other url opens NewsDetailsActivity with that
            // url.
            if(url.equals("#Menu"))
            {
                if(title.equals("八大员"))
                {
                    Intent intent = new Intent(getActivity(), SelectcalssActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("hideexam", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                }
                else if(title.equals("注册建造师网络教育选修"))
                {
                    // Sets the shared host for the login screen, which on this path gets hideexam
                    // false, unlike the login buttons in onClick.
                    AppConstants.HOST = "203.0.113.20:8089";
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("hideexam", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                }
            }
            else
            {
                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
            }

        }
    }
}
