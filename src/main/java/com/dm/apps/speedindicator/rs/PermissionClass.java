/*
 * Wraps runtime permission checks around one activity kept in a static field. The constructor must
 * run before any static method, because all of them use mActivity. HasPermission needs every
 * permission granted, checkRequestPermissionRationale tells whether any permission can still be
 * asked for, and openSettingDialog sends the user to the app's page in the system settings. The
 * permission list is built again on each call, so the Android 13 check follows the running device.
 */
package com.dm.apps.speedindicator.rs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

// Runtime permissions the indicator needs: phone state for the mobile data usage,
// notifications on Android 13 and above
public class PermissionClass {

    /**
     * Static, so every static method uses the activity of the most recently built instance.
     */
    private static Activity mActivity;

    public PermissionClass(Activity activity) {
        mActivity = activity;
    }

    /**
     * Below Android 13 only READ_PHONE_STATE is returned; from 13 on, POST_NOTIFICATIONS is added.
     */
    private static String[] GetPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Stops at the first permission that is not granted; true only when all of them are granted.
     */
    public static boolean HasPermission() {
        for (String permission : GetPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // True while the system may still show its permission dialog
    public static boolean checkRequestPermissionRationale() {
        // One permission with a rationale to show is enough to return true.
        for (String permission : GetPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    // The user chose never ask again: offer the app's system settings
    public static void openSettingDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.lbl_permission_title)
                .setMessage(R.string.lbl_permission_message)
                .setPositiveButton(R.string.lbl_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI carrying this app's package name makes the system open
                        // this app's details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.lbl_no, null)
                .show();
    }

    public void RequestPermissions() {
        // 100 is the request code that the activity's onRequestPermissionsResult receives with the
        // result.
        ActivityCompat.requestPermissions(mActivity, GetPermissions(), 100);
    }
}
