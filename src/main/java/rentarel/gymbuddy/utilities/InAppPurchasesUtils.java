package rentarel.gymbuddy.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;

public class InAppPurchasesUtils {

    private static Context context = GymBuddyApplication.getAppContext();

    /**
     * madePurchase and shouldConsume compare product ids against these strings exactly.
     */
    public static final String BUY_ONE_USER_SKU = "rentarel.gymbuddy.purchase_user";
    public static final String BUY_UNLIMITED_USERS_SKU = "rentarel.gymbuddy.purchase_unlimited";
    public static final String BUY_UNLIMITED_SETS_SKU = "rentarel.gymbuddy.purchase_unlimited_sets";
    public static final String SUBSCRIPTION = "unlimited_subscription";

    public InAppPurchasesUtils() {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("allowed_users", 2).commit();
    }

    public void resetPurchases(){
        // change limit of sets to 500 again
        setLimitedSets();
        // reset user number to original amount
        setLimitedUsers();
    }

    /**
     * resolves purchase product and adds to user count in "allowed_users" when appropriate
     */
    public String madePurchase(String id) {

        // An unknown id changes nothing and returns the empty message.
        String message = "";

        // buy 1 more user. Add to allowance
        if (id.equals(BUY_ONE_USER_SKU)) {
            int users = addUserAllowance(1);
            message = context.getString(R.string.purchase_successful, users);
        }

        // unlimited users purchased, add 5000 to number of allowed users
        else if (id.equals(BUY_UNLIMITED_USERS_SKU)) {
            // 5000 is added to the current count rather than set, so the total stays a finite
            // number.
            addUserAllowance(5000);
            message = context.getString(R.string.purchase_successful_unlimited);
        }

        // purchase unlimited sets : set number of allowed sets to Integer.MAX_VALUE
        else if (id.equals(BUY_UNLIMITED_SETS_SKU)) {
            setUnlimitedSets();
            message = context.getString(R.string.purchase_successful_unlimited_sets);
        }
        return message;
    }

    /**
     * Only the single-user product is consumed, which lets it be bought again. The unlimited
     * products stay owned.
     */
    public Boolean shouldConsume(String id) {
        if (id.equals(BUY_ONE_USER_SKU)) {
            return true;
        }
        return false;
    }

    /**
     * set unlimited sets for user
     */
    private void setUnlimitedSets() {
        NumberSetsUtils.setNumberAllowedSets(Integer.MAX_VALUE);
    }

    /**
     * Changes limited users back to original limit
     */
    private void setLimitedUsers() {
        int original_total_allowed_users = PreferencesUtils.getAllowedUsers();
        PreferencesUtils.setAllowedUsers(original_total_allowed_users);
    }

    /**
     * sets limit of sets back to default limit
     */
    private void setLimitedSets() {
        NumberSetsUtils.setNumberAllowedSets(NumberSetsUtils.SETTING_DEFAULT_ALLOWED_SETS);
    }

    /**
     * adds given number to user allowance and returns the new total
     */
    private int addUserAllowance(int users) {
        SharedPreferences allowed_users = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // 2 is the fallback when no count has been stored yet.
        int current_user_count = allowed_users.getInt("allowed_users", 2);
        current_user_count += users;
        // commit writes synchronously, so the new total is saved before it is returned.
        allowed_users.edit().putInt("allowed_users", current_user_count).commit();

        return current_user_count;
    }
}
