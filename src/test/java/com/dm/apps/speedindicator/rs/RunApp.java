/*
 * Takes the launcher activity from the package manager's launch intent instead of naming it,
 * builds it, and prints which Application started which activity. Each simulated second raises
 * both traffic counters and prints the total, download and upload speeds and the on/off text shown
 * on the screen.
 */
package com.dm.apps.speedindicator.rs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric (README: "Start the app"), not part of the plain test run: the
 * manifest's launcher activity with the real Application, fed some traffic for five seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName loads the launcher by its name, and asSubclass fails if that class is not
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println(app.getClass().getSimpleName() + " starts " + launcher.getSimpleName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        int rx = 0, tx = 0;
        for (int second = 1; second <= 5; second++) {
            // The counters grow by second times 300,000 received and 20,000 sent bytes, so the
            // rates climb each second: second 1 adds 300,000 received bytes, about 292.97 KB/s,
            // and second 2 adds 600,000.
            rx += second * 300_000;
            tx += second * 20_000;
            ShadowTrafficStats.setTotalRxBytes(rx);
            ShadowTrafficStats.setTotalTxBytes(tx);
            // Advancing the main looper one second lets the screen's next speed update run before
            // its texts are read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("second " + second + ": speed " + text(activity, R.id.start_txt_speed_value) + " " + text(activity, R.id.start_txt_speed_unit)
                    + " | download " + text(activity, R.id.start_txt_download_speed) + " " + text(activity, R.id.start_txt_download_speed_unit)
                    + " | upload " + text(activity, R.id.start_txt_upload_speed) + " " + text(activity, R.id.start_txt_upload_speed_unit)
                    + " | " + text(activity, R.id.start_txt_service_on_off));
        }
    }
}
