/*
 * Banner page holder that creates a center-cropped ImageView and fills it asynchronously from the
 * ActionModel's Image URL. It uses the shared ImageLoader, which AppContext initializes at
 * startup.
 */
package com.syvera.jspx.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvera.jspx.convenientbanner.holder.Holder;
import com.syvera.jspx.model.ActionModel;

/**
 * 服务器轮播页，按 ActionModel.Image 地址加载图片
 */
public class HeadImageHolderView implements Holder<ActionModel>
{
    private ImageView imageView;

    @Override
    public View createView(Context context)
    {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ActionModel data)
    {
        // createView must run first, because this draws into the view that createView stored.
        ImageLoader.getInstance().displayImage(data.Image, imageView);
    }
}
