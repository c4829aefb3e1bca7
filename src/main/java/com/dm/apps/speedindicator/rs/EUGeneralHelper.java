/*
 * Static ad values: the remove-ads product id, which the purchase tests put into a Purchase, and
 * two mutable ad flags.
 */
package com.dm.apps.speedindicator.rs;

public class EUGeneralHelper {
    // In-app product that removes the ads
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    // Ad unit handed to the exit screen; this build has no ad network, so none is set
    public static String ad_mob_banner_rectangle_ad_id = "";

    public static boolean is_ad_closed = false;
    public static boolean is_show_open_ad = false;
}
