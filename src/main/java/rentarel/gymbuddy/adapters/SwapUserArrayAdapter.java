/*
 * Fills the rows of the swap-user dialog and handles the rename and delete actions started from
 * each row. Each row's radio button is checked when its text matches the current user, which is
 * read once when the adapter is built. The info button closes the swap dialog and offers Rename,
 * plus Delete when there is more than one user. Both actions update the stored user list, the
 * current user and the per-user data in the sets, workouts, body fat and body weight stores. Each
 * then relaunches the hosting activity.
 */
package rentarel.gymbuddy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.AddSetsWeightsActivity;
import rentarel.gymbuddy.activities.MainActivity;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.GeneralUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.ThemeUtils;
import rentarel.gymbuddy.utilities.UsersUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

public class SwapUserArrayAdapter extends ArrayAdapter {

    private Context context;
    private AlertDialog dialog;
    /**
     * Read at construction, so rows checked later still compare against this value even if the
     * preference changes.
     */
    private String currentUser = PreferencesUtils.getCurrentUser();

    // Constructor
    public SwapUserArrayAdapter(Context context, int resource, int textViewResourceId, List objects, AlertDialog dialog) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills the text view given by textViewResourceId with the item's string,
        // and the comparison below reads that text.
        final View v = super.getView(position, convertView, parent);
        final ViewHolder viewHolder = new ViewHolder(v);

        // Both states are set explicitly because a recycled row could still carry the previous
        // user's check.
        if (viewHolder.user.getText().toString().equals(currentUser)) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }

        if (ThemeUtils.isDarkMode()) {
            viewHolder.info.setImageResource(R.drawable.ic_info_light_blue_24dp);
        } else {
            viewHolder.info.setImageResource(R.drawable.ic_info_blue_24dp);
        }

        viewHolder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The swap dialog is closed before the options dialog opens, so the two never show
                // at the same time.
                dialog.dismiss();

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, DialogUtils.getDialogStyle());
                String[] optionsArray;
                // Remove the "Delete User" option if there is only one user
                ArrayList<String> usersArray = UsersUtils.getUsersArray();
                if (usersArray != null && usersArray.size() > 1) {
                    optionsArray = new String[]{context.getString(R.string.rename_user), context.getString(R.string.delete_user)};
                } else {
                    optionsArray = new String[]{context.getString(R.string.rename_user)};
                }

                builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is always Rename. Index 1 exists only when Delete was added to
                        // the options array. Here, dialog is the options dialog parameter, not the
                        // swap dialog field.
                        switch (which) {
                            case 0:
                                showRenameUserDialog(viewHolder.user.getText().toString());
                                dialog.dismiss();
                                break;
                            case 1:
                                showDeleteUserDialog(viewHolder.user.getText().toString());
                                dialog.dismiss();
                                break;
                        }
                    }
                });

                // Create the AlertDialog
                builder.create().show();
            }
        });
        v.setTag(position);
        return v;
    }

    public class ViewHolder {
        private TextView user;
        private RadioButton radioButton;
        private ImageButton info;

        public ViewHolder(View itemView) {
            user = itemView.findViewById(R.id.dialog_swap_user_text);
            radioButton = itemView.findViewById(R.id.dialog_swap_user_radiobutton);
            info = itemView.findViewById(R.id.info);
        }
    }

    private void showRenameUserDialog(final String user) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, DialogUtils.getDialogStyle());

        // Casting the context to Activity assumes the adapter was built with an Activity context.
        final View viewAdd = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_single_input, null);
        builder.setView(viewAdd);

        TextView prompt = (TextView) viewAdd.findViewById(R.id.dialog_single_input_text);
        prompt.setText(context.getString(R.string.enter_new_user_name, user));

        final EditText input = (EditText) viewAdd.findViewById(R.id.dialog_single_input_edittext);
        // Appending rather than setting the text leaves the cursor at the end of the prefilled
        // name.
        input.append(user);

        builder.setPositiveButton(context.getString(R.string.rename), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<String> usersArray = UsersUtils.getUsersArray();
                String newName = input.getText().toString().trim();

                // A name that is empty after trimming, or another user's name, is rejected with a
                // toast.
                if (!newName.equals(user) && usersArray.contains(newName)) {
                    Toast.makeText(context, context.getString(R.string.user_exists), Toast.LENGTH_SHORT).show();
                } else if (newName != null && !newName.equals("") && newName.length() >= 1) {
                    // The new name is added at the end of the list. For example, renaming A to C
                    // in [A, B] gives [B, C]. Renaming a user to the same name just moves it to
                    // the end.
                    usersArray.remove(user);
                    usersArray.add(newName);

                    UsersUtils.setUsersArray(usersArray);
                    // The renamed user becomes the current user, whichever user was current
                    // before.
                    PreferencesUtils.setCurrentUser(newName);

                    // Records stored under the old name are moved to the new name in all four data
                    // stores. Otherwise they would stay attached to a name that no longer exists
                    // in the list.
                    SetsDBUtils.updateName(user, newName, "user");
                    WorkoutsDBUtils.updateUserName(user, newName);
                    BodyFatDBUtils.updateUserName(user, newName);
                    BodyWeightDBUtils.updateUserName(user, newName);

                    Toast.makeText(context,
                            context.getString(R.string.user_renamed, user, newName),
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    // The class name is the package plus a string resource picked by the host
                    // type. MainActivity and AddSetsWeightsActivity map to their own resources,
                    // and any other context gets the distance activity.
                    intent.setClassName("rentarel.gymbuddy",
                            "rentarel.gymbuddy" + (context instanceof MainActivity ? context.getString(R.string.activity_main) :
                                    context instanceof AddSetsWeightsActivity ?
                                            context.getString(R.string.activity_add_sets_weights) :
                                            context.getString(R.string.activity_add_sets_distance)));
                    // With SINGLE_TOP, an instance already on top receives the intent through
                    // onNewIntent instead of a new instance being created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);

                } else {
                    Toast.makeText(context, context.getString(R.string.invalid_user_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        android.app.AlertDialog renameDialog = builder.create();
        Window window = renameDialog.getWindow();
        // Sets the dialog window to 400 dp by 400 dp, converted to pixels, before it is shown.
        window.setLayout(GeneralUtils.dipsToPixels(400), GeneralUtils.dipsToPixels(400));

        renameDialog.show();
    }

    private void showDeleteUserDialog(final String user) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, DialogUtils.getDialogStyle());
        builder.setTitle(context.getString(R.string.delete_user_dialog_title));
        builder.setMessage(context.getString(R.string.confirm_delete_user, user));

        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<String> usersArray = UsersUtils.getUsersArray();
                usersArray.remove(user);

                // Relies on at least one user remaining after removal. This holds because Delete
                // is only offered when the list had more than one user. The first remaining user
                // becomes current whether or not the deleted user was current.
                PreferencesUtils.setCurrentUser(usersArray.get(0));

                UsersUtils.setUsersArray(usersArray);

                // All of the deleted user's records are removed from the four stores, and unlike
                // rename nothing is kept.
                SetsDBUtils.deleteSetsForUser(user);
                WorkoutsDBUtils.deleteWorkoutsForUser(user);
                BodyFatDBUtils.deleteForUser(user);
                BodyWeightDBUtils.deleteForUser(user);

                Toast.makeText(context,
                        context.getString(R.string.user_deleted, user),
                        Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // The host activity is relaunched in the same way as after a rename, so it reloads
                // with the new current user.
                intent.setClassName("rentarel.gymbuddy",
                        "rentarel.gymbuddy" + (context instanceof MainActivity ? context.getString(R.string.activity_main) :
                                context instanceof AddSetsWeightsActivity ?
                                        context.getString(R.string.activity_add_sets_weights) :
                                        context.getString(R.string.activity_add_sets_distance)));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        builder.create().show();
    }
}
