package com.google.zxing.g.a;

/** Stand-in for zxing's package-private PDF417 codeword: its bucket, value and row number. */
final class d {
   private final int bucket;
   private final int value;
   private int rowNumber = -1;

   /**
    * No start or end column, unlike zxing's.
    */
   d(int bucket, int value) {
      this.bucket = bucket;
      this.value = value;
   }

   // Row number as read from a row indicator codeword.
   void b() {
      rowNumber = (value / 30) * 3 + bucket / 3;
   }

   int g() {
      return value;
   }

   int h() {
      return rowNumber;
   }
}
