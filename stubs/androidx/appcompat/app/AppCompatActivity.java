// Stand-in for the AndroidX AppCompatActivity (not served here): a plain Activity plus the
// permission request-code check the screens call.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    /** Permission request codes must fit in the lower 16 bits. */
    public void validateRequestPermissionsRequestCode(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }
}
