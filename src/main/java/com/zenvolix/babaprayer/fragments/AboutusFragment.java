/*
 * Shows a static about screen. The fragment only inflates fragment_aboutus without attaching it,
 * leaves attachment to the fragment manager, and holds no state.
 */
package com.zenvolix.babaprayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolix.babaprayer.R;

public class AboutusFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_aboutus, container, false);
    }

}
