// Stand-in for the AndroidX NotificationManagerCompat type (not served here); only the type is used.
package a.f.b;

public class o {
}
