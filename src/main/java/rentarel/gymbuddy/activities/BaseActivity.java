package rentarel.gymbuddy.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import rentarel.gymbuddy.utilities.ThemeUtils;

/**
 * Base of the app's screens: applies the light or dark theme before any view exists, then sets
 * the content view from getLayout(), so subclasses can look up views right after
 * super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    /**
     * The layout resource this screen shows.
     */
    public abstract int getLayout();
}
