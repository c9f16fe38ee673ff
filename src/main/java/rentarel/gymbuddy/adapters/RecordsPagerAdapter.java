/*
 * Supplies a pager with an estimated reps tab at position 0 and a graphs tab at position 1, each
 * built fresh by getItem. The tab count and titles come from the caller.
 */
package rentarel.gymbuddy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import rentarel.gymbuddy.fragments.EstimatedRepsTab;
import rentarel.gymbuddy.fragments.GraphsTab;

public class RecordsPagerAdapter extends FragmentStatePagerAdapter {
	CharSequence[] titles;
	int numbOfTabs;

	public RecordsPagerAdapter(FragmentManager fm, CharSequence[] titles, int numbOfTabs) {
		super(fm);
		this.titles = titles;
		this.numbOfTabs = numbOfTabs;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions beyond 1 have no tab, so numbOfTabs must not exceed 2 and titles needs an
		// entry for each tab.
		switch (position) {
			case 0:
				return new EstimatedRepsTab();

			case 1:
				return new GraphsTab();
		}
		return null;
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
