/*
 * Shows one description page: a title, an HTML-rendered body and two dot indicators marking the
 * page's position. All three come from the fragment arguments "DESCRIPTION_TITLE",
 * "DESCRIPTION_TEXT" and "DESCRIPTION_POSITION". Without arguments the inflated layout is returned
 * unchanged.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * Fragment odpowiadajacy
 * za pozycje i tresc
 * komunikatu opisowego
 */

public class DescriptionFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Shows only empty_item from the shared emptymenu and hides remove_dosage.
        inflater.inflate(R.menu.emptymenu, menu);
        MenuItem emptyItem = menu.findItem(R.id.empty_item);
        emptyItem.setVisible(true);
        menu.findItem(R.id.remove_dosage).setVisible(false);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View v= inflater.inflate(R.layout.description_fragment, container, false);

        if(getArguments()!=null) {
            ((TextView) v.findViewById(R.id.descr_text)).setText(Html.fromHtml(getArguments().getString("DESCRIPTION_TEXT")));
            ((TextView) v.findViewById(R.id.descr_title)).setText(getArguments().getString("DESCRIPTION_TITLE"));
            // Both dots start as ic_puste_koleczko. That stays, with the layout's visibility, for
            // any position other than 0, 1 or -1.
            ImageView leftOval = v.findViewById(R.id.left_oval);
            leftOval.setImageResource(R.drawable.ic_puste_koleczko);
            ImageView rightOval = v.findViewById(R.id.right_oval);
            rightOval.setImageResource(R.drawable.ic_puste_koleczko);
            // getInt returns 0 when the key is missing, so a page without a position is shown as
            // position 0.
            int descriptionPosition = getArguments().getInt("DESCRIPTION_POSITION");
            // Position 0 fills the right dot with ic_pelne_koleczko_szare, position 1 fills the
            // left dot, and -1 hides both dots.
            switch (descriptionPosition){
                case 0:
                    leftOval.setImageResource(R.drawable.ic_puste_koleczko);
                    rightOval.setImageResource(R.drawable.ic_pelne_koleczko_szare);
                    leftOval.setVisibility(View.VISIBLE);
                    rightOval.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    leftOval.setImageResource(R.drawable.ic_pelne_koleczko_szare);
                    rightOval.setImageResource(R.drawable.ic_puste_koleczko);
                    leftOval.setVisibility(View.VISIBLE);
                    rightOval.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    leftOval.setVisibility(View.GONE);
                    rightOval.setVisibility(View.GONE);
                    break;
            }
        }

         return v;
    }
}
