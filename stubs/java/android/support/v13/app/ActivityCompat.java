/*
 * Stand-in for com.android.support:support-v13's ActivityCompat, which no registry here serves.
 * Its static helpers (requestPermissions among them) are those of the served support-v4 class.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
