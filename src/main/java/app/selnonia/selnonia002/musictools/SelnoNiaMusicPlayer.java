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

/**
 * Music player strip on the camera screen. It holds a Previous button, a Play/Stop button, a card
 * with the title, seek slider and time labels, and a Next button. Playback goes through a
 * MediaPlayer, and per-band levels come from a beat detector for the visualizer.
 */
public class SelnoNiaMusicPlayer {
    //***********************************************************************************************
    private Activity fParentActivity;
    private int fParentID;
    private View fCameraLayout;
    private Point fDisplaySize;
    private String fTitle;

    //***********************************************************************************************
    public ConstraintLayout fMusicPlayerLayout;
    public CardView fMusicPlayerCard;
    public BubbleButton fButtonPrevious;
    public BubbleButton fButtonPlayStop;
    public BubbleButton fButtonNext;
    /**
     * Where the card was placed or is being moved to. It is updated when a move starts, not when
     * it ends, and touch hit-testing uses it as the card's origin.
     */
    public float fCardOriginalX;
    public float fCardOriginalY;
    public float fCardCreationY;
    public float fCardWidth;
    public float fCardHeight;
    public float fCardRadius;
    public BeatDetectorByFrequency fBeatDetector;
    /**
     * Band levels in 0 to 1, relative to each band's decaying peak. They are written from the beat
     * detector's listener.
     */
    public float fBassPercentage = 0.f;
    public float fMidPercentage = 0.f;
    public float fTreblePercentage = 0.f;

    //***********************************************************************************************
    private boolean fMusicPlayerShowing = false;
    public MediaPlayer fMediaPlayer;
    private Timer fMediaPlayerQuery;
    /**
     * The slider range and position, in milliseconds. The range is 0 to 1000 until a file is
     * loaded.
     */
    private int fStartValue = 0;
    private int fEndValue = 1000;
    private int fCurrentValue = 0;
    /**
     * Pixels per millisecond. It stays 0 until initializeTextValues recomputes it.
     */
    private float fPxPerValue = 0.f;
    private float fSliderPathCalcX;
    private float fSliderPathCalcWidth;
    private float fTextStartX, fTextStartY;
    private float fTextEndX, fTextEndY;
    private float fTextCurrentX, fTextCurrentY;
    private float fTextCurrentMusicX, fTextCurrentMusicY;
    /**
     * Holds the title to display, not a path.
     */
    private String fCurrentMusicFile = "Current music file that is playing in the player";
    private View fSliderPath;
    private ImageView fSliderCircle;
    private TextView fTextStartValue, fTextEndValue;
    private TextView fTextCurrentValue;
    private TextView fTextCurrentMusicFile;
    /**
     * The decaying peak power per band, used to normalise the percentages.
     */
    private double fMaxBassPower = 0.f;
    private double fMaxMidPower = 0.f;
    private double fMaxTreblePower = 0.f;

    //***********************************************************************************************
    public SelnoNiaMusicPlayer(Activity parentActivity) {
        fParentActivity = parentActivity;

        fMusicPlayerCard = new CardView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout = new ConstraintLayout(fParentActivity.getApplicationContext());
        ConstraintLayout aLayout = parentActivity.findViewById(R.id.layout_main_camera);
        // The card is added to the layout before initializeMusicPlayerCard reads its layout
        // params. addView gives it default params from the ConstraintLayout parent, which is what
        // the later cast to ConstraintLayout.LayoutParams relies on.
        aLayout.addView(fMusicPlayerCard);
        fMusicPlayerCard.addView(fMusicPlayerLayout);
        fMediaPlayer = new MediaPlayer();
        fMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        fMediaPlayerQuery = new Timer();
        // Polls once per second on the Timer's background thread, starting immediately. It does
        // work only while the player reports that it is playing.
        fMediaPlayerQuery.schedule(new TimerTask() {
            @Override
            public void run() {
                if (fMediaPlayer.isPlaying()) {
                    mediaPlayerQuery();
                }
            }
        }, 0, 1000);
        initializeDisplay();
        initializeLayout();
        // Must follow the display and layout setup. buildSliderControls, called at its end, uses
        // the card width and radius set here.
        initializeMusicPlayerCard();
    }

    //***********************************************************************************************
    private void initializeDisplay() {
        Display aDisplay = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        aDisplay.getSize(fDisplaySize);
    }

    //***********************************************************************************************
    private void initializeLayout() {
        fCameraLayout = fParentActivity.findViewById(R.id.layout_camera_controls);
    }

    //############################################################################################
    //## MUSIC PLAYER CONSTRUCTION
    //############################################################################################
    private void initializeMusicPlayerCard() {
        float aOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float aOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float aPreviousButtonX = 0.f, aPreviousButtonY = 0.f;

        float aButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float aButtonHeight = fParentActivity.getResources().getDimension(R.dimen.music_player_button_height);
        float aButtonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_scaled_width);
        float aButtonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.music_player_button_scaled_height);
        float aButtonRadius = fParentActivity.getResources().getDimension(R.dimen.music_player_button_radius);
        float aCardWidth;
        float aCardHeight;

        if (MemoryGlobal.fRegisteredButtonGroups != null) {
            for (int i = 0; i < MemoryGlobal.fRegisteredButtonGroups.length; i++) {
                if (MemoryGlobal.fRegisteredButtonGroups[i] instanceof ButtonGroupMusicPlayer) {
                    ButtonGroupMusicPlayer aGroup = (ButtonGroupMusicPlayer)MemoryGlobal.fRegisteredButtonGroups[i];
                    aPreviousButtonX = aGroup.fButtonVisualizer.fOriginalX + aGroup.fButtonVisualizer.fOriginalWidth + aOffsetLarge;
                    aPreviousButtonY = aGroup.fButtonVisualizer.fOriginalY;
                    // Setting i to the length ends the loop at the first music player group. With
                    // no such group, or no registered groups at all, the controls start at (0, 0).
                    i = MemoryGlobal.fRegisteredButtonGroups.length;
                }
            }
        }

        fButtonPrevious = new BubbleButton(fParentActivity, aButtonWidth, aButtonHeight, aButtonScaledWidth, aButtonScaledHeight, aButtonRadius, R.drawable.ic_btn_music_player_previous);
        fButtonPlayStop = new BubbleButton(fParentActivity, aButtonWidth, aButtonHeight, aButtonScaledWidth, aButtonScaledHeight, aButtonRadius, R.drawable.ic_btn_music_player_play);
        fButtonNext = new BubbleButton(fParentActivity, aButtonWidth, aButtonHeight, aButtonScaledWidth, aButtonScaledHeight, aButtonRadius, R.drawable.ic_btn_music_player_next);

        fButtonPrevious.moveSimple(aPreviousButtonX, aPreviousButtonY, 0, ButtonPosition.fBtnMoveOriginTL);
        fButtonPlayStop.moveSimple(aPreviousButtonX + aButtonWidth + aOffsetSmall, aPreviousButtonY, 0, ButtonPosition.fBtnMoveOriginTL);
        fButtonPrevious.setButtonOriginalX(aPreviousButtonX);
        fButtonPrevious.setButtonOriginalY(aPreviousButtonY);
        fButtonPlayStop.setButtonOriginalX(aPreviousButtonX + aButtonWidth + aOffsetSmall);
        fButtonPlayStop.setButtonOriginalY(aPreviousButtonY);

        // The card size is truncated to whole pixels before it is used for the layout params and
        // for positions.
        aCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);
        aCardHeight = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_height);

        ConstraintLayout.LayoutParams aParamsCard = (ConstraintLayout.LayoutParams) fMusicPlayerCard.getLayoutParams();
        aParamsCard.width = (int) aCardWidth;
        aParamsCard.height = (int) aCardHeight;
        fParentID = aParamsCard.leftToLeft;
        fMusicPlayerCard.setLayoutParams(aParamsCard);

        // The card sits after both buttons, with a small gap after each. With previous x 100,
        // button width 48 and gap 4, Play/Stop is at 152 and the card at 204.
        fMusicPlayerCard.setX(aPreviousButtonX + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall);
        fMusicPlayerCard.setY(aPreviousButtonY);
        fCardOriginalX = fMusicPlayerCard.getX();
        fCardOriginalY = fMusicPlayerCard.getY();
        // The row y at construction. moveMusicPlayer always places the controls back on this row.
        fCardCreationY = fCardOriginalY;
        fCardWidth = aCardWidth;
        fCardHeight = aCardHeight;
        fCardRadius = fParentActivity.getResources().getDimension(R.dimen.music_player_card_radius);
        fMusicPlayerCard.setRadius(fCardRadius);

        // Next follows the card with a small gap. Using the numbers above and a 300 px card: 100 +
        // 2 * 48 + 3 * 4 + 300 = 508.
        fButtonNext.moveSimple(aPreviousButtonX + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth, fCardOriginalY, 0, ButtonPosition.fBtnMoveOriginTL);
        fButtonNext.setButtonOriginalX(aPreviousButtonX + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth);
        fButtonNext.setButtonOriginalY(fCardOriginalY);

        buildSliderControls();
    }

    //############################################################################################
    //## SHOW MUSIC SLIDER
    //############################################################################################
    private void showMusicSlider(int aDelay) {
        // Lays out the slider on the card's vertical centre and fades it in after aDelay ms.
        // fPxPerValue is recomputed first because the circle position depends on it.
        initializeTextValues(true, true);

        //Position slider on center line
        float aXPos = fCardRadius;
        float aSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);

        float aYPos = fCardHeight / 2;
        fSliderPathCalcX = aXPos + (aSliderCircleWidthHeight / 4);
        showControl(fSliderPath, fSliderPathCalcX - (aSliderCircleWidthHeight / 4), aYPos, aDelay, 333);

        // The circle centre is the corner radius, plus value times fPxPerValue, plus a quarter
        // circle. Its left edge is half a circle before that. At value 0 with radius 12 and circle
        // 24, the centre is at 18 and the left edge at 6.
        aXPos = aXPos + (fPxPerValue * fCurrentValue) + (aSliderCircleWidthHeight / 4);
        showControl(fSliderCircle, aXPos - (aSliderCircleWidthHeight / 2), aYPos - (aSliderCircleWidthHeight / 2), aDelay, 333);

        //Position text labels
        int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
        int aTextSeparation = (int) fParentActivity.getResources().getDimension(R.dimen.dp6);

        fTextStartX = fCardRadius;
        fTextStartY = 0 + aYPos;
        fTextEndX = fCardWidth - fCardRadius - aTextWidth;
        fTextEndY = 0 + aYPos;

        // The current-time label is centred on the circle.
        fTextCurrentX = aXPos - aTextWidth / 2;
        fTextCurrentY = aYPos + aTextSeparation;
        fTextCurrentMusicX = fCardRadius;
        fTextCurrentMusicY = fParentActivity.getResources().getDimension(R.dimen.dp6);

        showControl(fTextStartValue, fTextStartX, fTextStartY, aDelay, 333);
        showControl(fTextEndValue, fTextEndX, fTextEndY, aDelay, 333);
        showControl(fTextCurrentValue, fTextCurrentX, fTextCurrentY, aDelay, 333);
        showControl(fTextCurrentMusicFile, fTextCurrentMusicX, fTextCurrentMusicY, aDelay, 333);

        firstDrawSliderLimitTexts(aDelay);
    }

    //***********************************************************************************************
    private void initializeTextValues(boolean aPrepareTextMusicFileName, boolean aRecalculateValuesPerPx) {
        // Refreshes the three time labels from the millisecond values. The title and fPxPerValue
        // are updated only when requested.
        fTextStartValue.setText(milisecondsToTime(fStartValue));
        fTextEndValue.setText(milisecondsToTime(fEndValue));
        fTextCurrentValue.setText(milisecondsToTime(fCurrentValue));

        if (aPrepareTextMusicFileName) {
            fTextCurrentMusicFile.setText(fCurrentMusicFile);
        }

        if (aRecalculateValuesPerPx) {
            float aSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
            // Pixels per millisecond along the track: card width minus both corner radii minus
            // half the circle. A 300 px card with radius 12 and circle 24 gives 264 px, which over
            // a 200000 ms track is 0.00132 px per ms. This is float division, so equal start and
            // end values give Infinity rather than an exception.
            fPxPerValue = (fCardWidth - fCardRadius * 2 - aSliderCircleWidthHeight / 2) / (float) (fEndValue - fStartValue);
        }
    }

    //***********************************************************************************************
    private void buildSliderControls() {
        // Creates the slider views hidden, at alpha 0 and INVISIBLE, until showMusicSlider
        // positions them and fades them in. Each view is added to the layout before its params are
        // read, so the cast to ConstraintLayout.LayoutParams holds.
        Typeface aRobotoLight = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
        Typeface aRobotoRegular = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
        int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

        //Music file current title
        fTextCurrentMusicFile = new TextView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fTextCurrentMusicFile);
        ConstraintLayout.LayoutParams aParamsMusicFileName = (ConstraintLayout.LayoutParams) fTextCurrentMusicFile.getLayoutParams();
        aParamsMusicFileName.width = (int)(fCardWidth - fCardRadius * 2);
        aParamsMusicFileName.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextCurrentMusicFile.setLayoutParams(aParamsMusicFileName);
        fTextCurrentMusicFile.setTypeface(aRobotoLight);
        fTextCurrentMusicFile.setGravity(Gravity.LEFT);
        fTextCurrentMusicFile.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextCurrentMusicFile.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption_disabled));
        // Marquee scrolling needs a single line and a selected view. A repeat limit of -1 scrolls
        // forever.
        fTextCurrentMusicFile.setSingleLine(true);
        fTextCurrentMusicFile.setMarqueeRepeatLimit(-1);
        fTextCurrentMusicFile.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        fTextCurrentMusicFile.setSelected(true);
        fTextCurrentMusicFile.setAlpha(0.f);
        fTextCurrentMusicFile.setVisibility(View.INVISIBLE);
        fTextCurrentMusicFile.setId(View.generateViewId());

        //Slider line <-------*----------->
        fSliderPath = new View(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fSliderPath);
        float aXPos = fCardRadius;
        float aSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
        // The same width as the numerator of fPxPerValue, so the draggable span and the value
        // mapping agree.
        fSliderPathCalcWidth = (fCardWidth - aXPos * 2) - aSliderCircleWidthHeight / 2;
        ConstraintLayout.LayoutParams aParamsAxis = (ConstraintLayout.LayoutParams) fSliderPath.getLayoutParams();
        // The drawn line is half a circle wider than the draggable span and covers the full inner
        // card width. For a 300 px card with radius 12 and circle 24 that is 264 + 12 = 276 px.
        aParamsAxis.width = (int)(fSliderPathCalcWidth + aSliderCircleWidthHeight / 2);
        // The height is 3 raw pixels, not a dimension resource.
        aParamsAxis.height = 3;
        fSliderPath.setLayoutParams(aParamsAxis);
        fSliderPath.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_separator));
        fSliderPath.setAlpha(0.f);
        fSliderPath.setVisibility(View.INVISIBLE);
        fSliderPath.setId(View.generateViewId());

        //Slider circle
        fSliderCircle = new ImageView(fParentActivity.getApplicationContext());
        fMusicPlayerLayout.addView(fSliderCircle);
        ConstraintLayout.LayoutParams aParamsCircle = (ConstraintLayout.LayoutParams) fSliderCircle.getLayoutParams();
        aParamsCircle.width = (int) aSliderCircleWidthHeight;
        aParamsCircle.height = (int) aSliderCircleWidthHeight;
        fSliderCircle.setLayoutParams(aParamsCircle);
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

        ConstraintLayout.LayoutParams aParamsTextStartValue = (ConstraintLayout.LayoutParams) fTextStartValue.getLayoutParams();
        aParamsTextStartValue.width = aTextWidth;
        aParamsTextStartValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextStartValue.setLayoutParams(aParamsTextStartValue);
        fTextStartValue.setTypeface(aRobotoLight);
        fTextStartValue.setGravity(Gravity.LEFT);
        fTextStartValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextStartValue.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
        fTextStartValue.setMaxLines(1);
        fTextStartValue.setAlpha(0.f);
        fTextStartValue.setVisibility(View.INVISIBLE);
        fTextStartValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams aParamsTextAxisEndValue = (ConstraintLayout.LayoutParams) fTextEndValue.getLayoutParams();
        aParamsTextAxisEndValue.width = aTextWidth;
        aParamsTextAxisEndValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        aParamsTextAxisEndValue.rightToRight = fSliderPath.getId();
        aParamsTextAxisEndValue.topToBottom = fSliderPath.getId();
        fTextEndValue.setLayoutParams(aParamsTextAxisEndValue);
        fTextEndValue.setTypeface(aRobotoLight);
        fTextEndValue.setGravity(Gravity.RIGHT);
        fTextEndValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.preference_slider_control_startEnd_font ));
        fTextEndValue.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
        fTextEndValue.setMaxLines(1);
        fTextEndValue.setAlpha(0.f);
        fTextEndValue.setVisibility(View.INVISIBLE);
        fTextEndValue.setId(View.generateViewId());

        ConstraintLayout.LayoutParams aParamsTextAxisCurrentValue = (ConstraintLayout.LayoutParams) fTextCurrentValue.getLayoutParams();
        aParamsTextAxisCurrentValue.width = aTextWidth;
        aParamsTextAxisCurrentValue.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        fTextCurrentValue.setLayoutParams(aParamsTextAxisCurrentValue);
        fTextCurrentValue.setTypeface(aRobotoRegular);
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
        // Fades a control in at (aXPos, aYPos) after aDelay ms. With aYPosOffset at 0 the y stays
        // at aYPos and the control only fades. A non-zero offset would make it slide from aYPos +
        // offset to aYPos.
        ValueAnimator aShowHide = ValueAnimator.ofFloat(0.f, 1.f);
        aShowHide.setDuration((int) aShowHideDuration);
        aShowHide.setStartDelay((int) aDelay);
        aShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aButton.setAlpha((float) animation.getAnimatedValue());

                float aYPosOffset = 0;

                aButton.setY(aYPos + (aYPosOffset * (1.f - (float) animation.getAnimatedValue())));
            }
        });
        aShowHide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator aAnimator) {
                aButton.setAlpha(0.f);
                aButton.setVisibility(View.VISIBLE);
                aButton.setX(aXPos);

                float aYPosOffset = 0;

                aButton.setY(aYPos + aYPosOffset);
            }

            @Override
            public void onAnimationEnd(Animator aAnimator) {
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
        aShowHide.start();
    }

    //***********************************************************************************************
    protected void moveControlX(final View aButton, final float aNewXPos, float aDelay, float aDuration) {
        // With no delay and no duration the position is set directly. That is how the periodic
        // updates call this, so no animator is created on each tick.
        if (aDelay <= 0.f && aDuration <= 0.f) {
            aButton.setX(aNewXPos);
        } else {
            ValueAnimator aMove;
            aMove = ValueAnimator.ofFloat(aButton.getX(), aNewXPos);
            aMove.setDuration((int) aDuration);
            aMove.setStartDelay((int) aDelay);
            aMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    aButton.setX((float) animation.getAnimatedValue());
                }
            });
            aMove.start();
        }
    }

    //***********************************************************************************************
    private void firstDrawSliderLimitTexts(float aDelay) {
        int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);

        // A zero-length animator serves as a delayed callback. The overlap check then runs after
        // the same delay as showControl, not before showControl makes the labels visible.
        if (aDelay > 0) {
            ValueAnimator aDoNothing = ValueAnimator.ofInt(0, 0);
            aDoNothing.setDuration(0);
            aDoNothing.setStartDelay((int) aDelay);
            aDoNothing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The start label is hidden when the current label's left edge is within one
                    // label width of it. The end label is hidden when the current label's right
                    // edge reaches it.
                    if (fTextCurrentX <= fTextStartX + aTextWidth)
                        fTextStartValue.setVisibility(View.INVISIBLE);

                    if (fTextCurrentX + aTextWidth >= fTextEndX)
                        fTextEndValue.setVisibility(View.INVISIBLE);
                }
            });
            aDoNothing.start();
        } else {
            if (fTextCurrentX <= fTextStartX + aTextWidth)
                fTextStartValue.setVisibility(View.INVISIBLE);

            if (fTextCurrentX + aTextWidth >= fTextEndX)
                fTextEndValue.setVisibility(View.INVISIBLE);
        }
    }

    //***********************************************************************************************
    private void redrawSliderLimitTexts(float aDelay, boolean aFadeInOnly) {
        // aFadeInOnly shows both limit labels, as used when a drag starts. Otherwise each label
        // fades out when it overlaps the current label and fades in when it does not. A fade
        // starts only when the label's visibility has to change, so repeated calls do not restart
        // fades.
        if (aFadeInOnly) {
            if (fTextStartValue.getVisibility() == View.INVISIBLE) {
                fadeInView(fTextStartValue, 333, aDelay);
            }

            if (fTextEndValue.getVisibility() == View.INVISIBLE) {
                fadeInView(fTextEndValue, 333, aDelay);
            }
        } else {
            int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width );

            // A label that is fading out still reports VISIBLE until its fade ends, because
            // fadeOutView sets INVISIBLE only at the end.
            if (fTextCurrentX <= fTextStartX + aTextWidth) {
                if (fTextStartValue.getVisibility() == View.VISIBLE) {
                    fadeOutView(fTextStartValue, 333, aDelay);
                }
            } else {
                if (fTextStartValue.getVisibility() == View.INVISIBLE) {
                    fadeInView(fTextStartValue, 333, aDelay);
                }
            }

            if (fTextCurrentX + aTextWidth >= fTextEndX) {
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
        ValueAnimator aFadeOut = ValueAnimator.ofFloat(1.f, 0.f);
        aFadeOut.setDuration((int) aDuration);
        aFadeOut.setStartDelay((int) aDelay);
        aFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        aFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                aView.setAlpha(0.f);
                aView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        aFadeOut.start();
    }

    //***********************************************************************************************
    private void fadeInView(final View aView, float aDuration, float aDelay) {
        // VISIBLE is set when the animator starts, with alpha forced to 0 first.
        ValueAnimator aFadeIn = ValueAnimator.ofFloat(0.f, 1.f);
        aFadeIn.setDuration((int) aDuration);
        aFadeIn.setStartDelay((int) aDelay);
        aFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aView.setAlpha((float) animation.getAnimatedValue());
            }
        });
        aFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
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
        aFadeIn.start();
    }

    //***********************************************************************************************
    private String milisecondsToTime(int aMilliseconds)
    {
        // Truncates to whole seconds and wraps minutes at 60, so hours are dropped. 3725000 ms is
        // 3725 s and 62 min, shown as "2:05".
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
        // Lays out Previous, Play/Stop, card and Next again, starting a large offset to the right
        // of aOriginalX, on the row the card was created on.
        float aOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float aOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float aPreviousButtonX = aOriginalX;
        float aPreviousButtonY = fCardCreationY;

        float aButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float aCardWidth;

        aCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);

        // The stagger follows the direction of travel. Moving left, Previous starts first, then
        // Play/Stop, card and Next, at 0, 111, 222 and 333 ms of extra delay. Moving right the
        // order is reversed, so the leading element always moves first.
        if (aPreviousButtonX < fButtonPrevious.fOriginalX) {
            fButtonPrevious.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge, aPreviousButtonY, aDuration, aDelay + (1 * 0), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(aPreviousButtonX + aOffsetLarge);
            fButtonPrevious.setButtonOriginalY(aPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall, aPreviousButtonY, aDuration, aDelay + (111 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(aPreviousButtonY);

            // The card animates from fCardOriginalX, which is overwritten with the target as soon
            // as the animators start. A second move issued during this one therefore starts from
            // the target, not from where the card is drawn.
            ValueAnimator aMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall);
            aMoveCardX.setDuration(aDuration);
            aMoveCardX.setStartDelay(aDelay + (111 * 2));
            aMoveCardX.setInterpolator(new AccelerateInterpolator());
            aMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator aMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, aPreviousButtonY);
            aMoveCardY.setDuration(aDuration);
            aMoveCardY.setStartDelay(aDelay + (111 * 2));
            aMoveCardY.setInterpolator(new AccelerateInterpolator());
            aMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            aMoveCardX.start();
            aMoveCardY.start();

            fCardOriginalX = aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall;
            fCardOriginalY = aPreviousButtonY;

            fButtonNext.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth, aPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth);
            fButtonNext.setButtonOriginalY(aPreviousButtonY);
        } else {
            fButtonPrevious.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge, aPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(aPreviousButtonX + aOffsetLarge);
            fButtonPrevious.setButtonOriginalY(aPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall, aPreviousButtonY, aDuration, aDelay + (222 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(aPreviousButtonY);

            ValueAnimator aMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall);
            aMoveCardX.setDuration(aDuration);
            aMoveCardX.setStartDelay(aDelay + (111 * 1));
            aMoveCardX.setInterpolator(new AccelerateInterpolator());
            aMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator aMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, aPreviousButtonY);
            aMoveCardY.setDuration(aDuration);
            aMoveCardY.setStartDelay(aDelay + (111 * 1));
            aMoveCardY.setInterpolator(new AccelerateInterpolator());
            aMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            aMoveCardX.start();
            aMoveCardY.start();

            fCardOriginalX = aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall;
            fCardOriginalY = aPreviousButtonY;

            fButtonNext.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth, aPreviousButtonY, aDuration, aDelay + (0 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth);
            fButtonNext.setButtonOriginalY(aPreviousButtonY);
        }
    }

    //***********************************************************************************************
    public void moveMusicPlayerLeftTop(final int aTargetX, final int aTargetY, final int aDelay, final int aDuration) {
        // Same layout and stagger as moveMusicPlayer, but the row is aTargetY instead of the
        // creation row.
        float aOffsetSmall = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float aOffsetLarge = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float aPreviousButtonX = aTargetX;
        float aPreviousButtonY = aTargetY;

        float aButtonWidth = fParentActivity.getResources().getDimension(R.dimen.music_player_button_width);
        float aCardWidth;

        aCardWidth = (int) fParentActivity.getResources().getDimension(R.dimen.music_player_card_width);

        if (aPreviousButtonX < fButtonPrevious.fOriginalX) {
            fButtonPrevious.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge, aPreviousButtonY, aDuration, aDelay + (1 * 0), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(aPreviousButtonX + aOffsetLarge);
            fButtonPrevious.setButtonOriginalY(aPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall, aPreviousButtonY, aDuration, aDelay + (111 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(aPreviousButtonY);

            ValueAnimator aMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall);
            aMoveCardX.setDuration(aDuration);
            aMoveCardX.setStartDelay(aDelay + (111 * 2));
            aMoveCardX.setInterpolator(new AccelerateInterpolator());
            aMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator aMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, aPreviousButtonY);
            aMoveCardY.setDuration(aDuration);
            aMoveCardY.setStartDelay(aDelay + (111 * 2));
            aMoveCardY.setInterpolator(new AccelerateInterpolator());
            aMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            aMoveCardX.start();
            aMoveCardY.start();

            fCardOriginalX = aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall;
            fCardOriginalY = aPreviousButtonY;

            fButtonNext.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth, aPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth);
            fButtonNext.setButtonOriginalY(aPreviousButtonY);
        } else {
            fButtonPrevious.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge, aPreviousButtonY, aDuration, aDelay + (333 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPrevious.setButtonOriginalX(aPreviousButtonX + aOffsetLarge);
            fButtonPrevious.setButtonOriginalY(aPreviousButtonY);
            fButtonPlayStop.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall, aPreviousButtonY, aDuration, aDelay + (222 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonPlayStop.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall);
            fButtonPlayStop.setButtonOriginalY(aPreviousButtonY);

            ValueAnimator aMoveCardX = ValueAnimator.ofFloat(fCardOriginalX, aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall);
            aMoveCardX.setDuration(aDuration);
            aMoveCardX.setStartDelay(aDelay + (111 * 1));
            aMoveCardX.setInterpolator(new AccelerateInterpolator());
            aMoveCardX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setX((float) animation.getAnimatedValue());
                }
            });

            ValueAnimator aMoveCardY = ValueAnimator.ofFloat(fCardOriginalY, aPreviousButtonY);
            aMoveCardY.setDuration(aDuration);
            aMoveCardY.setStartDelay(aDelay + (111 * 1));
            aMoveCardY.setInterpolator(new AccelerateInterpolator());
            aMoveCardY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fMusicPlayerCard.setY((float) animation.getAnimatedValue());
                }
            });
            aMoveCardX.start();
            aMoveCardY.start();

            fCardOriginalX = aPreviousButtonX + aOffsetLarge + aButtonWidth + aOffsetSmall + aButtonWidth + aOffsetSmall;
            fCardOriginalY = aPreviousButtonY;

            fButtonNext.moveSimpleAnimator(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth, aPreviousButtonY, aDuration, aDelay + (0 * 1), ButtonPosition.fBtnMoveOriginTL, new AccelerateInterpolator());
            fButtonNext.setButtonOriginalX(aPreviousButtonX + aOffsetLarge + aButtonWidth * 2 + 3 * aOffsetSmall + aCardWidth);
            fButtonNext.setButtonOriginalY(aPreviousButtonY);
        }
    }

    //***********************************************************************************************
    public boolean musicPlayerShowing() {
        return fMusicPlayerShowing;
    }

    //***********************************************************************************************
    public void showMusicPlayer(File aMusicFile) {
        fMusicPlayerShowing = true;

        // Buttons are made fully transparent before they become visible, then faded in with a
        // stagger. The card follows at 222 ms, Next after that, and the slider at 333 ms.
        fButtonPrevious.setAlpha(0.f, 0, 0);
        fButtonPlayStop.setAlpha(0.f, 0, 0);
        fButtonPrevious.setVisibility(View.VISIBLE, 0);
        fButtonPlayStop.setVisibility(View.VISIBLE, 0);
        fButtonPrevious.setAlpha(1.f, 0, 333);
        fButtonPlayStop.setAlpha(1.f,111,333);

        // Alpha is zeroed before the card becomes visible, so it does not show at full opacity
        // before its fade.
        fMusicPlayerCard.setAlpha(0.f);
        fMusicPlayerCard.setVisibility(View.VISIBLE);

        ValueAnimator aShowHide = ValueAnimator.ofFloat(0.f, 1.f);
        aShowHide.setDuration(333);
        aShowHide.setStartDelay(222);
        aShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fMusicPlayerCard.setAlpha((float)animation.getAnimatedValue());
            }
        });
        aShowHide.start();

        fButtonNext.setAlpha(0.f, 0, 0);
        fButtonNext.setVisibility(View.VISIBLE, 0);
        fButtonNext.setAlpha(1.f, 333, 333);

        // Must run before showMusicSlider so that fEndValue, fPxPerValue and the title come from
        // the new file when the slider is laid out.
        startPlayingMusicFile(aMusicFile);
        showMusicSlider(333);
    }

    //##############################################################################################
    //## PLAYING MUSIC
    //##############################################################################################
    public void startPlayingMusicFile(File aMusicFile) {
        try {
            if (fMediaPlayer.isPlaying()) {
                fMediaPlayer.stop();
            }

            // reset() returns the player to the Idle state from any state, which setDataSource
            // requires. prepare() is synchronous and blocks the calling thread until the file is
            // ready.
            fMediaPlayer.reset();
            fMediaPlayer.setDataSource(fParentActivity.getApplicationContext(), Uri.fromFile(aMusicFile));
            fMediaPlayer.prepare();

            // Set before the metadata thread starts, so the file name is the title whenever
            // extraction is slow, throws, or finds no title tag.
            fTitle = aMusicFile.getName();

            final File aMediaFile = aMusicFile;

            Thread aThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(aMediaFile.getAbsolutePath());

                        if(Thread.currentThread().isInterrupted()) {
                            mmr.release();
                            return;
                        }

                        // extractMetadata returns null when the file has no title tag; the file name
                        // set above then stays.
                        String aTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        mmr.release();
                        if (aTitle != null) {
                            fTitle = aTitle;
                        }
                    } catch (Exception e) {
                        /*No-op*/
                    }
                }
            });
            aThread.start();

            // Busy-waits at most 33 ms for the metadata thread. If it has not finished, fTitle
            // still holds the file name set above, and that name is what the label shows. The
            // interrupt is only noticed at the check after setDataSource.
            long aStartTime = System.currentTimeMillis();
            while(aThread.isAlive() && System.currentTimeMillis() < aStartTime + 33)
            {
                //Wait up to 33 ms for the metadata title
            }
            aThread.interrupt();

            fCurrentMusicFile = fTitle;
            fStartValue = 0;
            // The duration is in milliseconds, so the slider's value range becomes 0 to duration.
            // The initializeTextValues call below recomputes fPxPerValue for that range.
            fEndValue = fMediaPlayer.getDuration();
            fCurrentValue = 0;

            //Update view
            initializeTextValues(true, true);
            fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_stop);
            fMediaPlayer.start();
            startVisualizer();
        } catch (IOException e) {
            // Only IOException is caught. In that case the labels, the slider range and the button
            // image stay as they were, and playback does not start.
            e.printStackTrace();
        }
    }

    //***********************************************************************************************
    private void startVisualizer() {
        // The detector is created and linked to the player only once. Later calls only resume it,
        // keeping the same listener and peak values.
        if (fBeatDetector==null) {
            fBeatDetector = new BeatDetectorByFrequency();
            fBeatDetector.link(fMediaPlayer);
            fBeatDetector.setOnBeatDetectedListener(new BeatDetectorByFrequency.OnBeatDetectedListener() {
                @Override
                public void onBeatDetectedLow(double power) {
                    if (fMaxBassPower < power) {
                        fMaxBassPower = power;
                    } else {
                        // When power is below the peak, the peak decays toward it by 1/32 of the
                        // gap on each callback. A peak of 100 and power of 36 give a step of -2
                        // and a new peak of 98. The decayed peak stays at or above the power, so
                        // the ratio below lies in (0, 1].
                        double aDecrease = (power - fMaxBassPower) / 32;
                        fMaxBassPower += aDecrease;
                    }
                    // With both peak and power at 0 the ratio is NaN. NaN fails the comparison
                    // below, so the percentage is left unchanged.
                    float aPower = (float)(power / fMaxBassPower);
                    // This listener only raises the percentage. In this class it returns to 0 only
                    // through resetMusicVisualizerPercentages, on pause and stop.
                    if (aPower > fBassPercentage)
                        fBassPercentage = aPower;
                }

                @Override
                public void onBeatDetectedMid(double power) {
                    if (fMaxMidPower < power) {
                        fMaxMidPower = power;
                    } else {
                        double aDecrease = (power - fMaxMidPower) / 32;
                        fMaxMidPower += aDecrease;
                    }
                    float aPower = (float)(power / fMaxMidPower);
                    if (aPower > fMidPercentage)
                        fMidPercentage = aPower;
                }

                @Override
                public void onBeatDetectedHigh(double power) {
                    if (fMaxTreblePower < power) {
                        fMaxTreblePower = power;
                    } else {
                        double aDecrease = (power - fMaxTreblePower) / 32;
                        fMaxTreblePower += aDecrease;
                    }
                    float aPower = (float)(power / fMaxTreblePower);
                    if (aPower > fTreblePercentage)
                        fTreblePercentage = aPower;
                }
            });
        } else {
            fBeatDetector.resume();
        }
    }

    //***********************************************************************************************
    private void resetMusicVisualizerPercentages() {
        fBassPercentage = 0.f;
        fMidPercentage = 0.f;
        fTreblePercentage = 0.f;
    }

    //***********************************************************************************************
    public void hideMusicPlayer() {
        // Stops and resets playback first, then fades the controls out.
        stopPlayingMusicFile();
        fMusicPlayerShowing = false;
        fButtonPrevious.setAlpha(0.f, 0, 333);
        fButtonPlayStop.setAlpha(0.f, 111, 333);
        ValueAnimator aShowHide = ValueAnimator.ofFloat(1.f, 0.f);
        aShowHide.setDuration(333);
        aShowHide.setStartDelay(222);
        aShowHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fMusicPlayerCard.setAlpha((float)animation.getAnimatedValue());
            }
        });
        aShowHide.start();

        fButtonNext.setAlpha(0.f, 333, 333);

        // Runs on the UI thread 666 ms later. By then the card's own fade, 222 ms delay plus 333 ms
        // duration, is over; a show in between keeps the player.
        fMusicPlayerCard.postDelayed(new Runnable() {
            @Override
            public void run() {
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
        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_stop);
        fMediaPlayer.start();

        if (fBeatDetector!=null)
            fBeatDetector.resume();
    }

    //***********************************************************************************************
    public void pauseMusicFile() {
        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_play);
        fMediaPlayer.pause();

        if (fBeatDetector!=null) {
            fBeatDetector.pause();
            // Clears the levels so readers of the percentages see zero instead of the last peak.
            resetMusicVisualizerPercentages();
        }
    }

    //***********************************************************************************************
    public void stopPlayingMusicFile() {
        if (fMediaPlayer.isPlaying())
            fMediaPlayer.stop();

        // Leaves the player in the Idle state. A file must be loaded through startPlayingMusicFile
        // before it can play again.
        fMediaPlayer.reset();

        if (fBeatDetector!=null) {
            fBeatDetector.pause();
            resetMusicVisualizerPercentages();
        }
    }

    //***********************************************************************************************
    int fLastSetSeekPosition = 0;
    /**
     * fLastSetSeekPosition starts at 0, so dragging within the first second of a track does not
     * seek until a request more than 1000 ms away is made.
     */
    private void playerSeekPositionTo(int aNewSeekPosition) {
        // Seeks only when the new position is more than 1000 ms from the last requested seek, so a
        // drag issues at most one seek per second of track covered. After a seek to 5000, a drag
        // to 5800 is skipped and one to 6200 seeks. The comparison is against the last request,
        // not the playback position.
        if (Math.abs(fLastSetSeekPosition - aNewSeekPosition) > 1000) {
            fLastSetSeekPosition = aNewSeekPosition;
            fMediaPlayer.seekTo(aNewSeekPosition);
        }
    }

    //***********************************************************************************************
    private void mediaPlayerQuery() {
        // Skipped while the slider circle is held, so the periodic update does not move the circle
        // away from the finger. ACTION_UP clears the flag.
        if (!fButtonTouched) {
            // Runs on the Timer thread. The view changes are posted to the card so they execute on
            // the UI thread.
            fCurrentValue = fMediaPlayer.getCurrentPosition();

            fMusicPlayerCard.post(new Runnable() {
                public void run() {
                    initializeTextValues(false, false);

                    float aXPos = fCardRadius;
                    float aSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight);
                    aXPos = aXPos + (fPxPerValue * fCurrentValue) + (aSliderCircleWidthHeight / 4);

                    moveControlX(fSliderCircle, aXPos - (aSliderCircleWidthHeight / 2), 0.f, 0.f);

                    int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width );
                    fTextCurrentX = aXPos - aTextWidth / 2;
                    moveControlX(fTextCurrentValue, fTextCurrentX, 0.f, 0.f);

                    redrawSliderLimitTexts(0.f, false);
                }
            });
        }

        // Turns the beat detector back on if its visualizer is disabled while the player is
        // playing.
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
        // Moves the slider to the position read from the player and switches the button back to
        // the play image. It does not stop or reset the player.
        fCurrentValue = fMediaPlayer.getCurrentPosition();

        fMusicPlayerCard.post(new Runnable() {
            public void run() {
                initializeTextValues(false, false);

                float aXPos = fCardRadius;
                float aSliderCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight );
                aXPos = aXPos + (fPxPerValue * fCurrentValue) + (aSliderCircleWidthHeight / 4);

                moveControlX(fSliderCircle, aXPos - (aSliderCircleWidthHeight / 2), 0.f, 0.f);

                int aTextWidth = (int) fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_text_width);
                fTextCurrentX = aXPos - aTextWidth / 2;
                moveControlX(fTextCurrentValue, fTextCurrentX, 0.f, 0.f);

                redrawSliderLimitTexts(0.f, false);
            }
        });

        fButtonPlayStop.setButtonImage(R.drawable.ic_btn_music_player_play);
    }

    //###############################TOUCH EVENTS IN THE CAMERA###################################
    private float fTouchStartX, fTouchStartY;
    private float fTouchMoveOffsetX, fTouchMoveOffsetY;
    private float fTouchStartMoveOffsetX, fTouchStartMoveOffsetY;
    /**
     * True while the slider circle is held. It suspends the periodic slider updates in
     * mediaPlayerQuery.
     */
    private boolean fButtonTouched = false;
    private boolean fButtonMoving = false;

    //***********************************************************************************************
    protected float trueEventX(float aOriginalX){
        // Converts a raw screen x into the camera layout's coordinates. Without that layout the
        // raw value is used unchanged.
        if (fCameraLayout==null){
            return aOriginalX;
        } else {
            int[] aShift = new int[]{0 , 0};
            fCameraLayout.getLocationOnScreen(aShift);
            return (float) (aOriginalX - aShift[0]);
        }
    }

    //***********************************************************************************************
    protected float trueEventY(float aOriginalY){
        if (fCameraLayout==null){
            return aOriginalY;
        } else {
            int[] aShift = new int[]{0 , 0};
            fCameraLayout.getLocationOnScreen(aShift);
            return (float) (aOriginalY - aShift[1]);
        }
    }

    //***********************************************************************************************
    public boolean handleTouchEvent(MotionEvent event) {
        boolean aEventConsumed = false;

        // The buttons get the event first, in this order. The slider is checked only when none of
        // them consumed it.
        if (fButtonPrevious.handleTouchEvent(event)) {
            aEventConsumed = true;
        } else if (fButtonPlayStop.handleTouchEvent(event)) {
            aEventConsumed = true;
        } else if (fButtonNext.handleTouchEvent(event)) {
            aEventConsumed = true;
        } else if (fSliderCircle != null) {
            // ACTION_DOWN never consumes the event, even when it hits the circle.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                fTouchStartX = trueEventX(event.getRawX()) - fCardOriginalX;
                fTouchStartY = trueEventY(event.getRawY()) - fCardOriginalY;

                // The hit test is in card-local coordinates based on fCardOriginalX/Y, so during a
                // move animation it uses the card's target, not its drawn position. Touches
                // exactly on the edge miss because the comparisons are strict. A hit shows both
                // limit labels, marks the circle as held and swaps in the pressed drawable.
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
                    fTouchStartMoveOffsetX = 0.f;
                    fTouchStartMoveOffsetY = 0.f;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (fButtonTouched == true) {
                    float aNewX;
                    float aNewY;

                    aNewX = trueEventX(event.getRawX()) - (fCardOriginalX + fTouchStartX);
                    aNewY = trueEventY(event.getRawY()) - (fCardOriginalY + fTouchStartY);

                    float aCircleWidthHeight = fParentActivity.getResources().getDimension(R.dimen.preference_slider_control_circle_widthHeight );
                    // The draggable span starts at fSliderPathCalcX and is fSliderPathCalcWidth
                    // wide. That is the same width used to compute fPxPerValue, so the two ends
                    // map exactly onto fStartValue and fEndValue. With radius 12 and circle 24 the
                    // span runs from 18 to 282 px.
                    float aLowestTextXPosValue = fSliderPathCalcX;
                    float aHighestTextXPosValue = aLowestTextXPosValue + fSliderPathCalcWidth;

                    //.....................................MOVE MUSIC SLIDER ON X AXIS...........................................................................
                    if (trueEventX(event.getRawX()) - fCardOriginalX < aLowestTextXPosValue) {
                        // Left of the span the circle is pinned at its start and the value clamps
                        // to fStartValue.
                        fSliderCircle.setX(aLowestTextXPosValue - aCircleWidthHeight / 2);

                        int aNewCurrentValue = fStartValue;
                        fTextCurrentValue.setText(milisecondsToTime(aNewCurrentValue));
                        playerSeekPositionTo(aNewCurrentValue);

                        fTextCurrentValue.setX(aLowestTextXPosValue - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = aLowestTextXPosValue - fTextCurrentValue.getWidth() / 2;
                    }
                    else if (trueEventX(event.getRawX()) - fCardOriginalX > aHighestTextXPosValue) {
                        // Right of the span the circle is pinned at its end and the value clamps
                        // to fEndValue.
                        fSliderCircle.setX(aHighestTextXPosValue - aCircleWidthHeight / 2);

                        int aNewCurrentValue = fEndValue;
                        fTextCurrentValue.setText(milisecondsToTime(aNewCurrentValue));
                        playerSeekPositionTo(aNewCurrentValue);

                        fTextCurrentValue.setX(aHighestTextXPosValue - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = aHighestTextXPosValue - fTextCurrentValue.getWidth() / 2;
                    } else if (trueEventX(event.getRawX()) - fCardOriginalX >= aLowestTextXPosValue && trueEventX(event.getRawX()) - fCardOriginalX <= aHighestTextXPosValue) {
                        // Inside the span, the circle and the current-time label are centred under
                        // the finger.
                        fSliderCircle.setX(trueEventX(event.getRawX()) - fCardOriginalX - fSliderCircle.getWidth() / 2);

                        // Maps the touch offset from the path start back to milliseconds. With
                        // fPxPerValue at 0.00132 px per ms, an offset of 132 px gives 0 +
                        // round(132 / 0.00132) = 100000 ms.
                        int aNewCurrentValue = (fStartValue + Math.round((trueEventX(event.getRawX()) - fCardOriginalX - aLowestTextXPosValue) / fPxPerValue));
                        fTextCurrentValue.setText(milisecondsToTime(aNewCurrentValue));
                        playerSeekPositionTo(aNewCurrentValue);

                        fTextCurrentValue.setX(trueEventX(event.getRawX()) - fCardOriginalX - fTextCurrentValue.getWidth() / 2);
                        fTextCurrentX = trueEventX(event.getRawX()) - fCardOriginalX - fTextCurrentValue.getWidth() / 2;
                    }
                    //.........................................................................................................................................

                    aEventConsumed = true;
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

                    fSliderCircle.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_slider_circle));

                    aEventConsumed = true;
                } else {
                    //No-op
                }
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    /*No-op*/
            }
        }
        return aEventConsumed;
    }

    //***********************************************************************************************
    public void onStop() {
        // A player whose activity is going away polls and plays no more
        if (fParentActivity.isFinishing() || fParentActivity.isChangingConfigurations()) {
            fMediaPlayerQuery.cancel();
            fMediaPlayer.release();
        }
    }
}
