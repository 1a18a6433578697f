/*
 * Builds a title-less, non-cancelable dialog in code with a spinner and a message side by side,
 * shows it immediately and returns it to the caller.
 */
package com.syvera.jspx.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialogUtils
{
    /**
     * 创建并显示对话框，返回它，用完后 dismiss
     */
    public static Dialog createLoadingDialog(Context context, String msg)
    {
        // 20 dp of padding around the content and between the spinner and the text; at density 2
        // this is 40 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Neither back nor touches outside the dialog can close it, so the caller must dismiss the
        // returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
