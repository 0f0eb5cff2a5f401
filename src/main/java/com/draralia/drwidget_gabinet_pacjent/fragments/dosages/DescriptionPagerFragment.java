/*
 * Shows a ViewPager whose pages come from a DescriptionAdapter built for one drug. The drug is
 * taken from the fragment's arguments when the view is created.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.dosages.DescriptionAdapter;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;

/**
 * Pages through the descriptions of the drug passed under DESCR_DRUG.
 */
public class DescriptionPagerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description_pager, container, false);
        ViewPager pager = view.findViewById(R.id.description_pager);
        // The arguments must hold the drug as a Serializable under "DESCR_DRUG", cast to
        // CustomDrug.
        CustomDrug drug = (CustomDrug) getArguments().getSerializable("DESCR_DRUG");
        // The child fragment manager is passed because the pages are fragments nested inside this
        // one and should follow its lifecycle.
        pager.setAdapter(new DescriptionAdapter(getActivity(), getChildFragmentManager(), drug));
        return view;
    }
}
