// Stand-in for the AndroidX NotificationCompat.Builder (not served here): title, priority,
// category and flags, built into a platform Notification.
package a.f.b;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class m {
    public final Context context;
    public final String channelId;
    /** The content title. */
    public CharSequence d;
    /** The priority. */
    public int g;
    /** The category. */
    public String k;
    /** The notification being built; its icon and flags are set directly. */
    public Notification n_2 = new Notification();

    public m(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        n_2.when = System.currentTimeMillis();
    }

    /** Sets or clears a Notification flag. */
    public void c(int flag, boolean on) {
        if (on) {
            n_2.flags |= flag;
        } else {
            n_2.flags &= ~flag;
        }
    }

    /** Caps a text at 5120 characters. */
    public static CharSequence b(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(n_2.icon).setContentTitle(d).setPriority(g).setCategory(k).setWhen(n_2.when);
        Notification notification = builder.build();
        notification.flags |= n_2.flags;
        return notification;
    }
}
