/*
 * Checks the session, network and permission state before loading a patient's visit list, then
 * builds the request address and hands it to a GetVisits runner. Both updateVisits overloads
 * follow the same path: check the token and connectivity, pick the planned or past list address by
 * futureVisits, look up the matching portal permission, then put the patient id and token into the
 * address template. All state is read from the Globals instance passed to the constructor. The
 * overloads differ only in whether a SwipeRefreshLayout is passed on and in how a missing logged
 * user is handled.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetVisits;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.io.Serializable;

public class UpdateVisitsHandler extends Handler implements Serializable {
    public final Globals globals;

    public UpdateVisitsHandler(Globals globals){
        this.globals = globals;
    }

    public void updateVisits(Context context, SwipeRefreshLayout swipeRefreshLayout, boolean futureVisits) {
        // A missing token is tested first, so it triggers the permission-change logoff even when
        // the network is also down; only with a token present does a lost connection produce the
        // toast.
        if (!Utils.isNetworkAvailable(context) || globals.token == null){
            if(globals.token == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
                return;
            }
            Utils.showToast(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        // A missing logged user gets the same no-connection toast rather than a logoff, and is
        // rejected before any address is built, since the patient id comes from it.
        if(globals.loggedUser == null) {
            Utils.showToast(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        String address;
        boolean permission;

        if(futureVisits) {
            address = String.format("%s%s"
                    , Urls.chooseProperlyCore(globals.prod)
                    , Urls.PLANNED_VISITS_LIST);

            // The permission is false when the map is absent or lacks the FUTURE_VISITS key; only
            // a stored value can allow the request.
            permission = globals.patientPortalPermissions == null
                    ? false
                    : globals.patientPortalPermissions.containsKey(PatientPortalPerm.FUTURE_VISITS) == false
                        ? false
                        : globals.patientPortalPermissions.get(PatientPortalPerm.FUTURE_VISITS);
        } else {
            address = String.format("%s%s"
                    , Urls.chooseProperlyCore(globals.prod)
                    , Urls.PAST_VISITS_LIST);

            permission = globals.patientPortalPermissions == null
                    ? false
                    : globals.patientPortalPermissions.containsKey(PatientPortalPerm.VISIT_HISTORY) == false
                    ? false
                    : globals.patientPortalPermissions.get(PatientPortalPerm.VISIT_HISTORY);
        }

        if(permission == false) {
            // The context is cast to Activity for the dialog, so callers must pass an Activity
            // whenever the permission may be denied.
            CommonUtils.funcionalityNotAvailableDialog((Activity)context);
            return;
        }

        // String.replace swaps every occurrence of each placeholder, e.g. patient id 42 turns
        // ##PATIENT_ID## into "42".
        address = address
                .replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id))
                .replace("##TOKEN##", globals.token);

        GetVisits runner = new GetVisits(context, globals, swipeRefreshLayout, futureVisits);
        runner.execute(address);
    }

    public void updateVisits(Context context, boolean futureVisits) {
        if (!Utils.isNetworkAvailable(context) || globals.token == null){
            if(globals.token == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
                return;
            }
            Utils.showToast(context, context.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG);
            return;
        }

        String address;
        boolean permission;

        if(futureVisits) {
            address = String.format("%s%s"
                    , Urls.chooseProperlyCore(globals.prod)
                    , Urls.PLANNED_VISITS_LIST);

            permission = globals.patientPortalPermissions == null
                    ? false
                    : globals.patientPortalPermissions.containsKey(PatientPortalPerm.FUTURE_VISITS) == false
                    ? false
                    : globals.patientPortalPermissions.get(PatientPortalPerm.FUTURE_VISITS);
        } else {
            address = String.format("%s%s"
                    , Urls.chooseProperlyCore(globals.prod)
                    , Urls.PAST_VISITS_LIST);

            permission = globals.patientPortalPermissions == null
                    ? false
                    : globals.patientPortalPermissions.containsKey(PatientPortalPerm.VISIT_HISTORY) == false
                    ? false
                    : globals.patientPortalPermissions.get(PatientPortalPerm.VISIT_HISTORY);
        }

        // Unlike the other overload, this check comes after the address is chosen and leads to a
        // logoff instead of a toast; it must still precede the replacement below, which reads
        // loggedUser.id.
        if(globals.loggedUser == null) {
            LoginFragment.logOff(globals);
            return;
        }

        if(permission == false) {
            CommonUtils.funcionalityNotAvailableDialog((Activity)context);
            return;
        }

        address = address
                .replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id))
                .replace("##TOKEN##", globals.token);

        GetVisits runner = new GetVisits(context, globals, futureVisits);
        runner.execute(address);
    }
}
