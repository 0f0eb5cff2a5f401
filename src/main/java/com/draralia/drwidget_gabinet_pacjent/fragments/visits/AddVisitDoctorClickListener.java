/*
 * Opens a doctor chooser for the current specialty and departments, but only after checking that
 * at least one department is ticked. GetDoctor supplies the doctors, and the click waits up to 10
 * seconds for them. They are passed to SimpleFragmentForVisit with FIELD "doctor". When no
 * department is ticked, the minimumOneDepartment toast shows instead and nothing is fetched.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetDoctor;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AddVisitDoctorClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitDoctorClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        // departmentIds can be non-empty yet hold only false values, because unticking stores
        // false, so each value is scanned rather than trusting size alone.
        if (addVisitFragment.departmentIds.size() > 0) {
            boolean anyDepartmentChecked = false;
            // The scan stops at the first true value: for {12→false, 40→true} it ends at index 1
            // and the request goes ahead, while {12→false} falls through to the toast.
            for (int i = 0; i < addVisitFragment.departmentIds.size(); i++) {
                if (addVisitFragment.departmentIds.valueAt(i)) {
                    anyDepartmentChecked = true;
                    break;
                }
            }
            if (anyDepartmentChecked) {
                SparseArray<ParcelableString> doctors = new SparseArray<>();
                String url = "";
                try {
                    // createDepartmentsStringWithCommas supplies the department list for
                    // ##DEPARTMENT_ID##. The facility, specialtyId and token fill the rest of
                    // GET_DOCTORS.
                    String departments = addVisitFragment.createDepartmentsStringWithCommas();
                    url = String.format("%s%s", new Object[]{Urls.chooseProperlyCore(addVisitFragment.globals.prod), Urls.GET_DOCTORS.replace("##FACILITY_ID_VALUE##", String.valueOf(addVisitFragment.globals.loggedUser.facility)).replace("##SPEC_ID_VALUE##", String.valueOf(addVisitFragment.specialtyId)).replace("##DEPARTMENT_ID##", departments).replace("##TOKEN##", addVisitFragment.globals.token)});
                    // On a timeout, interruption or task failure, doctors stays the empty array
                    // created above and the chooser opens with no entries.
                    doctors = (SparseArray) new GetDoctor(addVisitFragment.getActivity()).execute(new String[]{url}).get(10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    Exception exception = e;
                    exception.printStackTrace();
                    HashMap hashMap = new HashMap();
                    // Keep the session token out of the error report
                    String token = addVisitFragment.globals.token;
                    // Masking is skipped for a null or empty token, because replace cannot take
                    // null and would match every position on an empty target.
                    hashMap.put("url", token == null || token.isEmpty() ? url : url.replace(token, "***"));
                    if (addVisitFragment.townButton.getText() != null) {
                        hashMap.put("miasto", addVisitFragment.townButton.getText().toString());
                    }
                    SentryUtils.logSentryDefaultError(addVisitFragment.getActivity(), exception, "Lekarze", "Błąd pobierania lekarzy", hashMap);
                }
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", addVisitFragment.getString(R.string.chooseDoctor));
                bundle.putSparseParcelableArray("ELEMENTS", doctors);
                bundle.putString("FIELD", "doctor");
                BaseFragment simpleFragment = SimpleFragmentForVisit.newInstance(bundle);
                if (addVisitFragment.getActivity() != null) {
                    NavigateActivity navigateActivity = (NavigateActivity) addVisitFragment.getActivity();
                    NavigationLevel navigationLevel = NavigationLevel.SECOND;
                    navigateActivity.hideKeyboard();
                    simpleFragment.onAdvertFilter = navigateActivity;
                    navigateActivity.navigateListener.navigate(simpleFragment, navigationLevel, true);
                    navigateActivity.closeMenu();
                }
                // Returning here keeps the toasts below for the cases with no ticked department.
                return;
            }
            // Reached when departments are recorded but none of them is true.
            Toast.makeText(addVisitFragment.getActivity(), R.string.minimumOneDepartment, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached when departmentIds holds no entries at all.
        Toast.makeText(addVisitFragment.getActivity(), R.string.minimumOneDepartment, Toast.LENGTH_SHORT).show();
    }
}
