/*
 * Until calcSpeed runs, down, up and the total hold the default of 0 B/s. Each call turns the byte
 * differences of one interval into rates per second and replaces all three HumanSpeed objects with
 * new ones. getHumanSpeed then picks one of them by the stored speed-to-show label.
 */
package com.dm.apps.speedindicator.rs.classes;

import android.content.Context;

import com.dm.apps.speedindicator.rs.R;
import com.dm.apps.speedindicator.rs.StoredPreferencesValue;

import java.text.DecimalFormat;

/**
 * Turns the bytes moved in a time span into readable speeds, in bytes per second (steps of 1024)
 * or, when the stored speed unit is the bits label, bits per second (steps of 1000).
 */
public class InternetSpeed {

    private static final String[] BYTE_UNITS = {"B/s", "KB/s", "MB/s", "GB/s"};
    private static final String[] BIT_UNITS = {"b/s", "Kb/s", "Mb/s", "Gb/s"};

    private final Context mContext;
    private HumanSpeed total = new HumanSpeed();
    public HumanSpeed down = new HumanSpeed();
    public HumanSpeed up = new HumanSpeed();

    public static class HumanSpeed {
        public String speedValue = "0";
        public String speedUnit = BYTE_UNITS[0];
    }

    public InternetSpeed(Context context) {
        mContext = context;
    }

    public void calcSpeed(long ms, long rxBytes, long txBytes) {
        // The unit is read again on every call, so a changed setting applies from the next
        // interval on.
        boolean in_bits = mContext.getString(R.string.lbl_bitps).equals(StoredPreferencesValue.getSpeedUnit(mContext));
        // Negative differences are clamped to 0, and an interval of zero or less gives 0 instead
        // of a division by zero. Example: 1500 bytes in 500 ms gives 1500 * 1000 / 500 = 3000
        // bytes per second.
        long rx_per_second = ms > 0 ? Math.max(rxBytes, 0) * 1000 / ms : 0;
        long tx_per_second = ms > 0 ? Math.max(txBytes, 0) * 1000 / ms : 0;
        down = ToHumanSpeed(rx_per_second, in_bits);
        up = ToHumanSpeed(tx_per_second, in_bits);
        // The total is built from the sum of the two rates, so its unit can differ from the units
        // of down and up.
        total = ToHumanSpeed(rx_per_second + tx_per_second, in_bits);
    }

    // Stored choices are the display labels of the speed to show list; anything else means total
    public HumanSpeed getHumanSpeed(String speed_to_show) {
        if (mContext.getString(R.string.lbl_download).equals(speed_to_show)) {
            return down;
        } else if (mContext.getString(R.string.lbl_upload).equals(speed_to_show)) {
            return up;
        }
        return total;
    }

    /**
     * Divides by step until the value is below it or the last unit is reached. Example: 3000
     * bytes/s in bits is 24000, and 24000 / 1000 = 24 gives "24" with "Kb/s"; in bytes, 3000 /
     * 1024 = 2.93 gives "KB/s".
     */
    private static HumanSpeed ToHumanSpeed(long bytes_per_second, boolean in_bits) {
        double value = in_bits ? bytes_per_second * 8.0 : bytes_per_second;
        int step = in_bits ? 1000 : 1024;
        String[] units = in_bits ? BIT_UNITS : BYTE_UNITS;
        int unit = 0;
        while (value >= step && unit < units.length - 1) {
            value /= step;
            unit++;
        }
        HumanSpeed speed = new HumanSpeed();
        // At most two decimals, trailing zeros dropped, so 3.0 shows as "3"; the decimal separator
        // follows the default locale.
        speed.speedValue = new DecimalFormat("0.##").format(value);
        speed.speedUnit = units[unit];
        return speed;
    }
}
