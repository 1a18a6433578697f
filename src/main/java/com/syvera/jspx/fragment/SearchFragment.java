/*
 * Runs a certificate lookup form. The user picks a query category from the fixed two-item lb list
 * and, for the first category only, a post from gwlb, then enters a name and an ID number. onShow
 * starts LoadGWLB to fill gwlb from the server. onClick validates the form, opens a loading dialog
 * and starts a Search thread that fills PageList. Both worker threads send prompts and results
 * back through mHandler, and Search ends by drawing the first certificate into lt_class and
 * closing that dialog.
 */
package com.syvera.jspx.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvera.jspx.AppConstants;
import com.syvera.jspx.R;
import com.syvera.jspx.activity.MainActivity;
import com.syvera.jspx.network.HttpException;
import com.syvera.jspx.network.Network;
import com.syvera.jspx.view.LoadingDialogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements MainActivity.FragmentState, View.OnClickListener {
    Button bt_search,bt_reset;
    TextView et_cxlb, et_gw;
    LinearLayout lt_class;
    /**
     * Positions currently chosen in lb and gwlb. Both start at 0, are set by the pick dialogs and
     * go back to 0 on reset. A cxlbindex of 0 is the first category, the one that needs a post.
     */
    int cxlbindex, gwindex;
    private Dialog loadingDialog;
    /**
     * Written by the Search thread and read by the runnable it posts to mHandler. Each search
     * clears it before the request.
     */
    public ArrayList<Certificate> PageList = new ArrayList<>();
    EditText et_xyxm, et_sfzh;
    /**
     * lb holds the two fixed categories. gwlb stays null until LoadGWLB parses a non-empty post
     * array, and onShow, the post dialog and the search call all test for that null.
     */
    String[] lb = {"江西建设领域现场专业人员", "建筑工人职业技能培训考核"}, gwlb = null;
    private View rootview = null;
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * the fragment and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across onCreateView calls, so entered text and results survive
        // a rebuilt view; the lookups below rebind the same widgets each time.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_search, null);
        }
        et_cxlb = (TextView) rootview.findViewById(R.id.et_cxlb);
        et_gw = (TextView) rootview.findViewById(R.id.et_gw);
        et_xyxm = (EditText) rootview.findViewById(R.id.et_xyxm);
        et_sfzh = (EditText) rootview.findViewById(R.id.et_sfzh);
        bt_reset = (Button) rootview.findViewById(R.id.btn_reset);
        bt_search = (Button) rootview.findViewById(R.id.btn_search);
        bt_search.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        et_cxlb.setOnClickListener(this);
        et_gw.setOnClickListener(this);
        // onClick has no case for these two ids, so taps on the name and ID fields fall through
        // its switch.
        et_xyxm.setOnClickListener(this);
        et_sfzh.setOnClickListener(this);
        lt_class = (LinearLayout) rootview.findViewById(R.id.lt_class);
        return rootview;
    }

    public void Toast(String msg) {
        // Posted toasts may run after the fragment has left its activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShow() {
        // A failed or empty load leaves gwlb null, so each later onShow tries the fetch again
        // until one succeeds.
        if (gwlb == null) {
            new LoadGWLB().start();
        }
    }

    @Override
    public void onHide() {

    }

    /**
     * Opens a single-choice dialog with the item at index preselected. A pick copies the item's
     * text into textview, stores its position in the field that matches the view's id, and closes
     * the dialog. Picking category position 1 hides the post field and position 0 shows it again.
     */
    public void showSingleAlertDialog(String title, final TextView textview, final String[] items, int index) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(title);
        alertBuilder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                textview.setText(items[index]);
                switch (textview.getId()) {
                    case R.id.et_cxlb:
                        cxlbindex = index;
                        if (index == 1) {
                            et_gw.setVisibility(View.GONE);
                        } else {
                            et_gw.setVisibility(View.VISIBLE);
                        }
                        break;

                    case R.id.et_gw:
                        gwindex = index;
                        break;
                }

                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Checks run in order and stop at the first gap, so one tap gives at most one
                // prompt; the post is checked only when category 0 is chosen.
                if (et_cxlb.getText().equals("")) {
                    Toast("请选择查询类别");
                } else if (cxlbindex == 0 && et_gw.getText().equals("")) {
                    Toast("请选择岗位");
                } else if (et_xyxm.getText().toString().equals("")) {
                    Toast("请输入姓名");
                } else if (et_sfzh.getText().toString().equals("")) {
                    Toast("请输入身份证号");
                } else {
                    loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "正在查询...");
                    // Type is the 1-based category: the first entry in lb (index 0) is sent as 1.
                    // Ksgw is taken from gwlb[gwindex], even when the second category hides the
                    // post field, and is empty while the post list has not loaded.
                    new Search(et_xyxm.getText().toString(), et_sfzh.getText().toString(), cxlbindex + 1, gwlb != null ? gwlb[gwindex] : "").start();
                }
                break;
            case R.id.btn_reset:
                // Clears the form and any result. The post field is hidden until a category pick
                // shows it, and gwlb is kept, so the post list is not fetched again.
                et_cxlb.setText("");
                et_gw.setText("");
                et_gw.setVisibility(View.GONE);
                et_xyxm.setText("");
                et_sfzh.setText("");
                cxlbindex = 0;
                gwindex = 0;
                lt_class.removeAllViews();
                break;
            case R.id.et_cxlb:
                showSingleAlertDialog("请选择查询类别", et_cxlb, lb, cxlbindex);

                break;
            case R.id.et_gw:
                // Until the post list has loaded, a tap on the post field opens nothing.
                if (gwlb != null) {
                    showSingleAlertDialog("请选择岗位", et_gw, gwlb, gwindex);
                }
                break;
        }
    }

    /**
     * One search result. Its fields are copied by key from the reply, where optString gives an
     * empty string for a missing key.
     */
    private class Certificate {
        public String Zsno;
        public String Name, Sex, Idcard, Zsname, Gzdw;
    }

    /**
     * Fetches the post list and, on a non-empty array reply, builds a gwlb of the same length from
     * each element's Gwmc value.
     */
    private class LoadGWLB extends Thread {
        @Override
        public void run() {
            String data = null;
            try {
                data = Network.Http(AppConstants.NEWSHOST, "/Handler/KSGWHandler.ashx", false, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
                // A 401 status gets its own prompt; any other status shows the text
                // HttpException.getCodeMessage gives for that code.
                if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast("账号或密码错误");
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(HttpException.getCodeMessage(e.getResponseCode()));
                        }
                    });
                }

            }
            // After either caught exception data is still null, so parsing is skipped and only the
            // error prompt shows.
            if (data != null && !data.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        gwlb = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.optJSONObject(i);
                            gwlb[i] = temp.optString("Gwmc");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs one certificate query off the UI thread and hands the result to mHandler for drawing.
     */
    public class Search extends Thread {
        String Name, Idcard, Ksgw;
        /**
         * The default of 1 is always replaced by the constructor's value.
         */
        int Type = 1;

        public Search(String Name, String Idcard, int Type, String Ksgw) {
            this.Name = Name;
            this.Idcard = Idcard;
            this.Type = Type;
            this.Ksgw = Ksgw;
        }

        @Override
        public void run() {
            // Clearing first means a failed request or parse leaves the list empty, so the final
            // step reports no result instead of showing the last search's certificate.
            PageList.clear();
            String data = null;
            try {
                // Each text value is URL-encoded as UTF-8 before joining, so spaces and separators
                // cannot break the parameter string; for example "a b" is sent as "a+b".
                data = Network.Http(AppConstants.NEWSHOST, "/Handler/ZSCXHandler.ashx", true, "Name=" + URLEncoder.encode(Name, "UTF-8") + "&Idcard=" + URLEncoder.encode(Idcard, "UTF-8") + "&Type=" + Type + "&Ksgw=" + URLEncoder.encode(Ksgw, "UTF-8"), null, null);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast("网络错误");
                    }
                });
            } catch (HttpException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast(HttpException.getCodeMessage(e.getResponseCode()));
                    }
                });
            }
            // An empty or null reply skips parsing and leaves PageList empty.
            if (data != null && !data.equals("")) {
                try {
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.optJSONObject(i);
                        Certificate n = new Certificate();
                        n.Zsno = temp.optString("Zsno");
                        n.Name = temp.optString("Name");
                        n.Sex = temp.optString("Sex");
                        n.Idcard = temp.optString("Idcard");
                        n.Zsname = temp.optString("Zsname");
                        n.Gzdw = temp.optString("Gzdw");
                        PageList.add(n);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    final String msgString = e.getMessage();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast(msgString);
                        }
                    });
                }
            }
            // This runnable is posted after success and after any caught failure, so the loading
            // dialog opened by onClick is dismissed in each of those cases; after a failure the
            // no-result prompt follows the error prompt.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    lt_class.removeAllViews();
                    // Only the first certificate is drawn, even when the reply holds several.
                    if (PageList.size() > 0) {
                        Certificate certificate = PageList.get(0);
                        LayoutInflater vi = LayoutInflater.from(getActivity());
                        // Inflating against lt_class without attaching gives the row that
                        // container's layout params; addView below then attaches it.
                        View convertView = vi.inflate(R.layout.cell_search, lt_class, false);
                        ((TextView) convertView.findViewById(R.id.tv_Zsno)).setText(certificate.Zsno);
                        ((TextView) convertView.findViewById(R.id.tv_Name)).setText(certificate.Name);
                        ((TextView) convertView.findViewById(R.id.tv_Sex)).setText(certificate.Sex);
                        ((TextView) convertView.findViewById(R.id.tv_Idcard)).setText(certificate.Idcard);
                        ((TextView) convertView.findViewById(R.id.tv_Zsname)).setText(certificate.Zsname);
                        ((TextView) convertView.findViewById(R.id.tv_Gzdw)).setText(certificate.Gzdw);
                        lt_class.addView(convertView);
                    } else {
                        Toast("没有查询到结果！");
                    }
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
