package app.selnonia.selnonia002.musictools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

import java.io.File;
import java.util.ArrayList;

/**
 * Class serving as a browser for Music Files
 *
 */
public class SelnoNiaMusicBrowser
{
    /**
     * Listing of music files shown in the browser
     */
    public ArrayList<File> fFileList;

    /**
     * Reference to parent activity
     */
    private Activity fParentActivity;

    /**
     * Id of the view the browser card's left edge is constrained to
     */
    private int fParentID;

    /**
     * Backing dialog card for layout containing all the music files
     */
    public CardView fMusicBrowserCard;

    /**
     * X for the music browser card in pixels
     */
    public float fBrowserCardX;

    /**
     * Y for the music browser card in pixels
     */
    public float fBrowserCardY;

    /**
     * Width for the music browser card in pixels
     */
    public float fBrowserCardWidth;

    /**
     * Height for the music browser card in pixels
     */
    public float fBrowserCardHeight;

    /**
     * Layout for the whole music browser
     */
    private ConstraintLayout fMusicBrowserLayout;

    /**
     * Scrollview holding the music file entries
     */
    private ScrollView fMusicBrowserScroll;

    /**
     * Layout for the scrolled part of the browser
     */
    private ConstraintLayout fMusicBrowserScrollLayout;

    /**
     * Temp variable for whether the music was playing for onResume and onPause events
     */
    private boolean fWasMusicPlaying = false;

    /**
     *  Currently selected music file
     */
    public File fCurrentlySelectedMusicFile = null;

    /**
     * Index of currently selected music file
     */
    public int fCurrentlySelectedMusicFileIndex = -1;

    /**
     * Scroll Y position for the music browser that brings the currently selected music file into view
     */
    public int fCurrentlySelectedMusicFileScrollY = 0;

    /**
     * Dimensions of the device's display
     */
    private Point fDisplaySize;

    /**
     * Text views for individual captions for the listed items in the music browser, for use to convey the music file's major name
     */
    private TextView[] fCaptions;

    /**
     * Text views for the artists of individual files
     */
    private TextView[] fDetails;

    /**
     * Horizontal dividers in-between music file entries
     */
    private View[] fSeparators;

    /**
     * Title of the currently verified/ing music file
     */
    private String fTitle;

    /**
     * Author of the currently verified/ing music file
     */
    private String fArtist;

    /**
     * Temp variable used to obtain the average size of the options
     */
    private long fAverageOptionSize = 0;

    /**
     * Temp variable keeping reference to the last View added to the layout
     */
    private View fLastViewAdded = null;

    /**
     * Time of the last user touch on the music browser scroller
     */
    long fLastUserScrollTime = 0;

    /**
     * Music player playing the selected music files
     */
    public SelnoNiaMusicPlayer fMusicPlayer;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY AND CARD HANDLING
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Class constructor
     *
     * @param activity Parent activity
     */
    public SelnoNiaMusicBrowser(Activity activity)
    {
        fParentActivity = activity;

        // The views must be looked up first, because the initialize methods below read them.
        // initializeBrowserCard must run before the list is built, since the entry widths come
        // from fBrowserCardWidth.
        fMusicBrowserCard = fParentActivity.findViewById(R.id.cv_music_browser);
        fMusicBrowserLayout = fParentActivity.findViewById(R.id.cv_music_browser_layout);
        fMusicBrowserScroll = fParentActivity.findViewById(R.id.cv_music_browser_scroll);
        fMusicBrowserScrollLayout = fParentActivity.findViewById(R.id.cv_music_browser_scroll_layout);

        initializeBrowserCard();
        initializeScrollView();
        initializeDisplay();

        buildMusicFileList();
    }

    /**
     * Method to initialize the music browser card
     */
    private void initializeBrowserCard()
    {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)fMusicBrowserCard.getLayoutParams();
        params.width = (int)fParentActivity.getResources().getDimension(R.dimen.music_browser_card_width);
        params.height = (int)fParentActivity.getResources().getDimension(R.dimen.music_browser_card_height);
        fParentID = params.leftToLeft;
        fMusicBrowserCard.setLayoutParams(params);
        fMusicBrowserCard.setRadius(fParentActivity.getResources().getDimension(R.dimen.music_browser_card_radius));

        fBrowserCardX = 0;
        fBrowserCardY = 0;
        // These match the size just written into the layout params. adjustBrowserSize takes its
        // deltas from these fields.
        fBrowserCardWidth = fParentActivity.getResources().getDimension(R.dimen.music_browser_card_width);
        fBrowserCardHeight = fParentActivity.getResources().getDimension(R.dimen.music_browser_card_height);
    }

    /**
     * Method to initialize the scrollview
     */
    private void initializeScrollView()
    {
        fMusicBrowserScroll.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch is stamped so that automaticScrollY can leave the scroll alone while
                // the user is using it. Returning false lets the ScrollView still handle the
                // touch.
                fLastUserScrollTime = System.currentTimeMillis();
                return false;
            }
        });
    }

    /**
     * Method to abstract the initialization of display variables
     */
    private void initializeDisplay()
    {
        Display display = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        display.getSize(fDisplaySize);
    }

    /**
     * Method synchronized to onResume of the parent activity to correctly pause/resume code associated with the music file
     */
    public void onResume()
    {
        if (fMusicPlayer != null)
        {
            // Only resume music that was playing when the activity paused, so music the user had
            // stopped stays stopped.
            if (fWasMusicPlaying)
            {
                fMusicPlayer.resumeMusicFile();
            }
        }
    }

    /**
     * Method synchronized to onPause of the parent activity to correctly suspend code associated with the music file
     */
    public void onPause()
    {
        if (fMusicPlayer != null)
        {
            // Capture the state before pausing, because after pauseMusicFile the player no longer
            // reports playing.
            fWasMusicPlaying = fMusicPlayer.fMediaPlayer.isPlaying();
            if (fMusicPlayer.fMediaPlayer.isPlaying())
            {
                fMusicPlayer.pauseMusicFile();
            }
        }
    }

    /**
     * Function synchronized with the parent activity's onStop. Forwards onStop to the music player if there is one
     */
    public void onStop()
    {
        if (fMusicPlayer != null)
        {
            fMusicPlayer.onStop();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // BROWSER ANIMATION
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Method to determine whether the browser card is shown or not
     *
     * @return Whether the browser card is shown or not
     */
    public boolean getBrowserCardShowing()
    {
        // INVISIBLE and GONE both count as not showing. Because setBrowserVisibility may be
        // delayed, this can still be false just after showBrowser returns.
        return fMusicBrowserCard.getVisibility() == View.VISIBLE;
    }

    /**
     * Function to set the browser card's visibility, delayed by the tick delay if one is given
     *
     * @param visibility Visibility to set
     * @param tickDelay Tick delay to use
     */
    public void setBrowserVisibility(final int visibility, float tickDelay)
    {
        if (tickDelay > 0)
        {
            // With a delay, a zero-length animator with a start delay defers the visibility
            // change. Its update listener fires once when the delay has passed. The delay is
            // truncated to whole milliseconds.
            ValueAnimator tickAnimator = ValueAnimator.ofInt(0, 0);
            tickAnimator.setDuration(0);
            tickAnimator.setStartDelay((int)(tickDelay));
            tickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    fMusicBrowserCard.setVisibility(visibility);
                }
            });
            tickAnimator.start();
        }
        else
        {
            fMusicBrowserCard.setVisibility(visibility);
        }
    }

    /**
     * Function changes the music browser card to the desired dimensions
     *
     * @param x X to set
     * @param y Y to set
     * @param width Width to set
     * @param height Height to set
     * @param duration Amount of time the animation takes
     * @param tickDelay Tick delay to use
     */
    public void adjustBrowserSize(final float x, final float y, final float width, final float height, final float duration, final float tickDelay)
    {
        // Each delta is old minus new, so the card sits at its old bounds when the animated value
        // is 0 and at the new bounds when it reaches 1. Example: old x 0, new x 100 gives -100; at
        // 0.5 the left edge is 100 + (-100 × 0.5) = 50.
        final float changeCardX = fBrowserCardX - x;
        final float changeCardY = fBrowserCardY - y;
        final float changeCardWidth = fBrowserCardWidth - width;
        final float changeCardHeight = fBrowserCardHeight - height;

        ValueAnimator whooshAnimator = ValueAnimator.ofFloat(0f, 1f);
        whooshAnimator.setDuration((int)duration);
        whooshAnimator.setStartDelay((int)tickDelay);
        whooshAnimator.setInterpolator(new FastOutSlowInInterpolator());
        whooshAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float diffX = changeCardX * (1f - (float)animation.getAnimatedValue());
                float diffY = changeCardY * (1f - (float)animation.getAnimatedValue());
                float diffWidth = changeCardWidth * (1f - (float)animation.getAnimatedValue());
                float diffHeight = changeCardHeight * (1f - (float)animation.getAnimatedValue());
                // layout() moves the card straight away for each frame without a layout pass. The
                // next layout pass would undo this, which is why onAnimationEnd writes the final
                // bounds into the layout params.
                fMusicBrowserCard.layout((int)(x + diffX), (int)(y + diffY), (int)(x + diffX + width + diffWidth), (int)(y + diffY + height + diffHeight));
            }
        });
        whooshAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)fMusicBrowserCard.getLayoutParams();
                params.width = (int)width;
                params.height = (int)height;
                params.leftMargin = (int)x;
                params.topMargin = (int)y;
                // The right and bottom margins are measured from the display edges in pixels.
                // Example: a 1080 px wide display, x 100 and width 800 give a right margin of 180.
                params.rightMargin = (int)(fDisplaySize.x - x - width);
                params.bottomMargin = (int)(fDisplaySize.y - y - height);
                fMusicBrowserCard.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        // The fields take the target bounds at once, before the animation runs. A second call made
        // during the delay or animation of the first (showBrowser makes two) measures its deltas
        // from this target, not from where the card is drawn.
        fBrowserCardX = x;
        fBrowserCardY = y;
        fBrowserCardWidth = width;
        fBrowserCardHeight = height;

        whooshAnimator.start();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // BROWSER SHOW/HIDE
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Method to show the music browser card
     */
    public void showBrowser(float x, float y, float width, float height, float duration, float tickDelay)
    {
        //Determine if the browser card is showing, if not what its animated starting coordinates will look like
        if (!getBrowserCardShowing())
        {
            // A hidden card first snaps, with duration 0, to a zero-height strip along the bottom
            // edge of the target rectangle. The next call, 33 ms later, then grows it upward into
            // the full rectangle.
            adjustBrowserSize(x, y + height, width, 0, 0, tickDelay);
        }

        //Move the card to its desired dimensions
        adjustBrowserSize(x, y, width, height, duration, tickDelay + 33);

        //Make the card visibible (actually appear on screen)
        setBrowserVisibility(View.VISIBLE, tickDelay + 33);

        //Fade in the music file entries
        populateFiles(tickDelay + duration, 33);
    }

    /**
     * Method used to also have the browser shrink down to nothing as well as put the browser card into the invisible state
     *
     * @param x X to set
     * @param y Y to set
     * @param width Width to set
     * @param height Height to set
     * @param duration Amount of time the animation takes
     * @param tickDelay Tick delay to use
     */
    public void hideBrowser(float x, float y, float width, float height, float duration, float tickDelay)
    {
        adjustBrowserSize(x, y, width, height, duration, tickDelay);
        // The card turns invisible only once the shrink animation has finished.
        setBrowserVisibility(View.INVISIBLE, tickDelay + duration);

        // This runs right away, so the entries go transparent and the scroll resets as soon as
        // hiding begins.
        clearBrowser();
    }

    /**
     * Method to clear the browser as part of the dialog closing process
     */
    public void clearBrowser()
    {
        if (fFileList != null)
        {
            for (int i = 0; i < fFileList.size(); ++i)
            {
                fCaptions[i].setAlpha(0f);
                fDetails[i].setAlpha(0f);

                if (fSeparators != null)
                {
                    if (i != fFileList.size() - 1)
                    {
                        fSeparators[i].setAlpha(0f);
                    }
                }
            }
            fMusicBrowserScroll.scrollTo(0, 0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // POPULATION AND EVENT HANDLING
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Function handling proper housekeeping
     *
     * @param musicFile Music file to store
     * @param musicFileIndex Index of the music file stored
     * @param scrollY Y to scroll to
     */
    private void setNewSelectedMusicFile(File musicFile, int musicFileIndex, int scrollY)
    {
        fCurrentlySelectedMusicFile = musicFile;
        fCurrentlySelectedMusicFileIndex = musicFileIndex;
        // For index 0 or 1 the list scrolls to the top. Otherwise it scrolls to the top of the
        // details line two entries above, so those two stay visible.
        if (fCurrentlySelectedMusicFileIndex > 1)
        {
            //Scroll so that the entries two above the selected music file stay in view
            fCurrentlySelectedMusicFileScrollY = (int)fDetails[fCurrentlySelectedMusicFileIndex - 2].getY();
        }
        else
        {
            fCurrentlySelectedMusicFileScrollY = 0;
        }
    }

    /**
     * Method to take over the global music file list and build the browser entries for it
     */
    public void buildMusicFileList()
    {
        // This takes the same list object as MemoryGlobal.fMusicFileList.
        fFileList = MemoryGlobal.fMusicFileList;
        // The entries are built later through the scroll layout's message queue. Until then
        // fCaptions, fDetails and fSeparators are still null.
        fMusicBrowserScrollLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                buildMusicList();
            }
        });
    }

    /**
     * Method to fade in the music file entries one after another
     *
     * @param tickDelay Tick delay to use
     * @param perOptionDelay Amount of time each option takes before the next one, purely for UI effect
     * @return Delay that will have passed by the time all the animations are complete
     */
    public float populateFiles(final float tickDelay, float perOptionDelay)
    {
        // With no list, or an empty one, there is nothing to animate, and the delay is returned
        // unchanged.
        if (fFileList == null || fFileList.isEmpty())
        {
            return tickDelay;
        }

        for (int i = 0; i < fFileList.size(); ++i)
        {
            if (fSeparators != null)
            {
                if (i != fFileList.size() - 1)
                {
                    //Animate the separators
                    ValueAnimator separatorAnimator = ValueAnimator.ofFloat(0f, 1f);
                    separatorAnimator.setDuration(333);
                    // The fades are staggered by perOptionDelay per entry. Example: tickDelay 500
                    // and perOptionDelay 33 start entry 3 at 599 ms.
                    separatorAnimator.setStartDelay((int)(tickDelay + perOptionDelay * i));
                    final int controlIndex = i;
                    separatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            fSeparators[controlIndex].setAlpha((float)animation.getAnimatedValue());
                        }
                    });
                    separatorAnimator.start();
                }
            }

            //Animate the captions and details
            ValueAnimator optionAnimator = ValueAnimator.ofFloat(0f, 1f);
            optionAnimator.setDuration(333);
            optionAnimator.setStartDelay((int)(tickDelay + perOptionDelay * i));
            final int controlIndex = i;
            optionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    fCaptions[controlIndex].setAlpha((float)animation.getAnimatedValue());
                    fDetails[controlIndex].setAlpha((float)animation.getAnimatedValue());
                }
            });
            optionAnimator.start();
        }

        ///Average size of options
        long averageOptionSize = fAverageOptionSize / fFileList.size();

        //If there is a playing music file, the browser will have the music file shown, else it will have the music browser at the top
        final int scrollTo = fCurrentlySelectedMusicFileScrollY;
        // The scroll starts 333 ms in and takes a further perOptionDelay for each whole entry
        // scrolled past. Example: scrollTo 600, average 150 and perOptionDelay 33 give 4 × 33 +
        // 333 = 465 ms.
        browserScrollY(scrollTo, 333, (int)((scrollTo / averageOptionSize) * perOptionDelay) + 333);

        //Return the delay that will have passed by the time all the animations are complete
        return tickDelay + 333 + fFileList.size() * perOptionDelay;
    }

    /**
     * Method to build the music list as part of the dialogue opening process
     */
    public void buildMusicList()
    {
        if (fFileList == null)
        {
            return;
        }

        // There is one caption and one details line per file but only size - 1 separators.
        // fSeparators is null for zero or one file, and every loop over it skips the last index.
        fCaptions = new TextView[fFileList.size()];
        fDetails = new TextView[fFileList.size()];
        if (fFileList.size() > 1)
        {
            fSeparators = new View[fFileList.size() - 1];
        }
        else
        {
            fSeparators = null;
        }

        for (int i = 0 ; i < fFileList.size() ; ++i)
        {
            // The defaults for this entry, before its metadata thread gets a chance to replace
            // them; a thread that comes late writes only into its own entry's names.
            final String[] lNames = {fFileList.get(i).getName(), "Unknown artist"};

            final int fileIndex = i;

            //Background
            Thread nameThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        metaRetriever.setDataSource(fFileList.get(fileIndex).getAbsolutePath());
                        // setDataSource is the slow step. If the wait below has already timed out
                        // and interrupted this thread, it returns here without writing the names.
                        if (Thread.currentThread().isInterrupted())
                        {
                            metaRetriever.release();
                            return;
                        }
                        String lTitle = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        if (lTitle != null)
                        {
                            lNames[0] = lTitle;
                        }
                        String lArtist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        metaRetriever.release();
                        if (lArtist != null)
                        {
                            lNames[1] = lArtist;
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
            nameThread.start();

            //Do allow this thread to execute for only 1/30th of a second, if under a 30th of a second it will be delivered
            long thenMs = System.currentTimeMillis();
            // 1000 / 30 is integer division, so the wait is at most 33 ms per entry. If the
            // metadata has not arrived by then, the defaults set at the top of the loop are used.
            while (nameThread.isAlive() && System.currentTimeMillis() < thenMs + (1000 / 30))
            {
            }
            // Interrupting only sets the flag. It takes effect at the isInterrupted check inside
            // the thread, not during setDataSource.
            nameThread.interrupt();
            fTitle = lNames[0];
            fArtist = lNames[1];

            //Setup the generic text view bits, turn it into a selectable button
            TextView caption = new TextView(fParentActivity.getApplicationContext());
            TextView details = new TextView(fParentActivity.getApplicationContext());

            // Adding the view without params gives it the parent's default
            // ConstraintLayout.LayoutParams. The casts to ConstraintLayout.LayoutParams below rely
            // on this.
            fMusicBrowserScrollLayout.addView(caption);
            fMusicBrowserScrollLayout.addView(details);

            fCaptions[i] = caption;
            fDetails[i] = details;

            caption.setText(fTitle);
            ConstraintLayout.LayoutParams captionParams = (ConstraintLayout.LayoutParams)caption.getLayoutParams();
            captionParams.width = (int)(fBrowserCardWidth - fParentActivity.getResources().getDimension(R.dimen.music_browser_card_radius) * 2);
            //The first caption is only as tall as its font, the others get the full caption height
            if (i == 0)
            {
                // height - (height - font) reduces to the font size. Example: a 48 px caption
                // height with a 20 px font gives 20.
                captionParams.height = (int)(fParentActivity.getResources().getDimension(R.dimen.music_browser_caption_height) -
                        (fParentActivity.getResources().getDimension(R.dimen.music_browser_caption_height) - fParentActivity.getResources().getDimension(R.dimen.music_browser_caption_font)));
            }
            else
            {
                captionParams.height = (int)(fParentActivity.getResources().getDimension(R.dimen.music_browser_caption_height));
            }
            // This adds to the running sum that populateFiles divides into an average entry
            // height.
            fAverageOptionSize += captionParams.height;
            captionParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            if (i == 0)
            {
                captionParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            else
            {
                if (fLastViewAdded != null)
                {
                    captionParams.topToBottom = fLastViewAdded.getId();
                }
            }
            caption.setLayoutParams(captionParams);
            caption.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_regular));
            caption.setSingleLine(true);
            // A repeat limit of -1 makes the marquee repeat forever. A TextView marquee only
            // scrolls while the view is selected, which doOnFileSelected and doOnFileLongPress
            // toggle.
            caption.setMarqueeRepeatLimit(-1);
            caption.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            caption.setGravity(Gravity.BOTTOM);

            caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.music_browser_caption_font));
            caption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
            caption.setAlpha(0f);
            // The id must be set before the details line below anchors to it with topToBottom. The
            // same order applies to the details id and the separator.
            caption.setId(View.generateViewId());

            // An entry that is already selected when the list is built gets the highlight color.
            if (i == fCurrentlySelectedMusicFileIndex)
            {
                caption.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
            }
            final int controlIndex = i;
            caption.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doOnFileSelected(fFileList.get(controlIndex), controlIndex);
                }
            });
            caption.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View e)
                {
                    doOnFileLongPress(controlIndex);
                    // Returning false leaves the long press unconsumed, so releasing the touch
                    // still delivers the click as well.
                    return false;
                }
            });

            //Bits for the details
            details.setText(fArtist);
            ConstraintLayout.LayoutParams detailsParams = (ConstraintLayout.LayoutParams)details.getLayoutParams();
            detailsParams.width = (int)(fBrowserCardWidth - fParentActivity.getResources().getDimension(R.dimen.music_browser_card_radius) * 2);
            detailsParams.height = (int)fParentActivity.getResources().getDimension(R.dimen.music_browser_details_height);
            fAverageOptionSize += detailsParams.height;
            detailsParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            detailsParams.topToBottom = caption.getId();
            details.setLayoutParams(detailsParams);
            details.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light));
            details.setGravity(Gravity.TOP);
            details.setSingleLine(true);

            details.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.music_browser_details_font));
            details.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
            details.setAlpha(0f);
            details.setId(View.generateViewId());

            if (i == fCurrentlySelectedMusicFileIndex)
            {
                details.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
            }
            details.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doOnFileSelected(fFileList.get(controlIndex), controlIndex);
                }
            });
            details.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View e)
                {
                    doOnFileLongPress(controlIndex);
                    return false;
                }
            });

            //If not the last one, setup a divider
            View lastViewAddeded = details;
            if (i != fFileList.size() - 1)
            {
                View separator = new View(fParentActivity.getApplicationContext());
                fMusicBrowserScrollLayout.addView(separator);

                fSeparators[i] = separator;

                ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams)separator.getLayoutParams();
                separatorParams.width = (int)(fBrowserCardWidth - fParentActivity.getResources().getDimension(R.dimen.music_browser_card_radius) * 2);
                // Separators are 1 px tall and count toward the average entry height.
                separatorParams.height = 1;
                fAverageOptionSize += separatorParams.height;
                separatorParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                separatorParams.topToBottom = details.getId();
                separator.setLayoutParams(separatorParams);

                separator.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_separator));
                separator.setId(View.generateViewId());

                lastViewAddeded = separator;
            }

            // The next caption is chained below this view: the separator when there is one,
            // otherwise the details line.
            fLastViewAdded = lastViewAddeded;
        }
    }

    /**
     * Method to animate the scroll position of the music browser
     *
     * @param y Y to scroll to
     * @param delay Delay to use
     * @param duration Duration to use
     */
    public void browserScrollY(int y, int delay, int duration)
    {
        // With a single value the animator runs from the current scrollY to y.
        ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(fMusicBrowserScroll, "scrollY", y);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setStartDelay(delay);
        scrollAnimator.start();
    }

    /**
     * Method to handle automatic scrolling of the music browser, only done when the user didnt touch the scroll for a set amount of time
     *
     * @param y Y to scroll to
     * @param delay Delay to use
     * @param duration Duration to use
     */
    private void automaticScrollY(int y, int delay, int duration)
    {
        // An automatic scroll is made only if the user has not touched the list for 3333 ms.
        if (System.currentTimeMillis() - fLastUserScrollTime > 3333)
        {
            browserScrollY(y, delay, duration);
        }
    }

    /**
     * Function to handle on music file selected
     *
     * @param musicFile Music file selected
     * @param musicFileIndex Index of music file selected
     */
    private void doOnFileSelected(File musicFile, int musicFileIndex)
    {
        try
        {
            // Probe the file with a throwaway player before any selection state changes. If it
            // cannot be opened, prepared or started, the exception reaches the catch below, which
            // shows a toast and leaves the selection as it was.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try
            {
                //Test
                mediaPlayer.setDataSource(fParentActivity.getApplicationContext(), Uri.fromFile(musicFile));
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.stop();
            }
            finally
            {
                // The probe player is released whether or not the probe succeeded.
                mediaPlayer.release();
            }

            //Revert the previously selected entry to the normal caption and details colors
            if (fCurrentlySelectedMusicFileIndex != -1)
            {
                fCaptions[fCurrentlySelectedMusicFileIndex].setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption));
                fCaptions[fCurrentlySelectedMusicFileIndex].setSelected(false);
                fDetails[fCurrentlySelectedMusicFileIndex].setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_details));
            }

            //Do bits related with handling the swapping out of currently selected music files
            if (fCurrentlySelectedMusicFileIndex != musicFileIndex)
            {
                //Track new selected music file
                setNewSelectedMusicFile(musicFile, musicFileIndex, fMusicBrowserScroll.getScrollY());

                //Set the newly selected preference to be backed by selected text as well as selected details color
                fCaptions[musicFileIndex].setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
                fCaptions[musicFileIndex].setSelected(true);
                fDetails[musicFileIndex].setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));

                //Transmit the proper information down to the music player
                playSelectedMusicFile();
            }
            //Do bits related with handling the deselected music file. Basically if the preference was selected so the user unselected it
            else
            {
                //Stop playing the music file
                stopPlayingMusicFile();
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(fParentActivity.getApplicationContext(), "The selected music file is invalid.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to mark the long pressed caption as selected, unselecting the others except the playing one
     *
     * @param musicFileIndex Index of music file selected
     */
    private void doOnFileLongPress(int musicFileIndex)
    {
        //Deselect any other selected captions
        for (int i = 0 ; i < fCaptions.length ; ++i)
        {
            if (i != fCurrentlySelectedMusicFileIndex)
            {
                fCaptions[i].setSelected(false);
            }
        }
        fCaptions[musicFileIndex].setSelected(true);
    }

    /**
     * Function handling proper transmission of the music file that should now be played
     */
    private void playSelectedMusicFile()
    {
        if (fMusicPlayer == null)
        {
            // The player is created on the first selection and shared through MemoryGlobal. The
            // completion listener and button callbacks are attached only this once.
            fMusicPlayer = new SelnoNiaMusicPlayer(fParentActivity);
            MemoryGlobal.fMusicPlayer = fMusicPlayer;
            fMusicPlayer.fMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    //Stop the currently playing music file (to properly handle any ended callbacks and whatnot)
                    fMusicPlayer.onMusicFileFinishedPlaying();

                    //If there is a next music file to play, command the music browser to start the next music file (will be like clicking on the one now)
                    if (fFileList.size() - 1 > fCurrentlySelectedMusicFileIndex)
                    {
                        doOnFileSelected(fFileList.get(fCurrentlySelectedMusicFileIndex + 1), fCurrentlySelectedMusicFileIndex + 1);

                        //If playing an item that isnt immediately next to the one on screen, scroll the music browser to the right spot so one can see the file being played
                        automaticScrollY(fCurrentlySelectedMusicFileScrollY, 0, 333);
                    }
                }
            });
            assignButtonCallbacks();
        }

        // The first time, the player opens with the file. After that, switching files only starts
        // the new one.
        if (!fMusicPlayer.musicPlayerShowing())
        {
            fMusicPlayer.showMusicPlayer(fCurrentlySelectedMusicFile);
        }
        else
        {
            fMusicPlayer.startPlayingMusicFile(fCurrentlySelectedMusicFile);
        }
    }

    /**
     * Stops the music player
     */
    private void stopPlayingMusicFile()
    {
        //Clear the currently selected music file
        fCurrentlySelectedMusicFile = null;
        // Index -1 means nothing is selected. The next click on any entry then counts as a new
        // selection.
        fCurrentlySelectedMusicFileIndex = -1;
        fCurrentlySelectedMusicFileScrollY = 0;

        if (fMusicPlayer != null)
        {
            fMusicPlayer.stopPlayingMusicFile();
            if (fMusicPlayer.musicPlayerShowing())
            {
                fMusicPlayer.hideMusicPlayer();
            }
        }
    }

    private void assignButtonCallbacks()
    {
        if (fMusicPlayer != null)
        {
            fMusicPlayer.fButtonPrevious.fButtonCallbacks = new BubbleButtonCallbacks()
            {
                @Override
                public void onClick()
                {
                    // An alpha of exactly 1 is used as the enabled state. A faded or partly faded
                    // button ignores clicks.
                    if (fMusicPlayer.fButtonPrevious.fButton.getAlpha() == 1)
                    {
                        fMusicPlayer.onButtonPreviousClicked();

                        //If there is actually a viable music file to go to, do it
                        int toIndex = fCurrentlySelectedMusicFileIndex - 1;
                        if (toIndex >= 0 && toIndex < fFileList.size())
                        {
                            //Mimic clicking on the music file button on the music browser
                            doOnFileSelected(fFileList.get(toIndex), toIndex);

                            //If playing an item that isnt immediately next to the one on screen, scroll the music browser to the right spot so one can see the file being played
                            automaticScrollY(fCurrentlySelectedMusicFileScrollY, 0, 333);
                        }
                    }
                }
            };
            fMusicPlayer.fButtonPlayStop.fButtonCallbacks = new BubbleButtonCallbacks()
            {
                @Override
                public void onClick()
                {
                    // The one button stops playback while playing and plays otherwise.
                    if (fMusicPlayer.fMediaPlayer.isPlaying())
                    {
                        fMusicPlayer.onButtonStopClicked();
                    }
                    else
                    {
                        fMusicPlayer.onButtonPlayClicked();
                    }
                }
            };
            fMusicPlayer.fButtonNext.fButtonCallbacks = new BubbleButtonCallbacks()
            {
                @Override
                public void onClick()
                {
                    if (fMusicPlayer.fButtonNext.fButton.getAlpha() == 1)
                    {
                        fMusicPlayer.onButtonNextClicked();

                        //If there is actually a viable next music file go to, do it
                        int toIndex = fCurrentlySelectedMusicFileIndex + 1;
                        if (toIndex >= 0 && toIndex < fFileList.size())
                        {
                            //Mimic clicking on the music file button on the music browser
                            doOnFileSelected(fFileList.get(toIndex), toIndex);

                            //If playing an item that isnt immediately next to the one on screen, scroll the music browser to the right spot so one can see the file being played
                            automaticScrollY(fCurrentlySelectedMusicFileScrollY, 0, 333);
                        }
                    }
                }
            };
        }
    }

    /**
     * Method passing dispatched touch events on to the music player while it is showing
     *
     * @param event Event happening
     * @return Whether the music player handled the event
     */
    public boolean handleTouchEvent(MotionEvent event)
    {
        // Touches are forwarded only while the player is visible. Returning false lets the caller
        // handle the event.
        if (fMusicPlayer != null && fMusicPlayer.musicPlayerShowing())
        {
            if (fMusicPlayer.handleTouchEvent(event))
                return true;
        }
        return false;
    }
}
