/*
 * Feeds a list of ActionModel items into one item layout, each row showing a title and an image.
 * getView builds or reuses a row and keeps its HolderView under the R.id.menu_item_tag tag, then
 * UpdateUI fills it. The image comes from a URL through ImageLoader when one is given, and from a
 * drawable resource otherwise. Data arrives only through setmDatas.
 */
package com.syvera.jspx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvera.jspx.R;
import com.syvera.jspx.model.ActionModel;

import java.util.List;

/**
 * 简单的（唯一的item类型）适配器，数据来源是单向列表数据
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * Null until setmDatas is called; a null or empty list gives a count of 0.
     */
    protected List<ActionModel> mDatas = null;
    private int layoutid;

    public MenuAdapter(int layoutid) {
        this.layoutid = layoutid;
    }

    /**
     * @return the count
     */
    @Override
    public int getCount() {
        return mDatas != null && !mDatas.isEmpty() ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data; otherwise position must be within the list.
        return mDatas != null && !mDatas.isEmpty() ? mDatas.get(position) : null;
    }

    /**
     * set the list data
     */
    public void setmDatas(List<ActionModel> datas) {
        // Stores the caller's list as given and does not call notifyDataSetChanged.
        this.mDatas = datas;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = holder.createView(parent.getContext(), layoutid);
            // A keyed tag leaves the view's plain tag free for other uses.
            convertView.setTag(R.id.menu_item_tag, holder);
        } else {
            holder = (HolderView) convertView.getTag(R.id.menu_item_tag);
        }
        if (mDatas != null && !mDatas.isEmpty()) {
            holder.UpdateUI(parent.getContext(), position, mDatas.get(position));
        }
        return convertView;
    }

    public class HolderView {
        private ImageView imageView;
        private TextView textView;
        /**
         * Each holder builds its own options, caching loaded images in memory and on disk.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        public View createView(Context context, int layoutid) {
            View view = View.inflate(context, layoutid, null);
            imageView = (ImageView) view.findViewById(R.id.menu_image);
            textView = (TextView) view.findViewById(R.id.menu_title);
            return view;
        }

        public void UpdateUI(Context context, int position, ActionModel data) {
            textView.setText(data.Title);
            // A row with an empty or null URL falls back to ImageId, which also replaces any image
            // left in a recycled row.
            if (data.Image != null && !data.Image.isEmpty()) {
                ImageLoader.getInstance().displayImage(data.Image, imageView, options);
            } else {
                imageView.setImageResource(data.ImageId);
            }
        }
    }
}
