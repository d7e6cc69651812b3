/*
 * Builds and animates a floating options card that lists preferences from a PreferenceLoader and
 * lets one preference at a time be edited with type-specific controls. The show, hide and adjust
 * methods animate the card's bounds and visibility, and the populate methods fill its
 * ConstraintLayout with rows that fade in one after another. Tapping a bound row goes to
 * fButtonPreferenceCallbacks, whose handler is expected to call showSingleOption, which swaps the
 * list for that one preference and creates a boolean, slider or list controls object that also
 * receives forwarded touch events. State is shared through the last target bounds in
 * fOptionsCardX/Y/Width/Height, the single-option code, the saved scroll offset and the active
 * controls. Card bounds must be set before populating, because row widths are derived from
 * fOptionsCardWidth.
 */
package app.selnonia.selnonia002.btntools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.preference.PreferenceBooleanControls;
import app.selnonia.selnonia002.preference.PreferenceGenericControls;
import app.selnonia.selnonia002.preference.PreferenceListCallbacks;
import app.selnonia.selnonia002.preference.PreferenceListControls;
import app.selnonia.selnonia002.preference.PreferenceLoader;
import app.selnonia.selnonia002.preference.PreferenceSliderControls;
import app.selnonia.selnonia002.preference.PreferenceTextView;
import app.selnonia.selnonia002.preference.SelnoNiaOptionsCard;
import app.selnonia.selnonia002.preference.SelnoNiaPreference;
import app.selnonia.selnonia002.preference.SelnoNiaPreferenceBoolean;
import app.selnonia.selnonia002.preference.SelnoNiaPreferenceList;
import app.selnonia.selnonia002.preference.SelnoNiaPreferenceSlider;

public class ButtonPreferenceManager {

    /**
     * Receives clicks from enabled list rows and from the single-option caption and details; it
     * may stay null, since every click handler checks it before forwarding.
     */
    public ButtonPreferenceCallbacks fButtonPreferenceCallbacks;

    /**
     * Category codes that callers pass to setSingleOptionsShowing; each populateOptions* method
     * compares fSingleOptionsShowing with its own code, and 0 means no single option is open.
     */
    public int fOptionsCustomizeGeneral = 1;
    public int fOptionsCustomizeVisuals = 2;
    public int fOptionsCustomizePsyColors = 3;
    public int fOptionsCustomizeRecoloring = 4;
    public int fOptionsMusicPlayerVisualizer = 5;

    /**
     * 0 while the list or nothing is shown; set from outside through setSingleOptionsShowing and
     * reset to 0 by populateOptions and hideOptions.
     */
    private int fSingleOptionsShowing = 0;
    /**
     * Scroll offset saved when a single option is opened, so reopening the same category list can
     * scroll back to it; reset to 0 when a different category is populated.
     */
    private int fSingleOptionClickScrollY = 0;

    /**
     * Bottom-most view of the previously built row or header, used as the top anchor of the next
     * one; it survives between populate calls but is only read for indices above 0.
     */
    private View fLastViewAdded = null;

    public SelnoNiaOptionsCard fOptionsCard;
    private ScrollView fOptionsScroll;
    private ConstraintLayout fOptionsLayout;

    public PreferenceTextView fSingleCaption;
    public PreferenceTextView fSingleDetails;

    /**
     * Last target bounds in pixels handed to adjustOptionsSize, used as the starting point of the
     * next animation; all are 0 until the first call.
     */
    public float fOptionsCardX;
    public float fOptionsCardY;
    public float fOptionsCardWidth;
    public float fOptionsCardHeight;

    /**
     * Filled once by initializeDisplay and used to turn target bounds into right and bottom
     * margins when a resize animation ends.
     */
    private Point fDisplaySize;

    private int fParentID;

    private Activity fParentActivity;

    private SharedPreferences fPreferences;

    private PreferenceLoader fPreferenceLoader;

    /**
     * Controls for the single preference being edited, or null when none are shown;
     * hidePreferenceControls may only be called while this is non-null.
     */
    PreferenceGenericControls fPreferenceControls;

    private PreferenceListCallbacks fButtonListCallbacks;

    /**
     * Looks up the card, scroll view and layout from the activity's already inflated layout, so
     * the activity must have set its content view before constructing this manager.
     */
    public ButtonPreferenceManager(Activity aActivity, PreferenceLoader aPreferenceLoader) {
        this.fParentActivity = aActivity;

        this.fOptionsCard = fParentActivity.findViewById(R.id.cv_options_holder);
        this.fOptionsScroll = fParentActivity.findViewById(R.id.cv_options_scroll);
        this.fOptionsLayout = fParentActivity.findViewById(R.id.cv_options_layout);

        this.fPreferences = PreferenceManager.getDefaultSharedPreferences(aActivity.getApplicationContext());

        this.fPreferenceLoader = aPreferenceLoader;

        // Runs first so fButtonListCallbacks exists before any PreferenceListControls is created
        // with it.
        initializeControlsCallbacks();

        initializeOptionsCard();

        // Fills fDisplaySize, which the end listener of every adjustOptionsSize animation reads.
        initializeDisplay();
    }

    private void initializeOptionsCard() {

        // Sizes the card from dimension resources and records in fParentID the view its left edge
        // is constrained to.
        ConstraintLayout.LayoutParams cardLayout = (ConstraintLayout.LayoutParams) fParentActivity.findViewById(R.id.cv_options_holder).getLayoutParams();

        cardLayout.width = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_width);
        cardLayout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_height);
        fParentID = cardLayout.leftToLeft;

        this.fOptionsCard.setLayoutParams(cardLayout);

        this.fOptionsCard.setRadius(fParentActivity.getResources().getDimension(R.dimen.preference_card_radius));
        // Registers this manager with the card.
        this.fOptionsCard.addPreferenceManager(this);
    }

    private void initializeDisplay() {
        // Stores the default display's size in pixels as a Point.
        Display display = fParentActivity.getWindowManager().getDefaultDisplay();
        this.fDisplaySize = new Point();
        display.getSize(fDisplaySize);
    }

    public boolean optionsShowing() {
        return (fOptionsCard.getVisibility() == View.VISIBLE);
    }

    /**
     * True whenever a single-option code other than 0 is stored, whichever category it belongs to.
     */
    public boolean singleOptionsShowing() {
        return (fSingleOptionsShowing != 0);
    }

    public void setSingleOptionsShowing(int aSingleOptionCode) {
        this.fSingleOptionsShowing = aSingleOptionCode;
    }

    public int getSingleOptionsShowing() {
        return this.fSingleOptionsShowing;
    }

    /**
     * Sets the card's visibility now, or after aStartDelay milliseconds when the delay is
     * positive, so a hide can wait until a shrink animation has finished.
     */
    public void setOptionsVisibility(final int aVisibility, float aStartDelay) {
        if (aStartDelay > 0)
        {
            // A zero-length animator whose only job is to run its update listener once the start
            // delay has passed, on the thread that started it; the float delay is truncated to
            // whole milliseconds.
            ValueAnimator visibilityCancel = ValueAnimator.ofInt(0, 0);
            visibilityCancel.setDuration(0);
            visibilityCancel.setStartDelay((int) aStartDelay);
            visibilityCancel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fOptionsCard.setVisibility(aVisibility);
                }
            });
            visibilityCancel.start();
        }
        else fOptionsCard.setVisibility(aVisibility);
    }

    /**
     * Animates the card from the previous target bounds to the given ones over aDuration after
     * aDelay, with fast-out-slow-in easing; with a duration of 0 it jumps straight to the new
     * bounds once the delay has passed.
     */
    public void adjustOptionsSize(final float aLeft, final float aTop, final float aWidth, final float aHeight, float aDuration, float aDelay) {

        // Each change is old minus new, so at animated value v the bound is new plus change times
        // (1 - v): v = 0 gives the old value and v = 1 the new one.
        final float changeCardX = this.fOptionsCardX - aLeft;
        final float changeCardY = this.fOptionsCardY - aTop;
        final float changeCardWidth = this.fOptionsCardWidth - aWidth;
        final float changeCardHeight = this.fOptionsCardHeight - aHeight;

        ValueAnimator up = ValueAnimator.ofFloat(0, 1);

        up.setDuration((int) aDuration);
        up.setStartDelay((int) aDelay);
        up.setInterpolator(new FastOutSlowInInterpolator());
        up.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: old X 100, new X 40, so changeCardX is 60; at v = 0.5 the left edge is
                // 40 + 30 = 70.
                float deltaChangeCardX = changeCardX * (1 - (float) animation.getAnimatedValue());
                float deltaChangeCardY = changeCardY * (1 - (float) animation.getAnimatedValue());
                float deltaChangeCardWidth = changeCardWidth * (1 - (float) animation.getAnimatedValue());
                float deltaChangeCardHeight = changeCardHeight * (1 - (float) animation.getAnimatedValue());

                // layout() moves the card directly on every frame without requesting a layout
                // pass, which keeps the animation cheap.
                fOptionsCard.layout((int) (aLeft + deltaChangeCardX), (int) (aTop + deltaChangeCardY),
                        (int) (aLeft + deltaChangeCardX + aWidth + deltaChangeCardWidth),
                        (int) (aTop + deltaChangeCardY + aHeight + deltaChangeCardHeight));
            }
        });
        up.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the final bounds are written into the layout params, so the next
                // layout pass keeps the card where the animation left it.
                ConstraintLayout.LayoutParams cardLayout = (ConstraintLayout.LayoutParams) fOptionsCard.getLayoutParams();

                cardLayout.width = (int) aWidth;
                cardLayout.height = (int) aHeight;

                cardLayout.leftMargin = (int) (aLeft);
                cardLayout.topMargin = (int) (aTop);
                // Right and bottom margins are measured from the display edges; for example, on a
                // display 1080 wide, left 40 and width 1000 give a right margin of 40.
                cardLayout.rightMargin = (int) (fDisplaySize.x - aLeft - aWidth);
                cardLayout.bottomMargin = (int) (fDisplaySize.y - aTop - aHeight);

                fOptionsCard.setLayoutParams(cardLayout);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The fields change before the animation starts, so a second call made right away animates
        // from this call's target rather than from what is on screen; showOptions relies on this
        // to collapse and then grow the card.
        fOptionsCardX = aLeft;
        fOptionsCardY = aTop;
        fOptionsCardWidth = aWidth;
        fOptionsCardHeight = aHeight;

        up.start();
    }

    /**
     * Shows the card growing downward from a zero-height strip at aTop to the full bounds,
     * removing any open preference controls first.
     */
    public void showOptions(final float aLeft, final float aTop, final float aWidth, final float aHeight, float aDuration, float aDelay) {
        if (fPreferenceControls != null)
        {
            hidePreferenceControls(aDelay);
        }

        // When a single option is open the card is not collapsed, so it resizes smoothly from its
        // single-option bounds instead of starting again from zero height.
        if (!singleOptionsShowing()) {
            // A zero-duration snap to zero height, applied after aDelay, so the growing animation
            // starts from a flat strip.
            adjustOptionsSize(aLeft, aTop, aWidth, 0, 0, aDelay);
        }
        // The grow starts 33 ms after the collapse, so the collapse has already been applied when
        // it begins, and the card becomes visible at that same moment.
        float delay = aDelay + 33;

        adjustOptionsSize(aLeft, aTop, aWidth, aHeight, aDuration, delay);
        setOptionsVisibility(View.VISIBLE, delay);
    }

    /**
     * Same as showOptions, but the collapsed strip sits on the bottom edge (aTop + aHeight), so
     * the card grows upward.
     */
    public void showOptionsDownUp(final float aLeft, final float aTop, final float aWidth, final float aHeight, float aDuration, float aDelay) {
        if (fPreferenceControls != null)
        {
            hidePreferenceControls(aDelay);
        }

        if (!singleOptionsShowing()) {
            adjustOptionsSize(aLeft, aTop + aHeight, aWidth, 0, 0, aDelay);
        }
        float delay = aDelay + 33;

        adjustOptionsSize(aLeft, aTop, aWidth, aHeight, aDuration, delay);
        setOptionsVisibility(View.VISIBLE, delay);
    }

    /**
     * Animates the card to the given bounds, usually a collapsed shape, and hides it once that
     * animation is over.
     */
    public void hideOptions(final float aLeft, final float aTop , final float width, final float height, float aDuration, float aDelay) {
        if (fPreferenceControls != null)
        {
            hidePreferenceControls(aDelay);
        }

        adjustOptionsSize(aLeft, aTop, width, height, aDuration, aDelay);
        // Invisible is applied at aDelay + aDuration, when the resize has finished, so the shrink
        // stays visible to the end.
        setOptionsVisibility(View.INVISIBLE, aDelay + aDuration);
        fSingleOptionsShowing = 0;
    }

    public void clearOptions() {
        // Removes every row view; fLastViewAdded still points at a removed view, but the next
        // populate anchors its first element to the parent.
        fOptionsLayout.removeAllViews();
    }

    /**
     * Animates the ScrollView's scrollY property from its current value to aY.
     */
    public void optionsScrollY(int aY, int aDelay, int aDuration) {
        ObjectAnimator scroll = ObjectAnimator.ofInt(fOptionsScroll, "scrollY", aY);

        scroll.setDuration(aDuration);
        scroll.setStartDelay(aDelay);
        scroll.start();
    }

    /**
     * Saves the list's scroll offset, replaces the list with the chosen preference, and opens its
     * controls with a normal entry animation.
     */
    public void showSingleOption(PreferenceTextView aPreference, int aDelay) {
        fSingleOptionClickScrollY = fOptionsScroll.getScrollY();

        clearOptions();
        // The caption and details start fading in 333 ms after the controls begin, which matches
        // the 333 ms that showPreferenceControls gives adjustForControls.
        addOptionSingle(aPreference.fPreference, aDelay + 333);
        showPreferenceControls(aPreference, aDelay, false);
    }

    /**
     * Same as showSingleOption, but tells the controls to animate in from the screen's left side.
     */
    public void showSingleOptionScreenLeft(PreferenceTextView aPreference, int aDelay) {
        fSingleOptionClickScrollY = fOptionsScroll.getScrollY();

        clearOptions();
        addOptionSingle(aPreference.fPreference, aDelay + 333);
        showPreferenceControls(aPreference, aDelay, true);
    }

    /**
     * Coming back from a single option of this same category keeps the saved scroll offset and
     * uses a 33 ms stagger, so the list returns quickly; any other case starts at the top with a
     * slower 111 ms stagger.
     */
    public void populateOptionsCustomizeGeneral(int aDelay) {
        clearOptions();
        if (fSingleOptionsShowing != fOptionsCustomizeGeneral)
        {
            fSingleOptionClickScrollY = 0;
            populateOptions(fPreferenceLoader.fCustomizeGeneralPref, aDelay, 111);
        }
        else populateOptions(fPreferenceLoader.fCustomizeGeneralPref, aDelay, 33);
    }

    public void populateOptionsCustomizeVisuals(int aDelay) {
        clearOptions();
        if (fSingleOptionsShowing != fOptionsCustomizeVisuals)
        {
            fSingleOptionClickScrollY = 0;
            populateOptions(fPreferenceLoader.fCustomizeVisualsPref, aDelay, 111);
        }
        else populateOptions(fPreferenceLoader.fCustomizeVisualsPref, aDelay, 33);
    }

    public void populateOptionsCustomizePsyColors(int aDelay) {
        clearOptions();
        if (fSingleOptionsShowing != fOptionsCustomizePsyColors)
        {
            fSingleOptionClickScrollY = 0;
            populateOptions(fPreferenceLoader.fCustomizePsyColorsPref, aDelay, 111);
        }
        else populateOptions(fPreferenceLoader.fCustomizePsyColorsPref, aDelay, 33);
    }

    public void populateOptionsCustomizeRecoloring(int aDelay) {
        clearOptions();
        if (fSingleOptionsShowing != fOptionsCustomizeRecoloring)
        {
            fSingleOptionClickScrollY = 0;
            populateOptions(fPreferenceLoader.fCustomizeRecoloringPref, aDelay, 111);
        }
        else populateOptions(fPreferenceLoader.fCustomizeRecoloringPref, aDelay, 33);
    }

    public void populateOptionsMusicPlayerVisualizer(int aDelay) {
        clearOptions();
        if (fSingleOptionsShowing != fOptionsMusicPlayerVisualizer)
        {
            fSingleOptionClickScrollY = 0;
            populateOptions(fPreferenceLoader.fMusicPlayerVisualizerPref, aDelay, 111);
        }
        else populateOptions(fPreferenceLoader.fMusicPlayerVisualizerPref, aDelay, 33);
    }

    /**
     * Builds one row per preference, or a header when prefCategory is set, chains the rows
     * vertically, staggers their fade-ins, scrolls to the saved offset and returns when the
     * sequence ends; the array must be non-empty because the average height divides by its length.
     */
    public int populateOptions(final SelnoNiaPreference[] preferences, final int aBaseDelay, final int aSequenceAdvance) {
        long cumHeight = 0;
        long avgHeight;
        int clickOption;

        // Any single-option mode ends here, so callers that still need the code must read it
        // before calling this.
        fSingleOptionsShowing = 0;

        for(int i = 0; i < preferences.length; i++) {
            // An empty category string marks a real setting, shown as caption, details, current
            // value and separator; any other string becomes a category header.
            if (preferences[i].prefCategory.equals("")) {
                final PreferenceTextView caption = new PreferenceTextView(fParentActivity.getApplicationContext());
                final PreferenceTextView details = new PreferenceTextView(fParentActivity.getApplicationContext());

                fOptionsLayout.addView(caption);
                fOptionsLayout.addView(details);

                caption.setText(preferences[i].prefCaption);

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) caption.getLayoutParams();

                // The caption is narrower than the card's inner width by dp32, leaving room for
                // the value text placed to its right.
                layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2) - fParentActivity.getResources().getDimension(R.dimen.dp32));
                // The first row gets an extra half card radius of height as top padding below the
                // rounded corner; because the caption has bottom gravity, the text stays on the
                // row's lower edge.
                if (i == 0) layout.height = (int) (fParentActivity.getResources().getDimension(R.dimen.preference_caption_height) + fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) / 2);
                else layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_caption_height);
                // cumHeight adds up caption, details, separator and header heights so an average
                // row height can be derived for the scroll timing.
                cumHeight += layout.height;

                layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
                layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

                // The first element pins to the parent's top, and later ones hang below the last
                // view of the previous row or header.
                if (i == 0) layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                else if (fLastViewAdded != null) layout.topToBottom = fLastViewAdded.getId();

                caption.setLayoutParams(layout);

                caption.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular));
                caption.setGravity(Gravity.BOTTOM);
                caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_caption_font));
                caption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
                caption.setAlpha(0);
                // The id has to be set here, before the details and value text constrain
                // themselves to it with getId().
                caption.setId(View.generateViewId());

                // Disabled rows and rows under visualizer control get greyed colours and no click
                // listener; only enabled rows outside visualizer control are bound and clickable.
                if (preferences[i].isEnabled()) {
                    if (preferences[i].isUnderVisualizerControl()) caption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_under_visualizer));
                    else {
                        caption.bindPreferenceToControl(preferences[i]);
                        caption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (fButtonPreferenceCallbacks != null) fButtonPreferenceCallbacks.onClick(view);
                            }
                        });
                    }
                }
                else caption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption_disabled));

                details.setText(preferences[i].prefDetails);

                layout = (ConstraintLayout.LayoutParams) details.getLayoutParams();

                layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2));
                layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_details_height);
                cumHeight += layout.height;

                layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
                layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

                layout.topToBottom = caption.getId();

                details.setLayoutParams(layout);

                details.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light));
                details.setGravity(Gravity.TOP);
                details.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_details_font));
                details.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
                details.setAlpha(0);
                details.setId(View.generateViewId());

                if (preferences[i].isEnabled()) {
                    if (preferences[i].isUnderVisualizerControl()) details.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details_disabled));

                    else {
                        details.bindPreferenceToControl(preferences[i]);
                        details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (fButtonPreferenceCallbacks != null) fButtonPreferenceCallbacks.onClick(view);
                            }
                        });
                    }

                }
                else details.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details_disabled));

                // A plain TextView showing the current value, dp32 wide, placed right of the
                // caption with its top aligned to the caption's top.
                final TextView preferenceValueText = new TextView(fParentActivity.getApplicationContext());

                fOptionsLayout.addView(preferenceValueText);

                layout = (ConstraintLayout.LayoutParams) preferenceValueText.getLayoutParams();

                layout.width = (int) (fParentActivity.getResources().getDimension(R.dimen.dp32));
                // Uses the same height rule as the caption, including the first-row padding, so
                // both bottom-aligned texts share a baseline.
                if (i == 0) layout.height = (int) (fParentActivity.getResources().getDimension(R.dimen.preference_caption_height) + fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) / 2);
                else layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_caption_height);

                layout.rightMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
                layout.leftToRight = caption.getId();
                layout.topToTop = caption.getId();

                preferenceValueText.setLayoutParams(layout);

                preferenceValueText.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light));
                preferenceValueText.setGravity(Gravity.BOTTOM);
                preferenceValueText.setMaxLines(1);
                preferenceValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_details_font));
                preferenceValueText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                preferenceValueText.setAlpha(0);

                // Visualizer control takes priority and shows "VIS" whether or not the preference
                // is enabled; disabled preferences otherwise leave the value text empty.
                if (preferences[i].isUnderVisualizerControl()) {
                    preferenceValueText.setText("VIS");
                    preferenceValueText.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_under_visualizer));
                }
                else if (preferences[i].isEnabled()) {
                    preferenceValueText.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_currentValue));

                    // Booleans show ON in the active colour or OFF, sliders show their integer
                    // value, and lists show the tag at index fCurrentValue of fOptionsTags.
                    if (preferences[i].prefType == fPreferenceLoader.typeBoolean) {
                        if (((SelnoNiaPreferenceBoolean) preferences[i]).fCurrentValue)
                        {
                            preferenceValueText.setText("ON");
                            preferenceValueText.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_boolean_active));
                        }
                        else preferenceValueText.setText("OFF");
                    }
                    else if (preferences[i].prefType == fPreferenceLoader.typeSlider) preferenceValueText.setText(Integer.toString(((SelnoNiaPreferenceSlider) preferences[i]).fCurrentValue));
                    else if (preferences[i].prefType == fPreferenceLoader.typeList) preferenceValueText.setText(((SelnoNiaPreferenceList) preferences[i]).fOptionsTags[((SelnoNiaPreferenceList) preferences[i]).fCurrentValue]);
                }

                preferenceValueText.setId(View.generateViewId());

                View separator;
                // Every row except the last gets a 1 px separator; for the last row the details
                // view serves as the chain anchor in its place.
                if (i != preferences.length - 1) {
                    separator = new View(fParentActivity.getApplicationContext());

                    fOptionsLayout.addView(separator);

                    layout = (ConstraintLayout.LayoutParams) separator.getLayoutParams();

                layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2));
                    layout.height = 1;
                    cumHeight += layout.height;

                    layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
                    layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

                    layout.topToBottom = details.getId();

                    separator.setLayoutParams(layout);

                    separator.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_separator));
                    separator.setAlpha(0);
                    separator.setId(View.generateViewId());

                    ValueAnimator showSeparator = ValueAnimator.ofFloat(0, 1);

                    showSeparator.setDuration(333);
                    // The separator fades in alongside its own row, using the same staggered
                    // delay.
                    showSeparator.setStartDelay(aBaseDelay + (i * aSequenceAdvance));
                    showSeparator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            separator.setAlpha((float) animation.getAnimatedValue());
                        }
                    });

                    showSeparator.start();
                }
                else separator = details;

                ValueAnimator show = ValueAnimator.ofFloat(0, 1);

                show.setDuration(333);
                // Row i starts fading at aBaseDelay + i * aSequenceAdvance; for example, base 0
                // and advance 111 start row 3 at 333 ms, and each fade lasts 333 ms.
                show.setStartDelay(aBaseDelay + (i * aSequenceAdvance));
                show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        caption.setAlpha((float) animation.getAnimatedValue());
                        details.setAlpha((float) animation.getAnimatedValue());
                        preferenceValueText.setAlpha((float) animation.getAnimatedValue());
                    }
                });

                show.start();

                // Stores the bottom-most view of this row so the next element attaches below it.
                fLastViewAdded = separator;
            }

            else {
                // A category header takes the full inner width, uses the category font and colour,
                // and has no click handling.
                final TextView textView = new TextView(fParentActivity.getApplicationContext());

                fOptionsLayout.addView(textView);

                textView.setText(preferences[i].prefCategory);

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) textView.getLayoutParams();

                layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2));
                layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_category_height);
                cumHeight += layout.height;

                layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
                layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

                // Headers chain into the vertical sequence in the same way as setting rows.
                if (i == 0) layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                else if (fLastViewAdded != null) layout.topToBottom = fLastViewAdded.getId();

                textView.setLayoutParams(layout);

                textView.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular));
                textView.setGravity(Gravity.BOTTOM);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_category_font));
                textView.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
                textView.setAlpha(0);
                textView.setId(View.generateViewId());

                ValueAnimator show = ValueAnimator.ofFloat(0, 1);

                show.setDuration(333);
                show.setStartDelay(aBaseDelay + (i * aSequenceAdvance));
                show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        textView.setAlpha((float) animation.getAnimatedValue());
                    }
                });

                show.start();

                fLastViewAdded = textView;
            }
        }

        // Integer average over all entries, headers included; its result must be non-zero because
        // the scroll duration divides by it.
        avgHeight = cumHeight / preferences.length;
        clickOption = fSingleOptionClickScrollY;
        // The scroll lasts about one stagger step for each average row it passes, plus 333 ms, so
        // it keeps pace with the fade-in; for example, offset 600, average 120 and advance 33 give
        // 5 * 33 + 333 = 498 ms, after a 333 ms delay.
        optionsScrollY(clickOption, 333, (int) (aSequenceAdvance * (clickOption / avgHeight)) + 333);
        // Example: base 0, advance 111 and 5 entries return 888 ms, one advance step past the 777
        // ms at which the last fade ends.
        return aBaseDelay + 333 + (aSequenceAdvance * preferences.length);
    }

    /**
     * Shows one preference as a full-width caption and details pinned to the top, both fading in
     * after aBaseDelay, and returns the fade length of 333 ms.
     */
    private int addOptionSingle(SelnoNiaPreference aPreference, int aBaseDelay) {

        fSingleCaption = new PreferenceTextView(fParentActivity.getApplicationContext());
        fSingleDetails = new PreferenceTextView(fParentActivity.getApplicationContext());

        fOptionsLayout.addView(fSingleCaption);
        fOptionsLayout.addView(fSingleDetails);

        fSingleCaption.setText(aPreference.prefCaption);

        ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fSingleCaption.getLayoutParams();

        // No value column is shown here, so the caption spans the whole inner width with no dp32
        // subtracted.
        layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2));
        layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_caption_height);

        layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
        layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

        layout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        fSingleCaption.setLayoutParams(layout);

        Typeface captionFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
        fSingleCaption.setTypeface(captionFont);
        fSingleCaption.setGravity(Gravity.BOTTOM);
        fSingleCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_caption_font));
        fSingleCaption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
        fSingleCaption.setAlpha(0);
        fSingleCaption.setId(View.generateViewId());

        // Unlike list rows, the single view is always bound and clickable, with no check for
        // enabled or visualizer state.
        fSingleCaption.bindPreferenceToControl(aPreference);
        fSingleCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fButtonPreferenceCallbacks != null) fButtonPreferenceCallbacks.onClick(view);
            }
        });

        fSingleDetails.setText(aPreference.prefDetails);

        layout = (ConstraintLayout.LayoutParams) fSingleDetails.getLayoutParams();

        layout.width = (int) (fOptionsCardWidth - (fParentActivity.getResources().getDimension(R.dimen.preference_card_radius) * 2));
        layout.height = (int) fParentActivity.getResources().getDimension(R.dimen.preference_details_height);

        layout.leftMargin = (int) fParentActivity.getResources().getDimension(R.dimen.preference_card_radius);
        layout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

        layout.topToBottom = fSingleCaption.getId();

        fSingleDetails.setLayoutParams(layout);

        Typeface detailsFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
        fSingleDetails.setTypeface(detailsFont);
        fSingleDetails.setGravity(Gravity.TOP);
        fSingleDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_details_font));
        fSingleDetails.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
        fSingleDetails.setAlpha(0);
        fSingleDetails.setId(View.generateViewId());

        fSingleDetails.bindPreferenceToControl(aPreference);
        fSingleDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fButtonPreferenceCallbacks != null) fButtonPreferenceCallbacks.onClick(view);
            }
        });

        ValueAnimator show = ValueAnimator.ofFloat(0, 1);

        show.setDuration(333);
        show.setStartDelay(aBaseDelay);
        show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fSingleCaption.setAlpha((float) animation.getAnimatedValue());
                fSingleDetails.setAlpha((float) animation.getAnimatedValue());
            }
        });

        show.start();

        return 333;
    }

    /**
     * Chooses the controls class from the preference type, then lets the controls adjust the card
     * for 333 ms before showing themselves once that adjustment ends.
     */
    public void showPreferenceControls(PreferenceTextView aCaller, float aDelay, boolean fromScreenLeft) {

        if (aCaller.fPreference.prefType.equals(fPreferenceLoader.typeBoolean)) fPreferenceControls = new PreferenceBooleanControls(fParentActivity, fPreferences, aCaller, this);
        else if (aCaller.fPreference.prefType.equals(fPreferenceLoader.typeSlider)) fPreferenceControls = new PreferenceSliderControls(fParentActivity, fPreferences, aCaller, this);
        else if (aCaller.fPreference.prefType.equals(fPreferenceLoader.typeList)) fPreferenceControls = new PreferenceListControls(fParentActivity, fPreferences, aCaller, this, fButtonListCallbacks);
        else return;

        fPreferenceControls.adjustForControls(aDelay, 333, fromScreenLeft);
        fPreferenceControls.showPreferenceControls(aDelay + 333);
    }

    /**
     * Hides the active controls after aDelay and drops the reference, so later show calls and
     * touch forwarding see that no controls are open.
     */
    public void hidePreferenceControls(float aDelay) {
        fPreferenceControls.hidePreferenceControls(aDelay);
        fPreferenceControls = null;
    }

    private void initializeControlsCallbacks() {
        // Runs after a list option has been chosen: camera and resolution lists restart the
        // camera, and the visualizer band lists make the loader recompute which preferences fall
        // under visualizer control.
        fButtonListCallbacks = new PreferenceListCallbacks() {
            @Override
            public void onListOptionSelected(SelnoNiaPreferenceList aCallingList) {

                // Identity comparison against the loader's own list objects, so only those exact
                // instances trigger an action.
                if (aCallingList == fPreferenceLoader.fCustomizeGeneralPrefCaptureResolution) restartCameraWithNewSettings();
                else if (aCallingList == fPreferenceLoader.fCustomizeGeneralPrefCamera) restartCameraWithNewSettings();

                else if (aCallingList == fPreferenceLoader.fMusicPlayerVisualizerPrefBassControls) fPreferenceLoader.setControlsUnderVisualizerControl();
                else if (aCallingList == fPreferenceLoader.fMusicPlayerVisualizerPrefMidControls) fPreferenceLoader.setControlsUnderVisualizerControl();
                else if (aCallingList == fPreferenceLoader.fMusicPlayerVisualizerPrefTrebleControls) fPreferenceLoader.setControlsUnderVisualizerControl();
            }
        };
    }

    /**
     * Passes touches to the open controls and returns their result, or false when no controls are
     * open so the caller can handle the event itself.
     */
    public boolean handleTouchEvent(MotionEvent aEvent) {
        if (fPreferenceControls != null) return fPreferenceControls.handleTouchEvent(aEvent);
        else return false;
    }

    /**
     * Stopping and then starting the shared camera makes it pick up the newly saved settings;
     * nothing happens when no camera object is held.
     */
    private void restartCameraWithNewSettings() {
        if (MemoryGlobal.fSelnoNiaCamera != null)
        {
            MemoryGlobal.fSelnoNiaCamera.onStop();
            MemoryGlobal.fSelnoNiaCamera.onStart();
        }
    }
}
