// Stand-in for the AndroidX NotificationManagerCompat type (not served here); only the type is used.
package androidx.core.app;

public class NotificationManagerCompat {
}
