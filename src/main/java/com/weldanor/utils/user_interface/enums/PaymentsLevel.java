/*
 * Pairs each payment-level label with a colour resource, and for two levels with a description
 * string resource. Other levels get their description from the xs table of the embedded database,
 * which is then cached. getPaymentLevelByName maps a label back to its constant and falls back to
 * OTHER.
 */
package com.weldanor.utils.user_interface.enums;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.model.Banner;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;

public enum PaymentsLevel {
	PERCENT_100( "100%", R.color.a_100_color, R.string.full_payment ),
	PERCENT_50( "50%", R.color.a_50_color ), PERCENT_30( "30%", R.color.a_30_color ), B_LEVEL( "B", R.color.a_B_color ), S_LEVEL(
		"S", R.color.a_S_color ),
	C_LEVEL( "C", R.color.a_C_color ), R_LEVEL( "R", R.color.a_R_color ), CHB_LEVEL( "CHB", R.color.a_chb_color,
		R.string.hurt_payment ),
	OTHER( "", R.color.blue_content );

	private String name;
	private String descr;
	private int descrId;
	private int colorId;

	PaymentsLevel( final String name, final int color ) {
		this.name = name;
		this.colorId = color;
		// -1 marks the lack of a description resource, which sends getDescr to its cached text or
		// the database.
		this.descrId = -1;
	}

	PaymentsLevel( final String name, final int color, final int descrId ) {
		this.name = name;
		this.descrId = descrId;
		this.colorId = color;
	}

	public int getColorId() {
		return colorId;
	}

	public String getDescr( final Context context ) {
		if( descrId != -1 ) {
			return context.getString( descrId );

		} else if( descr != null ) {
			return descr;
		} else {
			// touches DB so that its static state is initialised before the database is used
			final ArrayList<Banner> images = DB.images;
			final DataBase dataBase = DataBase.getInstance( null );
			final String query = "SELECT xs.descr FROM xs where name like ?";
			Log.d( "PRICE_FOR_LABEL", query );
			final SQLiteDatabase db = dataBase.db;
			String label = "";
			if( db != null && db.isOpen() ) {
				// LIKE treats the % in a name such as 100% as a wildcard, so that level takes the
				// first row whose name starts with 100.
				try( final Cursor cursor = dataBase.db.rawQuery( query, new String[] { name } ) ) {
					if( cursor.getCount() > 0 ) {
						cursor.moveToFirst();
						label = cursor.getString( 0 );
					}
				}
			}
			// The result is cached even when the database was closed or had no matching row, as
			// the bare string ":". Later calls never query again, and a later setName does not
			// refresh it.
			return descr = String.format( "%s:", label );
		}
	}

	public String getName() {
		return name;
	}

	public void setName( final String name ) {
		this.name = name;
	}

	public static PaymentsLevel getPaymentLevelByName( final String name ) {

		// Matches against each constant's current name, which setName changes for every user of
		// that shared constant.
		for( final PaymentsLevel paymentsLevel : PaymentsLevel.values() ) {

			if( paymentsLevel.getName().equals( name ) ) {
				return paymentsLevel;
			}
		}
		// OTHER is one shared constant, so an unmatched lookup leaves its name as it is.
		return OTHER;
	}
}
