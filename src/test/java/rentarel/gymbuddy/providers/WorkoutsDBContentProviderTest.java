/*
 * One Robolectric test that inserts a workout row through the application's ContentResolver and
 * reads it back, selecting on workout name and user and projecting only the exercise column.
 */
package rentarel.gymbuddy.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutsDBContentProviderTest {

    @Test
    public void rowWrittenThroughTheResolverIsReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("workout", "Push day");
        values.put("exercise", "Bench Press");
        values.put("user", "Ann");
        resolver.insert(WorkoutsDBContentProvider.CONTENT_URI, values);

        Cursor cursor = resolver.query(WorkoutsDBContentProvider.CONTENT_URI, new String[]{"exercise"},
                "workout=? and user=?", new String[]{"Push day", "Ann"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Bench Press", cursor.getString(0));
        // A count of exactly 1 shows that the single insert produced one row matching both the
        // workout and the user.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
