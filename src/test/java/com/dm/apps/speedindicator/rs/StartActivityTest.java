/*
 * Robolectric tests of the main screen: the speed texts after one second of traffic, the on/off
 * switch with its permission and usage access steps, the info icon, the remove-ads purchase
 * handling for Play Store installs, and back handling. start(true) sets the installer to the Play
 * Store package before the activity is built, which makes FireBaseInitializeApp.IsGooglePlayUser
 * true; with start(false) both ad views are gone.
 */
package com.dm.apps.speedindicator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.speedindicator.rs.services.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The installer is set before building so that the new activity already sees a Play Store
     * install.
     */
    private StartActivity start(boolean play_user) {
        if (play_user) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsTrafficDifferencesPerSecond() {
        // Baselines of 1000 each; the one-second tick then sees 3 * 1024 * 1024 bytes received and
        // 2048 bytes sent.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        StartActivity activity = start(false);
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 1024 * 1024);
        ShadowTrafficStats.setTotalTxBytes(1000 + 2048);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // 3,145,728 bytes per second down is 3 MB/s and 2048 up is 2 KB/s; the total of 3,147,776
        // is 3.0019 MB and rounds to "3".
        assertEquals("3", text(activity, R.id.start_txt_speed_value));
        assertEquals("MB/s", text(activity, R.id.start_txt_speed_unit));
        assertEquals("3", text(activity, R.id.start_txt_download_speed));
        assertEquals("MB/s", text(activity, R.id.start_txt_download_speed_unit));
        assertEquals("2", text(activity, R.id.start_txt_upload_speed));
        assertEquals("KB/s", text(activity, R.id.start_txt_upload_speed_unit));
    }

    /**
     * Sets the usage stats app operation for this app, which the switch tests use to allow or
     * withhold usage access.
     */
    private void setUsageAccess(int mode) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void switchTurnsIndicatorOnAndOff() {
        // Grants both runtime permissions and usage access, so the first click starts the
        // indicator at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        StartActivity activity = start(false);
        // Drops services started while the activity was built, so the next started service comes
        // from the click.
        shadowOf(app).clearStartedServices();
        View service_switch = activity.findViewById(R.id.start_switch_service_on_off);

        service_switch.performClick();
        assertEquals("Indicator is on", text(activity, R.id.start_txt_service_on_off));
        assertTrue(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetworkSpeedService.class.getName(), started.getComponent().getClassName());

        service_switch.performClick();
        assertEquals("Indicator is off", text(activity, R.id.start_txt_service_on_off));
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchAsksForPermissionsThenUsageAccessBeforeStarting() {
        // MODE_DEFAULT is treated as no usage access, and no permissions have been granted yet.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        StartActivity activity = start(false);
        shadowOf(app).clearStartedServices();
        View service_switch = activity.findViewById(R.id.start_switch_service_on_off);

        service_switch.performClick();
        // The first click requests permissions, READ_PHONE_STATE first as in
        // PermissionClass.GetPermissions.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // The second click has the permissions but still lacks usage access, so the usage dialog
        // appears and its yes button opens the usage access settings.
        service_switch.performClick();
        AlertDialog usage_dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App with usage access", shadowOf(usage_dialog).getTitle().toString());
        usage_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Neither click started the service or stored the indicator as on.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
        assertEquals("Indicator is off", text(activity, R.id.start_txt_service_on_off));
    }

    @Test
    public void infoIconOpensInfoScreen() {
        StartActivity activity = start(false);
        activity.findViewById(R.id.img_info).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), opened.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        // Expects the versionName of the test build, formatted through lbl_version.
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.info_txt_version)).getText().toString());
    }

    @Test
    public void playUserPurchaseFlowAnswersUnpaid() {
        StartActivity activity = start(true);
        View ad_free = activity.findViewById(R.id.img_ad_free);
        assertEquals(View.VISIBLE, ad_free.getVisibility());

        ad_free.performClick();
        // Confirms the purchase dialog; after five simulated seconds the flow has ended without a
        // purchase, so REMOVE_ADS stays false and the ad-free icon stays visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, ad_free.getVisibility());
    }

    @Test
    public void ownedOrAcknowledgedPurchaseRemovesAds() throws Exception {
        StartActivity activity = start(true);
        // ITEM_ALREADY_OWNED with a null purchase list is enough to save REMOVE_ADS and hide both
        // ad views.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());

        // Resets the flag so that the second case starts unpaid.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        activity = start(true);
        // A purchase of the remove-ads product with purchaseState 0 and acknowledged true and an
        // empty signature, delivered with response OK.
        Purchase purchase = new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID
                + "\",\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"token\"}", "");
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void backAsksBeforeExiting() {
        StartActivity activity = start(false);
        activity.onBackPressed();
        // Without the Play Store installer, back shows the exit dialog instead of finishing, and
        // its yes button finishes the activity.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensExitScreenForOnlinePlayUserWithoutPurchase() {
        StartActivity activity = start(true);
        activity.onBackPressed();
        // For a Play Store user without the purchase, back finishes the activity with no exit
        // dialog shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userNotFromPlayStoreHasNoAdViews() {
        // An install not from the Play Store hides both the ad layout and the ad-free icon.
        StartActivity activity = start(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }
}
