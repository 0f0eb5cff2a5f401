package com.draralia.drwidget_gabinet_pacjent.utils;

/**
 * When to take a drug relative to a meal. Stored as the ordinal in dosage.food_status, and
 * AddDosage3Fragment maps the ordinals to its toggles, so the order must stay.
 */
public enum FoodStatus {
    NO_MATTER,
    BEFORE,
    DURING,
    AFTER;

    /**
     * A null status gives 0, NO_MATTER.
     */
    public static int getFoodStatusInt(FoodStatus foodStatus) {
        return foodStatus == null ? 0 : foodStatus.ordinal();
    }
}
