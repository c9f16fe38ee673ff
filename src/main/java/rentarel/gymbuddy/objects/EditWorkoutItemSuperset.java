/*
 * Collects several edit rows under one group number as a single entry; getItems returns the live
 * list, so changes made through it show up in the group.
 */
package rentarel.gymbuddy.objects;

import java.util.ArrayList;

public class EditWorkoutItemSuperset extends EditWorkoutItem {
    int groupNumber;
    ArrayList<EditWorkoutItem> items = new ArrayList<>();
    public void addItem(EditWorkoutItem e) {
        items.add(e);
    }

    public ArrayList<EditWorkoutItem> getItems() {
        return items;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }
}
