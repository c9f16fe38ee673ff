/*
 * Fills a legend list that pairs each workout name with a colour swatch. workouts and colors are
 * parallel lists: the entry in colors at a position is a colour resource id for the name at the
 * same position. colors therefore needs at least as many entries as workouts.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rentarel.gymbuddy.R;

public class HistoryWorkoutsLegendAdapter extends ArrayAdapter<String> {
	private ArrayList<String> workouts;
	private ArrayList<Integer> colors;
	private Context context;

	public HistoryWorkoutsLegendAdapter(Context context, ArrayList<String> workouts, ArrayList<Integer> colors) {
		super(context, R.layout.list_item_history_legend, workouts);
		this.workouts = workouts;
		this.colors = colors;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// getContext must return an Activity for this cast to succeed.
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_history_legend, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(workouts.get(position));
		// colors holds resource ids, not colour values, so getColor resolves each one here.
		holder.color.setBackgroundColor(context.getResources().getColor(colors.get(position)));

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		View color;

		public ViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.history_legend_workout_name);
			color = convertView.findViewById(R.id.history_legend_workout_color);
		}
	}
}
