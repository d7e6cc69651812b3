package app.selnonia.selnonia002.preference;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPosition;
import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

/**
 * Base class for a preference's option-card controls: screen-size lookup, touch coordinate
 * correction, OK/Cancel buttons and fade/slide animations. Subclasses override the show, hide and
 * adjust methods.
 */
public class PreferenceGenericControls {
    /**
     * Scaling Info
     */
    protected Point fDisplaySize;
    /**
     * May stay null when the activity layout has no camera-controls view; touch coordinates are
     * then used raw.
     */
    private View fCameraLayout;


    protected PreferenceTextView fPreferenceView; // Instance of the preference where these controls belong.
    protected ButtonPreferenceManager fBtnPreferenceManager; // Instance of the Button Manager
    protected BubbleButton fOKButton; // Button with Image.
    protected BubbleButton fCancelButton; // Button with Image.

    /**
     * Preferences storage.
     */
    protected SharedPreferences fPreferences;

    /**
     * Instance containing a reference to the parent activity.
     */
    protected Activity fParentActivity; // Instance of the activity that triggers this.

    /**
     * The fields are assigned before the initialisers run because both read fParentActivity.
     */
    public PreferenceGenericControls(Activity aActivity, SharedPreferences aPrefs, PreferenceTextView aPreferenceView, ButtonPreferenceManager aButtonPreferenceManager) {
        // Keep all the parameters
        fParentActivity = aActivity;
        fPreferences = aPrefs;
        fPreferenceView = aPreferenceView;
        fBtnPreferenceManager = aButtonPreferenceManager;

        // Set a valid display object that can be referenced by all the view classes.
        initializeDisplay();
        // Set the layout to relate the camera preview with the touch layer.
        initializeLayout();
    }

    /**
     * Service to check the screen size and select resources accordingly.
     */
    private void initializeDisplay() {
        // Initialize the board variables.
        Display lDisplay = fParentActivity.getWindowManager()
                .getDefaultDisplay();
        // Make us have access to the height and width values.
        fDisplaySize = new Point();
        // Fills fDisplaySize with the display width and height in pixels.
        lDisplay.getSize(fDisplaySize);
    }

    private void initializeLayout() {
        // Looked up once here, so the activity's content view must already be set before these
        // controls are constructed.
        fCameraLayout = fParentActivity
                .findViewById(R.id.layout_camera_controls);
    }

        /* UTILITIES ---------------------------------------------------------------------------- */

    /**
     * Method to adjust X touch position to the View
     */
    protected float trueEventX(float aRawX) {
        // Manage the object.
        if (fCameraLayout == null) {
            // No reference layout, so the raw screen X is returned unchanged.
            return aRawX;
        } else {
            // Calculate the position of the object.
            int cam_loc[] = {0, 0};
            // The layout's screen position is read on every call, so the result follows the layout
            // if it moves; e.g. raw 300 with the layout at X 40 gives 260.
            fCameraLayout.getLocationOnScreen(cam_loc);
            return aRawX - cam_loc[0];
        }

    }

    /**
     * Method to adjust Y touch position to the View
     */
    protected float trueEventY(float aRawY) {
        // Manage the object.
        if (fCameraLayout == null) {
            // No reference layout, so the raw screen Y is returned unchanged.
            return aRawY;
        } else {
            // Calculate the position of the object.
            int cam_loc[] = {0, 0};
            // Same correction as trueEventX on the vertical axis; e.g. raw 500 with the layout at
            // Y 80 gives 420.
            fCameraLayout.getLocationOnScreen(cam_loc);
            return aRawY - cam_loc[1];
        }
    }


    /* Button methods ----------------------------------------------------------------------------- */

    /**
     * Build the OK button and hook up its click handler.
     */
    protected void buildOKButton() {
        float buttonWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
        float buttonHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
        float buttonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
        float buttonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
        float cornerRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);

        // Create the OK Button
        fOKButton = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, cornerRadius, R.drawable.ic_btn_confirm);
        // The click goes through an overridable hook, so subclasses supply the behaviour without
        // rebuilding the button.
        fOKButton.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override
            public void onClick() {
                onOKButtonClick();
            }
        };
    }

    /**
     * No-op by default; subclasses that show an OK button override it.
     */
    protected void onOKButtonClick() {
    }


    /**
     * Build the Cancel button and hook up its click handler.
     */
    protected void buildCancelButton() {
        float buttonWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
        float buttonHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
        float buttonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
        float buttonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
        float cornerRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);

        // Create the Cancel Button
        fCancelButton = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, cornerRadius, R.drawable.ic_btn_cancel);
        fCancelButton.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override
            public void onClick() {
                onCancelButtonClick();
            }
        };
    }

    /**
     * No-op by default; subclasses that show a Cancel button override it.
     */
    protected void onCancelButtonClick() {
    }

    /* ANIMATION. -------------------------------------------------------------------------------- */

    /**
     * Method to show a button on the screen with animation. It slides up and fades in.
     *
     * @param aButton         Reference to the button that needs to be animated.
     * @param aLeft           The left position of the button in absolute pixels
     * @param aTop            The top position of the button in absolute pixels
     * @param aDelay          The start time of the animation in milliseconds
     * @param aDurationMillis The duration of the animation in milliseconds
     */
    protected void showControl(final BubbleButton aButton, final float aLeft, final float aTop, float aDelay, float aDurationMillis) {
        // Set the slide travel distance.
        final int animationTravel = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Instantiate the value animator and set duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Both the duration and the delay are truncated to whole milliseconds.
        valueAnimator.setDuration((int) aDurationMillis);
        valueAnimator.setStartDelay((int) aDelay);

        // Now do the magic with the animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fade and slide with the animated value.
                aButton.setAlpha((Float) animation.getAnimatedValue(), 0, 0);
                // The offset shrinks as the value rises, so the button slides up into place; e.g.
                // a 16 px travel at value 0.25 gives top + 12.
                aButton.moveSimple(aLeft, aTop + (1 - (Float) animation.getAnimatedValue()) * animationTravel, 0, ButtonPosition.fBtnMoveOriginTL);
            }
        });

        // Ok, now we want to do this at the start and s the end, so find the listener and implement its interface.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start of the animation, we need to hide.
                aButton.setAlpha(0f, 0, 0);
                // Alpha is set to 0 before the button becomes visible, so it never appears at full
                // opacity below its target.
                aButton.setVisibility(View.VISIBLE, 0);
                // Set the position.
                aButton.moveSimple(aLeft, aTop + animationTravel, 0, ButtonPosition.fBtnMoveOriginTL);
            }

            // Sets the exact final state, since the last update frame may not land exactly on 1.
            // Cancelling the animator also runs this, so the button still ends at its target.
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of the animation, we want to set the ALPHA = 1.
                aButton.setAlpha(1f, 0, 0);
                // Set the position.
                aButton.moveSimple(aLeft, aTop, 0, ButtonPosition.fBtnMoveOriginTL);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally left blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally left blank
            }
        });

        // Record the location of the new place.
        // Change the values so that it can be referenced for future use.
        aButton.fOriginalX = aLeft;
        // Stored before the animation starts, so hideControl uses the final resting place even if
        // the show is still running.
        aButton.fOriginalY = aTop;

        // Go for it.
        valueAnimator.start();
    }

    /**
     * Method to hide a button on the screen with animation. The reverse animation of showButton
     *
     * @param aButton         Reference to the button that needs to be animated.
     * @param aStartDelay     The start time of the animation in milliseconds
     * @param aDurationMillis The duration of the animation in milliseconds
     */
    protected void hideControl(final BubbleButton aButton, float aStartDelay, int aDurationMillis) {
        // The hide starts from the stored resting position, truncated to whole pixels, rather than
        // from wherever a running show has moved the button.
        final int controlTop = (int) aButton.fOriginalY;
        final int controlLeft = (int) aButton.fOriginalX;

        // Set the slide travel distance.
        final int animationTravel = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Instantiate the value animator and set duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(aDurationMillis);
        valueAnimator.setStartDelay((int) aStartDelay);

        // Now do the magic with the animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fade and slide with the animated value.
                aButton.setAlpha((Float) animation.getAnimatedValue(), (int) aStartDelay, 0);
                // Reverse of the show: the value falls from 1 to 0, so the button drops by the
                // travel distance while it fades.
                aButton.moveSimple(controlLeft, controlTop + (1 - (Float) animation.getAnimatedValue()) * animationTravel, 0, ButtonPosition.fBtnMoveOriginTL);
            }
        });

        // Ok, now we want to do this at the start and s the end, so find the listener and implement its interface.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Also reached on cancel, so a cancelled hide still leaves the button invisible.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set the ALPHA = 0.
                aButton.setAlpha(0f, 0, 0);
                // Hide.
                aButton.setVisibility(View.INVISIBLE, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally left blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally left blank
            }
        });

        // Go for it.
        valueAnimator.start();
    }

    /**
     * Method to show generic controls on the screen with animation. It slides up and fades in.
     *
     * @param aButton         Reference to the button that needs to be animated.
     * @param aLeft           The left position of the button in absolute pixels
     * @param aTop            The top position of the button in absolute pixels
     * @param aDelay          The start time of the animation in milliseconds
     * @param aDurationMillis The duration of the animation in milliseconds
     */
    protected void showControl(final View aButton, final float aLeft, final float aTop, float aDelay, float aDurationMillis) {
        // Set the slide travel distance.
        final int animationTravel = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Instantiate the value animator and set duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration((int) aDurationMillis);
        valueAnimator.setStartDelay((int) aDelay);

        // Now do the magic with the animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fade and slide with the animated value.
                aButton.setAlpha((Float) animation.getAnimatedValue());
                aButton.setY(aTop + (1 - (Float) animation.getAnimatedValue()) * animationTravel);
            }
        });

        // Ok, now we want to do this at the start and s the end, so find the listener and implement its interface.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start of the animation, we need to hide.
                aButton.setAlpha(0f);
                // X is set only once here; only Y is animated after that.
                aButton.setVisibility(View.VISIBLE);
                // Set the position.
                aButton.setX(aLeft);
                aButton.setY(aTop + animationTravel);
            }

            // X is not set again; it stays where onAnimationStart put it.
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end of the animation, we want to set the ALPHA = 1.
                aButton.setAlpha(1f);
                // Set the position.
                aButton.setY(aTop);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally left blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally left blank
            }
        });

        // Go for it.
        valueAnimator.start();
    }

    /**
     * Method to hide generic controls on the screen with animation. The reverse animation of showButton
     *
     * @param aButton         Reference to the button that needs to be animated.
     * @param aStartDelay     The start time of the animation in milliseconds
     * @param aDurationMillis The duration of the animation in milliseconds
     */
    protected void hideControl(final View aButton, float aStartDelay, float aDurationMillis) {
        // Unlike the BubbleButton version, this reads the view's current Y, so a hide that starts
        // during a show begins from the mid-slide position.
        final int controlTop = (int) aButton.getY();

        // Set the slide travel distance.
        final int animationTravel = (int) fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Instantiate the value animator and set duration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration((int) aDurationMillis);
        valueAnimator.setStartDelay((int) aStartDelay);

        // Now do the magic with the animator.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fade and slide with the animated value.
                aButton.setAlpha((Float) animation.getAnimatedValue());
                aButton.setY(controlTop + (1 - (Float) animation.getAnimatedValue()) * animationTravel);
            }
        });

        // Ok, now we want to do this at the start and s the end, so find the listener and implement its interface.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // INVISIBLE keeps the view's space in its layout, so nearby views do not shift when it
            // hides.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set the ALPHA = 0.
                aButton.setAlpha(0f);
                // Hide.
                aButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Intentionally left blank
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Intentionally left blank
            }
        });

        // Go for it.
        valueAnimator.start();
    }

    /**
     * Pass touch events to the OK and Cancel buttons.
     */
    public boolean handleTouchEvent(MotionEvent anEvent) {
        boolean runningEventBool = false;

        // Both buttons are null until a subclass builds them, so each is checked first.
        if (fOKButton != null) {
            if (fOKButton.handleTouchEvent(anEvent)) {
                runningEventBool = true;
            }
        }

        // The OK button has priority; if it consumed the event, Cancel is not asked.
        if (fCancelButton != null) {
            // The Cancel button only gets the event when the OK button has not taken it.
            if (!runningEventBool && fCancelButton.handleTouchEvent(anEvent)) {
                runningEventBool = true;
            }
        }
        return runningEventBool;
    }

    // Placeholders for hide and show controls, overridden by the subclasses.
    /**
     * @return	Return the adjusted left value.
     **/
    public float adjustForControls( float aTopValue, float aLeftValue, boolean aAnimate )
    {
        // By default there are no controls to make room for, so the left value comes back
        // unchanged.
        return aLeftValue;
    }


    /**
     * Show the preference details.
     */
    public float showPreferenceControls( float aStartDelay )
    {
        // 0 tells the caller there is nothing to wait for; subclasses return the time their last
        // control finishes appearing.
        return 0;
    }

    /**
     * @return	The minimum duration of the animation in milliseconds.
     **/
    public float hidePreferenceControls( float aStartDelay )
    {
        // 0 means no hide animation to wait for.
        return 0;
    }


}
