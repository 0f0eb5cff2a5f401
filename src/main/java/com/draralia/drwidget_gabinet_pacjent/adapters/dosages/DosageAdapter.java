/*
 * Backs a list of dosages. getView fills each row from a Dosage with a date, a name, a
 * notification icon for dosages whose end date is still ahead, and a self-added or doctor-added
 * label and background, and it wires the row tap. Tapping a dosage with an id opens
 * DosageInfoFragment. A dosage with id 0 is first inserted into the local dosage table inside a
 * transaction, takes the new row id, and then opens the same screen. setData swaps the list
 * contents and shows or hides an optional empty-state view. The context must be a NavigateActivity
 * for taps to navigate.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.dosages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosageInfoFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.DosageStatus;
import com.draralia.drwidget_gabinet_pacjent.utils.FoodStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class DosageAdapter extends BaseAdapter implements Serializable {
    public final Context context;
    /**
     * Holds the rows shown; since the field is final, setData clears and refills this list in
     * place.
     */
    public final ArrayList<Dosage> dosageData = new ArrayList<>();
    /**
     * Optional view that setData shows when the list ends up empty and hides otherwise; while null
     * it is left alone.
     */
    public View emptyListView = null;

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public LinearLayout item;
        public RelativeLayout itemBg;
        public ImageView notificationIcon;
        public TextView start, name, fromDoctorText;
    }

    public DosageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Looks up the child views of an item_dosage_list row by id; itemBg is the layout whose
     * background marks a self-added or doctor-added dosage.
     */
    public final ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.start = view.findViewById(R.id.dosage_start);
        viewHolder.name = view.findViewById(R.id.drug_name);
        viewHolder.item = view.findViewById(R.id.dosage_item);
        viewHolder.notificationIcon = view.findViewById(R.id.ring_dose);
        viewHolder.fromDoctorText = view.findViewById(R.id.fromDoctorText);
        viewHolder.itemBg = view.findViewById(R.id.linearLayout4);
        return viewHolder;
    }

    @Override
    public int getCount() {
        return this.dosageData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dosageData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry reports id 0 instead of failing.
        if (this.dosageData.get(position) == null) {
            return 0;
        }
        return this.dosageData.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its holder kept as the view's tag; a recycled row reuses
        // that tag.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_dosage_list, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // A reused view that carries no holder tag gets its child views looked up again.
            if (null == viewHolder) {
                viewHolder = createViewHolder(view);
            }
        }
        Dosage data = this.dosageData.get(position);
        // Visit dosages show the visit date and time, joined by a space, parsed and then
        // reformatted; other dosages show their start date when one is set.
        if (data.visitDate != null) {
            viewHolder.start.setText(DateTimeFormat.getDateToStringDottedInverted(DateTimeFormat.getStringToDate(String.format("%s %s", data.visitDate, data.visitTime))));
        } else {
            Calendar calendar = data.startDate;
            if (calendar != null) {
                viewHolder.start.setText(DateTimeFormat.sdf_date_dot_inv.format(calendar.getTime()));
            }
        }

        // An empty name falls back to the attached drug's name.
        String name = data.name;
        if (name.isEmpty()) {
            CustomDrug customDrug = data.drug;
            if (customDrug != null) {
                name = customDrug.name;
            }
        }
        viewHolder.name.setText(name);

        Calendar endDate = data.endDate;
        // The icon shows only while endDate is strictly after now; for example, an end date of
        // yesterday or no end date at all hides it.
        if (endDate == null || !endDate.after(Calendar.getInstance())) {
            viewHolder.notificationIcon.setVisibility(View.GONE);
        } else {
            viewHolder.notificationIcon.setVisibility(View.VISIBLE);
        }

        // A doctorId of 0 or below marks a self-added dosage with a white background; a positive
        // id gets the visitAdded label and the visit colour.
        if (data.doctorId <= 0) {
            viewHolder.fromDoctorText.setText(context.getString(R.string.selfAdded));
            int selfAddedColor = ContextCompat.getColor(context, R.color.white);
            viewHolder.itemBg.setBackgroundColor(selfAddedColor);
        } else {
            viewHolder.fromDoctorText.setText(context.getString(R.string.visitAdded));
            int doctorColor = ContextCompat.getColor(context, R.color.visit_from_dr_color);
            viewHolder.itemBg.setBackgroundColor(doctorColor);
        }

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a tap always acts on the dosage now shown.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dosage that already has a nonzero id opens its details directly, titled with
                // the attached drug's name when there is one, else with the dosage's own name.
                if (context != null && data.id != 0) {
                    if (data.drug == null) {
                        ((NavigateActivity) context).navigate(DosageInfoFragment.newInstance(data.id, data.name, data.visitId, data.visitDate, data.visitTime), NavigationLevel.SECOND);
                    } else {
                        ((NavigateActivity) context).navigate(DosageInfoFragment.newInstance(data.id, data.drug.name, data.visitId, data.visitDate, data.visitTime), NavigationLevel.SECOND);
                    }
                } else if (data != null) {
                    // a dosage without an id is saved locally first
                    int id = 0;
                    SQLiteDatabase writableDatabase = LocalDB.getInstance(context).getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    if (data.drug != null) {
                        // A gid other than -1 looks up the stored custom_drug row with that gid
                        // and saves its id; with gid -1 the drug's own id is saved. If no stored
                        // drug is parsed, the drug column is left unset.
                        if (data.drug.gid != -1) {
                            LocalDB instance = LocalDB.getInstance(context);
                            Cursor cursor = instance.execute(String.format(Utils.PL, "SELECT *  FROM custom_drug WHERE gid = %d;", data.drug.gid));
                            cursor.moveToFirst();
                            CustomDrug storedDrug = CustomDrug.parseFullFromCursor(cursor);
                            if (storedDrug != null) {
                                contentValues.put("drug", storedDrug.id);
                            }
                        } else {
                            contentValues.put("drug", data.drug.id);
                        }
                    }
                    // Start and end dates are always written as empty strings, whatever startDate
                    // and endDate hold in memory.
                    contentValues.put("start_date", "");
                    contentValues.put("end_date", "");
                    if (data.comment != null) {
                        contentValues.put("comment", data.comment);
                    } else {
                        contentValues.put("comment", "");
                    }
                    // Food and dosage statuses are stored as their integer codes from the status
                    // helpers.
                    contentValues.put("food_status", Integer.valueOf(FoodStatus.getFoodStatusInt(data.foodStatus)));
                    contentValues.put("dosage_status", Integer.valueOf(DosageStatus.getDosageStatusInt(data.dosageStatus)));
                    if (data.frequency != null) {
                        contentValues.put("frequency", Integer.valueOf(data.frequency.id));
                    } else {
                        // A missing frequency is stored as 0.
                        contentValues.put("frequency", (Integer) 0);
                    }
                    contentValues.put("server_code", data.serverCode);
                    // A null or empty name with an attached drug stores the drug's name. Any other
                    // non-null name is stored as it is. A null name with no drug leaves the column
                    // unset.
                    if (((data.name == null || data.name.isEmpty()) && data.drug != null)) {
                        contentValues.put("name", data.drug.name);
                    } else if (data.name != null) {
                        contentValues.put("name", data.name);
                    }

                    contentValues.put("visit_id", Long.valueOf(data.visitId));
                    contentValues.put("visit_time", data.visitTime);
                    contentValues.put("visit_date", data.visitDate);
                    contentValues.put("doctor_id", Long.valueOf(data.doctorId));
                    if (data.creationDate != null) {
                        contentValues.put("creation_date", DateTimeFormat.getDateAndTimeToString(data.creationDate));
                    } else {
                        // A missing creation date falls back to the value from
                        // DateTimeFormat.getCurrentDateStart().
                        contentValues.put("creation_date", DateTimeFormat.getDateAndTimeToString(DateTimeFormat.getCurrentDateStart()));
                    }
                    // The row is tied to the user currently logged in to the local database.
                    contentValues.put("user_id", LocalDB.getInstance(context).getLoggedUserId());

                    writableDatabase.beginTransaction();
                    try {
                        // insertOrThrow returns the new row id. If it throws, the error is
                        // printed, the transaction ends without being marked successful so nothing
                        // is committed, and id stays 0.
                        id = (int) writableDatabase.insertOrThrow("dosage", null, contentValues);
                        writableDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                    // Keeping the new id on the list item sends a later tap down the direct-open
                    // branch instead of inserting again; after a failed insert the id is still 0,
                    // so the next tap retries.
                    data.id = id;
                    String name = data.name;
                    if (name.isEmpty()) {
                        CustomDrug customDrug = data.drug;
                        if (customDrug != null) {
                            name = customDrug.name;
                        }
                    }
                    ((NavigateActivity) context).navigate(DosageInfoFragment.newInstance(data.id, name, data.visitId, data.visitDate, data.visitTime), NavigationLevel.SECOND);
                }
            }
        });

        return view;
    }

    /**
     * A null list simply empties the adapter; otherwise the given elements are copied into
     * dosageData.
     */
    public void setData(ArrayList<Dosage> arrayList) {
        this.dosageData.clear();
        if (arrayList != null) {
            this.dosageData.addAll(arrayList);
        }
        View view = this.emptyListView;
        // The empty view is toggled before notifyDataSetChanged, so it reflects the new count as
        // soon as the list redraws.
        if (getCount() == 0 && view != null) {
            view.setVisibility(View.VISIBLE);
        } else if (view != null) {
            view.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
