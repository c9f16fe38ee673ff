/*
 * Holds one exercise of the running workout: its place in the list, the set target and sets done,
 * and the superset grouping that Workout reads.
 */
package rentarel.gymbuddy.objects;

public class WorkoutItem {
    /**
     * Must equal the item's index in Workout's list, since nextSupersetExercise jumps to this
     * value.
     */
    int position;
    String exercise;
    int numberSets;
    /**
     * Changed one at a time by Workout.saveSet and deleteSet.
     */
    int setsCompleted;
    boolean isSuperset;
    /**
     * Items with isSuperset true and the same number form one superset, which Workout cycles
     * through.
     */
    int groupNumber;
    int itemsInGroup;

    public int getNumberSets() {
        return numberSets;
    }

    public void setNumberSets(int numberSets) {
        this.numberSets = numberSets;
    }

    public int getSetsCompleted() {
        return setsCompleted;
    }

    public void setSetsCompleted(int setsCompleted) {
        this.setsCompleted = setsCompleted;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getExercise() {
        return exercise;
    }

    public void setExercise(String exercise) {
        this.exercise = exercise;
    }

    public boolean isSuperset() {
        return isSuperset;
    }

    public void setSuperset(boolean superset) {
        isSuperset = superset;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getItemsInGroup() {
        return itemsInGroup;
    }

    public void setItemsInGroup(int itemsInGroup) {
        this.itemsInGroup = itemsInGroup;
    }
}
