/*
 * Exercises the speed indicator in Robolectric in three ways: NetworkSpeedService started through
 * its lifecycle, NetworkSpeedNotification built directly from stored preferences, and
 * BootCompletedReceiver given a boot broadcast. Traffic counters are set through
 * ShadowTrafficStats, and time moves only when the main looper is idled. After that, the
 * notification's expanded RemoteViews are inflated into real views so texts and visibilities can
 * be read. Settings are written with StoredPreferencesValue before the code under test runs.
 */
package com.dm.apps.speedindicator.rs.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.dm.apps.speedindicator.rs.AppConstants;
import com.dm.apps.speedindicator.rs.AppSettingsActivity;
import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * bigContentView holds RemoteViews. apply inflates them against a throwaway FrameLayout parent
     * into a real view tree that findViewById can search.
     */
    private View contentOf(Notification notification) {
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private int visibility(View content, int id) {
        return content.findViewById(id).getVisibility();
    }

    /**
     * Reads the notification posted under NOTIFICATION_ID from the shadow NotificationManager. The
     * result is null if nothing was posted under that ID.
     */
    private Notification postedIndicator() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NetworkSpeedNotification.NOTIFICATION_ID);
    }

    @Test
    public void startCommandPostsLiveSpeedNotification() {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        // The counters read zero when the service starts and are raised only afterwards, so the
        // expected speeds below are the full raised counts over one second.
        NetworkSpeedService service = Robolectric.buildService(NetworkSpeedService.class).create().startCommand(0, 1).get();
        ShadowTrafficStats.setTotalRxBytes(2048);
        ShadowTrafficStats.setTotalTxBytes(1024);
        // Advancing the main looper by one second runs the update the service has scheduled there,
        // which then reads 2048 bytes down and 1024 up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Notification notification = postedIndicator();
        assertEquals(AppConstants.channel_id, notification.getChannelId());
        // The foreground ID matches the posted one, so the running service's own notification is
        // the one that shows the speeds.
        assertEquals(NetworkSpeedNotification.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        View content = contentOf(notification);
        // The main value shows the total, (2048 + 1024) bytes over one second = 3 KB/s. The
        // download field shows 2, with no unit in that text.
        assertEquals("3", ((TextView) content.findViewById(R.id.notify_txt_speed_value)).getText().toString());
        assertEquals("KB/s", ((TextView) content.findViewById(R.id.notify_txt_speed_unit)).getText().toString());
        assertEquals("2", ((TextView) content.findViewById(R.id.notify_txt_download_speed)).getText().toString());
    }

    @Test
    public void storedPriorityReachesTheNotification() {
        StoredPreferencesValue.setNotificationPriority(app.getString(R.string.lbl_notify_priority_low), app);
        NetworkSpeedNotification notification = new NetworkSpeedNotification(app);
        // handleConfigChange(null) is called after construction and before the builder is used.
        // The assertion relies on this call to carry the stored priority set above into
        // mNotificationCompatBuilder.
        notification.handleConfigChange(null);
        notification.showNotification();
        assertEquals(NotificationCompat.PRIORITY_LOW, notification.mNotificationCompatBuilder.build().priority);
    }

    @Test
    public void offlineWithHideWhenDisconnectedShowsNormalInfoAtMinimumPriority() {
        StoredPreferencesValue.setHideNotificationWhenDisconnected(true, app);
        // With no active network info, the device reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(NetworkSpeedService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Notification notification = postedIndicator();
        // When offline with hiding set, the notification is still posted, at PRIORITY_MIN. It
        // shows its normal info block instead of the data details.
        assertEquals(NotificationCompat.PRIORITY_MIN, notification.priority);
        View content = contentOf(notification);
        assertEquals(View.VISIBLE, visibility(content, R.id.notify_rel_normal_info));
        assertEquals(View.GONE, visibility(content, R.id.notify_rel_data_details));
    }

    @Test
    public void usageBlocksFollowTheUsageFlags() {
        NetworkSpeedNotification notification = new NetworkSpeedNotification(app);
        notification.handleConfigChange(null);
        View content = contentOf(notification.mNotificationCompatBuilder.build());
        // With both usage flags off by default, only the label for no WiFi or mobile usage shows.
        assertEquals(View.VISIBLE, visibility(content, R.id.notify_lbl_no_wifi_mobile));
        assertEquals(View.GONE, visibility(content, R.id.notify_lin_data_usage));

        StoredPreferencesValue.setShowWiFiDataUsageOnOff(true, app);
        notification.handleConfigChange(null);
        content = contentOf(notification.mNotificationCompatBuilder.build());
        assertEquals(View.VISIBLE, visibility(content, R.id.notify_rel_wifi_usage));
        assertEquals(View.GONE, visibility(content, R.id.notify_rel_mobile_usage));
        // notify_rel_vr stays gone with WiFi usage alone and shows only once mobile usage is also
        // on.
        assertEquals(View.GONE, visibility(content, R.id.notify_rel_vr));

        StoredPreferencesValue.setShowMobileDataUsageOnOff(true, app);
        notification.handleConfigChange(null);
        content = contentOf(notification.mNotificationCompatBuilder.build());
        assertEquals(View.VISIBLE, visibility(content, R.id.notify_rel_mobile_usage));
        assertEquals(View.VISIBLE, visibility(content, R.id.notify_rel_vr));
        assertEquals(View.GONE, visibility(content, R.id.notify_lbl_no_wifi_mobile));
    }

    @Test
    public void settingsButtonOpensSettingsFromNotification() {
        StoredPreferencesValue.setShowSettingsButton(true, app);
        NetworkSpeedNotification notification = new NetworkSpeedNotification(app);
        notification.handleConfigChange(null);
        View content = contentOf(notification.mNotificationCompatBuilder.build());
        // Clicking the applied view sends the PendingIntent the notification attached to the
        // settings button. Idling the looper lets the resulting activity start be recorded before
        // it is read.
        content.findViewById(R.id.notify_rel_img_settings).performClick();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void bootStartsIndicatorOnlyWhenOnAndStartOnBootAreSet() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BootCompletedReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());

        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        StoredPreferencesValue.setIndicatorStartOnBoot(false, app);
        new BootCompletedReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());

        StoredPreferencesValue.setIndicatorStartOnBoot(true, app);
        new BootCompletedReceiver().onReceive(app, boot);
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
