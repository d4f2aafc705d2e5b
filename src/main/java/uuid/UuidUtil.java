package uuid;

import hex.HexDigits;

abstract class UuidUtil extends HexBase {
   public static final void requireHyphen(String str, int index) {
      checkHyphenAt(str, index);
   }

   /**
    * The destination must hold byteCount*2 bytes starting at offset.
    */
   public static final void encodeLongInto(long value, byte[] dst, int offset, int byteCount) {
      writeLongHex(value, dst, offset, byteCount);
   }

   private static final void checkHyphenAt(String str, int index) {
      // Throws StringIndexOutOfBoundsException rather than IllegalArgumentException when index is
      // outside str.
      if (!(str.charAt(index) == '-')) {
         StringBuilder prefix = new StringBuilder().append("Expected '-' (hyphen) at index ").append(index).append(", but was '");
         char actual = str.charAt(index);
         StringBuilder builder = prefix.append(actual).append('\'');
         String message = builder.toString();
         throw new IllegalArgumentException(message.toString());
      }
   }

   // Writes the low byteCount bytes of value as hex, least significant byte last.
   private static final void writeLongHex(long value, byte[] dst, int offset, int byteCount) {
      // Fills backwards from the end. For example, value 0xABCD with byteCount 2 and offset 0
      // writes the digits of AB into indexes 0 and 1 and those of CD into 2 and 3.
      int end = offset + byteCount * 2;
      int step = 0;

      for(int count = byteCount; step < count; ++step) {
         int[] digits = HexDigits.byteToHexPairs();
         long mask = 255L;
         // Each entry packs two ASCII digits, the high digit in bits 8 to 15 and the low digit in
         // bits 0 to 7.
         int pair = digits[(int)(value & mask)];
         int scratch = end - 1;
         byte low = (byte)pair;
         dst[scratch] = low;
         int highIndex = end - 2;
         scratch = pair >> 8;
         byte high = (byte)scratch;
         dst[highIndex] = high;
         value >>= 8;
         end -= 2;
      }

   }
}
