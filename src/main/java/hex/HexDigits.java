package hex;

/** Lower-case hex digits of every byte value. */
public final class HexDigits {
    private static final int[] pairs = new int[256];

    static {
        String digits = "0123456789abcdef";
        // For 0xa7 the entry is 'a' << 8 | '7', that is 0x6137.
        for (int i = 0; i < 256; i++)
            pairs[i] = digits.charAt(i >> 4) << 8 | digits.charAt(i & 15);
    }

    /** Entry b holds the high digit of b in bits 8-15 and the low digit in bits 0-7. */
    public static int[] byteToHexPairs() {
        // This is the shared array itself, so writing to it changes it for every caller.
        return pairs;
    }
}
