/*
 * Tests the rules beneath the UI. These are ButtonScenes transitions and the guard that holds
 * clicks while a transition runs, PreferenceLoader's enabling of dependent options, and how the
 * visualizer bands pick the options they control. Each test starts the app with every guide seen
 * and works on the objects in MemoryGlobal.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.preference.PreferenceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the scenes and the options rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void sceneWalkLeavesAndEntersLevelsAndTheGuardHoldsClicksUntilItSettles() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonScenes scenes = MemoryGlobal.fBtnScenes;
        ButtonGroupMain group = (ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0];
        // The double tap on the empty area hides the main bar, which gives the starting scene for
        // the walk below.
        Ui.doubleTap(main, 5, 5);

        // from "1" the main bar comes in: three buttons staggered by 111 ms, 333 ms each
        scenes.transitionRunningCheck();
        // The returned total duration is stored in fTransitionTotalDuration, where the running
        // check reads it.
        scenes.fTransitionTotalDuration = scenes.animateTransitionToScene("12", 0);
        assertEquals(666, scenes.fTransitionTotalDuration);
        assertEquals("12", scenes.fCurrentScene);
        // After 300 ms the transition still runs, so a press and release on customize leave the
        // scene at "12".
        Ui.idle(300);
        assertTrue(scenes.transitionRunningCheck());
        float[] at = Ui.center(group.fButtonCustomize.fButton);
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals("12", scenes.fCurrentScene);
        // counted as ended 111 ms early
        Ui.idle(300);
        // About 600 ms have passed, more than 666 minus 111 = 555, so the guard is off and the tap
        // reaches "121".
        assertFalse(scenes.transitionRunningCheck());
        Ui.tap(main, group.fButtonCustomize);
        assertEquals("121", scenes.fCurrentScene);

        // from a tab to the music browser: the customize levels go, "12" stays, "123" and "1231" come
        Ui.tap(main, MemoryGlobal.fRegisteredButtonGroups[1].fBubbleButtons[0]);
        // The tab shows the options holder; the jump to "1231" then has to take it down.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_options_holder).getVisibility());
        scenes.animateTransitionToScene("1231", 0);
        Ui.idle(3000);
        assertEquals("1231", scenes.fCurrentScene);
        // On leaving, the holder is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cv_options_holder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_music_browser).getVisibility());
    }

    @Test
    public void dependantsNeedEveryEnabledSwitchAboveThem() throws Exception {
        Launch.appGuidesSeen();
        PreferenceLoader prefs = MemoryGlobal.fPrefLoader;
        prefs.fCustomizeVisualsPrefDoWaves.setMemoryValue(true);
        prefs.fCustomizeVisualsPrefWaveDoGradual.setMemoryValue(true);
        assertTrue(prefs.fCustomizeVisualsPrefWaveGradualStart.isEnabled());
        // Turning off the gradual switch disables only its own dependant; wave size, which hangs
        // only on Enable waves, stays enabled.
        prefs.fCustomizeVisualsPrefWaveDoGradual.setMemoryValue(false);
        assertFalse(prefs.fCustomizeVisualsPrefWaveGradualStart.isEnabled());
        assertTrue(prefs.fCustomizeVisualsPrefWaveSize.isEnabled());
        // With the top switch off, the gradual start is disabled even though its own switch is on,
        // so every switch in the chain must be on.
        prefs.fCustomizeVisualsPrefDoWaves.setMemoryValue(false);
        prefs.fCustomizeVisualsPrefWaveDoGradual.setMemoryValue(true);
        assertFalse(prefs.fCustomizeVisualsPrefWaveGradualStart.isEnabled());
        assertFalse(prefs.fCustomizeVisualsPrefWaveSize.isEnabled());
    }

    @Test
    public void everyBandKeepsItsEffectUnderTheVisualizerWhenOneBandChanges() throws Exception {
        Launch.appGuidesSeen();
        PreferenceLoader prefs = MemoryGlobal.fPrefLoader;
        // bass drives the blend, mid the movement, treble the wave size
        assertFalse(prefs.fCustomizePsyColorsPrefBlendAmount.isUnderVisualizerControl());
        prefs.fMusicPlayerVisualizerPrefDoVisualizer.setMemoryValue(true);
        assertTrue(prefs.fCustomizePsyColorsPrefBlendAmount.isUnderVisualizerControl());
        assertTrue(prefs.fCustomizePsyColorsPrefMovementSpeed.isUnderVisualizerControl());
        int bassStart = prefs.fMusicPlayerVisualizerPrefBassStart.fCurrentValue;

        // The mid band is set to effect 3 and the mapping is recomputed; the blend stays under
        // bass, and recoloring speed replaces movement speed.
        prefs.fMusicPlayerVisualizerPrefMidControls.setMemoryAndWriteValue(3);
        prefs.setControlsUnderVisualizerControl();
        assertTrue(prefs.fCustomizePsyColorsPrefBlendAmount.isUnderVisualizerControl());
        assertTrue(prefs.fCustomizeRecoloringPrefSpeed.isUnderVisualizerControl());
        assertFalse(prefs.fCustomizePsyColorsPrefMovementSpeed.isUnderVisualizerControl());
        // Wave size is under control exactly when the treble band's value is 0, so this holds
        // whatever treble's stored value is.
        assertEquals(prefs.fCustomizeVisualsPrefWaveSize.isUnderVisualizerControl(),
                prefs.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == 0);
        // only the changed band's range is reset, to the new effect's
        assertEquals(2, prefs.fMusicPlayerVisualizerPrefMidStart.fCurrentValue);
        assertEquals(18, prefs.fMusicPlayerVisualizerPrefMidEnd.fCurrentValue);
        assertEquals(bassStart, prefs.fMusicPlayerVisualizerPrefBassStart.fCurrentValue);

        // Turning the visualizer off releases every option again.
        prefs.fMusicPlayerVisualizerPrefDoVisualizer.setMemoryValue(false);
        assertFalse(prefs.fCustomizePsyColorsPrefBlendAmount.isUnderVisualizerControl());
    }
}
