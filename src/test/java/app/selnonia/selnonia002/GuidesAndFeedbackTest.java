/*
 * Checks the user guides and the feedback card that the app shows at start. Each test seeds flags
 * and counters (ugCamera, ufTimesStarted, ufYesPressed and others) in the default
 * SharedPreferences and then starts the app with Launch.app. The seeding has to come before the
 * launch, because the launch is when these values are read and updated. The tests then assert on
 * the stored values, on the scene held in MemoryGlobal, on the intent that was started and on the
 * latest toast.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuidesAndFeedbackTest {

    /**
     * Tests seed and read the same default preferences file that the app uses, so anything written
     * here is what the next Launch.app call sees.
     */
    private static SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The window's decor view is used as the root for text lookups, so text anywhere in the window
     * is reachable, not only text inside one layout.
     */
    private static View screen(MainCamera main) {
        return main.getWindow().getDecorView();
    }

    @Test
    public void welcomeGuideShowsOnceAndADoubleTapOnTheDimAreaClosesIt() throws Exception {
        MainCamera main = Launch.app().get();
        assertNotNull(Ui.text(screen(main), "A psychedelic dream!"));
        // A single tap on the dim area near the corner must leave the guide open; only the double
        // tap below closes it.
        Ui.tap(main, 5, 5);
        assertNotNull(Ui.text(screen(main), "A psychedelic dream!"));
        Ui.doubleTap(main, 5, 5);
        assertNull(Ui.text(screen(main), "A psychedelic dream!"));
        // the guide took the double tap: the buttons stay
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);

        // the camera menu's guide comes with its scene
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        // Opening the camera menu moves to its scene, and that scene brings the menu's own guide
        // with it.
        assertNotNull(Ui.text(screen(main), "What do we have here?"));

        // This second start stands for a later session, and the welcome guide does not come back.
        main = Launch.app().get();
        assertNull(Ui.text(screen(main), "A psychedelic dream!"));
    }

    @Test
    public void versionResetReArmsTheCameraAndGalleryGuidesOnce() throws Exception {
        // All three seen flags are true before the launch, so the launch's reset is the only thing
        // that can turn any of them back to false.
        store().edit().putBoolean("ugCamera", true).putBoolean("ugMediaBrowser", true)
                .putBoolean("ugWelcomeScreen", true).commit();
        Launch.app();
        // The default is true, so this assertion fails if the key was simply removed; the reset
        // has to store false.
        assertFalse(store().getBoolean("ugCamera", true));
        assertFalse(store().getBoolean("ugMediaBrowser", true));
        // The default is false here, so the welcome flag must still be stored as true after the
        // reset.
        assertTrue(store().getBoolean("ugWelcomeScreen", false));
        // The camera flag is marked seen again and the app is restarted; it stays true, which
        // shows that the reset runs only once.
        store().edit().putBoolean("ugCamera", true).commit();
        Launch.app();
        assertTrue(store().getBoolean("ugCamera", false));
    }

    @Test
    public void feedbackCardAsksOnThe31stStartAndYesOpensTheStore() throws Exception {
        // Registering a ResolveInfo for exactly this market intent gives the package manager a
        // handler, so the YES tap can open a store.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.selnonia.selnonia002"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "a.store";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        // The count of 30 becomes 31 on this launch, the start on which the card asks; the welcome
        // guide is marked seen so only the card is in play.
        store().edit().putInt("ufTimesStarted", 30).putBoolean("ugWelcomeScreen", true).commit();
        MainCamera main = Launch.app().get();
        assertEquals(31, store().getInt("ufTimesStarted", 0));
        Ui.tap(main, Ui.text(screen(main), "YES"));
        // The intent started by the YES tap is compared by its data URI with the market intent
        // registered above.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        assertTrue(store().getBoolean("ufYesPressed", false));
        assertNull(Ui.text(screen(main), "YES"));
    }

    @Test
    public void feedbackCountsEachStartAndSkipsOrThanks() throws Exception {
        // The count of 29 becomes 30 on this launch, and no card is shown at 30.
        store().edit().putInt("ufTimesStarted", 29).putBoolean("ugWelcomeScreen", true).commit();
        MainCamera main = Launch.app().get();
        assertNull(Ui.text(screen(main), "YES"));
        assertEquals(30, store().getInt("ufTimesStarted", 0));

        // YES with no store app: told so, and asked again later
        main = Launch.app().get();
        // This launch raises the count to 31 and the card appears, but no store handler is
        // registered, so the app can only show its toast.
        Ui.tap(main, Ui.text(screen(main), "YES"));
        assertEquals("Sorry, cannot open your app market!", ShadowToast.getTextOfLatestToast());
        // YES is not recorded when the store could not be opened, so the card can ask again later.
        assertFalse(store().getBoolean("ufYesPressed", false));

        // The count of 60 becomes 61 on launch and the card is shown again; NO is answered with a
        // toast.
        store().edit().putInt("ufTimesStarted", 60).commit();
        main = Launch.app().get();
        Ui.tap(main, Ui.text(screen(main), "NO"));
        assertEquals("You made Robin very sad..", ShadowToast.getTextOfLatestToast());

        // The count of 90 becomes 91, but ufYesPressed is true, so a user who already said yes is
        // not asked again.
        store().edit().putInt("ufTimesStarted", 90).putBoolean("ufYesPressed", true).commit();
        main = Launch.app().get();
        assertNull(Ui.text(screen(main), "YES"));
    }
}
