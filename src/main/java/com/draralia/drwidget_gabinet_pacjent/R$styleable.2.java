package com.draralia.drwidget_gabinet_pacjent;

public final class R$styleable {
	/**
	 * Holds a single attribute id, so the only index into this array is 0.
	 */
	public static final int[] BloodPressureValueView = new int[] {
			2130903526 };
}
