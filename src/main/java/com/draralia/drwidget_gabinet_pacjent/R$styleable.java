/*
 * Holds styleable attribute id tables: a twelve-entry table for RecyclerView and a one-entry table
 * for BloodPressureValueView.
 */
package com.draralia.drwidget_gabinet_pacjent;

public final class R$styleable {
  /**
   * Attribute ids of the RecyclerView styleable.
   */
  public static final int[] RecyclerView = {
    0x010100c4, 0x010100eb, 0x010100f1, 0x7f0300f2,
    0x7f0300f3, 0x7f0300f4, 0x7f0300ff, 0x7f030100,
    0x7f03013e, 0x7f0301f5, 0x7f03020e, 0x7f030215
  };
	/**
	 * Holds a single attribute id, written in decimal unlike the table above.
	 */
	public static final int[] BloodPressureValueView = new int[] {
			2130903526 };
};
