/*
 * Lists the patient's dosages. After the background step makes sure a token exists, onPostExecute
 * either copies the cached globals.dosages into the adapter or calls getDosages. getDosages
 * fetches the patient's drugs from the server, passes them to LocalDB.findAllDosages, sorts the
 * result, and refreshes both the adapter and the cache. Pull to refresh calls getDosages directly.
 * The adapter is created in onCreateView and given any list already loaded, so dosages loaded
 * either before or after the view is created reach it.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.dosages.DosageAdapter;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.model.GetPatientDrugs;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class DosagesListFragment extends BaseFragment {

    /**
     * Null until onCreateView creates it, which is why every use checks for null.
     */
    public DosageAdapter adapter;
    public Globals globals;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token, the prod flag and the shared dosages cache are all read from this application
        // object.
        globals = (Globals) getActivity().getApplication();
    }

    public ArrayList<Dosage> dosages;

    @Override
    public Object doInBackground() {
        // With no token, relogin is attempted before onPostExecute needs one; the returned Object
        // carries no data.
        if(globals.token == null)
            LoginFragment.relogin( globals, (NavigateActivity) getActivity());
        return new Object();
    }

    public void onPostExecute(Object result) {
        // An empty cache triggers a fetch; otherwise the cache is copied into a new list, so the
        // adapter never holds the cache list itself.
        if(globals.dosages.isEmpty())
            getDosages();
        else {
            dosages = new ArrayList<>();
            dosages.addAll(globals.dosages);
            if(adapter != null)
                adapter.setData(dosages);
        }
    }

    public void getDosages() {
        ArrayList<Dosage> patientDrugs = new ArrayList<>();
        // Without a token nothing is fetched, and dosages keeps its previous value.
        if(globals.token != null) {
            String url = "";
            try {
                // The URL is the core base for the prod flag plus the drugs path with the token
                // placeholder replaced; get() blocks the calling thread until the task finishes.
                url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_PATIENT_DRUGS.replace("##TOKEN##", globals.token));
                patientDrugs = new GetPatientDrugs(globals, globals).execute(url).get();
            } catch (InterruptedException | ExecutionException e) {
                // The token is masked through hideToken before the URL is logged; patientDrugs
                // keeps its empty list.
                HashMap<String, String> params = new HashMap<>();
                params.put("url", Urls.hideToken(url));
                SentryUtils.logSentryDefaultError(getActivity(), e, "Dawkowania", "Błąd pobierania dawkowań", params);
            }
            // A null result is treated as an empty server list, so the local dosages are still
            // loaded.
            if(patientDrugs != null) {
                dosages = LocalDB.getInstance(getActivity()).findAllDosages(getActivity(), patientDrugs);
            }
            else
            dosages = LocalDB.getInstance(getActivity()).findAllDosages(getActivity(), new ArrayList<Dosage>());
            // Newest first, by the visit date or else the start date.
            Collections.sort(dosages, DosagesListFragmentDosageComparator.INSTANCE);
            // If the view has not been created yet, the sorted list stays only in dosages and the
            // cache is left as it was, so the next onPostExecute fetches again.
            if(adapter != null) {
                adapter.setData(dosages);
                globals.dosages.clear();
                globals.dosages.addAll(dosages);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The arguments are saved under "ARGUMENTS_KEY" so they can be put back after recreation.
        if (getArguments() != null)
            outState.putBundle("ARGUMENTS_KEY", getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dosage_list, container, false);

        final SwipeRefreshLayout swipe = rootView.findViewById(R.id.swipeContainerDosages);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDosages();
                // getDosages finishes synchronously, so the spinner can be cleared right after it.
                swipe.setRefreshing(false);
            }
        });

        swipe.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);

        ListView dosagesList = rootView.findViewById(R.id.dosage_list);

        // A hidden footer image for the empty state; the adapter receives it through
        // emptyListView.
        ImageView emptyView = new ImageView(getActivity());
        if (getActivity() != null)
            emptyView.setImageDrawable(getActivity().getDrawable(R.drawable.ic_brak_dawkowan));
        emptyView.setVisibility(View.GONE);
        dosagesList.addFooterView(emptyView);

        TextView drugCountTitle = rootView.findViewById(R.id.drugCountTitle);

        adapter = new DosageAdapter(getActivity());
        if (dosages != null)
            adapter.setData(dosages);
        adapter.emptyListView = emptyView;
        dosagesList.setAdapter(adapter);

        ImageButton addButton = rootView.findViewById(R.id.add_dosage_button_small);
        addButton.setOnClickListener(new DosagesListFragmentAddDosageClickListener(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            NavigateActivity nav = (NavigateActivity) getActivity();
            if(nav != null)
                nav.showNavigationAsArrow(false);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu,  menu);
        // On the list screen the remove item is always hidden, and only the empty item shows.
        menu.findItem(R.id.remove_dosage).setVisible(false);
        menu.findItem(R.id.empty_item).setVisible(true);
    }

}
