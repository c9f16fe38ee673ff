/*
 * Shows the record pages for one exercise. The exercise name arrives as the "exercise" intent
 * extra and becomes the toolbar title. onCreate applies the theme and inflates the layout, then
 * builds the toolbar and a two-page ViewPager, and finally reports a screen view to the analytics
 * tracker. The pager's tabs show the selected title in bold. The toolbar's up arrow closes the
 * activity.
 */
package rentarel.gymbuddy.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.RecordsPagerAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.ThemeUtils;

public class RecordsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        setTheme(ThemeUtils.getTheme());
        setContentView(R.layout.activity_records);
        setToolbar();
        setTabs();
        Tracker mTracker = ((GymBuddyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("RecordsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // If the extra is absent, getStringExtra returns null and the action bar shows no title.
        String exercise = getIntent().getStringExtra("exercise");
        getSupportActionBar().setTitle(exercise);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
    }

    private void setTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        CharSequence titles[] = {getString(R.string.estimated), getString(R.string.graphs)};
        // This count must match the length of titles, since the adapter receives both.
        int tabCount = 2;
        RecordsPagerAdapter adapter = new RecordsPagerAdapter(getSupportFragmentManager(), titles, tabCount);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Extending the pager-syncing listener means super still moves the pager to the tapped
        // tab. The overrides only restyle the tab text.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Wrapping the text in a b tag makes the selected tab bold.
                tab.setText(Html.fromHtml("<b>" + tab.getText().toString()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                // toString drops the bold span, so parsing the bare text sets the tab back to
                // plain.
                tab.setText(Html.fromHtml(tab.getText().toString()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager selected the current tab before this listener was attached, so that
        // tab never got the bold treatment and is bolded here by hand.
        int current = pager.getCurrentItem();
        String title = tabLayout.getTabAt(current).getText().toString();
        tabLayout.getTabAt(current).setText(Html.fromHtml("<b>" + title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the toolbar's up arrow. It just finishes, returning to whatever screen
        // lies below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
