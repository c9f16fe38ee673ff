/*
 * Checks that the first row of MainActivity's second drawer list opens BackupActivity with a
 * three-tab pager, and that the progress view follows the start and finish callbacks.
 * PlayStoreHost.bindBilling runs before each test, so it comes before any activity is built.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    @Test
    public void drawerImportExportItemShowsTheThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawerList2 = main.findViewById(R.id.drawerlist2);
        // The test expects row 0 of the second drawer list to start BackupActivity; that intent is
        // read back from MainActivity's shadow and built below.
        drawerList2.performItemClick(drawerList2.getAdapter().getView(0, null, drawerList2), 0, 0);

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Drains the main looper so the pager has attached its first page before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = backup.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string._import), tabs.getTabAt(1).getText().toString());
        ViewPager pager = backup.findViewById(R.id.pager);
        assertNotNull(pager.getChildAt(0));

        // The started callback shows the progress view, and the finished callback hides it with
        // GONE rather than INVISIBLE.
        backup.onImportExportStarted();
        assertEquals(View.VISIBLE, backup.findViewById(R.id.backup_progress).getVisibility());
        backup.onImportExportFinished();
        assertEquals(View.GONE, backup.findViewById(R.id.backup_progress).getVisibility());
    }
}
