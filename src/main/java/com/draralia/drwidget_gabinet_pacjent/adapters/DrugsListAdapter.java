/*
 * Binds a cursor of drug search results to a RecyclerView, one stock one-line row per cursor row
 * showing the drug name. Each bind moves the shared cursor to the row's position and builds a
 * CustomDrug from that row. It then attaches a DrugClickListener holding this adapter and that
 * drug, so a tap sees the drug as it was bound. The row count is read from the cursor on every
 * call, so the cursor must stay open while the list is shown.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;

/**
 * Drug rows of the search cursor, whose columns are 0 id, 1 name, 2 gid, 3 comment, 4 descr.
 * A tap is handled by DrugClickListener.
 */
public class DrugsListAdapter extends RecyclerView.Adapter<DrugsListAdapter.ViewHolder> {
    public final Context context;
    public final Cursor cursor;
    public final AdapterInterface chooseListener;

    /**
     * Implemented by the fragment that hosts the list; DrugClickListener reaches it through
     * chooseListener.
     */
    public interface AdapterInterface {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }

    public DrugsListAdapter(Context context, Cursor cursor, AdapterInterface chooseListener) {
        this.context = context;
        this.cursor = cursor;
        this.chooseListener = chooseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All rows share one cursor, so it is moved before every read; otherwise the columns would
        // come from whichever row was visited last.
        cursor.moveToPosition(position);
        CustomDrug drug = new CustomDrug(cursor.getInt(0), cursor.getString(1), cursor.getString(4), cursor.getString(3));
        // gid is not a constructor argument, so it is set after construction from column 2.
        drug.gid = cursor.getInt(2);
        holder.name.setText(drug.name);
        holder.itemView.setOnClickListener(new DrugClickListener(this, drug));
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }
}
