/*
 * Shows a card that holds a scrolling four-column grid of the pictures and videos in a fixed
 * subfolder of the public Pictures directory, newest first, and lets the user open one or select
 * several to share or delete. showBrowser animates the card open and then calls populateFiles,
 * which sizes the per-file arrays and schedules the first batch of thumbnails. Scrolling asks
 * loadThumbnailsTo for more rows; each new index gets its views built on the UI thread, a bitmap
 * decoded on a worker thread, and a fade-in through displayNextThumbnail. Selection state lives in
 * fImagesSelected and fNumberOfImagesSelected: the first selection builds the count label, the
 * cancel text and two bubble buttons, and dropping back to zero hides them. hideBrowser and
 * deleteSelectedFiles both go through clearBrowser, which cancels the pending first load and
 * empties the grid.
 */
package app.selnonia.selnonia002.mediatools;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPosition;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has no layout of its own: every view it touches is either found by id in the given activity or
 * created at runtime and added to the card's two constraint layouts.
 */
public class SelnoNiaMediaBrowser {

    /**
     * Sorted newest first by populateFiles, and an index into it is the key shared by every
     * per-file array below. It stays null until the first populateFiles; clearBrowser nulls its
     * entries but keeps the array.
     */
    private File[] fFiles;
    private Activity fParentActivity;

    public CardView fMediaBrowserCard;
    private ConstraintLayout fMediaBrowserLayout;
    private ScrollView fMediaBrowserScroll;
    private ConstraintLayout fMediaBrowserScrollLayout;

    /**
     * Holds the card's left-to-left constraint target as it stood when the card was first sized.
     */
    private int fParentID;
    /**
     * Parallel per-file arrays, each allocated at fFiles.length in populateFiles, so slot i always
     * belongs to fFiles[i]. fImageIcons stays null for files that are not ".mp4".
     */
    private Bitmap[] fBitmaps;
    private ImageView[] fImageViews;
    private View[] fImageOverlays;
    private View[] fImageIcons;
    /**
     * Load and fade flags per file; what keeps loadThumbnailsTo from queuing an index twice is
     * mainly fThumbnailsLoadedTo, because the posted view builder resets these flags to false.
     */
    private boolean[] fHasLoadedThumbnail;
    private boolean[] fStartedLoadingThumbnails;
    private boolean[] fStartedFadingThumbnails;
    private boolean[] fImagesSelected;
    /**
     * Screen size in pixels, used when the resize animation ends to turn the card's rectangle into
     * right and bottom margins.
     */
    private Point fDisplaySize;

    /**
     * Square cell size and spacing in pixels, all set by populateFiles. Thumbnail positions and
     * the scroll listener's row estimate both depend on them.
     */
    private int fSingleImageViewWidth;
    private int fSingleImageViewHeight;
    private int fThumbMargin;
    private int fIconSize;
    private int fIconMargin;

    /**
     * Target geometry of the most recent adjustBrowserSize call, not the values on screen during
     * an animation; the selection buttons are placed from these.
     */
    public float fBrowserCardWidth;
    public float fBrowserCardHeight;
    public float fBrowserCardX;
    public float fBrowserCardY;

    /**
     * Column count for the grid: a file at index id sits in column id % 4 and row id / 4, so index
     * 9 goes to column 1, row 2.
     */
    private final int fThumbnailsInRow = 4;
    /**
     * Exclusive end of the indices requested so far. It stores the requested value without
     * clamping, so with 10 files a request for 16 leaves it at 16.
     */
    private int fThumbnailsLoadedTo = 0;
    /**
     * Zero means a tap opens the file; any other value makes a tap toggle selection instead.
     */
    private int fNumberOfImagesSelected = 0;
    // The pending first load of thumbnails; clearBrowser cancels it
    private Timer fThumbnailTimer;

    /**
     * Selection controls are built together by doOnFileSelected on the first selection, so a null
     * fSelectedText means none of the five exist yet.
     */
    private TextView fSelectedText = null;
    private TextView fSelectedNumber = null;
    private TextView fCancelTextButton = null;
    private BubbleButton fShareSelectionButton = null;
    private BubbleButton fDeleteSelectionButton = null;

    /**
     * Expects the activity's layout to already contain the card, its inner layout, the scroll view
     * and the scroll layout. The card is sized first, then the scroll listener is added, then the
     * screen size is read.
     */
    public SelnoNiaMediaBrowser(Activity aActivity) {
        super();

        fParentActivity = aActivity;
        fMediaBrowserCard = aActivity.findViewById(R.id.cv_media_browser);
        fMediaBrowserLayout = aActivity.findViewById(R.id.cv_media_browser_layout);
        fMediaBrowserScroll = aActivity.findViewById(R.id.cv_media_browser_scroll);
        fMediaBrowserScrollLayout = aActivity.findViewById(R.id.cv_media_browser_scroll_layout);

        initializeBrowserCard();
        initializeScrollView();
        initializeDisplay();
    }

    /**
     * Applies the card's width, height and corner radius from resources; the radius later also
     * sets the scroll view's resting top margin and the selection controls' side margins.
     */
    private void initializeBrowserCard() {
        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)fMediaBrowserCard.getLayoutParams();
        lParams.width = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_card_width);
        lParams.height = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_card_height);
        fParentID = lParams.leftToLeft;
        fMediaBrowserCard.setLayoutParams(lParams);

        fMediaBrowserCard.setRadius(fParentActivity.getResources().getDimension(R.dimen.media_browser_card_radius));
    }

    private void initializeScrollView() {
        // Each scroll change requests thumbnails up to the end of the rows the card can show from
        // the current offset.
        fMediaBrowserScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (fImageViews.length > 0) {
                    // scrollY and the cell height are both ints, so the division already
                    // truncates. Example: scrollY 600 and a 244 px cell give row 2; a card 800 px
                    // high gives ceil(3.28) = 4 visible rows, so rows up to 6 and thumbnails up to
                    // index 24 are requested. The row step here leaves out the margin, so the
                    // estimate runs slightly ahead of the real rows, which only loads extra.
                    int rowFrom = (int) Math.floor(scrollY / fSingleImageViewHeight);
                    int visibleRows = (int) Math.ceil(fBrowserCardHeight / fSingleImageViewHeight);
                    int rowTo = rowFrom + visibleRows;
                    int tTo   = rowTo * fThumbnailsInRow;

                    loadThumbnailsTo(tTo);
                }
            }
        });
    }

    private void initializeDisplay() {
        Display display = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        display.getSize(fDisplaySize);
    }

    /**
     * Only VISIBLE counts as showing; both INVISIBLE and GONE return false.
     */
    public boolean getBrowserCardShowing() {
        boolean lResult = false;

        if (fMediaBrowserCard.getVisibility() == View.VISIBLE) {
            lResult = true;
        }

        return lResult;
    }

    /**
     * A positive delay is served by a zero-length ValueAnimator used as a UI-thread timer: its
     * update listener fires once the start delay has passed, with the delay truncated to whole
     * milliseconds. A delay of zero or less applies the visibility immediately.
     */
    public void setBrowserVisibility(final int aVisibility, float aDelay) {
        if (aDelay > 0) {
            ValueAnimator lAnimation = ValueAnimator.ofInt(0, 0);
            lAnimation.setDuration(0);
            lAnimation.setStartDelay((int)aDelay);

            lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    fMediaBrowserCard.setVisibility(aVisibility);
                }
            });

            lAnimation.start();
        } else {
            fMediaBrowserCard.setVisibility(aVisibility);
        }
    }

    /**
     * Animates the card from the stored geometry to the new rectangle. Each change is old minus
     * new and is scaled by (1 - fraction), so the card starts at the old values and ends at the
     * new ones. Example: width 800 to 1000 gives a change of -200; at an interpolated fraction of
     * 0.5 the width is 1000 - 100 = 900. Frames call layout() directly, and the end listener
     * writes the final rectangle into the layout params so the next layout pass keeps it.
     */
    public void adjustBrowserSize(final float aLeft, final float aTop, final float aWidth, final float aHeight, float aDuration, float aDelay) {
        final float changeCardX = fBrowserCardX - aLeft;
        final float changeCardY = fBrowserCardY - aTop;
        final float changeCardWidth = fBrowserCardWidth - aWidth;
        final float changeCardHeight = fBrowserCardHeight - aHeight;
        ValueAnimator lAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        lAnimation.setDuration((int)aDuration);
        lAnimation.setStartDelay((int)aDelay);
        lAnimation.setInterpolator(new FastOutSlowInInterpolator());

        lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float lOffsetX = (1.0f - (float) valueAnimator.getAnimatedValue()) * changeCardX;
                float lOffsetY = (1.0f - (float) valueAnimator.getAnimatedValue()) * changeCardY;
                float lWidthDiff = (1.0f - (float) valueAnimator.getAnimatedValue()) * changeCardWidth;
                float lHeightDiff = (1.0f - (float) valueAnimator.getAnimatedValue()) * changeCardHeight;
                fMediaBrowserCard.layout((int)(aLeft + lOffsetX),
                                         (int)(aTop + lOffsetY),
                                         (int)(aLeft + lOffsetX + aWidth + lWidthDiff),
                                         (int)(aTop + lOffsetY + aHeight + lHeightDiff));
            }
        });

        lAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Margins are computed against the full screen size, so the right margin is the
                // screen width minus the card's left edge and width.
                ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)fMediaBrowserCard.getLayoutParams();
                lParams.width = (int)aWidth;
                lParams.height = (int)aHeight;
                lParams.leftMargin = (int)aLeft;
                lParams.topMargin = (int)aTop;
                lParams.rightMargin = (int)(fDisplaySize.x - aLeft - aWidth);
                lParams.bottomMargin = (int)(fDisplaySize.y - aTop - aHeight);
                fMediaBrowserCard.setLayoutParams(lParams);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // The stored geometry changes when the call is made, not when the animation ends. A second
        // call made in the same frame therefore measures its change from the first call's target
        // rather than from the card on screen.
        fBrowserCardX = aLeft;
        fBrowserCardY = aTop;
        fBrowserCardWidth = aWidth;
        fBrowserCardHeight = aHeight;

        lAnimation.start();
    }

    /**
     * When the card is hidden, it first collapses to zero height instantly at its final left, top
     * and width. The growing animation starts 33 ms later, with a change from height 0 to aHeight:
     * for aHeight 800 the height change is -800, so the card starts at 0 and ends at 800.
     * Visibility switches on at that same moment, and populateFiles is given aDelay + aDuration so
     * the first thumbnails appear once the card has reached full size.
     */
    public void showBrowser(float aLeft, float aTop, float aWidth, float aHeight, float aDuration, float aDelay) {
        if (!getBrowserCardShowing()) {
            adjustBrowserSize(aLeft, aTop, aWidth, 0.0f, 0.0f, aDelay);
        }

        float lVisibilityDelay = aDelay + 33.0f;
        adjustBrowserSize(aLeft, aTop, aWidth, aHeight, aDuration, lVisibilityDelay);
        setBrowserVisibility(View.VISIBLE, lVisibilityDelay);
        populateFiles(aDelay + aDuration);
    }

    /**
     * The card becomes invisible only after the shrink finishes, but clearBrowser runs
     * immediately, so the grid is emptied while the card is still shrinking.
     */
    public void hideBrowser(float aLeft, float aTop, float aWidth, float aHeight, float aDuration, float aDelay) {
        adjustBrowserSize(aLeft, aTop, aWidth, aHeight, aDuration, aDelay);
        setBrowserVisibility(View.INVISIBLE, aDelay + aDuration);
        clearBrowser();
    }

    /**
     * Cancelling the timer stops only the scheduled first load; views already posted and decodes
     * already running carry on. Selection controls are hidden without animation and the scroll
     * view returns to the top before the per-file slots are cleared.
     */
    public void clearBrowser() {
        if (fThumbnailTimer != null) {
            fThumbnailTimer.cancel();
        }
        resetFileSelection(true);
        fMediaBrowserScrollLayout.removeAllViews();
        fMediaBrowserScroll.scrollTo(0, 0);
        // Leaves fImageViews and the load flags in place; populateFiles allocates fresh arrays for
        // all of them anyway.
        if (fFiles != null) {
            for (int lIndex = 0; lIndex < fFiles.length; lIndex++) {
                fFiles[lIndex] = null;
                fBitmaps[lIndex] = null;
                fImageOverlays[lIndex] = null;
                fImagesSelected[lIndex] = false;
                fImageIcons[lIndex] = null;
            }
        }
    }

    /**
     * aDelay is the time in milliseconds before the first batch of thumbnails is requested. The
     * folder is created when missing; if that fails, or listing it returns null, the method
     * returns and leaves the previous arrays untouched.
     */
    public void populateFiles(float aDelay) {
        File lDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Psychedelic dream");
        if (!lDirectory.exists()) {
            if (!lDirectory.mkdirs()) {
                Log.d("Psychedelic dream", "Failed to create directory");
                return;
            }
        }

        fFiles = lDirectory.listFiles();
        if (fFiles == null)
            return;

        // Newer files come first because the second file's time is compared with the first's:
        // files modified at 100 and 200 sort as 200, then 100.
        Arrays.sort(fFiles, new Comparator<File>() {
            public int compare(File file1, File file2) {
                Long x1 = file1.lastModified();
                Long x2 = file2.lastModified();
                return x2.compareTo(x1);
            }
        });

        // Every per-file array is reallocated at the new file count, and the counters are reset,
        // so indices from an earlier listing cannot carry over.
        fBitmaps = new Bitmap[fFiles.length];
        fImageViews = new ImageView[fFiles.length];
        fImageOverlays = new View[fFiles.length];
        fImagesSelected = new boolean[fFiles.length];
        fImageIcons = new View[fFiles.length];

        fThumbnailsLoadedTo = 0;
        fNumberOfImagesSelected = 0;

        fHasLoadedThumbnail = new boolean[fFiles.length];
        fStartedLoadingThumbnails = new boolean[fFiles.length];
        fStartedFadingThumbnails = new boolean[fFiles.length];
        for (int lIndex = 0; lIndex < fFiles.length; lIndex++) {
            fHasLoadedThumbnail[lIndex] = false;
            fStartedLoadingThumbnails[lIndex] = false;
            fStartedFadingThumbnails[lIndex] = false;
            fImagesSelected[lIndex] = false;
        }

        // Four square columns share the card's target width, which the scroll spans, minus three
        // gaps; the scroll itself is 0 wide while a closed card grows again. For example, 1000 px
        // with an 8 px margin gives (1000 - 24) / 4 = 244 px. The 4 and 3 here must match
        // fThumbnailsInRow.
        fSingleImageViewWidth = (int)((fBrowserCardWidth - (3.0f * fParentActivity.getResources().getDimension(R.dimen.media_browser_thumbnail_margin))) / 4.0f);
        fSingleImageViewHeight = fSingleImageViewWidth;
        fThumbMargin = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_thumbnail_margin);
        fIconSize = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_icon_size);
        fIconMargin = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_icon_margin);

        // Placeholder view in the last row, so the scroll layout spans all thumbnails
        ImageView lImage = new ImageView(fParentActivity.getApplicationContext());
        fMediaBrowserScrollLayout.addView(lImage);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)lImage.getLayoutParams();
        layoutParams.width = fSingleImageViewWidth;
        layoutParams.height = fSingleImageViewHeight;
        layoutParams.leftMargin = 0;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        // Integer division gives the placeholder's row, the last one. With 10 files it lands in
        // row 2, at topMargin 2 * (244 + 8) = 504, which is the row holding items 8 and 9.
        layoutParams.topMargin = ((int)((fFiles.length - 1) / fThumbnailsInRow)) * (fSingleImageViewHeight + fThumbMargin);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lImage.setLayoutParams(layoutParams);

        // A daemon timer, so it does not keep the process alive. Its task runs off the UI thread,
        // and loadThumbnailsTo posts all view work back to the UI thread.
        fThumbnailTimer = new java.util.Timer(true);
        fThumbnailTimer.schedule(
            new java.util.TimerTask() {
                @Override
                public void run() {
                    // Calculate number of thumbnails to display
                    int lToIndex = Math.round(fBrowserCardHeight / fSingleImageViewHeight);
                    int lEndIndex = lToIndex * fThumbnailsInRow;
                    loadThumbnailsTo(lEndIndex);
                }
            },
            (int)aDelay
        );
    }

    /**
     * Synchronized because the timer thread and the UI thread's scroll listener both call it. A
     * request no larger than the stored end returns at once. The loop stops at the file count, but
     * the stored end is the raw request: loaded to 12 with 20 files, a request for 24 builds
     * indices 12 to 19 and stores 24, so a later request for 20 returns immediately.
     */
    private synchronized void loadThumbnailsTo(int aIndex) {
        if (fThumbnailsLoadedTo >= aIndex)
            return;

        int lEndIndex = aIndex;
        if (lEndIndex > fFiles.length)
            lEndIndex = fFiles.length;

        int lStartIndex = fThumbnailsLoadedTo;
        fThumbnailsLoadedTo = aIndex;
        for (int lIndex = lStartIndex; lIndex < lEndIndex; lIndex++) {
            if (fHasLoadedThumbnail[lIndex])
                continue;

            if (fStartedLoadingThumbnails[lIndex])
                continue;

            fStartedLoadingThumbnails[lIndex] = true;

            final int id = lIndex;
            // Views must be created on the UI thread, so each index posts its own builder to the
            // scroll layout. The image view, its overlay and any video icon share one cell
            // position, and they are added in that order, so the overlay and icon draw over the
            // picture.
            fMediaBrowserScrollLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Create a ImageView to store the image
                    ImageView lImage = new ImageView(fParentActivity.getApplicationContext());
                    fMediaBrowserScrollLayout.addView(lImage);

                    // Initialize booleans
                    fHasLoadedThumbnail[id] = false;
                    fStartedLoadingThumbnails[id] = false;
                    fStartedFadingThumbnails[id] = false;

                    // Position the image view
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)lImage.getLayoutParams();
                    layoutParams.width = fSingleImageViewWidth;
                    layoutParams.height = fSingleImageViewHeight;
                    // Example with a 244 px cell and 8 px margin: index 9 gets left 1 * 252 = 252
                    // and top 2 * 252 = 504.
                    layoutParams.leftMargin = (id % fThumbnailsInRow) * (fSingleImageViewWidth + fThumbMargin);
                    layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    layoutParams.topMargin = (int)(Math.floor(id / fThumbnailsInRow) * (fSingleImageViewHeight + fThumbMargin));
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    lImage.setLayoutParams(layoutParams);

                    // Make the image transparent
                    lImage.setAlpha(0.0f);

                    // A tap opens the file while nothing is selected and toggles selection
                    // otherwise; a long press always toggles, which is how a selection starts.
                    lImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            if (fNumberOfImagesSelected == 0) {
                                openFileInViewer( fFiles[id]);
                            } else {
                                toggleSelectFile(id);
                            }
                        }
                    });

                    lImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View aView) {
                            SelnoNiaMediaBrowser.this.toggleSelectFile(id);
                            return true;
                        }
                    });

                    // Set the id
                    lImage.setId(View.generateViewId());

                    // Must be stored before the decoding thread below starts, because
                    // displayNextThumbnail posts through fImageViews[id].
                    fImageViews[id] = lImage;

                    // Selection overlay
                    View lImageBorder = new View(fParentActivity.getApplicationContext());
                    fMediaBrowserScrollLayout.addView(lImageBorder);
                    ConstraintLayout.LayoutParams lBorderLayoutParams = (ConstraintLayout.LayoutParams)lImageBorder.getLayoutParams();
                    lBorderLayoutParams.width = fSingleImageViewWidth;
                    lBorderLayoutParams.height = fSingleImageViewHeight;
                    lBorderLayoutParams.leftMargin = (id % fThumbnailsInRow) * (fSingleImageViewWidth + fThumbMargin);
                    lBorderLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    lBorderLayoutParams.topMargin = (int)(Math.floor(id / fThumbnailsInRow) * (fSingleImageViewHeight + fThumbMargin));
                    lBorderLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    // The overlay starts with the plain border drawable; selecting the file swaps
                    // in the selected drawable on this same view.
                    lImageBorder.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.media_browser_image_border));
                    lImageBorder.setLayoutParams(lBorderLayoutParams);

                    lImageBorder.setAlpha(0.0f);
                    fImageOverlays[id] = lImageBorder;

                    // The icon sits in the cell's top-right corner, inset by the icon margin.
                    // Example: a 48 px icon, 8 px inset and a 244 px cell put it 244 - 48 - 8 =
                    // 188 px from the cell's left edge and 8 px below its top.
                    if (fFiles[id].getName().endsWith(".mp4")) {
                        View lVideoIcon = new View(fParentActivity.getApplicationContext());
                        fMediaBrowserScrollLayout.addView(lVideoIcon);
                        ConstraintLayout.LayoutParams lIconLayoutParams = (ConstraintLayout.LayoutParams)lVideoIcon.getLayoutParams();
                        lIconLayoutParams.width = fIconSize;
                        lIconLayoutParams.height = fIconSize;
                        lIconLayoutParams.leftMargin = (id % fThumbnailsInRow) * (fSingleImageViewWidth + fThumbMargin) + (fSingleImageViewWidth - fIconSize - fIconMargin);
                        lIconLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        lIconLayoutParams.topMargin = (int)(Math.floor(id / fThumbnailsInRow) * (fSingleImageViewHeight + fThumbMargin)) + fIconMargin;
                        lIconLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        lVideoIcon.setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.ic_media_video_small));
                        lVideoIcon.setLayoutParams(lIconLayoutParams);

                        lVideoIcon.setAlpha(0.0f);
                        fImageIcons[id] = lVideoIcon;
                    }

                    // Decoding runs on its own thread. A video gets the platform's micro
                    // thumbnail; a ".jpg" is decoded at full size and then center-cropped to 96 by
                    // 96. Any other extension leaves the bitmap null but is still marked loaded
                    // and faded in. An exception ends the thread silently, and the cell stays
                    // transparent.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (fFiles[id].getName().endsWith(".mp4")) {
                                    fBitmaps[id] = ThumbnailUtils.createVideoThumbnail(fFiles[id].getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                                } else if (fFiles[id].getName().endsWith(".jpg")) {
                                    fBitmaps[id] = BitmapFactory.decodeFile(fFiles[id].getAbsolutePath());
                                    fBitmaps[id] = ThumbnailUtils.extractThumbnail(fBitmaps[id], 96, 96);
                                }
                                fHasLoadedThumbnail[id] = true;

                                displayNextThumbnail(id);
                            }
                            catch (Exception exception) {
                            }
                        }
                    }).start();

                }
            });
        }
    }

    /**
     * Posts to the image view's UI queue, sets the bitmap with centre cropping, and fades the
     * picture, overlay and icon from 0 to 1 over 333 ms.
     */
    private void displayNextThumbnail(final int aId) {
        // Store image in thumbnail
        fImageViews[aId].post(new Runnable() {
            @Override
            public void run() {
                fImageViews[aId].setImageBitmap(fBitmaps[aId]);
                fImageViews[aId].setScaleType(ImageView.ScaleType.CENTER_CROP);

                ValueAnimator lAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
                lAnimation.setDuration(333);
                lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // clearBrowser nulls the overlay and icon entries, so a fade still running
                        // afterwards throws here, and the exception is ignored.
                        try {
                            fImageViews[aId].setAlpha((float) valueAnimator.getAnimatedValue());
                            fImageOverlays[aId].setAlpha((float) valueAnimator.getAnimatedValue());
                            if (fImageIcons[aId] != null) {
                                fImageIcons[aId].setAlpha((float) valueAnimator.getAnimatedValue());
                            }
                        }
                        catch (Exception exception) {
                        }
                    }
                });
                lAnimation.start();
            }
        });
    }

    /**
     * Decodes thumbnails for a clamped index range without creating any views, so every index in
     * the range needs an entry in fImageViews before displayNextThumbnail is reached.
     */
    private void loadThumbnails(int aStart, int aEnd) {
        int lStartIndex = aStart;
        int lEndIndex = aEnd;
        if (lStartIndex > fFiles.length)
            lStartIndex = fFiles.length;
        if (lEndIndex > fFiles.length)
            lEndIndex = fFiles.length;

        for (int lIndex = lStartIndex; lIndex < lEndIndex; lIndex++) {
            if (fHasLoadedThumbnail[lIndex])
                continue;

            if (fStartedLoadingThumbnails[lIndex])
                continue;

            fStartedLoadingThumbnails[lIndex] = true;

            final int id = lIndex;
            new Thread(new Runnable() {
                public void run() {
                    if (fFiles[id].getName().endsWith(".mp4")) {
                        fBitmaps[id] = ThumbnailUtils.createVideoThumbnail(fFiles[id].getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                    }
                    else if (fFiles[id].getName().endsWith(".jpg")) {
                        fBitmaps[id] = BitmapFactory.decodeFile(fFiles[id].getAbsolutePath());
                        fBitmaps[id] = ThumbnailUtils.extractThumbnail(fBitmaps[id], 96, 96);
                    }
                    fHasLoadedThumbnail[id] = true;

                    displayNextThumbnail(id);
                }
            }).start();
        }
    }

    /**
     * Decodes one file at a larger size: the platform's mini video thumbnail, or a ".jpg" at full
     * resolution with no crop. It does not set the loaded flag.
     */
    private void loadNextThumbnail(final int aId) {
        new Thread(new Runnable() {
            public void run() {
                if (fFiles[aId].getName().endsWith(".mp4")) {
                    fBitmaps[aId] = ThumbnailUtils.createVideoThumbnail(fFiles[aId].getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                }
                else if (fFiles[aId].getName().endsWith(".jpg")) {
                    fBitmaps[aId] = BitmapFactory.decodeFile(fFiles[aId].getAbsolutePath());
                }

                displayNextThumbnail(aId);
            }
        }).start();
    }

    /**
     * Fades each index in once, guarded by fStartedFadingThumbnails, with each start delayed by
     * 111 ms times the index; index 5 starts 555 ms after its post runs. The range is not clamped,
     * so aEnd must not exceed the array length.
     */
    private void displayThumbnails(int aStart, int aEnd) {
        // Store image in thumbnail
        for (int lIndex = aStart; lIndex < aEnd; lIndex++) {
            if (fStartedFadingThumbnails[lIndex])
                continue;

            fStartedFadingThumbnails[lIndex] = true;

            final int id = lIndex;
            fImageViews[lIndex].post(new Runnable() {
                public void run() {
                    fImageViews[id].setImageBitmap(fBitmaps[id]);
                    fImageViews[id].setScaleType(ImageView.ScaleType.CENTER_CROP);

                    ValueAnimator lAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
                    lAnimation.setDuration(333);
                    lAnimation.setStartDelay(id * 111);
                    lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            fImageViews[id].setAlpha((float) valueAnimator.getAnimatedValue());
                            fImageOverlays[id].setAlpha((float)valueAnimator.getAnimatedValue());
                            if (fImageIcons[id] != null) {
                                fImageIcons[id].setAlpha((float)valueAnimator.getAnimatedValue());
                            }
                        }
                    });
                    lAnimation.start();
                }
            });
        }
    }

    private void openFileInViewer(File aFile) {
        try {
            // The viewer reads the file through the app's provider, as a share does. setDataAndType
            // then replaces the data and sets a MIME type for ".mp4" and ".jpg" only. Any failure
            // to start a viewer ends in a toast.
            Uri lFileUri = FileProvider.getUriForFile(fParentActivity.getApplicationContext(), "app.selnonia.selnonia002.provider", aFile);
            Intent intent = new Intent(Intent.ACTION_VIEW, lFileUri);
            if (aFile.getName().endsWith(".mp4")) {
                intent.setDataAndType(lFileUri, "video/mp4");
            }
            else if (aFile.getName().endsWith(".jpg")) {
                intent.setDataAndType(lFileUri, "image/jpeg");
            }
            // A new task flag is needed because the start may come from outside an activity
            // context, and the read grant lets the viewer open the provider's content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fParentActivity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(fParentActivity.getApplicationContext(), "Cannot view file in the default viewer!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses between deselecting and selecting from the file's current flag, so repeated long
     * presses alternate the state.
     */
    private void toggleSelectFile(int aId) {
        if (fImagesSelected[aId]) {
            deSelectCurrentFile(aId);
        } else {
            selectCurrentFile(aId);
        }
    }

    /**
     * doOnFileSelected runs first, so the count is already raised, and the controls exist, before
     * this file is marked. Only the overlay's background changes; its alpha stays at whatever the
     * fade left.
     */
    private void selectCurrentFile(int aId) {
        doOnFileSelected();

        fImagesSelected[aId] = true;
        fImageOverlays[aId].setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.media_browser_selected_image));
    }

    /**
     * Lowers the count and refreshes the label when it exists; reaching zero hides the controls
     * with an animation.
     */
    private void deSelectCurrentFile(int aId) {
        fImagesSelected[aId] = false;
        fImageOverlays[aId].setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.media_browser_image_border));

        fNumberOfImagesSelected--;

        if (fSelectedNumber != null) {
            fSelectedNumber.setText(String.valueOf(fNumberOfImagesSelected));
        }


        if (fNumberOfImagesSelected == 0) {
            resetFileSelection(false);
        }
    }

    /**
     * The stored end can exceed the file count, so the loop stops at the smaller of the two: with
     * 10 files and an end of 12 it resets indices 0 to 9. The count is zeroed before the loop, and
     * resetFileSelection then hides the controls.
     */
    private void cancelSelection() {
        int lEndIndex = fThumbnailsLoadedTo;
        if (lEndIndex > fImagesSelected.length)
            lEndIndex = fImagesSelected.length;

        fNumberOfImagesSelected = 0;
        for (int lIndex = 0; lIndex < lEndIndex; lIndex++) {
            fImagesSelected[lIndex] = false;
            fImageOverlays[lIndex].setBackground(ContextCompat.getDrawable(fParentActivity.getApplicationContext(), R.drawable.media_browser_image_border));
        }

        resetFileSelection(false);
    }

    /**
     * Raises the count, builds the selection controls on first use, fades them in and slides the
     * two buttons out when they are hidden, and on the first selected file pushes the scroll view
     * down to make room.
     */
    private void doOnFileSelected() {
        fNumberOfImagesSelected++;

        float lBtnWidth = fParentActivity.getResources().getDimension(R.dimen.media_browser_button_width);
        float lBtnHeight = fParentActivity.getResources().getDimension(R.dimen.media_browser_button_height);
        float lScaledWidth = fParentActivity.getResources().getDimension(R.dimen.media_browser_button_scaled_width);
        float lScaledHeight = fParentActivity.getResources().getDimension(R.dimen.media_browser_button_scaled_height);
        float lBtnRadius = fParentActivity.getResources().getDimension(R.dimen.media_browser_button_radius);

        if (fSelectedText == null) {
            fSelectedText = new TextView(fParentActivity);
            fMediaBrowserLayout.addView(fSelectedText);
            // The text's id is generated before the number is laid out, because the number's
            // baseline constraint refers to it.
            fSelectedText.setId(View.generateViewId());

            fSelectedNumber = new TextView(fParentActivity);
            fMediaBrowserLayout.addView(fSelectedNumber);

            int lNumberMargin = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_selected_number_margin);
            ConstraintLayout.LayoutParams lLayoutParams = (ConstraintLayout.LayoutParams)fSelectedNumber.getLayoutParams();
            lLayoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            // The number takes its vertical position from the text's baseline, while the text
            // takes its horizontal position from the number's right edge and sits just above the
            // scroll view.
            lLayoutParams.baselineToBaseline = fSelectedText.getId();
            lLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            lLayoutParams.leftMargin = Math.round(fMediaBrowserCard.getRadius());
            fSelectedNumber.setLayoutParams(lLayoutParams);
            fSelectedNumber.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            fSelectedNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.media_browser_selected_number_font_size));
            fSelectedNumber.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light));
            fSelectedNumber.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
            fSelectedNumber.setMaxLines(1);
            fSelectedNumber.setAlpha(0.0f);
            // The number's id is generated before the text's params are written, because the
            // text's left constraint refers to it.
            fSelectedNumber.setId(View.generateViewId());

            lLayoutParams = (ConstraintLayout.LayoutParams)fSelectedText.getLayoutParams();
            lLayoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            lLayoutParams.bottomToTop = fMediaBrowserScroll.getId();
            lLayoutParams.bottomMargin = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_selected_bottom_margin);
            lLayoutParams.leftToRight = fSelectedNumber.getId();
            lLayoutParams.leftMargin = lNumberMargin;
            fSelectedText.setLayoutParams(lLayoutParams);
            fSelectedText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            fSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.media_browser_selected_font_size));
            fSelectedText.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.roboto_light));
            fSelectedText.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_caption_disabled));
            fSelectedText.setMaxLines(1);
            fSelectedText.setAlpha(0.0f);

            fSelectedText.setText("item(s) selected");

            fCancelTextButton = new TextView(fParentActivity);
            fMediaBrowserLayout.addView(fCancelTextButton);
            int lDeleteButtonSize = (int)fParentActivity.getResources().getDimension(R.dimen.media_browser_delete_button_size);
            lLayoutParams = (ConstraintLayout.LayoutParams)fCancelTextButton.getLayoutParams();
            lLayoutParams.width = lDeleteButtonSize;
            lLayoutParams.baselineToBaseline = fSelectedText.getId();
            lLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            lLayoutParams.rightMargin = Math.round(fMediaBrowserCard.getRadius());
            fCancelTextButton.setLayoutParams(lLayoutParams);
            fCancelTextButton.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            fCancelTextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fParentActivity.getResources().getDimensionPixelSize(R.dimen.media_browser_delete_font_size));
            fCancelTextButton.setTypeface(ResourcesCompat.getFont(fParentActivity.getApplicationContext(), R.font.nunito_extra_light));
            fCancelTextButton.setTextColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_preference_category));
            fCancelTextButton.setMaxLines(1);
            fCancelTextButton.setAlpha(0.0f);

            fCancelTextButton.setText("x");

            fCancelTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    cancelSelection();
                }
            });

            // Both buttons share one size and radius from resources; their callbacks share or
            // delete whatever is selected at the moment of the tap.
            fShareSelectionButton = new BubbleButton(fParentActivity, lBtnWidth, lBtnHeight, lScaledWidth, lScaledHeight, lBtnRadius, R.drawable.ic_btn_share);
            fShareSelectionButton.fButtonCallbacks = new BubbleButtonCallbacks() {
                @Override
                public void onClick() {
                    shareSelectedFiles();
                }
            };

            fDeleteSelectionButton = new BubbleButton(fParentActivity, lBtnWidth, lBtnHeight, lScaledWidth, lScaledHeight, lBtnRadius, R.drawable.ic_btn_delete);
            fDeleteSelectionButton.fButtonCallbacks = new BubbleButtonCallbacks() {
                @Override
                public void onClick() {
                    deleteSelectedFiles();
                }
            };
        }

        // An alpha below 0.1 counts as hidden. The labels fade in after 222 ms; the buttons sit
        // one button width plus dp4 to the left of the card, with share at the card's top and
        // delete one button height plus dp4 below, starting at 333 and 444 ms.
        if (fSelectedText.getAlpha() < 0.1) {
            ValueAnimator lAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            lAnimation.setStartDelay(222);
            lAnimation.setDuration(333);
            lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    fSelectedNumber.setAlpha((float) valueAnimator.getAnimatedValue());
                    fSelectedText.setAlpha((float) valueAnimator.getAnimatedValue());
                    fCancelTextButton.setAlpha((float) valueAnimator.getAnimatedValue());
                }
            });
            lAnimation.start();

            showControl(fShareSelectionButton,
                    fBrowserCardX - lBtnWidth - fParentActivity.getResources().getDimension(R.dimen.dp4),
                    fBrowserCardY,
                    333.0f,
                    333.0f);

            showControl(fDeleteSelectionButton,
                    fBrowserCardX - lBtnWidth - fParentActivity.getResources().getDimension(R.dimen.dp4),
                    fBrowserCardY + lBtnHeight + fParentActivity.getResources().getDimension(R.dimen.dp4),
                    444.0f,
                    333.0f);
        }

        fSelectedNumber.setText(String.valueOf(fNumberOfImagesSelected));
        // Only the first selection moves the scroll view. Its top margin goes from the card radius
        // to radius plus thumbnail margin plus the controls' height: for a radius of 16, a margin
        // of 8 and 40 px of controls, from 16 to 64 over 333 ms.
        if (fNumberOfImagesSelected == 1) {
            final float lOriginalMarginTop = fMediaBrowserCard.getRadius();
            final float lNewMarginTop = fMediaBrowserCard.getRadius() + fThumbMargin + fParentActivity.getResources().getDimension(R.dimen.media_browser_selected_controls);

            ValueAnimator lMovementAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            lMovementAnimation.setDuration(333);
            lMovementAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float lNewMargin = ((float) valueAnimator.getAnimatedValue()) * (lNewMarginTop - lOriginalMarginTop);
                    ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)fMediaBrowserScroll.getLayoutParams();
                    lParams.topMargin = Math.round(lOriginalMarginTop + lNewMargin);
                    fMediaBrowserScroll.setLayoutParams(lParams);
                }
            });
            lMovementAnimation.start();


        }
    }

    /**
     * Zeroes the count but leaves fImagesSelected alone; callers clear those flags themselves.
     * With aInstant set, the controls vanish and the margin snaps back at once; otherwise they
     * fade out, but only when the text is above 0.9 alpha, and the margin slides back after 222
     * ms.
     */
    private void resetFileSelection(boolean aInstant) {
        fNumberOfImagesSelected = 0;

        if (!aInstant) {
            if ((fSelectedText != null) && (fSelectedText.getAlpha() > 0.9)) {
                ValueAnimator lAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
                lAnimation.setDuration(333);
                lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        fSelectedNumber.setAlpha((float) valueAnimator.getAnimatedValue());
                        fSelectedText.setAlpha((float) valueAnimator.getAnimatedValue());
                        fCancelTextButton.setAlpha((float) valueAnimator.getAnimatedValue());
                        fShareSelectionButton.setAlpha((float) valueAnimator.getAnimatedValue(), 0, 0);
                        fDeleteSelectionButton.setAlpha((float) valueAnimator.getAnimatedValue(), 0, 0);
                    }
                });
                lAnimation.start();
            }

            final float lOriginalMarginTop = fMediaBrowserCard.getRadius();
            final float lNewMarginTop = fMediaBrowserCard.getRadius() + fThumbMargin + fParentActivity.getResources().getDimension(R.dimen.media_browser_selected_controls);

            // The value runs from 1 to 0, so the margin moves from the enlarged value back down to
            // the card radius.
            ValueAnimator lMovementAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
            lMovementAnimation.setStartDelay(222);
            lMovementAnimation.setDuration(333);
            lMovementAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float lNewMargin = ((float) valueAnimator.getAnimatedValue()) * (lNewMarginTop - lOriginalMarginTop);
                    ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)fMediaBrowserScroll.getLayoutParams();
                    lParams.topMargin = Math.round(lOriginalMarginTop + lNewMargin);
                    fMediaBrowserScroll.setLayoutParams(lParams);
                }
            });
            lMovementAnimation.start();
        } else {
            if (fSelectedText != null) {
                fSelectedNumber.setAlpha(0.0f);
                fSelectedText.setAlpha(0.0f);
                fCancelTextButton.setAlpha(0.0f);
                fShareSelectionButton.setAlpha(0.0f, 0, 0);
                fDeleteSelectionButton.setAlpha(0.0f, 0, 0);
            }
            final float lOriginalMarginTop = fMediaBrowserCard.getRadius();
            ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams)fMediaBrowserScroll.getLayoutParams();
            lParams.topMargin = Math.round(lOriginalMarginTop);
            fMediaBrowserScroll.setLayoutParams(lParams);
        }
    }

    /**
     * Slides a button left by dp16 into its resting position while fading it in, then pins it
     * exactly at the rest position with full alpha when the animation ends.
     */
    private void showControl(final BubbleButton aButton, final float aLeft, final float aTop, float aDelay, float aDuration) {
        final int lInitialOffset = (int)fParentActivity.getResources().getDimension(R.dimen.dp16);

        ValueAnimator lAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        lAnimation.setDuration((int)aDuration);
        lAnimation.setStartDelay((int)aDelay);
        lAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                aButton.setAlpha((float) valueAnimator.getAnimatedValue(), 0, 0);
                aButton.moveSimple(aLeft + ((1.0f - (float) valueAnimator.getAnimatedValue()) * lInitialOffset),
                        aTop,
                        0,
                        ButtonPosition.fBtnMoveOriginTL);

            }
        });

        lAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                aButton.setAlpha(0.0f, 0, 0);
                aButton.setVisibility(View.VISIBLE, 0);
                aButton.moveSimple(aLeft + lInitialOffset,
                        aTop,
                        0,
                        ButtonPosition.fBtnMoveOriginTL);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                aButton.setAlpha(1.0f, 0, 0);
                aButton.moveSimple(aLeft,
                        aTop,
                        0,
                        ButtonPosition.fBtnMoveOriginTL);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Records the resting position on the button itself before the animation starts.
        aButton.fOriginalX = aLeft;
        aButton.fOriginalY = aTop;

        lAnimation.start();
    }

    /**
     * Builds a provider content URI for each selected file and sends them all in a single
     * multiple-send intent with a wildcard type, through a chooser. The button only takes touches
     * at near-full alpha, which requires at least one selection.
     */
    private void shareSelectedFiles() {
        ArrayList<Uri> lShareUris = new ArrayList<Uri>();
        for (int lIndex = 0; lIndex < fImagesSelected.length; lIndex++) {
            if (fImagesSelected[lIndex]) {
                Uri lFileUri = FileProvider.getUriForFile(
                        fParentActivity.getApplicationContext(),
                        "app.selnonia.selnonia002.provider",
                        fFiles[lIndex]);
                lShareUris.add(lFileUri);
            }
        }

        Intent lSendIntent = new Intent();
        lSendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        lSendIntent.setType("*/*");
        lSendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, lShareUris);

        lSendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        fParentActivity.startActivity(Intent.createChooser(lSendIntent, "Share using"));
    }

    /**
     * Deletes each selected file, ignoring the result of delete(), then rebuilds the grid from a
     * fresh listing with no delay. Putting the old offset back lets the scroll listener request
     * the rows around it.
     */
    private void deleteSelectedFiles() {
        int lScrollPos = fMediaBrowserScroll.getScrollY();
        for (int lIndex = 0; lIndex < fImagesSelected.length; lIndex++) {
            if (fImagesSelected[lIndex]) {
                fFiles[lIndex].delete();
            }
        }

        clearBrowser();
        populateFiles(0);

        fMediaBrowserScroll.setScrollY(lScrollPos);
    }

    /**
     * Share gets the event first and delete only when share did not consume it; each button takes
     * touches only while it is above 0.9 alpha, which keeps faded-out buttons from reacting.
     * Returns true when either button consumed the event.
     */
    public boolean handleTouchEvent(MotionEvent aEvent) {
        boolean lResult = false;

        if (fShareSelectionButton != null) {
            if ((fShareSelectionButton.fButton != null) &&
                (fShareSelectionButton.fButton.getAlpha() > 0.9)) {
                lResult = fShareSelectionButton.handleTouchEvent(aEvent);
            }
        }
        if (!lResult) {
            if (fDeleteSelectionButton != null) {
                if ((fDeleteSelectionButton.fButton != null) &&
                    (fDeleteSelectionButton.fButton.getAlpha() > 0.9)) {
                    lResult = lResult || fDeleteSelectionButton.handleTouchEvent(aEvent);
                }
            }
        }

        return lResult;
    }
}
