/*
 * Runs the camera path on a landscape 800×480 dp screen. Each test lists the camera's sizes
 * through Launch.camera, and frame() pushes one frame through SelnoNiaProcessingTask into the
 * VideoProcessor. Ui.field then reads private fields of the processor and its script by name, to
 * see which allocation fed which effect. The tests cover preview size choice, a resolution change
 * that restarts the live camera, the dream effect chain, gradual wave values, photos, refused
 * storage and video recording.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.support.v4.content.ContextCompat;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CameraTest {

    /**
     * Tests write preference keys here before launching, so the app starts with those values.
     */
    private static SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** One camera frame, as the camera delivers it to the processing input. */
    public static void frame() throws Exception {
        final SelnoNiaProcessingTask task = MemoryGlobal.fSelnoNiaCamera.fProcessingTask;
        // Passing the task its own input allocation makes it process one frame as if the camera
        // had just filled it.
        task.onBufferAvailable(task.fInputAllocation);
        // Processing finishes off the main thread, so the sleep and the idle let its results
        // settle before any field is read.
        Thread.sleep(100);
        Ui.idle(10);
    }

    static Object script() throws Exception {
        return Ui.field(MemoryGlobal.fVideoProcessor, "fScriptBasicSelnoNia");
    }

    @Test
    public void theCameraOpensAndItsFramesGoThroughTheProcessing() throws Exception {
        store().edit().putInt("GENERAL_MIRRORING", 2).commit();
        // Sizes come as width, height pairs: 640×480, 1280×720 and 1920×1080.
        Launch.camera(640, 480, 1280, 720, 1920, 1080);
        MainCamera main = Launch.appBeforeSurface().get();
        // the camera has opened, and waits for the preview's surface
        Ui.idle(1000);
        assertNull(MemoryGlobal.fSelnoNiaCamera.fCaptureSession);
        // A capture session starts and the main bar opens only once the preview's surface exists,
        // and no warning toast is shown.
        Launch.surface(main);
        Ui.idle(3000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertNotNull(MemoryGlobal.fMediaRecorder);
        assertNotNull(MemoryGlobal.fSelnoNiaCamera.fCaptureSession);
        assertEquals(1280, main.findViewById(R.id.preview).getMeasuredWidth());
        assertEquals(720, main.findViewById(R.id.preview).getMeasuredHeight());
        frame();
        // not dreaming, the image passes through to the mirroring
        assertSame(Ui.field(MemoryGlobal.fVideoProcessor, "fMirrorRGBAllocation"), Ui.field(script(), "fMirrorRGBAlloc"));
    }

    @Test
    public void previewSizeFollowsTheResolutionPreferenceAndTheCamerasSizes() throws Exception {
        store().edit().putInt("GENERAL_MAX_RESOLUTION", 3).commit();
        // 1928×1080 is listed after 1920×1080 and is only 8 px wider, which is the case the check
        // below covers.
        Launch.camera(640, 480, 1280, 720, 1920, 1080, 1928, 1080);
        MainCamera main = Launch.appGuidesSeen().get();
        // the last size within 10 px of the best so far wins
        assertEquals(1928, main.findViewById(R.id.preview).getMeasuredWidth());

        store().edit().putInt("GENERAL_MAX_RESOLUTION", 0).commit();
        // 640×480 and 800×600 are 4:3 (1.33); 1024×576 is 16:9 (1.78). The 800×480 dp screen is
        // 1.67, which is 0.11 from 16:9 but 0.33 from 4:3, so 1024 wins.
        Launch.camera(640, 480, 800, 600, 1024, 576);
        main = Launch.appGuidesSeen().get();
        // 4:3 sizes lose to the screen's ratio
        assertEquals(1024, main.findViewById(R.id.preview).getMeasuredWidth());
    }

    /**
     * If the camera restart never completes, the test fails after 60 s instead of blocking.
     */
    @Test(timeout = 60_000)
    public void maxResolutionChoiceRestartsTheLiveCameraAtItsSize() throws Exception {
        Launch.camera(640, 480, 1280, 720, 1920, 1080);
        MainCamera main = Launch.appGuidesSeen().get();
        View options = main.findViewById(R.id.cv_options_layout);
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonCustomize);
        // Index 1 is the customize group; its first bubble button opens the options card that
        // lists Max resolution.
        Ui.tap(main, MemoryGlobal.fRegisteredButtonGroups[1].fBubbleButtons[0]);
        Ui.tap(main, Ui.text(options, "Max resolution"));
        // the camera stops with no frame coming, and starts again at the chosen size
        Ui.tap(main, Ui.text(main.getWindow().getDecorView(), "1920×1080"));
        assertNotNull(MemoryGlobal.fSelnoNiaCamera.fCaptureSession);
        assertEquals(1920, main.findViewById(R.id.preview).getMeasuredWidth());
        Ui.tap(main, Ui.text(options, "Max resolution"));
        // Opening Max resolution again shows 1080, the height of the size just chosen.
        assertNotNull(Ui.text(options, "1080"));
    }

    @Test
    public void dreamButtonRunsTheEffectChainThatTheSwitchesSelect() throws Exception {
        // Recoloring, psycolors and waves are switched on before launch, so the dream runs all
        // three.
        store().edit().putBoolean("ugWelcomeScreen", true).putBoolean("RECOLORING_DO_RECOLORING", true)
                .putBoolean("PSYCOLORS_DO_PSYCOLORS", true).putBoolean("CUSTOMIZE_DO_WAVES", true).commit();
        Launch.camera(1280, 720);
        MainCamera main = Launch.app().get();
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonDreaming);
        assertTrue(MemoryGlobal.fDreaming);
        assertNotNull(Ui.text(main.getWindow().getDecorView(), "Ahh, your first dream!"));
        frame();
        // recoloring, psycolors and waves: the blend of the first two is what the waves displace
        Object script = script();
        assertSame(Ui.field(MemoryGlobal.fVideoProcessor, "fHueChangedAllocation"), Ui.field(script, "fBlendInput1"));
        assertSame(Ui.field(MemoryGlobal.fVideoProcessor, "fBlendedAllocation"), Ui.field(script, "fInputWaveAlloc"));

        // Memory values take effect on the next frame without a relaunch; with recoloring and
        // psycolors off, the waves take the plain input allocation.
        MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.setMemoryValue(false);
        MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.setMemoryValue(false);
        frame();
        assertSame(Ui.field(MemoryGlobal.fVideoProcessor, "fInputRGBAllocation"), Ui.field(script, "fInputWaveAlloc"));

        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonDreaming);
        assertFalse(MemoryGlobal.fDreaming);
    }

    @Test
    public void gradualChangesBounceBetweenTheirStartAndEnd() throws Exception {
        store().edit().putBoolean("CUSTOMIZE_WAVE_DO_GRADUAL", true).putInt("CUSTOMIZE_WAVE_GRADUAL_START", 1)
                .putInt("CUSTOMIZE_WAVE_GRADUAL_END", 2).putInt("CUSTOMIZE_WAVE_GRADUAL_STEP", 50).commit();
        Launch.camera(1280, 720);
        Launch.appGuidesSeen();
        MemoryGlobal.fDreaming = true;
        // Setting fDreaming directly skips the dream button, and the reset makes the first frame
        // begin the gradual sequence from its start.
        MemoryGlobal.fVideoProcessor.resetGradualStartingPoints();
        // The displacement rises by 0.5 per frame up to 2.5, turns, falls back to 0.5 and rises
        // again.
        float[] expected = {0.5f, 1f, 1.5f, 2f, 2.5f, 2f, 1.5f, 1f, 0.5f, 1f};
        for (float wave : expected) {
            frame();
            assertEquals(wave, (Float) Ui.field(script(), "fMaxWaveDisplacement"), 0.001f);
        }
    }

    @Test
    public void takePhotoFlashesAndSavesTheNextFrameThenShowsItsCard() throws Exception {
        Launch.camera(1280, 720);
        MainCamera main = Launch.appGuidesSeen().get();
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        assertEquals("122", MemoryGlobal.fBtnScenes.fCurrentScene);
        View controls = main.findViewById(R.id.layout_camera_controls);
        float[] at = Ui.center(((ButtonGroupMenu) MemoryGlobal.fRegisteredButtonGroups[2]).fButtonTakePhoto.fButton);
        // the controls layer records the colours it is given
        final List<Integer> colours = new ArrayList<>();
        // The controls' background becomes a ColorDrawable that logs each setColor, so the flash
        // can be checked as a sequence of colours.
        controls.setBackground(new ColorDrawable(ContextCompat.getColor(main, R.color.color_bar_controls_floating)) {
            @Override
            public void setColor(int colour) {
                colours.add(colour);
                super.setColor(colour);
            }
        });
        colours.clear();
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
        Ui.idle(500);
        // One flash: the snap colour, then back to the floating colour.
        assertEquals(Arrays.asList(ContextCompat.getColor(main, R.color.color_bar_controls_photoSnap),
                ContextCompat.getColor(main, R.color.color_bar_controls_floating)), colours);
        // The photo is taken from the next frame, so the flag stays set until frame() runs.
        assertTrue(MemoryGlobal.fMediaRecorder.fIsTakingPicture);
        frame();
        assertFalse(MemoryGlobal.fMediaRecorder.fIsTakingPicture);
        File folder = GalleryTest.folder();
        // The file appears only after the frame is processed, so the test polls for exactly one
        // file named by date and time.
        assertTrue(Ui.await(() -> folder.list() != null && folder.list().length == 1));
        assertTrue(folder.list()[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // its media card
        assertTrue(Ui.await(() -> Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_delete) != null));
        assertEquals(ContextCompat.getColor(main, R.color.color_bar_controls_floating), ((ColorDrawable) controls.getBackground()).getColor());
    }

    @Test
    public void withoutStorageAPhotoIsRefusedAndAFailedRecordingReleasesTheRecorder() throws Exception {
        Launch.camera(1280, 720);
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonGroupMenu menu = (ButtonGroupMenu) MemoryGlobal.fRegisteredButtonGroups[2];
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        // With storage unmounted, the photo fails with a toast and the recording fails as soon as
        // it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Ui.tap(main, menu.fButtonTakePhoto);
        frame();
        assertTrue(Ui.await(() -> "Unable to take a picture.".equals(ShadowToast.getTextOfLatestToast())));

        Ui.tap(main, menu.fButtonRecordVideo);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertFalse(MemoryGlobal.fMediaRecorder.fIsRecording);
        // released, so that the next try builds a new one
        assertNull(MemoryGlobal.fMediaRecorder.fMediaRecorder);
    }

    @Test
    public void recordVideoStartsTimesStopsFromAnySceneAndShowsItsCard() throws Exception {
        Launch.camera(1280, 720);
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonGroupMenu menu = (ButtonGroupMenu) MemoryGlobal.fRegisteredButtonGroups[2];
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        Ui.tap(main, menu.fButtonRecordVideo);
        assertTrue(MemoryGlobal.fMediaRecorder.fIsRecording);
        assertEquals(R.drawable.ic_btn_menu_stoprecordvideo, shadowOf(menu.fButtonRecordVideo.fBtnImage.getBackground()).getCreatedFromResId());
        // the timer counts in the hint card
        assertTrue(Ui.await(() -> Ui.text(main.getWindow().getDecorView(), "00:00:02") != null, 3000));

        // the floating stop button stays when every button hides
        Ui.doubleTap(main, 5, 5);
        assertEquals("1", MemoryGlobal.fBtnScenes.fCurrentScene);
        // The stop button is found by its drawable, because it stays shown while every group is
        // hidden.
        Ui.tap(main, (View) Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_menu_stoprecordvideo).getParent());
        assertFalse(MemoryGlobal.fMediaRecorder.fIsRecording);
        File video = MemoryGlobal.fMediaRecorder.fLastFileRecorded;
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        // Videos are saved to the same folder as photos.
        assertEquals(GalleryTest.folder(), video.getParentFile());
        assertNotNull(Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_delete));

        // pausing the app stops a running recording and resets the record button
        Ui.idle(1500);
        Ui.doubleTap(main, 5, 5);
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        Ui.tap(main, menu.fButtonRecordVideo);
        assertTrue(MemoryGlobal.fMediaRecorder.fIsRecording);
        // Calling onPause directly runs MainCamera's pause path: each group pauses, and a running
        // recording is stopped through onRecordVideo.
        main.onPause();
        Ui.idle(100);
        assertFalse(MemoryGlobal.fMediaRecorder.fIsRecording);
        assertEquals(R.drawable.ic_btn_menu_recordvideo, shadowOf(menu.fButtonRecordVideo.fBtnImage.getBackground()).getCreatedFromResId());
    }
}
