/*
 * ListView that marks one item by setting the selected state on item views rather than through the
 * base class selection. setSelection walks every adapter position and uses getViewByPosition to
 * reach either the on-screen child for a visible row or a view freshly built by the adapter for a
 * row outside the visible range. Only the view for the stored position ends up selected.
 */
package rentarel.gymbuddy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SelectableListView extends ListView {

    /**
     * Holds 0 until setSelection is first called.
     */
    int selectedPostion;

    public SelectableListView(Context context) {
        super(context);
    }

    public SelectableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SelectableListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        selectedPostion = position;
        
        for (int i = 0; i < getCount(); i++) {
            View curView = getViewByPosition(i, SelectableListView.this);
            boolean selected = i == selectedPostion;
            curView.setSelected(selected);
        }

    }

    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition =
                firstListItemPosition + listView.getChildCount() - 1;

        // Visible rows map to child indices: with first visible position 5 and 4 children,
        // positions 5 to 8 are on screen, so 7 gives child 2. Position 10 asks the adapter for a
        // new view, with no old view offered for reuse.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
