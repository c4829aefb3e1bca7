/*
 * Checks how InternetSpeed turns an elapsed time and two byte counts into a displayed value and
 * unit for download, upload and their sum. The stored speed unit picks bytes stepping by 1024 or
 * bits stepping by 1000.
 */
package com.dm.apps.speedindicator.rs.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InternetSpeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final InternetSpeed speed = new InternetSpeed(app);

    private String shown(InternetSpeed.HumanSpeed human) {
        return human.speedValue + " " + human.speedUnit;
    }

    @Test
    public void bytesPerSecondStepBy1024() {
        // 1000 bytes over 2000 ms is 500 B/s, and 3072 bytes over 2 s is 1536 B/s, which shows as
        // 1.5 KB/s.
        speed.calcSpeed(2000, 1000, 3072);
        assertEquals("500 B/s", shown(speed.down));
        assertEquals("1.5 KB/s", shown(speed.up));
        // 5 × 1024⁴ bytes in one second gives 5120 GB/s, so GB/s is the largest unit and is not
        // stepped past.
        speed.calcSpeed(1000, 5L * 1024 * 1024 * 1024 * 1024, 1024 * 1024);
        assertEquals("5120 GB/s", shown(speed.down));
        assertEquals("1 MB/s", shown(speed.up));
    }

    @Test
    public void bitsPerSecondStepBy1000() {
        StoredPreferencesValue.setSpeedUnit(app.getString(R.string.lbl_bitps), app);
        // 100 bytes in one second is 800 bits. 125000 bytes is 1000000 bits, two steps of 1000, so
        // it shows as 1 Mb/s.
        speed.calcSpeed(1000, 100, 125000);
        assertEquals("800 b/s", shown(speed.down));
        assertEquals("1 Mb/s", shown(speed.up));
    }

    @Test
    public void noElapsedTimeOrCounterResetGivesZero() {
        speed.calcSpeed(0, 1000, 1000);
        assertEquals("0 B/s", shown(speed.down));
        // A negative download count, as after a counter reset, gives 0 while the upload still
        // counts. The total is then 0 + 2048 bytes, or 2 KB/s.
        speed.calcSpeed(1000, -500, 2048);
        assertEquals("0 B/s", shown(speed.down));
        assertEquals("2 KB/s", shown(speed.getHumanSpeed("total")));
    }

    @Test
    public void storedChoicePicksTheSpeed() {
        speed.calcSpeed(1000, 1024, 2048);
        assertSame(speed.down, speed.getHumanSpeed(app.getString(R.string.lbl_download)));
        assertSame(speed.up, speed.getHumanSpeed(app.getString(R.string.lbl_upload)));
        // 1024 + 2048 bytes in one second sum to 3 KB/s, and the literal "total" gives the same
        // result as the lbl_total string.
        assertEquals("3 KB/s", shown(speed.getHumanSpeed(app.getString(R.string.lbl_total))));
        assertEquals("3 KB/s", shown(speed.getHumanSpeed("total")));
    }
}
