/*
 * Supplies a pager with a body weight tab at position 0 and a body fat tab at position 1, each
 * built fresh when the pager asks for it. The tab count and titles come from the caller.
 */
package rentarel.gymbuddy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import rentarel.gymbuddy.fragments.BodyFatTab;
import rentarel.gymbuddy.fragments.BodyWeightTab;

public class HealthPagerAdapter extends FragmentStatePagerAdapter {
	CharSequence[] titles;
	int numbOfTabs;

	public HealthPagerAdapter(FragmentManager fm, CharSequence[] titles, int numbOfTabs) {
		super(fm);
		this.titles = titles;
		this.numbOfTabs = numbOfTabs;
	}

	@Override
	public Fragment getItem(int position) {
		// Only positions 0 and 1 have tabs, so numbOfTabs must not exceed 2 and titles needs an
		// entry for each tab.
		switch (position) {
			case 0:
				return new BodyWeightTab();

			case 1:
				return new BodyFatTab();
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
