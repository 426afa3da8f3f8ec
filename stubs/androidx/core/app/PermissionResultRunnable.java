// Stand-in for the AndroidX runnable that reports permission results to an activity on systems
// without runtime permissions (not served here).
package androidx.core.app;

import android.app.Activity;
import android.os.Process;

public class PermissionResultRunnable implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    public PermissionResultRunnable(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
