package app.selnonia.selnonia002.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.selnonia.selnonia002.Launch;
import app.selnonia.selnonia002.MainCamera;
import app.selnonia.selnonia002.MemoryGlobal;
import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.Ui;
import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMusicPlayer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private ActivityController<MainCamera> app;
    private MainCamera main;
    private final File first = new File("/music/first.mp3");
    private final File second = new File("/music/second.mp3");

    /** The paid app, started with two songs, its music browser open. */
    @Before
    public void openMusicBrowser() throws Exception {
        Store.clear();
        Store.add("psychedelic.dream.music.player.visualizer", "token", Purchase.PurchaseState.PURCHASED);
        Launch.songs(first, second);
        app = Launch.appGuidesSeen();
        main = app.get();
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMusicPlayer);
        assertEquals("123", MemoryGlobal.fBtnScenes.fCurrentScene);
        Ui.tap(main, ((ButtonGroupMusicPlayer) MemoryGlobal.fRegisteredButtonGroups[3]).fButtonMusicBrowser);
        assertEquals("1231", MemoryGlobal.fBtnScenes.fCurrentScene);
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    @Test
    public void browserListsTheSongsPlaysStopsAndGoesOnToTheNext() throws Exception {
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        assertTrue(player.musicPlayerShowing());
        assertTrue(player.fMediaPlayer.isPlaying());
        assertEquals(0, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFileIndex);

        shadowOf(player.fMediaPlayer).invokeCompletionListener();
        Ui.idle(1000);
        assertEquals(second, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);
        assertTrue(player.fMediaPlayer.isPlaying());

        Ui.tap(main, Ui.text(screen(), "second.mp3"));
        assertFalse(player.fMediaPlayer.isPlaying());
        assertFalse(player.musicPlayerShowing());
        assertNull(MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);
    }

    @Test
    public void playerPausesPlaysSkipsSeeksAndFollowsTheApp() throws Exception {
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        Ui.tap(main, player.fButtonPlayStop);
        assertFalse(player.fMediaPlayer.isPlaying());
        Ui.tap(main, player.fButtonPlayStop);
        assertTrue(player.fMediaPlayer.isPlaying());

        Ui.tap(main, player.fButtonNext);
        assertEquals(second, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);
        Ui.tap(main, player.fButtonPrevious);
        assertEquals(first, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);
        assertTrue(player.fMediaPlayer.isPlaying());

        // progress shows once a second
        TextView position = (TextView) Ui.field(player, "fTextCurrentValue");
        String before = position.getText().toString();
        assertTrue(Ui.await(() -> !position.getText().toString().equals(before), 2500));
        assertTrue(position.getText().toString().matches("0:\\d\\d"));

        // a drag of the slider circle seeks
        View circle = Ui.drawn(screen(), R.drawable.ic_slider_circle);
        float[] at = Ui.center(circle);
        int played = player.fMediaPlayer.getCurrentPosition();
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] + 120, at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0] + 120, at[1]);
        Ui.idle(100);
        assertTrue(player.fMediaPlayer.getCurrentPosition() > played + 1000);

        app.pause();
        assertFalse(player.fMediaPlayer.isPlaying());
        app.resume();
        assertTrue(player.fMediaPlayer.isPlaying());
    }
}
