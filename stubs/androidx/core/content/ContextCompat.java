// Stand-in for the AndroidX ContextCompat permission check (not served here).
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
