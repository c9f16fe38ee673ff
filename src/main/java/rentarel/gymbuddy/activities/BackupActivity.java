package rentarel.gymbuddy.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.ImportExportPagerAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.fragments.ImportTab;
import rentarel.gymbuddy.interfaces.ImportExportListener;
import rentarel.gymbuddy.services.ApiHelper;

/**
 * Import/Export screen: tabs for backup and restore, import and export. A progress bar shows
 * while any tab reports a run in progress.
 */
public class BackupActivity extends BaseActivity implements ImportExportListener {

    private static final int STORAGE_PERMISSION_REQUEST = 1;

    private ImportExportPagerAdapter adapter;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.backup_progress);
        setToolbar();
        setTabs();
        requestStoragePermission();
        Tracker mTracker = ((GymBuddyApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("BackupActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getString(R.string.import_export));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
    }

    private void setTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        CharSequence titles[] = {getString(R.string.title_tab_backup_restore), getString(R.string._import),
                getString(R.string.title_tab_export)};
        // The page count of 3 must match the length of titles.
        adapter = new ImportExportPagerAdapter(getSupportFragmentManager(), titles, 3);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // The super calls keep tab taps switching pages. The selected tab's text is wrapped in
        // bold, and toString() on unselect drops the span, restoring plain text.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                tab.setText(Html.fromHtml("<b>" + tab.getText().toString()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                tab.setText(Html.fromHtml(tab.getText().toString()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The initially selected tab never goes through onTabSelected, so it is bolded here.
        int current = pager.getCurrentItem();
        String title = tabLayout.getTabAt(current).getText().toString();
        tabLayout.getTabAt(current).setText(Html.fromHtml("<b>" + title));
    }

    /**
     * The export tab writes its backup file to shared storage, which needs this permission.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApiHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super delivers the results of requests the tabs started themselves (backup and restore).
        super.onActivityResult(requestCode, resultCode, data);
        // The import tab starts its file picker from this activity, so its result arrives here.
        if (requestCode == ImportTab.IMPORT_FILE_REQUEST && adapter.getCurrentFragment() instanceof ImportTab) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImportExportStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImportExportFinished() {
        progressBar.setVisibility(View.GONE);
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
        return R.layout.activity_backup;
    }
}
