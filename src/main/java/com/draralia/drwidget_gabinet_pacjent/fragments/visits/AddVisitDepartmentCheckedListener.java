package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.util.SparseArray;
import android.widget.CompoundButton;

/**
 * Keeps departmentIds in step with one department checkbox. The key at the given position in the
 * shown array is marked true or false. Entries are never removed, so readers must check values,
 * not just presence.
 */
public final class AddVisitDepartmentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AddVisitFragment f$0;
    public final SparseArray f$1;
    public final int f$2;

    public AddVisitDepartmentCheckedListener(AddVisitFragment addVisitFragment, SparseArray sparseArray, int position) {
        this.f$0 = addVisitFragment;
        this.f$1 = sparseArray;
        this.f$2 = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AddVisitFragment addVisitFragment = this.f$0;
        SparseArray sparseArray = this.f$1;
        int position = this.f$2;
        if (isChecked) {
            addVisitFragment.departmentIds.put(sparseArray.keyAt(position), Boolean.valueOf(true));
        } else {
            addVisitFragment.departmentIds.put(sparseArray.keyAt(position), Boolean.valueOf(false));
        }
    }
}
