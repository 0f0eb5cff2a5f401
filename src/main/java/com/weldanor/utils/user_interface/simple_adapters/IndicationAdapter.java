/*
 * List adapter that turns a list of string maps into indication rows: indicName and indicDescr
 * fill the two text views, and onlyBorder chooses the style. Border rows get the InfoButton text
 * style, a drawable background, margins and padding. Other rows get a solid background color whose
 * resource id is stored as a decimal string under indicID.
 */
package com.weldanor.utils.user_interface.simple_adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IndicationAdapter extends BaseAdapter {

	public final ArrayList<HashMap<String, String>> data;
	/**
	 * The inflater of this adapter's activity.
	 */
	public LayoutInflater inflater = null;

	public IndicationAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row view is reused only for a border-only row, which sets below every property
		// that the border style changes; a colored row gets a fresh one.
		if (convertView == null || !Boolean.valueOf(data.get(position).get("onlyBorder")))
			rowView = inflater.inflate(R.layout.indication_list_item, null);

		TextView text = rowView.findViewById(R.id.indicationItemName);
		TextView description = rowView.findViewById(R.id.indicationItemDescr);

		HashMap<String, String> map = data.get(position);
		text.setText(map.get("indicName"));
		description.setText(map.get("indicDescr"));
		// Boolean.valueOf gives true only for the string true in any letter case, so a missing or
		// different value gives a colored row.
		if (Boolean.valueOf(map.get("onlyBorder"))) {
			// The setTextAppearance overload without a Context exists from API 23 (M); older
			// devices need the overload that takes a Context.
			if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) {
				text.setTextAppearance(R.style.InfoButton);
			} else {
				text.setTextAppearance(rowView.getContext(), R.style.InfoButton);
			}

			text.setBackgroundResource(R.drawable.info_button_background);

			LinearLayout.LayoutParams params1 =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params1.setMargins(AppUtils.dpToPxInt(36f), 0, AppUtils.dpToPxInt(36f), AppUtils.dpToPxInt(8f));
			text.setLayoutParams(params1);
			text.setPadding(AppUtils.dpToPxInt(8f), AppUtils.dpToPxInt(8f), AppUtils.dpToPxInt(8f), AppUtils.dpToPxInt(8f));
		} else {
			// parseInt throws NumberFormatException when indicID is missing or not a number, so
			// every non-border row needs that entry.
			int resID = Integer.parseInt(map.get("indicID"));
			text.setBackgroundColor(ContextCompat.getColor(rowView.getContext(), resID));
		}

		return rowView;
	}
}
