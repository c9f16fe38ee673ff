package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.fragments.CategoriesPage;
import rentarel.gymbuddy.fragments.ExercisesPage;

/**
 * Shows one list page under a toolbar. The "which" extra picks the page: 0 for the categories,
 * 1 for the exercises of the category named by the "category" extra. The pages set the title.
 */
public class CategoriesOrExercisesListActivity extends BaseActivity {

    /**
     * The page shown in the container. Subclasses read it to hand intents on to the page.
     */
    protected Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbar();
        if (savedInstanceState == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.categories_or_exercisees_fragment_container, fragment).commit();
        } else {
            // After a restart the fragment manager has already put the page back.
            fragment = getSupportFragmentManager().findFragmentById(R.id.categories_or_exercisees_fragment_container);
        }
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
    }

    private Fragment createFragment() {
        if (getIntent().getIntExtra("which", 0) == 1) {
            Bundle arguments = new Bundle();
            arguments.putString("category", getIntent().getStringExtra("category"));
            Fragment exercisesPage = new ExercisesPage();
            exercisesPage.setArguments(arguments);
            return exercisesPage;
        }
        return new CategoriesPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A page created after this point reads the newest intent (ExercisesPage takes its search
        // query from getIntent()).
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_categories_or_exercises_list;
    }
}
