/*
 * A floating music player for the camera screen: a card holding a seek slider, time labels and a
 * scrolling title, with previous, play/stop and next bubble buttons beside it, all attached to the
 * activity's main camera layout when the object is built. One MediaPlayer is reused for every
 * file, and a Timer polls it once a second while it plays, posting slider and label updates to the
 * UI thread. A beat detector linked to that player feeds scaled bass, mid and treble levels into
 * public fields. Touches come in through handleTouchEvent: the buttons get them first, then slider
 * drags, which suspend the polled updates and seek the player. showMusicPlayer and hideMusicPlayer
 * fade the group in and out, the two move methods slide it, and onStop frees the player when the
 * activity ends.
 */
package app.selnonia.selnonia002.musictools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btngroup.ButtonGroupMusicPlayer;
import app.selnonia.selnonia002.btntools.ButtonPosition;
import app.selnonia.selnonia002.button.BubbleButton;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SelnoNiaMusicPlayer {
    //***********************************************************************************************
    private Activity fParentActivity;
    private int fParentID;
    /**
     * Controls layout whose on-screen position trueEventX and trueEventY subtract from raw touch
     * coordinates; while it is null, raw values pass through unchanged.
     */
    private View fCameraLayout;
    private Point fDisplaySize;
    private String fTitle;

    //***********************************************************************************************
    public ConstraintLayout fMusicPlayerLayout;
    /**
     * The card is a child of the main camera layout, and fMusicPlayerLayout is its only child,
     * hosting the slider, the time labels and the title.
     */
    public CardView fMusicPlayerCard;
    public BubbleButton fButtonPrevious;
    public BubbleButton fButtonPlayStop;
    public BubbleButton fButtonNext;
    /**
     * Resting top-left of the card in its parent. Touch handling subtracts these from event
     * coordinates to get card-local positions, and both move methods set them to the destination
     * as soon as the animators start, not when they end.
     */
    public float fCardOriginalX;
    public float fCardOriginalY;
    /**
     * Y from construction. moveMusicPlayer always returns the row to this Y, while
     * moveMusicPlayerLeftTop takes an explicit Y and leaves this value as it is.
     */
    public float fCardCreationY;
    /**
     * Card size in whole pixels, because the dimens are cast to int before being stored.
     */
    public float fCardWidth;
    public float fCardHeight;
    /**
     * Corner radius, also used as the left and right inset of the slider, the time labels and the
     * title.
     */
    public float fCardRadius;
    /**
     * Created on the first playback and reused after that; it stays null until then, which is why
     * resume and pause calls check for null.
     */
    public BeatDetectorByFrequency fBeatDetector;
    /**
     * Levels written by the beat listener: each is the latest band power divided by a decaying
     * peak. The listener raises a level but never lowers it; pauseMusicFile and
     * stopPlayingMusicFile set all three back to zero.
     */
    public float fBassPercentage = 0.f;
    public float fMidPercentage = 0.f;
    public float fTreblePercentage = 0.f;

    //***********************************************************************************************
    private boolean fMusicPlayerShowing = false;
    /**
     * A single MediaPlayer for the object's lifetime: a new file resets it rather than replacing
     * it, and within this class only onStop releases it.
     */
    public MediaPlayer fMediaPlayer;
    /**
     * Background timer that ticks every second from construction until onStop cancels it.
     */
    private Timer fMediaPlayerQuery;
    /**
     * Slider range and position, all in milliseconds of playback. fEndValue becomes the file's
     * duration once a file is prepared; 1000 is only the value before any file loads.
     */
    private int fStartValue = 0;
    private int fEndValue = 1000;
    private int fCurrentValue = 0;
    /**
     * Pixels per millisecond along the slider, computed by initializeTextValues; it is 0 until
     * first computed, which puts every position at the slider's start.
     */
    private float fPxPerValue = 0.f;
    /**
     * Card-local X of the slider's zero point, set in showMusicSlider; drags map the finger
     * against this point and the span fSliderPathCalcWidth.
     */
    private float fSliderPathCalcX;
    /**
     * Pixel span of the value range. It equals the numerator used for fPxPerValue, so the zero
     * point plus this span corresponds to fEndValue.
     */
    private float fSliderPathCalcWidth;
    /**
     * Card-local label positions. fTextCurrentX is kept current by polling and dragging, and it
     * drives the overlap test that hides the start and end labels.
     */
    private float fTextStartX, fTextStartY;
    private float fTextEndX, fTextEndY;
    private float fTextCurrentX, fTextCurrentY;
    private float fTextCurrentMusicX, fTextCurrentMusicY;
    /**
     * Text for the title label; startPlayingMusicFile replaces it with the metadata title or the
     * file name.
     */
    private String fCurrentMusicFile = "Current music file that is playing in the player";
    private View fSliderPath;
    private ImageView fSliderCircle;
    private TextView fTextStartValue, fTextEndValue;
    private TextView fTextCurrentValue;
    private TextView fTextCurrentMusicFile;
    /**
     * Running peak per band, used to scale powers into the percentages: a larger power replaces
     * the peak at once, and a smaller one pulls it down slowly.
     */
    private double fMaxBassPower = 0.f;
    private double fMaxMidPower = 0.f;
    private double fMaxTreblePower = 0.f;

    //***********************************************************************************************
    public SelnoNiaMusicPlayer(Activity parentActivity) {
        fParentActivity = parentActivity;

        fMusicPlayerCard = new CardView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout = new ConstraintLayout(fParentActivity.getApplicationContext());
        // The card is attached to layout_main_camera before anything reads its layout params.
        // addView gives it ConstraintLayout.LayoutParams, which initializeMusicPlayerCard casts
        // and edits; before attaching, getLayoutParams would return null.
        ConstraintLayout lLayout = parentActivity.findViewById(R.id.layout_main_camera);
        lLayout.addView(fMusicPlayerCard);
        fMusicPlayerCard.addView(fMusicPlayerLayout);
        fMediaPlayer = new MediaPlayer();
        // The stream type has to be set before the player is prepared, so it is set once here and
        // survives every later reset and prepare.
        fMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The task runs on the Timer's own thread, not the UI thread, so mediaPlayerQuery hands
        // its view work back to the UI thread with fMusicPlayerCard.post.
        fMediaPlayerQuery = new Timer();
        fMediaPlayerQuery.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks while paused, stopped or before any file do nothing, so the slider stays
                // where it was last placed.
                if (fMediaPlayer.isPlaying()) {
                    mediaPlayerQuery();
                }
            }
        }, 0, 1000);
        initializeDisplay();
        initializeLayout();
        initializeMusicPlayerCard();
    }

    //***********************************************************************************************
    private void initializeDisplay() {
        Display lDisplay = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        lDisplay.getSize(fDisplaySize);
    }

    //***********************************************************************************************
    private void initializeLayout() {
        // If the activity has no view with this id, fCameraLayout stays null and touch coordinates
        // are used without an offset.
        fCameraLayout = fParentActivity.findViewById(R.id.layout_camera_controls);
    }

    //############################################################################################
    //## MUSIC PLAYER CONSTRUCTION
    //############################################################################################
    private void initializeMusicPlayerCard() {
        float lOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float lOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        // These stay at 0,0 when no music-player button group is registered, which puts the whole
        // row at the parent's top-left corner.
        float lPreviousButtonX = 0.f, lPreviousButtonY = 0.f;

        float lButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float lButtonHeight = fParentActivity.getResources().getDimension(R.dimen.music_player_button_height);
        float lButtonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_scaled_width);
        float lButtonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.music_player_button_scaled_height);
        float lButtonRadius = fParentActivity.getResources().getDimension(R.dimen.music_player_button_radius);
        float lCardWidth;
        float lCardHeight;

        // The first ButtonGroupMusicPlayer found decides the anchor: the row starts 16 dp to the
        // right of that group's visualizer button, at the same Y.
        if (MemoryGlobal.fRegisteredButtonGroups != null) {
            for (int i = 0; i < MemoryGlobal.fRegisteredButtonGroups.length; i++) {
                if (MemoryGlobal.fRegisteredButtonGroups[i] instanceof ButtonGroupMusicPlayer) {
                    ButtonGroupMusicPlayer lGroup = (ButtonGroupMusicPlayer)MemoryGlobal.fRegisteredButtonGroups[i];
                    lPreviousButtonX = lGroup.fButtonVisualizer.fOriginalX + lGroup.fButtonVisualizer.fOriginalWidth + lOffsetLarge;
                    lPreviousButtonY = lGroup.fButtonVisualizer.fOriginalY;
                    // Setting i to the length ends the loop after the first match, so later groups
                    // of the same type are ignored.
                    i = MemoryGlobal.fRegisteredButtonGroups.length;
                }
            }
        }

        // All three buttons share one size, scaled size and radius; only the icon differs.
        fButtonPrevious = new BubbleButton(fParentActivity, lButtonWidth, lButtonHeight, lButtonScaledWidth, lButtonScaledHeight, lButtonRadius, R.drawable.ic_btn_music_player_previous);
        fButtonPlayStop = new BubbleButton(fParentActivity, lButtonWidth, lButtonHeight, lButtonScaledWidth, lButtonScaledHeight, lButtonRadius, R.drawable.ic_btn_music_player_play);
        fButtonNext = new BubbleButton(fParentActivity, lButtonWidth, lButtonHeight, lButtonScaledWidth, lButtonScaledHeight, lButtonRadius, R.drawable.ic_btn_music_player_next);

        // Row layout from X, the previous button's left edge: play/stop at X + w + small offset,
        // the card at X + 2w + 2 small offsets, next at X + 2w + 3 small offsets + card width.
        // Example with X 100, w 48, small offset 4 and card width 300: play/stop at 152, card at
        // 204, next at 508.
        fButtonPrevious.moveSimple(lPreviousButtonX, lPreviousButtonY, 0, ButtonPosition.fBtnMoveOriginTL);
        fButtonPlayStop.moveSimple(lPreviousButtonX + lButtonWidth + lOffsetSmall, lPreviousButtonY, 0, ButtonPosition.fBtnMoveOriginTL);
        // The stored resting positions are later read by moveMusicPlayer, which compares the new X
        // with the previous button's stored X to choose the stagger order.
        fButtonPrevious.setButtonOriginalX(lPreviousButtonX);
        fButtonPrevious.setButtonOriginalY(lPreviousButtonY);
        fButtonPlayStop.setButtonOriginalX(lPreviousButtonX + lButtonWidth + lOffsetSmall);
        fButtonPlayStop.setButtonOriginalY(lPreviousButtonY);

        // The int cast truncates to whole pixels, and the float fields keep those values, so all
        // card and slider arithmetic works on whole pixels.
        lCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);
        lCardHeight = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_height);

        // The cast relies on the card having been added to a ConstraintLayout in the constructor.
        ConstraintLayout.LayoutParams lParamsCard = (ConstraintLayout.LayoutParams) fMusicPlayerCard.getLayoutParams();
        lParamsCard.width = (int) lCardWidth;
        lParamsCard.height = (int) lCardHeight;
        fParentID = lParamsCard.leftToLeft;
        fMusicPlayerCard.setLayoutParams(lParamsCard);

        fMusicPlayerCard.setX(lPreviousButtonX + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall);
        fMusicPlayerCard.setY(lPreviousButtonY);
        fCardOriginalX = fMusicPlayerCard.getX();
        fCardOriginalY = fMusicPlayerCard.getY();
        // Captured once here; later moves change fCardOriginalY but not this value.
        fCardCreationY = fCardOriginalY;
        fCardWidth = lCardWidth;
        fCardHeight = lCardHeight;
        fCardRadius = fParentActivity.getResources().getDimension(R.dimen.music_player_card_radius);
        fMusicPlayerCard.setRadius(fCardRadius);

        // Next sits one small offset to the right of the card, at the card's Y.
        fButtonNext.moveSimple(lPreviousButtonX + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth, fCardOriginalY, 0, ButtonPosition.fBtnMoveOriginTL);
        fButtonNext.setButtonOriginalX(lPreviousButtonX + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth);
        fButtonNext.setButtonOriginalY(fCardOriginalY);

        // Builds the slider views inside the card; they size themselves from fCardWidth and
        // fCardRadius, which are set just above.
        buildSliderControls();
    }

    //############################################################################################
    //## SHOW MUSIC SLIDER
    //############################################################################################
    private void showMusicSlider(int aDelay) {
        // Refreshes the three time labels and the title, and recomputes fPxPerValue from the
        // current range before any position is derived from it.
        initializeTextValues(true, true);

        //Position slider on center line
        float lXPos = fCardRadius;
        float lSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);

        // The slider line, the circle and the label tops all sit on the card's vertical middle.
        float lYPos = fCardHeight / 2;
        // The value zero point lies a quarter circle inside the inset, while the path is drawn
        // from the inset itself, so the line overhangs the value range by a quarter circle at each
        // end. Example: radius 20 and circle 40 give a zero point at 30 and a path starting at 20.
        fSliderPathCalcX = lXPos + (lSliderCircleWidthHeight / 4);
        showControl(fSliderPath, fSliderPathCalcX - (lSliderCircleWidthHeight / 4), lYPos, aDelay, 333);

        // Circle center for fCurrentValue: the zero point plus fPxPerValue times the position; the
        // circle's left edge is half a circle before that. Example: fPxPerValue 0.003 at 60000 ms
        // gives center 30 + 180 = 210 and left edge 190.
        lXPos = lXPos + (fPxPerValue * fCurrentValue) + (lSliderCircleWidthHeight / 4);
        showControl(fSliderCircle, lXPos - (lSliderCircleWidthHeight / 2), lYPos - (lSliderCircleWidthHeight / 2), aDelay, 333);

        //Position text labels
        int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
        int lTextSeparation = (int) fParentActivity.getResources().getDimension(R.dimen.dp6);

        // Start label at the left inset and end label ending at the right inset, both with their
        // top edge on the slider's center line.
        fTextStartX = fCardRadius;
        fTextStartY = 0 + lYPos;
        fTextEndX = fCardWidth - fCardRadius - lTextWidth;
        fTextEndY = 0 + lYPos;

        // Current label centered on the circle center and lTextSeparation below the line;
        // lTextWidth / 2 is integer division, so an odd width rounds down.
        fTextCurrentX = lXPos - lTextWidth / 2;
        fTextCurrentY = lYPos + lTextSeparation;
        fTextCurrentMusicX = fCardRadius;
        // Title row near the top of the card, 6 dp down, above the slider.
        fTextCurrentMusicY = fParentActivity.getResources().getDimension(R.dimen.dp6);

        // All four controls fade in together after aDelay, over 333 ms.
        showControl(fTextStartValue, fTextStartX, fTextStartY, aDelay, 333);
        showControl(fTextEndValue, fTextEndX, fTextEndY, aDelay, 333);
        showControl(fTextCurrentValue, fTextCurrentX, fTextCurrentY, aDelay, 333);
        showControl(fTextCurrentMusicFile, fTextCurrentMusicX, fTextCurrentMusicY, aDelay, 333);

        // Hides the start or end label when the current-position label overlaps it at its first
        // placement.
        firstDrawSliderLimitTexts(aDelay);
    }

    //***********************************************************************************************
    private void initializeTextValues(boolean aPrepareTextMusicFileName, boolean aRecalculateValuesPerPx) {
        // All three labels show m:ss through milisecondsToTime, so every value must be in
        // milliseconds.
        fTextStartValue.setText(milisecondsToTime(fStartValue));
        fTextEndValue.setText(milisecondsToTime(fEndValue));
        fTextCurrentValue.setText(milisecondsToTime(fCurrentValue));

        // Polling passes false here, so only explicit loads and the show path rewrite the title
        // text.
        if (aPrepareTextMusicFileName) {
            fTextCurrentMusicFile.setText(fCurrentMusicFile);
        }

        if (aRecalculateValuesPerPx) {
            float lSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
            // Pixels per millisecond: card width minus both insets minus half a circle, divided by
            // the range. Example: card 600, radius 20, circle 40 and a 180000 ms file give (600 -
            // 40 - 20) / 180000 = 0.003. A zero range is float division and yields Infinity
            // instead of throwing.
            fPxPerValue = (fCardWidth - fCardRadius * 2 - lSliderCircleWidthHeight / 2) / (float) (fEndValue - fStartValue);
        }
    }

    //***********************************************************************************************
    private void buildSliderControls() {
        // Each view is added to fMusicPlayerLayout before its layout params are read, so
        // getLayoutParams returns the ConstraintLayout params that the casts below expect.
        Typeface lRobotoLight = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
        Typeface lRobotoRegular = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
        int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

        //Music file current title
        fTextCurrentMusicFile = new TextView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fTextCurrentMusicFile);
        ConstraintLayout.LayoutParams lParamsMusicFileName = (ConstraintLayout.LayoutParams) fTextCurrentMusicFile.getLayoutParams();
        // The title spans the card minus both corner insets.
        lParamsMusicFileName.width = (int)(fCardWidth - fCardRadius * 2);
        lParamsMusicFileName.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextCurrentMusicFile.setLayoutParams(lParamsMusicFileName);
        fTextCurrentMusicFile.setTypeface(lRobotoLight);
        fTextCurrentMusicFile.setGravity(Gravity.LEFT);
        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX for every label's
        // text size.
        fTextCurrentMusicFile.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextCurrentMusicFile.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption_disabled));
        // Single line, unlimited marquee repeats and a selected state: a marquee TextView scrolls
        // only while selected, so setSelected(true) is what starts a long title scrolling.
        fTextCurrentMusicFile.setSingleLine(true);
        fTextCurrentMusicFile.setMarqueeRepeatLimit(-1);
        fTextCurrentMusicFile.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        fTextCurrentMusicFile.setSelected(true);
        // Every slider control starts transparent and INVISIBLE; showControl reveals them when the
        // player is shown.
        fTextCurrentMusicFile.setAlpha(0.f);
        fTextCurrentMusicFile.setVisibility(View.INVISIBLE);
        // Generated ids let other views constrain to these; the end label constrains to the path's
        // id.
        fTextCurrentMusicFile.setId(View.generateViewId());

        //Slider line <-------*----------->
        fSliderPath = new View(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fSliderPath);
        float lXPos = fCardRadius;
        float lSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
        // The value span is the card width minus both insets minus half a circle; the path below
        // is drawn half a circle wider, which gives the quarter-circle overhang at each end.
        fSliderPathCalcWidth = (fCardWidth - lXPos * 2) - lSliderCircleWidthHeight / 2;
        ConstraintLayout.LayoutParams lParamsAxis = (ConstraintLayout.LayoutParams) fSliderPath.getLayoutParams();
        lParamsAxis.width = (int)(fSliderPathCalcWidth + lSliderCircleWidthHeight / 2);
        // Line thickness in raw pixels: 3 px at any screen density.
        lParamsAxis.height = 3;
        fSliderPath.setLayoutParams(lParamsAxis);
        fSliderPath.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_separator));
        fSliderPath.setAlpha(0.f);
        fSliderPath.setVisibility(View.INVISIBLE);
        fSliderPath.setId(View.generateViewId());

        //Slider circle
        fSliderCircle = new ImageView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fSliderCircle);
        ConstraintLayout.LayoutParams lParamsCircle = (ConstraintLayout.LayoutParams) fSliderCircle.getLayoutParams();
        lParamsCircle.width = (int) lSliderCircleWidthHeight;
        lParamsCircle.height = (int) lSliderCircleWidthHeight;
        fSliderCircle.setLayoutParams(lParamsCircle);
        // Unpressed image; a touch down on the circle swaps in the pressed image until release or
        // cancel.
        fSliderCircle.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle));
        fSliderCircle.setAlpha(0.f);
        fSliderCircle.setVisibility(View.INVISIBLE);
        fSliderCircle.setId(View.generateViewId());

        //INITIAL<------             CURRENT             -------->FINAL
        fTextStartValue = new TextView(fParentActivity.getApplicationContext());
        fTextEndValue = new TextView(fParentActivity.getApplicationContext());
        fTextCurrentValue = new TextView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fTextStartValue);
        fMusicPlayerLayout.addView(fTextEndValue);
        fMusicPlayerLayout.addView(fTextCurrentValue);

        ConstraintLayout.LayoutParams lParamsTextStartValue = (ConstraintLayout.LayoutParams) fTextStartValue.getLayoutParams();
        // Start, end and current labels share one fixed width, the same width the overlap tests
        // use.
        lParamsTextStartValue.width = lTextWidth;
        lParamsTextStartValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextStartValue.setLayoutParams(lParamsTextStartValue);
        fTextStartValue.setTypeface(lRobotoLight);
        fTextStartValue.setGravity(Gravity.LEFT);
        fTextStartValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextStartValue.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
        fTextStartValue.setMaxLines(1);
        fTextStartValue.setAlpha(0.f);
        fTextStartValue.setVisibility(View.INVISIBLE);
        fTextStartValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams lParamsTextAxisEndValue = (ConstraintLayout.LayoutParams) fTextEndValue.getLayoutParams();
        lParamsTextAxisEndValue.width = lTextWidth;
        lParamsTextAxisEndValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        // The end label is constrained to the path's right edge and bottom, but showControl later
        // sets its X and Y directly.
        lParamsTextAxisEndValue.rightToRight = fSliderPath.getId();
        lParamsTextAxisEndValue.topToBottom = fSliderPath.getId();
        fTextEndValue.setLayoutParams(lParamsTextAxisEndValue);
        fTextEndValue.setTypeface(lRobotoLight);
        fTextEndValue.setGravity(Gravity.RIGHT);
        fTextEndValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextEndValue.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
        fTextEndValue.setMaxLines(1);
        fTextEndValue.setAlpha(0.f);
        fTextEndValue.setVisibility(View.INVISIBLE);
        fTextEndValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams lParamsTextAxisCurrentValue = (ConstraintLayout.LayoutParams) fTextCurrentValue.getLayoutParams();
        lParamsTextAxisCurrentValue.width = lTextWidth;
        lParamsTextAxisCurrentValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextCurrentValue.setLayoutParams(lParamsTextAxisCurrentValue);
        fTextCurrentValue.setTypeface(lRobotoRegular);
        // The current label is centered in its box and uses the regular weight, while the start
        // and end labels use the light one.
        fTextCurrentValue.setGravity(Gravity.CENTER_HORIZONTAL);
        fTextCurrentValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextCurrentValue.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
        fTextCurrentValue.setMaxLines(1);
        fTextCurrentValue.setAlpha(0.f);
        fTextCurrentValue.setVisibility(View.INVISIBLE);
        fTextCurrentValue.setId(View.generateViewId());
    }

    //***********************************************************************************************
    protected void showControl(final View aButton, final float aXPos, final float aYPos, float aDelay, float aShowHideDuration) {
        // Fades a control in at (aXPos, aYPos) after aDelay ms. With lYPosOffset at 0 the y stays
        // at aYPos and the control only fades. A non-zero offset would make it slide from aYPos +
        // offset to aYPos.
        ValueAnimator lShowHide = ValueAnimator.ofFloat(0.f, 1.f);
        lShowHide.setDuration((int) aShowHideDuration);
        lShowHide.setStartDelay((int) aDelay);
        lShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aButton.setAlpha((float) animation.getAnimatedValue());

                float lYPosOffset = 0;

                aButton.setY(aYPos + (lYPosOffset * (1.f - (float) animation.getAnimatedValue())));
            }
        });
        lShowHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator aAnimator) {
                // Alpha drops to 0 before the view becomes VISIBLE so it never shows at full
                // opacity for a frame, and X is applied only once the start delay has passed.
                aButton.setAlpha(0.f);
                aButton.setVisibility(View.VISIBLE);
                aButton.setX(aXPos);

                float lYPosOffset = 0;

                aButton.setY(aYPos + lYPosOffset);
            }

            @Override
            public void onAnimationEnd(Animator aAnimator) {
                // End values are forced to exactly 1 and aYPos in case the last update frame did
                // not land on them.
                aButton.setAlpha(1.f);
                aButton.setY(aYPos);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        lShowHide.start();
    }

    //***********************************************************************************************
    protected void moveControlX(final View aButton, final float aNewXPos, float aDelay, float aDuration) {
        // Zero delay and zero duration mean an immediate jump; the polling and finish updates call
        // it this way, so no animator is created on each tick.
        if (aDelay <= 0.f && aDuration <= 0.f) {
            aButton.setX(aNewXPos);
        } else {
            ValueAnimator lMove;
            // Animates from wherever the view is now, so a move started during another one
            // continues from the current spot.
            lMove = ValueAnimator.ofFloat(aButton.getX(), aNewXPos);
            lMove.setDuration((int) aDuration);
            lMove.setStartDelay((int) aDelay);
            lMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    aButton.setX((float) animation.getAnimatedValue());
                }
            });
            lMove.start();
        }
    }

    //***********************************************************************************************
    private void firstDrawSliderLimitTexts(float aDelay) {
        int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

        // With a delay, a zero-length animator runs the check after aDelay. The showControl fades
        // set these labels VISIBLE when they start, so hiding them any earlier would be undone.
        if (aDelay > 0) {
            ValueAnimator lDoNothing = ValueAnimator.ofInt(0, 0);
            lDoNothing.setDuration(0);
            lDoNothing.setStartDelay((int) aDelay);
            lDoNothing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Start label hides when the current label's left edge is within one label
                    // width of the start label's left edge. Example: start X 20 and width 60 hide
                    // it for current X up to 80.
                    if (fTextCurrentX <= fTextStartX + lTextWidth)
                        fTextStartValue.setVisibility(View.INVISIBLE);

                    // End label hides once the current label's right edge, X plus width, reaches
                    // the end label's left. Example: card 600, radius 20, width 60 put the end
                    // label at 520, so it hides from current X 460.
                    if (fTextCurrentX + lTextWidth >= fTextEndX)
                        fTextEndValue.setVisibility(View.INVISIBLE);
                }
            });
            lDoNothing.start();
        } else {
            // Without a delay the same overlap rule is applied at once.
            if (fTextCurrentX <= fTextStartX + lTextWidth)
                fTextStartValue.setVisibility(View.INVISIBLE);

            if (fTextCurrentX + lTextWidth >= fTextEndX)
                fTextEndValue.setVisibility(View.INVISIBLE);
        }
    }

    //***********************************************************************************************
    private void redrawSliderLimitTexts(float aDelay, boolean aFadeInOnly) {
        // Fade-in-only mode is used on touch down: both limit labels come back for the whole drag,
        // whatever the overlap.
        if (aFadeInOnly) {
            if (fTextStartValue.getVisibility() == View.INVISIBLE) {
                fadeInView(fTextStartValue, 333, aDelay);
            }

            if (fTextEndValue.getVisibility() == View.INVISIBLE) {
                fadeInView(fTextEndValue, 333, aDelay);
            }
        } else {
            // Otherwise the overlap rule of firstDrawSliderLimitTexts is applied with fades. The
            // visibility checks keep a label that is already in the target state from being faded
            // again on every tick.
            int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width );

            if (fTextCurrentX <= fTextStartX + lTextWidth) {
                if (fTextStartValue.getVisibility() == View.VISIBLE) {
                    fadeOutView(fTextStartValue, 333, aDelay);
                }
            } else {
                if (fTextStartValue.getVisibility() == View.INVISIBLE) {
                    fadeInView(fTextStartValue, 333, aDelay);
                }
            }

            if (fTextCurrentX + lTextWidth >= fTextEndX) {
                if (fTextEndValue.getVisibility() == View.VISIBLE) {
                    fadeOutView(fTextEndValue, 333, aDelay);
                }
            } else {
                if (fTextEndValue.getVisibility() == View.INVISIBLE) {
                    fadeInView(fTextEndValue, 333, aDelay);
                }
            }
        }
    }

    //***********************************************************************************************
    private void fadeOutView(final View aView, float aDuration, float aDelay) {
        ValueAnimator lFadeOut = ValueAnimator.ofFloat(1.f, 0.f);
        lFadeOut.setDuration((int) aDuration);
        lFadeOut.setStartDelay((int) aDelay);
        lFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        lFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE is set only at the end, so redrawSliderLimitTexts sees the label as
                // hidden afterwards; during the fade it still reports VISIBLE.
                aView.setAlpha(0.f);
                aView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        lFadeOut.start();
    }

    //***********************************************************************************************
    private void fadeInView(final View aView, float aDuration, float aDelay) {
        ValueAnimator lFadeIn = ValueAnimator.ofFloat(0.f, 1.f);
        lFadeIn.setDuration((int) aDuration);
        lFadeIn.setStartDelay((int) aDelay);
        lFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        lFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // VISIBLE is set when the fade starts, after aDelay, so the visibility checks see
                // the label as shown from then on.
                aView.setAlpha(0.f);
                aView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        lFadeIn.start();
    }

    //***********************************************************************************************
    private String milisecondsToTime(int aMilliseconds)
    {
        // Whole seconds, then minutes wrapped at 60 with hours dropped. Example: 125000 ms gives
        // 125 s, so "2:05"; 3725000 ms gives 3725 s and 62 minutes, which wraps to "2:05" as well.
        long seconds = aMilliseconds / 1000;
        long second = seconds % 60;
        long minute = seconds / 60;
        minute = minute % 60;
        return String.format("%d:%02d", minute, second);
    }

    //############################################################################################
    //## MOVE / SHOW MUSIC PLAYER
    //############################################################################################
    public void moveMusicPlayer(final int aOriginalX, final int aDelay, final int aDuration) {
        float lOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float lOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        // The previous button lands 16 dp to the right of aOriginalX, and the Y is always the
        // creation row.
        float lPreviousButtonX = aOriginalX;
        float lPreviousButtonY = fCardCreationY;

        float lButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float lCardWidth;

        // Same whole-pixel truncation as at construction, so the next button's slot matches the
        // card's real width.
        lCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);

        // Moving left, the stagger runs previous at 0, play/stop at +111, card at +222 and next at
        // +333 ms, so the leftmost piece leads. Otherwise it runs next at 0, card at +111,
        // play/stop at +222 and previous at +333, so the rightmost piece leads.
        if (lPreviousButtonX < fButtonPrevious.fOriginalX) {
            fButtonPrevious.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge, lPreviousButtonY, aDuration, aDelay + (1 * 0), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(lPreviousButtonX + lOffsetLarge);
            fButtonPrevious.setButtonOriginalY(lPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall, lPreviousButtonY, aDuration, aDelay + (111 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(lPreviousButtonY);

            // The card animates from its stored resting X, not from its current X, toward the slot
            // after the two buttons.
            ValueAnimator lMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall);
            lMoveCardX.setDuration(aDuration);
            lMoveCardX.setStartDelay(aDelay + (111 * 2));
            lMoveCardX.setInterpolator(new AccelerateInterpolator());
            lMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator lMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, lPreviousButtonY);
            lMoveCardY.setDuration(aDuration);
            lMoveCardY.setStartDelay(aDelay + (111 * 2));
            lMoveCardY.setInterpolator(new AccelerateInterpolator());
            lMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            lMoveCardX.start();
            // Both card axes share one delay and duration, so the card moves in a straight line.
            lMoveCardY.start();

            // The resting position is set to the destination right away, before the animators
            // finish, so touch mapping and the next move both use the destination.
            fCardOriginalX = lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall;
            fCardOriginalY = lPreviousButtonY;

            // Next ends one small offset to the right of the card's new slot.
            fButtonNext.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth, lPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth);
            fButtonNext.setButtonOriginalY(lPreviousButtonY);
        } else {
            // Same destinations as the left-moving branch, with the stagger order reversed.
            fButtonPrevious.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge, lPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(lPreviousButtonX + lOffsetLarge);
            fButtonPrevious.setButtonOriginalY(lPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall, lPreviousButtonY, aDuration, aDelay + (222 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(lPreviousButtonY);

            ValueAnimator lMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall);
            lMoveCardX.setDuration(aDuration);
            lMoveCardX.setStartDelay(aDelay + (111 * 1));
            lMoveCardX.setInterpolator(new AccelerateInterpolator());
            lMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator lMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, lPreviousButtonY);
            lMoveCardY.setDuration(aDuration);
            lMoveCardY.setStartDelay(aDelay + (111 * 1));
            lMoveCardY.setInterpolator(new AccelerateInterpolator());
            lMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            lMoveCardX.start();
            lMoveCardY.start();

            fCardOriginalX = lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall;
            fCardOriginalY = lPreviousButtonY;

            fButtonNext.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth, lPreviousButtonY, aDuration, aDelay + (0 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth);
            fButtonNext.setButtonOriginalY(lPreviousButtonY);
        }
    }

    //***********************************************************************************************
    public void moveMusicPlayerLeftTop(final int aTargetX, final int aTargetY, final int aDelay, final int aDuration) {
        float lOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float lOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        // Works like moveMusicPlayer, but the Y comes from aTargetY instead of the creation row;
        // fCardCreationY is not changed.
        float lPreviousButtonX = aTargetX;
        float lPreviousButtonY = aTargetY;

        float lButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float lCardWidth;

        lCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);

        // Same stagger rule: the leftmost piece leads when moving left, and the rightmost leads
        // otherwise.
        if (lPreviousButtonX < fButtonPrevious.fOriginalX) {
            fButtonPrevious.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge, lPreviousButtonY, aDuration, aDelay + (1 * 0), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(lPreviousButtonX + lOffsetLarge);
            fButtonPrevious.setButtonOriginalY(lPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall, lPreviousButtonY, aDuration, aDelay + (111 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(lPreviousButtonY);

            ValueAnimator lMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall);
            lMoveCardX.setDuration(aDuration);
            lMoveCardX.setStartDelay(aDelay + (111 * 2));
            lMoveCardX.setInterpolator(new AccelerateInterpolator());
            lMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator lMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, lPreviousButtonY);
            lMoveCardY.setDuration(aDuration);
            lMoveCardY.setStartDelay(aDelay + (111 * 2));
            lMoveCardY.setInterpolator(new AccelerateInterpolator());
            lMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            lMoveCardX.start();
            lMoveCardY.start();

            // The card's resting position takes the target X and Y at once, ahead of the
            // animation.
            fCardOriginalX = lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall;
            fCardOriginalY = lPreviousButtonY;

            fButtonNext.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth, lPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth);
            fButtonNext.setButtonOriginalY(lPreviousButtonY);
        } else {
            fButtonPrevious.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge, lPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(lPreviousButtonX + lOffsetLarge);
            fButtonPrevious.setButtonOriginalY(lPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall, lPreviousButtonY, aDuration, aDelay + (222 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(lPreviousButtonY);

            ValueAnimator lMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall);
            lMoveCardX.setDuration(aDuration);
            lMoveCardX.setStartDelay(aDelay + (111 * 1));
            lMoveCardX.setInterpolator(new AccelerateInterpolator());
            lMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator lMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, lPreviousButtonY);
            lMoveCardY.setDuration(aDuration);
            lMoveCardY.setStartDelay(aDelay + (111 * 1));
            lMoveCardY.setInterpolator(new AccelerateInterpolator());
            lMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            lMoveCardX.start();
            lMoveCardY.start();

            fCardOriginalX = lPreviousButtonX + lOffsetLarge + lButtonWidth + lOffsetSmall + lButtonWidth + lOffsetSmall;
            fCardOriginalY = lPreviousButtonY;

            fButtonNext.moveSimpleAnimator(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth, lPreviousButtonY, aDuration, aDelay + (0 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(lPreviousButtonX + lOffsetLarge + lButtonWidth * 2 + 3 * lOffsetSmall + lCardWidth);
            fButtonNext.setButtonOriginalY(lPreviousButtonY);
        }
    }

    //***********************************************************************************************
    public boolean musicPlayerShowing() {
        // True from showMusicPlayer until hideMusicPlayer, switched immediately, before either
        // fade finishes.
        return fMusicPlayerShowing;
    }

    //***********************************************************************************************
    public void showMusicPlayer(File aMusicFile) {
        // Set first so a hide still pending from hideMusicPlayer finds it true and leaves the
        // views visible.
        fMusicPlayerShowing = true;

        fButtonPrevious.setAlpha(0.f, 0, 0);
        fButtonPlayStop.setAlpha(0.f, 0, 0);
        fButtonPrevious.setVisibility(View.VISIBLE, 0);
        fButtonPlayStop.setVisibility(View.VISIBLE, 0);
        fButtonPrevious.setAlpha(1.f, 0, 333);
        fButtonPlayStop.setAlpha(1.f,111,333);

        // The card becomes VISIBLE at zero alpha, then fades in over 333 ms after a 222 ms delay.
        fMusicPlayerCard.setAlpha(0.f);
        fMusicPlayerCard.setVisibility(View.VISIBLE);

        ValueAnimator lShowHide = ValueAnimator.ofFloat(0.f, 1.f);
        lShowHide.setDuration(333);
        lShowHide.setStartDelay(222);
        lShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fMusicPlayerCard.setAlpha((float)animation.getAnimatedValue());
            }
        });
        lShowHide.start();

        fButtonNext.setAlpha(0.f, 0, 0);
        fButtonNext.setVisibility(View.VISIBLE, 0);
        fButtonNext.setAlpha(1.f, 333, 333);

        // Playback starts before the slider is laid out, so fEndValue and fPxPerValue reflect this
        // file's duration; the slider then fades in after 333 ms.
        startPlayingMusicFile(aMusicFile);
        showMusicSlider(333);
    }

    //##############################################################################################
    //## PLAYING MUSIC
    //##############################################################################################
    public void startPlayingMusicFile(File aMusicFile) {
        try {
            // Stop, then reset, returns the player to its idle state, which is the state
            // setDataSource requires.
            if (fMediaPlayer.isPlaying()) {
                fMediaPlayer.stop();
            }

            fMediaPlayer.reset();
            fMediaPlayer.setDataSource(fParentActivity.getApplicationContext(), Uri.fromFile(aMusicFile));
            // prepare is synchronous: this call blocks until the file is ready, and getDuration
            // below depends on that.
            fMediaPlayer.prepare();

            // The file name is the fallback title, used when no metadata title arrives in time.
            fTitle = aMusicFile.getName();

            final File lMediaFile = aMusicFile;

            // A separate thread reads the metadata title so a slow read cannot hold the caller
            // past the short wait below.
            Thread lThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(lMediaFile.getAbsolutePath());

                        // The interrupt flag is checked once, after setDataSource; an interrupt
                        // arriving later does not stop the title from being written to fTitle.
                        if(Thread.currentThread().isInterrupted()) {
                            mmr.release();
                            return;
                        }

                        // extractMetadata returns null when the file has no title tag; the file name
                        // set above then stays.
                        String lTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        mmr.release();
                        // Without a title tag, fTitle keeps the file name.
                        if (lTitle != null) {
                            fTitle = lTitle;
                        }
                    } catch (Exception e) {
                        /*No-op*/
                    }
                }
            });
            lThread.start();

            // The calling thread waits at most 33 ms for the retriever; a slower read leaves the
            // file name as the shown title.
            long lStartTime = System.currentTimeMillis();
            while(lThread.isAlive() && System.currentTimeMillis() < lStartTime + 33)
            {
                //Wait up to 33 ms for the metadata title
            }
            // Asks the retriever thread to stop; it reacts only at its single check.
            lThread.interrupt();

            // Whatever fTitle holds now becomes the label text; a title that arrives after this
            // point changes fTitle but not the label.
            fCurrentMusicFile = fTitle;
            fStartValue = 0;
            // The range becomes 0 to the duration in milliseconds, and the position restarts at 0.
            fEndValue = fMediaPlayer.getDuration();
            fCurrentValue = 0;

            //Update view
            initializeTextValues(true, true);
            // The button shows the stop icon while music plays and the play icon while paused.
            fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_stop);
            fMediaPlayer.start();
            // Starts or resumes the band levels after playback has begun.
            startVisualizer();
        } catch (IOException e) {
            // Only IOException is caught; the rest of the setup is skipped, so the labels keep the
            // previous file's range and title. Other exceptions propagate to the caller.
            e.printStackTrace();
        }
    }

    //***********************************************************************************************
    private void startVisualizer() {
        // The first call creates the detector and links it to fMediaPlayer; later calls only
        // resume it, since the same player object serves every file.
        if (fBeatDetector==null) {
            fBeatDetector = new BeatDetectorByFrequency();
            fBeatDetector.link(fMediaPlayer);
            fBeatDetector.setOnBeatDetectedListener(new BeatDetectorByFrequency.OnBeatDetectedListener() {
                @Override
                public void onBeatDetectedLow(double power) {
                    // A larger power becomes the new peak; otherwise the peak moves 1/32 of the
                    // gap toward the power. Example: peak 100 and power 36 give 100 + (36 - 100) /
                    // 32 = 98.
                    if (fMaxBassPower < power) {
                        fMaxBassPower = power;
                    } else {
                        double lDecrease = (power - fMaxBassPower) / 32;
                        fMaxBassPower += lDecrease;
                    }
                    // The ratio is 1 at a new peak and below 1 otherwise, e.g. 36 / 98 is about
                    // 0.37; only a larger ratio replaces the stored level.
                    float lPower = (float)(power / fMaxBassPower);
                    if (lPower > fBassPercentage)
                        fBassPercentage = lPower;
                }

                @Override
                public void onBeatDetectedMid(double power) {
                    // Same peak-and-decay scaling for the mid band.
                    if (fMaxMidPower < power) {
                        fMaxMidPower = power;
                    } else {
                        double lDecrease = (power - fMaxMidPower) / 32;
                        fMaxMidPower += lDecrease;
                    }
                    float lPower = (float)(power / fMaxMidPower);
                    if (lPower > fMidPercentage)
                        fMidPercentage = lPower;
                }

                @Override
                public void onBeatDetectedHigh(double power) {
                    // Same peak-and-decay scaling for the treble band.
                    if (fMaxTreblePower < power) {
                        fMaxTreblePower = power;
                    } else {
                        double lDecrease = (power - fMaxTreblePower) / 32;
                        fMaxTreblePower += lDecrease;
                    }
                    float lPower = (float)(power / fMaxTreblePower);
                    if (lPower > fTreblePercentage)
                        fTreblePercentage = lPower;
                }
            });
        } else {
            // Later plays reuse the detector, which is already linked.
            fBeatDetector.resume();
        }
    }

    //***********************************************************************************************
    private void resetMusicVisualizerPercentages() {
        // Called on pause and stop so that readers of the public levels see zero while nothing
        // plays.
        fBassPercentage = 0.f;
        fMidPercentage = 0.f;
        fTreblePercentage = 0.f;
    }

    //***********************************************************************************************
    public void hideMusicPlayer() {
        // Playback stops and the player is reset before anything fades.
        stopPlayingMusicFile();
        fMusicPlayerShowing = false;
        // The fades mirror showMusicPlayer: previous and play/stop first, the card after 222 ms,
        // then next after 333 ms.
        fButtonPrevious.setAlpha(0.f, 0, 333);
        fButtonPlayStop.setAlpha(0.f, 111, 333);
        ValueAnimator lShowHide = ValueAnimator.ofFloat(1.f, 0.f);
        lShowHide.setDuration(333);
        lShowHide.setStartDelay(222);
        lShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fMusicPlayerCard.setAlpha((float)animation.getAnimatedValue());
            }
        });
        lShowHide.start();

        fButtonNext.setAlpha(0.f, 333, 333);

        // Runs on the UI thread 666 ms later. By then the card's own fade, 222 ms delay plus 333 ms
        // duration, is over; a show in between keeps the player.
        fMusicPlayerCard.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A show that came in during the wait leaves everything visible.
                if (fMusicPlayerShowing) {
                    return;
                }
                fButtonPrevious.setVisibility(View.INVISIBLE, 0);
                fButtonPlayStop.setVisibility(View.INVISIBLE, 0);
                fButtonNext.setVisibility(View.INVISIBLE, 0);
                fMusicPlayerCard.setVisibility(View.INVISIBLE);
            }
        }, (int) (333 * 2));
    }

    //***********************************************************************************************
    public void resumeMusicFile() {
        // Stop icon while playing; the player continues from where pauseMusicFile left it.
        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_stop);
        fMediaPlayer.start();

        // Guarded because the detector exists only after the first playback.
        if (fBeatDetector!=null)
            fBeatDetector.resume();
    }

    //***********************************************************************************************
    public void pauseMusicFile() {
        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_play);
        // The pause keeps the position, so resumeMusicFile continues from there.
        fMediaPlayer.pause();

        // The levels go back to zero together with the detector pause.
        if (fBeatDetector!=null) {
            fBeatDetector.pause();
            resetMusicVisualizerPercentages();
        }
    }

    //***********************************************************************************************
    public void stopPlayingMusicFile() {
        // stop is called only while playing; reset runs in every case, leaving the player idle
        // until the next startPlayingMusicFile.
        if (fMediaPlayer.isPlaying())
            fMediaPlayer.stop();

        fMediaPlayer.reset();

        if (fBeatDetector!=null) {
            fBeatDetector.pause();
            resetMusicVisualizerPercentages();
        }
    }

    //***********************************************************************************************
    int fLastSetSeekPosition = 0;
    /**
     * Seeks only when the request differs from the last requested seek, kept in
     * fLastSetSeekPosition, by more than 1000 ms. Example: with a last seek at 0, a request for
     * 800 is dropped and 1500 seeks. The field tracks requests only, not the playback position.
     */
    private void playerSeekPositionTo(int aNewSeekPosition) {
        if (Math.abs(fLastSetSeekPosition - aNewSeekPosition) > 1000) {
            fLastSetSeekPosition = aNewSeekPosition;
            fMediaPlayer.seekTo(aNewSeekPosition);
        }
    }

    //***********************************************************************************************
    private void mediaPlayerQuery() {
        // Skipped while the slider is held, so the timer does not pull the circle away from the
        // finger.
        if (!fButtonTouched) {
            // Read on the timer thread; only the view work below is posted to the UI thread.
            fCurrentValue = fMediaPlayer.getCurrentPosition();

            fMusicPlayerCard.post(new Runnable() {
                public void run() {
                    // Refreshes the time labels but leaves the title and fPxPerValue as they are.
                    initializeTextValues(false, false);

                    float lXPos = fCardRadius;
                    float lSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
                    // The same center formula showMusicSlider uses: zero point plus fPxPerValue
                    // times the position.
                    lXPos = lXPos + (fPxPerValue * fCurrentValue) + (lSliderCircleWidthHeight / 4);

                    // The circle's left edge goes half a circle before the center, with an
                    // immediate jump.
                    moveControlX(fSliderCircle, lXPos - (lSliderCircleWidthHeight / 2), 0.f, 0.f);

                    int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width );
                    // The current label is centered on the circle, and fTextCurrentX is updated
                    // for the overlap rule.
                    fTextCurrentX = lXPos - lTextWidth / 2;
                    moveControlX(fTextCurrentValue, fTextCurrentX, 0.f, 0.f);

                    // Applies the overlap rule with fades against the new current-label position.
                    redrawSliderLimitTexts(0.f, false);
                }
            });
        }

        // If the detector's visualizer reports disabled while the player is playing, the detector
        // is resumed.
        if (fBeatDetector!=null && fBeatDetector.fVisualizer!=null && fBeatDetector.fVisualizer.getEnabled() == false) {
            fBeatDetector.resume();
        }
    }

    //***********************************************************************************************
    public void onButtonPlayClicked() {
        resumeMusicFile();
    }

    //***********************************************************************************************
    public void onButtonStopClicked() {
        pauseMusicFile();
    }

    //***********************************************************************************************
    public void onButtonNextClicked() {
    }

    //***********************************************************************************************
    public void onButtonPreviousClicked() {
    }

    //***********************************************************************************************
    public void onMusicFileFinishedPlaying() {
        // Same slider refresh as a polling tick, but it runs even during a drag.
        fCurrentValue = fMediaPlayer.getCurrentPosition();

        fMusicPlayerCard.post(new Runnable() {
            public void run() {
                initializeTextValues(false, false);

                float lXPos = fCardRadius;
                float lSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight );
                // The same center formula as the polling update, applied to the final position.
                lXPos = lXPos + (fPxPerValue * fCurrentValue) + (lSliderCircleWidthHeight / 4);

                moveControlX(fSliderCircle, lXPos - (lSliderCircleWidthHeight / 2), 0.f, 0.f);

                int lTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
                fTextCurrentX = lXPos - lTextWidth / 2;
                moveControlX(fTextCurrentValue, fTextCurrentX, 0.f, 0.f);

                redrawSliderLimitTexts(0.f, false);
            }
        });

        // The play icon marks that playback has ended and needs resuming.
        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_play);
    }

    //###############################TOUCH EVENTS IN THE CAMERA###################################
    private float fTouchStartX, fTouchStartY;
    private float fTouchMoveOffsetX, fTouchMoveOffsetY;
    private float fTouchStartMoveOffsetX, fTouchStartMoveOffsetY;
    /**
     * True from a touch down on the circle until the matching up or cancel; while true, the polled
     * slider updates are skipped.
     */
    private boolean fButtonTouched = false;
    private boolean fButtonMoving = false;

    //***********************************************************************************************
    protected float trueEventX(float aOriginalX){
        // Converts a raw screen X into the controls layout's coordinates by subtracting its
        // on-screen left edge. Example: raw 500 with the layout at 40 gives 460.
        if (fCameraLayout==null){
            return aOriginalX;
        } else {
            int[] lShift = new int[]{0 , 0};
            fCameraLayout.getLocationOnScreen(lShift);
            return (float) (aOriginalX - lShift[0]);
        }
    }

    //***********************************************************************************************
    protected float trueEventY(float aOriginalY){
        // Same conversion for Y, using the layout's on-screen top edge.
        if (fCameraLayout==null){
            return aOriginalY;
        } else {
            int[] lShift = new int[]{0 , 0};
            fCameraLayout.getLocationOnScreen(lShift);
            return (float) (aOriginalY - lShift[1]);
        }
    }

    //***********************************************************************************************
    public boolean handleTouchEvent(MotionEvent event) {
        boolean lEventConsumed = false;

        // The buttons get the event first, in the order previous, play/stop, next; the first one
        // that consumes it ends the chain, so the slider sees only events none of them took.
        if (fButtonPrevious.handleTouchEvent(event)) {
            lEventConsumed = true;
        } else if (fButtonPlayStop.handleTouchEvent(event)) {
            lEventConsumed = true;
        } else if (fButtonNext.handleTouchEvent(event)) {
            lEventConsumed = true;
        } else if (fSliderCircle != null) {
            // A down on the circle starts a drag but leaves lEventConsumed false; only the move
            // and up events of a drag report the event as consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The start position is card-local: the screen coordinate is offset by the
                // controls layout, then by the card's resting position.
                fTouchStartX = trueEventX(event.getRawX()) - fCardOriginalX;
                fTouchStartY = trueEventY(event.getRawY()) - fCardOriginalY;

                // The hit test is strictly inside the circle's current bounds in card coordinates.
                if ((trueEventX(event.getRawX()) - fCardOriginalX > fSliderCircle.getX()) &&
                        (trueEventX(event.getRawX()) - fCardOriginalX < fSliderCircle.getX() + fSliderCircle.getWidth()) &&
                        (trueEventY(event.getRawY()) - fCardOriginalY > fSliderCircle.getY()) &&
                        (trueEventY(event.getRawY()) - fCardOriginalY < fSliderCircle.getY() + fSliderCircle.getHeight())){
                    //Drawables
                    redrawSliderLimitTexts(0.f, true);

                    //Touch status
                    fButtonTouched = true;

                    //View
                    fSliderCircle.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle_pressed));

                    //Movement tracking
                    fTouchMoveOffsetX = fTouchStartX - fSliderCircle.getX();
                    fTouchMoveOffsetY = fTouchStartY - fSliderCircle.getY();
                    // The start offsets are zeroed for each new drag.
                    fTouchStartMoveOffsetX = 0.f;
                    fTouchStartMoveOffsetY = 0.f;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (fButtonTouched == true) {
                    float lNewX;
                    float lNewY;

                    lNewX = trueEventX(event.getRawX()) - (fCardOriginalX + fTouchStartX);
                    lNewY = trueEventY(event.getRawY()) - (fCardOriginalY + fTouchStartY);

                    float lCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight );
                    // The valid finger range in card coordinates runs from the zero point to the
                    // zero point plus the span.
                    float lLowestTextXPosValue = fSliderPathCalcX;
                    float lHighestTextXPosValue = lLowestTextXPosValue + fSliderPathCalcWidth;

                    //.....................................MOVE MUSIC SLIDER ON X AXIS...........................................................................
                    if (trueEventX(event.getRawX()) - fCardOriginalX < lLowestTextXPosValue) {
                        // A finger left of the range pins the circle center to the zero point and
                        // seeks to the start value.
                        fSliderCircle.setX(lLowestTextXPosValue - lCircleWidthHeight / 2);

                        int lNewCurrentValue = fStartValue;
                        fTextCurrentValue.setText(milisecondsToTime(lNewCurrentValue));
                        playerSeekPositionTo(lNewCurrentValue);

                        // getWidth() / 2 is integer division, so an odd width centers half a pixel
                        // left.
                        fTextCurrentValue.setX(lLowestTextXPosValue - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = lLowestTextXPosValue - fTextCurrentValue.getWidth() / 2;
                    }
                    else if (trueEventX(event.getRawX()) - fCardOriginalX > lHighestTextXPosValue) {
                        // A finger right of the range pins the circle center to the end of the
                        // span and seeks to fEndValue.
                        fSliderCircle.setX(lHighestTextXPosValue - lCircleWidthHeight / 2);

                        int lNewCurrentValue = fEndValue;
                        fTextCurrentValue.setText(milisecondsToTime(lNewCurrentValue));
                        playerSeekPositionTo(lNewCurrentValue);

                        fTextCurrentValue.setX(lHighestTextXPosValue - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = lHighestTextXPosValue - fTextCurrentValue.getWidth() / 2;
                    } else if (trueEventX(event.getRawX()) - fCardOriginalX >= lLowestTextXPosValue && trueEventX(event.getRawX()) - fCardOriginalX <= lHighestTextXPosValue) {
                        // Inside the range the circle center follows the finger exactly.
                        fSliderCircle.setX(trueEventX(event.getRawX()) - fCardOriginalX - fSliderCircle.getWidth() / 2);

                        // Finger offset from the zero point divided by pixels per millisecond,
                        // rounded. Example: 270 px at 0.003 gives 90000 ms, shown as "1:30".
                        int lNewCurrentValue = (fStartValue + Math.round((trueEventX(event.getRawX()) - fCardOriginalX - lLowestTextXPosValue) / fPxPerValue));
                        fTextCurrentValue.setText(milisecondsToTime(lNewCurrentValue));
                        playerSeekPositionTo(lNewCurrentValue);

                        fTextCurrentValue.setX(trueEventX(event.getRawX()) - fCardOriginalX - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = trueEventX(event.getRawX()) - fCardOriginalX - fTextCurrentValue.getWidth() / 2;
                    }
                    //.........................................................................................................................................

                    lEventConsumed = true;
                } else {
                    //No-op
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (fButtonTouched == true) {
                    // On release, or a cancel, the limit labels go back to the overlap rule.
                    // Clearing fButtonTouched lets the periodic updates move the slider again.
                    redrawSliderLimitTexts(0.f, false);
                    fButtonMoving = false;
                    fButtonTouched = false;

                    // The pressed image goes back to the normal circle.
                    fSliderCircle.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle));

                    lEventConsumed = true;
                } else {
                    //No-op
                }
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    /*No-op*/
            }
        }
        return lEventConsumed;
    }

    //***********************************************************************************************
    public void onStop() {
        // A player whose activity is going away polls and plays no more
        if (fParentActivity.isFinishing() || fParentActivity.isChangingConfigurations()) {
            // Cancelling first means no further ticks are scheduled against the player that
            // release frees next. On an ordinary stop the timer and the player are both kept and
            // playback is left as it is.
            fMediaPlayerQuery.cancel();
            fMediaPlayer.release();
        }
    }
}
