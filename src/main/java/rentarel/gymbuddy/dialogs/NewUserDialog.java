/*
 * Asks for a user name in a single-input dialog with two variants: a first-user welcome that
 * cannot be cancelled, and a new-user prompt with a Cancel button. On save, an empty name reopens
 * the same variant. A name that UsersUtils.addUser accepts is passed to SetsDBUtils, clears the
 * first-time flag and starts the calling activity. A rejected name shows a user-exists snackbar.
 * Each appearance and each successful submission is sent as an analytics event.
 */
package rentarel.gymbuddy.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.utilities.DialogUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.UsersUtils;

public class NewUserDialog extends DialogFragment {

    /**
     * Values stored under WHICH; they pick the title, message, cancel behaviour and analytics
     * label.
     */
    public static final int DIALOG_FIRST_USER = 0;
    public static final int DIALOG_NEW_USER = 1;
    public static final String WHICH = "which_dialog";
    /**
     * Argument key for the class name part appended to the package name to build the intent
     * started after a successful save.
     */
    public static final String CALLING_ACTIVITY = "calling_activity";

    AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    LayoutInflater layoutInflater;
    private Tracker mTracker;

    /**
     * Bundles variant and caller into arguments so they survive recreation and can be reused when
     * an empty name reopens the dialog.
     */
    public NewUserDialog newInstance(int whichDialog, String callingActivity){
        NewUserDialog myFragment = new NewUserDialog();

        Bundle args = new Bundle();
        args.putInt(WHICH, whichDialog);
        args.putString(CALLING_ACTIVITY, callingActivity);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // The host activity's application must be a GymBuddyApplication for this cast to succeed.
        mTracker = ((GymBuddyApplication) getActivity().getApplication()).getDefaultTracker();

        final String callingActivity = getArguments().getString(CALLING_ACTIVITY);
        dialogBuilder = new AlertDialog.Builder(getActivity(), DialogUtils.getDialogStyle());
        layoutInflater = getActivity().getLayoutInflater();
        dialogView = layoutInflater.inflate(R.layout.dialog_single_input, null);

        String message = null;
        String googleTitle = null;
        // Any other value leaves message and googleTitle null, so the prompt text is empty and the
        // event has a null label.
        switch(getArguments().getInt("which_dialog")){

            case DIALOG_NEW_USER:

                message = getString(R.string.enter_user_name);
                // A null listener means Cancel only closes the dialog.
                dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
                googleTitle = "NewUser";
                break;

            case DIALOG_FIRST_USER:
                dialogBuilder.setTitle(getString(R.string.welcome));
                message = getString(R.string.enter_user_name_first_time);
                dialogBuilder.setCancelable(false);
                googleTitle = "FirstUser";
                break;
        }

        // Sent every time the dialog is built, including each time an empty name reopens it.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Create - Name")
                .setAction("Appear")
                .setLabel(googleTitle)
                .build());

        TextView messageText = dialogView.findViewById(R.id.dialog_single_input_text);
        messageText.setText(message);

        dialogBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText userNameEditText = dialogView.findViewById(R.id.dialog_single_input_edittext);
                String userName = userNameEditText.getText().toString().trim();
                // After toString() and trim() the name is never null, so only the length check
                // matters. The button click closes this dialog, so a new dialog of the same
                // variant is opened to ask again.
                if(userName == null || userName.length() == 0) {
                    Toast.makeText(getContext(), getString(R.string.please_enter_valid_user_name), Toast.LENGTH_LONG).show();
                    new NewUserDialog().newInstance(getArguments().getInt(WHICH), callingActivity).show(getActivity().getSupportFragmentManager(), "First New User Dialog");
                }else if(UsersUtils.addUser(userName)) {
                    SetsDBUtils.updateFirstUserForAllSets(userName);

                    // commit() writes the flag synchronously before returning, so it is stored
                    // before the calling activity is started.
                    PreferencesUtils.getPrivatePreferences().edit().putBoolean("first_time", false).commit();

                    Intent i = new Intent();
                    // No dot is inserted here, so callingActivity must begin with one: ".X" gives
                    // "rentarel.gymbuddy.X".
                    i.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + callingActivity);
                    // If the target activity is already on top, SINGLE_TOP delivers the intent to
                    // it instead of creating another instance.
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("SetName")
                            .setAction("Submit")
                            .setLabel(userName)
                            .build());
                    alertDialog.dismiss();
                }else{
                    // user already exists
                    Snackbar.make(((ViewGroup) getActivity().findViewById(R.id.drawer_layout)), getString(R.string.user_exists), 0).show();
                    dialog.dismiss();
                }
            }
        });

        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        // Touching outside never closes the dialog, in either variant.
        alertDialog.setCanceledOnTouchOutside(false);

        // Consume the back key in the first-user variant so it cannot be dismissed with it. Other
        // keys reach the name field.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && getArguments().getInt(WHICH) == DIALOG_FIRST_USER;
            }
        });

        return alertDialog;
    }
}
