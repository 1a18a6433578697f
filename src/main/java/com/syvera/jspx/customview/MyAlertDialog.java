/*
 * AlertDialog subclass whose protected constructor passes the context and theme resource straight
 * to AlertDialog.
 */
package com.syvera.jspx.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StyleRes;

public class MyAlertDialog extends AlertDialog {

    protected MyAlertDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
