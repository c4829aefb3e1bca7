/*
 * Holds one notification theme's display name, color value and selection flag.
 */
package com.dm.apps.speedindicator.rs.classes;

public class NotificationThemesData {

    public String theme_name = "";
    public int theme_color = 0;
    public boolean is_selected = false;
}
