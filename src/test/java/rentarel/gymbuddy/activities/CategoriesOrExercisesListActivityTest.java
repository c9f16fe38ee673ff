/*
 * Follows the path from MainActivity's floating button to the categories list, and from the first
 * category to that category's exercises. Nothing launches a screen for real, so each one is built
 * by Robolectric from the intent the previous screen recorded. loadedList polls until the page's
 * rows have arrived, and only then is any row text read.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.fragments.CategoriesPage;
import rentarel.gymbuddy.fragments.ExercisesPage;

@RunWith(RobolectricTestRunner.class)
public class CategoriesOrExercisesListActivityTest {

    @Before
    public void bindBilling() {
        PlayStoreHost.bindBilling();
    }

    @Test
    public void todayButtonListsCategoriesAndACategoryListsItsExercises() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();

        CategoriesOrExercisesListActivity categories = Robolectric.buildActivity(CategoriesOrExercisesListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The assertions expect row 0 to read "Abs", and the exercises screen opened from it to
        // take "Abs" as its title.
        ListView list = loadedList(categories);
        assertTrue(categories.fragment instanceof CategoriesPage);
        assertEquals(main.getString(R.string.categories), categories.getSupportActionBar().getTitle());
        assertEquals("Abs", textAt(list, 0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // ExercisesListActivity is passed to loadedList as well, so it is a
        // CategoriesOrExercisesListActivity and the same helper serves both screens.
        Intent exercisesIntent = shadowOf(categories).getNextStartedActivity();
        ExercisesListActivity exercises = Robolectric.buildActivity(ExercisesListActivity.class, exercisesIntent).setup().get();
        ListView exercisesList = loadedList(exercises);
        assertTrue(exercises.fragment instanceof ExercisesPage);
        assertEquals("Abs", exercises.getSupportActionBar().getTitle());
        assertEquals("Ab Crunch Machine", textAt(exercisesList, 0));
    }

    /** The pages load their rows on a loader thread; this waits for them to arrive. */
    private static ListView loadedList(CategoriesOrExercisesListActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.exercise_tab_list);
        // Stops once the adapter exists and is non-empty, or after 3000 rounds of 10 ms (about 30
        // s). The list is returned either way, so a timeout shows up as a failed assertion on its
        // rows.
        for (int i = 0; i < 3000 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            Thread.sleep(10);
            // The loader's result reaches the list through the main looper, which Robolectric runs
            // only when idled, so each sleep is followed by an idle.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String textAt(ListView list, int position) {
        // Assumes each row view is itself a TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
