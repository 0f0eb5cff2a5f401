/*
 * Fetches the specialties the facility offers in the chosen town and opens a
 * SimpleFragmentForVisit chooser with FIELD "specialty". The department and doctor requests both
 * use specialtyId, so after a new pick this listener resets them. It disables the department,
 * doctor, date and time controls, and it removes their entries from fieldsToAddVisit.
 * GetSpecOrDepart runs the fetch, as it does for departments, and the click waits up to 10 seconds
 * for the result.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetSpecOrDepart;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AddVisitSpecialtyClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitSpecialtyClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        // departmentsAsStrings is emptied before the request, so it is cleared even when the fetch
        // then fails.
        addVisitFragment.globals.departmentsAsStrings.clear();
        SparseArray<ParcelableString> specialties = new SparseArray<>();
        String url = "";
        try {
            // Only the facility, the town and the token fill GET_SPECIALTIES. The town text goes
            // through changeStringToUrlSafeString before it is placed in the query.
            url = String.format("%s%s", new Object[]{Urls.chooseProperlyCore(addVisitFragment.globals.prod), Urls.GET_SPECIALTIES.replace("##FACILITY_ID_VALUE##", String.valueOf(addVisitFragment.globals.loggedUser.facility)).replace("##CITY_VALUE##", TextUtils.changeStringToUrlSafeString(addVisitFragment.townButton.getText().toString())).replace("##TOKEN##", addVisitFragment.globals.token)});
            // On failure, specialties stays the empty array created above, so the chooser still
            // opens, just with no entries.
            specialties = (SparseArray) new GetSpecOrDepart(addVisitFragment.getActivity()).execute(new String[]{url}).get(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Exception exception = e;
            exception.printStackTrace();
            HashMap hashMap = new HashMap();
            // Keep the session token out of the error report
            String token = addVisitFragment.globals.token;
            // A null or empty token leaves the URL unmasked, because replace cannot take null and
            // an empty target matches everywhere.
            hashMap.put("url", token == null || token.isEmpty() ? url : url.replace(token, "***"));
            if (addVisitFragment.townButton.getText() != null) {
                hashMap.put("miasto", addVisitFragment.townButton.getText().toString());
            }
            SentryUtils.logSentryDefaultError(addVisitFragment.getActivity(), exception, "Specjalności", "Błąd pobierania specjalności", hashMap);
        }
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", addVisitFragment.getString(R.string.chooseSpecialty));
        bundle.putSparseParcelableArray("ELEMENTS", specialties);
        bundle.putString("FIELD", "specialty");
        BaseFragment simpleFragment = SimpleFragmentForVisit.newInstance(bundle);
        if (addVisitFragment.getActivity() != null) {
            NavigateActivity navigateActivity = (NavigateActivity) addVisitFragment.getActivity();
            NavigationLevel navigationLevel = NavigationLevel.SECOND;
            navigateActivity.hideKeyboard();
            simpleFragment.onAdvertFilter = navigateActivity;
            navigateActivity.navigateListener.navigate(simpleFragment, navigationLevel, true);
            navigateActivity.closeMenu();
        }
        // The reset runs after navigation, whether or not the request succeeded and whether or not
        // an activity was attached.
        addVisitFragment.disableButton(addVisitFragment.departmentsButton);
        addVisitFragment.globals.fieldsToAddVisit.remove("department");
        addVisitFragment.disableButton(addVisitFragment.doctorButton);
        addVisitFragment.globals.fieldsToAddVisit.remove("doctor");
        addVisitFragment.disableButton(addVisitFragment.visitDataField);
        addVisitFragment.disableButton(addVisitFragment.visitTimeField);
    }
}
