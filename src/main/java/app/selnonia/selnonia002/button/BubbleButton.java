/*
 * A floating card-shaped button on the camera screen that can be pressed, dragged a short way and
 * released so it springs back to its rest position. The constructor adds a CardView with a
 * full-size image child to the main ConstraintLayout, sizes it and leaves it invisible. The caller
 * then sets the rest position with setButtonOriginalX/Y and makes the card visible.
 * handleTouchEvent turns raw screen events into coordinates relative to the controls layout,
 * resizes the card to its pressed size, follows the finger at half the distance once past a
 * threshold, and on release restores size and position. The move and scale methods share the
 * target and scale-offset fields, so a scale changes where every later move lands.
 */
package app.selnonia.selnonia002.button;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPosition;

public class BubbleButton  {

    /**
     * Used to find the layouts and to resolve resources, drawables and colours.
     */
    protected Activity fParentActivity;

    public CardView fButton;
    public ImageView fBtnImage;

    /**
     * Rest position (top-left, in the coordinates used by setX/setY); it stays 0 until the setters
     * are called, and is the start point of moveSimpleAnimator and the return point after a touch.
     */
    public float fOriginalX = 0.0f;
    public float fOriginalY = 0.0f;
    public float fOriginalWidth = 0.0f;
    public float fOriginalHeight = 0.0f;
    public float fOriginalScaledWidth = 0.0f;
    public float fOriginalScaledHeight = 0.0f;

    /**
     * Top-left target from the latest move call; delayed listeners read it when they fire, so a
     * later call made before the delay ends changes where a pending move lands.
     */
    private float fSimpleTargetX = 0.0f;
    private float fSimpleTargetY = 0.0f;

    /**
     * Offset added to every X/Y the move methods set, set by scaleSimple to half the size
     * difference from the original; e.g. a 100 px wide card scaled to 120 gives -10, shifting it
     * 10 px left so the wider card stays centred.
     */
    private float fScaleDiffX = 0.0f;
    private float fScaleDiffY = 0.0f;

    /**
     * Size from the latest scaleSimple call, read by its delayed listener when it fires.
     */
    private float fSimpleScaleTargetWidth = 0.0f;
    private float fSimpleScaleTargetHeight = 0.0f;

    /**
     * Press point in layout coordinates, recorded on ACTION_DOWN.
     */
    private float fTouchStartX = 0.0f;
    private float fTouchStartY = 0.0f;
    /**
     * Distance from the press point to the rest top-left, subtracted when dragging so the card
     * keeps the same grip point under the finger.
     */
    private float fTouchMoveOffsetX = 0.0f;
    private float fTouchMoveOffsetY = 0.0f;
    /**
     * Half of the drag distance at the moment dragging began, added back so the card does not jump
     * when half-speed following starts.
     */
    private float fTouchStartMoveOffsetX = 0.0f;
    private float fTouchStartMoveOffsetY = 0.0f;

    /**
     * Set by a press inside the card; cleared on release, on cancel, or when the finger goes past
     * the catch distance.
     */
    private boolean fButtonTouched = false;
    /**
     * Set once the finger passes the small start threshold, and stays set until the touch ends.
     */
    private boolean fButtonMoving = false;

    public BubbleButtonCallbacks fButtonCallbacks;

    /**
     * Null if the activity has no such view, in which case touch coordinates are used unchanged.
     */
    private View fCameraLayout;

    /**
     * Sizes are in pixels. The aBtnImage argument is a drawable resource id used as the image
     * background.
     */
    public BubbleButton(Activity aActivity, float aOriginalWidth, float aOriginalHeight, float aOriginalScaledWidth, float aOriginalScaledHeight, float aCornerRadius, int aBtnImage) {

        // Store variables
        fParentActivity = aActivity;

        // Initialize layout components
        initializeLayout();

        // Initialize button
        fButton = new CardView(aActivity.getApplicationContext());
        // Both views are built with the application context, not the activity.
        fBtnImage = new ImageView(aActivity.getApplicationContext());

        // Button initializations
        ConstraintLayout.LayoutParams lLayoutParams;
        ViewGroup.LayoutParams lLayoutParamsBtn;

        // Add button to camera layout
        ((ConstraintLayout) aActivity.findViewById(R.id.layout_main_camera)).addView(fButton);
        // Adding each view to its parent first gives it the parent's default layout params, which
        // is why the casts and getLayoutParams calls below do not return null.
        fButton.addView(fBtnImage);

        // Set parameters
        lLayoutParams = (ConstraintLayout.LayoutParams) fButton.getLayoutParams();
        // The int casts drop fractions, e.g. 96.7f becomes 96, while the float fields keep the
        // exact values.
        lLayoutParams.width = (int)aOriginalWidth;
        lLayoutParams.height = (int)aOriginalHeight;
        fButton.setLayoutParams(lLayoutParams);

        // Apply parameters
        fOriginalWidth = aOriginalWidth;
        fOriginalHeight = aOriginalHeight;
        fOriginalScaledWidth = aOriginalScaledWidth;
        fOriginalScaledHeight = aOriginalScaledHeight;
        // Elevation and max elevation come from the same dimension, so the card keeps one constant
        // shadow.
        fButton.setCardElevation(aActivity.getResources().getDimension(R.dimen.dp4));
        fButton.setMaxCardElevation(aActivity.getResources().getDimension(R.dimen.dp4));
        fButton.setRadius(aCornerRadius);
        // handleTouchEvent ignores all events until the card is made VISIBLE.
        fButton.setVisibility(View.INVISIBLE);
        lLayoutParamsBtn = fBtnImage.getLayoutParams();
        lLayoutParamsBtn.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        lLayoutParamsBtn.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fBtnImage.setLayoutParams(lLayoutParamsBtn);
        // Drawn as the image background, so it is stretched to fill the card.
        fBtnImage.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), aBtnImage));
    }

    private void initializeLayout() {

        // Initialize layout;
        fCameraLayout = fParentActivity.findViewById(R.id.layout_camera_controls);
    }

    /**
     * Subtracts the layout's current left edge on screen, read fresh on each call; e.g. raw x 500
     * with the layout at 40 gives 460.
     */
    protected float trueEventX(float aX) {

        // Check for undefined layout
        if (fCameraLayout == null) {
            return aX;
        } else {
            int[] lPosition = {0,0}; // x, y
            fCameraLayout.getLocationOnScreen(lPosition);

            // Correct value for layout position
            return aX - lPosition[0];
        }
    }

    /**
     * Same as trueEventX but for the vertical axis, using the layout's top edge.
     */
    protected float trueEventY(float aY) {

        // Check for undefined layout
        if (fCameraLayout == null) {
            return aY;
        } else {
            int[] lPosition = {0, 0}; // x, y
            fCameraLayout.getLocationOnScreen(lPosition);

            // Correct value for layout position
            return aY - lPosition[1];
        }
    }

    public void setButtonImage(int aButtonImage) {

        // Change image background
        fBtnImage.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), aButtonImage));
    }

    public void setButtonOriginalX(float aOriginalX) {

        // Store original x value
        fOriginalX = aOriginalX;
    }

    public void setButtonOriginalY(float aOriginalY) {

        // Store original y value
        fOriginalY = aOriginalY;
    }

    /**
     * Only the card background changes; the image on top is left as it is.
     */
    protected void setButtonTouchedColor(boolean aTouched) {

        // Check touched state
        if (aTouched) {
            fButton.setCardBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_bubble_btn_pressed));
        } else {
            fButton.setCardBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_bubble_btn));
        }
    }

    /**
     * Fades over 333 ms from the current alpha, to 0.618 when dimmed or back to fully opaque.
     */
    public void setDarkened(final boolean aDarkened) {

        // Dim or restore button
        if (aDarkened) {
            setAlpha(0.618f,0, 333);
        } else {
            setAlpha(1.0f,0, 333);
        }
    }

    /**
     * A positive delay uses a zero-length ValueAnimator only as a timer, so the change happens on
     * the animation thread after aDelay ms. A delay of zero or less applies it at once.
     */
    public void setVisibility(final int aVisibility, int aDelay) {

        // Schedule visibility change
        if (aDelay > 0) {

            // Create value animator for delayed change
            ValueAnimator lButtonVisibilityAnimator = ValueAnimator.ofInt(0, 0);

            // Set events
            lButtonVisibilityAnimator.setDuration(0); // in ms
            lButtonVisibilityAnimator.setStartDelay(aDelay); // in ms
            lButtonVisibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {

                    // Set visibility
                    fButton.setVisibility(aVisibility);
                }
            });

            // Start animation
            lButtonVisibilityAnimator.start();
        } else {

            // Set visibility
            fButton.setVisibility(aVisibility);
        }
    }

    /**
     * Animates from the card's current alpha, not from a fixed start. If both arguments are zero
     * or less, the alpha is set at once. A delay with zero duration makes the value jump after the
     * delay.
     */
    public void setAlpha(final float aAlpha, int aDelay, int aDuration) {

        // Schedule alpha change
        if ((aDelay > 0) || (aDuration > 0)) {

            // Create value animator for alpha
            ValueAnimator lButtonAlphaAnimator = ValueAnimator.ofFloat(fButton.getAlpha(), aAlpha);

            // Set events
            lButtonAlphaAnimator.setDuration(aDuration); // in ms
            lButtonAlphaAnimator.setStartDelay(aDelay); // in ms
            lButtonAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {

                    // Set alpha
                    fButton.setAlpha((Float) a.getAnimatedValue());
                }
            });

            // Start animation
            lButtonAlphaAnimator.start();
        } else {

            // Set alpha
            fButton.setAlpha(aAlpha);
        }
    }

    /**
     * aOrigin says which point of the card (x, y) names, measured with the unpressed size. For
     * example, the centre origin with a 100x60 card at (200,150) gives top-left (150,120). An
     * origin that matches none of the constants leaves the previous target in place.
     */
    public void moveSimple(float aX, float aY, int aDelay, int aOrigin) {

        // Calculate target coordinates with translated origin
        if (aOrigin == ButtonPosition.fBtnMoveOriginC) {
            fSimpleTargetX = aX - fOriginalWidth / 2.0f;
            fSimpleTargetY = aY - fOriginalHeight / 2.0f;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY - fOriginalHeight;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY - fOriginalHeight;
        }

        // Schedule position change
        if (aDelay > 0) {

            // Create value animator for delayed move
            ValueAnimator lButtonOffsetAnimator = ValueAnimator.ofInt(0, 0);

            // Set events
            lButtonOffsetAnimator.setDuration(0); // in ms
            lButtonOffsetAnimator.setStartDelay(aDelay); // in ms
            lButtonOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {

                    // Set offset
                    fButton.setX(fSimpleTargetX + fScaleDiffX);
                    fButton.setY(fSimpleTargetY + fScaleDiffY);
                }
            });

            // Start animation
            lButtonOffsetAnimator.start();
        } else {

            // Set offset
            fButton.setX(fSimpleTargetX + fScaleDiffX);
            fButton.setY(fSimpleTargetY + fScaleDiffY);
        }
    }

    /**
     * Unlike moveSimpleAnimator, this starts from the card's current on-screen X/Y. Two animators
     * share the same duration, delay and interpolator, so the axes move in step, and the scale
     * offset is added on each frame.
     */
    public void moveSimpleAnimatorCurrentPos(float aX, float aY, int aDuration, int aDelay, int aOrigin, TimeInterpolator aInterpolator) {

        // Calculate target coordinates with translated origin
        if (aOrigin == ButtonPosition.fBtnMoveOriginC) {
            fSimpleTargetX = aX - fOriginalWidth / 2.0f;
            fSimpleTargetY = aY - fOriginalHeight / 2.0f;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY - fOriginalHeight;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY - fOriginalHeight;
        }

        // Create value animator for x position
        ValueAnimator lButtonHorizontalOffsetAnimator = ValueAnimator.ofFloat(fButton.getX(), fSimpleTargetX);

        // Set events
        lButtonHorizontalOffsetAnimator.setDuration(aDuration); // in ms
        lButtonHorizontalOffsetAnimator.setStartDelay(aDelay); // in ms
        lButtonHorizontalOffsetAnimator.setInterpolator(aInterpolator);
        lButtonHorizontalOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {

                // Set offset
                fButton.setX((Float)a.getAnimatedValue() + fScaleDiffX);
            }
        });

        // Create value animator for y position
        ValueAnimator lButtonVerticalOffsetAnimator = ValueAnimator.ofFloat(fButton.getY(), fSimpleTargetY);

        // Set events
        lButtonVerticalOffsetAnimator.setDuration(aDuration); // in ms
        lButtonVerticalOffsetAnimator.setStartDelay(aDelay); // in ms
        lButtonVerticalOffsetAnimator.setInterpolator(aInterpolator);
        lButtonVerticalOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {

                // Set offset
                fButton.setY((Float)a.getAnimatedValue() + fScaleDiffY);
            }
        });

        // Start animations
        lButtonHorizontalOffsetAnimator.start();
        lButtonVerticalOffsetAnimator.start();
    }

    /**
     * Starts from the stored rest position rather than where the card is now, so the card jumps to
     * the rest point when the animation begins.
     */
    public void moveSimpleAnimator(float aX, float aY, int aDuration, int aDelay, int aOrigin, TimeInterpolator aInterpolator) {

        // Calculate target coordinates with translated origin
        if (aOrigin == ButtonPosition.fBtnMoveOriginC) {
            fSimpleTargetX = aX - fOriginalWidth / 2.0f;
            fSimpleTargetY = aY - fOriginalHeight / 2.0f;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginTR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBL) {
            fSimpleTargetX = aX;
            fSimpleTargetY = aY - fOriginalHeight;
        } else if (aOrigin == ButtonPosition.fBtnMoveOriginBR) {
            fSimpleTargetX = aX - fOriginalWidth;
            fSimpleTargetY = aY - fOriginalHeight;
        }

        // Create value animator for x position
        ValueAnimator lButtonHorizontalOffsetAnimator = ValueAnimator.ofFloat(fOriginalX, fSimpleTargetX);

        // Set events
        lButtonHorizontalOffsetAnimator.setDuration(aDuration); // in ms
        lButtonHorizontalOffsetAnimator.setStartDelay(aDelay); // in ms
        lButtonHorizontalOffsetAnimator.setInterpolator(aInterpolator);
        lButtonHorizontalOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {

                // Set offset
                fButton.setX((Float)a.getAnimatedValue() + fScaleDiffX);
            }
        });

        // Create value animator for y position
        ValueAnimator lButtonVerticalOffsetAnimator = ValueAnimator.ofFloat(fOriginalY, fSimpleTargetY);

        // Set events
        lButtonVerticalOffsetAnimator.setDuration(aDuration); // in ms
        lButtonVerticalOffsetAnimator.setStartDelay(aDelay); // in ms
        lButtonVerticalOffsetAnimator.setInterpolator(aInterpolator);
        lButtonVerticalOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {

                // Set offset
                fButton.setY((Float)a.getAnimatedValue() + fScaleDiffY);
            }
        });

        // Start animations
        lButtonHorizontalOffsetAnimator.start();
        lButtonVerticalOffsetAnimator.start();
    }

    /**
     * Sets the layout size and the corner radius, then shifts the current position by half the
     * difference from the original size. That difference is measured from the original size, not
     * from the previous size.
     */
    public void scaleSimple(float aScaleTargetWidth, float aScaleTargetHeight, int aDelay) { // Centered

        // Store target values
        fSimpleScaleTargetWidth = aScaleTargetWidth;
        fSimpleScaleTargetHeight = aScaleTargetHeight;

        // Schedule scaling
        if (aDelay > 0) {

            // Create value animator for delayed scaling
            ValueAnimator lButtonScaleAnimator = ValueAnimator.ofInt(0, 0);

            // Set events
            lButtonScaleAnimator.setDuration(0); // in ms
            lButtonScaleAnimator.setStartDelay(aDelay); // in ms
            lButtonScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {

                    // Set scale
                    ConstraintLayout.LayoutParams lButtonParams = (ConstraintLayout.LayoutParams) fButton.getLayoutParams();
                    lButtonParams.width = (int)fSimpleScaleTargetWidth;
                    lButtonParams.height = (int)fSimpleScaleTargetHeight;
                    fButton.setLayoutParams(lButtonParams);

                    // Set roundness
                    fButton.setRadius(fSimpleScaleTargetHeight / 2.0f);

                    // Correct position
                    fScaleDiffX = (fOriginalWidth - fSimpleScaleTargetWidth) / 2.0f;
                    fScaleDiffY = (fOriginalHeight - fSimpleScaleTargetHeight) / 2.0f;
                    // Added to the current position; e.g. a card at x 300, original width 100,
                    // scaled to 120 moves to x 290.
                    fButton.setX(fButton.getX() + fScaleDiffX);
                    fButton.setY(fButton.getY() + fScaleDiffY);
                }
            });

            // Start animation
            lButtonScaleAnimator.start();
        } else {

            // Set scale
            ConstraintLayout.LayoutParams lButtonParams = (ConstraintLayout.LayoutParams) fButton.getLayoutParams();
            lButtonParams.width = (int)fSimpleScaleTargetWidth;
            lButtonParams.height = (int)fSimpleScaleTargetHeight;
            fButton.setLayoutParams(lButtonParams);
            fButton.setRadius(fSimpleScaleTargetHeight / 2.0f);

            // Correct position
            fScaleDiffX = (fOriginalWidth - fSimpleScaleTargetWidth) / 2.0f;
            fScaleDiffY = (fOriginalHeight - fSimpleScaleTargetHeight) / 2.0f;
            fButton.setX(fButton.getX() + fScaleDiffX);
            fButton.setY(fButton.getY() + fScaleDiffY);
        }
    }

    /**
     * Returns true while this button owns the touch, and on the UP or CANCEL that ends it;
     * otherwise it returns false, including when the card is not visible. The thresholds are
     * dimension resources resolved to pixels on each call.
     */
    public boolean handleTouchEvent(MotionEvent aEvent) {

        boolean lMotionHandled = false;

        // Return if button is not visible
        if (fButton.getVisibility() != View.VISIBLE) {
            return false;
        }

        // Load thresholds
        float lEventXYThreshold = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float lEventTouchMaxCatchThreshold = fParentActivity.getResources().getDimension(R.dimen.dp256);

        // Handle touches
        if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // Store touch coordinates
            fTouchStartX = trueEventX(aEvent.getRawX());
            fTouchStartY = trueEventY(aEvent.getRawY());

            // Handle start of touch
            if ((trueEventX(aEvent.getRawX()) > fButton.getX()) && (trueEventX(aEvent.getRawX()) < fButton.getX() + fButton.getWidth()) && (trueEventY(aEvent.getRawY()) > fButton.getY()) && (trueEventY(aEvent.getRawY()) < fButton.getY() + fButton.getHeight())) {
                fButtonTouched = true;

                // Trigger callback
                onButtonTouched();

                // Calculate move touch offset
                fTouchMoveOffsetX = fTouchStartX - fOriginalX;
                fTouchMoveOffsetY = fTouchStartY - fOriginalY;
                fTouchStartMoveOffsetX = 0.0f;
                fTouchStartMoveOffsetY = 0.0f;
            }
        } else if (aEvent.getAction() == MotionEvent.ACTION_MOVE) {

            // Handle dragging of touch
            if (fButtonTouched) {

                // Check if touch is still close enough to its start
                if ((Math.abs(trueEventX(aEvent.getRawX()) - fTouchStartX) < lEventTouchMaxCatchThreshold) && (Math.abs(trueEventY(aEvent.getRawY()) - fTouchStartY) < lEventTouchMaxCatchThreshold)) {

                    // Declare variables for drag offset
                    float lHorizontalCenter;
                    float lVerticalCenter;

                    // Don't smooth movement if movement start
                    if ((!fButtonMoving) && (Math.abs((trueEventX(aEvent.getRawX()) - fTouchStartX)/2.0f) < lEventXYThreshold) && (Math.abs((trueEventY(aEvent.getRawY()) - fTouchStartY)/2.0f) < lEventXYThreshold)
                    ) {
                        lHorizontalCenter = trueEventX(aEvent.getRawX()) - fTouchStartX;
                        lVerticalCenter = trueEventY(aEvent.getRawY()) - fTouchStartY;
                    } else {

                        // Start moving if not already done so
                        if (!fButtonMoving) {
                            fButtonMoving = true;
                            fTouchStartMoveOffsetX = (trueEventX(aEvent.getRawX()) - fTouchStartX) / 2.0f;
                            fTouchStartMoveOffsetY = (trueEventY(aEvent.getRawY()) - fTouchStartY) / 2.0f;
                        }

                        // Calculate smoothed drag offset
                        lHorizontalCenter = (trueEventX(aEvent.getRawX()) - fTouchStartX) / 2.0f + fTouchStartMoveOffsetX;
                        lVerticalCenter = (trueEventY(aEvent.getRawY()) - fTouchStartY) / 2.0f + fTouchStartMoveOffsetY;
                    }

                    // The value is already a top-left, so the TL origin applies no shift; the
                    // scale offset is added inside moveSimple.
                    moveSimple(trueEventX(aEvent.getRawX()) - lHorizontalCenter - fTouchMoveOffsetX, trueEventY(aEvent.getRawY()) - lVerticalCenter - fTouchMoveOffsetY, 0, ButtonPosition.fBtnMoveOriginTL);

                    // Bring button to front
                    fButton.bringToFront();
                } else {
                    // Later MOVE and UP events are ignored until a new press lands on the card.
                    fButtonMoving = false;
                    fButtonTouched = false;

                    // Scale button back to original dimensions
                    scaleSimple(fOriginalWidth, fOriginalHeight, 0);
                    moveSimpleAnimatorCurrentPos(fOriginalX, fOriginalY, 333, 0, ButtonPosition.fBtnMoveOriginTL, new OvershootInterpolator());
                    setButtonTouchedColor(false);
                }
            }
        } else if (aEvent.getAction() == MotionEvent.ACTION_UP || aEvent.getAction() == MotionEvent.ACTION_CANCEL) {

            // Handle end of touch; a cancelled one springs back too, with no click
            if (fButtonTouched) {
                fButtonMoving = false;
                fButtonTouched = false;

                // Scale button back to original dimensions
                scaleSimple(fOriginalWidth, fOriginalHeight, 0);
                moveSimpleAnimatorCurrentPos(fOriginalX, fOriginalY, 333, 0, ButtonPosition.fBtnMoveOriginTL, new OvershootInterpolator());
                setButtonTouchedColor(false);

                // Check if touch was a click
                if (aEvent.getAction() == MotionEvent.ACTION_UP && (Math.abs(trueEventX(aEvent.getRawX()) - fTouchStartX) < lEventXYThreshold) && (Math.abs(trueEventY(aEvent.getRawY()) - fTouchStartY) < lEventXYThreshold)) {

                    // Trigger callback
                    onButtonClicked();
                }

                lMotionHandled = true;
            }
        } else if (aEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {

            // OUTSIDE
        }

        return fButtonTouched || fButtonMoving || lMotionHandled;
    }

    /**
     * Protected hook that subclasses can override; by default it resizes to the pressed size and
     * sets the pressed colour.
     */
    protected void onButtonTouched() {

        // Scale button
        scaleSimple(fOriginalScaledWidth, fOriginalScaledHeight, 0);
        setButtonTouchedColor(true);
    }

    protected void onButtonClicked() {

        // Trigger callback
        if (fButtonCallbacks != null) {
            fButtonCallbacks.onClick();
        }
    }
}
