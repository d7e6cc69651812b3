/*
 * Builds the four sub-menu buttons of the Customize menu and attaches a scene transition to each.
 * The base constructor runs initializeButtons and then initializeButtonCallbacks, so the buttons
 * exist before their callbacks are attached and fBubbleButtons is filled before any touch is
 * routed. Each click shows a title and text through the shared ButtonDescription, then moves the
 * shared ButtonScenes either into that button's own scene or back to scene "121".
 */
package app.selnonia.selnonia002.btngroup;

import android.app.Activity;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

public class ButtonGroupCustomize extends BubbleButtonGroup{

    // Button sub-group sub-menu related BubbleButtons
    public BubbleButton fButtonGeneral;
    public BubbleButton fButtonVisuals;
    public BubbleButton fButtonPsyColors;
    public BubbleButton fButtonRecoloring;

    public ButtonGroupCustomize(Activity parentActivity, ButtonScenes buttonScenes, ButtonDescription buttonDescription) {
        // The button fields are assigned during this super call, from the overridden
        // initializeButtons. They have no initializers of their own, so nothing overwrites those
        // assignments after super returns.
        super(parentActivity, buttonScenes, buttonDescription);
    }

    // Initialize BubbleButtons used in sub-menu of Customize
    @Override
    protected void initializeButtons() {
        // getDimension returns pixel values already scaled for the screen density. All four
        // buttons share the same normal size, scaled size and radius.
        float buttonWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
        float buttonHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
        float buttonScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
        float buttonScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
        float buttonRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);
        fButtonGeneral = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, buttonRadius, R.drawable.ic_btn_customize_general);
        fButtonVisuals = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, buttonRadius, R.drawable.ic_btn_customize_visuals);
        fButtonPsyColors = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, buttonRadius, R.drawable.ic_btn_customize_psycolors);
        fButtonRecoloring = new BubbleButton(fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, buttonRadius, R.drawable.ic_btn_customize_recoloring);

        // The array order sets the order in which handleTouchEvent asks the buttons. It also sets
        // the index order of getButtonWidths and getButtonHeights.
        fBubbleButtons = new BubbleButton[]{
                fButtonGeneral,
                fButtonVisuals,
                fButtonPsyColors,
                fButtonRecoloring
        };
    }

    // Initialize callbacks for each button; clicking the active sub-scene's button returns to the Customize scene
    @Override
    protected void initializeButtonCallbacks() {
        fButtonGeneral.fButtonCallbacks = new BubbleButtonCallbacks(){
            @Override
            public void onClick() {
                // Clicks are dropped while a transition runs, so a new transition never starts on
                // top of one still in progress.
                if (fButtonScenes.transitionRunningCheck())
                    return;
                fButtonDescription.showDescription("General", "These are pretty basic!");
                // The first click moves to scene "12111", and a click while that scene is current
                // goes back to "121". Whatever animateTransitionToScene returns, with 0 as its
                // second argument, is stored in fTransitionTotalDuration.
                fButtonScenes.fTransitionTotalDuration = (fButtonScenes.fCurrentScene != "12111" ?
                        fButtonScenes.animateTransitionToScene("12111", 0) :
                        fButtonScenes.animateTransitionToScene("121", 0));
            }
        };

        fButtonVisuals.fButtonCallbacks = new BubbleButtonCallbacks(){
            @Override
            public void onClick() {
                if (fButtonScenes.transitionRunningCheck())
                    return;
                fButtonDescription.showDescription("Visuals", "May make you dizzy..");
                // This is the same toggle as General, switching between "12112" and "121".
                fButtonScenes.fTransitionTotalDuration = (fButtonScenes.fCurrentScene != "12112" ?
                        fButtonScenes.animateTransitionToScene("12112", 0) :
                        fButtonScenes.animateTransitionToScene("121", 0));
            }
        };

        fButtonPsyColors.fButtonCallbacks = new BubbleButtonCallbacks(){
            @Override
            public void onClick() {
                if (fButtonScenes.transitionRunningCheck())
                    return;
                fButtonDescription.showDescription("PsyColors", "Hope you aren't colorblind!");
                // This is the same toggle, switching between "12113" and "121".
                fButtonScenes.fTransitionTotalDuration = (fButtonScenes.fCurrentScene != "12113" ?
                        fButtonScenes.animateTransitionToScene("12113", 0) :
                        fButtonScenes.animateTransitionToScene("121", 0));
            }
        };

        fButtonRecoloring.fButtonCallbacks = new BubbleButtonCallbacks(){
            @Override
            public void onClick() {
                if (fButtonScenes.transitionRunningCheck())
                    return;
                fButtonDescription.showDescription("Recoloring", "Are you sure this is real life?");
                // This is the same toggle, switching between "12114" and "121".
                fButtonScenes.fTransitionTotalDuration = (fButtonScenes.fCurrentScene != "12114" ?
                        fButtonScenes.animateTransitionToScene("12114", 0) :
                        fButtonScenes.animateTransitionToScene("121", 0));
            }
        };
    }

}
