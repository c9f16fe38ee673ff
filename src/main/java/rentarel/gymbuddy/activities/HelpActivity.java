/*
 * Shows help topics: a spinner lists eleven topic titles, and choosing one renders the matching
 * HTML asset text below it. onCreate applies the theme and inflates the layout. init then wires
 * the "more help" email link, loads every asset into texts by index and attaches the spinner
 * listener, and onCreate finally reports a screen view to the analytics tracker. The spinner
 * titles and texts share positions, so both arrays must keep the same order and length.
 */
package rentarel.gymbuddy.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.ThemeUtils;

/** 
 * the help activity
 * gets a number in the intent;
 * the help always opens on the first item
 * 
 *
 */ 
public class HelpActivity extends AppCompatActivity {

	public static final int START_BACKUP = 0;
	
	/**
	 * the intent data
	 */
	public static final String START_ITEM = "item";
		
	/**
	 * Help page bodies indexed like the spinner titles; initTexts fills them once before the
	 * listener is attached, so a selection can never read an unfilled slot.
	 */
	String[] texts;
	
	/**
	 * Target of the selection listener; it is assigned in init before the listener is set, so it
	 * is non-null whenever a selection fires.
	 */
	TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView, so the inflated views use the chosen theme.
		setTheme(ThemeUtils.getTheme());
		
		// display the UI
		setContentView(R.layout.activity_help);
		
		// init looks views up by id, so it must run after setContentView.
		init();

		// send the analytics data
		// Get tracker.
		Tracker t = ((GymBuddyApplication) getApplication()).getDefaultTracker();

		// Set screen name.
		t.setScreenName("HelpActivity");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void init() {
		
		initMoreHelp();
		
		// the help options
		Spinner spinner = (Spinner) findViewById(R.id.help_spinner);

		// array for spinner options
		String[] spinnerArray = new String[] {
				getString(R.string.help_auto_backup),getString(R.string.help_backup_drive),getString(R.string.help_backup_file),getString(R.string.import_export),getString(R.string.workouts),getString(R.string.users),
				getString(R.string.categories),getString(R.string.exercises),
				getString(R.string.Sets),
				"Date",getString(R.string.music)
		        };
		
		// Eleven slots, one per spinner title; initTexts fills every index from 0 to 10.
		texts = new String[11];
		initTexts();
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		spinner.setAdapter(adapter);
		
		Intent intent = getIntent();
		// A missing extra defaults to START_BACKUP, which is 0.
		int number = intent.getIntExtra(START_ITEM, START_BACKUP);
		
		// Any non-negative number, for example 3, selects position 0; a negative number leaves the
		// spinner at its default position.
		if (number >= 0) {
			spinner.setSelection(0);
		}
		
		text = (TextView) findViewById(R.id.help_text);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// position indexes texts directly, so choosing the fourth title (position 3) renders
			// the ImportHelp asset as HTML.
			@SuppressWarnings("deprecation")
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View selectedItemView, int position, long id) {
				
				// set the text to show the correct item
				text.setText(Html.fromHtml(texts[position]));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});
	}
	
	/**
	 * Reads each asset by file name in spinner order; for example, index 9 pairs the literal
	 * "Date" title with the "Date" asset.
	 */
	private void initTexts() {
		
		// get all the data
		texts[0] = getText("AutoBackupHelp");
		texts[1] = getText("BackupToDriveHelp");
		texts[2] = getText("BackupToFileHelp");
		texts[3] = getText("ImportHelp");
		texts[4] = getText("WorkoutsHelp");
		texts[5] = getText("UsersHelp");
		texts[6] = getText("CategoriesHelp");
		texts[7] = getText("ExercisesHelp");
		texts[8] = getText("SetsHelp");
		texts[9] = getText("Date");
		texts[10] = getText("MusicHelp");
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it with the platform
	 * default charset. Any IOException while opening or reading returns the localized error text
	 * instead, so no slot in texts is left null.
	 */
	private String getText(String location) {
		
		// get input stream
		try {
		    InputStream ims = getAssets().open(location);        
		      
		    // read from stream
		    int size = ims.available();
		    byte[] buffer = new byte[size];
		    ims.read(buffer);
		    ims.close();
		      
		    // return the asset's content
		    return new String(buffer);
		} catch (IOException ex) {
			return getString(R.string.error_loading_help_page);
		}  
	}
	
	/**
	 * initialize the 'more help' section
	 */
	private void initMoreHelp() {
		TextView moreHelp = (TextView) findViewById(R.id.more_help);
		
		// The more_help string is rendered as HTML markup.
		moreHelp.setText(Html.fromHtml(getString(R.string.more_help)));
		moreHelp.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
			 
				// Builds a send intent addressed to the support mailbox. The body starts with
				// blank lines, followed by the app version, the Android release and SDK level, and
				// the device maker and model.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{ "help@support.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "GymBuddy Help");
				i.putExtra(Intent.EXTRA_TEXT   , "\n\n\n\n"
						+
						"App Version: 25.7.28" +
						"\n" +
						"Android Version: " + Build.VERSION.RELEASE  + " (" + Build.VERSION.SDK_INT + ")" +
						"\n" +
						"Device: " + Build.MANUFACTURER + " " + Build.MODEL);
				// The chooser lets the user pick which app sends the message.
				startActivity(Intent.createChooser(i, "Send Email"));
			}
		});
	}
}
