/*
 * Drives ThemesActivity through Robolectric and checks what its two user actions leave behind: the
 * stored theme choice and the start and stop intents the shadow application recorded for
 * NetworkSpeedService. Each test builds a fresh activity with setup(), which takes it through
 * create, start, resume and visible, so the theme list is laid out before rows are looked up.
 */
package com.dm.apps.speedindicator.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.speedindicator.rs.services.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingThemeSavesItAndStartsIndicator() {
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.themes_recycler_view);
        // Adapter position 2 is the third row, and the test expects theme_color_3 for it, so
        // stored positions count from zero while the color resource names count from one.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.theme_row_rel_main).performClick();

        assertEquals(2, StoredPreferencesValue.getSelectedThemePosition());
        assertEquals(app.getColor(R.color.theme_color_3), StoredPreferencesValue.getSelectedThemeColor(app));
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void doneRestartsIndicatorAndCloses() {
        ThemesActivity activity = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.theme_menu_done);

        // Stopped and started services sit in separate queues of the shadow application, so these
        // two checks prove both happened but not in which order.
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NetworkSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(StoredPreferencesValue.getNotifyIndicatorOnOff(app));
        assertTrue(activity.isFinishing());
    }
}
