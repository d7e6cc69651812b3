/*
 * Builds the music player's two buttons, a music browser and a visualizer, all with the same
 * subgroup dimensions. Each click is ignored while a scene transition runs. Otherwise it shows a
 * description and toggles between the button's own scene and scene 123, storing the returned
 * duration in fTransitionTotalDuration.
 */
package app.selnonia.selnonia002.btngroup;

import android.app.Activity;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonDescription;
import app.selnonia.selnonia002.btntools.ButtonScenes;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

public class ButtonGroupMusicPlayer extends BubbleButtonGroup {

    public BubbleButton fButtonMusicBrowser;
    public BubbleButton fButtonVisualizer;

    // <Constructors>
    // ----------------------------------------------------------------------------------

    public ButtonGroupMusicPlayer(Activity parentActivity, ButtonScenes buttonScenes, 
                                  ButtonDescription buttonDescription) {
        super(parentActivity, buttonScenes, buttonDescription);
    }

    // ----------------------------------------------------------------------------------
    // </Constructors>

    // <Abstract implementation>
    // ----------------------------------------------------------------------------------

    @Override protected void initializeButtons() {
        float btnWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_width);
        float btnHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_height);
        float btnScaledWidth = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_width);
        float btnScaledHeight = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_scaled_height);
        float btnRadius = fParentActivity.getResources().getDimension(R.dimen.button_subGroup_radius);

        fButtonMusicBrowser = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_music_browser);
        fButtonVisualizer = new BubbleButton(fParentActivity, btnWidth, btnHeight, btnScaledWidth, btnScaledHeight, btnRadius, R.drawable.ic_btn_music_visualizer);

        // The visualizer comes first in fBubbleButtons, although it is declared second.
        fBubbleButtons = new BubbleButton[]{
                fButtonVisualizer,
                fButtonMusicBrowser
        };
    }

    @Override protected void initializeButtonCallbacks() {
        fButtonMusicBrowser.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override public void onClick() {
                if (fButtonScenes.transitionRunningCheck()) { return; }
                fButtonDescription.showDescription("Music browser", "Music takes you to a new dimension.");

                // Example: from scene 123 a click moves to 1231, and clicking again while in 1231
                // returns to 123.
                if (fButtonScenes.fCurrentScene != "1231")
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("1231", 0);
                else
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("123", 0);
            }
        };

        fButtonVisualizer.fButtonCallbacks = new BubbleButtonCallbacks() {
            @Override public void onClick() {
                if (fButtonScenes.transitionRunningCheck()) { return; }
                fButtonDescription.showDescription("Visualizer", "Things are about to get crazy!");

                // The same toggle with 1232. From 1231 a click goes straight to 1232, since only
                // the visualizer's own scene sends it back to 123.
                if (fButtonScenes.fCurrentScene != "1232")
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("1232", 0);
                else
                    fButtonScenes.fTransitionTotalDuration = fButtonScenes.animateTransitionToScene("123", 0);
            }
        };
    }

    // ----------------------------------------------------------------------------------
    // </Abstract implementation>
}
