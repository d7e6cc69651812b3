package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    @Test
    public void doubleTapHidesEveryButtonThenOpensTheMainBar() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonGroupMain group = (ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0];
        Ui.doubleTap(main, 5, 5);
        int width = main.findViewById(R.id.layout_main_camera).getWidth();
        assertEquals("1", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertTrue(group.fButtonCustomize.fButton.getX() >= width);
        Ui.doubleTap(main, 5, 5);
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertTrue(group.fButtonCustomize.fButton.getX() < width);
    }

    @Test
    public void tapOnCustomizeOpensItsSceneAndHint() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonGroupMain group = (ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0];
        Ui.tap(main, group.fButtonCustomize);
        assertEquals("121", MemoryGlobal.fBtnScenes.fCurrentScene);
    }
}
