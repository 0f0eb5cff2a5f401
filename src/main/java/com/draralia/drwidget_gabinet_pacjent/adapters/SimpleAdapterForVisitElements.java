/*
 * Lists plain strings in stock one-line rows for a visit form. Each row's tap goes to a
 * VisitElementClickListener that receives this adapter and the row's string. setData replaces the
 * contents of the single data list, which every count, item and view call reads. globals and
 * fieldToChange are kept here for that listener.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

import java.util.ArrayList;

/**
 * Rows of plain strings (e.g. towns). A tap stores the string under fieldToChange.
 */
public class SimpleAdapterForVisitElements extends BaseAdapter {
    public final Context context;
    public final Globals globals;
    public final String fieldToChange;
    public final ArrayList<String> data = new ArrayList<>();

    public SimpleAdapterForVisitElements(Context context, Globals globals, String fieldToChange) {
        this.context = context;
        this.globals = globals;
        this.fieldToChange = fieldToChange;
    }

    public void setData(ArrayList<String> elements) {
        data.clear();
        // The elements are copied into data, not kept by reference, so later changes to the
        // caller's list do not reach the adapter. No change notice is sent from here.
        data.addAll(elements);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String value = data.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(value);
        // A new listener is set on every bind, so a recycled row reports its current string, not
        // the one it showed before.
        view.setOnClickListener(new VisitElementClickListener(this, value));
        return view;
    }
}
