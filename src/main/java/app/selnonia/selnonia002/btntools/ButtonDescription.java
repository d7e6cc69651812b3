/*
 * Shows a two-line hint card, a caption over a details line, inside the activity's
 * layout_main_camera view, and fades it out on its own. The constructor builds the card hidden.
 * showDescription sets the text, widens the card to the wider line, slides it to the current left
 * offset and makes it visible. It also arms a delayed fade-out whose end hides the card. One
 * fade-out animator is shared by every show, so a new show cancels a pending fade and restarts it.
 */
package app.selnonia.selnonia002.btntools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.selnonia.selnonia002.R;

/**
 * The card drawn on screen is fDescriptionCard, which the constructor builds and adds; this object
 * holds it, its text views and its animators.
 */
public class ButtonDescription extends CardView {
    CardView                fDescriptionCard;
    ConstraintLayout   fDescriptionLayout;
    TextView                fCaption;
    TextView                fDetails;
    /**
     * The dp16 dimension in pixels: the card's starting X and the target that
     * resetDescriptionLeftOffset restores.
     */
    private int   fDefaultLeftOffset;
    private int   fDescriptionLeftOffset;
    /**
     * Target of the last slide started, compared with fDescriptionLeftOffset so that an unchanged
     * target starts no slide.
     */
    private int   fCurrentLeftOffset;
    Activity fParentActivity;
    ValueAnimator           fAlphaValueAnimator;
    /**
     * Set by each showDescription and reset to 0 by each polite show, which lets the next polite
     * call through.
     */
    private long fLastDescriptionShowedAt = 0;

    public ButtonDescription(Activity activity) {
        super(activity.getApplicationContext());
        fParentActivity = activity;
        fAlphaValueAnimator = new ValueAnimator();
        fDescriptionCard = new CardView(fParentActivity.getApplicationContext());
        fDescriptionLayout = new ConstraintLayout(fParentActivity.getApplicationContext());
        fCaption = new TextView(fParentActivity.getApplicationContext());
        fDetails = new TextView(fParentActivity.getApplicationContext());

        // The activity's content must hold a ConstraintLayout with this id; if findViewById
        // returns null, addView throws.
        ConstraintLayout layout = fParentActivity.findViewById(R.id.layout_main_camera);
        layout.addView(fDescriptionCard);
        fDescriptionCard.addView(fDescriptionLayout);
        fDescriptionLayout.addView(fCaption);
        fDescriptionLayout.addView(fDetails);

        fDescriptionCard.setVisibility(View.INVISIBLE);

        // The cast relies on addView having already given the card its parent's ConstraintLayout
        // params; before that the view has no params to read.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)fDescriptionCard.getLayoutParams();
        // Starts square. showDescription recomputes the width from the text each time.
        params.width = (int) fParentActivity.getResources().getDimension(R.dimen.button_description_height);
        params.height = (int) fParentActivity.getResources().getDimension(R.dimen.button_description_height);
        fDescriptionCard.setLayoutParams(params);
        // The starting X equals fDefaultLeftOffset, so the first slide starts from where the card
        // already is.
        fDescriptionCard.setX(fParentActivity.getResources().getDimension(R.dimen.dp16));
        fDescriptionCard.setY(fParentActivity.getResources().getDimension(R.dimen.dp16));
        fDescriptionCard.setRadius(fParentActivity.getResources().getDimension(R.dimen.button_description_radius));
        fDescriptionCard.setCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
        fDescriptionCard.setMaxCardElevation(fParentActivity.getResources().getDimension(R.dimen.dp4));
        fDefaultLeftOffset = (int)fParentActivity.getResources().getDimension(R.dimen.dp16);
        fDescriptionLeftOffset = fDefaultLeftOffset;
        fCurrentLeftOffset = fDefaultLeftOffset;

        // CardView is a FrameLayout, so its new child carries FrameLayout params.
        FrameLayout.LayoutParams descriptionLayoutParams = (FrameLayout.LayoutParams)fDescriptionLayout.getLayoutParams();
        descriptionLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        descriptionLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        fDescriptionLayout.setLayoutParams(descriptionLayoutParams);

        ConstraintLayout.LayoutParams captionLayoutParams = (ConstraintLayout.LayoutParams)fCaption.getLayoutParams();
        captionLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Each line is one corner radius tall; the caption hangs from the top and the details sit
        // on the bottom.
        captionLayoutParams.height = (int)fParentActivity.getResources().getDimension(R.dimen.button_description_radius);
        // A left margin of one corner radius keeps the text clear of the rounded corner.
        captionLayoutParams.leftMargin = (int)fParentActivity.getResources().getDimension(R.dimen.button_description_radius);
        captionLayoutParams.topMargin = (int)fParentActivity.getResources().getDimension(R.dimen.description_caption_topMargin);
        captionLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        captionLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        fCaption.setLayoutParams(captionLayoutParams);

        Typeface tf = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular);
        fCaption.setTypeface(tf);
        fCaption.setMaxLines(1);
        fCaption.setGravity(Gravity.BOTTOM);
        // getDimensionPixelSize already returns pixels, so the size is set in PX to avoid scaling
        // it twice.
        fCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.description_caption_font));
        fCaption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));

        ConstraintLayout.LayoutParams detailsLayoutParams = (ConstraintLayout.LayoutParams)fDetails.getLayoutParams();
        detailsLayoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        detailsLayoutParams.height = (int)fParentActivity.getResources().getDimension(R.dimen.button_description_radius);
        detailsLayoutParams.leftMargin = (int)fParentActivity.getResources().getDimension(R.dimen.button_description_radius);
        detailsLayoutParams.topMargin = 0;
        detailsLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        detailsLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        fDetails.setLayoutParams(detailsLayoutParams);

        tf = ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light);
        fDetails.setTypeface(tf);
        fDetails.setMaxLines(1);
        fDetails.setGravity(Gravity.TOP);
        fDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.description_details_font));
        fDetails.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
    }

    public void showDescription(String caption, String details) {
        fCaption.setText(caption);
        // measure(0, 0) passes unspecified specs, so the measured width is the text's natural
        // single-line width, even before layout.
        fCaption.measure(0,0);
        float captionWidth = fCaption.getMeasuredWidth();
        fDetails.setText(details);
        fDetails.measure(0,0);
        float detailsWidth = fDetails.getMeasuredWidth();

        float cardWidth = captionWidth > detailsWidth ? captionWidth : detailsWidth;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)fDescriptionCard.getLayoutParams();
        // The card's laid-out height is added as room around the text: a caption of 120 px,
        // details of 90 px and a height of 48 px give 168. Before the card's first layout,
        // getHeight is 0.
        params.width = (int)(cardWidth + fDescriptionCard.getHeight());
        fDescriptionCard.setLayoutParams(params);

        animateDescriptionToOffset();

        // isStarted is also true during the 2000 ms start delay, so a new show within about 3 s
        // cancels that fade instead of fading in. Cancelling runs the old end listener, which
        // hides the card; the card is made visible again below.
        if (fAlphaValueAnimator.isStarted()) {
            fAlphaValueAnimator.cancel();
        } else  {
            // short fade-in, separate from the delayed fade-out animator
            ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            fadeInAnimator.setDuration(111);
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float)(animation.getAnimatedValue());
                    fDescriptionCard.setAlpha(value);
                }
            });

            fadeInAnimator.start();
        }

        // The listeners of the last show go, so that they don't pile up on the shared animator
        fAlphaValueAnimator.removeAllUpdateListeners();
        fAlphaValueAnimator.removeAllListeners();
        // Fade from full to transparent over 1000 ms after a 2000 ms wait, so an untouched card
        // shows for about 3 s.
        fAlphaValueAnimator.setFloatValues(1f, 0f);
        fAlphaValueAnimator.setDuration(1000);
        fAlphaValueAnimator.setStartDelay(2000);
        fAlphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)(animation.getAnimatedValue());
                fDescriptionCard.setAlpha(value);
            }
        });
        fAlphaValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fDescriptionCard.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // This must come after the cancel above, whose end listener would otherwise leave the card
        // hidden. Alpha is reset in case a fade was cut partway.
        fDescriptionCard.setVisibility(View.VISIBLE);
        fDescriptionCard.setAlpha(1);
        fAlphaValueAnimator.start();
        fLastDescriptionShowedAt = System.currentTimeMillis();
    }

    public void showPoliteDescription(String caption, String details) {
        // Skipped if showDescription ran in the last 1000 ms. Resetting the timestamp to 0
        // afterwards means one polite call never blocks the next.
        if ((System.currentTimeMillis() - fLastDescriptionShowedAt) > 1000) {
            // While the field is 0, the difference is the whole clock time, so the first polite
            // call passes, and so does any polite call that follows a polite show.
            showDescription(caption, details);
            fLastDescriptionShowedAt = 0;
        }
    }

    public void hideDescription() {
        // This only hides the view; a pending fade-out keeps running and hides the card again when
        // it ends.
        fDescriptionCard.setVisibility(View.INVISIBLE);
    }

    public void setDescriptionLeftOffset(int leftOffset) {
        fDescriptionLeftOffset = leftOffset;
        animateDescriptionToOffset();
    }

    public void resetDescriptionLeftOffset() {
        fDescriptionLeftOffset = fDefaultLeftOffset;
        animateDescriptionToOffset();
    }

    /**
     * Starts a 333 ms slide of the card's X from the last target to the new one.
     */
    private void animateDescriptionToOffset() {
        if (fCurrentLeftOffset != fDescriptionLeftOffset) {
            ValueAnimator animator = ValueAnimator.ofInt(fCurrentLeftOffset, fDescriptionLeftOffset);
            animator.setDuration(333);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int leftOffset = (Integer) animation.getAnimatedValue();
                    fDescriptionCard.setX(leftOffset);
                }
            });
            animator.start();
            // The target is recorded at once, not when the slide ends, so a later slide starts
            // from this target.
            fCurrentLeftOffset = fDescriptionLeftOffset;
        }
    }


}
