/*
 * Passes new intents to the current fragment's handleIntent when it is an ExercisesPage, otherwise
 * to the default handling.
 */
package rentarel.gymbuddy.activities;

import android.content.Intent;

import rentarel.gymbuddy.fragments.ExercisesPage;

public class ExercisesListActivity extends CategoriesOrExercisesListActivity {

	@Override
	protected void onNewIntent(Intent intent) {
		if (fragment != null && fragment instanceof ExercisesPage) {
			((ExercisesPage) fragment).handleIntent(intent);
		} else {
			super.onNewIntent(intent);
		}
	}
}
