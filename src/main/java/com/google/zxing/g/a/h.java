/*
 * Keeps or clears the entries in the array from b() by checking each one against the others, for
 * one side chosen by the flag a. e() reads each entry's g() value modulo 30, sorts it by row % 3
 * into four accumulators, builds an a_2 from their first values and runs the private filter, which
 * applies the same formulas again and clears entries that disagree. a(a_2) and b(a_2) walk the
 * entries between the two center-pair rows and clear entries that are out of range or out of
 * sequence. d() then counts the remaining entries per row number. All of them clear entries in
 * place, so later calls see earlier removals.
 */
package com.google.zxing.g.a;

import com.google.zxing.FormatException;
import com.google.zxing.ResultPoint;

final class h extends g {
   /**
    * Chooses which center-pair corners are read and whether row numbers are shifted by 2 before
    * the row % 3 test.
    */
   private final boolean a;

   h(c previousPair, boolean isLeft) {
      super(previousPair);
      this.a = isLeft;
   }

   // Clears every codeword whose value does not match the given metadata for its row.
   private void a(d[] pairs, a_2 rowInfo) {
      for(int i = 0; i < pairs.length; ++i) {
         d pair = pairs[i];
         if(pairs[i] != null) {
            int group = pair.g();
            // Brings the value into 0..29, the range the formulas below and in e() work on; 47
            // gives 17.
            int groupIndex = group % 30;
            int row = pair.h();
            // Rows above c() are dropped before the category test, while a row equal to c() still
            // goes on to it.
            if(row > rowInfo.c()) {
               pairs[i] = null;
            } else {
               // The shift puts rows into other categories on this side: row 1 becomes 3 and is
               // tested under case 0 instead of case 1.
               if(!this.a) {
                  row += 2;
               }

               // Each category compares against the value e() derives for it. With groupIndex 10,
               // case 0 keeps the entry only if d() is 31, case 1 only if b() is 3 and e() is 1,
               // and case 2 only if a() is 11.
               switch(row % 3) {
               case 0:
                  if(groupIndex * 3 + 1 != rowInfo.d()) {
                     pairs[i] = null;
                  }
                  break;
               case 1:
                  if(groupIndex / 3 != rowInfo.b() || groupIndex % 3 != rowInfo.e()) {
                     pairs[i] = null;
                  }
                  break;
               case 2:
                  ++groupIndex;
                  if(groupIndex != rowInfo.a()) {
                     pairs[i] = null;
                  }
               }
            }
         }
      }

   }

   /**
    * Calls c() on every entry and runs the private filter first, so the walk below sees only
    * entries that fit rowInfo.
    */
   int a(a_2 rowInfo) {
      d[] pairs = this.b();
      this.c();
      this.a(pairs, rowInfo);
      c centerPair = this.a();
      ResultPoint leftCodeTopRow = this.a?centerPair.e():centerPair.f();
      ResultPoint leftCodeBottomRow = this.a?centerPair.g():centerPair.h();
      // Both corner y values go through b(int), giving the index range walked below.
      int leftRow = b((int)leftCodeTopRow.getY());
      int rightRow = b((int)leftCodeBottomRow.getY());
      // Height per row is the span divided by c(). A span of 90 with c() of 30 gives 3.0, and a
      // value of 2.6 would round to 3 at the return. The returned value depends only on this span
      // and c(); the loop's effect is the entries it clears.
      float bestRowHeight = (float)(rightRow - leftRow) / (float)rowInfo.c();
      // mostFrequentRowNumber counts the current run of entries sharing one row number.
      // previousRowNumber starts at -1, so a first row of 0 counts as a step of one.
      // bestRowHeightCount keeps the longest run seen at such a step.
      int mostFrequentRowNumber = 0;
      int previousRowNumber = -1;
      int bestRowHeightCount = 1;

      for(int i = leftRow; i < rightRow; ++i) {
         if(pairs[i] != null) {
            d currentPair = pairs[i];
            int rowDifference = currentPair.h() - previousRowNumber;
            if(rowDifference == 0) {
               ++mostFrequentRowNumber;
            } else {
               if(rowDifference == 1) {
                  bestRowHeightCount = Math.max(bestRowHeightCount, mostFrequentRowNumber);
                  previousRowNumber = currentPair.h();
               } else {
                  // A jump is dropped when it goes backwards, reaches c(), or is larger than the
                  // index itself.
                  if(rowDifference < 0 || currentPair.h() >= rowInfo.c() || rowDifference > i) {
                     pairs[i] = null;
                     continue;
                  }

                  // Longer runs widen the window checked below: a jump of 2 with a longest run of
                  // 4 examines the 4 entries just before i.
                  if(bestRowHeightCount > 2) {
                     rowDifference *= bestRowHeightCount - 2;
                  }

                  // A window that reaches index 0 or any non-null entry inside it clears the
                  // current entry, and previousRowNumber is left unchanged.
                  boolean tooFar = rowDifference >= i;

                  for(int j = 1; j <= rowDifference && !tooFar; ++j) {
                     tooFar = pairs[i - j] != null;
                  }

                  if(tooFar) {
                     pairs[i] = null;
                     continue;
                  }

                  previousRowNumber = currentPair.h();
               }

               // Any new row number starts a run of one.
               mostFrequentRowNumber = 1;
            }
         }
      }

      return (int)(bestRowHeight + 0.5);
   }

   /**
    * Same span, walk and return as a(a_2), but with no filter and no gap check. It calls b() only
    * on the entries it visits, and it clears only entries whose row reaches c().
    */
   int b(a_2 rowInfo) {
      c centerPair = this.a();
      ResultPoint leftCodeTopRow = this.a?centerPair.e():centerPair.f();
      ResultPoint leftCodeBottomRow = this.a?centerPair.g():centerPair.h();
      int leftRow = b((int)leftCodeTopRow.getY());
      int rightRow = b((int)leftCodeBottomRow.getY());
      float bestRowHeight = (float)(rightRow - leftRow) / (float)rowInfo.c();
      d[] pairs = this.b();
      int mostFrequentRowNumber = 0;
      int previousRowNumber = -1;
      int bestRowHeightCount = 1;

      for(int i = leftRow; i < rightRow; ++i) {
         if(pairs[i] != null) {
            d currentPair = pairs[i];
            currentPair.b();
            int rowDifference = currentPair.h() - previousRowNumber;
            if(rowDifference == 0) {
               ++mostFrequentRowNumber;
            } else {
               if(rowDifference == 1) {
                  bestRowHeightCount = Math.max(bestRowHeightCount, mostFrequentRowNumber);
                  previousRowNumber = currentPair.h();
               } else {
                  if(currentPair.h() >= rowInfo.c()) {
                     pairs[i] = null;
                     continue;
                  }

                  previousRowNumber = currentPair.h();
               }

               mostFrequentRowNumber = 1;
            }
         }
      }

      return (int)(bestRowHeight + 0.5);
   }

   /**
    * Calls b() on every non-null entry; a(a_2) runs this before filtering.
    */
   void c() {
      d[] allPairs;
      int count = (allPairs = this.b()).length;

      for(int index = 0; index < count; ++index) {
         d pair = allPairs[index];
         if(pair != null) {
            pair.b();
         }
      }

   }

   /**
    * Counts how many pairs carry each row number. Returns null when e() yields null, and throws
    * FormatException when any number lies outside the array.
    */
   int[] d() throws FormatException {
      a_2 rowInfo = this.e();
      if(rowInfo == null) {
         return null;
      } else {
         // Clears entries in the center-pair range whose row reaches c(), so they are dropped here
         // instead of causing the exception below.
         this.b(rowInfo);
         // One slot per row number: rows 0, 0 and 1 with c() of 5 give [2, 1, 0, 0, 0].
         int[] values = new int[rowInfo.c()];
         d[] allPairs;
         int count = (allPairs = this.b()).length;

         for(int index = 0; index < count; ++index) {
            d pair = allPairs[index];
            if(pair != null) {
               int v = pair.h();
               if(v >= values.length) {
                  throw FormatException.getFormatInstance();
               }

               ++values[v];
            }
         }

         return values;
      }
   }

   // Builds the metadata from the row indicator codewords, or returns null if it is incomplete.
   a_2 e() {
      d[] pairs = this.b();
      b rowNum = new b();
      b firstUse = new b();
      b secondUse = new b();
      b firstUseAndNum = new b();
      d[] allPairs = pairs;
      int count = pairs.length;

      for(int index = 0; index < count; ++index) {
         d pair = allPairs[index];
         if(pair != null) {
            // b() is called on each entry before its g() and h() values are read.
            pair.b();
            int group = pair.g();
            int groupIndex = group % 30;
            int row = pair.h();
            // Uses the same shift of 2 as the filter, so both methods put an entry into the same
            // category.
            if(!this.a) {
               row += 2;
            }

            switch(row % 3) {
            case 0:
               firstUse.a(groupIndex * 3 + 1);
               break;
            case 1:
               firstUseAndNum.a(groupIndex / 3);
               secondUse.a(groupIndex % 3);
               break;
            case 2:
               rowNum.a(groupIndex + 1);
            }
         }
      }

      // All four accumulators must hold a value, the first row value must be at least 1, and the
      // sum of the first two use values must lie in 3..90. Otherwise null is returned and no entry
      // is cleared.
      if(rowNum.a().length != 0 && firstUse.a().length != 0 && secondUse.a().length != 0 && firstUseAndNum.a().length != 0 && rowNum.a()[0] >= 1 && firstUse.a()[0] + secondUse.a()[0] >= 3 && firstUse.a()[0] + secondUse.a()[0] <= 90) {
         a_2 rowInfo = new a_2(rowNum.a()[0], firstUse.a()[0], secondUse.a()[0], firstUseAndNum.a()[0]);
         // The new rowInfo is applied at once, so entries that disagree with these first values
         // are cleared before it is returned.
         this.a(pairs, rowInfo);
         return rowInfo;
      } else {
         return null;
      }
   }

   boolean f() {
      return this.a;
   }

   @Override
   public String toString() {
      return "IsLeft: " + this.a + '\n' + super.toString();
   }
}
