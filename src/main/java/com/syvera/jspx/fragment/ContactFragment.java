/*
 * Fragment that only inflates the fixed contact layout; its show and hide hooks for MainActivity
 * do nothing.
 */
package com.syvera.jspx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvera.jspx.R;
import com.syvera.jspx.activity.MainActivity;

/**
 * 联系我们
 */
public class ContactFragment extends Fragment implements MainActivity.FragmentState
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    /**
     * Left empty: nothing in this fragment changes when it is shown or hidden.
     */
    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {
    }
}
