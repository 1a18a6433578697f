/*
 * Banner page holder that creates a center-cropped ImageView and shows a drawable resource id in
 * it.
 */
package com.syvera.jspx.convenientbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syvera.jspx.convenientbanner.holder.Holder;

/**
 * 本地图片轮播页，数据为图片资源 id
 */
public class LocalImageHolderView implements Holder<Integer>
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
    public void UpdateUI(Context context, int position, Integer data)
    {
        // The Integer is unboxed here, so a null entry throws; createView must have run first.
        imageView.setImageResource(data);
    }
}
