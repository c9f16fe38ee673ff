/*
 * Robolectric tests of the settings screen reached from MainActivity's drawer header and of the
 * help, feedback, rate and bug-report entries of the drawer's second list. Most tests open
 * settings through openSettings, which taps the header button and builds SettingsXActivity from
 * the intent MainActivity started, then drive preferences with performClick and choose, which
 * picks an entry of a list dialog by index. Every test starts with one stored user added in setup.
 * Results are checked both on screen, through summaries, dialogs and rows, and through the utility
 * classes that store them, so a change must keep the two in step.
 */
package rentarel.gymbuddy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.fragments.SettingsXFragment;
import rentarel.gymbuddy.fragments.WorkoutsPage;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.RestTimeUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void start() {
        PlayStoreHost.bindBilling();
        // The added user is the one the body-weight entry below is saved under.
        UsersUtils.addUser("Ann");
    }

    @Test
    public void eachListSettingShowsItsChoiceAndTheAppReadsIt() throws InterruptedException {
        // One body-weight entry gives the Health page a row whose unit and date format the end of
        // this test checks.
        BodyWeightDBUtils.saveWeight("Ann", "2019/01/06", "220");
        SettingsXFragment settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Before any change the unit setting shows the imperial choice.
        assertEquals("Imperial (US)", settings.findPreference(PreferencesUtils.SETTING_UNIT).getSummary());
        // Walks every list setting on the screen and picks its last entry, so each summary must
        // follow its chosen entry; the key is the assert message so a failure names the setting.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof ListPreference) {
                ListPreference list = (ListPreference) screen.getPreference(i);
                int last = list.getEntries().length - 1;
                choose(settings, list.getKey(), last);
                assertEquals(list.getKey(), list.getEntries()[last], list.getSummary());
            }
        }
        // Last entries mean metric units and the week start value 7 as the app stores them.
        assertEquals(UnitSystem.Metric, PreferencesUtils.getUnitSystem());
        assertEquals("7", PreferencesUtils.getWeekStartDay());

        // The next start opens on the chosen startup page; the Health page shows kg and the date format.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picking the last startup entry makes the next launch open on the Workouts page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WorkoutsPage);
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Position 4 of the first drawer list opens the page holding the body-weight list.
        pages.performItemClick(pages.getAdapter().getView(4, null, pages), 4, 4);
        ListView weights = null;
        // Polls up to 200 times until the list has at least one row, letting the page's loading
        // finish between looper idles.
        for (int i = 0; i < 200 && (weights == null || weights.getAdapter() == null || weights.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            weights = main.findViewById(R.id.bodyweight_list);
        }
        TextView row = (TextView) weights.getAdapter().getView(0, null, weights).findViewById(R.id.list_item_bodyweight_weight);
        // Once units are metric the weight shows with a kg suffix; the full text is the assert
        // message.
        assertTrue(row.getText().toString(), row.getText().toString().endsWith(" kg"));
        // The date is shown in the format picked as the last date-format entry.
        assertEquals("Sun, Jan 6 2019", ((TextView) weights.getAdapter().getView(0, null, weights)
                .findViewById(R.id.list_item_bodyweight_date)).getText().toString());
    }

    @Test
    public void nightModeSchedulesARestartThatOpensTheDarkTheme() {
        SettingsXFragment settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The current security manager is kept so the finally block can restore it whatever the
        // click does.
        SecurityManager before = System.getSecurityManager();
        // A manager whose checkPermission allows everything but whose checkExit throws turns the
        // app's exit call into an exception carrying the status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is put in the message so the assert below can check it.
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            // Toggling night mode ends in a process exit; the catch records the exception's
            // message.
            settings.findPreference(PreferencesUtils.SETTING_NIGHT_MODE).performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        // Status 0 must have been requested; null here would mean no exit was attempted.
        assertEquals("exit 0", exit);

        AlarmManager alarms = (AlarmManager) settings.getActivity().getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm the app set before exiting, and its pending intent holds the
        // relaunch intent.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        Intent relaunch = shadowOf(restart.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Building MainActivity from that intent shows the relaunch applies the dark theme.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(R.style.DrawerActivityThemeDark, next.getThemeResId());
    }

    @Test
    public void defaultRestTimeIsEditedInTheTimerDialogAndUsedByTheTimer() {
        SettingsXFragment settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With nothing stored the default rest time is 30 seconds, and its summary adds the
        // seconds unit.
        assertEquals(30, PreferencesUtils.getDefaultRestTime());
        assertEquals("30 " + settings.getString(R.string.seconds),
                settings.findPreference(PreferencesUtils.SETTING_REST_TIME).getSummary());
        // Index 3 of the timer increment list sets the step the plus button adds; two taps move
        // 00:30 to 01:30, so the step is 30 seconds.
        choose(settings, PreferencesUtils.SETTING_TIMER_INCREMENT, 3);

        settings.findPreference(PreferencesUtils.SETTING_REST_TIME).performClick();
        // The rest-time dialog is a framework AlertDialog, not the AndroidX one the list settings
        // use, so the cast and button constant differ.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText time = dialog.findViewById(R.id.dialog_timer_input);
        assertEquals("00:30", time.getText().toString());
        dialog.findViewById(R.id.timer_increment).performClick();
        dialog.findViewById(R.id.timer_increment).performClick();
        assertEquals("01:30", time.getText().toString());
        // Saving stores 90 seconds; the summary then shows the bare number, without the unit shown
        // at first.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90, PreferencesUtils.getDefaultRestTime());
        assertEquals("90", settings.findPreference(PreferencesUtils.SETTING_REST_TIME).getSummary());

        // A cleared field is refused by plus and save, and the stored time stays.
        settings.findPreference(PreferencesUtils.SETTING_REST_TIME).performClick();
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_timer_input)).setText("");
        // An empty field makes plus show the invalid toast and change nothing.
        dialog.findViewById(R.id.timer_increment).performClick();
        assertEquals(settings.getString(R.string.invalid), ShadowToast.getTextOfLatestToast());
        // Save on the empty field stores nothing, so 90 stays.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(90, PreferencesUtils.getDefaultRestTime());
    }

    @Test
    public void settingsClosedAndOpenedAgainShowANewCalendarStartDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first settings screen is built and torn down, keeping its fragment to show later that
        // it is not the one reused.
        main.findViewById(R.id.settings).performClick();
        ActivityController<SettingsXActivity> first = Robolectric.buildActivity(SettingsXActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Fragment closed = first.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Pausing, stopping and destroying closes the first screen as leaving it would.
        first.pause().stop().destroy();
        // The second opening builds a new settings activity from another tap on the same
        // MainActivity.
        SettingsXFragment settings = openSettings(main);
        // Index 1 of the calendar start day list must appear as the summary on the new screen.
        choose(settings, PreferencesUtils.SETTING_CALENDER_START_DAY, 1);
        assertEquals(settings.getResources().getStringArray(R.array.calendar_start_day_entries)[1],
                settings.findPreference(PreferencesUtils.SETTING_CALENDER_START_DAY).getSummary());
        // The closed screen's fragment is no longer added, so the new choice was shown by a fresh
        // fragment.
        assertFalse(closed.isAdded());
    }

    @Test
    public void restTimeByRepsRowsStoreAndShowTheChosenTime() {
        SettingsXFragment settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        settings.findPreference(PreferencesUtils.SETTING_REST_TIME_BY_REPS).performClick();
        // The per-reps setting starts RestTimeActivity, which the test builds from that intent.
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        RestTimeActivity restTimes = Robolectric.buildActivity(RestTimeActivity.class, intent).setup().get();
        RecyclerView rows = restTimes.findViewById(R.id.rest_time_recycler_view);
        // There are fifteen rows; position 4 is the row for five reps, which shows its 60-second
        // time as 01:00.
        assertEquals(15, rows.getAdapter().getItemCount());
        TextView fiveReps = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.list_item_rest_time_time);
        assertEquals("01:00", fiveReps.getText().toString());

        fiveReps.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_timer_input)).setText("2:15");
        // Input typed as 2:15 is saved as 135 seconds, 2 × 60 + 15.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The row keeps the text as typed, while the dialog opened again pads it to 02:15.
        assertEquals("2:15", fiveReps.getText().toString());
        fiveReps.performClick();
        assertEquals("02:15", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_timer_input)).getText().toString());
        // Only the five-rep time changes; six reps keeps 60 seconds.
        assertEquals(135, RestTimeUtils.getRestTimeForReps(5));
        assertEquals(60, RestTimeUtils.getRestTimeForReps(6));

        // A cleared field is refused by plus and save, and the stored time stays.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.dialog_timer_input)).setText("");
        // With the field cleared, plus and save both leave the stored 135 seconds in place.
        again.findViewById(R.id.timer_increment).performClick();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(135, RestTimeUtils.getRestTimeForReps(5));
    }

    @Test
    public void clearExerciseRestTimesOnlyAfterConfirmation() {
        // An exercise with a stored rest time of 120 seconds gives the clear action something to
        // remove.
        ExercisesDBUtils.addNewExercise("My Row", "Back", "weight&reps");
        ExercisesDBUtils.setDefaultRestTimeForExercise("My Row", 120);
        SettingsXFragment settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());

        settings.findPreference(PreferencesUtils.SETTING_CLEAR_ALL_EXERCISE_REST_TIMES).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the confirmation keeps the 120 seconds.
        assertEquals(120, ExercisesDBUtils.getDefaultRestTimeForExercise("My Row"));
        settings.findPreference(PreferencesUtils.SETTING_CLEAR_ALL_EXERCISE_REST_TIMES).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming resets the exercise's rest time to 0.
        assertEquals(0, ExercisesDBUtils.getDefaultRestTimeForExercise("My Row"));
    }

    @Test
    public void helpShowsEachTopicFromTheAssetsAndMoreHelpWritesAnEmail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 of the second drawer list starts the help screen, built here from the intent
        // drawerList2 returns.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, drawerList2(main, 1)).setup().get();
        Spinner topics = help.findViewById(R.id.help_spinner);
        // Eleven topics; each selected one must load text longer than 40 characters that is not
        // the message shown when a help page fails to load.
        assertEquals(11, topics.getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            topics.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            String text = ((TextView) help.findViewById(R.id.help_text)).getText().toString();
            assertTrue(topics.getAdapter().getItem(i) + ": " + text, text.length() > 40
                    && !text.equals(help.getString(R.string.error_loading_help_page)));
        }
        // After the loop the last topic is shown, and its text begins with Music.
        assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("Music"));

        help.findViewById(R.id.more_help).performClick();
        // More help starts a chooser whose wrapped intent is a send-email intent to the support
        // address with the app version in the body.
        Intent email = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("help@support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 25.7.28"));
    }

    @Test
    public void feedbackRateAndBugReportBuildTheirIntents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 2 is feedback: a chooser around an email whose body includes the Android
        // version.
        Intent feedback = drawerList2(main, 2);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GymBuddy Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version: "));

        // Position 3 opens the app's store page through a view intent.
        Intent rate = drawerList2(main, 3);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=rentarel.gymbuddy", rate.getDataString());

        // Position 4 is the bug report, again a chooser whose wrapped email has its own subject
        // and address.
        Intent report = drawerList2(main, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GymBuddy Bug/Crash Report", report.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@mail.example", report.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** Taps the drawer header's settings button and opens the screen it starts. */
    static SettingsXFragment openSettings(MainActivity main) {
        // Under Robolectric the tap only records the started intent, so the settings activity is
        // built from it by hand; SpotifyTest reuses this helper.
        main.findViewById(R.id.settings).performClick();
        SettingsXActivity activity = Robolectric.buildActivity(SettingsXActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling lets posted work finish before the fragment is looked up in the container.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsXFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps a list setting and picks the entry at index in its dialog. */
    private static void choose(SettingsXFragment settings, String key, int index) {
        settings.findPreference(key).performClick();
        // Idling lets the list dialog show so it is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // List settings open an AndroidX AlertDialog, whose list view holds the entries.
        ListView entries = ((AlertDialog) dialog).getListView();
        entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
        // Idling again lets the choice be stored and the summary refreshed before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the drawer's second list and returns the intent it starts. */
    private static Intent drawerList2(MainActivity main, int position) {
        // Returns null if the tap starts no activity.
        ListView list = main.findViewById(R.id.drawerlist2);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }
}
