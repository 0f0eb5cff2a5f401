package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;

/**
 * Goes back from the results to the search form. The form and buttons become visible (0), the
 * results are hidden (8), and the adapter is emptied.
 */
public final class AddVisitSearchAgainClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitSearchAgainClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        addVisitFragment.chooseDataLayout.setVisibility(0);
        addVisitFragment.resultsLayout.setVisibility(8);
        addVisitFragment.buttonLayoyut.setVisibility(0);
        addVisitFragment.adapter.setData(new ArrayList<>());
        addVisitFragment.addVisitTitle.setText(R.string.searchFreeTerm);
    }
}
