/*
 * Checks that the settings button in MainActivity's drawer header leads to SettingsXActivity,
 * whose container holds a SettingsXFragment with a non-empty preference list and whose action bar
 * shows the settings title. The started intent is taken from MainActivity's shadow and used to
 * build the settings activity, because Robolectric records it without launching it.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.fragments.SettingsXFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsXActivityTest {

    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    @Test
    public void drawerSettingsButtonShowsTheSettingsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();

        SettingsXActivity settings = Robolectric.buildActivity(SettingsXActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling after setup lets the fragment be attached before the container is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(fragment instanceof SettingsXFragment);
        RecyclerView list = ((SettingsXFragment) fragment).getListView();
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(settings.getString(R.string.title_activity_settingsx), settings.getSupportActionBar().getTitle());
    }
}
