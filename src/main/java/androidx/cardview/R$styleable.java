/*
 * Holds the attribute id table of the CardView styleable as one static int array.
 */
package androidx.cardview;

public final class R$styleable {
  /**
   * Attribute ids of the CardView styleable.
   */
  public static final int[] CardView = {
    0x0101013f, 0x01010140, 0x7f03007a, 0x7f03007b,
    0x7f03007c, 0x7f03007d, 0x7f03007e, 0x7f03007f,
    0x7f0300a7, 0x7f0300a8, 0x7f0300a9, 0x7f0300aa,
    0x7f0300ab
  };
};
