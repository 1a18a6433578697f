/*
 * Interface for an item that creates its View from a Context and fills it with one position's
 * data.
 */
package com.syvera.jspx.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);

}
