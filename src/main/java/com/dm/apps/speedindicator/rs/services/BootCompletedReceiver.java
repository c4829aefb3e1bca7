/*
 * Restarts the indicator at boot through NetworkSpeedHelper, the same start path the settings
 * screen uses.
 */
package com.dm.apps.speedindicator.rs.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dm.apps.speedindicator.rs.StoredPreferencesValue;

// Starts the indicator after boot when it was on and start on boot is set
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked first, so any other broadcast does nothing; both stored flags must
        // also be true.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && StoredPreferencesValue.getIndicatorStartOnBoot(context)
                && StoredPreferencesValue.getNotifyIndicatorOnOff(context)) {
            new NetworkSpeedHelper().StartIndicatorService(context);
        }
    }
}
