/*
 * Builds a RecommendedListView in code and returns it as the fragment's whole view, with no
 * inflated layout. Its text colour and background come from colour resources.
 */
package com.weldanor.libdrwidgetseries.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.libdrwidgetseries.recomended.RecommendedListView;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

public class RecommendedFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecommendedListView recommendedListView = new RecommendedListView(getActivity());
        recommendedListView.setTextColorResource(R.color.default_text_color);
        recommendedListView.setBackgroundResource(R.color.white);
        return recommendedListView;
    }
}
