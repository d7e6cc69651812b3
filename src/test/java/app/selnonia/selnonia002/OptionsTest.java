/*
 * Drives the Customize panel. openTab starts the app with every guide seen, taps the main group's
 * customize button, then taps one bubble button of the customize group. The tests then check scene
 * codes, the rows listed in the options view and their caption colours, and how boolean, slider
 * and list controls change PreferenceLoader values and the stored preferences. The main and
 * options fields are only set by openTab, so each test calls it first.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.selnonia.selnonia002.btngroup.ButtonGroupCustomize;
import app.selnonia.selnonia002.btngroup.ButtonGroupMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Set by openTab; options is the cv_options_layout view, and row lookups are limited to it.
     */
    private MainCamera main;
    private View options;

    private SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens Customize and the tab whose button is given by its index in the customize group. */
    private void openTab(int tab) throws Exception {
        // Guides are marked seen so that no guide overlay takes the taps that follow.
        main = Launch.appGuidesSeen().get();
        options = main.findViewById(R.id.cv_options_layout);
        // Registered group 0 is the main bar and group 1 is the customize group; openTab(0), for
        // example, ends in scene "12111".
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonCustomize);
        Ui.tap(main, MemoryGlobal.fRegisteredButtonGroups[1].fBubbleButtons[tab]);
    }

    @Test
    public void customizeTabsListTheirPreferences() throws Exception {
        openTab(0);
        assertEquals("12111", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertNotNull(Ui.text(options, "Max resolution"));
        assertNotNull(Ui.text(options, "720"));
        ButtonGroupCustomize customize = (ButtonGroupCustomize) MemoryGlobal.fRegisteredButtonGroups[1];
        // Each pair is a tab's scene and a caption that tab lists; bubble button tab+1 is tapped,
        // so bubbles 1 to 3 give scenes "12112" to "12114".
        String[][] tabs = {{"12112", "Enable waves"}, {"12113", "Blend amount"}, {"12114", "Recoloring speed"}};
        for (int tab = 0; tab < tabs.length; tab++) {
            Ui.tap(main, customize.fBubbleButtons[tab + 1]);
            assertEquals(tabs[tab][0], MemoryGlobal.fBtnScenes.fCurrentScene);
            assertNotNull(tabs[tab][1], Ui.text(options, tabs[tab][1]));
        }
        // Switching away from the first tab removes that tab's rows.
        assertNull(Ui.text(options, "Max resolution"));
    }

    @Test
    public void dependantsGreyOutAndVisualizerDrivenRowsShowVis() throws Exception {
        // The values are stored before launch so the rows are built from them: waves are off and
        // the visualizer is on.
        store().edit().putBoolean("CUSTOMIZE_DO_WAVES", false).putBoolean("VISUALIZER_DO_VISUALIZER", true).commit();
        openTab(1);
        // Wave size depends on Enable waves, so it takes the disabled caption colour while the
        // switch itself keeps the normal colour.
        assertEquals(ContextCompat.getColor(main, R.color.color_preference_caption_disabled),
                Ui.text(options, "Wave size").getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.color_preference_caption),
                Ui.text(options, "Enable waves").getCurrentTextColor());
        // Bubble 2 opens the third tab, scene "12113".
        Ui.tap(main, MemoryGlobal.fRegisteredButtonGroups[1].fBubbleButtons[2]);
        // the bass band drives the blend amount by default
        TextView blend = Ui.text(options, "Blend amount");
        assertEquals(ContextCompat.getColor(main, R.color.color_preference_under_visualizer), blend.getCurrentTextColor());
        assertNotNull(Ui.text(options, "VIS"));
        // Tapping a visualizer-driven row opens no control, so the scene stays "12113".
        Ui.tap(main, blend);
        assertEquals("12113", MemoryGlobal.fBtnScenes.fCurrentScene);
    }

    @Test
    public void tapOnARowShowsItsControlAndTapAgainGoesBack() throws Exception {
        openTab(0);
        // Tapping a row opens its control in scene "1212" and hides the other rows; tapping the
        // same row again brings back "12111".
        Ui.tap(main, Ui.text(options, "Mirroring type"));
        assertEquals("1212", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertNotNull(Ui.text(main.getWindow().getDecorView(), "Quarter"));
        assertNull(Ui.text(options, "Camera"));
        Ui.tap(main, Ui.text(options, "Mirroring type"));
        assertEquals("12111", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertNotNull(Ui.text(options, "Camera"));
    }

    @Test
    public void booleanControlFlipsOncePerTapAndStores() throws Exception {
        openTab(1);
        Ui.tap(main, Ui.text(options, "Enable waves"));
        // One tap on the on-icon's parent flips the value once, in memory and in storage, and the
        // off icon is then drawn.
        Ui.tap(main, (View) Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_boolean_on).getParent());
        assertFalse(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue);
        assertFalse(store().getBoolean("CUSTOMIZE_DO_WAVES", true));
        assertNotNull(Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_boolean_off));
    }

    @Test
    public void sliderFollowsTheDragAndStoresOnRelease() throws Exception {
        openTab(1);
        Ui.tap(main, Ui.text(options, "Wave size"));
        View circle = Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_slider_circle);
        float[] at = Ui.center(circle);
        // The press swaps in the pressed circle; moving 400 pixels right sets the value to 20 in
        // memory while the key is still absent from storage.
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        assertNotNull(Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_slider_circle_pressed));
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] + 400, at[1]);
        assertEquals(20, MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveSize.fCurrentValue);
        assertFalse(store().contains("CUSTOMIZE_WAVE_SIZE"));
        // The value is written to preferences only on release.
        Ui.touch(main, MotionEvent.ACTION_UP, at[0] + 400, at[1]);
        assertEquals(20, store().getInt("CUSTOMIZE_WAVE_SIZE", 0));
        assertTrue(circle.getX() > at[0]);

        // a hold that the system cancels ends, and drags no more
        at = Ui.center(circle);
        // After a cancel, a new press away from the circle followed by a move 400 pixels left must
        // leave the value at 20.
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_CANCEL, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_DOWN, 5, 5);
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] - 400, at[1]);
        assertEquals(20, MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveSize.fCurrentValue);
    }

    @Test
    public void listChoiceStoresAndACameraChoiceRestartsTheCamera() throws Exception {
        openTab(0);
        Ui.tap(main, Ui.text(options, "Camera"));
        // The toast count is taken before the choice so exactly one new toast can be checked for.
        int toasts = ShadowToast.shownToastCount();
        Ui.tap(main, Ui.text(main.getWindow().getDecorView(), "Front facing"));
        // "Front facing" is list index 1, and it is stored under GENERAL_CAMERA.
        assertEquals(1, MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefCamera.fCurrentValue);
        assertEquals(1, store().getInt("GENERAL_CAMERA", 0));
        // the camera started again, and again found none
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Cannot detect a camera!", ShadowToast.getTextOfLatestToast());
    }
}
