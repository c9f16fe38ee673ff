/*
 * Drives the Health page of MainActivity under Robolectric. Body weight and body fat are entered,
 * stepped with arrow buttons, saved, listed with their change, charted over date ranges, edited,
 * moved to other dates and deleted. openHealth creates the first user, Ann, and opens drawer item
 * 4; openBodyFat then selects the second tab. The page's loaders and tasks run on the AsyncTask
 * pool, so settle advances the main looper and waits for that pool to go quiet after every action
 * whose result is read. Helpers read list rows through the adapter, work the long-press menu and
 * the date picker by position, and read chart data by reflection.
 */
package rentarel.gymbuddy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import rentarel.gymbuddy.PlayStoreHost;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

/** Health page (drawer item 4): body weight and body fat tabs, as a new user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

    /**
     * Set by openHealth. tab, pickDate and the string lookups for toasts all need it, so every
     * test opens the page first.
     */
    private MainActivity main;

    @Before
    public void bindBilling() {
        // JUnit runs this before each test, so billing is bound before MainActivity is built.
        PlayStoreHost.bindBilling();
    }

    /** First start as user Ann, then the drawer's Health item; returns the weight tab's view. */
    private View openHealth() {
        // No user exists yet, so setup ends with the name dialog. Saving Ann starts a relaunch
        // intent, which newIntent hands to the same controller.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_single_input_edittext)).setText("Ann");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        c.newIntent(shadowOf(main).getNextStartedActivity());
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Drawer item 4 is the Health page. settle lets its tabs attach and load before the weight
        // tab is looked up.
        pages.performItemClick(pages.getAdapter().getView(4, null, pages), 4, 4);
        settle();
        return tab(BodyWeightTab.class);
    }

    private View tab(Class<? extends Fragment> type) {
        // The Health page sits in content_frame, and its tabs are child fragments. The first child
        // of the wanted class supplies the view, and null is returned when no such child is
        // attached.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : page.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    /** Runs posted delays and waits for the loaders' and tasks' background threads to come back. */
    static void settle() {
        // Each round idles 200 ms of looper time. The method returns only from the ninth round on
        // (i >= 8), once no pool thread is active and the looper is idle; otherwise it gives up
        // silently after 1000 rounds.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (i >= 8 && background.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
                return;
            try {
                // The real sleep gives background threads time to finish and post back. An
                // interrupt only ends this sleep early.
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static String daysAgo(int days) {
        // Steps back from today by whole days, so the month and year roll back as needed. Calendar
        // months are 0-based, hence the +1; both month and day are zero-padded to two digits.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(View tab, int listId, int position) {
        ListView list = tab.findViewById(listId);
        // A null convertView makes the adapter bind a fresh row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    /** The view of row from, bound again to row to as a scrolled list reuses it. */
    private static View reused(View tab, int listId, int from, int to) {
        ListView list = tab.findViewById(listId);
        // Passing a row already bound to from as the convertView checks that binding it to to
        // overwrites every field that from set.
        return list.getAdapter().getView(to, row(tab, listId, from), list);
    }

    /** Long-presses a list row and picks one of edit value (0), edit date (1), delete (2). */
    private void longPress(View tab, int listId, int position, int choice) {
        row(tab, listId, position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks with a null view; choice serves as both position and id.
        menu.getListView().performItemClick(null, choice, choice);
        settle();
    }

    /** Picks a date in the date picker stand-in and presses OK. */
    private void pickDate(String date) {
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
        // The picker's root holds the DatePicker as child 0 and a button row as child 1, whose
        // second child confirms. Date gives a 1-based month while DatePicker takes a 0-based one,
        // hence the -1.
        ViewGroup view = (ViewGroup) picker.getView();
        ((DatePicker) view.getChildAt(0)).updateDate(Date.getYear(date), Date.getMonth(date) - 1, Date.getDayOfMonth(date));
        ((ViewGroup) view.getChildAt(1)).getChildAt(1).performClick();
        settle();
    }

    private static int points(View tab, int chartId, int buttonId) {
        // Pressing the range button redraws the chart for that span. The count is the number of
        // entries in its single data set, read from the chart's data field by reflection.
        tab.findViewById(buttonId).performClick();
        LineData data = ReflectionHelpers.getField((LineChart) tab.findViewById(chartId), "data");
        return data.getDataSet().getEntries().size();
    }

    @Test
    public void weightsOverSeveralDatesAreListedWithTheirChangeAndCharted() {
        View tab = openHealth();
        // A new user defaults to pounds.
        assertEquals("lbs", text(tab, R.id.bodyweight_unit));
        EditText input = tab.findViewById(R.id.bodyweight_input);
        input.setText("180");
        // From 180, one right and two left presses give 179.9, so each press steps by 0.1.
        tab.findViewById(R.id.button_right_bodyweight).performClick();
        tab.findViewById(R.id.button_left_bodyweight).performClick();
        tab.findViewById(R.id.button_left_bodyweight).performClick();
        assertEquals("179.9", input.getText().toString());
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        settle();
        // card1, the input card, hides once today has an entry.
        assertEquals(View.GONE, tab.findViewById(R.id.card1).getVisibility());

        // Today's entry moved back two years, then again for 40 days ago; each time today is free.
        String[] dates = {daysAgo(800), daysAgo(40), daysAgo(3)};
        String[] weights = {"190", "185.5", "182.4"};
        for (int i = 0; i < dates.length; i++) {
            // Row 0 is today's entry, since the list is newest first, and choice 1 moves it to
            // another date.
            longPress(tab, R.id.bodyweight_list, 0, 1);
            pickDate(dates[i]);
            assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
            input.setText(weights[i]);
            tab.findViewById(R.id.button_save_bodyweight).performClick();
            settle();
        }
        ListView list = tab.findViewById(R.id.bodyweight_list);
        // Four entries, newest first: 182.4 today, 185.5 three days ago, 190 forty days ago and
        // 179.9 eight hundred days ago.
        assertEquals(4, list.getAdapter().getCount());
        View newest = row(tab, R.id.bodyweight_list, 0);
        assertEquals(Date.savedToDisplay(Date.getDate()), text(newest, R.id.list_item_bodyweight_date));
        assertEquals("182.4 lbs", text(newest, R.id.list_item_bodyweight_weight));
        // The change is against the next older entry: 182.4 - 185.5 = -3.1. Row 2 gives 190 -
        // 179.9 = +10.1, and the oldest row has nothing to compare with.
        assertEquals("-3.1", text(newest, R.id.list_item_bodyweight_change));
        assertEquals("+10.1", text(row(tab, R.id.bodyweight_list, 2), R.id.list_item_bodyweight_change));
        assertEquals("", text(row(tab, R.id.bodyweight_list, 3), R.id.list_item_bodyweight_change));
        // Row 0's view, bound again to row 3, must lose its -3.1, which would stay on if the
        // oldest row left the change text unset.
        assertEquals("", text(reused(tab, R.id.bodyweight_list, 0, 3), R.id.list_item_bodyweight_change));

        // One month covers today and three days ago (2 points). Three months up to one year add
        // the entry forty days ago (3), and only "all" reaches the entry eight hundred days ago
        // (4).
        assertEquals(2, points(tab, R.id.bodyweight_chart, R.id.graph_one_month));
        assertEquals(3, points(tab, R.id.bodyweight_chart, R.id.graph_three_months));
        assertEquals(3, points(tab, R.id.bodyweight_chart, R.id.graph_six_month));
        assertEquals(3, points(tab, R.id.bodyweight_chart, R.id.graph_one_year));
        assertEquals(4, points(tab, R.id.bodyweight_chart, R.id.graph_all));
    }

    @Test
    public void metricWeightIsStoredInPoundsAndCanBeEditedMovedAndDeleted() {
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        View tab = openHealth();
        assertEquals("kg", text(tab, R.id.bodyweight_unit));
        ((EditText) tab.findViewById(R.id.bodyweight_input)).setText("80");
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        settle();
        // 80 kg is stored in pounds with two decimals, 176.37, yet it is listed and charted back
        // in kilograms.
        assertEquals("176.37", BodyWeightDBUtils.getWeightForUserOnDate("Ann", Date.getDate()));
        assertEquals("80.0 kg", text(row(tab, R.id.bodyweight_list, 0), R.id.list_item_bodyweight_weight));
        LineData chart = ReflectionHelpers.getField(tab.findViewById(R.id.bodyweight_chart), "data");
        assertEquals(80.0f, chart.getDataSet().getEntries().get(0).getY(), 0.001f);

        longPress(tab, R.id.bodyweight_list, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText value = edit.findViewById(R.id.dialog_bodyweight_edittext);
        // The edit dialog shows the stored value converted back to kilograms with one decimal.
        assertEquals("80.0", value.getText().toString());
        value.setText("81");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // 81 kg is stored as 178.57 lb.
        assertEquals("178.57", BodyWeightDBUtils.getWeightForUserOnDate("Ann", Date.getDate()));
        assertEquals("81.0 kg", text(row(tab, R.id.bodyweight_list, 0), R.id.list_item_bodyweight_weight));

        // A second entry yesterday; moving today's onto that date is refused.
        longPress(tab, R.id.bodyweight_list, 0, 1);
        pickDate(daysAgo(1));
        ((EditText) tab.findViewById(R.id.bodyweight_input)).setText("82");
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        settle();
        longPress(tab, R.id.bodyweight_list, 0, 1);
        pickDate(daysAgo(1));
        assertEquals(main.getString(R.string.already_entry_on_date), ShadowToast.getTextOfLatestToast());
        // After the refused move, today still holds 82 kg (180.78 lb), and its change against
        // yesterday's 81 is +1.0.
        assertEquals("180.78", BodyWeightDBUtils.getWeightForUserOnDate("Ann", Date.getDate()));
        assertEquals("+1.0", text(row(tab, R.id.bodyweight_list, 0), R.id.list_item_bodyweight_change));

        // The input shows while today has no entry, whichever entry is deleted.
        longPress(tab, R.id.bodyweight_list, 1, 2);
        // Row 1 is yesterday's entry. Deleting it leaves today's, so the input card stays hidden.
        assertNull(BodyWeightDBUtils.getWeightForUserOnDate("Ann", daysAgo(1)));
        assertEquals(View.GONE, tab.findViewById(R.id.card1).getVisibility());
        longPress(tab, R.id.bodyweight_list, 0, 1);
        pickDate(daysAgo(2));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
        longPress(tab, R.id.bodyweight_list, 0, 2);
        // Deleting the last entry empties the list, and the card stays visible because today has
        // no entry.
        assertEquals(0, ((ListView) tab.findViewById(R.id.bodyweight_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
    }

    private View openBodyFat() {
        openHealth();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        settle();
        // Tab 1 is body fat; the pager must have followed the tab selection.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        return tab(BodyFatTab.class);
    }

    /** Opens the calculator from the tab, fills the fields given (id, text) and presses Calculate. */
    private android.app.AlertDialog calculate(View tab, boolean female, Object... fields) {
        tab.findViewById(R.id.button_calc_bodyfat).performClick();
        settle();
        // The calculator is a framework DialogFragment tagged "bodyfat", so it is found through
        // getFragmentManager rather than the support manager.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((android.app.DialogFragment)
                main.getFragmentManager().findFragmentByTag("bodyfat")).getDialog();
        dialog.findViewById(female ? R.id.female : R.id.male).performClick();
        // fields alternates an Integer view id and a String text. An odd count or other types
        // throw.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return dialog;
    }

    @Test
    public void bodyFatIsSavedListedMovedEditedAndDeleted() {
        View tab = openBodyFat();
        EditText input = tab.findViewById(R.id.bodyfat_input);
        input.setText("");
        // A right press on an empty field still leaves no valid value, so saving shows
        // enter_valid_bf and the card stays visible.
        tab.findViewById(R.id.button_right_bodyfat).performClick();
        tab.findViewById(R.id.button_save_bodyfat).performClick();
        settle();
        assertEquals(main.getString(R.string.enter_valid_bf), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
        // The comma is read as a decimal point: 20.0, up, up, down gives 20.1.
        input.setText("20,0");
        tab.findViewById(R.id.button_right_bodyfat).performClick();
        tab.findViewById(R.id.button_right_bodyfat).performClick();
        tab.findViewById(R.id.button_left_bodyfat).performClick();
        assertEquals("20.1", input.getText().toString());
        tab.findViewById(R.id.button_save_bodyfat).performClick();
        settle();
        assertEquals(View.GONE, tab.findViewById(R.id.card1).getVisibility());

        // Today's 20.1 moves ten days back, and 18.5 is then saved for today, giving a change of
        // 18.5 - 20.1 = -1.6.
        longPress(tab, R.id.bodyfat_list, 0, 1);
        pickDate(daysAgo(10));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
        input.setText("18.5");
        tab.findViewById(R.id.button_save_bodyfat).performClick();
        settle();
        assertEquals("18.5%", text(row(tab, R.id.bodyfat_list, 0), R.id.list_item_bodyweight_weight));
        assertEquals("-1.6", text(row(tab, R.id.bodyfat_list, 0), R.id.list_item_bodyweight_change));
        assertEquals("", text(reused(tab, R.id.bodyfat_list, 0, 1), R.id.list_item_bodyweight_change));
        // Both entries fall within one month.
        assertEquals(2, points(tab, R.id.bodyfat_chart, R.id.graph_one_month));

        // Row 1, the entry ten days back, is edited to 17.5 and then to an empty value. The empty
        // edit must leave 17.5 in place.
        for (String typed : new String[]{"17.5", ""}) {
            longPress(tab, R.id.bodyfat_list, 1, 0);
            AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.dialog_bodyweight_edittext)).setText(typed);
            edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals("17.5", BodyFatDBUtils.getBodyFatForUserOnDate("Ann", daysAgo(10)));
        // Today's change is now 18.5 - 17.5 = +1.0.
        assertEquals("+1.0", text(row(tab, R.id.bodyfat_list, 0), R.id.list_item_bodyweight_change));

        longPress(tab, R.id.bodyfat_list, 0, 1);
        // That date already holds 17.5, so moving today's entry onto it is refused.
        pickDate(daysAgo(10));
        assertEquals(main.getString(R.string.already_entry_on_date), ShadowToast.getTextOfLatestToast());
        longPress(tab, R.id.bodyfat_list, 1, 2);
        // Deleting the older entry leaves only today's, so the card stays hidden.
        assertEquals(1, ((ListView) tab.findViewById(R.id.bodyfat_list)).getAdapter().getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.card1).getVisibility());
    }

    @Test
    public void calculatorFillsTheBodyFatFieldInEitherUnitSystem() {
        View tab = openBodyFat();
        EditText input = tab.findViewById(R.id.bodyfat_input);
        // Male, in pounds and inches: weight 180 and waist 34 give 17.7. This only fills the input
        // field; nothing is saved until Save is pressed.
        calculate(tab, false, R.id.bodyfat_weight, "180", R.id.bodyfat_waist, "34");
        assertEquals("17.7", input.getText().toString());
        assertNull(BodyFatDBUtils.getBodyFatForUserOnDate("Ann", Date.getDate()));

        // A zero weight or a missing measurement keeps the dialog open with a warning.
        android.app.AlertDialog zero = calculate(tab, false, R.id.bodyfat_weight, "0", R.id.bodyfat_waist, "34");
        assertEquals(true, zero.isShowing());
        assertEquals("17.7", input.getText().toString());
        zero.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // The female case needs more than weight and waist, so the toast shows bodyfat_invalid and
        // the dialog stays open.
        android.app.AlertDialog dialog = calculate(tab, true, R.id.bodyfat_weight, "60", R.id.bodyfat_waist, "70");
        assertEquals(main.getString(R.string.bodyfat_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(true, dialog.isShowing());
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();

        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        // In metric, the female case with wrist, hip and forearm filled gives 25.8.
        calculate(tab, true, R.id.bodyfat_weight, "60", R.id.bodyfat_waist, "70",
                R.id.bodyfat_wrist, "15", R.id.bodyfat_hip, "95", R.id.bodyfat_forearm, "24");
        assertEquals("25.8", input.getText().toString());
        tab.findViewById(R.id.button_save_bodyfat).performClick();
        // The value is read back straight after Save, with no settle in between.
        assertEquals("25.8", BodyFatDBUtils.getBodyFatForUserOnDate("Ann", Date.getDate()));
    }

    @Test
    public void leavingTheHealthPageTakesItsTabsAlong() {
        View tab = openHealth();
        ((EditText) tab.findViewById(R.id.bodyweight_input)).setText("180");
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        ListView pages = main.findViewById(R.id.drawerlist1);
        // Drawer item 0 leaves the Health page.
        pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
        settle();
        // The activity's fragment manager holds only the page that replaced Health.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // A weight arriving while the page is away (as from an import) is there on return.
        BodyWeightDBUtils.saveWeight("Ann", daysAgo(1), "181");
        settle();
        pages.performItemClick(pages.getAdapter().getView(4, null, pages), 4, 4);
        settle();
        // Today's 180 and yesterday's 181, saved while the page was away, are both listed.
        assertEquals(2, ((ListView) tab(BodyWeightTab.class).findViewById(R.id.bodyweight_list)).getAdapter().getCount());

        // Left before the page or its tabs show, nothing keeps waiting for them.
        for (int wait : new int[] {50, 600}) {
            pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
            settle();
            pages.performItemClick(pages.getAdapter().getView(4, null, pages), 4, 4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
            pages.performItemClick(pages.getAdapter().getView(0, null, pages), 0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After leaving, and one more second of looper time, no task is scheduled later than
            // now. The 50 ms wait leaves early in loading, and the 600 ms wait leaves later in it.
            assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
        }
    }

    @Test
    public void weightWithACommaIsReadAsADecimalAndAnEmptyOneIsRefused() {
        PreferencesUtils.setUnitSystem(UnitSystem.Metric);
        View tab = openHealth();
        EditText input = tab.findViewById(R.id.bodyweight_input);
        input.setText("");
        // A right press on an empty field still leaves no valid weight, so saving shows
        // invalid_weight and the card stays visible.
        tab.findViewById(R.id.button_right_bodyweight).performClick();
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        settle();
        assertEquals(main.getString(R.string.invalid_weight), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card1).getVisibility());
        input.setText("80,5");
        tab.findViewById(R.id.button_save_bodyweight).performClick();
        settle();
        // "80,5" is read as 80.5.
        assertEquals("80.5 kg", text(row(tab, R.id.bodyweight_list, 0), R.id.list_item_bodyweight_weight));

        for (String typed : new String[]{"81,5", ""}) {
            longPress(tab, R.id.bodyweight_list, 0, 0);
            AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.dialog_bodyweight_edittext)).setText(typed);
            edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        // The edit to "81,5" is applied, and the following empty edit is refused, so 81.5 kg
        // remains.
        assertEquals("81.5 kg", text(row(tab, R.id.bodyweight_list, 0), R.id.list_item_bodyweight_weight));
    }
}
