// Stand-in for the AndroidX NotificationCompat (not served here): its Builder keeps title,
// priority, category and flags and builds them into a platform Notification.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static class Builder {
        public final Context mContext;
        public final String mChannelId;
        public CharSequence mContentTitle;
        public int mPriority;
        public String mCategory;
        /** The notification being built; its icon and flags are set directly. */
        public Notification mNotification = new Notification();

        public Builder(Context context, String channelId) {
            this.mContext = context;
            this.mChannelId = channelId;
            mNotification.when = System.currentTimeMillis();
        }

        /** Sets or clears a Notification flag. */
        public void setFlag(int flag, boolean on) {
            if (on) {
                mNotification.flags |= flag;
            } else {
                mNotification.flags &= ~flag;
            }
        }

        /** Caps a text at 5120 characters. */
        public static CharSequence limitCharSequenceLength(CharSequence text) {
            return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(mContext, mChannelId) : new Notification.Builder(mContext);
            builder.setSmallIcon(mNotification.icon).setContentTitle(mContentTitle).setPriority(mPriority)
                    .setCategory(mCategory).setWhen(mNotification.when);
            Notification notification = builder.build();
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
