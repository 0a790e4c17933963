/*
 * Stand-in for org.zefer.pd4ml.PD4Constants of the PD4ML library (not on Maven Central): only the
 * constant that report/PDFConstructor uses.
 */
package org.zefer.pd4ml;

import java.awt.Dimension;

public class PD4Constants {
    /** A4 page, 210 x 297 mm, in points. */
    public static final Dimension A4 = new Dimension(595, 842);
}
