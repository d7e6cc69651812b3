/*
 * Keeps a fixed set of nine in-app user guides and makes each one appear at most once, by
 * recording a boolean flag per guide in the app's default SharedPreferences. The constructor loads
 * those preferences and builds the guide array, so callers can ask for a guide by id straight
 * away. showUserGuide looks the id up, skips it if its flag is already true, schedules its display
 * after a delay and sets the flag at once. resetUserGuidesForVersion clears chosen flags once per
 * version key, and resetUserGuides clears every guide's flag so all guides can appear again.
 */
package app.selnonia.selnonia002.userguide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.selnonia.selnonia002.R;

public class SelnoNiaUserGuideManager {

    /**
     * Holds one guide per id, filled by registerUserGuides; showUserGuide searches it by id rather
     * than by position, so the order of entries only decides which match is found first.
     */
    private SelnoNiaUserGuide[] fRegisteredUserGuides;
    /**
     * Default shared preferences of the application context, so the shown flags persist across
     * activities and app restarts.
     */
    private SharedPreferences fPreferences;
    protected Activity fParentActivity;

    /**
     * Each of these ids is both the guide's lookup id and the boolean preference key that records
     * whether the guide has been shown, where true means shown.
     */
    public static String fWelcomeScreen = "ugWelcomeScreen";
    public static String fFirstDream = "ugFirstDream";
    public static String fCamera = "ugCamera";
    public static String fMediaBrowser = "ugMediaBrowser";
    public static String fMusicPlayer = "ugMusicPlayer";
    public static String fVisualizer = "ugVisualizer";
    public static String fCustomizeMenuOpen = "ugCustomMenuOpen";
    public static String fCustomizeSubMenuOpen = "ugCustomSubMenuOpen";
    public static String fPreferenceOpen = "ugPreferenceOpen";

    /**
     * Preference key marking that the version-1 reset has already run; it lives in the same
     * preference store as the guide flags, so it must not equal any guide id.
     */
    public static String resetVersion1 = "prefVersion1";

    /**
     * Guides are registered here, so showUserGuide and resetUserGuides can be called as soon as
     * the object exists.
     */
    public SelnoNiaUserGuideManager(Activity aParentActivity) {
        fParentActivity = aParentActivity;
        fPreferences = PreferenceManager.getDefaultSharedPreferences(aParentActivity.getApplicationContext());
        registerUserGuides();
    }

    /**
     * Does nothing if the id is not registered or its guide was already shown. Otherwise it shows
     * the guide after aWaitTime milliseconds. Handler() with no arguments binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the UI thread.
     */
    public void showUserGuide(String aUserGuideId, long aWaitTime) {
        int locGuide = 0;
        // Trace for fCamera with its flag false: indices 0 to 4 do not match, index 5 matches, so
        // locGuide becomes 5 and the loop breaks. If the flag were true, index 5 would be passed
        // over and the loop would return at index 8.
        for (int i = 0; i < fRegisteredUserGuides.length; i++) {
            if (fRegisteredUserGuides[i].fUserGuideId.equals(aUserGuideId) && !fPreferences.getBoolean(aUserGuideId, false)) {
                locGuide = i;
                break;
            }
            // Checked only after the match test, so a match on the last entry breaks before this
            // return is reached.
            if (i == fRegisteredUserGuides.length - 1)
                return;
        }

        // The anonymous Runnable can only capture a final local, and locGuide is reassigned in the
        // loop, so its value is copied here.
        final int lGuideIndex = locGuide;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                fRegisteredUserGuides[lGuideIndex].showUserGuide();
            }
        }, aWaitTime);

        // The flag is set right away, not when the delayed runnable runs. A second call for the
        // same id during the wait then finds the flag true and schedules nothing. apply() updates
        // the in-memory values immediately and writes to disk in the background.
        SharedPreferences.Editor locEditor = fPreferences.edit();
        locEditor.putBoolean(aUserGuideId, true);
        locEditor.apply();
    }

    private void registerUserGuides() {
        // The size must equal the number of entries assigned below. An unassigned slot would stay
        // null and make the id comparison in showUserGuide throw.
        fRegisteredUserGuides = new SelnoNiaUserGuide[9];

        // Each guide gets the parent activity, its id, two display strings and a drawable
        // resource; only the id is used by this class.
        fRegisteredUserGuides[0] = new SelnoNiaUserGuide(fParentActivity, fWelcomeScreen, "A psychedelic dream!", "Buckle up, its's story time. Yeah I mean seatbelts, what else?\n\nOn a hot summer night around two years ago, Billy saw a spaceship descending from the sky and landing in a nearby crop field. The door of the ship opened and about 10 little aliens ran out and started making crop circles. Upon noticing him one of the aliens approached him and after speaking unintelligible gibberish handed him a usb drive titled \"psychedelic dream\". The flash drive, among pictures of cats, also contained a fully working android app. After testing the app (and making the buttons a bit prettier) Billy was amazed and decided to share it with the world.\n\nTo open or close the main menu try double tapping the screen.", R.drawable.user_guide_usb);
        fRegisteredUserGuides[1] = new SelnoNiaUserGuide(fParentActivity, fCustomizeMenuOpen, "Ugh, so many buttons!", "Crazy right? Don't worry, you're not alone, we don't have any idea what these buttons do either. But if you tap one, Billy made a little description appear in the top left corner. Neat!\n\nTapping a smaller button opens"
                + " the customization options for your dream.\n\nYou can always double tap the screen to completely hide all buttons, anywhere.", R.drawable.user_guide_many_buttons);
        fRegisteredUserGuides[2] = new SelnoNiaUserGuide(fParentActivity, fCustomizeSubMenuOpen, "Wow, that was smooth.", "Smooth like little alien buns. By tapping on a smaller button you now have access to fully customize your dream.\n\n"
                + "The buttons re-arranged to give you more space. You can tap the big button to get back to the main menu.\n\nYou can also tap another small button and the options will switch perfectly.\n\nTo change a parameter tap an option"
                + " and the options area will change to give you more control.", R.drawable.user_guide_smooth_alien_butt);
        fRegisteredUserGuides[3] = new SelnoNiaUserGuide(fParentActivity, fPreferenceOpen, "Sweet, you got this..", "There are a couple different option types, pretty straight forward, even Billy got the hang of it.\n\nChanging"
                + " the parameters has immediate effect on your dream. You'll notice some options adjust gradual effect changing. This is where you set a starting and an ending point and the program will automatically move a parameter between the two.\n\n"
                + "To get back to where you were in the options list, tap on the option again. You could also tap the bright smaller button again.\n\nOh yeah, you can also tap the other less bright buttons to go to other options. They're less"
                + " bright but still there.\n\nPS. Some options are disabled because they depend on other options being active. Play around, its easy!", R.drawable.user_guide_options);
        fRegisteredUserGuides[4] = new SelnoNiaUserGuide(fParentActivity, fFirstDream, "Ahh, your first dream!", "Congratulations, they say you never forget your first time. I know Billy never will.\n\nIsn't it gorgeous!?\n\nWhile you are dreaming "
                + "you can still change any parameter you desire and it'll have immediate effect. There are tons of possibilities.\n\nYou can also change the resolution, remember, lower resolution means better performance.\n\n"
                + "You can use the same button to stop dreaming.", R.drawable.user_guide_first_dream);
        fRegisteredUserGuides[5] = new SelnoNiaUserGuide(fParentActivity, fCamera, "What do we have here?", "Billy actually made this all by himself, and he's really proud.\n\nThis is where you'll be creating pictures and videos of your dream and share it with other people.\n\nRecording videos is really easy."
                + "\nWhile recording, the video duration will be showing in the top-left corner next to a stop record button that's always there. Also during recording you can use all the buttons and change the dream however you like.\n"
                + "When you're done, stop recording by clicking on one of the stop buttons and moments later the recorded video will display a nifty little card where you can decide to view the file by clicking on the thumbnail or immediately delete it.\n\nPretty sure you're also getting proud now.\n\nWith pictures its very similar, only that its a picture, ya know..\n\nOne last thing,"
                + " you can also take a picture while recording a video.", R.drawable.user_guide_camera);
        fRegisteredUserGuides[6] = new SelnoNiaUserGuide(fParentActivity, fMediaBrowser, "My own gallery!?", "That's right, your own. Your own gallery with your own pictures and videos.\n\nHere you can browse and click on all the videos or images created with psychedelic dream. The clicked image or video will open in your default app."
                + "\n\nYou can select multiple files by long pressing on a thumbnail. When you do that additional options will appear and you can either share the selected files, delete them or simply cancel the selection by clicking on the big X above the thumbnails.\n\n"
                + "Note, that if you take a picture or record a video while the browser is open, the file won't display in a card when you're done, but rather the new picture or video will immediately appear in the gallery.\n\nTo get back to the"
                + " main menu click on the gallery button again or the big camera button to the right.", R.drawable.user_guide_media_browser);
        fRegisteredUserGuides[7] = new SelnoNiaUserGuide(fParentActivity, fMusicPlayer, "Sick tunes, boi!", "It's glorious. And possibly more than you expected.\n\nThis is your very own music player and here you can play any music that you want. Tastes differ, right?\n\nYou can start playing"
                + " music by tapping on one of the songs in the list. A music player will appear on your screen and the song will start playing.\n\nThe controls are straightforward, play, pause, previous, next and seek.\n\nThe music player always"
                + " stays on the screen when a song is playing or paused, even if you hide all of the other buttons.\n\nTo close the music player and stop playing music just tap on the currently playing music in your music list again. It's marked"
                + " in purple.", R.drawable.user_guide_music_player);
        fRegisteredUserGuides[8] = new SelnoNiaUserGuide(fParentActivity, fVisualizer, "Visualizing makes it happen!",
                "Now here is where things really get crazy. This visualizer is one of a kind.\n\nFirst you have to have a music file playing and you can do that with the music player. Then turn on the visualizer.\nIf you are currently dreaming then you'll immediately end up impressed.\n\n"
                        +
                        "Otherwise be aware that you have to be dreaming and have music playing to see the visualizer effect.\n\nThe visualizer has a few options that let you determine which notes of your music change which dreaming effect.\nYou can change those in realtime.\n\n"
                        +
                        "For every note (bass, mid, treble) you can set the low and high values. Here's a breakdown for you:\n\nWhen there is no note (ex. no bass) the value of the effect will be LOW. And when there is maximum note (ex. a lot of bass) the value of the effect will be HIGH.\n\n"
                        +
                        "Note that every time you change what certain notes affect, the corresponding low and high settings will reset to some default values.\n\nSounds pretty confusing but once you try it, it makes sense. I mean, Billy gets it!\n\n"
                        +
                        "Lastly, if a certain effect is under visualizer control its going to be disabled in the settings and marked with an orange VIS.",
                R.drawable.user_guide_visualizer
        );
    }

    /**
     * Runs at most once per version key. The key is set to true after resetting, and any later
     * call with the same key returns immediately.
     */
    public void resetUserGuidesForVersion(String aVersion) {
        if (fPreferences.getBoolean(aVersion, false)) {
            return;
        }
        // Starts empty, so a version key with no listed guides only has its key recorded and
        // clears no guide flags.
        String[] locReset = {};
        if (aVersion.equals(resetVersion1)) {
            // For the version-1 key, only the camera and media browser flags are cleared, so just
            // those two guides will show again.
            locReset = new String[]{fCamera, fMediaBrowser};
        }
        SharedPreferences.Editor locEdit = fPreferences.edit();
        for (int i = 0; i < locReset.length; i++) {
            locEdit.putBoolean(locReset[i], false);
        }
        // The version key is written in the same apply() batch as the cleared flags.
        locEdit.putBoolean(aVersion, true);
        locEdit.apply();
    }

    /**
     * Sets every registered guide's flag to false so each guide appears again on its next request.
     * Version keys such as resetVersion1 are left as they are, so version resets do not rerun.
     */
    public void resetUserGuides() {
        for (int i = 0; i < fRegisteredUserGuides.length; i++) {
            // A new editor is opened and applied for each guide, giving one write per guide. A
            // single editor committed after the loop would store the same final values.
            SharedPreferences.Editor locEdit = fPreferences.edit();
            locEdit.putBoolean(fRegisteredUserGuides[i].fUserGuideId, false);
            locEdit.apply();
        }
    }
}
