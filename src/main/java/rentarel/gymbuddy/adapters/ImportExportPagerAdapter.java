/*
 * Supplies a three-tab pager of backup and restore, import and export fragments. It also records
 * which fragment the pager last made primary, so callers can reach the visible tab through
 * getCurrentFragment.
 */
package rentarel.gymbuddy.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import rentarel.gymbuddy.fragments.BackupRestoreTab;
import rentarel.gymbuddy.fragments.ExportTab;
import rentarel.gymbuddy.fragments.ImportTab;

public class ImportExportPagerAdapter extends FragmentStatePagerAdapter {
	CharSequence[] titles;
	int numbOfTabs;
	/**
	 * Null until the pager first calls setPrimaryItem.
	 */
	Fragment mCurrentFragment;

	public ImportExportPagerAdapter(FragmentManager fm, CharSequence[] titles, int numbOfTabs) {
		super(fm);
		this.titles = titles;
		this.numbOfTabs = numbOfTabs;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions past 2 have no tab, so numbOfTabs must stay at 3 or below.
		switch (position) {
			case 0:
				return new BackupRestoreTab();

			case 1:
				return new ImportTab();

			case 2:
				return new ExportTab();
		}
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The field is replaced only when the primary object differs from the recorded one, and
		// the default handling still runs afterwards.
		if (getCurrentFragment() != object) {
			mCurrentFragment = ((Fragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}

	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}

	@Override
	public int getCount() {
		return numbOfTabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
