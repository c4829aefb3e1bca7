/*
 * Robolectric tests of the settings screen: choosing a speed unit in the dialog, back navigation
 * with and without the fromNotification extra, and switch rows that save flags. The speed unit
 * test also checks that the speeds on StartActivity follow the new unit after one simulated
 * second. The switch test shows that the indicator service is started only once the indicator is
 * on.
 */
package com.dm.apps.speedindicator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.apps.speedindicator.rs.services.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the row view at position from the dialog's adapter and reports whether its ic_done
     * tick is visible.
     */
    private boolean ticked(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list).findViewById(R.id.ic_done).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choosingSpeedUnitSavesItMovesTickAndChangesShownSpeeds() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        activity.findViewById(R.id.settings_rel_speed_unit).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // With nothing stored, the first unit row carries the tick.
        assertTrue(ticked(list, 0));

        // Clicks position 1, the lbl_bitps row; the test expects that label stored and shown in
        // the settings row.
        list.performItemClick(null, 1, 1);
        String bits = app.getString(R.string.lbl_bitps);
        assertEquals(bits, StoredPreferencesValue.getSpeedUnit(app));
        assertEquals(bits, ((TextView) activity.findViewById(R.id.settings_txt_speed_unit)).getText().toString());
        // Reopening builds a new adapter from the updated selected_speed_unit_item, so the tick
        // moves to row 1 and leaves row 0.
        activity.findViewById(R.id.settings_rel_speed_unit).performClick();
        list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertTrue(ticked(list, 1));
        assertFalse(ticked(list, 0));

        // Both counters are zeroed before StartActivity is built, so its baseline is 0; then 1000
        // received bytes in one second is 8000 bits per second, shown as "8" with "Kb/s".
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("8", ((TextView) start.findViewById(R.id.start_txt_download_speed)).getText().toString());
        assertEquals("Kb/s", ((TextView) start.findViewById(R.id.start_txt_download_speed_unit)).getText().toString());
    }

    @Test
    public void backReturnsToMainScreenOnlyWhenOpenedFromNotification() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent from_notification = new Intent(app, AppSettingsActivity.class).putExtra("fromNotification", true);
        activity = Robolectric.buildActivity(AppSettingsActivity.class, from_notification).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onOffRowSavesFlagAndRestartsRunningIndicator() {
        AppSettingsActivity activity = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // With the indicator off, the flag is saved but no service is started.
        activity.findViewById(R.id.settings_switch_mobile_usage).performClick();
        assertTrue(StoredPreferencesValue.getShowMobileDataUsageOnOff(app));
        assertNull(shadowOf(app).getNextStartedService());

        // Once the indicator is stored as on, a switch change starts NetworkSpeedService.
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        activity.findViewById(R.id.settings_switch_hide_disconnected).performClick();
        assertTrue(StoredPreferencesValue.getHideNotificationWhenDisconnected(app));
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
