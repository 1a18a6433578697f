/*
 * Page transformer that resets alpha, scale and translation to their neutral values for every page
 * at any position, so pages simply slide.
 */
package com.syvera.jspx.transformslibrary;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 默认翻页效果：页面平移，不缩放、不透明
 */
public class DefaultTransformer implements ViewPager.PageTransformer
{
    @Override
    public void transformPage(View page, float position)
    {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
    }
}
