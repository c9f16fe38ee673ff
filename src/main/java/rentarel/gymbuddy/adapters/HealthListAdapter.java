/*
 * Binds a database cursor of body weight or body fat entries to list rows, showing each value, its
 * date and its change from the following cursor row. getView moves the shared cursor to the row
 * and fills the value through setWeight or setBodyFat. It then lets setWeightChange or
 * setBodyFatChange step the cursor one row ahead to compute the difference. Because those helpers
 * leave the cursor on another row, each later reader repositions it first. A long press opens a
 * three-choice dialog whose picks go, with the row's _id, to the HealthListsListener.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.enums.UnitSystem;
import rentarel.gymbuddy.interfaces.HealthListsListener;
import rentarel.gymbuddy.objects.Date;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

@SuppressWarnings({"SameParameterValue", "deprecation"})
public class HealthListAdapter extends BaseAdapter {
	Context context;
	HealthListsListener listListener;
	// Shared by every row: getView, getItem, getItemId and the long-press handler each move it to
	// their own position before reading, so none may assume where it was left.
	Cursor cursor;
	HealthListType healthListType;
	// Read once when the adapter is built, so a unit change takes effect only with a new adapter.
	UnitSystem unitSystem;

	public HealthListAdapter(Context context, Cursor cursor, HealthListsListener listListener, HealthListType healthListType) {
		this.context = context;
		this.cursor = cursor;
		this.listListener = listListener;
		this.healthListType = healthListType;
		this.unitSystem = PreferencesUtils.getUnitSystem();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The context must be an Activity, since its layout inflater is used.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_health, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		cursor.moveToPosition(position);

		final String item;
		final String itemTitle;
		if (healthListType.equals(HealthListType.WEIGHT)) {
			item = setWeight(holder);
			// Receives the value already converted by setWeight, so both sides of the difference
			// are in the same unit.
			setWeightChange(holder, position, item);
			itemTitle = context.getString(R.string.edit_body_weight);
		} else {
			item = setBodyFat(holder);
			setBodyFatChange(holder, position, item);
			itemTitle = context.getString(R.string.edit_body_fat);
		}
		// The change helper left the cursor on the next row; without this the date would come from
		// the wrong entry.
		cursor.moveToPosition(position);
		final String date = cursor.getString(cursor.getColumnIndex("date"));
		holder.date.setText(Date.savedToDisplay(date));

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder adb = new AlertDialog.Builder(context, DialogUtils.getDialogStyle());
				// Repositions at click time, since binding other rows may have moved the shared
				// cursor after this row was bound.
				cursor.moveToPosition(position);
				final int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String[] choice = new String[]{itemTitle, context.getString(R.string.edit_date), context.getString(R.string.Delete)};
				adb.setItems(choice, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indices follow the order of the choice array: 0 edits the value, 1 edits
						// the date, 2 deletes.
						switch (which) {
							case 0:
								// Passes the displayed value, so in metric mode the listener gets
								// kilograms rather than the stored pounds.
								listListener.onEditItem(id, item);
								break;
							case 1:
								listListener.onEditDate(id, date);
								break;
							case 2:
								listListener.onDeleteItem(id, date);
								break;
						}
					}
				});
				adb.create().show();
				return true;
			}
		});

		return convertView;
	}

	// Shows the stored text unchanged with a percent sign and returns it unparsed; commas are
	// handled later in setBodyFatChange.
	private String setBodyFat(ViewHolder holder) {
		String item = this.cursor.getString(cursor.getColumnIndex("bodyfat"));
		String display = item + "%";
		holder.item.setText(display);
		return item;
	}

	// Clears the change on the last row. Commas become dots so that values such as "12,5" parse
	// as 12.5. A rise of 18.0 to 20.3 shows "+2.3" in red, and a drop shows in green.
	private void setBodyFatChange(ViewHolder holder, int position, String item) {
		if (this.cursor.moveToPosition(position + 1)) {
			item = item.replace(",", ".");
			double prevBodyFat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("bodyfat")).replace(",", "."));
			double currentBodyFat = Double.parseDouble(item);

			if (currentBodyFat > prevBodyFat) {
				holder.change.setText(String.format("+%.1f", (currentBodyFat - prevBodyFat)));
				holder.change.setTextColor(Color.RED);
			} else if (prevBodyFat > currentBodyFat) {
				holder.change.setText(String.format("-%.1f", (prevBodyFat - currentBodyFat)));
				holder.change.setTextColor(context.getResources().getColor(R.color.green));
			} else if (currentBodyFat == prevBodyFat) {
				holder.change.setText("-");
				holder.change.setTextColor(Color.GRAY);
			}
		} else {
			holder.change.setText("");
		}
	}

	// Stored weights are treated as pounds; in metric mode the text is replaced by the lbsToKg
	// result, so both the label and the returned value are in kilograms.
	private String setWeight(ViewHolder holder) {
		String item = this.cursor.getString(cursor.getColumnIndex("weight"));

		if (unitSystem.equals(UnitSystem.Metric)) { // if metric, convert to kilograms
			Double kg = GeneralUtils.lbsToKg(Double.parseDouble(item));
			item = String.valueOf(kg);
		}

		holder.item.setText(String.format("%s %s", item, unitSystem.equals(UnitSystem.Metric) ? "kg" : "lbs"));
		return item;
	}

	// The next row is converted to the same unit before the comparison. For example, 175 then 180
	// lbs gives "+5.0" in red, and equal values show a gray "-". The last row has no change.
	private void setWeightChange(ViewHolder holder, int position, String item) {

		// Returns false past the last row, which takes the else branch and clears any change text
		// left by a recycled view.
		if (this.cursor.moveToPosition(position + 1)) {
			double prevWeight = Double.parseDouble(cursor.getString(cursor.getColumnIndex("weight")));

			if (unitSystem.equals(UnitSystem.Metric)) {
				prevWeight = GeneralUtils.lbsToKg(prevWeight);
			}

			double currentWeight = Double.parseDouble(item);

			if (currentWeight > prevWeight) {
				holder.change.setText(String.format("+%.1f", (currentWeight - prevWeight)));
				holder.change.setTextColor(Color.RED);
			} else if (prevWeight > currentWeight) {
				holder.change.setText(String.format("-%.1f", (prevWeight - currentWeight)));
				holder.change.setTextColor(context.getResources().getColor(R.color.green));
			} else if (currentWeight == prevWeight) {
				holder.change.setText("-");
				holder.change.setTextColor(Color.GRAY);
			}
		} else {
			holder.change.setText("");
		}
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		cursor.moveToPosition(position);
		if (healthListType.equals(HealthListType.WEIGHT))
			return cursor.getString(cursor.getColumnIndex("weight"));
		else
			return cursor.getString(cursor.getColumnIndex("bodyfat"));
	}

	@Override
	public long getItemId(int position) {
		cursor.moveToPosition(position);
		int id;
		if (healthListType.equals(HealthListType.WEIGHT)) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		} else {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		return id;
	}

	// Selects which cursor column (weight or bodyfat), dialog title and change helper getView
	// uses.
	public enum HealthListType {
		WEIGHT,
		FAT
	}

	// Caches the row's three text views in the view tag so recycled rows skip the lookups.
	private class ViewHolder {
		TextView date;
		TextView item;
		TextView change;

		public ViewHolder(View convertView) {
			date = (TextView) convertView.findViewById(R.id.list_item_bodyweight_date);
			item = (TextView) convertView.findViewById(R.id.list_item_bodyweight_weight);
			change = (TextView) convertView.findViewById(R.id.list_item_bodyweight_change);
		}
	}
}
