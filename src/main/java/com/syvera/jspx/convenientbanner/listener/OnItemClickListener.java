/*
 * Callback interface that receives a clicked item's position and its associated object.
 */
package com.syvera.jspx.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position,Object object);
}
