/*
 * Holds column count, error-correction level and two row counts; c() returns the rows' sum.
 */
package com.google.zxing.g.a;

/** Stand-in for zxing's package-private PDF417 barcode metadata, as h builds and reads it. */
final class a_2 {
   private final int columnCount;
   private final int rowCountUpperPart;
   private final int rowCountLowerPart;
   private final int errorCorrectionLevel;

   a_2(int columnCount, int rowCountUpperPart, int rowCountLowerPart, int errorCorrectionLevel) {
      this.columnCount = columnCount;
      this.rowCountUpperPart = rowCountUpperPart;
      this.rowCountLowerPart = rowCountLowerPart;
      this.errorCorrectionLevel = errorCorrectionLevel;
   }

   int a() {
      return columnCount;
   }

   int b() {
      return errorCorrectionLevel;
   }

   int c() {
      return rowCountUpperPart + rowCountLowerPart;
   }

   int d() {
      return rowCountUpperPart;
   }

   int e() {
      return rowCountLowerPart;
   }
}
