/*
 * Shows the first step of adding a dosage: a searchable, fast-scrolling list of drugs built from
 * two sources, the custom drugs from LocalDB and the rows of table g in WeldanorDB. The two
 * cursors are joined in a MergeCursor and handed to a DrugsListAdapter, with this fragment passed
 * as its AdapterInterface. onCreateView loads the full g list and wires the search box. onResume
 * then re-reads the custom drugs for the current query and installs the adapter, so the list first
 * appears only after both have run. Each change of the query text rebuilds both cursors and the
 * adapter.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.DrugsListAdapter;
import com.draralia.drwidget_gabinet_pacjent.db.WeldanorDB;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AddDosage1Fragment extends BaseFragment implements DrugsListAdapter.AdapterInterface {

    /**
     * Cursor over table g. Each query change replaces it, and onResume reuses it as it is.
     */
    public Cursor weldanor;
    /**
     * Cursor of custom drugs for the current query. onResume closes and replaces it.
     */
    public Cursor custom;
    public FastScrollRecyclerView drugsList;
    public SearchView searchView;
    /**
     * Current adapter source. Each rebuild wraps custom and weldanor, and closing a MergeCursor
     * closes both of them.
     */
    public MergeCursor mergeCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The dosage steps share emptymenu. This step shows only empty_item and hides the next and
        // remove entries.
        inflater.inflate(R.menu.emptymenu, menu);
        MenuItem item = menu.findItem(R.id.empty_item);
        item.setVisible(true);
        MenuItem next = menu.findItem(R.id.nextScreen);
        next.setVisible(false);
        MenuItem deleteMenuItem = menu.findItem(R.id.remove_dosage);
        deleteMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drugs_list, container, false);

        drugsList = view.findViewById(R.id.drugs_list);
        drugsList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(drugsList.getContext());

        drugsList.setLayoutManager(layoutManager);

        drugsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including the return to idle, hides the soft keyboard
                // while the list is browsed.
                Utils.hideKeyboard(recyclerView, getActivity());
            }
        });

        // All g rows sorted by name, shaped into six columns: a constant 0 id, two empty text
        // columns and gid repeated as _id. Nothing shows them until onResume merges them with the
        // custom drugs.
        weldanor = WeldanorDB.getInstance(getActivity()).execute(getActivity(), "SELECT 0 as id, g.name, g.gid, '', '', gid as _id FROM g ORDER BY g.name");

        searchView = view.findViewById(R.id.search_view);

        // The search text and search plate are internal platform views, found by their android:id
        // names at run time so that the hint can turn gray, the text white and both backgrounds
        // transparent.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = searchView.findViewById(searchTextId);

        if (getActivity() != null) {
            searchText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.gray_silver));
        }
        searchText.setTextColor(Color.WHITE);

        searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        int searchPlateId = getActivity().getResources().getIdentifier("android:id/search_plate", null, null);
        ViewGroup searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke re-queries both sources and replaces the adapter. The g query is
                // a prefix match: "asp" becomes LIKE 'asp%', since %% in the format yields a
                // literal %. The previous cursors are closed first, as the new adapter replaces
                // them.
                if (mergeCursor != null) mergeCursor.close();
                custom = LocalDB.getInstance(getActivity()).findCustomDrugs(s);
                // quotes are doubled so the search text stays inside the SQL literal
                weldanor = WeldanorDB.getInstance(getActivity()).execute(getActivity(), String.format(
                        "SELECT 0 as id, name, gid, '', '', gid as _id FROM g WHERE name LIKE '%s%%' ORDER BY name", s.replace("'", "''")
                ));

                // custom comes first, so custom drugs are listed above the g rows.
                mergeCursor = new MergeCursor(new Cursor[] { custom, weldanor });

                DrugsListAdapter drugsDataAdapter = new DrugsListAdapter(getActivity(), mergeCursor, AddDosage1Fragment.this);
                drugsList.setAdapter(drugsDataAdapter);

                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
        // Only the custom drugs are re-read here, using the current query. weldanor keeps whatever
        // the last query change or onCreateView left in it.
        final String s = searchView.getQuery().toString();

        // Only the custom cursor is closed here, because weldanor goes into the new MergeCursor
        // unchanged.
        if (custom != null) custom.close();
        custom = LocalDB.getInstance(getActivity()).findCustomDrugs(s);
        mergeCursor = new MergeCursor(new Cursor[] { custom, weldanor });

        DrugsListAdapter drugsDataAdapter = new DrugsListAdapter(getActivity(), mergeCursor, AddDosage1Fragment.this);
        drugsList.setAdapter(drugsDataAdapter);
    }
}
