/*
 * Static helpers that check for a hyphen at a string position and write a long's low bytes as hex
 * characters into a byte array.
 */
package uuid;

import hex.HexDigits;

abstract class UuidUtil extends HexBase {
   public static void requireHyphen(String str, int index) {
      checkHyphenAt(str, index);
   }

   public static void encodeLongInto(long value, byte[] dst, int offset, int byteCount) {
      writeLongHex(value, dst, offset, byteCount);
   }

   private static void checkHyphenAt(String str, int index) {
      // An index outside the string makes charAt throw StringIndexOutOfBoundsException before the
      // hyphen test.
      if (str.charAt(index) != '-') {
         throw new IllegalArgumentException("Expected '-' (hyphen) at index " + index + ", but was '" + str.charAt(index) + '\'');
      }
   }

   // Writes the low byteCount bytes of value as hex, least significant byte last.
   private static void writeLongHex(long value, byte[] dst, int offset, int byteCount) {
      // For offset 0 and byteCount 2, end starts at 4, so the lowest byte fills dst[2..3] and the
      // next fills dst[0..1]; each pair's high 8 bits give the earlier character.
      int end = offset + byteCount * 2;

      for (int step = 0; step < byteCount; ++step) {
         int pair = HexDigits.byteToHexPairs()[(int) (value & 0xFF)];
         dst[end - 1] = (byte) pair;
         dst[end - 2] = (byte) (pair >> 8);
         value >>= 8;
         end -= 2;
      }

   }
}
