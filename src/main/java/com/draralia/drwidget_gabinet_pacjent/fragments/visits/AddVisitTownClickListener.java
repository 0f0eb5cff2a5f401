/*
 * Fetches the facility's towns through GetTowns and opens a SimpleFragmentForVisit chooser with
 * FIELD "city". Choosing a town resets every later step, so the specialty, departments, doctor,
 * date and time controls are disabled afterwards. The specialty, department and doctor entries are
 * also dropped from fieldsToAddVisit. The click waits up to 10 seconds for the request.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetTowns;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AddVisitTownClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitTownClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        // Starts as an empty list, so a failed request still leaves the chooser something to show.
        ArrayList<String> towns = new ArrayList<>();
        String url = "";
        try {
            // GET_TOWNS needs only the facility and the token; no other form choice goes into it.
            url = String.format("%s%s", new Object[]{Urls.chooseProperlyCore(addVisitFragment.globals.prod), Urls.GET_TOWNS.replace("##FACILITY_ID_VALUE##", String.valueOf(addVisitFragment.globals.loggedUser.facility)).replace("##TOKEN##", addVisitFragment.globals.token)});
            // The result is a list of strings, passed with putStringArrayList rather than as the
            // SparseArray the other choosers receive.
            towns = (ArrayList) new GetTowns(addVisitFragment.getActivity()).execute(new String[]{url}).get(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Exception exception = e;
            exception.printStackTrace();
            HashMap hashMap = new HashMap();
            // Keep the session token out of the error report
            String token = addVisitFragment.globals.token;
            // Unlike the sibling listeners, the report carries only the masked URL and no town
            // text.
            hashMap.put("url", token == null || token.isEmpty() ? url : url.replace(token, "***"));
            SentryUtils.logSentryDefaultError(addVisitFragment.getActivity(), exception, "Miasta", "Błąd pobierania miast", hashMap);
        }
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", addVisitFragment.getString(R.string.chooseTown));
        bundle.putStringArrayList("ELEMENTS", towns);
        bundle.putString("FIELD", "city");
        BaseFragment simpleFragment = SimpleFragmentForVisit.newInstance(bundle);
        if (addVisitFragment.getActivity() != null) {
            NavigateActivity navigateActivity = (NavigateActivity) addVisitFragment.getActivity();
            NavigationLevel navigationLevel = NavigationLevel.SECOND;
            navigateActivity.hideKeyboard();
            simpleFragment.onAdvertFilter = navigateActivity;
            navigateActivity.navigateListener.navigate(simpleFragment, navigationLevel, true);
            navigateActivity.closeMenu();
        }
        // The reset runs even if the request failed or no activity is attached.
        addVisitFragment.disableButton(addVisitFragment.specialtyButton);
        addVisitFragment.globals.fieldsToAddVisit.remove("specialty");
        addVisitFragment.disableButton(addVisitFragment.departmentsButton);
        addVisitFragment.globals.fieldsToAddVisit.remove("department");
        addVisitFragment.disableButton(addVisitFragment.doctorButton);
        addVisitFragment.globals.fieldsToAddVisit.remove("doctor");
        addVisitFragment.disableButton(addVisitFragment.visitDataField);
        addVisitFragment.disableButton(addVisitFragment.visitTimeField);
    }
}
