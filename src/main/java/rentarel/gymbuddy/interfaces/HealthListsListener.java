/*
 * Callbacks for editing, deleting or re-dating a list item, each given a position and a message.
 */
package rentarel.gymbuddy.interfaces;

public interface HealthListsListener {
    void onEditItem(int position, String message);
    void onDeleteItem(int position, String message);
    void onEditDate(int position, String message);
}
