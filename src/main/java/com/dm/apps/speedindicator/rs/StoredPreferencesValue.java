package com.dm.apps.speedindicator.rs;

import android.app.Application;
import android.content.Context;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Static accessors over FastSave for every user setting. The Context argument is read only by
 * getters whose default comes from a resource; the rest ignore it.
 */
public class StoredPreferencesValue extends Application
{
    public static final String PREF_NAME = "NetworkSpeedIndicator";

    /**
     * These key strings are what is actually persisted, and some differ from the constant names.
     * Changing a string loses the value saved under the old one.
     */
    public static final String KEY_SHOW_MOBILE_DATA_USAGE = "show_daily_data_usage";
    public static final String KEY_SHOW_WIFI_DATA_USAGE = "show_daily_wifi_usage";
    public static final String KEY_SHOW_DOWN_UP_SPEED = "show_down_up_speed";
    public static final String KEY_SHOW_SETTINGS_BUTTON = "show_settings_button";
    public static final String KEY_START_ON_BOOT = "start_on_boot";

    public static final String KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN = "notification_on_lock_screen";
    public static final String KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED = "notification_hide_when_disconnected";
    public static final String KEY_NOTIFICATION_CHANNEL = "notification_channel";
    public static final String KEY_NOTIFICATION_CHANNEL_WHEN_DISCONNECTED = "notification_channel_when_disconnected";


    public static final String KEY_INDICATOR_SPEED_TO_SHOW = "indicator_speed_to_show";
    public static final String KEY_INDICATOR_SPEED_UNIT = "indicator_speed_unit";


    /**
     * Persisted as "is_indicator_show". ThemesActivity toggles this flag around restarting the
     * indicator service.
     */
    public static final String KEY_INDICATOR_STARTED = "is_indicator_show";

    public static final String KEY_NOTIFICATION_PRIORITY = "notification_priority";
    public static final String KEY_INDICATOR_USAGE_UNIT = "indicator_usage_unit";

    public static final String KEY_SELECTED_THEME_POSITION = "theme_position";
    public static final String KEY_SELECTED_THEME_COLOR = "theme_color";


    /**
     * To set whether we show indicator or not
     */
    public static void setNotifyIndicatorOnOff(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_INDICATOR_STARTED, is_on);
    }

    /**
     * Get that indicator is set to show or not
     */
    public static boolean getNotifyIndicatorOnOff(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_INDICATOR_STARTED, false);
    }

    /**
     * To set which speed is shown on the indicator
     */
    public static void setSpeedToShowValue(String value, Context context)
    {
        FastSave.getInstance().saveString(KEY_INDICATOR_SPEED_TO_SHOW, value);
    }

    /**
     * Get which speed is shown on the indicator, total by default
     */
    public static String getSpeedToShowValue(Context context)
    {
        // The default is the localized lbl_total text, so a fresh install returns that string in
        // the current locale. Stored values are compared as display text, not as codes.
        return FastSave.getInstance().getString(KEY_INDICATOR_SPEED_TO_SHOW, context.getResources().getString(R.string.lbl_total));
    }

    /**
     * To set whether we show indicator on lock screen or not
     */
    public static void setShowNotificationOnLockScreen(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN, is_on);
    }

    /**
     * Get that show notification on lock screen or not
     */
    public static boolean getShowNotificationOnLockScreen(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN, false);
    }

    /**
     * To set whether we hide notification when network is disconnected
     */
    public static void setHideNotificationWhenDisconnected(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED, is_on);
    }

    /**
     * Get that hide notification when network is disconnected or not
     */
    public static boolean getHideNotificationWhenDisconnected(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED, false);
    }


    /**
     * To set whether we show mobile data usage or not
     */
    public static void setShowMobileDataUsageOnOff(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_SHOW_MOBILE_DATA_USAGE, is_on);
    }

    /**
     * Get that mobile data usage is set to show or not
     */
    public static boolean getShowMobileDataUsageOnOff(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_SHOW_MOBILE_DATA_USAGE, false);
    }

    public static void setShowWiFiDataUsageOnOff(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_SHOW_WIFI_DATA_USAGE, is_on);
    }

    /**
     * Get that WiFi data usage is set to show or not
     */
    public static boolean getShowWiFiDataUsageOnOff(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_SHOW_WIFI_DATA_USAGE, false);
    }


    /**
     * To set whether we show download and upload speed or not
     */
    public static void setShowDownUpSpeedOnOff(boolean is_show, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_SHOW_DOWN_UP_SPEED, is_show);
    }

    /**
     * Get that download and upload speed is set to show or not
     */
    public static boolean getShowDownUpSpeedOnOff(Context context)
    {
        // Unlike most flags here, this one defaults to true when nothing has been saved.
        return FastSave.getInstance().getBoolean(KEY_SHOW_DOWN_UP_SPEED, true);
    }

    /**
     * To set whether we show settings button or hide
     */
    public static void setShowSettingsButton(boolean is_show, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_SHOW_SETTINGS_BUTTON, is_show);
    }

    /**
     * Get that settings button is set to show or not
     */
    public static boolean getShowSettingsButton(Context context)
    {
        return FastSave.getInstance().getBoolean(KEY_SHOW_SETTINGS_BUTTON, false);
    }

    /**
     * To set indicator start on boot
     */
    public static void setIndicatorStartOnBoot(boolean is_on, Context context)
    {
        FastSave.getInstance().saveBoolean(KEY_START_ON_BOOT, is_on);
    }

    /**
     * Get that indicator start or not on boot
     */
    public static boolean getIndicatorStartOnBoot(Context context)
    {
        // Also defaults to true, so the indicator starts on boot until the user turns it off.
        return FastSave.getInstance().getBoolean(KEY_START_ON_BOOT, true);
    }

    /**
     * To set speed unit
     */
    public static void setSpeedUnit(String unit, Context context)
    {
        FastSave.getInstance().saveString(KEY_INDICATOR_SPEED_UNIT, unit);
    }

    /**
     * Get speed unit shown on indicator
     */
    public static String getSpeedUnit(Context context)
    {
        // The default is the localized lbl_Bps label, with the same locale dependence as
        // getSpeedToShowValue.
        return FastSave.getInstance().getString(KEY_INDICATOR_SPEED_UNIT, context.getResources().getString(R.string.lbl_Bps));
    }

    /**
     * To set notification priority value
     */
    public static void setNotificationPriority(String value, Context context)
    {
        FastSave.getInstance().saveString(KEY_NOTIFICATION_PRIORITY, value);
    }

    /**
     * Get notification priority value
     */
    public static String getNotificationPriority(Context context)
    {
        // With no saved value, the priority reads back as the localized "max" label.
        String lbl_max = context.getResources().getString(R.string.lbl_notify_priority_max);

        return FastSave.getInstance().getString(KEY_NOTIFICATION_PRIORITY, lbl_max);
    }


    public static void setSelectedThemePosition(int value)
    {
        FastSave.getInstance().saveInt(KEY_SELECTED_THEME_POSITION, value);
    }

    public static int getSelectedThemePosition()
    {
        // Index into the theme_colors array that ThemesActivity lists. The default of 0 highlights
        // the first row.
        return FastSave.getInstance().getInt(KEY_SELECTED_THEME_POSITION, 0);
    }


    /**
     * To set selected theme color
     */
    public static void setSelectedThemeColor(int color_int)
    {
        FastSave.getInstance().saveInt(KEY_SELECTED_THEME_COLOR, color_int);
    }

    /**
     * To get selected color
     */
    public static int getSelectedThemeColor(Context context)
    {
        // Colour and position are stored under separate keys. NotificationThemesAdapter writes
        // both on the same tap so they stay paired.
        int default_value = context.getResources().getColor(R.color.theme_color_1);

        return FastSave.getInstance().getInt(KEY_SELECTED_THEME_COLOR, default_value);
    }

}
