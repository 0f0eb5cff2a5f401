package com.draralia.drwidget_gabinet_pacjent.utils;

/**
 * Stored as the ordinal in dosage.dosage_status. Reminders are scheduled only for statuses up to
 * 1, so GET_OBS dosages get none.
 */
public enum DosageStatus {
    ACTUAL,
    DEPRECATED,
    GET_OBS;

    /**
     * A null status gives 0, the column default.
     */
    public static int getDosageStatusInt(DosageStatus dosageStatus) {
        return dosageStatus == null ? 0 : dosageStatus.ordinal();
    }
}
