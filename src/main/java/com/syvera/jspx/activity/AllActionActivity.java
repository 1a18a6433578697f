/*
 * Shows the menu items passed in the "list" extra as a grid. A tap opens the target chosen by the
 * item's Actiontype: an activity named by class, a news list, a news item, a web page or a toast.
 * The back text, a swipe from the left edge and finish all share the same slide-out animation, and
 * each resume and pause is reported to the analytics agent.
 */
package com.syvera.jspx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.syvera.jspx.AppConstants;
import com.syvera.jspx.AppContext;
import com.syvera.jspx.R;
import com.syvera.jspx.SwipeBackController;
import com.syvera.jspx.adapter.MenuAdapter;
import com.syvera.jspx.model.ActionModel;
import com.syvera.jspx.view.TitleView;

import java.util.ArrayList;

/**
 * 全部菜单（首页“更多”），点击后与首页菜单的打开方式相同
 */
public class AllActionActivity extends AppCompatActivity
{
    private SwipeBackController swipeBackController;
    private MenuAdapter menuAdapter = new MenuAdapter(R.layout.gvitem_menu1);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppContext.getContext().addActivity(this);
        setContentView(R.layout.activity_all_action);
        swipeBackController = new SwipeBackController(this);
        TitleView titleView = (TitleView) findViewById(R.id.title_main);
        titleView.getTitleTv().setText(R.string.more);
        titleView.getLeftBackTextTv().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The "list" extra must be an ArrayList of ActionModel; each element is cast back to
        // ActionModel when it is tapped.
        menuAdapter.setmDatas((ArrayList<ActionModel>) getIntent().getSerializableExtra("list"));
        GridView gridView = (GridView) findViewById(R.id.gv_action);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openAction((ActionModel) parent.getItemAtPosition(position));
            }
        });
    }

    private void openAction(ActionModel actionModel)
    {
        Intent intent;
        // 新闻列表、新闻和提示都需要 CustomId
        if (actionModel.CustomId == null && actionModel.Actiontype != 1 && actionModel.Actiontype != 4)
            return;
        // Past the guard above, types 2, 3 and 6 always have a CustomId. Types 1 and 4 may still
        // have it null, and any other type returns without opening anything.
        switch (actionModel.Actiontype)
        {
            case 1:
                try
                {
                    // Activityclass must be a fully qualified class name; if the class cannot be
                    // loaded, the tap is logged and ignored.
                    intent = new Intent(this, Class.forName(actionModel.Activityclass));
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                    return;
                }
                // Sets the global HOST before starting the screen, so any code that reads
                // AppConstants.HOST afterwards, including VideoActivity's watched-state key, uses
                // this item's Url.
                AppConstants.HOST = actionModel.Url;
                intent.putExtra("hideexam", actionModel.Hideexam);
                intent.putExtra("isInquiry", false);
                // Type 1 is exempt from the CustomId guard, so content is passed as null when
                // CustomId is absent.
                intent.putExtra("content", actionModel.CustomId == null ? null : actionModel.CustomId.toString());
                break;
            case 2:
                intent = new Intent(this, NewsListActivity.class);
                // CustomId's text must be a decimal integer, or Integer.valueOf throws
                // NumberFormatException; for example, "12" opens category 12.
                intent.putExtra("categryid", Integer.valueOf(actionModel.CustomId.toString()));
                break;
            case 3:
                intent = new Intent(this, NewsDetailsActivity.class);
                intent.putExtra("newsId", Integer.valueOf(actionModel.CustomId.toString()));
                break;
            case 4:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", actionModel.Url);
                break;
            case 6:
                Toast.makeText(this, actionModel.CustomId.toString(), Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
        // Every screen started here receives the item's Title; the toast and unknown-type branches
        // return before reaching this line.
        intent.putExtra("title", actionModel.Title);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public void finish()
    {
        super.finish();
        // The slide animation is applied after every finish, whether it comes from the back text
        // or from swipe back.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // When the swipe controller consumes an event, the views never see it; otherwise normal
        // dispatch runs.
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
