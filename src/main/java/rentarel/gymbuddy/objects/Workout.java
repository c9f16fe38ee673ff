/*
 * Keeps the one workout in progress as static, app-wide state: the item list, its name and the
 * index of the current item. setWorkout must come before the current-item accessors, which read
 * items at position without bounds checks, and finishWorkout clears everything.
 */
package rentarel.gymbuddy.objects;

import java.util.List;

public class Workout {

    private static List<WorkoutItem> items;
    private static boolean isInWorkout = false;
    private static String name = "";
    private static int position = 0;

    public static boolean isInWorkout() {
        return isInWorkout;
    }

    /**
     * Does not reset position; a workout started without a prior finishWorkout keeps the old
     * index.
     */
    public static void setWorkout(List<WorkoutItem> items, String name) {
        Workout.items = items;
        isInWorkout = true;
        Workout.name = name;
    }

    public static void finishWorkout() {
        isInWorkout = false;
        items = null;
        position = 0;
        name = "";
    }

    /**
     * Neither step is bounded; callers keep position between 0 and size() - 1.
     */
    public static void nextExercise() {
        position++;
    }

    public static void previousExercise() {
        position--;
    }

    public static void setPosition(int position) {
        Workout.position = position;
    }

    public static int getCurrentPosition() {
        return position;
    }

    public static String getName() {
        return name;
    }

    public static int getCurrentItemsSetsCompleted() {
        return items.get(position).getSetsCompleted();
    }

    public static int getCurrentItemsNumberSets() {
        return items.get(position).getNumberSets();
    }

    public static int size() {
        return items.size();
    }

    public static String getCurrentExercise() {
        return items.get(position).getExercise();
    }

    /**
     * Counts move by one with no upper or lower limit.
     */
    public static void saveSet() {
        WorkoutItem i = items.get(position);
        i.setSetsCompleted(i.getSetsCompleted() + 1);
    }

    public static void deleteSet() {
        WorkoutItem i = items.get(position);
        i.setSetsCompleted(i.getSetsCompleted() - 1);
    }

    public static boolean isSuperset() {
        return items.get(position).isSuperset();
    }

    /**
     * Moves to the next item of the current superset group, wrapping to the group's first item.
     * Example: group 2 at indexes 3 to 5; from 4 it goes to 5, and from 5 it scans from index 0
     * and jumps to 3. The jump uses the found item's stored position, so each item's position must
     * equal its index in the list.
     */
    public static void nextSupersetExercise() {
        WorkoutItem current = items.get(Workout.position);
        int groupNumber = current.getGroupNumber();
        if (Workout.position == items.size() - 1) {
            // last item: wrap around to the first item of the same group
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSuperset() && items.get(i).getGroupNumber() == groupNumber) {
                    Workout.position = items.get(i).getPosition();
                    return;
                }
            }
        } else {
            WorkoutItem next = items.get(Workout.position + 1);
            if (next.isSuperset() && next.getGroupNumber() == groupNumber) {
                Workout.position++;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSuperset() && items.get(i).getGroupNumber() == groupNumber) {
                        Workout.position = items.get(i).getPosition();
                    return;
                    }
                }
            }
        }
    }



}
