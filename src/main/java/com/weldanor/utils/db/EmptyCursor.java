package com.weldanor.utils.db;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Cursor with no columns and no rows, returned instead of null when a query cannot run.
 */
public class EmptyCursor extends MatrixCursor {

    private EmptyCursor() {
        super(new String[0]);
    }

    /**
     * A new cursor on every call, since callers close what they get.
     */
    public static Cursor instance() {
        return new EmptyCursor();
    }
}
