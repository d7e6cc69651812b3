/*
 * Builds a guide card over the ConstraintLayout with id layout_main_camera in the parent activity
 * and animates it in and out. showUserGuide first creates a full-screen black cover view and a
 * centred CardView holding a scrolling column of image, title, description and close hint, all
 * added invisible at alpha 0, then fades the cover to half opacity while the card fades in and
 * slides up by the dp16 dimension. A second tap on the cover within 333 ms reverses both
 * animations and removes the two views 888 ms later. fOverCast and fCardView are shared by
 * creation, show and hide, so createControls must run before either animation touches them.
 */
package app.selnonia.selnonia002.userguide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.selnonia.selnonia002.R;

/**
 * Holds the text and picture for one card plus the views built for it; each showUserGuide call
 * builds a new set of views and overwrites the component fields, so the fields always point at the
 * most recently created views.
 */
public class SelnoNiaUserGuide {

    // --------------------------- DECLARATIONS

    private long fFirstHideTapTime = 0;

    // Parent activity for this User Guide
    private Activity fParentActivity;

    // User Guide instance properties
    public String fUserGuideId;
    /**
     * Read only inside createControls, so changing fTitle, fDescription or fPictureId after
     * showUserGuide has no effect on a card already on screen.
     */
    public String fTitle;
    public String fDescription;
    /**
     * Drawable resource id handed unchanged to ImageView.setImageResource.
     */
    public int fPictureId;

    // User Guide components
    private View fOverCast;
    /**
     * View hierarchy is CardView, then ScrollView, then a vertical LinearLayout holding
     * fTitleImage, fTitleView, fDescriptionView and fCloseInstructions in that order.
     */
    private CardView fCardView;
    private ScrollView fCardScroll;
    private LinearLayout fCardLayout;
    private ImageView fTitleImage;
    private TextView fTitleView;
    private TextView fDescriptionView;
    private TextView fCloseInstructions;

    // --------------------------- PUBLIC METHODS

    public SelnoNiaUserGuide( Activity parentActivity, String userGuideId, String title, String description, int resourceId )
    {
        // -----
        // Save the 'parentActivity' for future reference,
        // used in the creation of the 'Over Cast' & 'Card View'
        // -----
        this.fParentActivity = parentActivity;

        // -----
        // Save this User Guide values
        // -----
        this.fUserGuideId = userGuideId;
        this.fTitle = title;
        this.fDescription = description;
        this.fPictureId = resourceId;
    }

    /**
     * Must run on the UI thread, since it creates views, adds them to the activity layout and
     * starts animators; the layout with id layout_main_camera must already be inflated in the
     * activity.
     */
    public void showUserGuide()
    {
        // -----
        // Create Controls
        // (invisible by default)
        // -----
        createControls();

        // -----
        // Animate effect
        // -----
        showControls();
    }

    // --------------------------- CONTROL CREATION

    private void createControls()
    {
        // -----
        // Find the 'layout_main_camera'
        // -----
        ConstraintLayout parentLayout = this.fParentActivity.findViewById(R.id.layout_main_camera);

        // -----
        // Make a new 'View' over the 'Camera Preview'
        // to push it to the back
        // -----
        fOverCast = new View( this.fParentActivity.getApplicationContext() );
        // The view is added before its layout params are read because an unattached view has no
        // params; addView gives it default ConstraintLayout.LayoutParams, which makes the cast
        // below valid.
        parentLayout.addView( fOverCast );

        ConstraintLayout.LayoutParams overCastLayout = (ConstraintLayout.LayoutParams) fOverCast.getLayoutParams();

        // Filling the whole parent lets any tap outside the card land on the cover, which is where
        // the hide listener lives.
        overCastLayout.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        overCastLayout.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fOverCast.setLayoutParams(overCastLayout);

        // Elevation places the cover above siblings with lower elevation; the card gets the same
        // dp4 value and is added afterwards, so it draws on top of the cover.
        fOverCast.setElevation( this.fParentActivity.getResources().getDimension( R.dimen.dp4 ) );
        fOverCast.setBackgroundColor( Color.BLACK );

        // listen for taps on the cover to close this User Guide card
        fOverCast.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View view )
            {
                // Every tap reaches hideControls, but only the second of two quick taps starts the
                // hide.
                hideControls();
            }
        });

        // Kept invisible and fully transparent until the show animation's start callback makes it
        // visible, so nothing flashes on screen between creation and animation.
        fOverCast.setVisibility( View.INVISIBLE );
        fOverCast.setAlpha( 0F );

        // -----
        // Make a new card
        // -----
        fCardView = new CardView( fParentActivity.getApplicationContext() );
        // As with the cover, the card is attached first so getLayoutParams returns
        // ConstraintLayout params that can be cast.
        parentLayout.addView( fCardView );

        // Get resource radius
        float cardRadius = this.fParentActivity.getResources().getDimension(R.dimen.user_guide_card_radius );

        // Position the 'Card View'
        ConstraintLayout.LayoutParams cardViewLayout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
        cardViewLayout.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // Fixed width from resources; constraining all four sides to the parent centres the card
        // horizontally, and the equal top and bottom margins centre it vertically.
        cardViewLayout.width = (int)( this.fParentActivity.getResources().getDimension( R.dimen.user_guide_card_width ) );
        cardViewLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        cardViewLayout.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        cardViewLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        cardViewLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Top and bottom margins always move as a pair in the animators, one gaining what the
        // other loses, so their sum and the card's height stay the same while it slides.
        cardViewLayout.topMargin = (int)( this.fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) );
        cardViewLayout.bottomMargin = (int)( this.fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) );
        fCardView.setLayoutParams( cardViewLayout );

        // Card properties
        fCardView.setCardElevation( this.fParentActivity.getResources().getDimension( R.dimen.dp4 ) );
        // Maximum elevation equals the resting elevation, so the card shadow never needs more room
        // than dp4.
        fCardView.setMaxCardElevation( this.fParentActivity.getResources().getDimension( R.dimen.dp4 ) );
        fCardView.setRadius( cardRadius );

        fCardView.setVisibility( View.INVISIBLE );
        fCardView.setAlpha( 0F );

        // -----
        // Create a "scroll layout" for the card content
        // in case it all doesn't fit
        // -----
        fCardScroll = new ScrollView( fParentActivity.getApplicationContext() );
        // CardView is a FrameLayout, so the ScrollView receives FrameLayout.LayoutParams, matching
        // the cast below.
        fCardView.addView( fCardScroll );

        // Position the 'Scroll View' in the 'Card View'
        FrameLayout.LayoutParams scrollLayout = (FrameLayout.LayoutParams) fCardScroll.getLayoutParams();
        scrollLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
        scrollLayout.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // Insetting the content by the corner radius keeps it clear of the rounded corners; the
        // float is truncated, so a radius of 12.7 px gives 12 px margins.
        scrollLayout.topMargin = (int) cardRadius;
        scrollLayout.bottomMargin = (int) cardRadius;
        scrollLayout.leftMargin = (int) cardRadius;
        scrollLayout.rightMargin = (int) cardRadius;
        fCardScroll.setLayoutParams(scrollLayout);

        // -----
        // Make a linear layout to hold the title & description of the card
        // -----
        fCardLayout = new LinearLayout( fParentActivity.getApplicationContext() );
        // The LinearLayout is the ScrollView's only child; all card content goes inside it so the
        // whole column scrolls as one.
        fCardScroll.addView( fCardLayout );

        fCardLayout.setOrientation( LinearLayout.VERTICAL );

        // -----
        // Add Image to Card
        // -----
        fTitleImage = new ImageView( fParentActivity.getApplicationContext() );
        fCardLayout.addView( fTitleImage );

        // Position the image in the 'Card Layout'
        LinearLayout.LayoutParams imageTitleLayout = (LinearLayout.LayoutParams) fTitleImage.getLayoutParams();
        // ConstraintLayout.LayoutParams.MATCH_PARENT is the inherited ViewGroup constant (-1), so
        // it means the same as LinearLayout's MATCH_PARENT here.
        imageTitleLayout.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // Fixed image height; CENTER_INSIDE below scales a larger picture down to fit this box
        // without cropping and never scales a smaller one up.
        imageTitleLayout.height = (int) fParentActivity.getResources().getDimension(R.dimen.user_guide_card_image_height );

        fTitleImage.setLayoutParams( imageTitleLayout );
        fTitleImage.setImageResource( this.fPictureId );
        fTitleImage.setScaleType( ImageView.ScaleType.CENTER_INSIDE );

        // -----
        // Add Title Text Element
        // -----
        fTitleView = new TextView( fParentActivity.getApplicationContext() );
        fCardLayout.addView( fTitleView );

        // Position the text in the 'Card Layout'
        LinearLayout.LayoutParams titleViewLayout = (LinearLayout.LayoutParams) fTitleView.getLayoutParams();
        titleViewLayout.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // Fixed title height together with setMaxLines(1) means a long title is cut to a single
        // line instead of growing the row.
        titleViewLayout.height = (int) fParentActivity.getResources().getDimension(R.dimen.user_guide_card_title_height );
        fTitleView.setLayoutParams( titleViewLayout );

        // Text Properties
        Typeface myTypeface = ResourcesCompat.getFont( fParentActivity.getApplicationContext(), R.font.roboto_regular );

        fTitleView.setTypeface( myTypeface );
        fTitleView.setMaxLines(1);
        fTitleView.setGravity( Gravity.CENTER_VERTICAL );
        // getDimensionPixelSize already returns pixels, so the PX unit stops the size from being
        // scaled a second time.
        fTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize( R.dimen.user_guide_card_title_font ) );
        fTitleView.setTextColor( ContextCompat.getColor( fParentActivity.getApplicationContext(), R.color.color_preference_caption ) );
        fTitleView.setTextAlignment( TextView.TEXT_ALIGNMENT_CENTER );

        // Add the Text Title provided on invocation
        fTitleView.setText( this.fTitle );

        // -----
        // Add Description Text Element
        // -----
        fDescriptionView = new TextView( fParentActivity.getApplicationContext() );
        fCardLayout.addView( fDescriptionView );

        // Position the text in the 'Card Layout'
        LinearLayout.LayoutParams detailViewLayout = (LinearLayout.LayoutParams) fDescriptionView.getLayoutParams();
        // Only the width is set; the height keeps the vertical LinearLayout default of
        // WRAP_CONTENT, so long descriptions make the column taller than the card and the
        // ScrollView takes over.
        detailViewLayout.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fDescriptionView.setLayoutParams( detailViewLayout );

        // Text Properties
        myTypeface = ResourcesCompat.getFont( fParentActivity.getApplicationContext(), R.font.roboto_light );

        fDescriptionView.setTypeface( myTypeface );
        fDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize( R.dimen.user_guide_card_description_font ) );
        fDescriptionView.setTextColor( ContextCompat.getColor( fParentActivity.getApplicationContext(), R.color.color_preference_details ) );
        fDescriptionView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // Add the Text Description provided on invocation
        fDescriptionView.setText( this.fDescription );

        // -----
        // Add Close Instructions at the bottom of the textLayout
        // -----
        fCloseInstructions  = new TextView( fParentActivity.getApplicationContext() );
        fCardLayout.addView( fCloseInstructions );

        // Position the text in the 'Card Layout'
        LinearLayout.LayoutParams closeInstructionsViewLayout = (LinearLayout.LayoutParams) fCloseInstructions.getLayoutParams();
        closeInstructionsViewLayout.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // The hint row has a fixed height and bottom gravity, so its text sits at the bottom of
        // that box below the description.
        closeInstructionsViewLayout.height = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_instruction_height ) );
        fCloseInstructions.setLayoutParams( closeInstructionsViewLayout );

        // Text Properties
        myTypeface = ResourcesCompat.getFont( fParentActivity.getApplicationContext(), R.font.roboto_light );

        fCloseInstructions.setTypeface( myTypeface );
        fCloseInstructions.setGravity( Gravity.BOTTOM );
        fCloseInstructions.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize( R.dimen.user_guide_card_instruction_font ) );
        fCloseInstructions.setTextColor( ContextCompat.getColor( fParentActivity.getApplicationContext(), R.color.color_user_guide_close_instructions ) );
        fCloseInstructions.setTextAlignment( TextView.TEXT_ALIGNMENT_CENTER );

        // Add the closing instructions text
        fCloseInstructions.setText( "TO CLOSE THIS GUIDE CARD DOUBLE TAP ANYWHERE OUTSIDE IT" );
    }

    /**
     * Runs two animators at once: the cover goes from alpha 0 to 0.5 over 333 ms and the card from
     * 0 to 1 over 666 ms. Card progress also drives the margins: with a resting margin of 48 px
     * and offsetY of 16 px, progress 0.25 gives top 48 + 0.75 × 16 = 60 and bottom 36, so the card
     * rises 16 px into place while fading in.
     */
    private void showControls()
    {
        // -----
        // Animate OverCast
        // -----
        ValueAnimator overCastAnimator = ValueAnimator.ofFloat(  0F, 0.5F );
        overCastAnimator.setDuration( 333 );

        overCastAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                // Retrieve updated value
                float newValue = (Float) animation.getAnimatedValue();
                fOverCast.setAlpha( newValue );
            }
        });

        overCastAnimator.addListener( new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                // Visibility changes only once the animator actually starts, so the cover stays
                // untouchable until then.
                fOverCast.setVisibility( View.VISIBLE );
                fOverCast.setAlpha( 0F );
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                // Pins the exact end value, since the last update frame may land just short of
                // 0.5.
                fOverCast.setAlpha( 0.5F );
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }
        });

        // -----
        // Define set of value for animation
        // -----
        final float offsetY = this.fParentActivity.getResources().getDimension( R.dimen.dp16 );
        // Card progress value: alpha uses it directly, and the margins use 1 minus it as the
        // fraction of offsetY still to travel.
        ValueAnimator cardViewAnimator = ValueAnimator.ofFloat(  0F, 1F );
        cardViewAnimator.setDuration( 666 );

        cardViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                // Retrieve updated value
                float newValue = (Float) animation.getAnimatedValue();
                fCardView.setAlpha( newValue );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                // Each frame re-reads the resting margin from resources and shifts it by the
                // remaining fraction; at progress 1 both margins are back at rest.
                layout.topMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) + ( ( 1F - newValue ) * offsetY ) );
                layout.bottomMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) - ( ( 1F - newValue ) * offsetY ) );
                fCardView.setLayoutParams( layout );
            }
        } );

        cardViewAnimator.addListener( new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                fCardView.setVisibility( View.VISIBLE );
                fCardView.setAlpha( 0F );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                // Matches progress 0 in the update listener, so the card starts fully offset by
                // offsetY before the first frame.
                layout.topMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) + ( offsetY ) );
                layout.bottomMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) - ( offsetY ) );
                fCardView.setLayoutParams( layout );
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                fCardView.setAlpha( 1F );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                // Restores the exact resting margins in case the last frame stopped short of
                // progress 1.
                layout.topMargin = (int) fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin );
                layout.bottomMargin = (int) fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin );
                fCardView.setLayoutParams( layout );
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }
        } );

        // -----
        // Start animations
        // -----
        overCastAnimator.start();
        // Both animators run together on the UI thread; the cover finishes at 333 ms and the card
        // at 666 ms.
        cardViewAnimator.start();
    }

    /**
     * The first qualifying tap is any tap more than 333 ms after fFirstHideTapTime, which starts
     * at 0. For example, a tap at T only stores T, and a tap at T + 200 falls through and hides.
     * The stored time is not reset after a hide, so further taps within 333 ms of T also fall
     * through.
     */
    private void hideControls()
    {
        // -----
        // Require a double tap: a tap that doesn't follow another one
        // within 333 ms only records its time
        // -----
        if( ( System.currentTimeMillis() ) > ( fFirstHideTapTime + 333 ) )
        {
            fFirstHideTapTime = System.currentTimeMillis();

            return;
        }

        // -----
        // Animate OverCast
        // -----
        ValueAnimator overCastAnimator = ValueAnimator.ofFloat(  0.5F, 0F );
        // Hide runs faster than show: 222 ms for the cover and 444 ms for the card, both finishing
        // well before the 888 ms removal below.
        overCastAnimator.setDuration( 222 );

        overCastAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                // Retrieve updated value
                float newValue = (Float) animation.getAnimatedValue();
                fOverCast.setAlpha( newValue );
            }
        });

        overCastAnimator.addListener( new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                // Starts from the fully shown state of half opacity, whatever alpha the cover had
                // when the hide began.
                fOverCast.setVisibility( View.VISIBLE );
                fOverCast.setAlpha( 0.5F );
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                fOverCast.setAlpha( 0F );
                // Once invisible, the cover stops taking taps, so no further hide runs on it
                // during the wait before removal.
                fOverCast.setVisibility( View.INVISIBLE );
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }
        });

        // -----
        // Define set of value for animation
        // -----
        final float offsetY = this.fParentActivity.getResources().getDimension( R.dimen.dp16 );
        // Runs in reverse from 1 to 0, so 1 minus the value grows from 0 to 1 and the card slides
        // down as it fades: with a 48 px margin and 16 px offset, value 0.5 gives top 56 and
        // bottom 40.
        ValueAnimator cardViewAnimator = ValueAnimator.ofFloat(  1F, 0F );
        cardViewAnimator.setDuration( 444 );

        cardViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate( ValueAnimator animation )
            {
                // Retrieve updated value
                float newValue = (Float) animation.getAnimatedValue();
                fCardView.setAlpha( newValue );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                layout.topMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) + ( ( 1F - newValue ) * offsetY ) );
                layout.bottomMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) - ( ( 1F - newValue ) * offsetY ) );
                fCardView.setLayoutParams( layout );
            }
        } );

        cardViewAnimator.addListener( new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart( Animator animation )
            {
                fCardView.setAlpha( 1F );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                layout.topMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) + ( offsetY ) );
                layout.bottomMargin = (int) ( fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin ) - ( offsetY ) );
                fCardView.setLayoutParams( layout );
            }

            @Override
            public void onAnimationEnd( Animator animation )
            {
                // Ends hidden and transparent, with the margins put back to rest.
                fCardView.setVisibility( View.INVISIBLE );
                fCardView.setAlpha( 0F );

                ConstraintLayout.LayoutParams layout = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                layout.topMargin = (int) fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin );
                layout.bottomMargin = (int) fParentActivity.getResources().getDimension( R.dimen.user_guide_card_topBottom_margin );
                fCardView.setLayoutParams( layout );
            }

            @Override
            public void onAnimationCancel( Animator animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animator animation )
            {
            }
        } );

        // -----
        // Start animations
        // -----
        overCastAnimator.start();
        // Both animators start together; the card's 444 ms sets the longest animation time.
        cardViewAnimator.start();

        // -----
        // Wait for the animation to finish and remove the controls from the parent layout; these
        // ones, even when the guide shows again before then
        // -----
        final View lOverCast = fOverCast;
        final CardView lCardView = fCardView;
        // The Handler is created on the thread running the click listener, which is the UI thread,
        // so the removal runs there too; 888 ms leaves time for the 444 ms card animation to
        // finish.
        new Handler().postDelayed( new Runnable()
        {
            public void run()
            {
                // Looks the parent layout up again when the delay ends rather than keeping a
                // reference from creation.
                ConstraintLayout parentLayout = fParentActivity.findViewById( R.id.layout_main_camera );
                // Takes out the views that this hide faded out. Views added by an earlier
                // showUserGuide call but not hidden stay in the layout.
                parentLayout.removeView( lOverCast );
                parentLayout.removeView( lCardView );
            }

        }, 888 );
    }
}
