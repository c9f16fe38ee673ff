/*
 * Shows a two-step rating prompt inside AddSetsActivity. Either first-step button hides the
 * two-button row, shows the three-button row and rebinds those three buttons for the chosen
 * branch: a feedback email or a Play Store rating. Some choices store pref_rate as false in the
 * private "preferences" file. Every second-step choice ends by hiding the fragment's view through
 * closeFragment.
 */
package rentarel.gymbuddy.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import rentarel.gymbuddy.R;
import rentarel.gymbuddy.activities.AddSetsActivity;

public class RateFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by a cast in onAttach, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    private AddSetsActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AddSetsActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rate_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button b1 = (Button) getView().findViewById(R.id.rate_2_1);
        b1.setOnClickListener(this);

        Button b2 = (Button) getView().findViewById(R.id.rate_2_2);
        b2.setOnClickListener(this);
    }

    /**
     * Both first-step buttons arrive here. The switch picks the prompt text and which listeners
     * the three second-step buttons get, replacing any set before.
     */
    @Override
    public void onClick(View v) {

        getView().findViewById(R.id.rate_two_buttons).setVisibility(View.GONE);
        getView().findViewById(R.id.rate_three_buttons).setVisibility(View.VISIBLE);

        TextView text = (TextView) getView().findViewById(R.id.rate_text);

        Button b1 = (Button) getView().findViewById(R.id.rate_3_1);
        Button b2 = (Button) getView().findViewById(R.id.rate_3_2);
        Button b3 = (Button) getView().findViewById(R.id.rate_3_3);

        switch (v.getId()) {
            case R.id.rate_2_1:
                // Feedback branch: b1 stores the opt-out, b2 only closes, and b3 opens an email
                // chooser.
                text.setText(getString(R.string.ask_feedback));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writing pref_rate as false is this choice's only lasting effect, and
                        // apply saves it asynchronously.
                        mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                                .edit().putBoolean("pref_rate", false).apply();
                        mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                                .getBoolean("pref_rate", true);
                        closeFragment();
                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The body leaves blank lines for the user's text, then adds the app
                        // version, the Android release with SDK level, and the device maker and
                        // model. The chooser lets the user pick a mail app. This path closes the
                        // prompt without storing pref_rate.
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        email.setType("text/html");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@fitnessapp.example"});
                        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "GymBuddy Feedback");
                        email.putExtra(
                                android.content.Intent.EXTRA_TEXT, "\n\n\n\nApp Version: 25.7.28"
                                        + "\nAndroid Version: "
                                        + android.os.Build.VERSION.RELEASE
                                        + " ("
                                        + android.os.Build.VERSION.SDK_INT
                                        + ")\nDevice: "
                                        + android.os.Build.MANUFACTURER
                                        + " " + android.os.Build.MODEL);
                        startActivity(Intent.createChooser(
                                email, "Send Email"));
                        closeFragment();
                    }
                });

                break;
            case R.id.rate_2_2:
                // Rating branch: b1 stores the opt-out, b2 only closes, and b3 opens the store
                // listing.
                text.setText("How about a rating on the Play Store, then?");
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);

                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                                .edit().putBoolean("pref_rate", false).apply();
                        closeFragment();
                    }
                });

                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });
                b3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market: scheme opens the store page for this app's package. If no
                        // app handles it, ActivityNotFoundException is caught and a toast is
                        // shown, but pref_rate is still set to false.
                        Uri uri = Uri.parse("market://details?id="
                                + mActivity.getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, " unable to find market app", Toast.LENGTH_LONG).show();
                        }

                        // commit writes synchronously, unlike the apply calls in the other
                        // branches.
                        mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                                .edit().putBoolean("pref_rate", false).commit();
                        closeFragment();
                    }
                });

                break;
        }

    }

    /**
     * Hides the view of the fragment found under R.id.rate_fragment instead of removing it through
     * the fragment manager, so the fragment stays attached.
     */
    private void closeFragment() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.rate_fragment);
        fragment.getView().setVisibility(View.GONE);
    }
}
