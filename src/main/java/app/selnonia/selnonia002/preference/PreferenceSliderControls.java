/*
 * Adds a draggable integer slider to the options card of ButtonPreferenceManager and turns finger
 * drags into preference values. showPreferenceControls first builds new views in the main layout.
 * It then sets the label texts and the pixels-per-value scale, and places every view from the
 * card's current position and size; hidePreferenceControls fades them out again. handleTouchEvent
 * only acts on touches the base class left unhandled: a press on the circle starts a drag, each
 * move clamps the circle to the track and passes a rounded value to the preference, and release or
 * cancel writes the preference's current value. During a drag the value moves from under the
 * circle to the card's upper right corner, and the start and end labels are hidden whenever the
 * value label would overlap them.
 */
package app.selnonia.selnonia002.preference;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;

/**
 * Horizontal integer slider for a SelnoNiaPreferenceSlider, shown inside the options card. It has
 * a line, a draggable circle, start and end labels below the line, a current-value label under the
 * circle, and a number in the card's upper right corner while dragging. Every position is computed
 * from the options card fields of fBtnPreferenceManager at the moment the controls are shown.
 */
public class PreferenceSliderControls extends PreferenceGenericControls {

    //==============================================================================================
    // all properties
    //----------------------------------------------------------------------------------------------
    private View fSliderPath;
    /**
     * Usable track length: card width minus both corner-radius margins minus half a circle. It is
     * the same width initializeTextValues divides by the value range, so the drag clamp and the
     * value scale agree on one length.
     */
    private float fSliderPathCalcWidth; //----------------------------- for touch event location calculations
    /**
     * Left end of the usable track, a quarter circle right of where the drawn line starts. It is
     * set in showPreferenceControls, so drag handling relies on the controls having been shown
     * first.
     */
    private float fSliderPathCalcX; //--------------------------------- for touch event location calculations - X startPoint

    /**
     * Null until buildSliderControls runs; handleTouchEvent ignores every touch while it is null.
     */
    private ImageView fSliderCircle;
    /**
     * Finger position at the press, after trueEventX/trueEventY, compared directly with the
     * circle's getX/getY in the hit test.
     */
    private float fTouchStartX; //------------------------------------- for touch event reactions
    private float fTouchStartY; //------------------------------------- for touch event reactions
    /**
     * Stays 0 until initializeTextValues divides the track width by the value range; the circle's
     * initial offset and every in-track drag value are derived from it.
     */
    private float fPxPerValue = 0.0f;
    /**
     * True from a press inside the circle until release or cancel; move events are consumed only
     * while it is set.
     */
    private boolean fButtonTouched = false;
    private boolean fButtonMoving = false;

    private float fTouchMoveOffsetX; //-------------------------------- for touch event reactions
    private float fTouchMoveOffsetY; //-------------------------------- for touch event reactions
    private float fTouchStartMoveOffsetX; //--------------------------- for touch event reactions
    private float fTouchStartMoveOffsetY; //--------------------------- for touch event reactions

    private TextView fTextStartValue;
    private TextView fTextEndValue;
    private TextView fTextCurrentValue;
    private TextView fTextUpperNumber;
    /**
     * Label positions are kept in fields so the overlap checks in redrawSliderLimitTexts and
     * firstDrawSliderLimitTexts can compare them long after showPreferenceControls returns.
     */
    private float fTextStartX;
    private float fTextStartY;
    private float fTextEndX;
    private float fTextEndY;
    /**
     * Left edge of the current-value label. It is updated on every drag move, so the overlap check
     * run on release sees the final drag position.
     */
    private float fTextCurrentX;
    private float fTextCurrentY;

    //==============================================================================================
    // here comes the constructor
    //----------------------------------------------------------------------------------------------

    public PreferenceSliderControls(Activity aParentActivity, SharedPreferences aPreferences, PreferenceTextView aPreferenceView, ButtonPreferenceManager aBtnPreferenceManager) {
        super(aParentActivity, aPreferences, aPreferenceView, aBtnPreferenceManager);
    }

    //==============================================================================================
    // We keep the job of adjusting the options card height to the controls
    //----------------------------------------------------------------------------------------------
    @Override
    public float adjustForControls(float aTargetHeight, float aVisSize, boolean aLowerStart ) {

        // preparation
        int LocalDp8 = (int) fParentActivity.getResources().getDimension(R.dimen.dp8);
        // Extra width is button_subGroup_width minus half the card radius plus 8dp; for example 64
        // - 16/2 + 8 gives 64 px.
        int LocalControlsWidthAddition = (int) (fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width) - fParentActivity.getResources().getDimension(R.dimen.preference_card_radius)/2) + LocalDp8;
        int LocalControlsHeightAddition = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_extra_height);
        // This is passed as the card's whole new height, not an increment: caption plus details
        // plus the slider's extra height.
        float LocalOptionsCardHeightAddition = fParentActivity.getResources().getDimension(R.dimen.preference_caption_height ) + fParentActivity.getResources().getDimension(R.dimen.preference_details_height ) + LocalControlsHeightAddition;
        float LocalOptionsCardWidth = fParentActivity.getResources().getDimension(R.dimen.preference_card_width);

        // Without a lower start the card grows leftward: X moves left by the width addition and
        // the width grows by the same amount, so the right edge lands at fOptionsCardX plus
        // preference_card_width. Example: X 500, addition 64, card width 300 gives X 436, width
        // 364, right edge 800.
        if( !aLowerStart ) {
            fBtnPreferenceManager.adjustOptionsSize(
                    (fBtnPreferenceManager.fOptionsCardX - LocalControlsWidthAddition),
                    fBtnPreferenceManager.fOptionsCardY,
                    (LocalOptionsCardWidth + LocalControlsWidthAddition),
                    LocalOptionsCardHeightAddition,
                    aVisSize,
                    aTargetHeight
            );
        }
        else {// take care of a lower start position
            // A lower start keeps X and shifts Y so the card's bottom edge stays put: Y plus old
            // height minus new height. Example: Y 200, height 400, new height 150 gives Y 450,
            // with the bottom still at 600.
            fBtnPreferenceManager.adjustOptionsSize(
                    fBtnPreferenceManager.fOptionsCardX,
                    (float) (fBtnPreferenceManager.fOptionsCardY + fBtnPreferenceManager.fOptionsCardHeight - LocalOptionsCardHeightAddition),
                    (LocalOptionsCardWidth + LocalControlsWidthAddition),
                    LocalOptionsCardHeightAddition,
                    aVisSize,
                    aTargetHeight
            );
        }

        // The visible size is handed back unchanged.
        return aVisSize;
    }

    //==============================================================================================
    // Here we show our controls in the options card
    //----------------------------------------------------------------------------------------------
    @Override
    public float showPreferenceControls(float aStartDelay) {

        // Views must exist before anything is positioned. initializeTextValues must come next, so
        // that fPxPerValue is set before the circle offset below is computed.
        buildSliderControls();
        initializeTextValues();

        // preparation
        float LocalPreferenceMargin = fBtnPreferenceManager.fOptionsCard.getRadius();
        // The card's corner radius serves as the inner margin; half of it is the gap left below
        // the slider at the card's bottom.
        float LocalPreferenceMarginHalf = LocalPreferenceMargin / 2;
        float LocalDp6 = fParentActivity.getResources().getDimension(R.dimen.dp6);
        float LocalSliderLine = LocalDp6;
        float LocalSliderCircle = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
        float LocalSliderCircleCenter = LocalSliderCircle / 2;
        float LocalSliderCircleQuarter = LocalSliderCircle / 4;

        //----------------------------------------------------------------------------------------------
        // slider setup
        float LocalSliderPathX = fBtnPreferenceManager.fOptionsCardX + LocalPreferenceMargin + LocalSliderCircleQuarter;
        fSliderPathCalcX = LocalSliderPathX;
        // Measured up from the card's bottom by half a margin, half a circle and 6dp, leaving room
        // for the circle's lower half above the bottom margin.
        float LocalSliderPathY = fBtnPreferenceManager.fOptionsCardY + fBtnPreferenceManager.fOptionsCardHeight - LocalPreferenceMarginHalf - LocalSliderCircleCenter - LocalSliderLine;
        // The line is drawn from card X plus margin, a quarter circle left of the track start, and
        // is half a circle longer than the track, so it extends a quarter circle past both track
        // ends. Example: card X 0, width 300, margin 16, circle 24 gives a drawn line from 16 to
        // 284 and a track from 22 to 278.
        showControl( fSliderPath, LocalSliderPathX - LocalSliderCircleQuarter, LocalSliderPathY, aStartDelay, 333 );

        //----------------------------------------------------------------------------------------------
        // circle setup
        float LocalSliderValueOffset = fPxPerValue * (float) (((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fCurrentValue - ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fStartValue);
        // Subtracting half the circle puts the circle's center on the value position, the same
        // rule the drag code uses.
        float LocalSliderCircleX = fBtnPreferenceManager.fOptionsCardX + LocalPreferenceMargin + LocalSliderCircleQuarter + LocalSliderValueOffset - LocalSliderCircleCenter;
        // The circle's top sits half a circle plus one pixel above the line, so the circle
        // straddles the 3 px line.
        float LocalSliderCircleY = LocalSliderPathY - LocalSliderCircleCenter - 1;
        showControl( fSliderCircle, LocalSliderCircleX, LocalSliderCircleY, aStartDelay, 333 );

        //----------------------------------------------------------------------------------------------
        // texts setup
        int LocalTextSize = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
        int LocalDp8 = (int) fParentActivity.getResources().getDimension(R.dimen.dp8);
        int LocalDp4 = (int) fParentActivity.getResources().getDimension(R.dimen.dp4);
        fTextStartX = fBtnPreferenceManager.fOptionsCardX + LocalPreferenceMargin;
        fTextStartY = LocalSliderPathY + LocalDp4;
        // The end label box is right-aligned one margin inside the card's right edge; its text is
        // right-aligned inside the fixed-width box.
        fTextEndX = fBtnPreferenceManager.fOptionsCardX + fBtnPreferenceManager.fOptionsCardWidth - LocalPreferenceMargin - LocalTextSize;
        fTextEndY = LocalSliderPathY + LocalDp4;
        // Centers the fixed-width current label under the circle. With track start 22, offset
        // 102.4 and a 40 px label, this gives 104.4.
        fTextCurrentX = fBtnPreferenceManager.fOptionsCardX + LocalPreferenceMargin + LocalSliderCircleQuarter + LocalSliderValueOffset - LocalTextSize / 2;
        fTextCurrentY = LocalSliderPathY + LocalDp8;
        showControl( fTextStartValue, fTextStartX, fTextStartY, aStartDelay, 333 );
        showControl( fTextEndValue, fTextEndX, fTextEndY, aStartDelay, 333 );
        showControl( fTextCurrentValue, fTextCurrentX, fTextCurrentY, aStartDelay, 333 );
        // Hides any limit label that the current label already overlaps, timed to the show
        // animation's delay.
        firstDrawSliderLimitTexts( aStartDelay );

        // Returns the moment the 333 ms show animations end, so a caller can chain what follows.
        return aStartDelay + 333F;

    }

    //==============================================================================================
    // Here we hide all controls of this preference
    //----------------------------------------------------------------------------------------------
    @Override
    public float hidePreferenceControls(float aStartDelay) {

        // All six views share the same delay and 111 ms duration, including the corner number,
        // which is only shown during a drag.
        hideControl( fSliderPath, aStartDelay, 111 );
        hideControl( fSliderCircle, aStartDelay, 111 );
        hideControl( fTextStartValue, aStartDelay, 111 );
        hideControl( fTextEndValue, aStartDelay, 111 );
        hideControl( fTextCurrentValue, aStartDelay, 111 );
        hideControl( fTextUpperNumber, aStartDelay, 111 );

        // End time of the hide animations, for chaining.
        return aStartDelay + 111F;

    }

    //==============================================================================================
    // build the specialized controls of this class of preferences
    //----------------------------------------------------------------------------------------------
    private void buildSliderControls() {

        // The views go into the main layout rather than into the card. Every position is therefore
        // given in that layout's coordinates from the manager's card fields.
        ConstraintLayout LocalLayout = fParentActivity.findViewById(R.id.layout_main_camera);

        // the preference separator line for this type of preference
        View LocalSliderPath = new View(fParentActivity.getApplicationContext());
        // The view is added before getLayoutParams is read. addView supplies the
        // ConstraintLayout's default layout params, which the cast below depends on.
        LocalLayout.addView(LocalSliderPath);
        fSliderPath = LocalSliderPath;

        // preparation
        float LocalPreferenceMargin = fBtnPreferenceManager.fOptionsCard.getRadius();
        float LocalSliderCircle = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
        // Same formula as in initializeTextValues; keeping them equal keeps the drag clamp and the
        // pixels-per-value scale consistent.
        float LocalSliderPathWidth = fBtnPreferenceManager.fOptionsCardWidth - LocalPreferenceMargin * 2 - LocalSliderCircle / 2;
        fSliderPathCalcWidth = LocalSliderPathWidth;

        // set the layout params we need
        ConstraintLayout.LayoutParams LocalSliderPathLayoutParams = (ConstraintLayout.LayoutParams) fSliderPath.getLayoutParams();
        // The drawn line is half a circle longer than the track, which makes it the card width
        // minus both margins.
        LocalSliderPathLayoutParams.width = (int) ( LocalSliderPathWidth + LocalSliderCircle / 2 );
        // 3 raw pixels, not scaled by screen density.
        LocalSliderPathLayoutParams.height = 3;
        fSliderPath.setLayoutParams( LocalSliderPathLayoutParams );
        fSliderPath.setBackgroundColor( ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_separator) );
        // Each view starts transparent and invisible until the show or fade code brings it in.
        fSliderPath.setAlpha(0);
        fSliderPath.setVisibility(View.INVISIBLE);
        // generateViewId gives each newly created view a fresh id that does not clash with other
        // generated ids.
        fSliderPath.setId(View.generateViewId());

        // the slider - button
        ImageView LocalSliderCircleImage = new ImageView(fParentActivity.getApplicationContext());
        LocalLayout.addView(LocalSliderCircleImage);
        fSliderCircle = LocalSliderCircleImage;

        // set the layout params we need
        ConstraintLayout.LayoutParams LocalSliderCircleLayoutParams = (ConstraintLayout.LayoutParams) fSliderCircle.getLayoutParams();
        // The circle is a square whose side is the circle dimension, for both layout width and
        // height.
        LocalSliderCircleLayoutParams.width = LocalSliderCircleLayoutParams.height = (int) LocalSliderCircle;
        fSliderCircle.setLayoutParams( LocalSliderCircleLayoutParams );
        fSliderCircle.setBackground( ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle) );
        fSliderCircle.setAlpha(0);
        fSliderCircle.setVisibility(View.INVISIBLE);
        fSliderCircle.setId(View.generateViewId());

        // the three text fields
        fTextStartValue = new TextView(fParentActivity.getApplicationContext());
        fTextEndValue = new TextView(fParentActivity.getApplicationContext());
        fTextCurrentValue = new TextView(fParentActivity.getApplicationContext());
        LocalLayout.addView(fTextStartValue);
        LocalLayout.addView(fTextEndValue);
        LocalLayout.addView(fTextCurrentValue);

        // text setup
        // set the layout params we need
        int LocalTextSize = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
        Typeface LocalRobotoLight = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
        Typeface LocalRobotoRegular = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);

        ConstraintLayout.LayoutParams LocalTextStartLayoutParams = (ConstraintLayout.LayoutParams) fTextStartValue.getLayoutParams();
        LocalTextStartLayoutParams.width = (int) LocalTextSize;
        LocalTextStartLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fTextStartValue.setLayoutParams( LocalTextStartLayoutParams );
        fTextStartValue.setTypeface(LocalRobotoLight);
        // The start text is left-aligned and the end text right-aligned, so each hugs its own side
        // of the card.
        fTextStartValue.setGravity(Gravity.LEFT);
        fTextStartValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font));
        fTextStartValue.setTextColor( ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category) );
        fTextStartValue.setMaxLines(1);
        fTextStartValue.setAlpha(0);
        fTextStartValue.setVisibility(View.INVISIBLE);
        fTextStartValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams LocalTextEndLayoutParams = (ConstraintLayout.LayoutParams) fTextEndValue.getLayoutParams();
        LocalTextEndLayoutParams.width = (int) LocalTextSize;
        LocalTextEndLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fTextEndValue.setLayoutParams( LocalTextEndLayoutParams );
        fTextEndValue.setTypeface(LocalRobotoLight);
        fTextEndValue.setGravity(Gravity.RIGHT);
        fTextEndValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font));
        fTextEndValue.setTextColor( ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category) );
        fTextEndValue.setMaxLines(1);
        fTextEndValue.setAlpha(0);
        fTextEndValue.setVisibility(View.INVISIBLE);
        fTextEndValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams LocalTextCurrentLayoutParams = (ConstraintLayout.LayoutParams) fTextCurrentValue.getLayoutParams();
        LocalTextCurrentLayoutParams.width = (int) LocalTextSize;
        LocalTextCurrentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fTextCurrentValue.setLayoutParams( LocalTextCurrentLayoutParams );
        fTextCurrentValue.setTypeface(LocalRobotoRegular);
        // Centered so the number sits under the circle's center, matching the half-width offset
        // used when positioning this label.
        fTextCurrentValue.setGravity(Gravity.CENTER_HORIZONTAL);
        fTextCurrentValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_currentValue_font));
        fTextCurrentValue.setTextColor( ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category) );
        fTextCurrentValue.setMaxLines(1);
        fTextCurrentValue.setAlpha(0);
        fTextCurrentValue.setVisibility(View.INVISIBLE);
        fTextCurrentValue.setId(View.generateViewId());

        //==========================================================================================
        // the text field for the option card upper right corner
        fTextUpperNumber = new TextView(fParentActivity.getApplicationContext());
        LocalLayout.addView(fTextUpperNumber);

        // set the layout params we need
        int LocalTextUpperLeftWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_upperNumber_width);
        ConstraintLayout.LayoutParams LocalTextUpperNumberLayoutParams = (ConstraintLayout.LayoutParams) fTextUpperNumber.getLayoutParams();
        LocalTextUpperNumberLayoutParams.width = (int) LocalTextUpperLeftWidth;
        LocalTextUpperNumberLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        fTextUpperNumber.setLayoutParams( LocalTextUpperNumberLayoutParams );
        fTextUpperNumber.setTypeface(LocalRobotoRegular);
        fTextUpperNumber.setGravity(Gravity.RIGHT);
        fTextUpperNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_upperNumber_font));
        fTextUpperNumber.setTextColor( ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category) );
        fTextUpperNumber.setMaxLines(1);
        fTextUpperNumber.setAlpha(0);
        fTextUpperNumber.setVisibility(View.INVISIBLE);
        fTextUpperNumber.setId(View.generateViewId());
    }

    //==============================================================================================
    // calculate numbers to simulate the slider drag
    //----------------------------------------------------------------------------------------------
    private void initializeTextValues() {

        // The cast requires the bound preference to be a SelnoNiaPreferenceSlider; the start, end
        // and current values all come from it.
        int LocalValueStart = ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fStartValue;
        int LocalValueEnd = ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fEndValue;

        // set basic text values
        fTextStartValue.setText( Integer.toString(LocalValueStart) );
        fTextEndValue.setText( Integer.toString(LocalValueEnd) );
        fTextCurrentValue.setText( Integer.toString( ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fCurrentValue ) );

        // then calculate a few numbers to control the slider later
        // preparation
        float LocalPreferenceMargin = fBtnPreferenceManager.fOptionsCard.getRadius();
        float LocalSliderCircle = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
        float LocalSliderCircleCenter = LocalSliderCircle / 2;
        // Computed as a float, so the division below is float division. Example: start 0, end 100
        // gives 100.
        float LocalSliderValueRange = LocalValueEnd - LocalValueStart; // we expect positive values ;)
        float LocalSliderPathWidth = fBtnPreferenceManager.fOptionsCardWidth - LocalPreferenceMargin * 2 - LocalSliderCircleCenter;

        // Number of Pixels per Slider Value
        fPxPerValue = LocalSliderPathWidth / LocalSliderValueRange;

    }
    
    //==============================================================================================
    // So there is a number in the option card
    //----------------------------------------------------------------------------------------------
    private void showUpperNumber(float aStartDelay) {

        int LocalTextUpperLeftWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_upperNumber_width);
        float LocalPreferenceMargin = fBtnPreferenceManager.fOptionsCard.getRadius();

        // The box's right edge sits one margin from the card's right edge and its top half a
        // margin below the card's top.
        fTextUpperNumber.setX(fBtnPreferenceManager.fOptionsCardX + fBtnPreferenceManager.fOptionsCardWidth - LocalPreferenceMargin - LocalTextUpperLeftWidth);
        fTextUpperNumber.setY(fBtnPreferenceManager.fOptionsCardY + LocalPreferenceMargin / 2);
        // Shows the value at press time; each drag move then overwrites this text.
        fTextUpperNumber.setText( Integer.toString(((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fCurrentValue));

        // Both 111 ms fades run together, swapping the label under the circle for the corner
        // number.
        fadeInView(fTextUpperNumber, 111, aStartDelay);
        fadeOutView(fTextCurrentValue, 111, aStartDelay);

    }

    //==============================================================================================
    // So the number in the option card goes away again
    //----------------------------------------------------------------------------------------------
    private void hideUpperNumber(float aStartDelay) {

        // Refreshed from fCurrentValue because during the drag this label held the last move's
        // value; after release it shows what the preference now holds.
        fTextCurrentValue.setText( Integer.toString(((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fCurrentValue));
        // Passing false runs the overlap checks against the final fTextCurrentX, fading out any
        // limit label the value label now covers.
        redrawSliderLimitTexts(0, false);

        fadeInView(fTextCurrentValue, 111, aStartDelay);
        fadeOutView(fTextUpperNumber, 111, aStartDelay);

    }



    //==============================================================================================
    // So while the slider drags, we have to show and hide our two text fields
    //----------------------------------------------------------------------------------------------
    private void redrawSliderLimitTexts(float aStartDelay, boolean aShowingIncluded) {

        // True during a drag: the value label is faded out then, so both limit labels can be shown
        // without overlap.
        if( aShowingIncluded ) {
            // Checking visibility avoids restarting a fade on a label already in the wanted state.
            // fadeInView only sets VISIBLE once its delay has passed.
            if ( fTextStartValue.getVisibility() == View.INVISIBLE)
                fadeInView( fTextStartValue, 333, aStartDelay );
            if ( fTextEndValue.getVisibility() == View.INVISIBLE)
                fadeInView( fTextEndValue, 333, aStartDelay );
        }
        else {

            int LocalTextFieldWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

            // Hides the start label when the current label's left edge falls within one label
            // width of the start label's left edge. Example: width 40, start at 16: currentX 50 is
            // at most 56 and hides it; 60 shows it.
            if( fTextCurrentX <= ( fTextStartX + LocalTextFieldWidth )) {
                if( fTextStartValue.getVisibility() == View.VISIBLE )
                    fadeOutView( fTextStartValue, 333, aStartDelay );
            }
            else {
                if ( fTextStartValue.getVisibility() == View.INVISIBLE)
                    fadeInView( fTextStartValue, 333, aStartDelay );
            }

            // Mirror test for the end: hides the end label when the current label's right edge
            // reaches the end label's left edge. Example: endX 244, width 40: currentX 204 gives
            // 244 and hides it.
            if( ( fTextCurrentX + LocalTextFieldWidth ) >= fTextEndX ) {
                if( fTextEndValue.getVisibility() == View.VISIBLE )
                    fadeOutView( fTextEndValue, 333, aStartDelay );
            }
            else {
                if ( fTextEndValue.getVisibility() == View.INVISIBLE)
                    fadeInView( fTextEndValue, 333, aStartDelay );
            }

        }

    }

    //==============================================================================================
    // So while the slider comes in, we have to check whether we have to hide a text field
    //----------------------------------------------------------------------------------------------
    private void firstDrawSliderLimitTexts(float aStartDelay) {

        // Declared final so the anonymous listener below can read it.
        final int LocalTextFieldWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

        // the check has to wait for the start delay of the show animation
        // but: If there is no delay I just will run the code

        if( aStartDelay > 0f ) {

            // A zero-length animator used purely as a timer. Its update listener runs once after
            // the start delay, on the thread that started it.
            ValueAnimator valSet = ValueAnimator.ofInt(0,0);
            valSet.setDuration( 0 );
            valSet.setStartDelay((int) aStartDelay);
            valSet.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The position fields are read when the timer fires, not when it is set up.
                    // Unlike redrawSliderLimitTexts, this only hides labels, directly and without
                    // a fade.
                    if( fTextCurrentX <= ( fTextStartX + LocalTextFieldWidth )) {
                        fTextStartValue.setVisibility(View.INVISIBLE);
                    }
                    if( ( fTextCurrentX + LocalTextFieldWidth ) >= fTextEndX ) {
                        fTextEndValue.setVisibility(View.INVISIBLE);
                    }
                }
            });
            valSet.start();

        }
        else {
            // With no delay, the same checks run at once.
            if( fTextCurrentX <= ( fTextStartX + LocalTextFieldWidth )) {
                    fTextStartValue.setVisibility(View.INVISIBLE);
            }
            if( ( fTextCurrentX + LocalTextFieldWidth ) >= fTextEndX ) {
                    fTextEndValue.setVisibility(View.INVISIBLE);
            }
        }

    }

    //==============================================================================================
    // a local soft fade out functionality for our text fields
    //----------------------------------------------------------------------------------------------
    private void fadeOutView( final View aView, float aAnimationTime, float aStartDelay) {

        // Starts from full alpha whatever the view's current alpha; duration and delay are
        // truncated to whole milliseconds.
        ValueAnimator valSet = ValueAnimator.ofFloat(1F,0F);
        valSet.setDuration( (int) aAnimationTime );
        valSet.setStartDelay((int) aStartDelay);
        valSet.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                aView.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        valSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Final alpha and visibility are set only on a normal end. A cancelled fade leaves
                // the view visible at its partial alpha.
                aView.setAlpha(0);
                aView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valSet.start();
    }

    //==============================================================================================
    // a local fade in functionality for our text fields
    //----------------------------------------------------------------------------------------------
    private void fadeInView( final View aView, float aAnimationTime, float aStartDelay) {

        ValueAnimator valSet = ValueAnimator.ofFloat(0F,1F);
        valSet.setDuration( (int) aAnimationTime );
        valSet.setStartDelay((int) aStartDelay);
        valSet.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                aView.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        valSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility changes only when the delay has passed, so until then the view keeps
                // its old state; the visibility checks in redrawSliderLimitTexts see that old
                // state.
                aView.setAlpha(0);
                aView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valSet.start();
    }

    //==============================================================================================
    // Here, now, we are able to handle touch events ;)
    //----------------------------------------------------------------------------------------------
    @Override
    public boolean handleTouchEvent( MotionEvent aEvent ) {

        // execute common code
        boolean LocalIsProcessed = super.handleTouchEvent(aEvent);

        // The base class gets the first claim on every event. The slider reacts only to events it
        // left unhandled, and only once buildSliderControls has created the circle.
        if( !LocalIsProcessed ) {
            if( fSliderCircle != null ) { // we have our own right to handle this ;)

                if( aEvent.getAction() == MotionEvent.ACTION_DOWN ) {

                    // memorize the Event coordinates for this class
                    fTouchStartX = trueEventX(aEvent.getRawX());
                    fTouchStartY = trueEventY(aEvent.getRawY());

                    // check the collision with our button
                    if( (trueEventX(aEvent.getRawX()) > fSliderCircle.getX()) && (trueEventX(aEvent.getRawX()) < (fSliderCircle.getX() + fSliderCircle.getWidth())) ) {
                        // The hit test is strict on all four edges, so a touch exactly on the
                        // circle's border misses. A miss leaves fButtonTouched false, and the
                        // moves that follow are not consumed.
                        if ( (trueEventY(aEvent.getRawY()) > fSliderCircle.getY()) && (trueEventY(aEvent.getRawY()) < (fSliderCircle.getY() + fSliderCircle.getHeight())) ) {

                            // hide current Value and draw number in right upper corner
                            showUpperNumber(0);

                            // hide short overlapping text and show end text
                            redrawSliderLimitTexts(0, true);

                            // test pressed state
                            fButtonTouched = true;
                            // you hit me -> I will follow you
                            fSliderCircle.setBackground( ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle_pressed) );
                            fTouchMoveOffsetX = fTouchStartX - fSliderCircle.getX();
                            fTouchMoveOffsetY = fTouchStartY - fSliderCircle.getY();
                            fTouchStartMoveOffsetX = 0.0f;
                            fTouchStartMoveOffsetY = 0.0f;
                        }
                    }
                }

                else if ( aEvent.getAction() == MotionEvent.ACTION_MOVE ) {
                    // Only a drag that started on the circle is handled; other moves fall through
                    // and return the base class's result.
                    if( fButtonTouched ) {

                        // calculate new Position
                        float LocalFingerMoveX = trueEventX(aEvent.getRawX()) - fTouchStartX;
                        float LocalFingerMoveY = trueEventY(aEvent.getRawY()) - fTouchStartY;

                        // since I do horizontal Sliders, only:
                        float LocalSliderCircle = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
                        // Track bounds come from the fields stored at show time; in the earlier
                        // example they run from 22 to 278.
                        float LocalSliderPathStartX = fSliderPathCalcX;
                        float LocalSliderPathEndX = LocalSliderPathStartX + fSliderPathCalcWidth;

                        // the center of the circle is locked to the position of the finger in the slide

                        // was the finger moved further to left then the beginning of the slider?
                        if( trueEventX(aEvent.getRawX()) < LocalSliderPathStartX ) {
                            // Finger left of the track: the circle is centered on the track start
                            // and the value is pinned at fStartValue.
                            fSliderCircle.setX( LocalSliderPathStartX - LocalSliderCircle / 2);
                            int LocalValue = ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fStartValue;
                            ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).setMemoryValue(LocalValue);
                            fTextUpperNumber.setText( Integer.toString( LocalValue ) );
                            // Centers the label on the track start. getWidth()/2 is integer
                            // division, so an odd width rounds down. fTextCurrentX is kept in step
                            // so the overlap check on release sees this position.
                            fTextCurrentValue.setX(LocalSliderPathStartX - fTextCurrentValue.getWidth() / 2);
                            fTextCurrentValue.setText( Integer.toString( LocalValue ) );
                            fTextCurrentX = LocalSliderPathStartX - fTextCurrentValue.getWidth() / 2;
                        }
                        // was the finger moved further to the right then the ending of the slider?
                        else if( trueEventX(aEvent.getRawX()) > LocalSliderPathEndX ) {
                            // Finger right of the track: the circle is centered on the track end
                            // and the value is pinned at fEndValue.
                            fSliderCircle.setX( LocalSliderPathEndX - LocalSliderCircle / 2);
                            int LocalValue = ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fEndValue;
                            ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).setMemoryValue(LocalValue);
                            fTextUpperNumber.setText( Integer.toString( LocalValue ) );
                            fTextCurrentValue.setX(LocalSliderPathEndX - fTextCurrentValue.getWidth() / 2);
                            fTextCurrentValue.setText( Integer.toString( LocalValue ) );
                            fTextCurrentX = LocalSliderPathEndX - fTextCurrentValue.getWidth() / 2;
                        }
                        // in this case the finger is still in the slider
                        else if( trueEventX(aEvent.getRawX()) >= LocalSliderPathStartX && trueEventX(aEvent.getRawX()) <= LocalSliderPathEndX ) {
                            // Centers the circle on the finger using its laid-out width rather
                            // than the dimension resource.
                            fSliderCircle.setX( trueEventX(aEvent.getRawX()) - fSliderCircle.getWidth() / 2);
                            // Distance from the track start divided by pixels per value, rounded,
                            // plus the start value. Example: track start 22, 2.56 px per value,
                            // start 0: finger at 150 gives 128 / 2.56 = 50; at 152 it gives 50.78,
                            // which rounds to 51.
                            int LocalValue = Math.round((trueEventX(aEvent.getRawX()) - LocalSliderPathStartX) / fPxPerValue) + ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fStartValue;
                            ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).setMemoryValue(LocalValue);
                            fTextUpperNumber.setText( Integer.toString( LocalValue ) );
                            fTextCurrentValue.setX( trueEventX(aEvent.getRawX()) - fTextCurrentValue.getWidth() / 2);
                            fTextCurrentValue.setText( Integer.toString( LocalValue ) );
                            fTextCurrentX = trueEventX(aEvent.getRawX()) - fTextCurrentValue.getWidth() / 2;
                        }

                        // The move is consumed while dragging, even when the finger has left the
                        // track.
                        return true;
                    }
                }

                else if ( aEvent.getAction() == MotionEvent.ACTION_UP || aEvent.getAction() == MotionEvent.ACTION_CANCEL ) {
                        // A cancelled hold ends as a release does
                        if( fButtonTouched ) {

                            // show end text and draw current value below slider line
                            hideUpperNumber(0);

                            // Clearing fButtonTouched ends the drag, so later move events fall
                            // through to the base result.
                            fButtonMoving = false;
                            fButtonTouched = false;
                            // Restores the normal circle drawable in place of the pressed one set
                            // at the press.
                            fSliderCircle.setBackground( ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle) );

                            // tell the preference view to release and write the value
                            ((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).setMemoryAndWriteValue(((SelnoNiaPreferenceSlider) fPreferenceView.fPreference).fCurrentValue);

                            // A release or cancel is consumed only when a drag was active.
                            return true;
                        }
                }
            }
        }

        // that's for the embedding instance
        return LocalIsProcessed;

    }

}
