/*
 * onCreate builds the notification, the speed calculator and the stats manager. Each
 * onStartCommand passes the intent extras to the notification, shows or hides it for the current
 * network state and starts it; only the first call takes the TrafficStats baselines and starts the
 * one-second loop on the main looper. The loop reposts itself until onDestroy removes it.
 * wifiTotalUsage and mobileTotalUsage are static strings that the loop rewrites.
 */
package com.dm.apps.speedindicator.rs.services;

import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dm.apps.speedindicator.rs.EUGeneralClass;
import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;
import com.dm.apps.speedindicator.rs.classes.InternetSpeed;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Foreground service behind the indicator notification. Every second it feeds the TrafficStats
 * differences to InternetSpeed, reads today's Wi-Fi and mobile usage and updates the notification.
 */
public class NetworkSpeedService extends Service {

    /**
     * Empty until the first successful usage query; a query that fails leaves the previous text.
     */
    public static String wifiTotalUsage = "", mobileTotalUsage = "";

    private NetworkSpeedNotification mNotification;
    private InternetSpeed mSpeed;
    private NetworkStatsManager mStatsManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counters and time from the previous tick; the next tick subtracts them to get that
     * interval's bytes.
     */
    private long mLastRxBytes = 0;
    private long mLastTxBytes = 0;
    private long mLastTime = 0;
    /**
     * The connectivity state seen by the last ApplyNetworkState; when the current state differs,
     * the tick applies the network state again.
     */
    private boolean is_online = true;
    /**
     * Keeps the runnable from being posted twice when onStartCommand comes again for a running
     * service.
     */
    private boolean is_running = false;

    private final Runnable mHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            long txBytes = TrafficStats.getTotalTxBytes();
            long time = System.currentTimeMillis();
            // Example: 1,048,576 more received bytes over 1000 ms gives 1,048,576 bytes per
            // second, shown as 1 MB/s.
            mSpeed.calcSpeed(time - mLastTime, rxBytes - mLastRxBytes, txBytes - mLastTxBytes);
            mLastRxBytes = rxBytes;
            mLastTxBytes = txBytes;
            mLastTime = time;

            // Acts only on a change between online and offline; ApplyNetworkState then stores the
            // new state, so this runs once per change.
            if (EUGeneralClass.isOnline(NetworkSpeedService.this) != is_online) {
                mNotification.handleConfigChange(null);
                ApplyNetworkState();
            }
            GetTodayUsage();
            mNotification.UpdateIndicatorNotification(mSpeed);
            // The next tick is posted after the work is done, so the gap can be slightly over a
            // second; the rates use the measured time difference, not 1000.
            mHandler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mNotification = new NetworkSpeedNotification(this);
        mSpeed = new InternetSpeed(this);
        mStatsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent, and null extras are passed in
        // that case.
        mNotification.handleConfigChange(intent != null ? intent.getExtras() : null);
        ApplyNetworkState();
        // Called on every start command, also when the loop is already running.
        mNotification.start(this);
        if (!is_running) {
            is_running = true;
            mLastRxBytes = TrafficStats.getTotalRxBytes();
            mLastTxBytes = TrafficStats.getTotalTxBytes();
            mLastTime = System.currentTimeMillis();
            mHandler.post(mHandlerRunnable);
        }
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

    // With "hide when disconnected" on, the indicator drops to minimum priority while offline
    private void ApplyNetworkState() {
        is_online = EUGeneralClass.isOnline(this);
        if (!is_online && StoredPreferencesValue.getHideNotificationWhenDisconnected(this)) {
            mNotification.hideNotification();
        } else {
            mNotification.showNotification();
        }
    }

    // Today's usage since midnight; needs usage access, and the system may offer no NetworkStatsManager
    private void GetTodayUsage() {
        if (mStatsManager == null) {
            return;
        }
        // Midnight of the current day in the device's default time zone.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        try {
            // The query throws when usage access is missing, and the catch keeps the old strings;
            // if only the mobile query fails, the Wi-Fi text is still updated.
            NetworkStats.Bucket wifi = mStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, null, midnight.getTimeInMillis(), now);
            wifiTotalUsage = FormatUsage(wifi.getRxBytes() + wifi.getTxBytes());
            String subscriberId = null;
            // Before Android 10 the mobile query is given the subscriber id read from
            // TelephonyManager; from 10 on null is passed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                subscriberId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
            NetworkStats.Bucket mobile = mStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, subscriberId, midnight.getTimeInMillis(), now);
            mobileTotalUsage = FormatUsage(mobile.getRxBytes() + mobile.getTxBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by 1024 until the gb unit. Example: 1,572,864 bytes is 1536 KB, then 1.5 MB, shown
     * as "1.5" followed by the mb_unit string.
     */
    private String FormatUsage(double bytes) {
        int[] units = {R.string.bytes_unit, R.string.kb_unit, R.string.mb_unit, R.string.gb_unit};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return new DecimalFormat("##.##").format(bytes) + " " + getString(units[unit]);
    }

    @Override
    public void onDestroy() {
        // Removing the callbacks ends the self-reposting loop before the notification is stopped.
        mHandler.removeCallbacks(mHandlerRunnable);
        mNotification.stop(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started; binding returns null.
        return null;
    }
}
