/*
 * Builds and refreshes the ongoing notification that keeps the network speed service in the
 * foreground and shows speed, download and upload rates and Wi-Fi and mobile usage totals.
 * Construction creates the channel on Android 8+, one base RemoteViews layout with a settings
 * click intent, and the builder. start() then posts it through startForeground under
 * NOTIFICATION_ID. handleConfigChange loads display options from StoredPreferencesValue into
 * fields and sets panel visibility and background on the base view. UpdateIndicatorNotification
 * clones that view, fills in text and re-posts under the same id. Until handleConfigChange runs,
 * speed_to_show stays "total" and the settings-button flag stays false.
 */
package com.dm.apps.speedindicator.rs.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dm.apps.speedindicator.rs.AppConstants;
import com.dm.apps.speedindicator.rs.AppSettingsActivity;
import com.dm.apps.speedindicator.rs.EUGeneralClass;
import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;
import com.dm.apps.speedindicator.rs.classes.InternetSpeed;

import java.text.DecimalFormat;
import java.util.Arrays;

final class NetworkSpeedNotification {

    /**
     * startForeground and notify both use this id, so each update replaces the foreground
     * notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Key passed to InternetSpeed.getHumanSpeed to choose which speed fills the main value and
     * unit fields.
     */
    private String speed_to_show = "total";
    /**
     * Last total received byte count read by GetDownloadUploadSpeed. It starts at 0, so the first
     * delta is every byte counted since device boot.
     */
    private double mStartRX = 0;
    private double mStartTX = 0;
    String downloadSpeedValue = "";
    String downloadSpeedUnit = "";
    String uploadSpeedValue ="";
    String uploadSpeedUnit = "";

    private Context mContext;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder mNotificationCompatBuilder;
    private RemoteViews notification_content_view;
    boolean is_show_notification_on_lock_screen = false;
    boolean is_hide_notification_when_disconnected = false;
    boolean is_show_mobile_data = false;
    boolean is_show_wifi_data = false;
    boolean is_show_settings_button = false;
    boolean is_start_on_boot = false;
    /**
     * Builder priority from -2 to 2, computed in handleConfigChange; it is 0 until that method
     * runs.
     */
    int notification_priority;
    private Bitmap mIconBitmap;
    private Canvas mIconCanvas;
    private Paint mIconSpeedPaint;
    private Paint mIconUnitPaint;

    /**
     * mContext must be assigned before SetupIndicatorNotification, which reads resources and
     * preferences through it.
     */
    NetworkSpeedNotification(Context context) {
        mContext = context;
        SetupIndicatorNotification();
    }

    /**
     * From Android 13 the three-argument form declares the special-use foreground type; earlier
     * versions use the two-argument form.
     */
    public void start(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            service.startForeground(NOTIFICATION_ID, mNotificationCompatBuilder.build());
        } else {
            service.startForeground(NOTIFICATION_ID, mNotificationCompatBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        }
    }

    void stop(Service service) {
        // Passing true also removes the foreground notification.
        service.stopForeground(true);
    }

    void hideNotification(){
        // Changes only the builder, so the lower priority takes effect when
        // UpdateIndicatorNotification next builds and posts.
        mNotificationCompatBuilder.setPriority(Notification.PRIORITY_MIN);
    }

    void showNotification(){
        // Restores the priority computed from preferences; it too waits for the next post.
        mNotificationCompatBuilder.setPriority(notification_priority);
    }

    /**
     * All settings are read fresh on every call; the bundle argument is not consulted.
     */
    void handleConfigChange(Bundle extra) {
        is_show_notification_on_lock_screen = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);
        is_hide_notification_when_disconnected = StoredPreferencesValue.getHideNotificationWhenDisconnected(mContext);
        is_show_mobile_data = StoredPreferencesValue.getShowMobileDataUsageOnOff(mContext);
        is_show_wifi_data = StoredPreferencesValue.getShowWiFiDataUsageOnOff(mContext);
        is_show_settings_button = StoredPreferencesValue.getShowSettingsButton(mContext);
        is_start_on_boot = StoredPreferencesValue.getIndicatorStartOnBoot(mContext);
        speed_to_show = StoredPreferencesValue.getSpeedToShowValue(mContext);
        // The priority list runs from max (2) down to min (-2); an unknown label means max.
        int priority_index = Arrays.asList(mContext.getResources().getStringArray(R.array.notification_priority_list)).indexOf(StoredPreferencesValue.getNotificationPriority(mContext));
        // Example: the fifth label has index 4, so 2 - 4 = -2 (PRIORITY_MIN); the third gives 0
        // (default).
        notification_priority = NotificationCompat.PRIORITY_MAX - Math.max(priority_index, 0);

        // The online check happens only here, so the info and details panels swap when settings
        // are re-applied, not on each speed update.
        if(is_hide_notification_when_disconnected) {
            if(!EUGeneralClass.isOnline(mContext))
            {
                notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.VISIBLE);
                notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.GONE);
            } else {
                notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.GONE);
                notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.VISIBLE);
            }
        } else {
            notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.VISIBLE);
        }

        // Reset to hidden here; UpdateIndicatorNotification sets it again from
        // is_show_settings_button.
        notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.GONE);
        // notify_rel_vr is shown only when both usage panels are visible.
        if(is_show_wifi_data && is_show_mobile_data) {
            notification_content_view.setViewVisibility(R.id.notify_rel_vr, View.VISIBLE);
        } else {
            notification_content_view.setViewVisibility(R.id.notify_rel_vr, View.GONE);
        }

        // With neither usage type enabled, the whole usage row gives way to a no-data label;
        // otherwise each panel follows its own flag.
        if(!is_show_wifi_data && !is_show_mobile_data) {
            notification_content_view.setViewVisibility(R.id.notify_lin_data_usage, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_lbl_no_wifi_mobile, View.VISIBLE);
        } else {
            notification_content_view.setViewVisibility(R.id.notify_lbl_no_wifi_mobile, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_lin_data_usage, View.VISIBLE);
            if (is_show_mobile_data) {
                notification_content_view.setViewVisibility(R.id.notify_rel_mobile_usage, View.VISIBLE);
            } else {
                notification_content_view.setViewVisibility(R.id.notify_rel_mobile_usage, View.GONE);
            }
            if (is_show_wifi_data) {
                notification_content_view.setViewVisibility(R.id.notify_rel_wifi_usage, View.VISIBLE);
            } else {
                notification_content_view.setViewVisibility(R.id.notify_rel_wifi_usage, View.GONE);
            }
        }

        int theme_position = StoredPreferencesValue.getSelectedThemePosition();
        int theme_color = StoredPreferencesValue.getSelectedThemeColor(mContext);
        // theme_position is only logged; the color alone is applied.
        Log.e("Theme Color :", theme_position + ":" + theme_color);
        // Sets the background on the base view; each update also sets it on its clone from the
        // stored color.
        notification_content_view.setInt(R.id.notify_rel_main, "setBackgroundColor", theme_color);
    }

    /**
     * Each direction's value is the bytes counted since the previous call, so it reads as a rate
     * only when calls are evenly spaced. The value is divided by 1024 while it stays at or above
     * 1024, at most three times, up to GB. Example: 1,572,864 bytes gives 1536 KB, then 1.5 MB,
     * formatted "1.5" with the MB unit. "##.##" keeps at most two decimals and drops trailing
     * zeros.
     */
    private void GetDownloadUploadSpeed(){
        try {
            double current_rx = TrafficStats.getTotalRxBytes();
            double network_speed_rx_in_bytes = TrafficStats.getTotalRxBytes() - mStartRX;
            downloadSpeedValue = new DecimalFormat("##.##").format(network_speed_rx_in_bytes);
            downloadSpeedUnit = mContext.getResources().getString(R.string.bytes_unit);
            if (network_speed_rx_in_bytes >= 1024.0) {
                network_speed_rx_in_bytes /= 1024.0;
                downloadSpeedValue = new DecimalFormat("##.##").format(network_speed_rx_in_bytes);
                downloadSpeedUnit = mContext.getResources().getString(R.string.kb_unit);
                if (network_speed_rx_in_bytes >= 1024.0) {
                    network_speed_rx_in_bytes /= 1024.0;
                    downloadSpeedValue = new DecimalFormat("##.##").format(network_speed_rx_in_bytes);
                    downloadSpeedUnit = mContext.getResources().getString(R.string.mb_unit);
                    if (network_speed_rx_in_bytes >= 1024.0) {
                        network_speed_rx_in_bytes /= 1024.0;
                        downloadSpeedValue = new DecimalFormat("##.##").format(network_speed_rx_in_bytes);
                        downloadSpeedUnit = mContext.getResources().getString(R.string.gb_unit);
                    }
                }
            }
            // Stores the first reading as the baseline for the next call's delta.
            mStartRX = current_rx;
            double current_tx = TrafficStats.getTotalTxBytes();
            double network_speed_tx_in_bytes = TrafficStats.getTotalTxBytes() - mStartTX;
            uploadSpeedValue = new DecimalFormat("##.##").format(network_speed_tx_in_bytes);
            uploadSpeedUnit = mContext.getResources().getString(R.string.bytes_unit);
            if (network_speed_tx_in_bytes >= 1024.0) {
                network_speed_tx_in_bytes /= 1024.0;
                uploadSpeedValue = new DecimalFormat("##.##").format(network_speed_tx_in_bytes);
                uploadSpeedUnit = mContext.getResources().getString(R.string.kb_unit);
                if (network_speed_tx_in_bytes >= 1024.0) {
                    network_speed_tx_in_bytes /= 1024.0;
                    uploadSpeedValue = new DecimalFormat("##.##").format(network_speed_tx_in_bytes);
                    uploadSpeedUnit = mContext.getResources().getString(R.string.mb_unit);
                    if (network_speed_tx_in_bytes >= 1024.0) {
                        network_speed_tx_in_bytes /= 1024.0;
                        uploadSpeedValue = new DecimalFormat("##.##").format(network_speed_tx_in_bytes);
                        uploadSpeedUnit = mContext.getResources().getString(R.string.gb_unit);
                    }
                }
            }
            mStartTX = current_tx;
        } catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * The icon paints are prepared first, then the layout, channel and builder. A missing resource
     * aborts the rest of the setup.
     */
    private void SetupIndicatorNotification(){
        try {
            setupIndicatorIconGenerator();
            boolean is_lock_screen_enabled = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);
            notification_content_view = new RemoteViews(mContext.getPackageName(), R.layout.layout_custom_notification);
            Intent settings_intent = new Intent(mContext, AppSettingsActivity.class).putExtra("fromNotification", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same request
            // code.
            notification_content_view.setOnClickPendingIntent(R.id.notify_rel_img_settings, PendingIntent.getActivity(mContext, 0, settings_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationCompatBuilder = new NotificationCompat.Builder(mContext, AppConstants.channel_id);
            // On Android 8+ the channel sets importance (low, silent) and lock-screen visibility.
            // Once a channel exists, creating it again updates only its name and description, so a
            // later lock-screen change reaches the notification through the builder's visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(AppConstants.channel_id, "Product", importance);
                notificationChannel.setSound(null, null);
                notificationChannel.setDescription("Notifications regarding our app");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                if(is_lock_screen_enabled){
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                } else {
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
                mNotificationCompatBuilder.setChannelId(AppConstants.channel_id);
            }

            mNotificationCompatBuilder.setSmallIcon(getNotificationIcon());
            mNotificationCompatBuilder.setCustomBigContentView(notification_content_view);
            // Builder priority governs only below Android 8, where the channel's importance does
            // not apply; showNotification and hideNotification change it later.
            mNotificationCompatBuilder.setPriority(Notification.PRIORITY_MAX);
            mNotificationCompatBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            mNotificationCompatBuilder.setOngoing(true);
            mNotificationCompatBuilder.setLocalOnly(true);
            mNotificationCompatBuilder.setColorized(true);
            mNotificationCompatBuilder.setColor(mContext.getResources().getColor(R.color.theme_color_8));
            if(is_lock_screen_enabled) {
                mNotificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                mNotificationCompatBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }
        } catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a fresh copy of the notification for each speed sample. Every set call on a
     * RemoteViews adds an action, so the per-update text goes on a clone and the base view does
     * not keep growing. Lock-screen visibility is re-read on each call. Any exception is caught
     * and printed, so a failed update leaves the last posted notification in place.
     */
    public void UpdateIndicatorNotification(InternetSpeed internetSpeed) {
        try {
            InternetSpeed.HumanSpeed humanSpeed = internetSpeed.getHumanSpeed(speed_to_show);
            boolean is_lock_screen_enabled = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);
            if(is_lock_screen_enabled) {
                mNotificationCompatBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                mNotificationCompatBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }

            if(notification_content_view != null)
            {
                RemoteViews copiedViews = notification_content_view.clone();
                int selected_theme_color = StoredPreferencesValue.getSelectedThemeColor(mContext);
                copiedViews.setInt(R.id.notify_rel_main, "setBackgroundColor", selected_theme_color);

                copiedViews.setTextViewText(R.id.notify_txt_speed_value, humanSpeed.speedValue);
                copiedViews.setTextViewText(R.id.notify_txt_speed_unit, humanSpeed.speedUnit);

                // Advances the mStartRX/mStartTX baselines on every refresh; the download and
                // upload texts below come from internetSpeed.
                GetDownloadUploadSpeed();

                copiedViews.setTextViewText(R.id.notify_txt_download_speed, internetSpeed.down.speedValue);
                copiedViews.setTextViewText(R.id.notify_txt_download_speed_unit, internetSpeed.down.speedUnit);
                copiedViews.setTextViewText(R.id.notify_txt_upload_speed, internetSpeed.up.speedValue);
                copiedViews.setTextViewText(R.id.notify_txt_upload_speed_unit, internetSpeed.up.speedUnit);
                // The usage totals are static strings on NetworkSpeedService; if either is null,
                // trim throws and the catch skips this update.
                copiedViews.setTextViewText(R.id.notify_txt_wifi_usage, NetworkSpeedService.wifiTotalUsage.trim());
                copiedViews.setTextViewText(R.id.notify_txt_mobile_usage, NetworkSpeedService.mobileTotalUsage.trim());

                // This sets the base view, not copiedViews, so the change appears in the clone
                // made on the next call.
                if(is_show_settings_button) {
                    notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.VISIBLE);
                } else {
                    notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.GONE);
                }
                mNotificationCompatBuilder.setCustomBigContentView(copiedViews);
                // Same id as start(), so this replaces the foreground notification in place.
                mNotificationManager.notify(NOTIFICATION_ID, mNotificationCompatBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a 96x96 ARGB bitmap with its canvas and two white, centered, anti-aliased paints:
     * 65 px for the speed number and 40 px bold for the unit.
     */
    private void setupIndicatorIconGenerator() {
        mIconSpeedPaint = new Paint();
        mIconSpeedPaint.setColor(Color.WHITE);
        mIconSpeedPaint.setAntiAlias(true);
        mIconSpeedPaint.setTextSize(65);
        mIconSpeedPaint.setTextAlign(Paint.Align.CENTER);

        mIconUnitPaint = new Paint();
        mIconUnitPaint.setColor(Color.WHITE);
        mIconUnitPaint.setAntiAlias(true);
        mIconUnitPaint.setTextSize(40);
        mIconUnitPaint.setTextAlign(Paint.Align.CENTER);
        mIconUnitPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mIconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        mIconCanvas = new Canvas(mIconBitmap);
    }

    /**
     * Android 5.0 and later draw small icons as silhouettes from the alpha channel, so the
     * drawable is chosen by version.
     */
    private int getNotificationIcon() {
        boolean isLollipopOrHigher =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isLollipopOrHigher ? R.drawable.ic_state_notify : R.drawable.ic_start_top_logo;
    }

}
