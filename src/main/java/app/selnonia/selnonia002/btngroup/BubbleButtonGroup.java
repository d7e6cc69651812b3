package app.selnonia.selnonia002.btngroup;

import android.app.Activity;
import android.view.MotionEvent;

import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.button.BubbleButton;

/**
 * BubbleButtonGroup should make all the BubbleButtons, deal with the button touches and represent the ButtonScene
 */
public class BubbleButtonGroup {
    // Activity used to load the button resources
    protected Activity fParentActivity;
    // Holds the button scenes which the BubbleButtonGroup reacts to
    protected ButtonScenes fButtonScenes;
    // Holds the button description(display) which the BubbleButtons react to
    protected ButtonDescription fButtonDescription;

    // All the possible BubbleButtons
    public BubbleButton[] fBubbleButtons;

    /**
     * Both init hooks run inside this constructor, before any subclass constructor body or
     * subclass field initializer. A subclass field with an initializer would overwrite what these
     * hooks set.
     */
    public BubbleButtonGroup(Activity parentActivity, ButtonScenes buttonScenes, ButtonDescription buttonDescription) {
        fParentActivity = parentActivity;

        fButtonScenes = buttonScenes;
        fButtonDescription = buttonDescription;

        // Buttons must exist before callbacks are attached to them, so this call order has to
        // stay.
        initializeButtons();
        initializeButtonCallbacks();
    }

    //Initialize buttons, so every Button actually gets declared
    protected void initializeButtons() {
    }

    //Initializes the callbacks combined with the scenes, so every Button can transition
    protected void initializeButtonCallbacks() {
    }

    /**
     * Entry i matches fBubbleButtons[i]. initializeButtons must have set fBubbleButtons, or this
     * throws NullPointerException.
     */
    public float[] getButtonWidths(){
        float[] arrWidth = new float[fBubbleButtons.length];
        for(int i=0; i<fBubbleButtons.length; i++)
            arrWidth[i]=fBubbleButtons[i].fOriginalWidth;
        return arrWidth;
    }

    /**
     * Same indexing and precondition as getButtonWidths.
     */
    public float[] getButtonHeights(){
        float[] arrHeight = new float[fBubbleButtons.length];
        for(int i=0; i<fBubbleButtons.length; i++)
            arrHeight[i]=fBubbleButtons[i].fOriginalHeight;
        return arrHeight;
    }

    // Override in subclass to stop what needs to be stopped when pausing
    public void onPause(){
    }

    // Passes the touch event on to the BubbleButtons
    public boolean handleTouchEvent(MotionEvent event) {
        //While a transition is going on we just ignore any BubbleButton touches
        if (fButtonScenes.transitionRunningCheck())
            return false;

        // Determine if we should handle the touch event
        boolean handledTouchEvent = false;
        for (int i = 0; i < fBubbleButtons.length; i++) {
            // Once a button has handled the touch, the remaining buttons are not asked
            if (handledTouchEvent || fBubbleButtons[i].handleTouchEvent(event)) {
                handledTouchEvent = true;
            }
        }
        // Internal handling only gets the event when no button claimed it.
        return ( handledTouchEvent || handleInternalTouchEvents(event) );
    }

    // Override this method in subclass to handle touches that do not have anything to do with buttons
    protected boolean handleInternalTouchEvents(MotionEvent event) {
        return false;
    }
}
