package com.quaviro.note.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * True only when every permission in the array is granted; an empty array counts as granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every result from onRequestPermissionsResult is PERMISSION_GRANTED.
     */
    public static boolean isAllGranted(int[] grantResults) {
        // An empty results array returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would still show a rationale for any of the permissions. False after
     * the user refused with "don't ask again", when only the settings screen can grant them.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // Also false for a permission never requested yet, so that case and "don't ask again" look
        // the same here.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
