/*
 * Drives a floating action button and four hidden action buttons stacked behind it. The
 * constructor looks up the views and wires the clicks. It also measures each action's distance
 * from the main button on the first pre-draw pass. expandOrCollapse toggles the expanded flag, and
 * expandFAB and collapseFAB slide and fade the actions between the main button's position and
 * their own laid-out positions. Clicking an action opens a dialog or activity and then collapses
 * the menu. onPageSelected separately fades the main button in or out and sets its icon as the
 * pager changes page.
 */
package rentarel.gymbuddy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import rentarel.gymbuddy.dialogs.CustomDialog;
import rentarel.gymbuddy.fragments.TodayPage;
import rentarel.gymbuddy.interfaces.FloatingActionButtonListener;

public class FloatingActionButtonController implements View.OnClickListener {
    private static final String TRANSLATION_Y = "translationY";

    public FloatingActionButton fab;
    private View fabAction1;
    private View fabAction2;
    private View fabAction3;
    private View fabAction4;
    /**
     * Vertical distance from each action's laid-out position to the main button. Each stays 0
     * until the first pre-draw pass fills it, so an expand before then would animate from no
     * offset.
     */
    private float offset1;
    private float offset2;
    private float offset3;
    private float offset4;
    /**
     * True from the moment expandFAB starts until collapseFAB runs. The collapse end listener
     * reads it to decide whether to hide the actions.
     */
    private boolean expanded = false;
    private FloatingActionButtonListener listener;
    private AppCompatActivity activity;

    public FloatingActionButtonController(AppCompatActivity activity) {
        this.activity = activity;
        // The activity must implement FloatingActionButtonListener, or this cast throws
        // ClassCastException during construction.
        this.listener = (FloatingActionButtonListener) activity;
        init();
    }

    private void init() {
        // All five ids must already be in the activity's content view. A missing one yields null
        // and a NullPointerException when it is used below.
        final ViewGroup fabContainer = (ViewGroup) activity.findViewById(R.id.fab_container);
        fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main button's click only notifies the activity. Expanding or collapsing
                // happens when something calls expandOrCollapse.
                listener.onFloatingActionButtonPressed();
            }
        });

        fabAction1 = activity.findViewById(R.id.fab_add_ex);
        fabAction2 = activity.findViewById(R.id.fab_add_category);
        fabAction3 = activity.findViewById(R.id.fab_delete_category);
        fabAction4 = activity.findViewById(R.id.fab_delete_ex);
        // Offsets are read just before the first draw, once layout has given each view its Y. The
        // listener removes itself, so the measurement runs once.
        fabContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Example: the main button at y=1500 and an action at y=1200 give offset
                        // 300. Translating that action by 300 sets it exactly on the main button.
                        offset1 = fab.getY() - fabAction1.getY();
                        offset2 = fab.getY() - fabAction2.getY();
                        offset3 = fab.getY() - fabAction3.getY();
                        offset4 = fab.getY() - fabAction4.getY();
                        preDrawButton(fabAction1, offset1);
                        preDrawButton(fabAction2, offset2);
                        preDrawButton(fabAction3, offset3);
                        preDrawButton(fabAction4, offset4);
                        // Returning true lets this frame go on to draw.
                        return true;
                    }
                });

        fabContainer.findViewById(R.id.fab_add_category).setOnClickListener(this);
        fabContainer.findViewById(R.id.fab_add_ex).setOnClickListener(this);
        fabContainer.findViewById(R.id.fab_delete_category).setOnClickListener(this);
        fabContainer.findViewById(R.id.fab_delete_ex).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // After the matching case runs, every id also resets the main icon and collapses the menu.
        switch (view.getId()) {
            case R.id.fab_add_category:
                CustomDialog dialog = new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_CATEGORY, null);
                dialog.show(activity.getSupportFragmentManager(), "Add New Category Dialog");
                break;
            case R.id.fab_add_ex:
                dialog = new CustomDialog().newInstance(CustomDialog.DIALOG_NEW_EXERCISE, null);
                dialog.show(activity.getSupportFragmentManager(), "New Exercise Dialog");
                break;
            case R.id.fab_delete_category:
                dialog = new CustomDialog().newInstance(CustomDialog.DIALOG_DELETE_CATEGORY, null);
                dialog.show(activity.getSupportFragmentManager(), "Delete Category Dialog");
                break;
            case R.id.fab_delete_ex:
                Intent intent = new Intent();
                // The class name is the fixed prefix followed by the string resource's text, so
                // the resource holds everything after rentarel.gymbuddy.
                intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + activity.getString(R.string.activity_delete_exercises));
                activity.startActivity(intent);
                break;

        }
        fab.setImageResource(R.drawable.edit_white_24dp);
        collapseFAB();
    }

    /**
     * Collapsed start state: the action is stacked on the main button, fully transparent and GONE,
     * so it takes no clicks until expandFAB shows it.
     */
    private void preDrawButton(View button, float offset) {
        button.setTranslationY(offset);
        button.setAlpha(0F);
        button.setVisibility(View.GONE);
    }

    /**
     * Runs the icon's animation only when the drawable implements Animatable, such as an animated
     * vector. Any other drawable is left unchanged.
     */
    private void animateFab() {
        Drawable drawable = fab.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Branches on the expanded flag, so repeated calls alternate between the two animations.
     */
    public void expandOrCollapse() {
        if (expanded) {
            collapseFAB();
        } else {
            expandFAB();
        }
    }

    /**
     * Nothing happens when the page is unchanged. Pages 0 and 3 are the ones that get the plus
     * icon.
     */
    public void onPageSelected(int oldPosition, final int newPosition) {
        if (oldPosition == newPosition) return;
        if (oldPosition == 0 || oldPosition == 3) {
            // On page 0, when TodayPage.fabVisible is false, the button's Y translation is
            // animated back to 0 before it leaves.
            if (oldPosition == 0 && !TodayPage.fabVisible) {
                fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
            }
            // From page 0 or 3 to page 1 or 2, the button only plays the disappear animation.
            if (newPosition == 1 || newPosition == 2) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fab_disappear);
                fab.startAnimation(animation);
            } else if (!(newPosition == 0 || newPosition == 3)) {
                // Among the other targets, only page 4 gets the disappear animation. Any other
                // page number leaves the button untouched.
                if (newPosition == 4) {
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fab_disappear);
                    fab.startAnimation(animation);
                }
            } else {
                // Moving between pages 0 and 3, the button fades out, takes the plus icon once
                // hidden, then fades back in.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fab_disappear);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (newPosition == 0 || newPosition == 3)
                            fab.setImageResource(R.drawable.plus_white_24dp);
                        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fab_appear);
                        fab.startAnimation(fadeIn);
                        animation.cancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                fab.startAnimation(animation);
            }
        } else if (newPosition == 0 || newPosition == 3) {
            // Coming into page 0 or 3 from any page other than 0 or 3, the plus icon is set and
            // the button plays its appear animation.
            if (newPosition == 0 || newPosition == 3)
                fab.setImageResource(R.drawable.plus_white_24dp);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fab_appear);
            fab.startAnimation(animation);
        }
    }

    private void expandFAB() {
        // Set before the animators start, so a collapse end listener that fires later reads the
        // menu as open.
        expanded = true;
        AnimatorSet set = new AnimatorSet();
        // All eight animators start together: each action slides from its stacked offset to
        // translation 0 while its alpha goes from 0 to 1.
        set.playTogether(
                createExpandAnimator(fabAction1, offset1),
                createExpandAnimator(fabAction2, offset2),
                createExpandAnimator(fabAction3, offset3),
                createExpandAnimator(fabAction4, offset4),
                createExpandAlphaAnimator(fabAction1),
                createExpandAlphaAnimator(fabAction2),
                createExpandAlphaAnimator(fabAction3),
                createExpandAlphaAnimator(fabAction4));
        set.start();
        animateFab();
        // The actions were GONE, so without this the animation would run on views that are not
        // shown.
        fabAction1.setVisibility(View.VISIBLE);
        fabAction2.setVisibility(View.VISIBLE);
        fabAction3.setVisibility(View.VISIBLE);
        fabAction4.setVisibility(View.VISIBLE);
    }

    private void collapseFAB() {
        expanded = false;
        AnimatorSet set = new AnimatorSet();
        // Held in a final local so the end listener below can be attached to this one animator.
        final Animator animator = createCollapseAnimator(fabAction1, offset1);
        set.playTogether(
                animator,
                createCollapseAnimator(fabAction2, offset2),
                createCollapseAnimator(fabAction3, offset3),
                createCollapseAnimator(fabAction4, offset4),
                createCollapseAlphaAnimator(fabAction1),
                createCollapseAlphaAnimator(fabAction2),
                createCollapseAlphaAnimator(fabAction3),
                createCollapseAlphaAnimator(fabAction4));
        set.start();
        // Only the first translation is watched. All eight animators share one duration, so its
        // end marks the end of the collapse. GONE stops hidden actions from taking clicks; a menu
        // expanded again before that end keeps its actions.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expanded) {
                    fabAction1.setVisibility(View.GONE);
                    fabAction2.setVisibility(View.GONE);
                    fabAction3.setVisibility(View.GONE);
                    fabAction4.setVisibility(View.GONE);
                }
                animator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The icon animation runs on collapse as well, so an Animatable icon plays on both opening
        // and closing.
        animateFab();
    }

    /**
     * Translation runs from 0 to the offset, the reverse of createExpandAnimator, so each action
     * slides back onto the main button. All four factories use the platform's medium animation
     * time.
     */
    private Animator createCollapseAnimator(View view, float offset) {
        return ObjectAnimator.ofFloat(view, TRANSLATION_Y, 0, offset)
                .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private Animator createExpandAnimator(View view, float offset) {
        return ObjectAnimator.ofFloat(view, TRANSLATION_Y, offset, 0)
                .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Alpha rises from 0 to 1 here and falls from 1 to 0 in the collapse version. Both match the
     * translation duration, so fading and sliding end together.
     */
    private Animator createExpandAlphaAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1)
                .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private Animator createCollapseAlphaAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0)
                .setDuration(activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

}
