/*
 * Runtime-permission helpers. One checks whether the app already holds a set of permissions, and
 * one checks the results array handed back after a permission request. When something was refused,
 * a third shows a dialog whose positive button opens this app's page in the system settings.
 */
package com.selnelia.histor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;

public class PermissionUtil {

    /**
     * True only when every listed permission is granted; when no permissions are passed, the loop
     * is skipped and the answer is true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule for the int results of a request; an empty array, which an interrupted request can
     * return, counts as all granted.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Tells the user a permission is missing and offers the app's settings page. */
    public static void showMissingPermissionDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_missing_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: uri with this app's package name opens its details page rather
                    // than the general settings list.
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                })
                .show();
    }
}
