/*
 * Title bar built in code, with a full-height back label pinned left and a single-line title
 * centered. Both use the R.color.background color on the main color. Screens get the two TextViews
 * from the getters to set the title text and the back action.
 */
package com.syvera.jspx.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvera.jspx.R;

/**
 * 标题栏：左边“返回”，中间标题
 */
public class TitleView extends RelativeLayout
{
    private TextView leftBackTextTv;
    private TextView titleTv;

    public TitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_main));
        int white = ContextCompat.getColor(context, R.color.background);

        leftBackTextTv = new TextView(context);
        leftBackTextTv.setText(R.string.back);
        leftBackTextTv.setTextColor(white);
        leftBackTextTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftBackTextTv.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        leftBackTextTv.setPadding(padding, 0, padding, 0);
        // Full height, so the back label can be tapped anywhere along the bar's height.
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftBackTextTv, backParams);

        titleTv = new TextView(context);
        titleTv.setTextColor(white);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the title at two thirds of the screen width, leaving a sixth on each side for the
        // back label. A 1080 px screen allows 720 px of title with 180 px on either side, and
        // longer titles end with an ellipsis.
        titleTv.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleTv, titleParams);
    }

    public TextView getTitleTv()
    {
        return titleTv;
    }

    public TextView getLeftBackTextTv()
    {
        return leftBackTextTv;
    }
}
