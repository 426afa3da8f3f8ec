package app.checks;

/**
 * Argument checks shared by the encoding helpers.
 */
public final class ArgChecks {

    private ArgChecks() {
    }

    /** Returns the value, or throws IllegalArgumentException naming the argument when it is null. */
    public static <T> T checkNotNull(final T value, final String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return value;
    }

    /** True for a text of length 0. */
    public static boolean isEmpty(final CharSequence text) {
        return text.length() == 0;
    }
}
