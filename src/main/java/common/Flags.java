package common;

/** Build flags that the string resources carry. */
public final class Flags {
    /** The value of the expectedFlag resource in a build that offers purchases. */
    public static final String expectedValue = "purchases";

    /** A flag resource is on when it reads "true". */
    public static boolean isEnabled(String flag) {
        // Case is ignored; any other text, and null, reads as off.
        return Boolean.parseBoolean(flag);
    }
}
