package com.google.zxing.g.a;

import com.google.zxing.ResultPoint;

/** Stand-in for zxing's package-private PDF417 bounding box: its four corners. */
final class c {
   private final ResultPoint topLeft;
   private final ResultPoint topRight;
   private final ResultPoint bottomLeft;
   private final ResultPoint bottomRight;

   /**
    * Corners kept as given; zxing's box fills missing ones.
    */
   c(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight) {
      this.topLeft = topLeft;
      this.topRight = topRight;
      this.bottomLeft = bottomLeft;
      this.bottomRight = bottomRight;
   }

   ResultPoint e() {
      return topLeft;
   }

   ResultPoint f() {
      return topRight;
   }

   ResultPoint g() {
      return bottomLeft;
   }

   ResultPoint h() {
      return bottomRight;
   }
}
