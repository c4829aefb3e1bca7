/*
 * Holds one constant, the id string of the indicator's notification channel.
 */
package com.dm.apps.speedindicator.rs;

public class AppConstants {
    // Notification channel of the speed indicator
    public static final String channel_id = "network_speed_indicator";
}
