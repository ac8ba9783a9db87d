package com.google.zxing.g.a;

/**
 * Stand-in for zxing's package-private PDF417 detection result column, which h extends: one slot
 * per image row between the top and bottom of its bounding box.
 */
class g {
   private final c boundingBox;
   private final d[] codewords;

   g(c boundingBox) {
      // Keeps this box itself; zxing's column stores a copy.
      this.boundingBox = boundingBox;
      int top = (int) Math.min(boundingBox.e().getY(), boundingBox.f().getY());
      int bottom = (int) Math.max(boundingBox.g().getY(), boundingBox.h().getY());
      this.codewords = new d[bottom - top + 1];
   }

   c a() {
      return boundingBox;
   }

   d[] b() {
      return codewords;
   }

   // Image row to slot index.
   int b(int imageRow) {
      return imageRow - (int) Math.min(boundingBox.e().getY(), boundingBox.f().getY());
   }
}
