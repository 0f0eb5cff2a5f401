/*
 * Lists labels from a SparseArray of ParcelableString in stock one-line rows. Positions map to
 * entries through valueAt and keyAt, so rows follow the array's ascending key order. Each row's
 * tap goes to a SparseVisitElementClickListener with this adapter, the entry's key and its label.
 * setData swaps in the whole array that every other call reads.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

/**
 * Rows of labels keyed by id (specialties, departments, doctors). A tap stores "id@@@@label"
 * under fieldToChange.
 */
public class SimpleSparseAdapterForVisitElements extends BaseAdapter {
    public final Context context;
    public final Globals globals;
    public final String fieldToChange;
    public SparseArray<ParcelableString> data = new SparseArray<>();

    public SimpleSparseAdapterForVisitElements(Context context, Globals globals, String fieldToChange) {
        this.context = context;
        this.globals = globals;
        this.fieldToChange = fieldToChange;
    }

    public void setData(SparseArray<ParcelableString> elements) {
        // The given array itself is kept, not copied, so later changes the caller makes to it show
        // through here.
        data = elements;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's key, not its position. For example, a single entry with key 7 sits
        // at position 0 and has id 7.
        return data.keyAt(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String value = data.valueAt(position).string;
        ((TextView) view.findViewById(android.R.id.text1)).setText(value);
        // The key and label are captured when the row is bound, so a recycled row reports the
        // entry it shows now.
        view.setOnClickListener(new SparseVisitElementClickListener(this, data.keyAt(position), value));
        return view;
    }
}
