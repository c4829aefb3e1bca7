/*
 * Starts and stops the network speed service and keeps the indicator's on/off state in preferences
 * in step with it. Starting copies the Boolean and String entries of the default shared
 * preferences into the service intent as extras. It then launches the service as a foreground
 * service and records the indicator as on. Stopping halts the service, records it as off and
 * clears the app's posted notifications.
 */
package com.dm.apps.speedindicator.rs.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.dm.apps.speedindicator.rs.StoredPreferencesValue;

import java.util.Map;

public final class NetworkSpeedHelper {
    Context mContext;

    private Intent GetServiceIntent(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = new Intent(context, NetworkSpeedService.class);
        // Only Boolean and String values become extras; entries of any other type (int, long,
        // float, string set) are left out of the intent.
        for(Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                intent.putExtra(entry.getKey(), (boolean) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            }
        }
        return intent;
    }

    public void StartIndicatorService(Context context)
    {
        mContext = context;
        Intent intent = this.GetServiceIntent(context);
        // From the background (the boot receiver) Android 8+ only accepts a foreground service start;
        // the service goes foreground on every start command.
        ContextCompat.startForegroundService(context, intent);
        StoredPreferencesValue.setNotifyIndicatorOnOff(true,context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The on state is also written under the "is_indicator_show" key of the default
        // preferences, so readers of either store see the same value.
        prefs.edit().putBoolean("is_indicator_show", true).apply();
    }

    public void StopIndicatorService(Context context){
        context.stopService(new Intent(context, NetworkSpeedService.class));
        StoredPreferencesValue.setNotifyIndicatorOnOff(false,context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("is_indicator_show", false).apply();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // cancelAll removes every notification this app has posted, not only the speed indicator.
        notificationManager.cancelAll();
    }
}
