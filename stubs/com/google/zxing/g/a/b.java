package com.google.zxing.g.a;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for zxing's package-private PDF417 barcode value: counts votes for each value. */
final class b {
   /**
    * Sorted, where zxing's uses a hash map.
    */
   private final Map<Integer, Integer> votes = new TreeMap<>();

   void a(int value) {
      Integer count = votes.get(value);
      votes.put(value, count == null ? 1 : count + 1);
   }

   // The values with the most votes, in ascending order; empty before any vote.
   int[] a() {
      int most = 0;
      int tied = 0;
      for (int count : votes.values()) {
         tied = count > most ? 1 : count == most ? tied + 1 : tied;
         most = Math.max(most, count);
      }
      int[] values = new int[tied];
      int i = 0;
      for (Map.Entry<Integer, Integer> vote : votes.entrySet()) {
         if (vote.getValue() == most) {
            values[i++] = vote.getKey();
         }
      }
      return values;
   }
}
