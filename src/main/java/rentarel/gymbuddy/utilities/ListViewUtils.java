package rentarel.gymbuddy.utilities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    // Sets listview height for number of items
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is built fresh with no recycled view, so the cost grows with the item
                // count.
                View item = listAdapter.getView(itemPos, null, listView);
                // measure(0, 0) is UNSPECIFIED in both dimensions, so each row reports its natural
                // height, not one wrapped to the list width.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers; an empty list has none.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }
    }
}
