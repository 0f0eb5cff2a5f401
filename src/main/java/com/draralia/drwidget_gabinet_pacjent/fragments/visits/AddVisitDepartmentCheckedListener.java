/*
 * Records whether one department checkbox is ticked, writing true or false into the fragment's
 * departmentIds under that department's key.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.util.SparseArray;
import android.widget.CompoundButton;

public final class AddVisitDepartmentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AddVisitFragment fragment;
    public final SparseArray departments;
    public final int position;

    /**
     * position is an index into the departments SparseArray, not a key: with keys {12, 40},
     * position 1 stands for department 40.
     */
    public AddVisitDepartmentCheckedListener(AddVisitFragment addVisitFragment, SparseArray sparseArray, int position) {
        this.fragment = addVisitFragment;
        this.departments = sparseArray;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AddVisitFragment addVisitFragment = this.fragment;
        SparseArray sparseArray = this.departments;
        int position = this.position;
        // Unticking stores false rather than removing the key, so departmentIds can hold only
        // false values; AddVisitDoctorClickListener therefore scans the values.
        if (isChecked) {
            addVisitFragment.departmentIds.put(sparseArray.keyAt(position), Boolean.valueOf(true));
        } else {
            addVisitFragment.departmentIds.put(sparseArray.keyAt(position), Boolean.valueOf(false));
        }
    }
}
