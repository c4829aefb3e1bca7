/*
 * Builds a list of color themes from a resource int array and shows it through
 * NotificationThemesAdapter, which saves the tapped theme's position and color. The Done menu item
 * stops and restarts the indicator service, then closes the screen. Back navigation first asks the
 * interstitial manager to show an ad, and a successful ad closes the screen from its callback. A
 * static reference to the running instance is set when the view is built and cleared in onDestroy
 * only while it still points to this instance.
 */
package com.dm.apps.speedindicator.rs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.speedindicator.rs.adapters.NotificationThemesAdapter;
import com.dm.apps.speedindicator.rs.appads.AdNetworkClass;
import com.dm.apps.speedindicator.rs.appads.MyInterstitialAdsManager;
import com.dm.apps.speedindicator.rs.classes.NotificationThemesData;
import com.dm.apps.speedindicator.rs.services.NetworkSpeedHelper;

import java.util.ArrayList;

public class ThemesActivity extends AppCompatActivity
{

    RecyclerView rv_themes;
    NotificationThemesData theme_data;
    NotificationThemesAdapter themes_adapter;
    int[] themes_array;

    Animation push_animation;

    ArrayList<NotificationThemesData> array_themes = new ArrayList<NotificationThemesData>();

    /**
     * Set in SetView and reset in onDestroy only when it still refers to this instance, so a newer
     * instance's reference is not cleared.
     */
    public static Activity notification_themes_activity;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SetView();
    }

    private void SetView()
    {
        setContentView(R.layout.activity_themes);

        notification_themes_activity = this;

        // Created before the rest of the view so that onBackPressed finds a non-null manager and
        // goes through the ad path.
        LoadInterstitialAd();

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        setUpActionBar();

        rv_themes = findViewById(R.id.themes_recycler_view);
        rv_themes.hasFixedSize();

        LinearLayoutManager list_notification_themes_llm = new LinearLayoutManager(this);
        rv_themes.setLayoutManager(list_notification_themes_llm);
        rv_themes.setItemAnimator(new DefaultItemAnimator());

        FillThemesData();
    }

    private void FillThemesData()
    {
        String next_theme;
        // The array order fixes the positions; the adapter saves the tapped position, so
        // reordering this resource changes which color a saved position means.
        themes_array = getResources().getIntArray(R.array.theme_colors);

        array_themes.clear();

        for (int i = 0; i < themes_array.length; i++)
        {
            // Names are 1-based: index 0 becomes "Theme 1" and index 4 becomes "Theme 5".
            next_theme = "Theme " + (i + 1);
            int color_int = themes_array[i];

            theme_data = new NotificationThemesData();

            theme_data.theme_name = next_theme.trim();
            theme_data.theme_color = color_int;

            array_themes.add(theme_data);
        }

        // With an empty color array no adapter is attached, and the list stays blank.
        if (array_themes.size() > 0)
        {
            themes_adapter = new NotificationThemesAdapter(ThemesActivity.this, array_themes);
            rv_themes.setAdapter(themes_adapter);
        }
    }

    private void setUpActionBar()
    {
        Toolbar actionBarToolbar = findViewById(R.id.toolbar_actionbar);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        String title = getResources().getString(R.string.lbl_theme);
        toolbar_title.setText(title);

        setSupportActionBar(actionBarToolbar);

        ActionBar actionBar = getSupportActionBar();
        // The title is shown in the toolbar's own TextView, so the default title is hidden to
        // avoid showing it twice.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.themes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.theme_menu_done:
                RefreshNotification();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stopping and then starting the service makes it run again with the theme color already saved
     * by the adapter. The on/off flag ends up true even if the indicator was off before.
     */
    private void RefreshNotification()
    {
        StopNotifyIndicatorService();

        StoredPreferencesValue.setNotifyIndicatorOnOff(false, ThemesActivity.this);

        StartNotifyIndicatorService();

        StoredPreferencesValue.setNotifyIndicatorOnOff(true, ThemesActivity.this);

        BackScreen();
    }

    private void StartNotifyIndicatorService()
    {
        new NetworkSpeedHelper().StartIndicatorService(ThemesActivity.this);
    }

    private void StopNotifyIndicatorService()
    {
        new NetworkSpeedHelper().StopIndicatorService(ThemesActivity.this);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The banner is requested on every resume, not only at creation.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        LoadBannerAd();
    }

    private void LoadBannerAd()
    {
        AdNetworkClass.ShowBannerAd(ThemesActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd()
    {
        interstitialAdManager = new MyInterstitialAdsManager(ThemesActivity.this)
        {
            @Override
            public void onFailedInterstitialAd()
            {
            }

            @Override
            public void onSuccessInterstitialAd()
            {
                // Only a successful ad closes the screen here; a failed ad does nothing in this
                // callback.
                BackScreen();
            }
        };
    }

    @Override
    public void onBackPressed()
    {
        if (interstitialAdManager != null)
        {
            interstitialAdManager.ShowInterstitialAd(ThemesActivity.this);
        }
        else
        {
            BackScreen();
        }

        // This runs in both branches, so the activity finishes whether or not an ad was requested;
        // the transition is then turned off.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen()
    {
        // Sets the shared is_show_open_ad flag before finishing, for the code that reads it.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Lets the closed screen be garbage collected.
        if (notification_themes_activity == this)
        {
            notification_themes_activity = null;
        }
    }
}
