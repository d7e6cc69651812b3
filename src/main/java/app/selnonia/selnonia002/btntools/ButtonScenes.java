/*
 * Drives animated button layouts as a tree of scenes whose ids are digit strings, where each child
 * id extends its parent's by one digit. animateTransitionToScene closes the current scene's levels
 * from the deepest up to the prefix it shares with the target, then opens the target's remaining
 * levels in order. Each level handler takes a start delay in milliseconds, schedules its moves,
 * fades, cards and guide screens relative to it, and returns the delay for the next level, so one
 * transition forms a single staggered timeline. addButtonGroups must run before
 * initializeDefaultScene or any transition, because every layout reads the groups' recorded
 * positions.
 */
package app.selnonia.selnonia002.btntools;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btngroup.ButtonGroupCustomize;
import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMenu;
import app.selnonia.selnonia002.btngroup.ButtonGroupMusicPlayer;
import app.selnonia.selnonia002.mediatools.SelnoNiaMediaBrowser;
import app.selnonia.selnonia002.musictools.SelnoNiaMusicBrowser;
import app.selnonia.selnonia002.preference.PreferenceTextView;
import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

/**
 * Scene state lives in fCurrentScene and in the start and target ids captured for each transition.
 * Button positions live in the buttons themselves: each move is paired with setButtonOriginalX/Y,
 * and later layouts compute child rows from the parent buttons' fOriginalX/fOriginalY, so the
 * order of calls inside a handler matters. The preference callback installed in the constructor
 * can switch fCurrentScene to a preference scene directly, without running any handler.
 */
public class ButtonScenes {

    /**
     * Id of the scene now on screen, starting at the root "1". animateTransitionToScene and
     * animateToScene replace it after scheduling their animations, and the preference callback
     * assigns it directly. Its length equals the number of open levels.
     */
    public String fCurrentScene = "1";
    /**
     * Copy of fCurrentScene taken at the start of animateTransitionToScene. The music-browser and
     * visualizer handlers compare it with their sibling ids to skip hiding right-column buttons
     * that are already gone. animateToScene leaves it as the last transition set it.
     */
    private String fStartingScene;
    /**
     * Destination of the transition in progress, set before any handler runs so the leaving
     * handlers can see where the transition ends. The preference, music-browser, visualizer and
     * visualizer-preference handlers test it to decide whether to restore the main buttons.
     */
    private String fTargetScene;
    /**
     * Ids form a tree by prefix: a child's id is its parent's plus one digit, so "12" is the
     * parent of "121", "122" and "123". A transition treats a shared prefix as levels that stay
     * open, and any new id needs a matching branch in animateToSceneInternal to animate at all.
     */
    public final String sceneNoControlsVisible = "1";
    public final String sceneMainBarVisible = "12";
    public final String sceneCustomizeBarVisible = "121";
    /**
     * Lies above the four customize category ids, so switching between categories keeps this level
     * open and only swaps the last-digit handlers.
     */
    public final String sceneCustomizeSubMenuClicked = "1211";
    public final String sceneCustomizeGeneralClicked = "12111";
    public final String sceneCustomizeVisualsClicked = "12112";
    public final String sceneCustomizePsyColorsClicked = "12113";
    public final String sceneCustomizeRecoloringClicked = "12114";
    /**
     * A sibling of "1211", not its child. Its handler does nothing on entry, and in this class the
     * preference callback sets fCurrentScene to it directly. Leaving it never runs the "1211"
     * handler, so its own handler restores the main layout unless the target lies under "1211".
     */
    public final String sceneCustomizePreferenceClicked = "1212";
    public final String sceneMenuBarVisible = "122";
    public final String sceneMenuGeneralClicked = "1221";
    public final String sceneMusicPlayerMenuVisible = "123";
    public final String sceneMusicPlayerMusicBrowserClicked = "1231";
    public final String sceneMusicPlayerVisualizerClicked = "1232";
    /**
     * Also a sibling, set directly by the callback. Because "1232" is not a prefix of this id,
     * leaving here skips the visualizer handler, so this scene's own handler closes the options
     * and brings the right column back.
     */
    public final String sceneMusicPlayerVisualizerPreferenceClicked = "1233";
    /**
     * Wall-clock start, in milliseconds, that transitionRunningCheck measures from. Apart from its
     * initial 0, this class writes it only in that check's reset, so nonzero durations are stored
     * from outside through these public fields.
     */
    public long fTransitionStartTime = 0;
    /**
     * Length of that transition in milliseconds. Zero means none is running, because the check
     * then compares against a negative limit.
     */
    public long fTransitionTotalDuration = 0;
    /**
     * Set by initializeDefaultScene; nothing in this class reads it.
     */
    public boolean fInitialized = false;


    /**
     * Source of the window's display and of the dimension resources read on every handler call.
     */
    private Activity fParentActivity;
    /**
     * Display size in pixels, captured once in the constructor. x is the off-screen position used
     * to park buttons past the right edge, and y bounds every vertical layout. Nothing in this
     * class refreshes it.
     */
    private Point fDisplaySize;

    // preference manager
    public ButtonPreferenceManager fBtnPreferenceManager;

    /**
     * Right-hand card opened by the menu general scene. Its showBrowser/hideBrowser calls receive
     * a rectangle, a move duration and a start delay.
     */
    public SelnoNiaMediaBrowser fSelnoNiaMediaBrowser;
    /**
     * Left-hand card opened by the music browser scene, sized to fill the space above the music
     * player button.
     */
    public SelnoNiaMusicBrowser fSelnoNiaMusicBrowser;

    /**
     * Layout helper that turns lists of button sizes into evenly spread vertical positions or
     * end-to-end horizontal rows.
     */
    private ButtonPosition fButtonPosition;

    // Button groups
    private ButtonGroupMain fButtonMainGroup;
    /**
     * The group references stay null until addButtonGroups. Handlers, the Init helpers and
     * initializeDefaultScene all dereference them without checks.
     */
    private ButtonGroupMenu fButtonGroupMenu;
    private ButtonGroupCustomize fButtonGroupCustomize;
    private ButtonGroupMusicPlayer fButtonGroupMusicPlayer;

    /**
     * Stores the collaborators, installs the preference click callback and measures the display.
     * The button groups are not known yet; they arrive through addButtonGroups.
     */
    public ButtonScenes(Activity parentActivity,
                        ButtonPreferenceManager buttonPreferenceManager,
                        SelnoNiaMediaBrowser selnoniaMediaBrowser, SelnoNiaMusicBrowser selnoNiaMusicBrowser) {

        fParentActivity = parentActivity;
        fButtonPosition = new ButtonPosition(parentActivity);

        fBtnPreferenceManager = buttonPreferenceManager;
        fSelnoNiaMediaBrowser = selnoniaMediaBrowser;

        fSelnoNiaMusicBrowser = selnoNiaMusicBrowser;

        // Must follow the assignment of fBtnPreferenceManager, because the callback is stored on
        // that object.
        initializePreferenceCallbacks();

        // Needs fParentActivity, which is assigned above; the measured size is then fixed for the
        // life of this object.
        initializeDisplay();
    }

    /**
     * Supplies the four groups that every layout works on. Call it before initializeDefaultScene
     * and before any transition; until then those calls fail on a null group.
     */
    public void addButtonGroups(
            ButtonGroupMain buttonGroupMain,
            ButtonGroupCustomize buttonGroupCustomize,
            ButtonGroupMenu buttonGroupMenu,
            ButtonGroupMusicPlayer buttonGroupMusicPlayer) {
        fButtonMainGroup = buttonGroupMain;
        fButtonGroupCustomize = buttonGroupCustomize;
        fButtonGroupMenu = buttonGroupMenu;
        fButtonGroupMusicPlayer = buttonGroupMusicPlayer;
    }

    private void initializeDisplay() {
        // getSize fills the Point with the display's width in x and height in y, in pixels.
        Display display = fParentActivity.getWindowManager().getDefaultDisplay();
        fDisplaySize = new Point();
        display.getSize(fDisplaySize);
    }

    /**
     * Returns true while the recorded transition is still inside its duration, less a margin.
     * Worked case: with a duration of 1000 the limit is 889. A call 500 ms after the start returns
     * true; a call 900 ms after returns false and resets both fields.
     */
    public boolean transitionRunningCheck() {
        boolean animationRunning = false;

        // figure out if we're currently as part of transition, if so, disallow
        // clicking of anything that isn't the predecessor.
        long elapsed = System.currentTimeMillis() - fTransitionStartTime;
        // The limit ends 111 ms before the full duration, the same 111 the handlers use as stagger
        // spacing. A zero duration gives a limit of -111, which any non-negative elapsed time
        // exceeds.
        long limit = fTransitionTotalDuration - 111; // -111 for some wiggle room
        if (elapsed < limit) {
            animationRunning = true;
        } else {
            // no animation currently
            fTransitionTotalDuration = 0;
            fTransitionStartTime = System.currentTimeMillis();
        }

        return animationRunning;
    }

    /**
     * Runs the leave and enter handlers between fCurrentScene and targetScene, beginning at
     * startDelay, and returns the delay the last level handed back. Example: from "12111" to
     * "1221" the shared prefix is "12", so "12111", "1211" and "121" close in that order, then
     * "122" and "1221" open. A target equal to the current id runs nothing and returns startDelay.
     */
    public long animateTransitionToScene(String targetScene, int startDelay) {
        // The running timeline: each handler receives it as its start delay and returns the
        // advanced value.
        int sceneDuration = startDelay;
        String tempScene = "";

        // Both fields are stored before any handler runs, because several handlers read them to
        // decide what to skip.
        fTargetScene = targetScene;
        fStartingScene = fCurrentScene;

        // Levels need closing only when the target does not extend the current id. A deeper
        // descendant, such as "1211" reached from "12", only opens the missing levels.
        if (!targetScene.startsWith(fStartingScene)) {
            // must fade out current scene structures and fade in targeted scene
            // structures.
            // detect position of divergence and de-animate in reverse order
            for (int i = fCurrentScene.length(); i >= 0; i--) {
                // Walks the prefixes from the full current id downward and stops at the first one
                // the target also starts with. The empty prefix at i == 0 matches any target, so
                // the loop breaks there at the latest, leaving tempScene holding the shared prefix
                // for the opening loop.
                tempScene = fCurrentScene.substring(0, i);
                if (targetScene.startsWith(tempScene)) {
                    break;
                } else {
                    // Each closed level passes its returned delay on, so a parent starts leaving
                    // only after its child's timeline. A prefix with no handler returns the delay
                    // unchanged.
                    sceneDuration = animateToSceneInternal(tempScene, sceneDuration, false);
                }
            }

            // animate in targeted scene structures
            for (int i = tempScene.length() + 1; i <= targetScene.length(); i++) {
                // Starts one digit past the shared prefix. When the target is itself that prefix,
                // as when going from "121" to "12", the bounds cross and nothing opens.
                tempScene = targetScene.substring(0, i);
                sceneDuration =
                        animateToSceneInternal(tempScene, sceneDuration, true);
            }
        } else {
            // no divergence from existing animation
            for (int i = fCurrentScene.length() + 1; i <= targetScene.length(); i++) {
                // The target extends the current id, so each deeper level opens in order; for
                // example, going from "1" to "1231" opens "12", "123" and "1231".
                tempScene = targetScene.substring(0, i);
                sceneDuration = animateToSceneInternal(tempScene, sceneDuration, true);
            }
        }

        // Recorded as soon as the animations are scheduled, before they play out.
        fCurrentScene = targetScene;

        // Worked example: a transition from "1" to "12" with startDelay 0, three main buttons and no
        // music card returns 666. The "1" level adds nothing and the main bar adds 333 + 3 * 111.
        return sceneDuration;
    }

    // call this with individual scenes one string char at a time and it will perform the stagger
    public int animateToScene(String targetScene, int startDelay, boolean sceneIn) {
        // Runs one level's handler, with no prefix walk, and makes that id current. fStartingScene
        // and fTargetScene are not touched, so handlers that read them see the values left by the
        // last animateTransitionToScene call.
        int duration = animateToSceneInternal(targetScene, startDelay, sceneIn);

        fCurrentScene = targetScene;

        return duration;
    }

    /**
     * Dispatch is by exact id, and these literals must match the scene constants above. Any other
     * string, including the empty one, matches nothing and returns startDelay unchanged.
     */
    private int animateToSceneInternal(String targetScene, int startDelay, boolean sceneIn) {
        // Each branch passes the running delay to one handler and returns whatever that handler
        // adds; sceneIn is forwarded unchanged.
        int duration = startDelay;

        // base level
        if (targetScene.equals("1")) {
            duration = doSceneNoControlsVisible(duration, sceneIn);
        } else if (targetScene.equals("12")) {
            duration = doSceneMainBarVisible(duration, sceneIn);
        } else if (targetScene.equals("121")) {
            duration = doSceneCustomizeBarVisible(duration, sceneIn);
        } else if (targetScene.equals("1211")) {
            duration = doSceneCustomizeSubMenuClicked(duration, sceneIn);
        } else if (targetScene.equals("12111")) {
            duration = doSceneCustomizeGeneralClicked(duration, sceneIn);
        } else if (targetScene.equals("12112")) {
            duration = doSceneCustomizeVisualsClicked(duration, sceneIn);
        } else if (targetScene.equals("12113")) {
            duration = doSceneCustomizePsyColorsClicked(duration, sceneIn);
        } else if (targetScene.equals("12114")) {
            duration = doSceneCustomizeRecoloringClicked(duration, sceneIn);
        } else if (targetScene.equals("1212")) {
            duration = doSceneCustomizePreferenceClicked(duration, sceneIn);
        } else if (targetScene.equals("122")) {
            duration = doSceneMenuBarVisible(duration, sceneIn);
        } else if (targetScene.equals("1221")) {
            duration = doSceneMenuGeneralClicked(duration, sceneIn);
        } else if (targetScene.equals("123")) {
            duration = doSceneMusicPlayerMenuVisible(duration, sceneIn);
        } else if (targetScene.equals("1231")) {
            duration = doSceneMusicPlayerMusicBrowserClicked(duration, sceneIn);
        } else if (targetScene.equals("1232")) {
            duration = doSceneMusicPlayerVisualizerClicked(duration, sceneIn);
        } else if (targetScene.equals("1233")) {
            duration = doSceneMusicPlayerVisualizerPreferenceClicked(duration, sceneIn);
        }
        return duration;
    }

    /**
     * Root level: nothing moves, so entering or leaving "1" adds no time.
     */
    private int doSceneNoControlsVisible(int duration, boolean sceneIn) {
        // nothing to animate at base level
        return duration;
    }

    /**
     * Parks every main button off screen with no animation and sets the root scene; a transition
     * to "12" then animates the buttons in. addButtonGroups must have run first.
     */
    public void initializeDefaultScene() {
        int sceneDuration = 0;

        fInitialized = true;

        // base level
        sceneMainBarVisibleInit(sceneDuration, true);

        // base level, no structures animated in unfolding into transitions
        fCurrentScene = "1";
    }

    /**
     * Places the main buttons and the music player button with moveSimple, with no interpolator.
     * With sceneIn true they are parked just outside the screen and hidden; otherwise they are
     * shown at their resting spots in the right column and the lower left corner.
     */
    private void sceneMainBarVisibleInit(int sceneDuration, boolean sceneIn) {
        // The dp16 resource converted to pixels, used as the margin from the screen edges.
        float btnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float[] btnHeights;
        // Only the first three heights are spread vertically, so getButtonHeights must return at
        // least three entries.
        float[] rightColumnHeights = new float[3];
        float[] btnPos;
        if (sceneIn) {
            // position main buttons off screen right and music player off screen left
            // get heights of buttons
            btnHeights = fButtonMainGroup.getButtonHeights();
            for (int i = 0; i < rightColumnHeights.length; i++) {
                rightColumnHeights[i] = btnHeights[i];
            }
            // Spreads the three heights over the whole screen height, from 0 to fDisplaySize.y.
            // Each btnPos[i] is used as the top-left y of row i.
            btnPos =
                    fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);
            // move main buttons to off screen right
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // The loop stops one short of the array's end, so the last bubble button is not
                // placed here, and btnPos must hold at least length - 1 entries. Setting x =
                // fDisplaySize.x puts the button's left edge on the right screen edge, fully out
                // of view.
                fButtonMainGroup.fBubbleButtons[i].moveSimple(fDisplaySize.x,
                        btnPos[i],
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                // Hidden as well as off screen, so nothing shows before the entrance.
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.INVISIBLE, sceneDuration);
                // The recorded spot matches the move target, so any position later derived from
                // the recorded values starts from here.
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // move music player to off screen left
            fButtonMainGroup.fButtonMusicPlayer.moveSimple(
                    0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer,
                    sceneDuration,
                    ButtonPosition.fBtnMoveOriginTL);
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.INVISIBLE, sceneDuration);
            // x = -width leaves the button's right edge on the left screen edge. y keeps its
            // bottom one margin above the screen bottom: with a 1920 display, a 150-pixel button
            // and a 48-pixel margin, 1920 - 150 - 48 = 1722.
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer);
        } else {
            // place them in their default positions
            // get heights of buttons
            btnHeights = fButtonMainGroup.getButtonHeights();
            for (int i = 0; i < rightColumnHeights.length; i++) {
                rightColumnHeights[i] = btnHeights[i];
            }
            btnPos =
                    fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

            // position main buttons in their final positions
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // all main buttons visible
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                // The resting x keeps the right edge one margin inside the screen: with a 1080
                // display, a 144-pixel button and a 48-pixel margin, 1080 - 144 - 48 = 888.
                fButtonMainGroup.fBubbleButtons[i].moveSimple(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - btnBuffer,
                        btnPos[i],
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL
                );
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - btnBuffer);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // move music player to lower left
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
            // The lower-left resting spot, one margin in from both the left and bottom edges.
            fButtonMainGroup.fButtonMusicPlayer.moveSimple(
                    btnBuffer,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer,
                    sceneDuration,
                    ButtonPosition.fBtnMoveOriginTL
            );
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(btnBuffer);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer);
        }
    }

    /**
     * Handles "12". Entering animates the main buttons in from the right with 333 ms moves 111 ms
     * apart, brings the music player button in from the left, snaps the three child groups under
     * their parents, and queues the welcome guide. Leaving sends them back out. Both directions
     * return the start plus one move plus the stagger over length - 1 buttons, plus 111 when the
     * music card is showing.
     */
    private int doSceneMainBarVisible(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        // Margin from the screen edges, in pixels.
        float btnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float[] rightColumnHeights = new float[3];
        float[] btnPos;
        if (sceneIn) {
            // get heights of buttons
            float[] btnHeights = fButtonMainGroup.getButtonHeights();
            for (int i = 0; i < rightColumnHeights.length; i++) {
                rightColumnHeights[i] = btnHeights[i];
            }
            btnPos =
                    fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

            // move main buttons into screen right
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // Visible from the scene start while still off screen; button i then overshoots
                // into place i * 111 ms in.
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fBubbleButtons[i].moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - btnBuffer,
                        btnPos[i],
                        moveDuration,
                        sceneDuration + i * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator()
                );
                // Recorded immediately even though the move ends later, so the Init calls below
                // already compute child positions from the resting spots.
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - btnBuffer);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // if music player card is showing, move it along with the music player button
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // With the card showing, the music player button waits one move plus two steps
                // (555 ms from a zero start), while the card's slide starts at the scene start.
                fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                        btnBuffer,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer,
                        moveDuration,
                        sceneDuration + moveDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator()
                );
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(btnBuffer);
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer);
                // The card's x is the music player button's recorded x plus its width, which the
                // lines above have just set, so the card ends against the button's right edge.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer(
                        (int) (fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth),
                        sceneDuration,
                        moveDuration);
                // One extra step for the card, carried into the Init delays and the returned
                // total.
                sceneDuration += staggerSpacing;
            } else {
                // With no card, the button starts one move (333 ms) after the scene start.
                fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                        btnBuffer,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer,
                        moveDuration,
                        sceneDuration + moveDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator()
                );
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(btnBuffer);
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer);
            }

            // customize menu
            sceneCustomizeBarVisibleInit(sceneDuration, true);

            // menu bar
            sceneMenuBarVisibleInit(sceneDuration, true);

            // music player menu
            sceneMusicPlayerMenuVisibleInit(sceneDuration, true);

            // show user guide once the main buttons are in place
            sceneDuration =
                    sceneDuration +
                            moveDuration +
                            (fButtonMainGroup.fBubbleButtons.length - 1) * staggerSpacing;
            // The three Init calls above stack each child group on its parent's recorded spot, so
            // they must stay after the main loop. Worked totals from 0 with three looped buttons:
            // with no card, 0 + 333 + 333 = 666 and the guide is passed 999; with the card, 777
            // and 1110.
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fWelcomeScreen,
                    sceneDuration + moveDuration
            );
        } else {
            // get heights of all other buttons except hide/show
            float[] btnHeights = fButtonMainGroup.getButtonHeights();
            for (int i = 0; i < rightColumnHeights.length; i++) {
                rightColumnHeights[i] = btnHeights[i];
            }
            btnPos =
                    fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

            // move main buttons into off screen right
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // On leaving, the buttons stay visible and move to x = fDisplaySize.x on an
                // anticipate-overshoot curve, staggered top to bottom as on entry.
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fBubbleButtons[i].moveSimpleAnimator(
                        fDisplaySize.x,
                        btnPos[i],
                        moveDuration,
                        sceneDuration + i * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateOvershootInterpolator()
                );
                // Recorded as off screen, so the next entry and the child Init helpers start from
                // there.
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // music player out of screen left
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
            // The music player button leaves one move after the scene start, once the first
            // right-column button's move has ended.
            fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                    0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer,
                    moveDuration,
                    sceneDuration + moveDuration,
                    ButtonPosition.fBtnMoveOriginTL,
                    new AnticipateOvershootInterpolator()
            );
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - btnBuffer);

            // if music player showing, move it to the left edge, otherwise leave alone
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // The card is parked at the left edge with its bottom one margin above the screen
                // bottom, starting one move plus one step after the scene start: 444 ms from a
                // zero start.
                MemoryGlobal.fMusicPlayer.moveMusicPlayerLeftTop(
                        0,
                        (int) (fDisplaySize.y - btnBuffer - MemoryGlobal.fMusicPlayer.fCardHeight),
                        sceneDuration + moveDuration + staggerSpacing,
                        moveDuration
                );
                // With three looped buttons from 0, the card's slide ends at 777, which equals the
                // total returned below (111 + 333 + 333).
                sceneDuration += staggerSpacing;
            }

            sceneDuration = sceneDuration + moveDuration + (fButtonMainGroup.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Places the customize row immediately. With sceneIn true, every child is stacked at the
     * centre of the customize button's recorded spot and hidden, so the bar's entry can fan out
     * from there; with false, the row is laid out end to end, right to left, from that button's x.
     */
    private void sceneCustomizeBarVisibleInit(int sceneDuration, boolean sceneIn) {
        if (sceneIn) {
            // position customize buttons in customize btn position
            for (int i = 0; i < fButtonGroupCustomize.fBubbleButtons.length; i++) {
                // Centring: x = parentX + (parentWidth - childWidth) / 2, so a 96-pixel child over
                // a 144-pixel parent at 888 lands at 912. y is centred the same way.
                fButtonGroupCustomize.fBubbleButtons[i].moveSimple(
                        fButtonMainGroup.fButtonCustomize.fOriginalX + (fButtonMainGroup.fButtonCustomize.fOriginalWidth
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL
                );
                // Hidden while stacked; the bar's entry makes each child visible as it moves out.
                fButtonGroupCustomize.fBubbleButtons[i].setVisibility(View.INVISIBLE, sceneDuration);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonCustomize.fOriginalX + (fButtonMainGroup.fButtonCustomize.fOriginalWidth
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        } else {
            // The dp4 gap between neighbouring children, in pixels.
            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);

            // position customize buttons end to end from right to left
            float[] widths = fButtonGroupCustomize.getButtonWidths();
            // Computed from the customize button's recorded x, so that button must already be
            // placed.
            float[] pos = fButtonPosition.distributeHorizontalRightToPos(widths, fButtonMainGroup.fButtonCustomize.fOriginalX, horizontalBtnBuffer);

            // position customize buttons in final position
            for (int i = 0; i < fButtonGroupCustomize.fBubbleButtons.length; i++) {
                fButtonGroupCustomize.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonGroupCustomize.fBubbleButtons[i].moveSimple(
                        pos[i],
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        }
    }

    /**
     * Handles "121": fans the customize children out of the customize button into a row and queues
     * the customize guide, or folds them back in reverse order. Both directions add one move plus
     * the stagger over length - 1 children, 666 ms for four children.
     */
    private int doSceneCustomizeBarVisible(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        // Gap between the children in the row.
        float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);

        if (sceneIn) {
            // position customize buttons in customize btn position
            sceneCustomizeBarVisibleInit(sceneDuration, true);

            // move buttons to final position, end to end, from right to left
            float[] widths = fButtonGroupCustomize.getButtonWidths();
            float[] pos = fButtonPosition.distributeHorizontalRightToPos(widths, fButtonMainGroup.fButtonCustomize.fOriginalX, horizontalBtnBuffer);

            // reveal buttons in final positions, end to end, from right to left
            for (int i = 0; i < fButtonGroupCustomize.fBubbleButtons.length; i++) {
                // Child i becomes visible exactly when its own move starts, i * 111 ms in, so the
                // stacked children appear one at a time.
                fButtonGroupCustomize.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration + i * staggerSpacing);
                fButtonGroupCustomize.fBubbleButtons[i].moveSimpleAnimator(
                        pos[i],
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + i * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                // Recorded at the row position right away, before the move plays.
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // Four children from 0 give 0 + 333 + 3 * 111 = 666, and the guide is passed 999.
            sceneDuration = sceneDuration + moveDuration + (fButtonGroupCustomize.fBubbleButtons.length - 1) * staggerSpacing;

            // show user guide once the customize buttons are in place
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fCustomizeMenuOpen,
                    sceneDuration + moveDuration);
        } else {
            // move customize buttons to customize main button position
            for (int i = fButtonGroupCustomize.fBubbleButtons.length - 1; i >= 0; i--) {
                // Closing runs from the last child to the first: child i starts (length - 1 - i) *
                // 111 ms in, so the child that entered last leaves first, on an anticipate curve
                // back to the centred stack.
                fButtonGroupCustomize.fBubbleButtons[i].moveSimpleAnimator(
                        fButtonMainGroup.fButtonCustomize.fOriginalX + (fButtonMainGroup.fButtonCustomize.fOriginalWidth
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + ((fButtonGroupCustomize.fBubbleButtons.length - 1) - i) * staggerSpacing
                        ,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                // Hidden only when that child's own move ends, one move after its start.
                fButtonGroupCustomize.fBubbleButtons[i].setVisibility(View.INVISIBLE, sceneDuration + moveDuration + ((fButtonGroupCustomize.fBubbleButtons.length - 1) - i) * staggerSpacing);

                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonCustomize.fOriginalX + (fButtonMainGroup.fButtonCustomize.fOriginalWidth
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            sceneDuration = sceneDuration + moveDuration + (fButtonGroupCustomize.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Empty; entering "1211" needs no snap placement before its moves.
     */
    private void sceneCustomizeSubMenuInit(int sceneDuration, boolean sceneIn) {
        // nothing to do here
    }

    /**
     * Handles "1211". Entering moves the customize button to the top right, sends the other main
     * buttons off screen, re-forms the customize row at the new spot, and opens the preference
     * card that fills the right side below it. Leaving closes the card and rebuilds the default
     * layout. When a single option is already showing, entering skips the button moves and only
     * adjusts the card.
     */
    private int doSceneCustomizeSubMenuClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;
        // A zero offset for the music player's hide time, which therefore falls one move after the
        // start.
        int firstSegTime = 0;

        // Here verticalBtnBuffer is dp4, used as the gap under the customize button and between
        // row children; edgeBtnBuffer is dp16, the screen-edge margin.
        float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float edgeBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float prefCardWidth = fParentActivity.getResources().getDimension(R.dimen.preference_card_width);

        if (sceneIn) {
            // Skipped while the manager reports a single option showing, which is the state the
            // preference callback creates from a customize category scene; in that case the button
            // moves are not repeated.
            if (!fBtnPreferenceManager.singleOptionsShowing()) {
                sceneCustomizeSubMenuInit(sceneDuration, true);

                // down animate customize button to top right
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - edgeBtnBuffer,
                        edgeBtnBuffer,
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                // The customize button's new recorded spot is the top-right corner, one margin in
                // from both edges. The row and card below are computed from it, so this must come
                // first.
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - edgeBtnBuffer);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(edgeBtnBuffer);

                // hide menu button
                fButtonMainGroup.fButtonMenu.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing);

                // animate menu button off screen right
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonMenu.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                // The menu button leaves right starting 111 ms in and is hidden at 444 ms, when
                // its move ends. The dreaming button follows 111 ms later in the same way.
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(fButtonMainGroup.fButtonMenu.fOriginalY);

                // hide dreaming button
                fButtonMainGroup.fButtonDreaming.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing * 2);

                // animate dreaming button off screen right
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonDreaming.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(fButtonMainGroup.fButtonDreaming.fOriginalY);

                // hide music player button
                fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + firstSegTime);

                // animate music player off screen left
                fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                        0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth,
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY,
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                // The music player button leaves left at the scene start and is hidden when its
                // move ends.
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth);
                fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(fButtonMainGroup.fButtonMusicPlayer.fOriginalY);

                // move music player card to the left edge if it's showing
                if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                    // The card slides to the left edge 111 ms in, with its bottom one margin above
                    // the screen bottom.
                    MemoryGlobal.fMusicPlayer.moveMusicPlayerLeftTop(0,
                            (int) (fDisplaySize.y - edgeBtnBuffer - MemoryGlobal.fMusicPlayer.fCardHeight),
                            sceneDuration + staggerSpacing,
                            moveDuration);
                }

                // customize buttons end to end from right to left
                float[] widths = fButtonGroupCustomize.getButtonWidths();
                // The row is recomputed against the customize button's new top-right x.
                float[] pos = fButtonPosition.distributeHorizontalRightToPos(widths, fButtonMainGroup.fButtonCustomize.fOriginalX, verticalBtnBuffer);

                // animate customized bar buttons up end to end from right to left
                for (int i = fButtonGroupCustomize.fBubbleButtons.length - 1; i >= 0; i--) {
                    // Child i starts (length - i) * 111 ms in: the last child moves first at 111
                    // ms and the first child at length * 111.
                    fButtonGroupCustomize.fBubbleButtons[i].moveSimpleAnimator(
                            pos[i],
                            fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                    - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                            moveDuration,
                            sceneDuration + (fButtonGroupCustomize.fBubbleButtons.length - i) * staggerSpacing,
                            ButtonPosition.fBtnMoveOriginTL,
                            new OvershootInterpolator());
                    fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                    fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                            fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                    - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
                }
            }

            // up animate preference if it's not there, nudge left if it is there
            if (!fBtnPreferenceManager.optionsShowing()) {
                // Card rectangle: its right edge sits one margin inside the screen, its top one
                // gap below the customize button, and its height fills to one margin above the
                // bottom. With a 1920 display, the button at 48 and 144 tall, a 12-pixel gap and a
                // 48-pixel margin: y = 204 and height = 1920 - 48 - 144 - 12 - 48 = 1668, ending
                // at 1872. It opens as the first row child starts.
                fBtnPreferenceManager.showOptions(
                        fDisplaySize.x - edgeBtnBuffer - prefCardWidth,
                        fButtonMainGroup.fButtonCustomize.fOriginalY + fButtonMainGroup.fButtonCustomize.fOriginalHeight + verticalBtnBuffer,
                        prefCardWidth,
                        fDisplaySize.y - fButtonMainGroup.fButtonCustomize.fOriginalY - fButtonMainGroup.fButtonCustomize.fOriginalHeight - verticalBtnBuffer - edgeBtnBuffer,
                        moveDuration,
                        sceneDuration + fButtonGroupCustomize.fBubbleButtons.length * staggerSpacing);

                // Four children from 0 give 0 + 333 + 444 = 777.
                sceneDuration = sceneDuration + moveDuration + fButtonGroupCustomize.fBubbleButtons.length * staggerSpacing;
            } else if (fBtnPreferenceManager.singleOptionsShowing()) {
                // nudge preference card left
                fBtnPreferenceManager.showOptions(
                        fDisplaySize.x - edgeBtnBuffer - prefCardWidth,
                        fButtonMainGroup.fButtonCustomize.fOriginalY + fButtonMainGroup.fButtonCustomize.fOriginalHeight + verticalBtnBuffer,
                        prefCardWidth,
                        fDisplaySize.y - fButtonMainGroup.fButtonCustomize.fOriginalY - fButtonMainGroup.fButtonCustomize.fOriginalHeight - verticalBtnBuffer - edgeBtnBuffer,
                        moveDuration,
                        sceneDuration);

                // If the card is open as a single option, it is reshaped to the full rectangle at
                // once, adding one move. If the full card is already open, neither branch runs and
                // no time is added.
                sceneDuration = sceneDuration + moveDuration;
            }

            // The guide is passed three moves past the total, 1776 ms in the four-child example.
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fCustomizeSubMenuOpen,
                    sceneDuration + moveDuration * 3);
        } else {
            // The same height the card was opened with, so y plus this height is the card's bottom
            // edge; closing to height 0 there collapses the card downward.
            float prefCardHeight =
                    fDisplaySize.y - fButtonMainGroup.fButtonCustomize.fOriginalY - fButtonMainGroup.fButtonCustomize.fOriginalHeight - verticalBtnBuffer - edgeBtnBuffer;

            // down animate preference card
            if (fBtnPreferenceManager.optionsShowing()) {
                fBtnPreferenceManager.hideOptions(
                        fDisplaySize.x - edgeBtnBuffer - prefCardWidth,
                        fButtonMainGroup.fButtonCustomize.fOriginalY + fButtonMainGroup.fButtonCustomize.fOriginalHeight + verticalBtnBuffer + prefCardHeight,
                        prefCardWidth,
                        0f,
                        moveDuration,
                        sceneDuration);
            }

            // get heights of the main buttons
            float[] btnHeights = fButtonMainGroup.getButtonHeights();
            // The right column is laid out as in the main bar: the first three heights, spread
            // over the screen.
            float[] mainBtnHeights = new float[3];
            for (int i = 0; i < mainBtnHeights.length; i++) {
                mainBtnHeights[i] = btnHeights[i];
            }
            float[] btnPos =
                    fButtonPosition.distributeVerticalEvenPos(mainBtnHeights, 0, fDisplaySize.y);

            // move main buttons back into position, from top to bottom
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // Main buttons return starting one step in, one more step per row, each made
                // visible as its move starts.
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration + staggerSpacing + i * staggerSpacing);
                fButtonMainGroup.fBubbleButtons[i].moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - edgeBtnBuffer,
                        btnPos[i],
                        moveDuration,
                        sceneDuration + staggerSpacing + i * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - edgeBtnBuffer);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // up animate music player button
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
            // The music player button is visible from the scene start but only moves after one
            // move plus three steps, 666 ms in.
            fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                    edgeBtnBuffer,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - edgeBtnBuffer,
                    moveDuration,
                    sceneDuration + moveDuration + staggerSpacing * 3,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(edgeBtnBuffer);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - edgeBtnBuffer);

            // move music player card back beside the music player button
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // The card returns beside the music player button's recorded right edge, 111 ms
                // in.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer(
                        (int) (fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth),
                        sceneDuration + staggerSpacing,
                        moveDuration);
            }

            float[] widths = fButtonGroupCustomize.getButtonWidths();
            // The row is laid out against the customize button's current recorded x, so keep it
            // after any code that moves that button.
            float[] pos =
                    fButtonPosition.distributeHorizontalRightToPos(
                            widths,
                            fButtonMainGroup.fButtonCustomize.fOriginalX,
                            verticalBtnBuffer);

            // move customize buttons next to the customize button
            for (int i = 0; i < fButtonGroupCustomize.fBubbleButtons.length; i++) {
                // Child i starts 111 + (length - i) * 111 ms in, so the last child leads.
                fButtonGroupCustomize.fBubbleButtons[i].moveSimpleAnimator(
                        pos[i],
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + staggerSpacing + (fButtonGroupCustomize.fBubbleButtons.length - i) * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // Four children from 0 give 0 + 333 + 111 + 333 = 777.
            sceneDuration = sceneDuration + moveDuration + staggerSpacing + (fButtonGroupCustomize.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Handles "12111". Entering darkens the three sibling category buttons, leaves this one lit
     * and fills the card with its options at the given delay; leaving lights all four. It takes no
     * time, so the returned delay equals the one passed in. Switching to "12112" runs this leave
     * and then that entry, so only the new category stays lit.
     */
    private int doSceneCustomizeGeneralClicked(int duration, boolean sceneIn) {
        int sceneDuration = duration;

        if (sceneIn) {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(true);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(true);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(true);

            // replace preferences
            fBtnPreferenceManager.populateOptionsCustomizeGeneral(sceneDuration);
        } else {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);
        }
        return sceneDuration;
    }

    /**
     * Same pattern for "12112": only the visuals button stays lit, and its option set fills the
     * card.
     */
    private int doSceneCustomizeVisualsClicked(int duration, boolean sceneIn) {
        int sceneDuration = duration;

        if (sceneIn) {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(true);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(true);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(true);

            // replace preferences
            fBtnPreferenceManager.populateOptionsCustomizeVisuals(sceneDuration);
        } else {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);
        }
        return sceneDuration;
    }

    /**
     * Same pattern for "12113", with the PsyColors option set.
     */
    private int doSceneCustomizePsyColorsClicked(int duration, boolean sceneIn) {
        int sceneDuration = duration;

        if (sceneIn) {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(true);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(true);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(true);

            // replace preferences
            fBtnPreferenceManager.populateOptionsCustomizePsyColors(sceneDuration);
        } else {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);
        }
        return sceneDuration;
    }

    /**
     * Same pattern for "12114", with the recoloring option set.
     */
    private int doSceneCustomizeRecoloringClicked(int duration, boolean sceneIn) {
        int sceneDuration = duration;

        if (sceneIn) {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(true);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(true);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(true);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);

            // replace preferences
            fBtnPreferenceManager.populateOptionsCustomizeRecoloring(sceneDuration);
        } else {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);
        }
        return sceneDuration;
    }

    /**
     * Handles "1212". Entering does nothing. Leaving to a target containing "1211" also does
     * nothing, since the sub-menu layout stays in place. Any other target gets the full sub-menu
     * teardown: all category buttons are lit, the card closes, and the main buttons, the music
     * player button and the customize row return.
     */
    private int doSceneCustomizePreferenceClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        // Among the defined ids, every one that contains "1211" also starts with it, so this
        // behaves as a prefix test.
        if (!sceneIn && !fTargetScene.contains(sceneCustomizeSubMenuClicked)) {
            // setup buttons
            fButtonGroupCustomize.fButtonGeneral.setDarkened(false);
            fButtonGroupCustomize.fButtonVisuals.setDarkened(false);
            fButtonGroupCustomize.fButtonPsyColors.setDarkened(false);
            fButtonGroupCustomize.fButtonRecoloring.setDarkened(false);

            // Here horizontalBtnBuffer is the dp4 gap and verticalBtnBuffer is the dp16 edge
            // margin.
            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
            float prefCardWidth = fParentActivity.getResources().getDimension(R.dimen.preference_card_width);
            // The card height here is the caption height plus the details height, so closing at y
            // plus this height collapses the card to that bottom edge.
            float prefCardHeight =
                    fParentActivity.getResources().getDimension(R.dimen.preference_caption_height)
                            +
                            fParentActivity.getResources().getDimension(R.dimen.preference_details_height);

            // down animate preference card
            fBtnPreferenceManager.hideOptions(
                    fDisplaySize.x - verticalBtnBuffer - prefCardWidth,
                    fButtonMainGroup.fButtonCustomize.fOriginalY + fButtonMainGroup.fButtonCustomize.fOriginalHeight + horizontalBtnBuffer + prefCardHeight,
                    prefCardWidth,
                    0f,
                    moveDuration,
                    sceneDuration);

            // get heights of the main buttons
            float[] btnHeights = fButtonMainGroup.getButtonHeights();
            float[] mainBtnHeights = new float[3];
            for (int i = 0; i < mainBtnHeights.length; i++) {
                mainBtnHeights[i] = btnHeights[i];
            }

            float[] btnPos =
                    fButtonPosition.distributeVerticalEvenPos(mainBtnHeights, 0, fDisplaySize.y);

            // move main buttons back into position, from top to bottom
            for (int i = 0; i < fButtonMainGroup.fBubbleButtons.length - 1; i++) {
                // Main buttons are visible at once but move from 222 ms in, one step apart.
                fButtonMainGroup.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fBubbleButtons[i].moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - verticalBtnBuffer,
                        btnPos[i],
                        moveDuration,
                        sceneDuration + staggerSpacing * 2 + i * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fBubbleButtons[i].fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fBubbleButtons[i].setButtonOriginalY(btnPos[i]);
            }

            // move music player button back into screen
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
            // From a zero start, the music player button starts at 777 ms: one move plus four
            // steps.
            fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                    verticalBtnBuffer,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - verticalBtnBuffer,
                    moveDuration,
                    sceneDuration + moveDuration + staggerSpacing * 4,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(verticalBtnBuffer);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - verticalBtnBuffer);

            // if music player was showing before expanding customize menu,
            // bring it back beside the music player button
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // The card returns 222 ms in, beside the button's recorded right edge.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer((int) (fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth),
                        sceneDuration + staggerSpacing * 2,
                        moveDuration);
            }

            float[] widths = fButtonGroupCustomize.getButtonWidths();
            float[] pos =
                    fButtonPosition.distributeHorizontalRightToPos(
                            widths,
                            fButtonMainGroup.fButtonCustomize.fOriginalX,
                            horizontalBtnBuffer);

            // move customize buttons next to the customize button
            for (int i = 0; i < fButtonGroupCustomize.fBubbleButtons.length; i++) {
                // Child i starts 222 + (length - i) * 111 ms in.
                fButtonGroupCustomize.fBubbleButtons[i].moveSimpleAnimator(
                        pos[i],
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + staggerSpacing * 2 + (fButtonGroupCustomize.fBubbleButtons.length - i) * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupCustomize.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonCustomize.fOriginalY + (fButtonMainGroup.fButtonCustomize.fOriginalHeight
                                - fButtonGroupCustomize.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // One move, one step and the row stagger: 777 ms for four children from 0.
            sceneDuration = sceneDuration + moveDuration + staggerSpacing + (fButtonGroupCustomize.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Menu-row counterpart of the customize Init. With sceneIn true, each child is stacked at the
     * centre of the menu button and hidden; with false, the row is placed end to end from the menu
     * button's x.
     */
    private void sceneMenuBarVisibleInit(int sceneDuration, boolean sceneIn) {
        if (sceneIn) {
            // position menu buttons in menu btn position
            for (int i = 0; i < fButtonGroupMenu.fBubbleButtons.length; i++) {
                fButtonGroupMenu.fBubbleButtons[i].moveSimple(
                        fButtonMainGroup.fButtonMenu.fOriginalX + (fButtonMainGroup.fButtonMenu.fOriginalWidth - fButtonGroupMenu.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                fButtonGroupMenu.fBubbleButtons[i].setVisibility(View.INVISIBLE, sceneDuration);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonMenu.fOriginalX + (fButtonMainGroup.fButtonMenu.fOriginalWidth - fButtonGroupMenu.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        } else {
            // position menu buttons end to end from right to left
            float[] widths = fButtonGroupMenu.getButtonWidths();
            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float[] pos = fButtonPosition.distributeHorizontalRightToPos(
                    widths,
                    fButtonMainGroup.fButtonMenu.fOriginalX,
                    horizontalBtnBuffer);

            // position menu buttons in final position
            for (int i = 0; i < fButtonGroupMenu.fBubbleButtons.length; i++) {
                fButtonGroupMenu.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonGroupMenu.fBubbleButtons[i].moveSimple(pos[i],
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        }
    }

    /**
     * Handles "122": fans the menu children out of the menu button, each made visible as it moves,
     * and queues the camera guide. Leaving folds them back last child first and hides each as its
     * move ends. Both directions add one move plus the stagger over length - 1 children.
     */
    private int doSceneMenuBarVisible(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        if (sceneIn) {
            // position menu buttons in their default initial positions
            sceneMenuBarVisibleInit(sceneDuration, true);

            // display menu buttons, end to end, from right to left
            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float[] widths = fButtonGroupMenu.getButtonWidths();
            // The row is anchored to the menu button's recorded x with a dp4 gap.
            float[] pos = fButtonPosition.distributeHorizontalRightToPos(widths, fButtonMainGroup.fButtonMenu.fOriginalX, horizontalBtnBuffer);

            // reveal menu buttons in final position
            for (int i = 0; i < fButtonGroupMenu.fBubbleButtons.length; i++) {
                // Child i appears and starts moving together, i * 111 ms in.
                fButtonGroupMenu.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration + staggerSpacing * i);
                fButtonGroupMenu.fBubbleButtons[i].moveSimpleAnimator(
                        pos[i],
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + staggerSpacing * i,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // With two children from 0: 0 + 333 + 111 = 444, and the guide is passed 777.
            sceneDuration = sceneDuration + moveDuration + (fButtonGroupMenu.fBubbleButtons.length - 1) * staggerSpacing;

            // show user guide once the menu buttons are in place
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fCamera,
                    sceneDuration + moveDuration);
        } else {
            // move menu buttons to menu main button position
            for (int i = fButtonGroupMenu.fBubbleButtons.length - 1; i >= 0; i--) {
                // Reverse order: child i starts (length - 1 - i) * 111 ms in, so the last child
                // leads.
                fButtonGroupMenu.fBubbleButtons[i].moveSimpleAnimator(
                        fButtonMainGroup.fButtonMenu.fOriginalX + (fButtonMainGroup.fButtonMenu.fOriginalWidth - fButtonGroupMenu.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + ((fButtonGroupMenu.fBubbleButtons.length - 1) - i) * staggerSpacing
                        ,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonGroupMenu.fBubbleButtons[i].setVisibility(View.INVISIBLE,
                        sceneDuration + moveDuration
                                + ((fButtonGroupMenu.fBubbleButtons.length - 1) - i) * staggerSpacing);

                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonMenu.fOriginalX + (fButtonMainGroup.fButtonMenu.fOriginalWidth - fButtonGroupMenu.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            sceneDuration = sceneDuration + moveDuration + (fButtonGroupMenu.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Empty; entering "1221" needs no snap placement.
     */
    private void sceneMenuGeneralInit(int sceneDuration, boolean sceneIn) {
        // do nothing
    }

    /**
     * Handles "1221". Entering moves the menu button to the top right, sends the other main
     * buttons off screen, re-forms the menu row there and opens the media browser card on the
     * right, darkening the photo and video buttons while it is open. Leaving closes the card and
     * rebuilds the right column, the music player button and the menu row.
     */
    private int doSceneMenuGeneralClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;
        int firstSegTime = 0;

        float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float edgeBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float mediaBrowserWidth = fParentActivity.getResources().getDimension(R.dimen.media_browser_card_width);
        // The space from one gap below the customize button down to the bottom margin. Adding it
        // to that button's bottom plus the gap gives fDisplaySize.y - edgeBtnBuffer, which is
        // where the leaving branch collapses the browser.
        float rightSideBuffer = fDisplaySize.y - fButtonMainGroup.fButtonCustomize.fOriginalY - fButtonMainGroup.fButtonCustomize.fOriginalHeight - verticalBtnBuffer - edgeBtnBuffer;

        if (sceneIn) {
            sceneMenuGeneralInit(sceneDuration, true);

            // hide customize button
            fButtonMainGroup.fButtonCustomize.setVisibility(View.INVISIBLE, sceneDuration + moveDuration);

            // animate customize button off screen right
            fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                    fDisplaySize.x,
                    fButtonMainGroup.fButtonCustomize.fOriginalY,
                    moveDuration,
                    sceneDuration + firstSegTime,
                    ButtonPosition.fBtnMoveOriginTL,
                    new AnticipateInterpolator());
            // The customize button leaves right at the scene start and is hidden when its move
            // ends.
            fButtonMainGroup.fButtonCustomize.setButtonOriginalX(fDisplaySize.x);
            fButtonMainGroup.fButtonCustomize.setButtonOriginalY(fButtonMainGroup.fButtonCustomize.fOriginalY);

            // down animate menu button to top right
            fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                    fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - edgeBtnBuffer,
                    edgeBtnBuffer,
                    moveDuration,
                    sceneDuration + staggerSpacing * (fButtonGroupCustomize.fBubbleButtons.length - 1),
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            // The menu button's start delay scales with the customize group's size: with four
            // customize buttons it starts 333 ms in.
            fButtonMainGroup.fButtonMenu.setButtonOriginalX(
                    fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - edgeBtnBuffer);
            fButtonMainGroup.fButtonMenu.setButtonOriginalY(edgeBtnBuffer);

            // hide dreaming button
            fButtonMainGroup.fButtonDreaming.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing * 2);

            // animate dreaming button off screen right
            fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                    fDisplaySize.x,
                    fButtonMainGroup.fButtonDreaming.fOriginalY,
                    moveDuration,
                    sceneDuration + staggerSpacing * 2,
                    ButtonPosition.fBtnMoveOriginTL,
                    new AnticipateInterpolator());
            fButtonMainGroup.fButtonDreaming.setButtonOriginalX(fDisplaySize.x);
            fButtonMainGroup.fButtonDreaming.setButtonOriginalY(fButtonMainGroup.fButtonDreaming.fOriginalY);

            // hide music player button
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + firstSegTime);

            // animate out music player
            fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                    0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth,
                    fButtonMainGroup.fButtonMusicPlayer.fOriginalY,
                    moveDuration,
                    sceneDuration,
                    ButtonPosition.fBtnMoveOriginTL,
                    new AnticipateInterpolator());
            // The music player button leaves left at once, and the card below slides to the left
            // edge 111 ms in.
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(0f - fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(fButtonMainGroup.fButtonMusicPlayer.fOriginalY);

            // move music player card to the left edge if it's showing
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                MemoryGlobal.fMusicPlayer.moveMusicPlayerLeftTop(0,
                        (int) (fDisplaySize.y - edgeBtnBuffer - MemoryGlobal.fMusicPlayer.fCardHeight),
                        sceneDuration + staggerSpacing,
                        moveDuration);
            }

            // move buttons into position in right to left order
            float[] widths = fButtonGroupMenu.getButtonWidths();
            // The row is recomputed from the menu button's new recorded x at the top right, so it
            // must follow the setButtonOriginalX call above.
            float[] photoPos =
                    fButtonPosition.distributeHorizontalRightToPos(
                            widths,
                            fButtonMainGroup.fButtonMenu.fOriginalX,
                            verticalBtnBuffer);
            for (int i = 0; i < fButtonGroupMenu.fBubbleButtons.length; i++) {
                // Child i starts i * 111 ms in, first child first.
                fButtonGroupMenu.fBubbleButtons[i].moveSimpleAnimator(
                        photoPos[i],
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight
                                - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + (i * staggerSpacing),
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(photoPos[i]);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight
                                - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // up animate media browser
            fSelnoNiaMediaBrowser.showBrowser(
                    fDisplaySize.x - edgeBtnBuffer - mediaBrowserWidth,
                    fButtonMainGroup.fButtonMenu.fOriginalY + fButtonMainGroup.fButtonMenu.fOriginalHeight + verticalBtnBuffer,
                    mediaBrowserWidth,
                    fDisplaySize.y - fButtonMainGroup.fButtonMenu.fOriginalY - fButtonMainGroup.fButtonMenu.fOriginalHeight - verticalBtnBuffer - edgeBtnBuffer,
                    moveDuration,
                    sceneDuration + staggerSpacing + (fButtonGroupMenu.fBubbleButtons.length) * staggerSpacing);

            // The browser rectangle is anchored under the menu button in the same way as the
            // preference card, and it opens at 111 + length * 111 ms. With two children from 0 the
            // total is 0 + 333 + 222 + 111 = 666, and the guide is passed 999.
            sceneDuration = sceneDuration + moveDuration + staggerSpacing * 2 + (fButtonGroupMenu.fBubbleButtons.length - 1) * staggerSpacing;

            // Darkened while the browser is open; the leaving branch lights them again.
            fButtonGroupMenu.fButtonTakePhoto.setDarkened(true);
            fButtonGroupMenu.fButtonRecordVideo.setDarkened(true);

            // show user guide once the media browser is up
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fMediaBrowser,
                    sceneDuration + moveDuration);
        } else {
            // down animate media browser
            fSelnoNiaMediaBrowser.hideBrowser(
                    fDisplaySize.x - edgeBtnBuffer - mediaBrowserWidth,
                    fButtonMainGroup.fButtonCustomize.fOriginalY + fButtonMainGroup.fButtonCustomize.fOriginalHeight + verticalBtnBuffer + rightSideBuffer,
                    mediaBrowserWidth,
                    0f,
                    moveDuration,
                    sceneDuration);

            float[] btnHeights = fButtonMainGroup.getButtonHeights();
            float[] mainBtnHeights = new float[3];
            for (int i = 0; i < mainBtnHeights.length; i++) {
                mainBtnHeights[i] = btnHeights[i];
            }

            // The btnPos slots 0, 1 and 2 go to the customize, menu and dreaming buttons below, so
            // the first three heights must be in that order.
            float[] btnPos =
                    fButtonPosition.distributeVerticalEvenPos(mainBtnHeights, 0, fDisplaySize.y);

            // up animate menu button
            fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                    fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - edgeBtnBuffer,
                    btnPos[1],
                    moveDuration,
                    sceneDuration + staggerSpacing,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            // The menu button returns to the right column 111 ms in. Its recorded spot is set
            // before the row below is computed from it.
            fButtonMainGroup.fButtonMenu.setButtonOriginalX(
                    fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - edgeBtnBuffer);
            fButtonMainGroup.fButtonMenu.setButtonOriginalY(
                    btnPos[1]);

            float[] widths = fButtonGroupMenu.getButtonWidths();
            float[] photoPos =
                    fButtonPosition.distributeHorizontalRightToPos(
                            widths,
                            fButtonMainGroup.fButtonMenu.fOriginalX,
                            verticalBtnBuffer);

            // move buttons into position in right to left order
            for (int i = 0; i < fButtonGroupMenu.fBubbleButtons.length; i++) {
                // Child i starts 111 + (length - i) * 111 ms in, so the last child leads.
                fButtonGroupMenu.fBubbleButtons[i].moveSimpleAnimator(
                        photoPos[i],
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight
                                - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + staggerSpacing + (fButtonGroupMenu.fBubbleButtons.length - i) * staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalX(photoPos[i]);
                fButtonGroupMenu.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMenu.fOriginalY + (fButtonMainGroup.fButtonMenu.fOriginalHeight
                                - fButtonGroupMenu.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // up animate customize menu button
            fButtonMainGroup.fButtonCustomize.setVisibility(View.VISIBLE, sceneDuration);
            // The customize button returns at 333 ms, the dreaming button at 444 and the music
            // player button at 555, all visible from the scene start.
            fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                    fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - edgeBtnBuffer,
                    btnPos[0],
                    moveDuration,
                    sceneDuration + moveDuration,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            fButtonMainGroup.fButtonCustomize.setButtonOriginalX(
                    fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - edgeBtnBuffer);
            fButtonMainGroup.fButtonCustomize.setButtonOriginalY(btnPos[0]);

            // up animate dreaming button
            fButtonMainGroup.fButtonDreaming.setVisibility(View.VISIBLE, sceneDuration);
            fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                    fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - edgeBtnBuffer,
                    btnPos[2],
                    moveDuration,
                    sceneDuration + moveDuration + staggerSpacing,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            fButtonMainGroup.fButtonDreaming.setButtonOriginalX(
                    fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - edgeBtnBuffer);
            fButtonMainGroup.fButtonDreaming.setButtonOriginalY(btnPos[2]);

            // up animate music player button
            fButtonMainGroup.fButtonMusicPlayer.setVisibility(View.VISIBLE, sceneDuration);
            fButtonMainGroup.fButtonMusicPlayer.moveSimpleAnimator(
                    edgeBtnBuffer,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - edgeBtnBuffer,
                    moveDuration,
                    sceneDuration + moveDuration + staggerSpacing * 2,
                    ButtonPosition.fBtnMoveOriginTL,
                    new OvershootInterpolator());
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalX(
                    edgeBtnBuffer);
            fButtonMainGroup.fButtonMusicPlayer.setButtonOriginalY(
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - edgeBtnBuffer);

            // move music player if it was showing back into its place
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // The card returns at the scene start, beside the music player button's recorded
                // right edge.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer(
                        (int) (fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth),
                        sceneDuration,
                        moveDuration);
            }

            fButtonGroupMenu.fButtonTakePhoto.setDarkened(false);
            fButtonGroupMenu.fButtonRecordVideo.setDarkened(false);

            // Adds two moves and one step, 777 ms, whatever the group sizes.
            sceneDuration = sceneDuration + moveDuration * 2 + staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Music-player-row counterpart of the Init helpers. With sceneIn true, each child is stacked
     * at the centre of the music player button and hidden; with false, the row is placed end to
     * end, left to right, starting at that button's right edge.
     */
    private void sceneMusicPlayerMenuVisibleInit(int sceneDuration, boolean sceneIn) {
        if (sceneIn) {
            // position music player buttons in music player btn position
            for (int i = 0; i < fButtonGroupMusicPlayer.fBubbleButtons.length; i++) {
                fButtonGroupMusicPlayer.fBubbleButtons[i].moveSimple(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalX + (fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setVisibility(View.INVISIBLE, sceneDuration);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalX + (fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        } else {
            // position music player buttons end to end from left to right
            float[] widths = fButtonGroupMusicPlayer.getButtonWidths();
            float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float[] pos = fButtonPosition.distributeHorizontalLeftToPos(
                    widths,
                    fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth,
                    verticalBtnBuffer);

            // position music player buttons in final position
            for (int i = 0; i < fButtonGroupMusicPlayer.fBubbleButtons.length; i++) {
                fButtonGroupMusicPlayer.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration);
                fButtonGroupMusicPlayer.fBubbleButtons[i].moveSimple(pos[i],
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f);
            }
        }
    }

    /**
     * Handles "123": fans the music player children out to the right of the music player button
     * and, if the card is showing, first pushes the card to the right of the visualizer button.
     * Leaving folds the row back last child first and returns the card beside the music player
     * button. Both directions add one move plus the stagger over length - 1 children, plus 111
     * when the card is showing.
     */
    private int doSceneMusicPlayerMenuVisible(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        if (sceneIn) {
            // position music player buttons in their default initial positions
            sceneMusicPlayerMenuVisibleInit(sceneDuration, true);

            // display music player buttons, end to end, from left to right
            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float[] widths = fButtonGroupMusicPlayer.getButtonWidths();
            // The row starts at the music player button's right edge, with a dp4 gap.
            float[] pos = fButtonPosition.distributeHorizontalLeftToPos(widths, fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth, horizontalBtnBuffer);

            // if music player showing, keep it showing
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // reveal music player buttons in final position
                for (int i = 0; i < fButtonGroupMusicPlayer.fBubbleButtons.length; i++) {
                    // With the card showing, child i becomes visible at i * 111 ms but only moves
                    // at 555 + i * 111 from a zero start, after the card's 333 ms slide has ended.
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration + staggerSpacing * i);
                    fButtonGroupMusicPlayer.fBubbleButtons[i].moveSimpleAnimator(
                            pos[i],
                            fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f,
                            moveDuration,
                            sceneDuration + moveDuration + staggerSpacing * 2 + staggerSpacing * i,
                            ButtonPosition.fBtnMoveOriginTL,
                            new OvershootInterpolator());
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalY(
                            fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f);
                }

                // The card's x is read from the visualizer button's recorded spot, which the loop
                // above has just set, so the card ends to the right of that child's row position.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer(
                        (int) (fButtonGroupMusicPlayer.fButtonVisualizer.fOriginalX + fButtonGroupMusicPlayer.fButtonVisualizer.fOriginalWidth),
                        sceneDuration,
                        moveDuration);

                sceneDuration += staggerSpacing;

            } else {
                // reveal music player buttons in final position
                for (int i = 0; i < fButtonGroupMusicPlayer.fBubbleButtons.length; i++) {
                    // With no card, each child appears and moves together, i * 111 ms in.
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setVisibility(View.VISIBLE, sceneDuration + staggerSpacing * i);
                    fButtonGroupMusicPlayer.fBubbleButtons[i].moveSimpleAnimator(
                            pos[i],
                            fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f,
                            moveDuration,
                            sceneDuration + staggerSpacing * i,
                            ButtonPosition.fBtnMoveOriginTL,
                            new OvershootInterpolator());
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalX(pos[i]);
                    fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalY(
                            fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f);
                }
            }

            sceneDuration = sceneDuration + moveDuration + (fButtonGroupMusicPlayer.fBubbleButtons.length - 1) * staggerSpacing;
        } else {
            // move music player buttons to music player main button position
            for (int i = fButtonGroupMusicPlayer.fBubbleButtons.length - 1; i >= 0; i--) {
                // Last child first: child i starts (length - 1 - i) * 111 ms in and is hidden as
                // its move ends.
                fButtonGroupMusicPlayer.fBubbleButtons[i].moveSimpleAnimator(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalX + (fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalWidth) / 2f,
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f,
                        moveDuration,
                        sceneDuration + ((fButtonGroupMusicPlayer.fBubbleButtons.length - 1) - i) * staggerSpacing
                        ,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonGroupMusicPlayer.fBubbleButtons[i].setVisibility(View.INVISIBLE,
                        sceneDuration + moveDuration
                                + ((fButtonGroupMusicPlayer.fBubbleButtons.length - 1) - i) * staggerSpacing);

                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalX(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalX + (fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalWidth) / 2f);
                fButtonGroupMusicPlayer.fBubbleButtons[i].setButtonOriginalY(
                        fButtonMainGroup.fButtonMusicPlayer.fOriginalY + (fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - fButtonGroupMusicPlayer.fBubbleButtons[i].fOriginalHeight) / 2f);
            }

            // move music player card back beside the music player button
            if (MemoryGlobal.fMusicPlayer != null && MemoryGlobal.fMusicPlayer.musicPlayerShowing()) {
                // The card returns 222 ms in, beside the music player button's recorded right
                // edge.
                MemoryGlobal.fMusicPlayer.moveMusicPlayer(
                        (int) (fButtonMainGroup.fButtonMusicPlayer.fOriginalX + fButtonMainGroup.fButtonMusicPlayer.fOriginalWidth),
                        sceneDuration + staggerSpacing * 2,
                        moveDuration);
                sceneDuration = sceneDuration + staggerSpacing;
            }

            sceneDuration = sceneDuration + moveDuration + (fButtonGroupMusicPlayer.fBubbleButtons.length - 1) * staggerSpacing;
        }
        return sceneDuration;
    }

    /**
     * Empty; entering "1231" needs no snap placement.
     */
    private void sceneMusicPlayerMusicBrowserInit(int sceneDuration, boolean sceneIn) {
        //nothing to do here
    }

    /**
     * Handles "1231": clears the right-column buttons unless arriving from the visualizer, opens
     * the music browser card above the music player button and darkens the visualizer button.
     * Leaving closes the card and restores the right column unless heading to the visualizer, so
     * moving between the two siblings keeps the column hidden.
     */
    private int doSceneMusicPlayerMusicBrowserClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float mediaBrowserWidth = fParentActivity.getResources().getDimension(R.dimen.music_browser_card_width);
        float descriptionButtonHeight = fParentActivity.getResources().getDimension(R.dimen.button_description_height);

        if (sceneIn) {
            // opening from main bar
            if (!fStartingScene.equals(sceneMusicPlayerVisualizerClicked)) {
                // When arriving from "1232", that scene's leave kept the right column hidden
                // because its target was this id, so the hide moves are skipped.
                sceneMusicPlayerMusicBrowserInit(sceneDuration, true);

                // hide customize button
                fButtonMainGroup.fButtonCustomize.setVisibility(View.INVISIBLE, sceneDuration + moveDuration);

                // animate customize button off screen right
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonCustomize.fOriginalY,
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                // The customize button leaves at 0, the menu button at 111 and the dreaming button
                // at 222 ms, each hidden when its move ends.
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(fButtonMainGroup.fButtonCustomize.fOriginalY);

                // hide menu button
                fButtonMainGroup.fButtonMenu.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing);

                // animate menu button off screen right
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonMenu.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(fButtonMainGroup.fButtonMenu.fOriginalY);

                // hide dreaming button
                fButtonMainGroup.fButtonDreaming.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing * 2);

                // animate dreaming button off screen right
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonDreaming.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(fButtonMainGroup.fButtonDreaming.fOriginalY);
            }

            // move up music browser
            fSelnoNiaMusicBrowser.showBrowser(
                    verticalBtnBuffer,
                    descriptionButtonHeight + verticalBtnBuffer + horizontalBtnBuffer,
                    mediaBrowserWidth,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - descriptionButtonHeight - verticalBtnBuffer * 2 - horizontalBtnBuffer * 2,
                    moveDuration,
                    sceneDuration + moveDuration);

            // The card opens 333 ms in at x = dp16 and y = descriptionButtonHeight + dp16 + dp4.
            // With a 1920 display, a 150-pixel music player button, a description height of 96 and
            // buffers of 48 and 12: y = 156 and height = 1920 - 150 - 96 - 96 - 24 = 1554, so the
            // card ends at 1710, one dp4 gap above the button's top at 1722.
            fButtonGroupMusicPlayer.fButtonVisualizer.setDarkened(true);

            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fMusicPlayer,
                    sceneDuration + moveDuration * 3);

            // Two moves (666 ms) are added; the guide is passed three moves past the start.
            sceneDuration = sceneDuration + moveDuration * 2;
        } else {
            // close music browser
            fSelnoNiaMusicBrowser.hideBrowser(
                    verticalBtnBuffer,
                    fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - horizontalBtnBuffer - verticalBtnBuffer,
                    mediaBrowserWidth,
                    0f,
                    moveDuration,
                    sceneDuration);

            // The browser collapses to height 0 at its bottom edge, fDisplaySize.y minus the
            // button height and both buffers. The column is restored only when the target is not
            // the visualizer scene, whose entry would otherwise have to hide it again.
            if (!fTargetScene.equals(sceneMusicPlayerVisualizerClicked)) {
                // get heights of all other buttons except hide/show
                float[] rightColumnHeights = new float[3];
                float[] btnHeights = fButtonMainGroup.getButtonHeights();
                for (int i = 0; i < rightColumnHeights.length; i++) {
                    rightColumnHeights[i] = btnHeights[i];
                }
                float[] btnPos =
                        fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

                // The right column returns from the scene start: the customize button at 0, the
                // menu button at 111 and the dreaming button at 222 ms, using the same spread as
                // the main bar.
                fButtonMainGroup.fButtonCustomize.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer,
                        btnPos[0],
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(btnPos[0]);

                // move menu button back to the right side
                fButtonMainGroup.fButtonMenu.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer,
                        btnPos[1],
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(btnPos[1]);

                // move dreaming button back to the right side
                fButtonMainGroup.fButtonDreaming.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer,
                        btnPos[2],
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(btnPos[2]);
            }

            // Relit on every leave, after which two steps (222 ms) are added.
            fButtonGroupMusicPlayer.fButtonVisualizer.setDarkened(false);

            sceneDuration = sceneDuration + staggerSpacing * 2;
        }
        return sceneDuration;
    }

    private void sceneMusicPlayerVisualizerInit(int sceneDuration, boolean sceneIn) {
        // do nothing here
    }

    /**
     * Handles "1232": clears the right column unless arriving from the music browser or the
     * visualizer preference scene, opens the preference card on the left in the browser's place,
     * fills it with the visualizer options and darkens the music browser button. Leaving closes
     * the card and restores the column unless heading to the music browser.
     */
    private int doSceneMusicPlayerVisualizerClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
        float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
        float mediaBrowserWidth = fParentActivity.getResources().getDimension(R.dimen.preference_card_width);
        float descriptionButtonHeight = fParentActivity.getResources().getDimension(R.dimen.button_description_height);

        if (sceneIn) {
            // opening from main bar
            if (!fStartingScene.equals(sceneMusicPlayerMusicBrowserClicked) && !fStartingScene.equals(sceneMusicPlayerVisualizerPreferenceClicked)) {
                // Coming from "1233", the callback switched scenes without moving anything, and
                // coming from "1231" the column is already gone, so both cases skip the hide
                // moves.
                sceneMusicPlayerVisualizerInit(sceneDuration, true);

                // hide customize button
                fButtonMainGroup.fButtonCustomize.setVisibility(View.INVISIBLE, sceneDuration + moveDuration);

                // animate customize button off screen right
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonCustomize.fOriginalY,
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(fButtonMainGroup.fButtonCustomize.fOriginalY);

                // hide menu button
                fButtonMainGroup.fButtonMenu.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing);

                // animate menu button off screen right
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonMenu.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(fButtonMainGroup.fButtonMenu.fOriginalY);

                // hide dreaming button
                fButtonMainGroup.fButtonDreaming.setVisibility(View.INVISIBLE, sceneDuration + moveDuration + staggerSpacing * 2);

                // animate dreaming button off screen right
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x,
                        fButtonMainGroup.fButtonDreaming.fOriginalY,
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new AnticipateInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(fDisplaySize.x);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(fButtonMainGroup.fButtonDreaming.fOriginalY);
            }

            // move up visualizer options
            if (!fBtnPreferenceManager.optionsShowing()) {
                // A closed card opens 333 ms in, with the same rectangle as the music browser but
                // the preference card width.
                fBtnPreferenceManager.showOptionsDownUp(verticalBtnBuffer,
                        descriptionButtonHeight + verticalBtnBuffer + horizontalBtnBuffer,
                        mediaBrowserWidth,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - descriptionButtonHeight - verticalBtnBuffer * 2 - horizontalBtnBuffer * 2,
                        moveDuration,
                        sceneDuration + moveDuration);
            } else {
                // A card that is already showing, as after a single visualizer option, is reshaped
                // to the full rectangle at once.
                fBtnPreferenceManager.showOptionsDownUp(verticalBtnBuffer,
                        descriptionButtonHeight + verticalBtnBuffer + horizontalBtnBuffer,
                        mediaBrowserWidth,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - descriptionButtonHeight - verticalBtnBuffer * 2 - horizontalBtnBuffer * 2,
                        moveDuration,
                        sceneDuration);
            }

            fButtonGroupMusicPlayer.fButtonMusicBrowser.setDarkened(true);

            // replace preferences
            fBtnPreferenceManager.populateOptionsMusicPlayerVisualizer(sceneDuration + moveDuration);

            // The options are filled 333 ms in, as the closed card opens; the guide is passed 999
            // ms past the start, and two moves are added.
            MemoryGlobal.fUserGuideManager.showUserGuide(
                    SelnoNiaUserGuideManager.fVisualizer,
                    sceneDuration + moveDuration * 3);

            sceneDuration = sceneDuration + moveDuration * 2;
        } else {

            // close visualizer options
            if (fBtnPreferenceManager.optionsShowing()) {
                // Collapses to height 0 at the same bottom edge as the music browser.
                fBtnPreferenceManager.hideOptions(
                        verticalBtnBuffer,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - horizontalBtnBuffer - verticalBtnBuffer,
                        mediaBrowserWidth,
                        0f,
                        moveDuration,
                        sceneDuration);

            }

            // Skipped when heading to "1231", whose entry then skips its own hide moves in turn.
            if (!fTargetScene.equals(sceneMusicPlayerMusicBrowserClicked)) {
                // get heights of all other buttons except hide/show
                float[] rightColumnHeights = new float[3];
                float[] btnHeights = fButtonMainGroup.getButtonHeights();
                for (int i = 0; i < rightColumnHeights.length; i++) {
                    rightColumnHeights[i] = btnHeights[i];
                }
                float[] btnPos =
                        fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

                // The right column returns from the scene start, staggered at 0, 111 and 222 ms.
                fButtonMainGroup.fButtonCustomize.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer,
                        btnPos[0],
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(btnPos[0]);

                // move menu button back to the right side
                fButtonMainGroup.fButtonMenu.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer,
                        btnPos[1],
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(btnPos[1]);

                // move dreaming button back to the right side
                fButtonMainGroup.fButtonDreaming.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer,
                        btnPos[2],
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(btnPos[2]);
            }

            // Relit on every leave, after which two steps are added.
            fButtonGroupMusicPlayer.fButtonMusicBrowser.setDarkened(false);

            sceneDuration = sceneDuration + staggerSpacing * 2;
        }
        return sceneDuration;
    }

    /**
     * Handles "1233", which the callback enters directly. Entering does nothing, and leaving to
     * "1232" also does nothing, since the card and the hidden column stay. Any other leave
     * relights both music player buttons, closes the card and, unless heading to "1231", brings
     * the right column back. Because "1232" is not a prefix of "1233", a transition from here
     * never runs the visualizer's leave handler, so this handler does that work.
     */
    private int doSceneMusicPlayerVisualizerPreferenceClicked(int duration, boolean sceneIn) {
        int staggerSpacing = 111;
        int sceneDuration = duration;
        int moveDuration = 333;

        if (!sceneIn && !fTargetScene.equals(sceneMusicPlayerVisualizerClicked)) {
            fButtonGroupMusicPlayer.fButtonVisualizer.setDarkened(false);
            fButtonGroupMusicPlayer.fButtonMusicBrowser.setDarkened(false);

            float horizontalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp4);
            float verticalBtnBuffer = fParentActivity.getResources().getDimension(R.dimen.dp16);
            float mediaBrowserWidth = fParentActivity.getResources().getDimension(R.dimen.preference_card_width);
            float descriptionButtonHeight = fParentActivity.getResources().getDimension(R.dimen.button_description_height);

            // close visualizer options
            if (fBtnPreferenceManager.optionsShowing()) {
                fBtnPreferenceManager.hideOptions(
                        verticalBtnBuffer,
                        fDisplaySize.y - fButtonMainGroup.fButtonMusicPlayer.fOriginalHeight - horizontalBtnBuffer - verticalBtnBuffer,
                        mediaBrowserWidth,
                        0f,
                        moveDuration,
                        sceneDuration);

            }

            // One step passes before the column returns, and a second step is added only if it
            // does, so the total is 111 or 222 ms.
            sceneDuration = sceneDuration + staggerSpacing;

            if (!fTargetScene.equals(sceneMusicPlayerMusicBrowserClicked)) {
                // get heights of all other buttons except hide/show
                float[] rightColumnHeights = new float[3];
                float[] btnHeights = fButtonMainGroup.getButtonHeights();
                for (int i = 0; i < rightColumnHeights.length; i++) {
                    rightColumnHeights[i] = btnHeights[i];
                }
                float[] btnPos =
                        fButtonPosition.distributeVerticalEvenPos(rightColumnHeights, 0, fDisplaySize.y);

                // The column returns from 111 ms: the customize button first, then the menu and
                // dreaming buttons one step apart.
                fButtonMainGroup.fButtonCustomize.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonCustomize.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer,
                        btnPos[0],
                        moveDuration,
                        sceneDuration,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonCustomize.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonCustomize.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonCustomize.setButtonOriginalY(btnPos[0]);

                // move menu button back to the right side
                fButtonMainGroup.fButtonMenu.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonMenu.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer,
                        btnPos[1],
                        moveDuration,
                        sceneDuration + staggerSpacing,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonMenu.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonMenu.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonMenu.setButtonOriginalY(btnPos[1]);

                // move dreaming button back to the right side
                fButtonMainGroup.fButtonDreaming.setVisibility(View.VISIBLE, sceneDuration);
                fButtonMainGroup.fButtonDreaming.moveSimpleAnimator(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer,
                        btnPos[2],
                        moveDuration,
                        sceneDuration + staggerSpacing * 2,
                        ButtonPosition.fBtnMoveOriginTL,
                        new OvershootInterpolator());
                fButtonMainGroup.fButtonDreaming.setButtonOriginalX(
                        fDisplaySize.x - fButtonMainGroup.fButtonDreaming.fOriginalWidth - verticalBtnBuffer);
                fButtonMainGroup.fButtonDreaming.setButtonOriginalY(btnPos[2]);

                sceneDuration = sceneDuration + staggerSpacing;
            }
        }
        return sceneDuration;
    }

    /**
     * Installs the click handler that the preference manager calls with a preference view. Outside
     * the visualizer scene, a first click opens that single option and switches to "1212", and a
     * later click returns to the category scene whose option set was recorded. In the visualizer
     * scene, a click opens the option on the left and switches to "1233".
     */
    private void initializePreferenceCallbacks() {
        // The anonymous callback holds a reference to this object and reads fCurrentScene at click
        // time.
        fBtnPreferenceManager.fButtonPreferenceCallbacks = new ButtonPreferenceCallbacks() {
            @Override
            public void onClick(View v) {
                // v is cast to PreferenceTextView below, so any other view type throws
                // ClassCastException.
                if (!fCurrentScene.equals(sceneMusicPlayerVisualizerClicked)) {
                    if (!fBtnPreferenceManager.singleOptionsShowing()) {
                        // A delay of 0 opens the single option at once.
                        fBtnPreferenceManager.showSingleOption((PreferenceTextView) v, 0);

                        // Records which category set was open so that a later click can return to
                        // it; from any other scene no set is recorded here.
                        if (fCurrentScene.equals(sceneCustomizeGeneralClicked)) {
                            fBtnPreferenceManager.setSingleOptionsShowing(fBtnPreferenceManager.fOptionsCustomizeGeneral);
                        } else if (fCurrentScene.equals(sceneCustomizeVisualsClicked)) {
                            fBtnPreferenceManager.setSingleOptionsShowing(fBtnPreferenceManager.fOptionsCustomizeVisuals);
                        } else if (fCurrentScene.equals(sceneCustomizePsyColorsClicked)) {
                            fBtnPreferenceManager.setSingleOptionsShowing(fBtnPreferenceManager.fOptionsCustomizePsyColors);
                        } else if (fCurrentScene.equals(sceneCustomizeRecoloringClicked)) {
                            fBtnPreferenceManager.setSingleOptionsShowing(fBtnPreferenceManager.fOptionsCustomizeRecoloring);
                        }

                        // Assigned directly, with no handler run and no transition timing stored;
                        // the preference guide is then passed a delay of 999.
                        fCurrentScene = sceneCustomizePreferenceClicked;
                        MemoryGlobal.fUserGuideManager.showUserGuide(SelnoNiaUserGuideManager.fPreferenceOpen, 999);
                    } else {
                        // Option sets are compared by reference, so getSingleOptionsShowing must
                        // return the same object that setSingleOptionsShowing stored. Each branch
                        // runs a full transition. For example, from "1212" to "12111" the shared
                        // prefix is "121": the "1212" leave does nothing because the target
                        // contains "1211", and then "1211" and "12111" enter.
                        if (fBtnPreferenceManager.getSingleOptionsShowing() == fBtnPreferenceManager.fOptionsCustomizeGeneral) {
                            animateTransitionToScene(sceneCustomizeGeneralClicked, 0);
                        } else if (fBtnPreferenceManager.getSingleOptionsShowing() == fBtnPreferenceManager.fOptionsCustomizeVisuals) {
                            animateTransitionToScene(sceneCustomizeVisualsClicked, 0);
                        } else if (fBtnPreferenceManager.getSingleOptionsShowing() == fBtnPreferenceManager.fOptionsCustomizePsyColors) {
                            animateTransitionToScene(sceneCustomizePsyColorsClicked, 0);
                        } else if (fBtnPreferenceManager.getSingleOptionsShowing() == fBtnPreferenceManager.fOptionsCustomizeRecoloring) {
                            animateTransitionToScene(sceneCustomizeRecoloringClicked, 0);
                        } else if (fBtnPreferenceManager.getSingleOptionsShowing() == fBtnPreferenceManager.fOptionsMusicPlayerVisualizer) {
                            // From "1233", the transition shares "123": the "1233" leave does
                            // nothing because its target is "1232", and the "1232" entry skips its
                            // hide moves because it starts from "1233".
                            animateTransitionToScene(sceneMusicPlayerVisualizerClicked, 0);
                        }
                    }
                } else { // on visualizer, screen left preference
                    // Shown at once on the left side and recorded as the visualizer set, so a
                    // later click from "1233" can match that set in the branch above.
                    fBtnPreferenceManager.showSingleOptionScreenLeft((PreferenceTextView) v, 0);
                    fBtnPreferenceManager.setSingleOptionsShowing(fBtnPreferenceManager.fOptionsMusicPlayerVisualizer);
                    // Assigned directly, without running any handler.
                    fCurrentScene = sceneMusicPlayerVisualizerPreferenceClicked;
                }
            }
        };
    }
}
