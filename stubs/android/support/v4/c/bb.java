/*
 * Stand-in for the support library's NotificationCompat (support-v4, obfuscated as android.support.v4.c.bb):
 * only its Builder (bb.d), with the members AlarmNotifier calls below API 26, over the framework's
 * Notification.Builder.
 */
package android.support.v4.c;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bb {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** small icon */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** title */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** text */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** group key */
        public d c(String group) {
            builder.setGroup(group);
            return this;
        }

        /** group summary */
        public d g(boolean summary) {
            builder.setGroupSummary(summary);
            return this;
        }

        /** priority */
        public d c(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** content intent */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build */
        public Notification c() {
            return builder.build();
        }
    }
}
