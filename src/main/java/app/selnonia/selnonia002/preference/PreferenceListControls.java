/*
 * Builds and runs a list-style option panel for a list preference inside the options card that
 * ButtonPreferenceManager owns. adjustForControls shrinks the card to fit the number of options.
 * showPreferenceControls builds a ScrollView holding one button-and-caption row per option and
 * hands it to showControl. hidePreferenceControls hands it to hideControl. A tap on a row's button
 * or caption goes to doOnListOptionClick, which restyles every row, writes the chosen index to the
 * preference and notifies the optional callback. The row arrays are filled only by
 * buildListFromPreference, so clicks depend on showPreferenceControls having run first.
 */
package app.selnonia.selnonia002.preference;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;

public class PreferenceListControls extends PreferenceGenericControls
{
    private ScrollView fListScrollView;
    private ConstraintLayout fListLayout;
    /**
     * Parallel arrays indexed by option index, so fButtonsAdded[i] and fCaptionsAdded[i] always
     * belong to option i.
     */
    private ImageView[] fButtonsAdded;
    private TextView[] fCaptionsAdded;
    /**
     * Most recent button added while building rows; the next row's constraints chain off its id.
     */
    private View fLastViewAdded;
    /**
     * Inner list size derived from the card size in buildListControls and reused to size captions.
     */
    private float fOptionsListLayoutWidth;
    private float fOptionsListLayoutHeight;

    private PreferenceListCallbacks fPrefListCallbacks;

    public PreferenceListControls(Activity pParentActivity,
                                  SharedPreferences pSharedPref,
                                  PreferenceTextView pPreferenceView,
                                  ButtonPreferenceManager pBtnPreferenceManager,
                                  PreferenceListCallbacks pPrefListCallbacks)
    {
        super(pParentActivity, pSharedPref, pPreferenceView, pBtnPreferenceManager);

        this.fPrefListCallbacks = pPrefListCallbacks;
    }

    @Override
    public float adjustForControls(float pDelay, float pMinimizedCardWidth, boolean pIsLeft) {
        // Each row is one square button tall, so the list needs btnWidth times the option count.
        float btnWidth = this.fParentActivity.getResources().getDimension(R.dimen.preference_list_control_listButton_widthHeight);
        float nCardRadius = this.fBtnPreferenceManager.fOptionsCard.getRadius();
        float topMargin = fParentActivity.getResources().getDimension(R.dimen.preference_list_control_topMargin);

        float newHeight = btnWidth * ((SelnoNiaPreferenceList)fPreferenceView.fPreference).fOptionList.length;

        //Do adjustments if necessary:
        if(newHeight < (this.fBtnPreferenceManager.fOptionsCardHeight - topMargin - nCardRadius))
        {
            // With pIsLeft false the top edge stays put. Otherwise the y-coordinate moves down by
            // the old height minus the new one, 400 - 276 = 124 in the example above, so the
            // bottom edge stays fixed.
            if(pIsLeft == false) {
                //Card Anchored at top-left... we only set the height smaller.
                this.fBtnPreferenceManager.adjustOptionsSize(fBtnPreferenceManager.fOptionsCardX, fBtnPreferenceManager.fOptionsCardY,
                        fBtnPreferenceManager.fOptionsCardWidth,
                        newHeight + topMargin + nCardRadius, pMinimizedCardWidth, pDelay);
            }
            else {
                //Card anchored at the bottom... keep the bottom edge and set the height smaller.
                //card top = anchor-top + card height - new h
                this.fBtnPreferenceManager.adjustOptionsSize(
                        fBtnPreferenceManager.fOptionsCardX,
                        fBtnPreferenceManager.fOptionsCardY + fBtnPreferenceManager.fOptionsCardHeight - (newHeight + topMargin + nCardRadius),
                        fBtnPreferenceManager.fOptionsCardWidth,
                        newHeight + topMargin + nCardRadius, pMinimizedCardWidth, pDelay);
            }
        }
        // The card width is never changed here, so the minimized width passed in is returned as
        // is.
        return pMinimizedCardWidth;
    }


    @Override
    public float showPreferenceControls(float pDelay) {
        // Creates a new set of views and adds them to the root layout on each call.
        buildListControls();
        float cornerRadius = fBtnPreferenceManager.fOptionsCard.getRadius();
        float topMargin = fParentActivity.getResources().getDimension(R.dimen.preference_list_control_topMargin);

        // Places the list inside the card, inset by the corner radius on the left and by topMargin
        // at the top. This matches the width and height subtracted in buildListControls.
        showControl(this.fListScrollView,
                fBtnPreferenceManager.fOptionsCardX + cornerRadius,
                fBtnPreferenceManager.fOptionsCardY + topMargin,
                pDelay, 333);
        // Returns the time at which the 333 show duration ends, so the caller can schedule the
        // next step after it.
        return pDelay + 333;
    }

    @Override
    public float hidePreferenceControls(float pDelay) {
        // Uses a 111 duration for hiding and returns the time at which it ends, as the show path
        // does.
        hideControl(this.fListScrollView, pDelay, 111);
        return pDelay + 111;
    }












    //-/-/-/-//    GUI - LIST ROUTINES BEGIN    //-/-/-/-//

    private void buildListControls()
    {
        // The activity layout must contain layout_main_camera, because the list is attached to
        // that ConstraintLayout.
        ConstraintLayout lRootConstraint = fParentActivity.findViewById(R.id.layout_main_camera);
        fListScrollView = new ScrollView(fParentActivity.getApplicationContext());
        fListLayout = new ConstraintLayout(fParentActivity.getApplicationContext());
        // The views are added to their parents before getLayoutParams is read. Adding generates
        // the parent's default params, so the ScrollView gets ConstraintLayout params and the
        // inner layout gets FrameLayout params, which is the ScrollView's base class. Before
        // adding, the casts below would have nothing to read.
        lRootConstraint.addView(fListScrollView);
        fListScrollView.addView(fListLayout);

        float nCardRadius = fBtnPreferenceManager.fOptionsCard.getRadius();
        float topMargin = fParentActivity.getResources().getDimension(R.dimen.preference_list_control_topMargin);

        // The width drops a corner radius from both sides; the height drops topMargin above and
        // one radius below. A 300 wide card with radius 16 gives a 268 wide list.
        fOptionsListLayoutWidth = fBtnPreferenceManager.fOptionsCardWidth - (2 * nCardRadius);
        fOptionsListLayoutHeight = fBtnPreferenceManager.fOptionsCardHeight - nCardRadius - topMargin;

        ConstraintLayout.LayoutParams params;

        // == ListScrollView  == set basic properties:
        params = (ConstraintLayout.LayoutParams) fListScrollView.getLayoutParams();
        params.width = (int)fOptionsListLayoutWidth;
        params.height = (int)fOptionsListLayoutHeight;
        fListScrollView.setLayoutParams(params); //causes layout update

        //--Make invisible --//
        fListScrollView.setAlpha(0F);
        // Starts hidden and fully transparent, so the list stays unseen until showControl runs.
        fListScrollView.setVisibility(View.INVISIBLE);
        fListScrollView.setId(View.generateViewId());

        FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams)this.fListLayout.getLayoutParams();
        listLayoutParams.width = (int)fOptionsListLayoutWidth;
        listLayoutParams.height = (int)fOptionsListLayoutHeight;
        this.fListLayout.setLayoutParams(listLayoutParams); //causes layout update

        buildListFromPreference();
    }

    private void buildListFromPreference()
    {
        // Both arrays are sized to the option count, so the click handler can loop over every row.
        fButtonsAdded = new ImageView[((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fOptionList.length];
        fCaptionsAdded = new TextView[((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fOptionList.length];
        for(int i = 0; i < ((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fOptionList.length; i++)
        {
            //--Buttons--//
            ImageView lNewButton = new ImageView(fParentActivity.getApplicationContext());
            this.fListLayout.addView(lNewButton);
            float btnWidth = this.fParentActivity.getResources().getDimension(R.dimen.preference_list_control_listButton_widthHeight);
            ConstraintLayout.LayoutParams btnParams = (ConstraintLayout.LayoutParams) lNewButton.getLayoutParams();
            btnParams.width = (int)btnWidth;
            btnParams.height = (int)btnWidth;
            // Row 0 is pinned to the parent's top, and each later button sits below the previous
            // row's button. This stacks rows at btnWidth intervals.
            if(i == 0)
            {
                //First element is attached to the parent's top:
                btnParams.topToTop = ConstraintSet.PARENT_ID;
            }
            else {
                //Line up vertically:
                btnParams.topToBottom = this.fLastViewAdded.getId();
            }
            btnParams.leftToLeft = ConstraintSet.PARENT_ID;

            lNewButton.setLayoutParams(btnParams);
            lNewButton.setId(View.generateViewId());
            // Set before the caption is laid out, so the caption's constraints at 194 and 196
            // refer to this row's own button.
            this.fLastViewAdded = lNewButton;

            // Copied into a final local so each anonymous listener keeps its own option index.
            final int idClicked = i;
            lNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    doOnListOptionClick(idClicked);
                }
            });

            //-- Text Captions --//
            TextView lNewCaption = new TextView(this.fParentActivity.getApplicationContext());
            this.fListLayout.addView(lNewCaption);
            lNewCaption.setText(((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fOptionList[i]);
            ConstraintLayout.LayoutParams capParams = (ConstraintLayout.LayoutParams) lNewCaption.getLayoutParams();
            // The caption fills the row width left after the button and matches the button's
            // height.
            capParams.width = (int)(this.fOptionsListLayoutWidth - btnWidth);
            capParams.height = (int)btnWidth;

            if(i == 0) {
                capParams.topToTop = ConstraintSet.PARENT_ID;
            }
            else {
                // Pins the caption's top to this row's button, which aligns the two vertically.
                capParams.topToTop = this.fLastViewAdded.getId(); //-- move this item to align with the last
            }
            capParams.leftToRight = this.fLastViewAdded.getId();

            lNewCaption.setLayoutParams(capParams);
            // Single line, vertically centered, so a long option name cannot grow past the row
            // height.
            lNewCaption.setMaxLines(1);
            lNewCaption.setGravity(Gravity.CENTER_VERTICAL);
            lNewCaption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
            lNewCaption.setId(View.generateViewId());

            final int idCaptionClicked = i;
            lNewCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    doOnListOptionClick(idCaptionClicked);
                }
            });


            //--convert the font if necessary--//
            Typeface unselectedFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
            Typeface selectedFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
            // fCurrentValue holds the selected option's index; that row gets the regular font, the
            // selected drawable and the larger text size.
            if(((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fCurrentValue == i)
            {
                lNewCaption.setTypeface(selectedFont);
                lNewButton.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(),
                        R.drawable.ic_btn_list_selected));
                lNewCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this.fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_list_control_font_selected));
            }
            else {
                lNewCaption.setTypeface(unselectedFont);
                lNewButton.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(),
                        R.drawable.ic_btn_list));
                lNewCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        this.fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_list_control_font));
            }

            this.fButtonsAdded[i] = lNewButton;
            this.fCaptionsAdded[i] = lNewCaption;
        }
    }

    private void doOnListOptionClick(int pOptionClickedInt)
    {
        //Only act when a different option is chosen
        if(((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).fCurrentValue != pOptionClickedInt) {
            // The animation reads the caption's current text color before the restyle below. The
            // restyle changes only font, background and size, so the end color is unchanged.
            onClickedOption(pOptionClickedInt); //-- Visual Animation
            //--Set appearances:
            //--convert the font if necessary--//
            Typeface unselectedFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
            Typeface selectedFont = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);

            // Every row is restyled, not only the old and new selections, so exactly one row ends
            // up with the selected style.
            for(int i = 0; i < fButtonsAdded.length; i++) {
                if ((i) != pOptionClickedInt) {
                    fCaptionsAdded[i].setTypeface(unselectedFont);
                    fButtonsAdded[i].setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(),
                            R.drawable.ic_btn_list));
                    fCaptionsAdded[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_list_control_font));
                }
                else {
                    fCaptionsAdded[i].setTypeface(selectedFont);
                    fButtonsAdded[i].setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(),
                            R.drawable.ic_btn_list_selected));
                    fCaptionsAdded[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_list_control_font_selected));
                }
            }

            ((SelnoNiaPreferenceList)this.fPreferenceView.fPreference).setMemoryAndWriteValue(pOptionClickedInt);
            // The callback is optional; a null one skips notification.
            if(this.fPrefListCallbacks != null)
            {
                this.fPrefListCallbacks.onListOptionSelected(((SelnoNiaPreferenceList)this.fPreferenceView.fPreference));
            }
        }
    }

    private void onClickedOption(int pOptionClicked)
    {
        //-- Fade the caption color from the category color back to its current color --//
        ObjectAnimator statusFadeAnimate = ObjectAnimator.ofObject(fCaptionsAdded[pOptionClicked], "textColor", new ArgbEvaluator(),
                ContextCompat.getColor(fParentActivity.getApplicationContext(),
                R.color.color_preference_category), fCaptionsAdded[pOptionClicked].getCurrentTextColor());

        // A 999 ms flash; it starts immediately and runs alongside the restyling.
        statusFadeAnimate.setDuration(999);
        statusFadeAnimate.start();
    }

    //-/-/-/-//    GUI - LIST ROUTINES END    //-/-/-/-//

}
