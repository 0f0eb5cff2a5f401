/*
 * Builds the explanation screen for payment categories and indications, choosing the layout by the
 * id in the arguments. Two layouts get both tables: payment rows come from the xs table through
 * createPaymentsList with filled colours, and indication rows come from the xp table with a colour
 * picked by row id. f_explains_draralia gets only the payment table drawn as borders, and any
 * other layout is inflated as is. Each table is filled by asking IndicationAdapter for every row
 * view and adding it directly to a TableLayout.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.PaymentsLevel;
import com.weldanor.utils.user_interface.simple_adapters.IndicationAdapter;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Klasa <code>ExplainsFragment</code> wyświetla objaśnienia kategorii odpłatności i wskazań.</p>
 */
public class ExplainsFragment extends SimpleViewFragment {

    /**
     * Fills the paymentsList table if the view has one; useColorsDrawableBoder reaches each row as
     * the string onlyBorder.
     */
    public static void createPaymentsList(View view, Activity activity, boolean useColorsDrawableBoder) {
        TableLayout paymentsList = view.findViewById(R.id.paymentsList);

        if(paymentsList != null) {
            //pobranie szczegółowych definicji kategorii refundacji
            Map<String, String> paymentsDescription = new HashMap<>();
            DataBase dataBase = DataBase.getInstance(null);
            Log.d("PRICE_DESCR", "SELECT xs.id, xs.name, xs.descr FROM xs ORDER BY xs.id");
            SQLiteDatabase db = dataBase.db;
            // With no open database the map stays empty and the table gets no rows.
            if (db != null && db.isOpen()) {
                try (Cursor cursor = db.rawQuery("SELECT xs.id, xs.name, xs.descr FROM xs ORDER BY xs.id", null)) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Keyed by name, so a repeated name keeps the last description, and
                            // the HashMap doesn't keep the query's id order.
                            paymentsDescription.put(cursor.getString(1), cursor.getString(2));
                            cursor.moveToNext();
                        }
                    }
                }
            }

            ArrayList<HashMap<String, String>> paymentsItems = new ArrayList<>();
            for (Map.Entry<String, String> entry : paymentsDescription.entrySet()) {
                HashMap<String, String> item = new HashMap<>();
                item.put("indicName", entry.getKey());
                item.put("indicDescr", entry.getValue());
                // indicID carries a colour resource id found from the name through PaymentsLevel,
                // not a row id.
                item.put("indicID", String.valueOf(PaymentsLevel.getPaymentLevelByName(entry.getKey()).getColorId()));
                item.put("onlyBorder", String.valueOf(useColorsDrawableBoder));
                paymentsItems.add(item);
            }

            IndicationAdapter adapter = new IndicationAdapter(activity, paymentsItems);
            // Every row view is requested with no convertView and no parent, then added straight
            // to the table.
            for (int i = 0; i < adapter.getCount(); ++i) paymentsList.addView(adapter.getView(i, null, null));
        }
    }

    /** Przesłonięta metoda <code>onCreateView</code> służąca tworzeniu widoku z objaśnieniami. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	//pobranie argumentów fragmentu
        Bundle args = getArguments();
        // Without arguments no view is created and null is returned.
        if(args != null) {
	    	int defaultViewLayoutID = args.getInt("VIEW_KEY");
	    	// A missing VIEW_KEY reads as 0, which matches no branch and falls through to the
	    	// plain inflate.
	    	int viewLayoutID = args.getInt("VIEW_KEY", defaultViewLayoutID);

			View rootView = null;
			if (viewLayoutID == R.layout.f_explains || viewLayoutID == R.layout.f_availability_categories) {
				rootView = inflater.inflate(viewLayoutID, container, false);
				// f_explains and f_availability_categories get filled payment colours.
				// f_explains_draralia gets borders only.
				createPaymentsList(rootView, getActivity(), false);

				//uchwyt do activity
				FragmentActivity activity = getActivity();

				TableLayout indicationList = rootView.findViewById(R.id.indicationList);
				if (indicationList != null) {
					DB database = DB.getInstance(activity);
					Log.i("INDICATIONS", "loadIndicationsFromDB");

					/** Lista trojek [indicID, indicName, indicDescr] */
					ArrayList<HashMap<String, String>> indicationsList = new ArrayList<>();
					Log.d("INDICATIONS", "SELECT status.id, status.name, status.descr FROM xp as status ORDER BY status.id");
					try (Cursor cursor = database.execute(activity, "SELECT status.id, status.name, status.descr FROM xp as status ORDER BY status.id")) {
						// On an empty result moveToFirst leaves the cursor after the last row, so
						// the loop doesn't run.
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							int indicId = cursor.getInt(0);
							String indicName = cursor.getString(1);
							String indicDescr = cursor.getString(2);

							//pominięcie wskazań bez nazwy
							if (indicName.isEmpty()) {
								// The cursor must advance before continue, or the loop would
								// revisit the same row forever.
								cursor.moveToNext();
								continue;
							}
							// An empty description is replaced by the noDescr text.
							if (indicDescr.isEmpty()) {
								indicDescr = activity.getString(R.string.noDescr);
							}

							//kolor przypisany do identyfikatora wskazania
							int colorId;
							// Each listed id maps to its own colour resource; any other id gets
							// indic_color_default.
							switch (indicId) {
								case 10: colorId = R.color.indic_color_10; break;
								case 17: colorId = R.color.indic_color_17; break;
								case 18: colorId = R.color.indic_color_18; break;
								case 19: colorId = R.color.indic_color_19; break;
								case 20: colorId = R.color.indic_color_20; break;
								case 3887712: colorId = R.color.indic_color_3887712; break;
								case 4942681: colorId = R.color.indic_color_4942681; break;
								case 6491370: colorId = R.color.indic_color_6491370; break;
								case 6491371: colorId = R.color.indic_color_6491371; break;
								case 10563193: colorId = R.color.indic_color_10563193; break;
								case 26389095: colorId = R.color.indic_color_26389095; break;
								case 12061453: colorId = R.color.indic_color_12061453; break;
								case 20088171: colorId = R.color.indic_color_20088171; break;
								case 26558240: colorId = R.color.indic_color_26558240; break;
								default: colorId = R.color.indic_color_default; break;
							}

							// Uses the same three keys as the payment rows, without onlyBorder.
							HashMap<String, String> indication = new HashMap<>();
							indication.put("indicID", String.valueOf(colorId));
							indication.put("indicName", indicName);
							indication.put("indicDescr", indicDescr);
							indicationsList.add(indication);
							cursor.moveToNext();
						}
					}

					IndicationAdapter adapter = new IndicationAdapter(activity, indicationsList);

					// On tablets in the leaflets app the navigation arrow is turned off here,
					// before the rows are added; the cast assumes a NavigateActivity.
					if(activity != null && Utils.isTablet(activity) && AppUtils.isDrugBaseLeaflets(activity)) {
						((NavigateActivity)activity).showNavigationAsArrow(false);
					}


					//ustawianie wartości dla listy
					for (int i = 0; i < adapter.getCount(); ++i) indicationList.addView(adapter.getView(i, null, null));
				}
			} else if (viewLayoutID == R.layout.f_explains_draralia) {
				rootView = inflater.inflate(viewLayoutID, container, false);
				createPaymentsList(rootView, getActivity(), true);
			} else {
				rootView = inflater.inflate(viewLayoutID, container, false);
			}
			
	        // Runs for every layout branch.
	        Utils.hideKeyboard(rootView, getActivity());

			return rootView;
        } else {
        	return null;
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		// Same navigation rule as in AboutFragment: only in the leaflets app, tablets keep the
		// normal navigation and phones get the arrow.
		NavigateActivity activity = (NavigateActivity)getActivity();
		if(AppUtils.isDrugBaseLeaflets(getActivity())) {
			if(activity != null) {
				if(Utils.isTablet(getActivity())) {
					activity.showNavigationAsArrow(false);
				} else {
					activity.showNavigationAsArrow(true);
				}
			}
		}
	}
}
