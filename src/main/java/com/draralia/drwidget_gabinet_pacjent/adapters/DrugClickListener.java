/*
 * Handles a tap on a drug row. For drugs not flagged as custom, it looks up the short and long
 * dosage text by the drug's exact name in the embedded database and stores them on the drug. It
 * then copies the drug's id, name, gid, comment and desc into the hosting MainActivity's
 * newCustomDrug and opens AddDosage2Fragment at THIRD_FULL_SCREEN level. The adapter's
 * chooseListener must be an AddDosage1Fragment, because the activity is reached through that cast.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.database.Cursor;
import android.view.View;

import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.WeldanorDB;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosage1Fragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosage2Fragment;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DosageInfo;

public final class DrugClickListener implements View.OnClickListener {
    public final DrugsListAdapter adapter;
    public final CustomDrug drug;

    public DrugClickListener(DrugsListAdapter adapter, CustomDrug drug) {
        this.adapter = adapter;
        this.drug = drug;
    }

    @Override
    public final void onClick(View view) {
        // A missing drug makes the tap do nothing.
        if (drug == null) {
            return;
        }
        if (!drug.isCustomDrug()) {
            // fill in the dosage descriptions of a drug from the embedded database
            DB instance = WeldanorDB.getInstance(adapter.context);
            // quotes are doubled so the name stays a single SQL literal
            String name = drug.name == null ? null : drug.name.replace("'", "''");
            DosageInfo info;
            // The WHERE clause matches one exact group name and the query groups by g.name, so at
            // most one row comes back. IFNULL turns missing dosage text into empty strings. The
            // cursor is closed when the try block ends.
            try (Cursor cursor = instance.execute(adapter.context,
                    String.format("SELECT DISTINCT IFNULL(vd.dosage_long, '') as longDosage, IFNULL(vd.dosage_short, '') as shortDosage, g.name as name FROM v LEFT JOIN g ON v.gid=g.gid LEFT JOIN vd ON vd.vid=v.vid WHERE '%s' = g.name GROUP BY g.name",
                            name))) {
                cursor.moveToFirst();
                // An empty result leaves info null, so the check below keeps the drug's current
                // desc and comment.
                if (cursor.getCount() == 0) {
                    info = null;
                } else {
                    // Columns are read by position in SELECT order: long dosage, short dosage,
                    // then name.
                    info = new DosageInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                }
            }
            if (info != null) {
                drug.desc = info.shortDosage;
                drug.comment = info.longDosage;
            }
        }
        MainActivity activity = (MainActivity) ((AddDosage1Fragment) adapter.chooseListener).getActivity();
        // A fragment with no activity gives null here, and the tap then does nothing more.
        if (activity != null) {
            // The activity's existing newCustomDrug object is overwritten field by field rather
            // than replaced, and that same object is handed to AddDosage2Fragment.
            CustomDrug newCustomDrug = activity.newCustomDrug;
            newCustomDrug.id = drug.id;
            newCustomDrug.name = drug.name;
            newCustomDrug.gid = drug.gid;
            newCustomDrug.comment = drug.comment;
            newCustomDrug.desc = drug.desc;
            activity.navigate(AddDosage2Fragment.newInstance(newCustomDrug, false), NavigationLevel.THIRD_FULL_SCREEN);
        }
    }
}
