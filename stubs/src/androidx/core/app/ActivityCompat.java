/*
 * Stand-in for androidx.core's ActivityCompat (androidx.core is not served on Maven Central).
 * Only the member the app calls: it hands the request on to the activity itself.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Always forwards to the activity, unlike androidx, which handles devices before API 23
     * itself.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
