/*
 * Two static helpers: a connectivity check, which the speed service uses to notice online and
 * offline changes, and a yes/no exit dialog.
 */
package com.dm.apps.speedindicator.rs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EUGeneralClass {

    // Check whether a network connection is available
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and a network that is still
        // connecting is not connected; both count as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Ask before leaving the app, finish the activity on yes
    public static void ExitDialog(Context context, final Activity activity) {
        // context builds the dialog and activity is finished on yes; no only closes the dialog
        // because its listener is null.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.lbl_exit_message)
                .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.lbl_no, null)
                .show();
    }
}
