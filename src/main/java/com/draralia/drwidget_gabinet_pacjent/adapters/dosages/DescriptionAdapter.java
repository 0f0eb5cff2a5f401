package com.draralia.drwidget_gabinet_pacjent.adapters.dosages;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;

/**
 * Pager over the descriptions of one drug.
 */
public class DescriptionAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public CustomDrug drug;

    public DescriptionAdapter(Context context, FragmentManager fragmentManager, CustomDrug customDrug) {
        super(fragmentManager);
        this.context = context;
        this.drug = customDrug;
    }

    @Override
    public int getCount() {
        // The pager always has exactly two pages, positions 0 and 1.
        return 2;
    }
}
