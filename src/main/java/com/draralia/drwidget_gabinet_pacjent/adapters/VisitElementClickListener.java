/*
 * Handles a tap on an entry of a plain visit-field list. It stores the entry's value under the
 * adapter's fieldToChange in the shared fieldsToAddVisit collection and opens a fresh
 * AddVisitFragment with an empty Bundle as FIRST_BACKABLE.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.AddVisitFragment;

public final class VisitElementClickListener implements View.OnClickListener {
    public final SimpleAdapterForVisitElements adapter;
    public final String value;

    public VisitElementClickListener(SimpleAdapterForVisitElements adapter, String value) {
        this.adapter = adapter;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Unlike the keyed listener, the value goes in as-is, with no key prefix or separator.
        adapter.globals.fieldsToAddVisit.put(adapter.fieldToChange, value);
        ((NavigateActivity) adapter.context).navigate(AddVisitFragment.newInstance(new Bundle()), NavigationLevel.FIRST_BACKABLE);
    }
}
