/*
 * A Robolectric shadow that replaces Toast.makeText, so every toast made in a test carries a view:
 * a LinearLayout holding one TextView with the message. Tests can then read the shown text back
 * from the toast's view.
 */
package com.solsavio.ncd;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Gives a toast the view a device gives apps that target SDK 29 (Robolectric makes none). */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        toast.setView(layout);
        return toast;
    }
}
