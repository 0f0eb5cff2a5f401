/*
 * Handles a tap on an entry of a keyed visit-field list. It stores the entry's key and value under
 * the adapter's fieldToChange in the shared fieldsToAddVisit collection, then opens a new
 * AddVisitFragment as FIRST_BACKABLE. The adapter's context must be a NavigateActivity.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.AddVisitFragment;

public final class SparseVisitElementClickListener implements View.OnClickListener {
    public final SimpleSparseAdapterForVisitElements adapter;
    public final int key;
    public final String value;

    public SparseVisitElementClickListener(SimpleSparseAdapterForVisitElements adapter, int key, String value) {
        this.adapter = adapter;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // the key and the value are stored together, separated by "@@@@"
        adapter.globals.fieldsToAddVisit.put(adapter.fieldToChange, String.format("%s@@@@%s", String.valueOf(key), value));
        ((NavigateActivity) adapter.context).navigate(AddVisitFragment.newInstance(new Bundle()), NavigationLevel.FIRST_BACKABLE);
    }
}
