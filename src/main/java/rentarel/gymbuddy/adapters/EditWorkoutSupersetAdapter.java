/*
 * Shows the exercises of one superset as swipeable rows inside a parent workout list, and turns
 * gestures on those rows into database changes. getView binds each row and attaches two touch
 * listeners that capture the row's position. SwipeDetector slides the row by editing its margins,
 * and a release past the threshold runs swipeRemove, whose animation-end callback either deletes
 * the exercise or moves it out of the superset into the parent order. TextSwipeDetector first asks
 * the shared GestureDetector whether the touch was a tap, which opens the parent adapter's sets
 * dialog instead. The parent EditWorkoutAdapter supplies that dialog, its full item list and
 * savePositions.
 */
package rentarel.gymbuddy.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.objects.EditWorkoutItem;
import rentarel.gymbuddy.objects.EditWorkoutItemSuperset;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class EditWorkoutSupersetAdapter extends ArrayAdapter<EditWorkoutItem> {

//==================================================================================================
// Member Variables
//==================================================================================================

    Context context;
	/**
	 * The same list handed to the superclass, so the positions passed to getView index it directly
	 * and remove() in swipeRemove takes the item out of it.
	 */
	ArrayList<EditWorkoutItem> items;
	/**
	 * Asked to stop intercepting touches once a row is dragged sideways far enough, and released
	 * again on ACTION_UP.
	 */
	ListView listView;
    /**
     * Parent adapter, used for the sets dialog, for savePositions after a delete and for its item
     * list when an exercise leaves the superset.
     */
    EditWorkoutAdapter adapter;
    /**
     * One detector shared by every row's TextSwipeDetector; SingleTapConfirm makes it report a
     * single tap on the lifting event.
     */
    private GestureDetector gestureDetector;

//==================================================================================================
// Constructor
//==================================================================================================

    public EditWorkoutSupersetAdapter(Context context, int resource, ArrayList<EditWorkoutItem> items, ListView listView, EditWorkoutAdapter adapter) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.adapter = adapter;
        gestureDetector = new GestureDetector(context, new SingleTapConfirm());
    }

//==================================================================================================
// ArrayAdapter Methods
//==================================================================================================

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;

        if (v == null) {
            // The context must be an Activity, as this cast and the one in swipeRemove require.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(R.layout.list_item_edit_workout_superset_list_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        EditWorkoutItem item = items.get(position);
        holder.exercise.setText(item.getName());
        holder.sets.setText(context.getString(R.string.number_sets, item.getSets()));

        // Recycled rows can still carry the offset of an earlier swipe, so both margins go back to
        // zero before the view is reused.
        RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) holder.swipeView.getLayoutParams();
        parameters.rightMargin = 0;
        parameters.leftMargin = 0;
        holder.swipeView.setLayoutParams(parameters);

        // New listeners on every bind, so each captures the position now shown rather than the one
        // the view was first created for.
        holder.swipeView.setOnTouchListener(new SwipeDetector(holder, position, listView));
        holder.textContainer.setOnTouchListener(new TextSwipeDetector(holder, position, listView));

        return v;
    }

//==================================================================================================
// StaticHelperMethods
//==================================================================================================

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sets the ListView's height to the summed heights of all rows plus the dividers between
        // them, so every row shows at once; for example 3 rows of 120 px with a 2 px divider give
        // 360 + 2 × 2 = 364 px. A list with no adapter is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its natural
            // height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

//==================================================================================================
// Inner Classes - ViewHolder and Listeners
//==================================================================================================

    class ViewHolder {

        TextView exercise;
        TextView sets;
        LinearLayout swipeView;
        RelativeLayout deleteView;
        RelativeLayout unsupersetview;
        LinearLayout textContainer;

        public ViewHolder(View baseView) {
            exercise = (TextView) baseView.findViewById(R.id.list_item_edit_workout_superset_exercise);
            sets = (TextView) baseView.findViewById(R.id.list_item_edit_workout_superset_sets);
            swipeView = (LinearLayout) baseView.findViewById(R.id.swipeView);
            deleteView = (RelativeLayout) baseView.findViewById(R.id.delete_view);
            unsupersetview = (RelativeLayout) baseView.findViewById(R.id.unsuperset_view);
            textContainer = (LinearLayout) baseView.findViewById(R.id.text_container);
        }
    }

    /**
     * Slides a row horizontally with the finger; on release past MIN_DISTANCE it animates the row
     * away and commits a delete or an unsuperset, chosen by the direction of the last move.
     */
    public class SwipeDetector implements View.OnTouchListener {

        /**
         * Pixels of raw horizontal travel needed at release to commit the action; less snaps the
         * row back.
         */
        private static final int MIN_DISTANCE = 300;
        /**
         * Pixels of travel after which the ListView is stopped from taking the gesture over as a
         * vertical scroll.
         */
        private static final int MIN_LOCK_DISTANCE = 30;
        private boolean motionInterceptDisallowed = false;
        /**
         * Rewritten on every move: true when the drag points toward the start edge of the reading
         * direction, false toward the end edge.
         */
        private boolean delete = true;
        /**
         * Read once per listener from the default locale; it flips which direction means delete.
         */
        private boolean isLeftToRight = true;
        private ViewHolder holder;
        protected int position;
        private ListView listView;
        /**
         * Raw screen X at ACTION_DOWN; TextSwipeDetector also reads it to measure how far a tap
         * travelled.
         */
        protected float originalX;
        protected float newX;

        public SwipeDetector(ViewHolder holder, int position, ListView listView) {
            this.holder = holder;
            this.position = position;
            this.listView = listView;
            isLeftToRight = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.i("EditWorkoutSuperset", "onTouch " + event.getAction());

            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Returning true on down is what makes the view deliver the following move and
                    // up events to this listener.
                    originalX = event.getRawX();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    newX = event.getRawX();
                    float delta = newX - originalX;

                    if(Math.abs(delta) > MIN_LOCK_DISTANCE) {
                        if(listView != null && !motionInterceptDisallowed) {
                            listView.requestDisallowInterceptTouchEvent(true);
                            motionInterceptDisallowed = true;
                        }
                    }

                    // In a left-to-right locale a leftward drag (negative delta) shows the delete
                    // background and a rightward one the unsuperset background; right-to-left
                    // swaps them. Example: down at 500 and a move to 420 give delta -80, delete =
                    // true and swipe(-80).
                    if(delta < 0 && isLeftToRight || delta > 0 && !isLeftToRight) {
                        delete = true;
                        holder.unsupersetview.setVisibility(View.GONE);
                        holder.deleteView.setVisibility(View.VISIBLE);
                        swipe((int) delta);
                    }
                    else {
                        delete = false;
                        holder.unsupersetview.setVisibility(View.VISIBLE);
                        holder.deleteView.setVisibility(View.GONE);
                        swipe((int) delta);
                    }

                    return true;

                case MotionEvent.ACTION_UP:
                    newX = event.getRawX();
                    // Only the size of the travel counts here; the action comes from delete as
                    // last set during a move. Example: 600 to 250 gives 350 > 300 and commits,
                    // while 600 to 450 snaps back.
                    float deltaX = originalX - newX;

                    if(Math.abs(deltaX) > MIN_DISTANCE) {
                        swipeRemove();
                    } else {
                        swipe(0);
                    }

                    if(listView != null) {
                        listView.requestDisallowInterceptTouchEvent(false);
                        motionInterceptDisallowed = false;
                    }

                    // The delete background is made visible again after either outcome.
                    holder.deleteView.setVisibility(View.VISIBLE);

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    holder.deleteView.setVisibility(View.VISIBLE);
                    return false;
            }

            return true;
		}
		
	    /**
	     * Shifts the row by moving both margins in opposite directions so its width stays the
	     * same; -80 gives leftMargin -80 and rightMargin 80, pushing it 80 px left, and 0 puts it
	     * back.
	     */
	    protected void swipe(int distance)
	    {
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.swipeView.getLayoutParams();
	        params.rightMargin = -distance;
	        params.leftMargin = distance;
	        holder.swipeView.setLayoutParams(params);
	    }
	
	    /**
	     * Animates the row a further full display width in the swipe direction over 500 ms, then
	     * writes the result to the database when the animation ends.
	     */
	    private void swipeRemove()
	    {
	        final View finalSwipeView = holder.swipeView;
	        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) finalSwipeView.getLayoutParams();

            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            int multiplier = 1;
            if (isLeftToRight) {
                multiplier = -1;
            }

            final int finalMultiplier = multiplier;
            ValueAnimator animator;
            // In left-to-right a delete keeps going left: multiplier is -1, so a leftMargin of
            // -350 animates values from 350 to width + 350, applied as leftMargin = -value and
            // rightMargin = value. The unsuperset branch negates the multiplier and moves the
            // other way.
            if (delete) {
                animator = ValueAnimator.ofInt(lp.leftMargin * finalMultiplier, width + lp.leftMargin * finalMultiplier);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        lp.setMargins(finalMultiplier * ((int) valueAnimator.getAnimatedValue()), 0, finalMultiplier * -1 * ((int) valueAnimator.getAnimatedValue()), 0);
                        finalSwipeView.setLayoutParams(lp);
                    }
                });
            }
            else {
                animator = ValueAnimator.ofInt(lp.leftMargin * -finalMultiplier, width + lp.leftMargin * -finalMultiplier);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        lp.setMargins(finalMultiplier * -1 * ((int) valueAnimator.getAnimatedValue()), 0, -finalMultiplier * ((int) valueAnimator.getAnimatedValue()), 0);
                        finalSwipeView.setLayoutParams(lp);
                    }
                });
            }

	        animator.setDuration(500);
	        animator.start();

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // With only two members, the one staying behind would be alone, so it is
                    // marked as no longer in a superset; 1 - position picks it (0 gives 1, 1 gives
                    // 0).
                    if (items.size() == 2) {
                        int index = 1 - position;
                        WorkoutsDBUtils.updateExerciseSuperset(items.get(index).getID(), false, -1, -1);
                    }

                    if (delete) {
                        // The item leaves the list too, so the saved positions skip it.
                        EditWorkoutItem removed = items.get(position);
                        WorkoutsDBUtils.deleteExerciseWithId(removed.getID());
                        remove(removed);
                        adapter.savePositions();
                    }
                    else {
                        // Renumbers every exercise in the parent order from 1, skipping the moved
                        // one inside its superset. After each superset's last member one position
                        // is held back, and the moved item takes it, with its superset flags
                        // cleared, if it came from that superset. Example: A, {B, C, D}, E with C
                        // moved gives A 1, B 2, D 3, C 4, E 5.
                        List<EditWorkoutItem> parentItems = adapter.getItems();
                        int index = 0;

                        for (int i = 0; i < parentItems.size(); i++) {
                            EditWorkoutItem parentItem = parentItems.get(i);

                            if (parentItem instanceof EditWorkoutItemSuperset) {
                                // This local shadows the adapter's items field, which is why the
                                // outer list is reached below as
                                // EditWorkoutSupersetAdapter.this.items.
                                List<EditWorkoutItem> items = ((EditWorkoutItemSuperset) parentItem).getItems();
                                int nextIndex = 0;
                                boolean hasRemoved = false;

                                for (int j = 0; j < items.size(); j++) {
                                    EditWorkoutItem item = items.get(j);

                                    if (item.getID() != EditWorkoutSupersetAdapter.this.items.get(position).getID()) {
                                        index++;
                                        WorkoutsDBUtils.updateExerciseWithId(item.getID(), index, item.getSets());
                                    } else {
                                        hasRemoved = true;
                                    }

                                    // Runs for the last member even when it is the moved one, so
                                    // the held-back slot always follows the whole superset.
                                    if (j == items.size() - 1) {
                                        nextIndex = index + 1;
                                        index = nextIndex;
                                    }
                                }

                                // nextIndex stays 0 only for a superset with no members.
                                if (nextIndex != 0 && hasRemoved) {
                                    WorkoutsDBUtils.updatePositionAndSuperset(EditWorkoutSupersetAdapter.this.items.get(position).getID(), nextIndex, false, -1, -1);
                                }
                            } else {
                                index++;
                                WorkoutsDBUtils.updateExerciseWithId(parentItem.getID(), index, parentItem.getSets());
                            }
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
	    }
	}

    /**
     * Same swipe handling for the text area, plus tap-to-edit: a tap on the exercise text opens
     * the parent's sets dialog with the item's name and current set count.
     */
    public class TextSwipeDetector extends SwipeDetector {

        public TextSwipeDetector(final ViewHolder holder, int position, ListView listView) {
            super(holder, position, listView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The travel runs from the last down to this event, so a tap with no move between
            // down and up counts. Under 5 px of travel counts as a tap rather than a drag.
            float delta = event.getRawX() - originalX;

            if(gestureDetector.onTouchEvent(event) && Math.abs(delta) < 5) {
                adapter.showSetsDialog(items.get(position).getName(), String.valueOf(items.get(position).getSets()));
                // Puts the row back at zero offset in case a small move during the tap shifted it.
                swipe(0);
                return true;
            }

            return super.onTouch(v, event);
        }
    }

//==================================================================================================
// Gesture Detectors
//==================================================================================================

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes GestureDetector.onTouchEvent return true for the up event of a
         * single tap; the other callbacks keep the SimpleOnGestureListener defaults.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }
}
