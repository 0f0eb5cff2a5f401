/*
 * Holds the attribute id array that EditTextWithClear reads by position.
 */
package com.weldanor.libedittextwithclear;

public final class R$styleable {
    public static final int[] EditTextWithClear = {
            2130903275,
            2130903332,
            2130903335,
            2130903347,
            2130903600,
    };
}
