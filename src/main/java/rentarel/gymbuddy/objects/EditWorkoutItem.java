/*
 * Holds one exercise row of a workout being edited: its id, name, set count and superset flag.
 */
package rentarel.gymbuddy.objects;

public class EditWorkoutItem {
    String name;
    int sets;
    int id;
    boolean superset;

    public EditWorkoutItem(int id, String name, int sets, boolean isSuperset) {
        this.name = name;
        this.sets = sets;
        this.id = id;
        superset = isSuperset;
    }

    /**
     * Leaves name null, the counts zero and the flag false; the superset subclass is built through
     * it.
     */
    public EditWorkoutItem() {}

    public boolean isSuperset() {
        return superset;
    }

    public void setIsSuperset(boolean isSuperset) {
        this.superset = isSuperset;
    }

    public String getName() {
        return name;
    }

    public int getSets() {
        return sets;
    }

    public int getID() {
        return id;
    }
}
