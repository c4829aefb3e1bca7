/*
 * Shows a live network speed readout and is the hub for switching the background speed-indicator
 * service on and off, opening settings, themes and info screens, and buying ad removal. A
 * main-thread Handler samples the device-wide TrafficStats counters once a second and feeds the
 * deltas to InternetSpeed for the on-screen values. Turning the service on needs two gates in
 * order: the runtime permission checked by PermissionClass, then usage access granted in system
 * settings, after which ChangeServiceStatus flips the stored flag and starts or stops the service.
 * Billing results from queries, the purchase flow and acknowledgement all end by writing the
 * REMOVE_ADS flag through FastSave and hiding the ad views. Each onResume re-syncs the switch with
 * the stored flag and redoes the ad layout and ad-free icon.
 */
package com.dm.apps.speedindicator.rs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.speedindicator.rs.appads.AdNetworkClass;
import com.dm.apps.speedindicator.rs.classes.InternetSpeed;
import com.dm.apps.speedindicator.rs.services.NetworkSpeedHelper;
import com.rm.rmswitch.RMSwitch;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements PurchasesUpdatedListener because InAppBillingSetup passes this activity as the
 * billing client's listener, so results from launchBillingFlow arrive in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    //region [ Variable Declaration ]
    public static Activity start_activity;
    RelativeLayout rel_main_layout, rel_service, rel_app_settings, rel_header, rel_main, rel_themes, rel_rect_banner, rel_banner;
    TextView txt_current_speed_value, txt_current_speed_unit, txt_download_speed, txt_download_speed_unit, txt_upload_speed, txt_upload_speed_unit, txt_service_on_off;
    Animation push_animation;
    ImageView img_info, img_ad_free;
    RMSwitch switch_service_on_off;
    boolean is_service_on = true;
    /**
     * Request code sent with the usage access settings intent; onActivityResult only acts on
     * results carrying this value.
     */
    int Usage_state_Code = 101;
    /**
     * Created in SetInternetSpeed before the sampling runnable is first posted; the runnable
     * relies on it being non-null.
     */
    private InternetSpeed mSpeed;
    private BillingClient mBillingClient;
    //endregion


    // Internet Speed
    private long mLastRxBytes = 0;
    private long mLastTxBytes = 0;
    private long mLastTime = 0;
    /**
     * Built during field initialisation, which happens on the main thread, so the runnable it
     * posts can update views directly.
     */
    private final Handler mHandler = new Handler();
    // speed type to show
    String mSpeedToShow = "total";

    //region [ Internet Speed Variable ]
    PermissionClass mPermissionClass = new PermissionClass(this);

    RelativeLayout ad_layout;

    /**
     * Each tick turns the counters' growth since the last tick into a speed, then re-posts itself;
     * it stops only when onDestroy removes it.
     */
    private final Runnable mHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // get total received bytes
            long rxBytes = TrafficStats.getTotalRxBytes();
            long txBytes = TrafficStats.getTotalTxBytes();
            // raw values
            long rxDiff = rxBytes - mLastRxBytes;
            long txDiff = txBytes - mLastTxBytes;
            // current time
            long time = System.currentTimeMillis();
            // Actual elapsed time is passed on instead of assuming 1000 ms, because postDelayed
            // can run late; for example, 2048 received bytes over 1250 ms is a different rate from
            // the same bytes over 1000 ms.
            long timeDiff = time - mLastTime;

            // Baselines move to the current readings before calculating, so the next tick measures
            // only what happens after this one.
            mLastRxBytes = rxBytes;
            mLastTxBytes = txBytes;
            mLastTime = time;

            mSpeed.calcSpeed(timeDiff, rxDiff, txDiff);
            GetDownloadUploadSpeed();

            // mSpeedToShow picks which of InternetSpeed's figures goes in the large readout, while
            // the smaller fields below always show mSpeed.down and mSpeed.up.
            InternetSpeed.HumanSpeed dhs = mSpeed.getHumanSpeed(mSpeedToShow);

            txt_current_speed_value.setText(dhs.speedValue.trim());
            txt_current_speed_unit.setText(dhs.speedUnit.trim());
            // show download / upload speed
            txt_download_speed.setText(mSpeed.down.speedValue.trim());
            txt_download_speed_unit.setText(mSpeed.down.speedUnit.trim());
            txt_upload_speed.setText(mSpeed.up.speedValue.trim());
            txt_upload_speed_unit.setText(mSpeed.up.speedUnit.trim());
            // refresh every second
            mHandler.postDelayed(this, 1000L);
        }
    };
    /**
     * Previous counter readings used by GetDownloadUploadSpeed; they start at 0 and are separate
     * from mLastRxBytes and mLastTxBytes.
     */
    private double mStartRX = 0.0;
    private double mStartTX = 0.0;
    String downloadSpeedValue = "";
    String downloadSpeedUnit = "";
    String uploadSpeedValue = "";
    String uploadSpeedUnit = "";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove activity animation
        overridePendingTransition(0, 0);
        // Everything else in setup, including starting the sampler and the billing connection,
        // runs from SetView.
        SetView();
    }

    // Set layout view
    private void SetView() {
        setContentView(R.layout.activity_start);
        // Assign Current Activity
        start_activity = StartActivity.this;

        // Set up once per creation, before onBackPressed can open its exit screen.
        MyExitView.init(StartActivity.this);

        //Load animation
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Billing client is created here, before any view can trigger ConformPurchaseDialog, so
        // InAppPurchase always has a client to use.
        InAppBillingSetup();

        // Disable file uri exposure exception on Api level 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looked up by reflection because the method is not in the public SDK; any failure
                // is only printed and setup continues.
                Method method_disable_death_on_file_uri_execution =
                        StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method_disable_death_on_file_uri_execution.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);

        // Assign all components of xml page
        txt_current_speed_value = findViewById(R.id.start_txt_speed_value);
        txt_current_speed_unit = findViewById(R.id.start_txt_speed_unit);
        txt_download_speed = findViewById(R.id.start_txt_download_speed);
        txt_download_speed_unit = findViewById(R.id.start_txt_download_speed_unit);
        txt_upload_speed = findViewById(R.id.start_txt_upload_speed);
        txt_upload_speed_unit = findViewById(R.id.start_txt_upload_speed_unit);
        rel_service = findViewById(R.id.start_rel_service_on_off);
        rel_app_settings = findViewById(R.id.start_rel_app_settings);
        rel_themes = findViewById(R.id.start_rel_theme);
        switch_service_on_off = findViewById(R.id.start_switch_service_on_off);
        txt_service_on_off = findViewById(R.id.start_txt_service_on_off);

        // Start internet speed updates
        SetInternetSpeed();


        //Click events
        // After Switch on off , need to change stored values
        switch_service_on_off.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                // Resets the switch at once so it shows the real state only after
                // ChangeServiceStatus has run; if a gate fails, it stays off.
                switch_service_on_off.setChecked(false);

                // Check permission for 6 or above
                if (PermissionClass.HasPermission()) {
                    EnablePermissionProcess();
                } else {
                    mPermissionClass.RequestPermissions();
                }
            }
        });

        rel_app_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, AppSettingsActivity.class);
                // Marks this launch as coming from this screen rather than from a notification.
                intent.putExtra("fromNotification", false);
                startActivity(intent);
            }
        });

        rel_themes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, ThemesActivity.class);
                startActivity(intent);
            }
        });

        // All Click Events
        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase flow starts only after the user confirms in this dialog.
                ConformPurchaseDialog();
            }
        });
    }

    //region[ Permission Stuff ]

    //Checking permission
    //Do needful work after granting permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android 6 or above
        if (PermissionClass.HasPermission()) {
            EnablePermissionProcess();
        } else {
            if (!PermissionClass.checkRequestPermissionRationale()) {
                // user has selected never show again
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * Second gate after the runtime permission: usage access must be allowed before the service
     * state may change; otherwise the user is sent to system settings.
     */
    private void EnablePermissionProcess() {
        if (!checkIfGetPermission()) {
            showPermissionRequestDialog();
        } else {
            ChangeServiceStatus();
        }
    }
    //endregion

    //region [ Internet Speed ]
    // Set Internet Speed
    private void SetInternetSpeed() {
        // Baselines are seeded from the current counters, so the first tick shows about one second
        // of traffic rather than everything counted since boot.
        mLastRxBytes = TrafficStats.getTotalRxBytes();
        mLastTxBytes = TrafficStats.getTotalTxBytes();
        mLastTime = System.currentTimeMillis();
        mSpeed = new InternetSpeed(StartActivity.this);
        // post rather than postDelayed, so the first values appear as soon as the message queue
        // runs.
        mHandler.post(mHandlerRunnable);
    }

    // Get Download/Upload speed Separately
    private void GetDownloadUploadSpeed() {
        // Download Speed
        double bytesRX = TrafficStats.getTotalRxBytes();
        // With mStartRX still 0 on the first call, the difference is the counter's whole current
        // total. Example: a change of 1,572,864 bytes is at least 1024, so it becomes 1536 KB;
        // that is also at least 1024, so it becomes 1.5, formatted as "1.5" with the MB unit.
        double size_down_kbchange = TrafficStats.getTotalRxBytes() - mStartRX;
        // "##.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as "1.5" and
        // 3.0 as "3".
        downloadSpeedValue = new DecimalFormat("##.##").format(size_down_kbchange);
        downloadSpeedUnit = getResources().getString(R.string.bytes_unit);

        if (size_down_kbchange >= 1024) {
            size_down_kbchange /= 1024;
            downloadSpeedValue = new DecimalFormat("##.##").format(size_down_kbchange);
            downloadSpeedUnit = getResources().getString(R.string.kb_unit);

            if (size_down_kbchange >= 1024) {
                size_down_kbchange /= 1024;
                downloadSpeedValue = new DecimalFormat("##.##").format(size_down_kbchange);
                downloadSpeedUnit = getResources().getString(R.string.mb_unit);

                if (size_down_kbchange >= 1024) {
                    size_down_kbchange /= 1024;
                    downloadSpeedValue = new DecimalFormat("##.##").format(size_down_kbchange);
                    downloadSpeedUnit = getResources().getString(R.string.gb_unit);
                }
            }
        }
        // Uses the reading taken before the second getTotalRxBytes call, so bytes counted between
        // the two reads are counted again on the next call.
        mStartRX = bytesRX;

        //Upload Speed
        double bytesTX = TrafficStats.getTotalTxBytes();
        // Same stepping as the download branch, applied to transmitted bytes.
        double size_up_kbchange = TrafficStats.getTotalTxBytes() - mStartTX;
        uploadSpeedValue = new DecimalFormat("##.##").format(size_up_kbchange);
        uploadSpeedUnit = getResources().getString(R.string.bytes_unit);

        if (size_up_kbchange >= 1024) {
            size_up_kbchange /= 1024;
            uploadSpeedValue = new DecimalFormat("##.##").format(size_up_kbchange);
            uploadSpeedUnit = getResources().getString(R.string.kb_unit);

            if (size_up_kbchange >= 1024) {
                size_up_kbchange /= 1024;
                uploadSpeedValue = new DecimalFormat("##.##").format(size_up_kbchange);
                uploadSpeedUnit = getResources().getString(R.string.mb_unit);

                if (size_up_kbchange >= 1024) {
                    size_up_kbchange /= 1024;
                    uploadSpeedValue = new DecimalFormat("##.##").format(size_up_kbchange);
                    uploadSpeedUnit = getResources().getString(R.string.gb_unit);
                }
            }
        }
        mStartTX = bytesTX;
    }
    //endregion

    // region [ Permission Stuff ]
    private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user has to choose Proceed or Cancel; Cancel just closes it and
        // leaves the service unchanged.
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle("App with usage access")
                .setCancelable(false)
                .setMessage("Usage access allows an app to track usage of Mobile Data & WiFi Data.\nWiFi data & Mobile Data will calculate & display in notification.")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Opened for a result so onActivityResult can check again after the user
                        // comes back from settings.
                        startActivityForResult(intent, Usage_state_Code);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Reads the app-op for usage stats directly; only MODE_ALLOWED counts as granted, so
     * MODE_DEFAULT or MODE_IGNORED gives false.
     */
    private boolean checkIfGetPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        String packageName = getPackageName();
        // checkOpNoThrow returns a mode instead of throwing, so a denied op simply gives false
        // here.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), packageName);
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Usage_state_Code) {
            // Settings give no result code for this, so the app-op is checked again; if still not
            // allowed the dialog returns, and this repeats until the user grants access or
            // cancels.
            if (!checkIfGetPermission()) {
                showPermissionRequestDialog();
                switch_service_on_off.setChecked(false);
            } else {
                ChangeServiceStatus();
            }
        }
    }
    //endregion

    // Change Service Status On Tap
    private void ChangeServiceStatus() {
        // Toggles from the stored flag, not the switch, since the switch was already reset in its
        // observer. Stored true means the service is stopped and the flag saved as false, and the
        // reverse when false.
        is_service_on = StoredPreferencesValue.getNotifyIndicatorOnOff(StartActivity.this);
        if (is_service_on) {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
            switch_service_on_off.setChecked(false);
            StopNotifyIndicatorService();
            // Flag is written after the service call, so the stored value changes only once the
            // start or stop has been issued.
            StoredPreferencesValue.setNotifyIndicatorOnOff(false, StartActivity.this);
        } else {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
            switch_service_on_off.setChecked(true);
            StartNotifyIndicatorService();
            StoredPreferencesValue.setNotifyIndicatorOnOff(true, StartActivity.this);
        }
    }

    // Set Default Value
    private void SetDefaultValue() {
        // Runs on every onResume, so the label, switch and running service match the stored flag
        // even if it changed while this screen was hidden; the service is started or stopped each
        // time but the flag is not written.
        is_service_on = StoredPreferencesValue.getNotifyIndicatorOnOff(StartActivity.this);
        if (is_service_on) {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
            switch_service_on_off.setChecked(true);

            StartNotifyIndicatorService();
        } else {
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
            switch_service_on_off.setChecked(false);

            StopNotifyIndicatorService();
        }
    }

    // Start Notify Indicator Service
    private void StartNotifyIndicatorService() {
        // A new helper is made for each call; nothing here keeps a reference to it.
        NetworkSpeedHelper networkSpeedHelper = new NetworkSpeedHelper();
        networkSpeedHelper.StartIndicatorService(StartActivity.this);
    }

    //Stop Notify Indicator Service
    private void StopNotifyIndicatorService() {
        NetworkSpeedHelper networkSpeedHelper = new NetworkSpeedHelper();
        networkSpeedHelper.StopIndicatorService(StartActivity.this);
    }

    // Inapp billing setup
    private void InAppBillingSetup() {
        // Pending one-time purchases are enabled, so a purchase can reach onPurchasesUpdated in
        // PENDING state, which handlePurchase ignores.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(StartActivity.this).enablePendingPurchases(pendingPurchasesParams).setListener(StartActivity.this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Restores ad-free status from earlier purchases each time the activity is created.
        queryPurchases();
    }

    /**
     * Reuses the dialog_rate layout and replaces its header, message and button texts with
     * purchase wording.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_conform_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_conform_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_conform_header.setText("In-App Purchase");
        txt_conform_message.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the purchase is only printed; the dialog is
                // dismissed either way.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Asks for the details of the single INAPP remove-ads product, then starts the purchase screen
     * for it; the outcome comes back through onPurchasesUpdated, not here.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // If the query finds no product, the loop does nothing and no purchase screen
                // opens.
                for (ProductDetails productDetails : list) {
                    String product_id = productDetails.getProductId();

                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(product_id)) {
                        ImmutableList productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // The response code is read and discarded, so a failed launch shows
                        // nothing here.
                        mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams).getResponseCode();
                    }
                }
            }
        });
    }

    /**
     * Sets REMOVE_ADS to true if any owned INAPP purchase includes the remove-ads product; it
     * never sets the flag back to false.
     */
    private void queryPurchases() {

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                        // A null list is treated like no purchases and changes nothing.
                        if (purchases == null) {
                            return;
                        }
                        if (!purchases.isEmpty()) {
                            //Proceed with the purchases
                            for (Purchase purchase : purchases) {
                                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result with a list goes on to handlePurchase; other codes, such as a user
        // cancel, fall through and change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item is treated as a completed purchase: the flag is saved and ads
            // are hidden at once, without acknowledgement.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Acts only on PURCHASED state, so pending purchases wait for a later update. Unacknowledged
     * purchases are acknowledged and the ad-free state is granted only when that returns OK.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Grant entitlement to the user.
            AcknowledgePurchaseResponseListener purchaseAcknowledgedListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // save Reference to disable AppState
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews(); // after save hide view
                    }
                }
            };

            // The unacknowledged branch does not check the product id; the acknowledged branch
            // below grants only for the remove-ads product.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseAcknowledgedListener);

            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second sampler so it does not keep re-posting after the activity is
        // destroyed.
        if (mHandler != null && mHandlerRunnable != null) {
            mHandler.removeCallbacks(mHandlerRunnable);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service state is synced before the ad process, which reads REMOVE_ADS for the icon.
        SetDefaultValue();
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Shared flag in EUGeneralHelper, set to true on every resume before the ad process runs.
        EUGeneralHelper.is_ad_closed = true;
        AdsProcess(); // Start Ads Process
        ShowHideAdFreeIcon();
    }

    private void ShowHideAdFreeIcon() {
        // The ad-free icon shows only to Play users who have not bought ad removal; everyone else
        // never sees it.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                img_ad_free.setVisibility(View.VISIBLE);
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    //Start Loading Ad Process
    private void AdsProcess() {
        // Users who are not Play users get no ads: the ad container and icon are hidden at once.
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    //Load Banner Ad or Rectangle Banner
    private void LoadBannerOrRectBanner() {

        // Heights are 0 until layout has run, so the choice is put off to the first global layout
        // pass.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the ad choice is made once per call, even though later layout
                // passes fire the same observer.
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //Parent height
                int height = rel_main.getHeight();
                //Content heights
                int rel_main_layout_height = rel_main_layout.getHeight();
                int rel_header_height = rel_header.getHeight();

                // Free space left for the ad
                int total = height - rel_main_layout_height - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header_height;
                if (total > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);
                } else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);
                }
            }
        });
    }

    private void LoadBannerAd() {
        // Both ad types are loaded into the same ad_layout container; only the unused wrapper is
        // hidden in the caller.
        AdNetworkClass.ShowBannerAd(StartActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, findViewById(R.id.ad_layout));
    }

    //Hide all views which visible by default scenario
    private void HideViews() {
        // Hiding the container covers both banner types, since both are loaded into ad_layout.
        ad_layout.setVisibility(View.GONE);

        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    //region [ Exit Application on Back Press ]
    @Override
    public void onBackPressed() {
        // Exit screen ads are shown only to users who have not bought ad removal, are online and
        // are Play users; every other case gets the plain exit dialog.
        boolean IsAdPurchased = FireBaseInitializeApp.IsAdPurchased();
        //Start Exit Screen if this not an Ad Purchased User
        if (!IsAdPurchased) {
            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean IsGooglePlayUser = FireBaseInitializeApp.IsGooglePlayUser();
                if (IsGooglePlayUser) {
                    // The rectangle ad unit id from EUGeneralHelper is passed in so the exit
                    // screen can show its ad.
                    MyExitView.OpenExitScreen(IsAdPurchased, IsGooglePlayUser, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }
    //endregion
}
