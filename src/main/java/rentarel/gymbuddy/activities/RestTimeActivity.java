/*
 * Lists the rest-time entries from RestTimeUtils in a vertical RecyclerView, under a toolbar whose
 * up arrow closes the screen. onCreate lets the base activity run first, then sets up the toolbar
 * and the list. RestTimeAdapter receives both the sorted keys and the full map.
 */
package rentarel.gymbuddy.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.adapters.RestTimeAdapter;
import rentarel.gymbuddy.utilities.RestTimeUtils;

public class RestTimeActivity extends BaseActivity {

    private RestTimeAdapter adapter;
    private RecyclerView recyclerView;
    private HashMap<Integer, Integer> restTimesMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeToolbar();
        initializeList();
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The title is set on the toolbar itself before the toolbar becomes the support action
        // bar.
        toolbar.setTitle(getString(R.string.title_activity_rest_time));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_24dp);
        //noinspection ConstantConditions
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initializeList() {
        recyclerView = (RecyclerView) findViewById(R.id.rest_time_recycler_view);
        restTimesMap = RestTimeUtils.getRestTimeMap();
        // The keys are copied and sorted ascending, because HashMap iteration gives no order. For
        // example, keys {90, 30, 60} give rows 30, 60, 90.
        ArrayList<Integer> list = new ArrayList<>(restTimesMap.keySet());
        Collections.sort(list);
        // The adapter receives the sorted list for row order and the map for the value paired with
        // each key.
        adapter = new RestTimeAdapter(this, list, restTimesMap);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen. Other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_rest_time;
    }
}
