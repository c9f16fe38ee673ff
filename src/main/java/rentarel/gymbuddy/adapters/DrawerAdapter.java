package rentarel.gymbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.objects.DrawerItem;

/**
 * Rows of a navigation drawer list, each an icon and a title (drawer_list_item). The row's
 * background marks the item a single-choice list has checked, i.e. the current page.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        DrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.drawer_list_item_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.drawer_list_item_title)).setText(item.getTitle());
        return convertView;
    }
}
