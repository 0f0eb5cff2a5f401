/*
 * Supplies a two-page pager of DescriptionFragment pages for one drug. Each page receives its
 * position, the matching text from the drug and a shared title through its argument bundle. Being
 * a state pager adapter, it has getItem build pages on demand while the fragment manager keeps
 * their saved state.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.dosages;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DescriptionFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;

public class DescriptionAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    /**
     * This field is not final, so the drug can be swapped, and pages built after that read the new
     * drug's texts.
     */
    public CustomDrug drug;

    public DescriptionAdapter(Context context, FragmentManager fragmentManager, CustomDrug customDrug) {
        super(fragmentManager);
        this.context = context;
        this.drug = customDrug;
    }

    @Override
    public int getCount() {
        // The count is fixed at two, matching the two texts getItem chooses between.
        return 2;
    }

    /**
     * Page 0 shows the drug's desc (short dosage), page 1 its comment (long dosage).
     */
    @Override
    public Fragment getItem(int position) {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DESCRIPTION_POSITION", position);
        bundle.putString("DESCRIPTION_TEXT", position == 0 ? drug.desc : drug.comment);
        // Both pages get the same title string resource.
        bundle.putString("DESCRIPTION_TITLE", context.getString(R.string.DescrDesct));
        fragment.setArguments(bundle);
        return fragment;
    }
}
