/*
 * Hosts the health section: a tab strip over a two-page pager from HealthPagerAdapter, with the
 * selected tab's title in bold. It also sends a screen-view hit to the application's analytics
 * tracker when the host activity is created.
 */
package rentarel.gymbuddy.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.HealthPagerAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;

public class HealthPage extends Fragment
{


	View view;

	AppCompatActivity activity;

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the fragment, and the polling runnable runs there.
	 */
	private final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_health_tab, container, false);
		return view;
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (AppCompatActivity) activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first check runs after 500 ms. It then rechecks every 100 ms for as long as the
		// fragment is not visible, and init runs once. onDestroyView drops the rechecks.
		handler.postDelayed(new Runnable() {
			@Override
		    public void run() {
			 // Wait until the fragment is visible before setting up the pager
			if(isVisible())
				init();
			else
				handler.postDelayed(this, 100);
			}
		}, 500);

		// Sent on each onActivityCreated, whether or not the pager has been set up yet.
		Tracker t = ((GymBuddyApplication) getActivity().getApplication()).getDefaultTracker();
		t.setScreenName("HealthPage");
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Builds the tabs from the pager, then replaces the listener with one that still moves the
	 * pager but also restyles the titles.
	 */
	private void init()
	{
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		CharSequence Titles[] = {getString(R.string.weight), getString(R.string.bodyfat)};
		HealthPagerAdapter adapter = new HealthPagerAdapter(getChildFragmentManager(), Titles, 2);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		TabLayout.OnTabSelectedListener listener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				// Wrapping the title in <b> makes it bold. Calling toString on a styled title
				// drops its styling, so reparsing it when the tab is unselected yields plain text.
				tab.setText(Html.fromHtml("<b>" + tab.getText().toString()));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				super.onTabUnselected(tab);
				tab.setText(Html.fromHtml(tab.getText().toString()));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		};
		tabLayout.setOnTabSelectedListener(listener);

		// The listener only reacts to later changes, so the tab that is selected at start is made
		// bold here.
		int selectedTab = viewPager.getCurrentItem();
		String tabText = tabLayout.getTabAt(selectedTab).getText().toString();
		tabLayout.getTabAt(selectedTab).setText(Html.fromHtml("<b>" + tabText));

	}

}
