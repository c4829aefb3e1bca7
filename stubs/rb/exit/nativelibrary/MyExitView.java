// Stand-in for the exit-screen library (not served by any registry here; its screen shows an ad):
// the exit screen closes the activity handed to init.
package rb.exit.nativelibrary;

import android.app.Activity;

public class MyExitView {

    private static Activity exit_activity;

    public static void init(Activity activity) {
        exit_activity = activity;
    }

    public static void OpenExitScreen(boolean is_ad_purchased, boolean is_google_play_user, String ad_id) {
        if (exit_activity != null) {
            exit_activity.finish();
        }
    }
}
