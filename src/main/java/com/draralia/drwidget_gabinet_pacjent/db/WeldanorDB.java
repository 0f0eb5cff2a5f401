/*
 * Looks up a drug in table v by matching name, kind, dose and box, builds the SQL text by hand and
 * runs it through the inherited execute. A single instance is kept in a static field.
 */
package com.draralia.drwidget_gabinet_pacjent.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;

public class WeldanorDB extends DB {
    public static WeldanorDB weldanorInstance;

    public WeldanorDB(Context context) {
        super(context);
    }

    /**
     * Not synchronized, so concurrent first calls may each build an instance; the first context is
     * kept.
     */
    public static WeldanorDB getInstance(Context context) {
        if (weldanorInstance == null) {
            weldanorInstance = new WeldanorDB(context) { };
        }
        return weldanorInstance;
    }

    // Doubles single quotes so the value stays inside an SQL string literal.
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Values act as LIKE patterns, so % and _ still match as wildcards; only quotes are doubled,
     * turning O'Neil into O''Neil. The arguments go in as name, kind, dose, box to fit the
     * placeholders, an order that differs from the parameters.
     */
    public CustomDrug findGidByDrugData(Context context, String drugName, String drugBox, String drugKind, String drugDose) {
        String query = String.format(Utils.PL,
                "select v.gid, v.gid, '', v.name, '', '' from v " +
                        "where v.name like '%s' and kind like '%s' and dose like '%s' and box like '%s';",
                        escapeLiteral(drugName), escapeLiteral(drugKind), escapeLiteral(drugDose), escapeLiteral(drugBox));
        Log.d("DRUG_QUERY",query);
        CustomDrug drug = null;
        try (Cursor c = execute(context, query)) {
            c.moveToFirst();
            // The six selected columns, gid twice, name and three empty strings, are the row shape
            // handed to the parser; a null result is logged and returned.
            drug = CustomDrug.parseFullFromCursor(c);
            if(drug == null){
                Log.d("DRUG_QUERY", String.format("brak w bazie leku: %s, drugBox: %s, drugKind: %s, drugDose: %s",
                        drugName, drugBox, drugKind, drugDose));
            }
        }
        return drug;
    }
}
