package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;

/**
 * Goes back from the results to the search form. The form and buttons become visible, the
 * results are hidden, and the adapter is emptied.
 */
public final class AddVisitSearchAgainClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitSearchAgainClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        addVisitFragment.chooseDataLayout.setVisibility(View.VISIBLE);
        addVisitFragment.resultsLayout.setVisibility(View.GONE);
        addVisitFragment.buttonLayoyut.setVisibility(View.VISIBLE);
        addVisitFragment.adapter.setData(new ArrayList<>());
        addVisitFragment.addVisitTitle.setText(R.string.searchFreeTerm);
    }
}
