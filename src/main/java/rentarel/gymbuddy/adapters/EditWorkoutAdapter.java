package rentarel.gymbuddy.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.TextUtilsCompat;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.objects.EditWorkoutItem;
import rentarel.gymbuddy.objects.EditWorkoutItemSuperset;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

// ArrayAdapter associated with edit workout interface
// Supports Superset items, dragging to reorder, and swiping to remove

public class EditWorkoutAdapter extends ArrayAdapter<EditWorkoutItem> {

    private Context context;
    private List<EditWorkoutItem> items;
    private DragSortListView listView;
    private String workout;
    private GestureDetector gestureDetector;

    // Constructor
    public EditWorkoutAdapter(Context context, int resource, List<EditWorkoutItem> values,
            DragSortListView listView, String workout) {
        super(context, resource, values);

        this.context = context;
        this.items = values;
        this.listView = listView;
        this.workout = workout;
        gestureDetector = new GestureDetector(context,new SingleTapConfirm());
    }

    // ViewHolder to cache (and implement) common view properties
    private class ViewHolder {
        protected boolean isSuperset;
        protected RelativeLayout mainView;
        protected RelativeLayout swipeView;
        protected RelativeLayout deleteView;
        protected ImageView supersetIcon;
        protected ImageView dragHangle;


        public ViewHolder(View v) {
            mainView = (RelativeLayout) v.findViewById(R.id.main_view);
            swipeView = (RelativeLayout) v.findViewById(R.id.swipe_view);
            deleteView = (RelativeLayout) v.findViewById(R.id.delete_view);
            supersetIcon = (ImageView) v.findViewById(R.id.superset_icon);
            dragHangle = (ImageView) v.findViewById(R.id.drag_handle);
        }
    }

    // Further cached properties for superset item
    private class SupersetViewHolder extends ViewHolder {

        ListView listView;

        public SupersetViewHolder(View v) {
            super(v);
            listView = (ListView) v.findViewById(R.id.listview);
        }
    }

    // Further cached properties for exercise item
    private class ExerciseViewHolder extends ViewHolder {

        protected TextView exercise;
        protected TextView sets;
        protected LinearLayout textContainer;

        public ExerciseViewHolder(View v) {
            super(v);
            exercise = (TextView) v.findViewById(R.id.list_item_edit_workout_exercise);
            sets = (TextView) v.findViewById(R.id.list_item_edit_workout_sets);
            textContainer = (LinearLayout) v.findViewById(R.id.text_container);

        }
    }

    // Main override which populates view items and sets their behavior
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final EditWorkoutItem item = items.get(position);
        ViewHolder holder;
        final boolean isSupersetItem = item.isSuperset();
        if (rowView == null) { // not previously cached, so inflate for superset or exercise item
            if (isSupersetItem) {
                // Context must be an AppCompatActivity here, or this cast throws.
                rowView = ((AppCompatActivity) context).getLayoutInflater().
                        inflate(R.layout.list_item_edit_workout_superset, null);
                holder = new SupersetViewHolder(rowView);
            } else {
                rowView = ((AppCompatActivity) context).getLayoutInflater().
                        inflate(R.layout.list_item_edit_workout, null);
                holder = new ExerciseViewHolder(rowView);
            }
            rowView.setTag(holder);
        } else { // already cached, but may need to be inflated differently
            holder = (ViewHolder) rowView.getTag();
            // A recycled row of the other kind (superset vs. exercise) has the wrong layout and
            // holder, so a new row is inflated rather than reused.
            if (isSupersetItem != holder.isSuperset) {
                if (isSupersetItem) {
                    rowView = ((AppCompatActivity) context).getLayoutInflater().
                            inflate(R.layout.list_item_edit_workout_superset, null);
                    holder = new SupersetViewHolder(rowView);
                } else {
                    rowView = ((AppCompatActivity) context).getLayoutInflater().
                            inflate(R.layout.list_item_edit_workout, null);
                    holder = new ExerciseViewHolder(rowView);
                }
                rowView.setTag(holder);
            }
        }

        if (ThemeUtils.isDarkMode()) {
            holder.dragHangle.setImageDrawable(context.getResources().getDrawable(R.drawable.drag_handle_light_blue_24dp));
            holder.supersetIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.autorenew_light_blue_24dp));
        } else {
            holder.dragHangle.setImageDrawable(context.getResources().getDrawable(R.drawable.drag_handle_24dp));
            holder.supersetIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.autorenew_blue_24dp));
        }

        // Records the row's kind so that a later recycle can spot a mismatch.
        holder.isSuperset = isSupersetItem;

        // if last item in the list, don't allow user to make superset with item below it
        if (position == getCount() - 1) {
            holder.supersetIcon.setVisibility(View.GONE);
        } else {
            holder.supersetIcon.setVisibility(View.VISIBLE);
        }

        // A new sub-adapter is built on every bind, and the nested list's height is set from its
        // children so that the whole superset fits in this row.
        if (holder instanceof SupersetViewHolder) {    // superset item, so set up list view adapter
            SupersetViewHolder supersetViewHolder = (SupersetViewHolder) holder;
            ArrayList<EditWorkoutItem> subItems =
                    ((EditWorkoutItemSuperset) item).getItems();
            EditWorkoutSupersetAdapter adapter =
                    new EditWorkoutSupersetAdapter(context,
                            R.layout.list_item_edit_workout_superset_list_item, subItems,
                            supersetViewHolder.listView, this);
            supersetViewHolder.listView.setAdapter(adapter);
            EditWorkoutSupersetAdapter.setListViewHeightBasedOnChildren(supersetViewHolder.listView);
        } else {    // exercise item, simply set values
            ExerciseViewHolder exerciseHolder = (ExerciseViewHolder) holder;
            exerciseHolder.exercise.setText(item.getName());
            exerciseHolder.sets.setText(context.getString(R.string.number_sets, item.getSets()));
        }

        // Behavior of superset icon, which merges two items into a superset for a superset item
        // However depending on this item and the next item, there are 4 possible combinations for
        // how to create the superset.
        holder.supersetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed at bind time, and the icon is hidden on the last row, so
                // position + 1 is in range while the list is unchanged.
                EditWorkoutItem thisItem = items.get(position);
                EditWorkoutItem nextItem = items.get(position + 1);
                boolean nextItemIsSuperset = nextItem instanceof EditWorkoutItemSuperset;

                if (thisItem instanceof EditWorkoutItemSuperset) {
                    // Added rows go after the highest superset position in this item's group,
                    // which can have gaps once a member has left it.
                    Cursor last = WorkoutsDBUtils.getSupersetPositions(workout,
                            ((EditWorkoutItemSuperset) thisItem).getGroupNumber());
                    int end = last.moveToLast() ? last.getInt(last.getColumnIndex("superset_position")) + 1 : 0;
                    last.close();
                    if (nextItemIsSuperset) { // move next item's superset into this item's superset
                        // Here the target group is this item's group, and nextGroupNum is the next
                        // item's group; every row of the next group is moved into this item's
                        // group after its last member, in the same order.
                        int thisGroupNum = ((EditWorkoutItemSuperset) thisItem).getGroupNumber();
                        int nextGroupNum = ((EditWorkoutItemSuperset) nextItem).getGroupNumber();
                        int exerciseId = item.getID();

                        Cursor cursor = WorkoutsDBUtils.getSupersetPositions(workout, nextGroupNum);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            WorkoutsDBUtils.updateExerciseSuperset(cursor.getInt(cursor.getColumnIndex("_id")),
                                    true, cursor.getInt(cursor.getColumnIndex("superset_position")) + end, thisGroupNum);
                            cursor.moveToNext();
                        }
                        cursor.close();

                        WorkoutsDBUtils.updateExerciseSuperset(exerciseId, true, 0, thisGroupNum);
                    } else { // add next item to this item's superset
                        int groupNum = ((EditWorkoutItemSuperset) thisItem).getGroupNumber();
                        WorkoutsDBUtils.updateExerciseSuperset(item.getID(), true, 0, groupNum);
                        WorkoutsDBUtils.updateExerciseSuperset(nextItem.getID(), true, end, groupNum);
                    }
                } else if (nextItemIsSuperset) { // add this item above next item's superset
                    int nextGroupNum = ((EditWorkoutItemSuperset) nextItem).getGroupNumber();
                    int exerciseId = item.getID();

                    // Each existing member is shifted down by one to free superset position 0 for
                    // this item.
                    Cursor cursor = WorkoutsDBUtils.getSupersetPositions(workout, nextGroupNum);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        WorkoutsDBUtils.updateExerciseSuperset(cursor.getInt(cursor.getColumnIndex("_id")),
                                true, cursor.getInt(cursor.getColumnIndex("superset_position")) + 1, nextGroupNum);
                        cursor.moveToNext();
                    }
                    cursor.close();

                    WorkoutsDBUtils.updateExerciseSuperset(exerciseId, true, 0, nextGroupNum);
                } else { // create a new superset with this item above next item
                    // A new group number is one more than the highest in use, or 0 if there are no
                    // supersets: with groups 0 and 3 present, the new group is 4.
                    int newGroupNumber = 0;
                    for (int i = 0; i < getCount(); i++) {
                        EditWorkoutItem tempItem = getItem(i);
                        if (tempItem instanceof EditWorkoutItemSuperset) {
                            int tempNum = ((EditWorkoutItemSuperset) tempItem).getGroupNumber();
                            if (tempNum >= newGroupNumber) {
                                newGroupNumber = tempNum + 1;
                            }
                        }
                    }
                    WorkoutsDBUtils.updateExerciseSuperset(item.getID(), true, 0, newGroupNumber);
                    WorkoutsDBUtils.updateExerciseSuperset(nextItem.getID(), true, 1, newGroupNumber);
                }

                // Stored positions are rewritten after any superset change so the order stays in
                // step with the list.
                savePositions();
            }
        });

        if (holder instanceof ExerciseViewHolder) {
            // resets the main view's margins on initialization
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mainView.getLayoutParams();
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            holder.mainView.setLayoutParams(lp);

            // only exercises (not supersets) can be swiped to remove (but superset exercises can!)
            holder.swipeView.setOnTouchListener(new SwipeDetector(holder, position, listView));

            // text container within exercise view also opens the sets dialog when tapped
            ((ExerciseViewHolder) holder).textContainer.
                    setOnTouchListener(new TextSwipeDetector(holder, position, listView));
        } else {
            // Superset rows get a listener that returns false, so they never start a swipe.
            holder.swipeView.setOnTouchListener(removeTouchListener);
        }

        return rowView;
    }

    // Simple behavior class which recognizes if a touch event is a click. Used for opening
    // and viewing sets dialog only when text within item is clicked
    private class SingleTapConfirm extends
            GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(final MotionEvent event) {
            return true;
        }

    }

    // Touch listener which consumes nothing, used for supersets which cannot be independently
    // removed, but share a proportion of their layout with supported swipe items
    public final View.OnTouchListener removeTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    // Most swipe to remove behavior
    // Referenced for exercise items only
    public class SwipeDetector implements View.OnTouchListener {
        /**
         * Both thresholds are raw screen pixels: 300 to remove on release, 30 before the parent
         * list is stopped from intercepting.
         */
        private final static int MIN_DISTANCE = 300, MIN_LOCK_DISTANCE = 30; // required thresholds
        protected float originalX, newX;
        private boolean motionInterceptDisallowed = false;
        private ViewHolder holder;
        private DragSortListView listView;
        protected int position;

        // tests whether item should be assessed left to right or right to left (affects direction of swipe)
        private boolean isLeftToRight = ((TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR));

        public SwipeDetector(ViewHolder holder, int position, DragSortListView listView) {
            this.holder = holder;
            this.position = position;
            this.listView = listView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // swipe begins
                    originalX = event.getRawX(); // marks finger x position
                    return true;
                case MotionEvent.ACTION_UP:
                    newX = event.getRawX(); // marks finger x position
                    // Only a release more than 300 px toward the start side removes the item, the
                    // side the view follows the finger to.
                    if ((isLeftToRight ? originalX - newX : newX - originalX) > MIN_DISTANCE) { // remove item
                        swipeRemove();
                    } else { // does not meet threshold for remove, so move back into place
                        swipe(0);
                    }

                    // reestablish touch behavior in listview
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(false);
                        motionInterceptDisallowed = false;
                    }

                    holder.deleteView.setVisibility(View.VISIBLE);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    holder.deleteView.setVisibility(View.VISIBLE);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    newX = event.getRawX(); // marks finger x position
                    float dX = newX - originalX;
                    // The flag makes the disallow request happen only once per gesture.
                    if (Math.abs(dX) > MIN_LOCK_DISTANCE && listView != null && !motionInterceptDisallowed) {
                        // prevents listview from stealing touch event
                        listView.requestDisallowInterceptTouchEvent(true);
                        motionInterceptDisallowed = true;
                    }

                    // proceed with swipe left to right or right to left, depending on layout direction
                    if (((dX < 0) && isLeftToRight) ||
                            ((dX > 0) && !isLeftToRight)) { // swiping
                        int margin = (int) dX;
                        Log.i("EditWorkoutAdapter", "Swiping distance of " + margin);
                        swipe(margin);
                    }
                    return true;
            }
            return true;
        }

        // moves the main view to make way for the swipe view
        protected void swipe(int distance) {
            // Left and right margins move in opposite directions, so the view slides without
            // changing width: distance -120 gives left -120 and right 120.
            View animationView = holder.mainView;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animationView.getLayoutParams();
            lp.rightMargin = -distance;
            lp.leftMargin = distance;
            animationView.setLayoutParams(lp);
        }

        // completes swipe removal with animation, and updates the database
        private void swipeRemove() {
            final View animationView = holder.mainView;
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mainView.getLayoutParams();
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The animation runs on positive values and the multiplier turns them into the signed
            // margin. For left-to-right, with leftMargin -350 and width 1080, it animates 350 to
            // 1430, which gives left margins -350 to -1430.
            final int multiplier = (isLeftToRight? -1 : 1);

            ValueAnimator anim = ValueAnimator.ofInt(multiplier * lp.leftMargin, width + (multiplier * lp.leftMargin));
            anim.setDuration(500);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lp.setMargins(multiplier * ((Integer) valueAnimator.getAnimatedValue()), 0,
                            multiplier * -1 * ((Integer) valueAnimator.getAnimatedValue()), 0);
                    animationView.setLayoutParams(lp);
                }
            });
            anim.start();
            // The database delete waits for the end of the 500 ms slide-out.
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) { // remove item from database
                    // Uses the position captured when the row was bound. The item leaves the list
                    // too, so the saved positions skip it.
                    EditWorkoutItem removed = items.get(position);
                    WorkoutsDBUtils.deleteExerciseWithId(removed.getID());
                    remove(removed);
                    savePositions();
                }
            });
        }
    }

    // Further behaivor for swiping on text lets user to click on an item to open the sets dialog
    // and see details of the item
    public class TextSwipeDetector extends SwipeDetector {

        public TextSwipeDetector(ViewHolder holder, int position, DragSortListView listView) {
            super(holder, position, listView);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The distance runs from the last down to this event, so a tap with no move between
            // down and up counts as a click.
            float dX = event.getRawX() - originalX;

            // The detector is shared by every row, and a tap is only accepted when the stroke
            // moved less than 5 px. A tap is not passed on, so swipe(0) puts the row back here
            // instead.
            if (gestureDetector.onTouchEvent(event) && Math.abs(dX) < 5) { // event is click
                showSetsDialog(items.get(position).getName(),
                        String.valueOf(items.get(position).getSets()));
                swipe(0);
                return true;
            } else { // event is swipe; user has dragged over threshold for swipe to be detected
                return super.onTouch(view, event);
            }
        }
    }

    // dialog opened to provide details about an exercise.
    // Also allows user to directly update number of sets
    public void showSetsDialog(final String exercise, final String sets) {

        final String setString = context.getString(R.string.set);
        final String setsString = context.getString(R.string.sets);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                context, DialogUtils.getDialogStyle());
        View v = ((Activity) context).getLayoutInflater().
                inflate(R.layout.dialog_edit_workout_sets, null);
        builderSingle.setView(v);

        final TextView setsText = (TextView) v.findViewById(R.id.dialog_sets_text);
        // The label is plural only for more than one set. Integer.valueOf throws if sets is not a
        // number.
        setsText.setText(Integer.valueOf(sets) > 1 ? setsString : setString);
        final EditText editSets = (EditText) v.findViewById(R.id.dialog_edit_sets);
        editSets.setText(sets);

        final ImageButton decrement = (ImageButton) v.findViewById(R.id.sets_decrement);
        final ImageButton increment = (ImageButton) v.findViewById(R.id.sets_increment);

        // decrement button lets user decrease the number of sets. Has a limit, and will update UI
        decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editText = editSets.getText().toString();
                // A cleared field is reset to 1 rather than parsed, since parsing an empty string
                // throws.
                if (editText.length() == 0) {
                    editSets.setText("1");
                    setsText.setText(setString);
                    return;
                }
                int setNum = Integer.valueOf(editText);
                // The count never goes below 1.
                if (setNum <= 1)
                    return;
                editSets.setText(String.valueOf(--setNum));
                setsText.setText(setNum > 1 ? setsString : setString);
            }
        });

        // increment button lets user increase the number of sets. Updates UI
        increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editText = editSets.getText().toString();
                if (editText.length() == 0) {
                    editSets.setText("1");
                    setsText.setText(setString);
                    return;
                }
                int setNum = Integer.valueOf(editText);
                // A value of 0 or less is left as it is rather than incremented.
                if (setNum <= 0)
                    return;
                editSets.setText(String.valueOf(++setNum));
                setsText.setText(setNum > 1 ? setsString : setString);
            }
        });

        builderSingle.setMessage(exercise);

        // OK button saves the number of sets
        builderSingle.setPositiveButton(context.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String setsText = editSets.getText().toString();
                        // nothing to save when the field was cleared
                        if (setsText.length() == 0) {
                            dialog.dismiss();
                            return;
                        }
                        int sets = Integer.valueOf(setsText);
                        // Sets are saved by workout and exercise name, not by row ID.
                        WorkoutsDBUtils.updateNumberSets(workout, exercise, sets);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builderSingle.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    // Must be called when items are reordered! Updates database to save the position of each item.
    public void savePositions() {
        // The counter is pre-incremented, so the first stored position is 2: three plain exercises
        // are stored as 2, 3 and 4. Superset members take consecutive numbers in their own list
        // order.
        int num = 1;
        for (int i = 0; i < getCount(); i++) {
            EditWorkoutItem item = getItem(i);
            if (item instanceof EditWorkoutItemSuperset) {
                ArrayList<EditWorkoutItem> items = ((EditWorkoutItemSuperset) item).getItems();
                for (int j = 0; j < items.size(); j++) {
                    EditWorkoutItem superItem = items.get(j);
                    int id = superItem.getID();
                    int sets = superItem.getSets();
                    WorkoutsDBUtils.updateExerciseWithId(id, ++num, sets);
                }
            } else {
                int id = item.getID();
                int sets = item.getSets();
                WorkoutsDBUtils.updateExerciseWithId(id, ++num, sets);
            }
        }
    }

    // returns list of all items in order
    public List<EditWorkoutItem> getItems() {
        return items;
    }
}
