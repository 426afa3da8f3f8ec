package app.util;

import android.widget.EditText;

/**
 * Small text helpers: string builders and a comparison of an input field's text.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /** The same as builder. */
    public static StringBuilder newBuilder(String start) {
        return builder(start);
    }

    /** True when the field holds exactly the given text. */
    public static boolean textEquals(EditText field, String text) {
        return field.getText().toString().equals(text);
    }
}
