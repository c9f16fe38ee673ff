/*
 * Hosts the app's main screen: a navigation drawer whose first list swaps five page fragments into
 * content_frame and whose second list opens other activities, the store page or an email composer.
 * selectItem keeps selectedTab, the floating action button controller, the checked drawer row and
 * the toolbar title in step. The toolbar menu shows or hides a music item depending on the Spotify
 * flag, token and remote connection. onCreate also runs first-launch bookkeeping and a one-time
 * superset migration, and binds the Play billing service, whose connection callback records owned
 * products. onDestroy cancels notifications, stops the rest timer service and finishes any running
 * workout.
 */
package rentarel.gymbuddy.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import rentarel.gymbuddy.FloatingActionButtonController;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.DrawerAdapter;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.dialogs.NewUserDialog;
import rentarel.gymbuddy.fragments.CategoriesPage;
import rentarel.gymbuddy.fragments.HealthPage;
import rentarel.gymbuddy.fragments.HistoryPage;
import rentarel.gymbuddy.fragments.StartupPageFragment;
import rentarel.gymbuddy.fragments.TodayPage;
import rentarel.gymbuddy.fragments.WorkoutsPage;
import rentarel.gymbuddy.interfaces.FloatingActionButtonListener;
import rentarel.gymbuddy.objects.DrawerItem;
import rentarel.gymbuddy.objects.SpotifyHelper;
import rentarel.gymbuddy.objects.Workout;
import rentarel.gymbuddy.services.TimerService;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.InAppPurchasesUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;
import rentarel.gymbuddy.views.SpotifyPopup;

public class MainActivity extends BaseActivity implements FloatingActionButtonListener {

	private ListView drawerList;
	/**
	 * Index of the page on show, in drawer order 0 Today, 1 Exercises, 2 History, 3 Workouts, 4
	 * Health; it is read as the previous page in selectItem and picks the action in
	 * onFloatingActionButtonPressed.
	 */
	private int selectedTab;
	private LinearLayout drawer;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Static, so other code can read it without an instance; it is set true in onCreate and false
	 * in onDestroy.
	 */
	public static boolean appOpen;
	private FloatingActionButtonController fabController;
	private GoogleApiClient client;
	/**
	 * Null until the billing connection reports connected, and set back to null when it drops.
	 */
	IInAppBillingService mService;
	/**
	 * Static and replaced with a new instance on each successful purchase query.
	 */
	private static InAppPurchasesUtils inAppPurchasesUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before initializeDrawer, because that method calls selectItem, which passes
		// the page change to this controller.
		fabController = new FloatingActionButtonController(this);
		// Turned off on every creation; onCreateOptionsMenu and setupSpotify both read this flag.
		PreferencesUtils.setIsSpotifyEnabled(false);
		// The support action bar has to be set before initializeDrawer, since selectItem writes
		// the page title into it.
		initializeToolbar();
		initializeDrawer();
		initializeDrawerViews();
		appOpen = true;
		checkFirstTime();
		updateUser();

		// Built once here, then connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// Binds to the Play billing service by explicit package; the purchase query runs later,
		// asynchronously, in mServiceConn.onServiceConnected.
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the menu so the music item reflects the current Spotify state.
		invalidateOptionsMenu();
		client.connect();
		// Paired with the end call in onStop, which uses an equal action from getIndexApiAction.
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		// Ends the indexing action while the client is still connected, then disconnects it.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * Starts Spotify setup only when a non-empty auth token is stored and the Spotify flag is on;
	 * otherwise it only creates the helper.
	 */
	private void setupSpotify() {
		SpotifyHelper spotifyHelper = new SpotifyHelper();
		spotifyHelper.activity = this;
		if (!PreferencesUtils.getSpotifyAuthToken().equals("") && PreferencesUtils.getIsSpotifyEnabled())
			GymBuddyApplication.setupSpotify(this);
	}

	@Override
	protected void onResume() {
		Log.d("MainActivity", "onResume");
		super.onResume();
		// The user can be swapped from a dialog while this activity is paused, so the name is read
		// again here.
		updateUser();
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		// Order of handling: an open left drawer closes, then an open right drawer, then on the
		// startup page an exit confirmation appears, and on any other page the startup page is
		// selected instead of leaving.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT))
			drawerLayout.closeDrawer(Gravity.LEFT);
		else if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
			drawerLayout.closeDrawer(Gravity.RIGHT);
		else if (isStartupPage()) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this, DialogUtils.getDialogStyle());
			adb.setTitle("Exit");
			adb.setMessage("Are you sure you want to exit?");
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The qualified super call is needed inside the anonymous listener; it runs
					// the default back handling, which leaves the activity.
					MainActivity.super.onBackPressed();
				}
			});
			adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so only Yes or No closes the dialog.
			adb.setCancelable(false);
			AlertDialog ad = adb.create();
			ad.show();
		} else {
			// Any startup-page value other than the Today string leads to Workouts (3) here.
			if (PreferencesUtils.getStartupPage().equals(getString(R.string.startup_page_today)))
				selectItem(0);
			else
				selectItem(3);
		}
	}

	/**
	 * Treats the last fragment held by the manager as the current page. Any exception gives false:
	 * with no fragments get(-1) throws, and a fragment that is not a StartupPageFragment fails the
	 * cast; back then selects the startup page.
	 */
	private boolean isStartupPage() {
		try {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			StartupPageFragment fragment = (StartupPageFragment) fragments.get(fragments.size() - 1);
			return fragment.isStartupPage();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("MainActivity", "onDestroy");
		appOpen = false;
		NotificationManager nMgr = (NotificationManager) getSystemService
				(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		nMgr.cancelAll();
		stopRestTimerService();
		// A workout still running when the activity is destroyed is finished here.
		if (Workout.isInWorkout())
			Workout.finishWorkout();
		super.onDestroy();
	}

	private void initializeToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		// The home button shows the menu icon; taps on it reach drawerToggle in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void initializeDrawer() {
		drawer = (LinearLayout) findViewById(R.id.drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Row order must match the fragment and title arrays in selectItem and the cases in
		// onFloatingActionButtonPressed.
		ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		String today = getString(R.string.today);
		drawerItems.add(new DrawerItem(R.drawable.ic_today_black_24dp, today));
		String exercises = getString(R.string.exercises);
		drawerItems.add(new DrawerItem(R.drawable.ic_fitness_center_black_24dp, exercises));
		String history = getString(R.string.history);
		drawerItems.add(new DrawerItem(R.drawable.ic_history_black_24dp, history));
		String workouts = getString(R.string.workouts);
		drawerItems.add(new DrawerItem(R.drawable.ic_pool_black_24dp, workouts));
		String health = getString(R.string.health);
		drawerItems.add(new DrawerItem(R.drawable.ic_favorite_black_24dp, health));
		drawerList = (ListView) findViewById(R.id.drawerlist1);
		drawerList.setAdapter(new DrawerAdapter(this, drawerItems));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Registered as a drawer listener so the toggle tracks open and close; its icon state is
		// synced in onPostCreate.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_menu_white_24dp, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		// Runs after drawerList, its listener and drawerToggle are set, because selectItem uses
		// drawerList. A Workouts startup page selects 3; any other value selects Today (0).
		if (PreferencesUtils.getStartupPage().equals(getString(R.string.startup_page_workouts)))
			selectItem(3);
		else
			selectItem(0);
		// The second list holds actions rather than pages; DrawerList2ItemClickListener maps its
		// positions 0 to 4 in the order added below.
		ListView drawerList2 = (ListView) findViewById(R.id.drawerlist2);
		ArrayList<DrawerItem> drawerItems2 = new ArrayList<>();
		String backup = getString(R.string.import_export);
		drawerItems2.add(new DrawerItem(R.drawable.ic_backup_black_24dp, backup));
		String help = getString(R.string.help);
		drawerItems2.add(new DrawerItem(R.drawable.ic_help_outline_black_24dp, help));
		String sendFeedback = getString(R.string.send_feedback);
		drawerItems2.add(new DrawerItem(R.drawable.ic_send_black_24dp, sendFeedback));
		String rate = getString(R.string.rate_review);
		drawerItems2.add(new DrawerItem(R.drawable.ic_star_black_24dp, rate));
		String report = getString(R.string.report_bug);
		drawerItems2.add(new DrawerItem(R.drawable.ic_bug_24dp, report));
		drawerList2.setAdapter(new DrawerAdapter(this, drawerItems2));
		drawerList2.setOnItemClickListener(new DrawerList2ItemClickListener());
	}

	/**
	 * App Indexing action describing the main page.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("Main Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		// View action marked completed; getIndexApiAction is called for both start and end, so
		// both get equal actions.
		return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			// The page change runs 100 ms after the tap rather than inside the click callback; the
			// Handler posts to the looper of the calling thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectItem(position);
				}
			}, 100);
		}
	}

	/**
	 * Any position outside 0 to 4 throws an ArrayIndexOutOfBoundsException when the arrays are
	 * indexed.
	 */
	private void selectItem(int position) {
		drawerList.setSelection(position);
		// Must run before selectedTab is overwritten, so the controller gets old and new pages;
		// for example Today to Workouts calls onPageSelected(0, 3).
		fabController.onPageSelected(selectedTab, position);
		selectedTab = position;
		invalidateOptionsMenu();

		Fragment fragment;
		String[] titles;

		Fragment todayPage = new TodayPage();
		Fragment categoriesPage = new CategoriesPage();
		Fragment historyPage = new HistoryPage();
		Fragment workoutsPage = new WorkoutsPage();
		Fragment healthPage = new HealthPage();

		// All five pages are created but only the one at position is used; for example position 2
		// yields the HistoryPage.
		fragment = new Fragment[] { todayPage, categoriesPage, historyPage, workoutsPage, healthPage }[position];
		String todayTitle = getString(R.string.today);
		String exercisesTitle = getString(R.string.exercises);
		String historyTitle = getString(R.string.history);
		String workoutsTitle = getString(R.string.workouts);
		String healthTitle = getString(R.string.health);
		titles = new String[] {todayTitle, exercisesTitle, historyTitle, workoutsTitle, healthTitle};

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Replaces the page without adding to the back stack, so back navigation between pages is
		// handled only by onBackPressed.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerList.setItemChecked(position, true);
		setTitle(titles[position]);
		// Closes the left drawer panel once the new page is committed.
		drawerLayout.closeDrawer(drawer);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Page titles go to the support action bar set up in initializeToolbar.
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synchronize the state of the drawerToggle with the drawerLayout
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration on to the drawer toggle.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	private class DrawerList2ItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Intent intent = new Intent();
			switch(position) {
				case 0:
					// The class name is the package name followed by a string resource, so that
					// resource must complete the fully qualified activity name; the help and
					// settings intents follow the same rule.
					intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_backup));
					startActivity(intent);
					break;
				case 1:
					intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_help));
					startActivity(intent);
					break;
				case 2:
					// Opens a chooser for an email to support; the body leaves blank lines for the
					// user's text and then appends app version, Android release, SDK level, maker
					// and model.
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GymBuddy Feedback");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n" + "App Version: " +
							"25.7.28" + "\nAndroid Version: " +
							android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT +
							")\nDevice: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
					MainActivity.this.startActivity(Intent.createChooser(emailIntent, "Select Email Client"));
					break;
				case 3:
					// Opens the store listing for this package; when no app can handle the market
					// URI, a toast is shown instead of crashing.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(myAppLinkToMarket);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					// Same as feedback, with a bug report subject and a prompt before the device
					// details.
					final Intent reportIntent = new Intent(android.content.Intent.ACTION_SEND);
					reportIntent.setType("text/html");
					reportIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
					reportIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GymBuddy Bug/Crash Report");
					reportIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Thank you for taking the time to help improve Gym Buddy! Please provide a detailed description of the bug you've noticed or crash you're experiencing:\n\n\n\n" + "App Version: " +
							"25.7.28" + "\nAndroid Version: " +
							android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT +
							")\nDevice: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
					MainActivity.this.startActivity(Intent.createChooser(reportIntent, "Select Email Client"));
					break;
			}
		}
	}

	private void initializeDrawerViews() {
		// Tapping the user name opens the swap-user dialog, passing the activity_main string as
		// its second argument.
		findViewById(R.id.user_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CustomDialog().newInstance(CustomDialog.DIALOG_SWAP_USER, getString(R.string.activity_main)).show(getSupportFragmentManager(),
						"Swap User Dialog");
			}
		});
		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + getString(R.string.activity_settingsx));
				startActivity(intent);
			}
		});
	}

	private void updateUser() {
		// Called from onCreate and onResume, so the drawer header shows the current user.
		String user = PreferencesUtils.getCurrentUser();
		((TextView)findViewById(R.id.user_text)).setText(user);
	}

	@Override
	public void onFloatingActionButtonPressed() {
		// Action depends on the page shown: Today opens the exercise list activity, Exercises asks
		// for a new category, Workouts asks for a new workout, and History and Health do nothing.
		switch(selectedTab) {
			case 0: // Today Screen
				Intent intent = new Intent();
				CharSequence className = getPackageName() + getString(R.string.activity_categories_or_exercises_list);
				intent.setClassName(getPackageName(), className.toString());
				intent.putExtra("which", 0);
				startActivity(intent);
				break;
			case 1: // Exercises Screen
				new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_CATEGORY, null).show(getSupportFragmentManager(), "New Category Dialog");
				break;
			case 2: // History Screen

				break;
			case 3: // Workouts Screen
				new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_WORKOUT, null).show(getSupportFragmentManager(), "Add New Workout Dialog");
				break;
			case 4: // Health Screen

				break;
		}
	}

	public int getLayout() {
		return R.layout.activity_main;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The item starts hidden and shows only when the Spotify flag is on and either no token is
		// stored, so a tap starts setup, or the remote is connected; for example a stored token
		// with a null remote keeps it hidden.
		menu.findItem(R.id.action_music).setVisible(false);
		if (PreferencesUtils.getIsSpotifyEnabled()) {
			if (PreferencesUtils.getSpotifyAuthToken().equals(""))
				menu.findItem(R.id.action_music).setVisible(true);
			else
				menu.findItem(R.id.action_music).setVisible(GymBuddyApplication.getSpotifyAppRemote() != null
						&& GymBuddyApplication.getSpotifyAppRemote().isConnected());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps and opens or closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
			case R.id.action_music:
				// With Spotify as player and no network, a red snackbar appears and nothing else
				// happens.
				if (PreferencesUtils.getMusicPlayer().equals("Spotify") && !GeneralUtils.isNetworkAvailable()) {
					Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Spotify requires an internet connection", Snackbar.LENGTH_LONG);
					View snackView = snackbar.getView();
					snackView.setBackgroundResource(R.color.red);
					snackbar.show();
					return true;
				}
				DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
				// An open right drawer is closed; otherwise a connected remote shows the Spotify
				// popup and a missing or disconnected one starts setup.
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.closeDrawer(Gravity.RIGHT);
					return true;
				} else if (GymBuddyApplication.getSpotifyAppRemote() != null && GymBuddyApplication.getSpotifyAppRemote().isConnected())
					SpotifyPopup.newInstance().show(getSupportFragmentManager(), "spotify");
				else
					GymBuddyApplication.setupSpotify(this);
				return true;
			default:
				break;
		}
		return true;
	}

	/**
	 * Receives the billing binder asynchronously after bindService in onCreate.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Queries owned in-app products with billing API version 3; the null continuation
				// token requests the first page of results.
				Bundle itemBundle = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = itemBundle.getInt("RESPONSE_CODE");
				// 0 is the billing service's OK response
				if (response == 0) {
					// The item list and purchase data list are parallel: index i of the item list
					// names the product of purchase i.
					ArrayList<String> items = itemBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDatas = itemBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					// A fresh instance is created per query, then each owned product id is passed
					// to madePurchase.
					inAppPurchasesUtils = new InAppPurchasesUtils();

					for (int i = 0; i < purchaseDatas.size(); ++i) {
						String productId = items.get(i);

						inAppPurchasesUtils.madePurchase(productId);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private void checkFirstTime() {
		// Mode 0 is private to this app. On the first-time path pref_count is set to 1; otherwise
		// it grows by one per creation, so a stored 4 becomes 5.
		final SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", 0);
		if (preferences.getBoolean("first_time", true)) {
			preferences.edit().putInt("pref_count", 1).commit();
			new NewUserDialog().newInstance(NewUserDialog.DIALOG_FIRST_USER, getString(R.string.activity_main)).show(getSupportFragmentManager(),
					"First New User Dialog");
		} else {
			int prefCount = preferences.getInt("pref_count", 1);
			preferences.edit().putInt("pref_count", prefCount + 1).commit();
		}

		// Do a one-time check for old supersets format
		if (!PreferencesUtils.getPrivatePreferences().getBoolean("checked_old_supersets", false)) {
			// Each old row holds several exercise names separated by newlines; each name becomes
			// its own superset row with set count 1, group number cursor position plus 1, and
			// sequence from 1 upward, then the old row is deleted by _id.
			Cursor cursor = WorkoutsDBUtils.getAllSupersetsCursor();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String exercise = cursor.getString(cursor.getColumnIndexOrThrow("exercise"));
				int setCount = cursor.getInt(cursor.getColumnIndexOrThrow("number_sets"));
				String workout = cursor.getString(cursor.getColumnIndexOrThrow("workout"));
				String[] exercises = exercise.split("\\n");
				int sequence = 0;
				for (String singleExercise : exercises) {
					sequence++;
					// For example the row at position 0 for workout W holding Squat and Lunge
					// yields (W, Squat, 1, 1, 1) and (W, Lunge, 1, 1, 2).
					WorkoutsDBUtils.addSupersetExercise(workout, singleExercise, 1, cursor.getPosition() + 1, sequence);
				}
				WorkoutsDBUtils.deleteExerciseWithId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
				cursor.moveToNext();
			}
			cursor.close();
			// The flag is written only after the whole cursor is processed, so the migration runs
			// once.
			PreferencesUtils.getPrivatePreferences().edit().putBoolean("checked_old_supersets", true).commit();
		}

		// Recomputes the saved-set count and stores it on every creation.
		preferences.edit().putInt("set_count_shared", SetsDBUtils.calculateSavedSets()).commit();
	}

	private void stopRestTimerService() {
		Log.i("MainActivity", "stopRestTimerService");
		// Called from onDestroy so the rest timer service does not outlive the activity.
		stopService(new Intent(this, TimerService.class));
	}
}
