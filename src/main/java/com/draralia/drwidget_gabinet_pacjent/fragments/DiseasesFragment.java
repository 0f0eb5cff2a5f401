/*
 * Shows a patient's diseases in an expandable list, grouped under localized titles. When the view
 * is created it reads the shared Globals application object and, for each permission flag that is
 * set, fetches lists one after another: three disease categories under DISEASES and one allergy
 * list under ALLERGIES. Each list comes from a GetPatientDiseases task awaited for up to 10
 * seconds. A failed or timed-out fetch is reported to Sentry and leaves that group empty, so the
 * other groups still show. The collected map is handed to DiseasesAdapter.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.DiseasesAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Disease;
import com.draralia.drwidget_gabinet_pacjent.model.GetPatientDiseases;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DiseasesFragment extends BaseFragment {

    public Globals globals;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, so R.menu.emptymenu would not be
        // inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle savedInst) {
         View view = inf.inflate(R.layout.diseases_list, vg, false);
        ExpandableListView listView = view.findViewById(R.id.diseasesList);
        // onCreateView can run before onResume, so globals is filled here when nothing has set it
        // yet; the cast requires the Application to be a Globals.
        if (globals == null) {
            globals = (Globals) getActivity().getApplication();
        }
        // Keys are localized group titles and values the lists under them; a HashMap keeps no
        // insertion order, and the map stays empty when neither permission is granted.
        HashMap<String, List<Disease>> diseases = new HashMap<>();
        // The Boolean from the permissions map is unboxed, so the map must hold an entry for
        // DISEASES.
        if(globals.patientPortalPermissions.get(PatientPortalPerm.DISEASES)){
            String urlDiseases = "";
            List<Disease> pastDiseases = new ArrayList<Disease>();
            try{
                // The URL is the core chosen by globals.prod followed by GET_DISEASES with its
                // placeholders replaced; for patient id 42, ##PATIENT_ID## becomes 42 and
                // ##DISEASE_TYPE_VALUE## becomes diseases_history.
                urlDiseases = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_DISEASES.replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id)).replace("##DISEASE_TYPE_VALUE##", "diseases_history").replace("##TOKEN##", globals.token));
                AsyncTask<String, Integer, ArrayList<Disease>> getDiseasesTask = new GetPatientDiseases(getActivity(), globals).execute(urlDiseases);
                // get blocks the thread creating the view for up to 10 seconds; on interruption,
                // task failure or timeout the catch below runs and pastDiseases keeps its empty
                // list.
                pastDiseases = getDiseasesTask.get(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                HashMap<String, String> errorExtras = new HashMap<>();
                // The Sentry report gets the URL only after Urls.hideToken, since the URL carries
                // the token.
                errorExtras.put("url", Urls.hideToken(urlDiseases));
                SentryUtils.logSentryDefaultError(getActivity(), e, "Choroby", "Błąd pobierania chorób", errorExtras);
            }
            String urlEpidemicDiseases = "";
            List<Disease> infectiousDiseases = new ArrayList<Disease>();
            try{
                // Same request with the epidemic type value, run as its own task after the
                // previous one finished.
                urlEpidemicDiseases =  String.format("%s%s", Urls.chooseProperlyCore(globals.prod),Urls.GET_DISEASES.replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id)).replace("##DISEASE_TYPE_VALUE##", "epidemic").replace("##TOKEN##", globals.token));
                AsyncTask<String, Integer, ArrayList<Disease>> getEpidemicDiseasesTask = new GetPatientDiseases(getActivity(), globals).execute(urlEpidemicDiseases);
                infectiousDiseases =  getEpidemicDiseasesTask.get(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                HashMap<String, String> errorExtras = new HashMap<>();
                errorExtras.put("url", Urls.hideToken(urlEpidemicDiseases));
                SentryUtils.logSentryDefaultError(getActivity(), e, "Choroby", "Błąd pobierania chorób zaraźliwych", errorExtras);
            }
            String urlChronicDiseases = "";
            List<Disease> chronicDiseases = new ArrayList<Disease>();
            try{
                // Third request, with the chronic type value; each wait can last up to 10 seconds
                // and they run in sequence.
                urlChronicDiseases =  String.format("%s%s", Urls.chooseProperlyCore(globals.prod),Urls.GET_DISEASES.replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id)).replace("##DISEASE_TYPE_VALUE##", "chronic").replace("##TOKEN##", globals.token));
                AsyncTask<String, Integer, ArrayList<Disease>> getChronicDiseasesTask = new GetPatientDiseases(getActivity(), globals).execute(urlChronicDiseases);
                chronicDiseases =   getChronicDiseasesTask.get(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                HashMap<String, String> errorExtras = new HashMap<>();
                errorExtras.put("url", Urls.hideToken(urlChronicDiseases));
                SentryUtils.logSentryDefaultError(getActivity(), e, "Choroby", "Błąd pobierania chorób przewlekłych", errorExtras);
            }
            // All three groups are added even when their fetch failed, each under its string
            // resource title.
            diseases.put(getString(R.string.pastDiseases), pastDiseases);
            diseases.put(getString(R.string.infectiousDiseases), infectiousDiseases);
            diseases.put(getString(R.string.chronicDiseases), chronicDiseases);
        }
        // Checked independently of DISEASES, so the screen can show only allergies, only disease
        // groups, both or nothing; this flag is unboxed the same way.
        if(globals.patientPortalPermissions.get(PatientPortalPerm.ALLERGIES)){
            String url = "";
            List<Disease> allergicDiseases = new ArrayList<Disease>();
            try{
                // GET_ALLERGIES takes only the patient id and token, with no disease type.
                url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_ALLERGIES.replace("##PATIENT_ID##", String.valueOf(globals.loggedUser.id)).replace("##TOKEN##", globals.token));
                AsyncTask<String, Integer, ArrayList<Disease>> getDiseasesTask = new GetPatientDiseases(getActivity(), globals).execute(url);
                allergicDiseases = getDiseasesTask.get(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                HashMap<String, String> errorExtras = new HashMap<>();
                errorExtras.put("url", Urls.hideToken(url));
                SentryUtils.logSentryDefaultError(getActivity(), e, "Choroby", "Błąd pobierania chorób alergicznych", errorExtras);
            }
            diseases.put(getString(R.string.allegicDiseases), allergicDiseases);
        }
        // The adapter is rebuilt with freshly fetched data every time the view is created.
        DiseasesAdapter adapter = new DiseasesAdapter(getActivity(), diseases);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached; the cast requires the host activity to be a NavigateActivity.
        if(getActivity() != null) {
            ((NavigateActivity)getActivity()).showNavigationAsArrow(false);
            globals = (Globals) getActivity().getApplication();
        }
    }
}
