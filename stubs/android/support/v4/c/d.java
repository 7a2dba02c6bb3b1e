/*
 * Stand-in for the support library's ContextCompat/ActivityCompat permission calls (support-v4, obfuscated as
 * android.support.v4.c.d), as AgreementDialog2 calls them, over the framework's own (API 23+).
 */
package android.support.v4.c;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class d {
    /** checkSelfPermission */
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
