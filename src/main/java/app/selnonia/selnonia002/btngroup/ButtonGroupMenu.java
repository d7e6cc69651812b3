/*
 * Builds the camera menu's three buttons (gallery, photo and video) and wires each click either to
 * a scene transition or to the global media recorder in MemoryGlobal. Every click first checks
 * that no scene transition is running. The video button toggles recording. Starting a recording
 * swaps the icon, schedules a once-per-second timer that writes the elapsed time into the
 * description, and shows a separate stop button at the top-left; stopping undoes each of these.
 * The stop button and the timer are shared by the record, stop, pause and touch paths, and the
 * stop button is only created when the first recording starts.
 */
package app.selnonia.selnonia002.btngroup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonPosition;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonGroupMenu extends BubbleButtonGroup {

    public BubbleButton fButtonMediaBrowser;
    public BubbleButton fButtonTakePhoto;
    public BubbleButton fButtonRecordVideo;

    /**
     * Created by showStopRecordingButton and kept out of fBubbleButtons; it stays null until the
     * first recording starts, which is why each use checks for null.
     */
    private BubbleButton fButtonStopRecording;

    /**
     * Elapsed recording seconds shown in the description; reset to 1 on every start and
     * incremented on the Timer's thread.
     */
    private long fRecordingTime;
    private Timer fRecordingTimer;
    private TimerTask fRecordingTask;
    /**
     * Wall-clock millis of the last stop. It is set only when recording stops, so a start within
     * 1000 ms of a stop is ignored, while the initial 0 lets the first press through.
     */
    private long fLastVideoEvent = 0;

    // <Constructors>
    // ----------------------------------------------------------------------------------

    public ButtonGroupMenu(Activity parentActivity, ButtonScenes buttonScenes,
                                     ButtonDescription buttonDescription){
        super(parentActivity, buttonScenes, buttonDescription);
    }

    // ----------------------------------------------------------------------------------
    // </Constructors>

    // <Abstract implementation>
    // ----------------------------------------------------------------------------------

    @Override protected void initializeButtons() {
        // All three buttons share the same size, scaled size and radius from dimension resources
        // and differ only in their icon.
        float btnWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
        float btnHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
        float btnScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
        float btnScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
        float btnRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);

        fButtonMediaBrowser = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_menu_browsefiles);
        fButtonTakePhoto = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_menu_takephoto);
        fButtonRecordVideo = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_menu_recordvideo);

        fBubbleButtons = new BubbleButton[]{
                fButtonMediaBrowser,
                fButtonTakePhoto,
                fButtonRecordVideo
        };
    }

    @Override protected void initializeButtonCallbacks() {
        fButtonMediaBrowser.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override public void onClick() {
                if (fButtonScenes.transitionRunningCheck()) { return; }
                fButtonDescription.showDescription("Gallery", "A place for all your things.");

                // Toggles the gallery: from any scene other than 1221 it goes to 1221, otherwise
                // back to 122, and the returned duration is stored in fTransitionTotalDuration.
                if (fButtonScenes.fCurrentScene != "1221")
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("1221", 0);
                else
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("122", 0);
            }
        };

        fButtonTakePhoto.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override public void onClick() {
                if (fButtonScenes.transitionRunningCheck()) { return; }
                // With no media recorder set, nothing happens, not even the flash; otherwise the
                // flash is queued on the UI before the recorder is asked for a picture.
                if (MemoryGlobal.fMediaRecorder != null) {
                    takePicture();
                    MemoryGlobal.fMediaRecorder.onTakePicture();
                    fButtonDescription.showDescription("Snap", "You just took a photo.");
                }
            }
        };

        fButtonRecordVideo.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override public void onClick() {
                if (fButtonScenes.transitionRunningCheck()) { return; }
                startStopVideoRecording();
            }
        };
    }

    /**
     * Flashes the camera controls bar: full alpha with the snap color, a fade from 1 to 0 over 150
     * ms after a 50 ms delay, then back to the floating color at full alpha. Returns quietly if
     * the activity has no such layout.
     */
    private void takePicture(){
        final ConstraintLayout layoutCameraControls = fParentActivity.findViewById(R.id.layout_camera_controls);
        if (layoutCameraControls == null)
            return;

        // Posting to the layout's queue runs this on the UI thread once the current click handling
        // has returned.
        layoutCameraControls.post(new Runnable() {
            @Override public void run() {
                layoutCameraControls.setAlpha(1f);
                layoutCameraControls.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_bar_controls_photoSnap));

                final ValueAnimator animBackTransition = ValueAnimator.ofFloat(1f, 0f);
                animBackTransition.setDuration(150);
                animBackTransition.setStartDelay(50);
                animBackTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        layoutCameraControls.setAlpha((Float) updatedAnimation.getAnimatedValue());
                    }
                });
                animBackTransition.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) { }
                    // Both color and alpha are restored because the fade leaves the bar at alpha
                    // 0.
                    @Override public void onAnimationEnd(Animator animator) {
                        layoutCameraControls.setBackgroundColor(ContextCompat.getColor(fParentActivity.getApplicationContext(), R.color.color_bar_controls_floating));
                        layoutCameraControls.setAlpha(1f);
                    }
                    @Override public void onAnimationCancel(Animator animator) { }
                    @Override public void onAnimationRepeat(Animator animator) { }
                });

                animBackTransition.start();
            }
        });
    }

    /**
     * The branch is chosen by fIsRecording before onRecordVideo is called, so the UI changes first
     * and the recorder is told afterwards. Example: a stop at time T sets fLastVideoEvent to T; a
     * press at T+800 ms fails the > 1000 test and is dropped, while one at T+1200 ms starts
     * recording.
     */
    private void startStopVideoRecording() {
        // Ignore toggles within a second of the last stop
        if (MemoryGlobal.fMediaRecorder != null && (System.currentTimeMillis() - fLastVideoEvent) > 1000) {
            if (MemoryGlobal.fMediaRecorder.fIsRecording) {
                stopRecordingTimer();
                fButtonDescription.showDescription("Record video", "Ok, lets see what we got.");
                fButtonRecordVideo.setButtonImage(R.drawable.ic_btn_menu_recordvideo);
                fLastVideoEvent = System.currentTimeMillis();
            } else {
                fButtonDescription.showDescription("Record video", "Camera rolling.. 3, 2, 1, action!");
                fButtonRecordVideo.setButtonImage(R.drawable.ic_btn_menu_stoprecordvideo);
                startRecordingTimer();
            }
            MemoryGlobal.fMediaRecorder.onRecordVideo();
        }
    }

    private void showStopRecordingButton() {
        // The same dp16 value serves as both the x and the y of the stop button, and as the base
        // of the description offset.
        int btnRightPadding = (int)fParentActivity.getResources().getDimension(R.dimen.dp16);
        float btnButtonGroupWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);

        // Built only once; later recordings reuse the same button, whose click goes back into
        // startStopVideoRecording just like the main record button.
        if (fButtonStopRecording == null) {
            float btnWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
            float btnHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
            float btnScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
            float btnScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
            float btnRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);

            fButtonStopRecording = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_menu_stoprecordvideo);
            // Starts fully transparent so that it can fade in below.
            fButtonStopRecording.setAlpha(0, 0, 0);

            fButtonStopRecording.fButtonCallbacks = new BubbleButtonCallbacks() {
                @Override public void onClick() {
                    if (fButtonScenes.transitionRunningCheck()) { return; }
                    startStopVideoRecording();
                }
            };
        }

        // Only an invisible button is moved and faded in, so a repeated call while it is showing
        // changes nothing.
        if (fButtonStopRecording.fButton.getVisibility() == View.INVISIBLE) {
            int defX = btnRightPadding;
            int defY = defX;
            fButtonStopRecording.moveSimple(defX, defY, 0, ButtonPosition.fBtnMoveOriginTL);
            fButtonStopRecording.setButtonOriginalX(defX);
            fButtonStopRecording.setButtonOriginalY(defY);

            fButtonStopRecording.setVisibility(View.VISIBLE, 0);
            fButtonStopRecording.setAlpha(1, 111, 333);

            // Moves the description to the right of the stop button. Example: with dp16 = 48 px,
            // width = 144 px and dp4 = 12 px, the offset is 48 + 144 + 12 = 204 px, truncated to
            // int.
            int leftPadding = (int)(defX + btnButtonGroupWidth + fParentActivity.getResources().getDimension(R.dimen.dp4));
            fButtonDescription.setDescriptionLeftOffset(leftPadding);
        }
    }

    /**
     * Fades the stop button out and hides it, passing 333 to both calls, and puts the description
     * back at its default offset. Does nothing before the first recording.
     */
    private void hideStopRecordingButton() {
        if (fButtonStopRecording != null) {
            fButtonStopRecording.setAlpha(0, 0, 333);
            fButtonStopRecording.setVisibility(View.INVISIBLE, 333);
            fButtonDescription.resetDescriptionLeftOffset();
        }
    }

    /**
     * Each run happens on the Timer's own thread, so the text update is posted to the record
     * button's view to reach the UI thread.
     */
    private void startRecordingTimer() {
        fRecordingTime = 1;
        fRecordingTimer = new Timer();
        fRecordingTask = new TimerTask() {
            public void run() {
                // The first run moves the counter from 1 to 2. Example: fRecordingTime 3725 gives
                // hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3600 - 120 = 5, shown as
                // 01:02:05.
                fRecordingTime++;
                final long hours = fRecordingTime / (60 * 60);
                final long minutes = (fRecordingTime / 60) - (60 * hours);
                final long seconds = fRecordingTime - (60 * 60 * hours) - (60 * minutes);

                fButtonRecordVideo.fButton.post(new Runnable() {
                    public void run() {
                        fButtonDescription.showPoliteDescription("Recording", String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    }
                });
            }
        };

        // The first tick comes after 2000 ms, then one every 1000 ms. A new Timer is made on each
        // start because a cancelled Timer cannot schedule again.
        fRecordingTimer.schedule(fRecordingTask, 1000 * 2, 1000);
        showStopRecordingButton();
    }

    /**
     * fRecordingTimer keeps its reference after cancel; cancelling an already cancelled Timer has
     * no further effect, so repeated stops only redo the hide calls.
     */
    private void stopRecordingTimer() {
        if (fRecordingTimer != null)
            fRecordingTimer.cancel();
        hideStopRecordingButton();
        fButtonDescription.hideDescription();
    }

    /**
     * Resets the record icon and stops the timer, the stop button and the description on the UI
     * thread; the media recorder itself is not called here.
     */
    @Override public void onPause() {
        fButtonRecordVideo.fButton.post(new Runnable() {
            public void run() {
                fButtonRecordVideo.setButtonImage(R.drawable.ic_btn_menu_recordvideo);
                stopRecordingTimer();
            }
        });
    }

    /**
     * Hands each event straight to the stop button, which sits outside fBubbleButtons, and returns
     * its result; returns false until that button exists.
     */
    @Override protected boolean handleInternalTouchEvents(MotionEvent event) {
        if (fButtonStopRecording != null)
            return fButtonStopRecording.handleTouchEvent(event);
        else
            return false;
    }

    // ----------------------------------------------------------------------------------
    // </Abstract implementation>
}
