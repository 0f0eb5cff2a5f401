/*
 * Shows the change_version_layout screen, whose download button hands clicks to an
 * OpenMarketClickListener built with this fragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * Screen with a single download button. Clicks go to OpenMarketClickListener, which receives
 * this fragment.
 */
public class DownloadAppFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle savedInst) {
        // Inflated without attaching to vg, because the fragment manager adds the returned view to
        // the container itself.
        View view = inf.inflate(R.layout.change_version_layout, vg, false);
        Button downloadButton = view.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new OpenMarketClickListener(DownloadAppFragment.this));
        return view;
    }
}
