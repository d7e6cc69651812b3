/*
 * Drives the main group's buttons through MainCamera's touch dispatch. A double tap in an empty
 * corner goes to the gesture detector only because no part handles it, and it toggles between the
 * hidden scene "1" and the main bar "12". The customize bubble button is checked for its press,
 * drag, spring-back, a single click with its hint card, and a cancelled press.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    @Test
    public void doubleTapHidesEveryButtonThenOpensTheMainBar() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        ButtonGroupMain group = (ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0];
        // No part takes touches at (5, 5), so dispatchTouchEvent hands them to its
        // GestureDetector, and toggleButtons leaves the main bar for the scene with no controls.
        Ui.doubleTap(main, 5, 5);
        int width = main.findViewById(R.id.layout_main_camera).getWidth();
        assertEquals("1", MemoryGlobal.fBtnScenes.fCurrentScene);
        // Hidden buttons are moved past the right edge of the layout rather than removed, so their
        // x reaches the layout's width.
        assertTrue(group.fButtonCustomize.fButton.getX() >= width);
        Ui.doubleTap(main, 5, 5);
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertTrue(group.fButtonCustomize.fButton.getX() < width);
    }

    @Test
    public void bubbleButtonPressesDragsSpringsBackAndClicksOnceWithItsHint() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        BubbleButton customize = ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonCustomize;
        final int[] clicks = {0};
        final BubbleButtonCallbacks click = customize.fButtonCallbacks;
        // Wrapping the original callbacks lets the test count clicks while the button still acts
        // on each one.
        customize.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override
            public void onClick() {
                clicks[0]++;
                click.onClick();
            }
        };
        float[] at = Ui.center(customize.fButton);
        float homeX = customize.fButton.getX();

        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.idle(50);
        // While pressed, the button grows to its scaled width and takes the pressed colour.
        assertEquals((int) customize.fOriginalScaledWidth, customize.fButton.getLayoutParams().width);
        assertEquals(ContextCompat.getColor(main, R.color.color_bubble_btn_pressed),
                customize.fButton.getCardBackgroundColor().getDefaultColor());
        // past 16 dp the drag starts where the button is, then follows half the finger's travel
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] - 150, at[1]);
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] - 250, at[1]);
        // Worked example: the first move, 150 px, passes the threshold, and the next 100 px of
        // finger travel moves the button 50 px left. The last term covers the pressed button's
        // extra width, which shifts its x left by half the growth.
        assertEquals(homeX - 50 - (customize.fOriginalScaledWidth - customize.fOriginalWidth) / 2, customize.fButton.getX(), 1);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0] - 250, at[1]);
        Ui.idle(1000);
        // Released after a drag, the button springs home, shrinks and recolours, and no click
        // fires.
        assertEquals(0, clicks[0]);
        assertEquals(homeX, customize.fButton.getX(), 1);
        assertEquals((int) customize.fOriginalWidth, customize.fButton.getLayoutParams().width);
        assertEquals(ContextCompat.getColor(main, R.color.color_bubble_btn),
                customize.fButton.getCardBackgroundColor().getDefaultColor());

        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A 5 px slip stays under the drag threshold, so the press counts as one click.
        Ui.touch(main, MotionEvent.ACTION_UP, at[0] + 5, at[1]);
        Ui.idle(500);
        assertEquals(1, clicks[0]);
        assertEquals("121", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertNotNull(Ui.text(main.getWindow().getDecorView(), "Customize"));
        // the hint card hides itself after about three seconds
        Ui.idle(3000);
        assertNull(Ui.text(main.getWindow().getDecorView(), "Customize"));

        // a press that the system cancels springs back, and drags no more
        at = Ui.center(customize.fButton);
        homeX = customize.fButton.getX();
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A cancel ends the press, so the button springs back and the move that follows drags
        // nothing.
        Ui.touch(main, MotionEvent.ACTION_CANCEL, at[0], at[1]);
        Ui.idle(1000);
        assertEquals((int) customize.fOriginalWidth, customize.fButton.getLayoutParams().width);
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] - 250, at[1]);
        assertEquals(homeX, customize.fButton.getX(), 1);
    }
}
