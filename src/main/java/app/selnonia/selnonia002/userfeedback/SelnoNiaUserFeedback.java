/*
 * Shows a card that asks the user to rate the app. The card is built in code on top of the
 * activity's main camera layout. showUserFeedback reads a launch counter and a "yes pressed" flag
 * from the default shared preferences, then increments the counter. When the counter reaches a
 * multiple of 30 and yes has not been recorded, it posts a delayed call that builds the views with
 * createControls and fades them in with showControls. The views are kept in fields so that
 * hideControls can animate them out and then remove them. hideControls is reached from a double
 * tap on the dimming overlay or from either button. The yes path opens the app's market page and
 * records the flag, so the card is not offered again.
 */
package app.selnonia.selnonia002.userfeedback;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.selnonia.selnonia002.R;

/**
 * One instance serves one activity. Each createControls call overwrites the view fields, so the
 * show and hide animations and the later view removal act on the most recently built views.
 */
public class SelnoNiaUserFeedback {

    /**
     * Time in milliseconds of the last overlay tap that counted as a first tap. Starting at 0
     * means the very first tap is always outside the 333 ms window, so that tap is only recorded.
     */
    private long fFirstHideTapTime          = 0;

    /**
     * Every view, resource, preference, package manager query and toast in this class goes through
     * this activity or its application context.
     */
    private Activity fParentActivity;

    // Displays sizes
    private Point fDisplaySize;

    // Controls
    private ImageView fTitleImage;
    /**
     * Holds the image and the three texts. Its fixed height, set in createControls, leaves room
     * inside the card for the button row beneath it.
     */
    private ScrollView fCardScroll;
    private CardView fCardView;
    /**
     * fCardLinearLayout stacks the scroll area above fButtonLayout, and fCardLayout is the column
     * of content inside the scroll area.
     */
    private LinearLayout fCardLayout, fCardLinearLayout, fButtonLayout;
    private TextView fTitleView, fDescriptionView, fCloseInstructions, fYesButton, fNoButton;
    /**
     * Full-screen black view placed behind the card. It dims the camera layout to half alpha and
     * receives the taps outside the card that close it.
     */
    private View fOverCast;

    // Shared preferences
    public static String fPrefTimesStarted              = "ufTimesStarted";
    /**
     * Preference keys shared by showUserFeedback and yesButtonClicked: the number of
     * showUserFeedback calls so far, and whether yes led to a store app being opened.
     */
    public static String fPrefYesPressed                = "ufYesPressed";

    // Constructor
    public SelnoNiaUserFeedback(Activity parentActivity) {
        // Reference to the parent activity
        this.fParentActivity = parentActivity;

        // Initialize display
        initializeDisplay();
    }

    // Obtaining the screen's dimensions
    private void initializeDisplay() {
        // Read once, at construction. The scroll height computed in createControls uses this size
        // even if the window size changes later.
        Display display = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        display.getSize(fDisplaySize);
    }

    //	===		CREATING AND MANAGING USER FEEDBACK		===

    // Show user feedback card
    public void showUserFeedback(final int delay) {
        // The same default preferences file is read here and written both here and in
        // yesButtonClicked.
        SharedPreferences propsPrefs = PreferenceManager.getDefaultSharedPreferences(fParentActivity.getApplicationContext());

        // Check how many times the app has been started
        int timesStarted = propsPrefs.getInt(fPrefTimesStarted, 0);
        boolean yesPressed = propsPrefs.getBoolean(fPrefYesPressed, false);

        // The counter is read before it is incremented, so the stored value 30 is seen on the 31st
        // call. Calls 31, 61, 91 and so on show the card. The first call reads 0 and never shows
        // it, and once yes has been recorded no call does.
        if(timesStarted > 0 && timesStarted % 30 == 0 && !yesPressed) {
            // Wait for some time to show card
            new Handler().postDelayed(new Runnable(){
                // Handler() binds to the calling thread's looper, so the views are built on that
                // thread after delay milliseconds. Nothing is added to the layout when the card is
                // not due.
                @Override
                public void run() {
                    // Controls creation
                    createControls();

                    // Showing controls animation
                    showControls();
                }
            }, delay);
        }

        // Increase times started
        timesStarted++;
        // The counter grows on every call, whether or not the card is shown and even after yes was
        // pressed. apply writes it in the background.
        SharedPreferences.Editor editor = propsPrefs.edit();
        editor.putInt(fPrefTimesStarted, timesStarted);
        editor.apply();
    }

    // Programmatically creating controls
    private void createControls() {
        // Reference to the main view
        ConstraintLayout cameraLayout = fParentActivity.findViewById(R.id.layout_main_camera);

        // Over cast
        fOverCast = new View(fParentActivity.getApplicationContext());
        // Each view is added before its params are read. The parent then assigns its own default
        // LayoutParams type, so getLayoutParams is not null and the cast matches the parent. The
        // same order is followed for every view below.
        cameraLayout.addView(fOverCast);
        ConstraintLayout.LayoutParams ocp = (ConstraintLayout.LayoutParams) fOverCast.getLayoutParams();
        ocp.height                  = ConstraintLayout.LayoutParams.MATCH_PARENT;
        ocp.width                   = ConstraintLayout.LayoutParams.MATCH_PARENT;
        fOverCast.setLayoutParams(ocp);
        // Same elevation as the card. Because the overlay is added first, the card is drawn over
        // it, while the overlay covers the rest of the camera layout.
        fOverCast.setElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
        fOverCast.setBackgroundColor(Color.BLACK);
        fOverCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true means a single tap is only recorded. A second tap within 333 ms is
                // needed to close the card.
                hideControls(true);
            }
        });
        // Hidden and fully transparent until showControls fades it in. While INVISIBLE it also
        // takes no taps.
        fOverCast.setVisibility(View.INVISIBLE);
        fOverCast.setAlpha(0f);


        // Card view
        fCardView = new CardView(fParentActivity.getApplicationContext());
        cameraLayout.addView(fCardView);
        // The corner radius is reused below as the scroll view's top, left and right margins, so
        // the content stays clear of the rounded corners.
        float cardRadius = fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_radius);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
        lp.height                   = ConstraintLayout.LayoutParams.MATCH_PARENT;
        lp.width                    = (int) fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_width);
        // With MATCH_PARENT height and all four sides constrained to the parent, the card sits
        // centred horizontally at a fixed width and fills the height between its top and bottom
        // margins.
        lp.leftToLeft               = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight             = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop                 = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom           = ConstraintLayout.LayoutParams.PARENT_ID;
        // These top and bottom margins are the resting position that the show and hide animations
        // move the card away from and back to.
        lp.topMargin                = (int) fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin);
        lp.bottomMargin             = (int) fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin);
        fCardView.setLayoutParams(lp);
        fCardView.setCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
        fCardView.setMaxCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
        fCardView.setRadius(cardRadius);
        // Starts invisible and transparent, like the overlay, until showControls runs.
        fCardView.setVisibility(View.INVISIBLE);
        fCardView.setAlpha(0f);

            // Linear layout
            fCardLinearLayout = new LinearLayout(fParentActivity.getApplicationContext());
            fCardView.addView(fCardLinearLayout);
            // CardView extends FrameLayout, so the params it assigns to its child are
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams) fCardLinearLayout.getLayoutParams();
            cp.width                = FrameLayout.LayoutParams.MATCH_PARENT;
            cp.height               = FrameLayout.LayoutParams.MATCH_PARENT;
            fCardLinearLayout.setLayoutParams(cp);
            // Vertical order follows the order of addView: the scroll area first, then the button
            // row.
            fCardLinearLayout.setOrientation(LinearLayout.VERTICAL);

                // Scroll view
                fCardScroll = new ScrollView(fParentActivity.getApplicationContext());
                fCardLinearLayout.addView(fCardScroll);
                LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) fCardScroll.getLayoutParams();
                sp.width            = LinearLayout.LayoutParams.MATCH_PARENT;
                // Fixed height that leaves the button row visible. It is the display height minus
                // both card margins, minus the top margin (cardRadius), minus the button row
                // height. For instance, a 1920 px display with 100 px margins, a 20 px radius and
                // a 150 px button row gives 1920 - 200 - 20 - 150 = 1550 px.
                sp.height           = (int)(fDisplaySize.y
                                            - (fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) * 2f)
                                            - cardRadius
                                            - fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_height));
                sp.topMargin        = (int)cardRadius;
                sp.leftMargin       = (int)cardRadius;
                sp.rightMargin      = (int)cardRadius;
                fCardScroll.setLayoutParams(sp);

                    // Linear layout
                    fCardLayout = new LinearLayout(fParentActivity.getApplicationContext());
                    // The only child of the scroll view. ScrollView measures it without a height
                    // limit, so the column grows with its text and scrolls once it is taller than
                    // the scroll view.
                    fCardScroll.addView(fCardLayout);
                    fCardLayout.setOrientation(LinearLayout.VERTICAL);

                    // Title image
                    fTitleImage = new ImageView(fParentActivity.getApplicationContext());
                    fCardLayout.addView(fTitleImage);
                    LinearLayout.LayoutParams ip = (LinearLayout.LayoutParams) fTitleImage.getLayoutParams();
                    ip.width            = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    ip.height           = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_image_height);
                    fTitleImage.setLayoutParams(ip);
                    fTitleImage.setImageResource(R.drawable.user_feedback);
                    // CENTER_INSIDE scales the image down only when it is larger than its
                    // fixed-height box, and never scales it up.
                    fTitleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // Title view
                    fTitleView = new TextView(fParentActivity.getApplicationContext());
                    fCardLayout.addView(fTitleView);
                    LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) fTitleView.getLayoutParams();
                    tp.width                    = LinearLayout.LayoutParams.MATCH_PARENT;
                    tp.height                   = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_title_height);
                    fTitleView.setLayoutParams(tp);
                    Typeface tf = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
                    fTitleView.setTypeface(tf);
                    fTitleView.setGravity(Gravity.CENTER_VERTICAL);
                    // COMPLEX_UNIT_PX is used because getDimensionPixelSize has already converted
                    // the dimension to pixels. The default sp unit would scale the size a second
                    // time.
                    fTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.user_feedback_card_title_font));
                    fTitleView.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
                    fTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    fTitleView.setText("Do you like psychedelic dream\n" +
                                        "and would like to rate it?");

                    // Description view
                    fDescriptionView = new TextView(fParentActivity.getApplicationContext());
                    fCardLayout.addView(fDescriptionView);
                    // Only the width is set. The height keeps the vertical LinearLayout default of
                    // wrap content, so this view grows with its text, which is the part that makes
                    // the column scroll.
                    LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams) fDescriptionView.getLayoutParams();
                    dp.width                    = LinearLayout.LayoutParams.MATCH_PARENT;
                    fDescriptionView.setLayoutParams(dp);
                    Typeface df = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
                    fDescriptionView.setTypeface(df);
                    fDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.user_feedback_card_description_font));
                    fDescriptionView.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
                    fDescriptionView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    fDescriptionView.setText("Psychedelic dream is made by just one person. Me! And it's completely free and without ads.\n\n" +
                                            "The app needs positive ratings and comments in order for more people to find it, download it and enjoy it.\n\n" +
                                            "I'm giving it my best, trying to fix all the bugs and implement new and exciting features. If you have any requests or want to report a bug please send me an email at\n\n" +
                                            "support@mail.example\n\n" +
                                            "instead of leaving a bad rating which doesn't help me improve or fix the app.\n\n" +
                                            "Thanks for tying out the app and I hope you are enjoying it!");

                    // Close instructions
                    fCloseInstructions = new TextView(fParentActivity.getApplicationContext());
                    fCardLayout.addView(fCloseInstructions);
                    LinearLayout.LayoutParams ip2 = (LinearLayout.LayoutParams) fCloseInstructions.getLayoutParams();
                    ip2.width                    = LinearLayout.LayoutParams.MATCH_PARENT;
                    ip2.height                   = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_instruction_height);
                    fCloseInstructions.setLayoutParams(ip2);
                    Typeface if2 = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
                    fCloseInstructions.setTypeface(if2);
                    // Bottom gravity pushes the line to the lower edge of its fixed-height box,
                    // leaving a gap above it after the description.
                    fCloseInstructions.setGravity(Gravity.BOTTOM);
                    fCloseInstructions.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.user_feedback_card_instruction_font));
                    fCloseInstructions.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_user_feedback_close_instructions));
                    fCloseInstructions.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    // The overlay's click listener enforces the double tap this text describes.
                    fCloseInstructions.setText("TO CLOSE THIS FEEDBACK CARD DOUBLE TAP ANYWHERE OUTSIDE IT");

                // Button layout
                fButtonLayout = new LinearLayout(fParentActivity.getApplicationContext());
                // Added after the scroll view, so it sits below it and outside the scrolled area,
                // staying at the bottom of the card.
                fCardLinearLayout.addView(fButtonLayout);
                LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams) fButtonLayout.getLayoutParams();
                bp.width            = LinearLayout.LayoutParams.MATCH_PARENT;
                // The same dimension is subtracted from the scroll height above, so the scroll
                // area and this row together fit inside the card.
                bp.height           = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_height);
                fButtonLayout.setLayoutParams(bp);
                fButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
                fButtonLayout.setWeightSum(0.5f);
                // The two fixed-width buttons are centred as a pair within the row.
                fButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    // Yes button
                    fYesButton = new TextView(fParentActivity.getApplicationContext());
                    fButtonLayout.addView(fYesButton);
                    LinearLayout.LayoutParams yp = (LinearLayout.LayoutParams) fYesButton.getLayoutParams();
                    yp.width                    = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_width);
                    yp.height                   = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_height);
                    fYesButton.setLayoutParams(yp);
                    Typeface yf = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
                    fYesButton.setTypeface(yf);
                    fYesButton.setGravity(Gravity.CENTER);
                    fYesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.user_feedback_card_buttons_font));
                    fYesButton.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
                    fYesButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    fYesButton.setText("YES");
                    fYesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The card is hidden without the double-tap check, so a single tap on
                            // a button closes it before the market page opens.
                            hideControls(false);
                            yesButtonClicked();
                        }
                    });

                    // No button
                    fNoButton = new TextView(fParentActivity.getApplicationContext());
                    fButtonLayout.addView(fNoButton);
                    LinearLayout.LayoutParams np = (LinearLayout.LayoutParams) fNoButton.getLayoutParams();
                    np.width                    = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_width);
                    np.height                   = (int)fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_buttons_height);
                    fNoButton.setLayoutParams(np);
                    Typeface nf = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
                    fNoButton.setTypeface(nf);
                    fNoButton.setGravity(Gravity.CENTER);
                    fNoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.user_feedback_card_buttons_font));
                    fNoButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    fNoButton.setText("NO");
                    fNoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing with NO records nothing in preferences, so the card is
                            // offered again when the counter reaches the next multiple of 30.
                            hideControls(false);
                            noButtonClicked();
                        }
                    });
    }

    // Animation for showing controls
    private void showControls() {
        // Over cast animation
        ValueAnimator overCastAnimation = ValueAnimator.ofFloat(0.0f, 0.5f);
        // The overlay fades from 0 to 0.5 alpha in 333 ms, half the card's 666 ms. Both animations
        // start together at the end of this method, so they overlap.
        overCastAnimation.setDuration(333);
        overCastAnimation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofFloat produces Float values, so the Object returned by
                        // getAnimatedValue can be cast and unboxed.
                        fOverCast.setAlpha((Float) animation.getAnimatedValue());
                    }
                }
        );
        overCastAnimation.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is switched on only when the fade begins, so the overlay
                        // starts taking taps when the card starts appearing.
                        fOverCast.setVisibility(View.VISIBLE);
                        fOverCast.setAlpha(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the final alpha explicitly, so the resting state does not depend on
                        // the last update frame.
                        fOverCast.setAlpha(0.5f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // margin offset
        final float offsetY = fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Card animation
        ValueAnimator cardAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        cardAnimation.setDuration(666);
        cardAnimation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Alpha follows the animated value v directly, so the card is fully opaque
                        // only at v = 1.
                        fCardView.setAlpha((Float) animation.getAnimatedValue());

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        // With v the animated value, the top margin is margin + (1 - v) * offsetY
                        // and the bottom margin is margin - (1 - v) * offsetY. The card keeps its
                        // height and moves up into place. With a 100 px margin and a 16 px offset,
                        // v = 0 gives 116/84, v = 0.5 gives 108/92, and v = 1 gives 100/100.
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) + ((1.0f - (Float) animation.getAnimatedValue()) * offsetY));
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) - ((1.0f - (Float) animation.getAnimatedValue()) * offsetY));
                        // setLayoutParams is called again on each frame, so the next layout pass
                        // picks up the changed margins.
                        fCardView.setLayoutParams(lp);
                    }
                }
        );
        cardAnimation.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fCardView.setVisibility(View.VISIBLE);
                        fCardView.setAlpha(0f);

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        // Places the card in the fully shifted position that matches the v = 0
                        // frame before the first update runs.
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) + offsetY);
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) - offsetY);
                        fCardView.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fCardView.setAlpha(1f);

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        // Ends exactly on the resting margins set in createControls, with no
                        // leftover offset from truncation.
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin));
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin));
                        fCardView.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // Animations start
        overCastAnimation.start();
        // The two animators run at the same time: the overlay finishes at 333 ms and the card at
        // 666 ms.
        cardAnimation.start();
    }

    // Animation for hiding controls; with checkDoubleTap a second tap within 333 ms is required
    private void hideControls(Boolean checkDoubleTap) {
        // When checkDoubleTap is false this test is skipped. When it is true, a tap more than 333
        // ms after the last recorded tap only stores its time and returns, and a tap within 333 ms
        // falls through and closes the card. For example, with taps at 1000 and 1200 ms, the first
        // is stored (1000 > 0 + 333) and the second passes, because 1200 is not greater than 1333.
        if(checkDoubleTap && System.currentTimeMillis() > (fFirstHideTapTime + 333)) {
            fFirstHideTapTime = System.currentTimeMillis();
            return;
        }

        // Over cast animation
        ValueAnimator overCastAnimation = ValueAnimator.ofFloat(0.5f, 0.0f);
        // Reverses the show fade with shorter times: the overlay goes from 0.5 to 0 in 222 ms, and
        // the card from 1 to 0 in 444 ms.
        overCastAnimation.setDuration(222);
        overCastAnimation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        fOverCast.setAlpha((Float) animation.getAnimatedValue());
                    }
                }
        );
        overCastAnimation.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fOverCast.setVisibility(View.VISIBLE);
                        fOverCast.setAlpha(0.5f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fOverCast.setAlpha(0f);
                        // Set to INVISIBLE at the end, so the faded overlay stops taking taps
                        // before it is removed.
                        fOverCast.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // margin offset
        final float offsetY = fParentActivity.getResources().getDimension(R.dimen.dp16);

        // Card animation
        ValueAnimator cardAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
        cardAnimation.setDuration(444);
        cardAnimation.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        fCardView.setAlpha((Float) animation.getAnimatedValue());

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        // Same formula as in showControls, but v now runs from 1 to 0, so the card
                        // slides down while fading out. With a 100 px margin and a 16 px offset,
                        // the top goes from 100 to 116 and the bottom from 100 to 84.
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) + ((1.0f - (Float) animation.getAnimatedValue()) * offsetY));
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) - ((1.0f - (Float) animation.getAnimatedValue()) * offsetY));
                        fCardView.setLayoutParams(lp);
                    }
                }
        );
        cardAnimation.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fCardView.setAlpha(1f);

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) + offsetY);
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin) - offsetY);
                        fCardView.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Left invisible, transparent and back at the resting margins until the
                        // delayed removal below.
                        fCardView.setVisibility(View.INVISIBLE);
                        fCardView.setAlpha(0f);

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fCardView.getLayoutParams();
                        lp.topMargin        = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin));
                        lp.bottomMargin     = (int)(fParentActivity.getResources().getDimension(R.dimen.user_feedback_card_topBottom_margin));
                        fCardView.setLayoutParams(lp);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );

        // Animations start
        overCastAnimation.start();
        // Both animators start together. The card's 444 ms animation is the longer of the two.
        cardAnimation.start();

        // Wait duration of animation and then remove views
        new Handler().postDelayed(new Runnable(){
            // 888 ms is longer than both animations (222 and 444 ms), so the views are removed
            // only after both have finished.
            @Override
            public void run() {
                // The layout is looked up again when the removal runs. The views removed are those
                // held in the fields at that moment.
                ConstraintLayout cameraLayout = fParentActivity.findViewById(R.id.layout_main_camera);
                cameraLayout.removeView(fOverCast);
                cameraLayout.removeView(fCardView);
            }
        }, 888);
    }

    // Open the app's details page in the market app
    private void yesButtonClicked() {
        // The market scheme plus this app's package name asks an installed store app to show this
        // app's page.
        Uri uri = Uri.parse("market://details?id=" + fParentActivity.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // Checks that some activity can handle the intent before starting it, since startActivity
        // throws ActivityNotFoundException when none can. The flag is also set only in this case.
        List<ResolveInfo> resolveInfoList = fParentActivity.getPackageManager().queryIntentActivities(goToMarket, 0);
        if (resolveInfoList.size() > 0) {
            // Flag yes button pressed to shared preferences
            SharedPreferences propsPrefs = PreferenceManager.getDefaultSharedPreferences(fParentActivity.getApplicationContext());
            boolean yesPressed = propsPrefs.getBoolean(fPrefYesPressed, false);
            // Written only if not already set. This flag is what stops showUserFeedback from
            // offering the card again.
            if (!yesPressed) {
                SharedPreferences.Editor editor = propsPrefs.edit();
                editor.putBoolean(fPrefYesPressed, true);
                editor.apply();
            }

            // Send user to the market app
            fParentActivity.startActivity(goToMarket);
        } else {
            // No store app was found, so the flag stays unset and the card can return at a later
            // multiple of 30.
            Toast.makeText(fParentActivity.getApplicationContext(), "Sorry, cannot open your app market!", Toast.LENGTH_SHORT).show();
        }
    }

    // No pressed in feedback card
    private void noButtonClicked() {
        // Shows a short toast only. No preference is changed, so NO has no lasting effect.
        Toast.makeText(fParentActivity.getApplicationContext(), "You made Robin very sad..", Toast.LENGTH_SHORT).show();
    }
}
