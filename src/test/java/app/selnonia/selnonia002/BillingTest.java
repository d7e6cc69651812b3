/*
 * Checks how the music player button of the main group depends on a purchase. Without one, the tap
 * runs the purchase flow, ends on a refusal toast and leaves the main bar ("12") in place. An
 * owned purchase opens the music row ("123"). A pending purchase is acknowledged before the row
 * opens. A failed acknowledgement keeps the row locked.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMusicPlayer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    static final String MUSIC_PLAYER = "psychedelic.dream.music.player.visualizer";

    /**
     * Runs before each test, so a purchase added by one test never unlocks the player in the next.
     */
    @Before
    public void emptyStore() {
        Store.clear();
    }

    /** Taps the music player button of a freshly started app. */
    static MainCamera tapMusicPlayer() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        // Index 0 is the main group, because MainCamera registers main, customize, menu and music
        // player in that order.
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMusicPlayer);
        return main;
    }

    @Test
    public void unpaidTapRunsThePurchaseFlowAndKeepsThePlayerLocked() throws Exception {
        MainCamera main = tapMusicPlayer();
        assertEquals("Maybe some other time.", ShadowToast.getTextOfLatestToast());
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
        int toasts = ShadowToast.shownToastCount();
        // A second tap runs the flow again: one more toast and the same scene, so a refusal is
        // never kept as a purchase.
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMusicPlayer);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Maybe some other time.", ShadowToast.getTextOfLatestToast());
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
    }

    @Test
    public void anOwnedPurchaseOpensTheMusicRow() throws Exception {
        Store.add(MUSIC_PLAYER, "token", Purchase.PurchaseState.PURCHASED);
        MainCamera main = tapMusicPlayer();
        assertEquals("123", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertEquals("Cannot detect a camera!", ShadowToast.getTextOfLatestToast());
        // with no songs, the music browser opens empty
        Ui.tap(main, ((ButtonGroupMusicPlayer) MemoryGlobal.fRegisteredButtonGroups[3]).fButtonMusicBrowser);
        assertEquals("1231", MemoryGlobal.fBtnScenes.fCurrentScene);
        // once unlocked, the button walks the rows without the store
        Store.clear();
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMusicPlayer);
        assertEquals("123", MemoryGlobal.fBtnScenes.fCurrentScene);
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMusicPlayer);
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
    }

    @Test
    public void aPurchaseMadeInTheFlowIsAcknowledgedThenOpens() throws Exception {
        Purchase pending = Store.add(MUSIC_PLAYER, "token", Purchase.PurchaseState.PENDING);
        tapMusicPlayer();
        assertTrue(pending.isAcknowledged());
        assertEquals("123", MemoryGlobal.fBtnScenes.fCurrentScene);
    }

    @Test
    public void aFailedAcknowledgementKeepsThePlayerLocked() throws Exception {
        // A null token is the only thing that sets this purchase apart from the acknowledged one
        // in the test above.
        Store.add(MUSIC_PLAYER, null, Purchase.PurchaseState.PENDING);
        tapMusicPlayer();
        assertEquals("Unable to acknowledge the purchase.", ShadowToast.getTextOfLatestToast());
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
    }
}
