/*
 * Settings screen with three list rows that open a choice dialog and six switches that flip stored
 * on/off flags. onCreate first writes the stored values into the labels and switches, and only
 * then attaches listeners. Every choice or switch change is written to StoredPreferencesValue and
 * followed by RefreshIndicator, which starts the indicator service again only while the indicator
 * is on. The static selected_*_item positions are handed to the list adapters when a dialog is
 * built, so they must be current before a dialog opens.
 */
package com.dm.apps.speedindicator.rs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.apps.speedindicator.rs.adapters.NotificationPriorityAdapter;
import com.dm.apps.speedindicator.rs.adapters.SpeedToShowAdapter;
import com.dm.apps.speedindicator.rs.adapters.SpeedUnitAdapter;
import com.dm.apps.speedindicator.rs.services.NetworkSpeedHelper;
import com.rm.rmswitch.RMSwitch;

import java.util.Arrays;

/**
 * The indicator's settings. Each change is stored through StoredPreferencesValue and reaches a
 * running indicator by starting its service again, which re-reads the settings.
 */
public class AppSettingsActivity extends AppCompatActivity {

    // Position of the stored choice in each list; the list adapters tick that row
    public static int selected_speed_to_show_item = 0;
    public static int selected_speed_unit_item = 0;
    public static int selected_notify_priority_item = 0;

    /**
     * Taken from the launching intent's fromNotification extra; onBackPressed reads it to decide
     * whether StartActivity must be opened before this screen closes.
     */
    boolean from_notification = false;
    TextView txt_speed_to_show, txt_speed_unit, txt_notify_priority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        // Shows the up arrow, whose press reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        from_notification = getIntent().getBooleanExtra("fromNotification", false);

        txt_speed_to_show = findViewById(R.id.settings_txt_speed_to_show);
        txt_speed_unit = findViewById(R.id.settings_txt_speed_unit);
        txt_notify_priority = findViewById(R.id.settings_txt_notify_priority);
        // Must come after the three TextViews are found, because it writes the stored labels into
        // them.
        ShowStoredChoices();

        // One listener serves all three rows; ShowChoiceDialog tells them apart by the clicked
        // view's id.
        View.OnClickListener choice_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowChoiceDialog(v.getId());
            }
        };
        findViewById(R.id.settings_rel_speed_to_show).setOnClickListener(choice_click);
        findViewById(R.id.settings_rel_speed_unit).setOnClickListener(choice_click);
        findViewById(R.id.settings_rel_notify_priority).setOnClickListener(choice_click);

        RMSwitch.RMSwitchObserver switch_observer = new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                // Each switch id maps to one stored flag; the only other switch given this
                // observer is settings_switch_start_on_boot, so it is the one that reaches
                // default.
                switch (switchView.getId()) {
                    case R.id.settings_switch_lock_screen:
                        StoredPreferencesValue.setShowNotificationOnLockScreen(isChecked, AppSettingsActivity.this);
                        break;
                    case R.id.settings_switch_hide_disconnected:
                        StoredPreferencesValue.setHideNotificationWhenDisconnected(isChecked, AppSettingsActivity.this);
                        break;
                    case R.id.settings_switch_mobile_usage:
                        StoredPreferencesValue.setShowMobileDataUsageOnOff(isChecked, AppSettingsActivity.this);
                        break;
                    case R.id.settings_switch_wifi_usage:
                        StoredPreferencesValue.setShowWiFiDataUsageOnOff(isChecked, AppSettingsActivity.this);
                        break;
                    case R.id.settings_switch_settings_button:
                        StoredPreferencesValue.setShowSettingsButton(isChecked, AppSettingsActivity.this);
                        break;
                    default:
                        StoredPreferencesValue.setIndicatorStartOnBoot(isChecked, AppSettingsActivity.this);
                        break;
                }
                // Runs after every switch change, whichever flag was written.
                RefreshIndicator();
            }
        };
        SetSwitch(R.id.settings_switch_lock_screen, StoredPreferencesValue.getShowNotificationOnLockScreen(this), switch_observer);
        SetSwitch(R.id.settings_switch_hide_disconnected, StoredPreferencesValue.getHideNotificationWhenDisconnected(this), switch_observer);
        SetSwitch(R.id.settings_switch_mobile_usage, StoredPreferencesValue.getShowMobileDataUsageOnOff(this), switch_observer);
        SetSwitch(R.id.settings_switch_wifi_usage, StoredPreferencesValue.getShowWiFiDataUsageOnOff(this), switch_observer);
        SetSwitch(R.id.settings_switch_settings_button, StoredPreferencesValue.getShowSettingsButton(this), switch_observer);
        SetSwitch(R.id.settings_switch_start_on_boot, StoredPreferencesValue.getIndicatorStartOnBoot(this), switch_observer);
    }

    /**
     * setChecked runs before addSwitchObserver, so showing the stored value neither saves it again
     * nor restarts the service.
     */
    private void SetSwitch(int switch_id, boolean is_on, RMSwitch.RMSwitchObserver observer) {
        RMSwitch rm_switch = findViewById(switch_id);
        rm_switch.setChecked(is_on);
        rm_switch.addSwitchObserver(observer);
    }

    // Show the stored labels and remember their positions for the list ticks
    private void ShowStoredChoices() {
        String speed_to_show = StoredPreferencesValue.getSpeedToShowValue(this);
        String speed_unit = StoredPreferencesValue.getSpeedUnit(this);
        String notify_priority = StoredPreferencesValue.getNotificationPriority(this);
        // A stored label that is not in the list resource gives position 0 through PositionOf, so
        // the first row gets the tick.
        selected_speed_to_show_item = PositionOf(R.array.speed_to_show_list, speed_to_show);
        selected_speed_unit_item = PositionOf(R.array.speed_unit_list, speed_unit);
        selected_notify_priority_item = PositionOf(R.array.notification_priority_list, notify_priority);
        txt_speed_to_show.setText(speed_to_show);
        txt_speed_unit.setText(speed_unit);
        txt_notify_priority.setText(notify_priority);
    }

    /**
     * Finds label in the string array by equals and returns the first match; indexOf gives -1 when
     * it is absent, and max turns that into 0. Example: for labels {A, B}, B gives 1 and C gives
     * 0.
     */
    private int PositionOf(int array_id, String label) {
        return Math.max(Arrays.asList(getResources().getStringArray(array_id)).indexOf(label), 0);
    }

    /**
     * Picks the string array, the adapter and the title for the clicked row; any id other than the
     * first two is treated as the notification priority row.
     */
    private void ShowChoiceDialog(final int row_id) {
        final String[] items;
        BaseAdapter adapter;
        int title;
        if (row_id == R.id.settings_rel_speed_to_show) {
            items = getResources().getStringArray(R.array.speed_to_show_list);
            adapter = new SpeedToShowAdapter(this, items, selected_speed_to_show_item);
            title = R.string.lbl_speed_to_show;
        } else if (row_id == R.id.settings_rel_speed_unit) {
            items = getResources().getStringArray(R.array.speed_unit_list);
            adapter = new SpeedUnitAdapter(this, items, selected_speed_unit_item);
            title = R.string.lbl_speed_unit;
        } else {
            items = getResources().getStringArray(R.array.notification_priority_list);
            adapter = new NotificationPriorityAdapter(this, items, selected_notify_priority_item);
            title = R.string.lbl_notify_priority;
        }
        // which is the clicked position, so items[which] is the label that gets stored; it is the
        // same array the adapter shows.
        new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (row_id == R.id.settings_rel_speed_to_show) {
                    StoredPreferencesValue.setSpeedToShowValue(items[which], AppSettingsActivity.this);
                } else if (row_id == R.id.settings_rel_speed_unit) {
                    StoredPreferencesValue.setSpeedUnit(items[which], AppSettingsActivity.this);
                } else {
                    StoredPreferencesValue.setNotificationPriority(items[which], AppSettingsActivity.this);
                }
                // Reads back from storage so the label and the tick position follow the new value
                // before the next dialog is built.
                ShowStoredChoices();
                RefreshIndicator();
            }
        }).show();
    }

    // A running indicator re-reads the settings on its next start command
    private void RefreshIndicator() {
        // While the indicator is off nothing is started, so a changed setting only takes effect
        // when the indicator is next started.
        if (StoredPreferencesValue.getNotifyIndicatorOnOff(this)) {
            new NetworkSpeedHelper().StartIndicatorService(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also opens StartActivity when the screen
        // came from the notification.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from the notification there is no main screen below: open it
        if (from_notification) {
            startActivity(new Intent(this, StartActivity.class));
        }
        // finish runs in both cases; when StartActivity was started just before, that screen is
        // what remains.
        finish();
    }
}
