/*
 * Drives the app's music tools as a user would, through taps on the screen, then checks the app's
 * global state in MemoryGlobal and the Robolectric shadows of its MediaPlayer and Visualizer.
 * Every test starts from openMusicBrowser, which marks the product bought in the billing store,
 * starts the app with two songs and opens the browser from the main scene. Spectrum data goes
 * straight into the beat detector, either through the Visualizer shadow or through onFft, and band
 * levels are checked against worked peaks and averages.
 */
package app.selnonia.selnonia002.musictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.selnonia.selnonia002.CameraTest;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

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
        // sPurchases is a static list, so it is emptied first and then given one purchased entry
        // for the music player product; queryPurchases then returns a copy holding only that
        // entry.
        Store.clear();
        Store.add("psychedelic.dream.music.player.visualizer", "token", Purchase.PurchaseState.PURCHASED);
        Launch.songs(first, second);
        Launch.camera(1280, 720);
        app = Launch.appGuidesSeen();
        main = app.get();
        // The casts fix the registry order: index 0 must hold ButtonGroupMain and index 3
        // ButtonGroupMusicPlayer, or the cast throws ClassCastException.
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
        // Ui.text gives null when no shown view has exactly this text, and tapping null then fails
        // with a NullPointerException in Ui.center.
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        assertTrue(player.musicPlayerShowing());
        assertTrue(player.fMediaPlayer.isPlaying());
        assertEquals(0, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFileIndex);

        // invokeCompletionListener ends the first song as if it had played out; the second of
        // idling gives the app time to select and start the next file.
        shadowOf(player.fMediaPlayer).invokeCompletionListener();
        Ui.idle(1000);
        assertEquals(second, MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);
        assertTrue(player.fMediaPlayer.isPlaying());

        // Tapping the song that is already playing stops it, hides the player and clears the
        // selection.
        Ui.tap(main, Ui.text(screen(), "second.mp3"));
        assertFalse(player.fMediaPlayer.isPlaying());
        assertFalse(player.musicPlayerShowing());
        assertNull(MemoryGlobal.fMusicBrowser.fCurrentlySelectedMusicFile);

        // stopped and played again at once, the player stays shown
        float[] at = Ui.center(Ui.text(screen(), "second.mp3"));
        // This tap starts the song again and lets animations end; the next two taps, 100 ms apart
        // with no idle between down and up, stop it and start it again inside one short window,
        // like Ui.doubleTap but ending with a real-time sleep.
        Ui.tap(main, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
        Ui.idle(100);
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0], at[1]);
        // Thread.sleep lets work timed on the real clock come due before the looper is idled.
        Thread.sleep(1000);
        Ui.idle(1000);
        assertTrue(player.musicPlayerShowing());
        assertEquals(View.VISIBLE, player.fMusicPlayerCard.getVisibility());

        // the app finishing, the player is released
        main.finish();
        app.pause().stop();
        // ShadowMediaPlayer reaches State.END only after release, so this checks that stopping the
        // finished activity released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.fMediaPlayer).getState());
    }

    @Test
    public void playerPausesPlaysSkipsSeeksAndFollowsTheApp() throws Exception {
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        // fButtonPlayStop toggles: the first tap pauses and the second plays again.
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
        // Ui.await sleeps and idles 20 ms per round, so 2500 ms allows about 125 polls for the
        // text to change.
        assertTrue(Ui.await(() -> !position.getText().toString().equals(before), 2500));
        // The position shows minutes and two-digit seconds, and only a zero minute fits this
        // pattern.
        assertTrue(position.getText().toString().matches("0:\\d\\d"));

        // a drag of the slider circle seeks
        View circle = Ui.drawn(screen(), R.drawable.ic_slider_circle);
        float[] at = Ui.center(circle);
        int played = player.fMediaPlayer.getCurrentPosition();
        Ui.touch(main, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A 120 px drag to the right must move playback on by more than a second; the ACTION_UP at
        // the same point ends the drag there.
        Ui.touch(main, MotionEvent.ACTION_MOVE, at[0] + 120, at[1]);
        Ui.touch(main, MotionEvent.ACTION_UP, at[0] + 120, at[1]);
        Ui.idle(100);
        assertTrue(player.fMediaPlayer.getCurrentPosition() > played + 1000);

        // Pausing the activity pauses the music, and resuming the activity plays it again.
        app.pause();
        assertFalse(player.fMediaPlayer.isPlaying());
        app.resume();
        assertTrue(player.fMediaPlayer.isPlaying());
    }

    /** The device's audio output: all its energy in one FFT bin, of a 1024-sample capture at 44.1 kHz. */
    private static void sound(SelnoNiaMusicPlayer player, final int bin, final int level) {
        shadowOf(player.fBeatDetector.fVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getSamplingRate() {
                // Visualizer reports its sampling rate in milliHertz, so 44_100_000 means 44.1
                // kHz.
                return 44_100_000;
            }

            @Override
            public int getFft(byte[] fft) {
                java.util.Arrays.fill(fft, (byte) 0);
                // In the Visualizer FFT layout, bin k keeps its real part at 2k and its imaginary
                // part at 2k+1, so level becomes that bin's real part; the cast to byte makes any
                // level above 127 wrap to a negative value.
                fft[2 * bin] = (byte) level;
                return 0;
            }
        });
        // triggerDataCapture hands the source's data to the registered capture listener, so the
        // band levels are already set when it returns.
        shadowOf(player.fBeatDetector.fVisualizer).triggerDataCapture();
    }

    @Test
    public void visualizerBandsDriveTheEffectsTheyAreSetTo() throws Exception {
        Ui.tap(main, ((ButtonGroupMusicPlayer) MemoryGlobal.fRegisteredButtonGroups[3]).fButtonVisualizer);
        assertEquals("1232", MemoryGlobal.fBtnScenes.fCurrentScene);
        Ui.tap(main, Ui.text(screen(), "Enable visualizer"));
        // The switch is found by its off icon, and the tap goes to the icon's parent view.
        Ui.tap(main, (View) Ui.drawn(screen(), R.drawable.ic_btn_boolean_off).getParent());
        assertTrue(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefDoVisualizer.fCurrentValue);
        // the bass band drives the psycolor blend, which is no longer editable
        assertTrue(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendAmount.isUnderVisualizerControl());

        Ui.tap(main, ((ButtonGroupMusicPlayer) MemoryGlobal.fRegisteredButtonGroups[3]).fButtonMusicBrowser);
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        // With all the energy in bin 2, only the bass band sees power, so bass is 1 and treble is
        // 0.
        sound(player, 2, 120);
        assertEquals(1f, player.fBassPercentage, 0.001f);
        assertEquals(0f, player.fTreblePercentage, 0.001f);

        // each frame takes start + level * (end - start), then the level loses a quarter
        MemoryGlobal.fDreaming = true;
        CameraTest.frame();
        assertEquals(16 + 1f * (196 - 16), (Float) Ui.field(MemoryGlobal.fVideoProcessor, "fPsyBlendAmount"), 0.01f);
        assertEquals(0.75f, player.fBassPercentage, 0.001f);
        CameraTest.frame();
        assertEquals(16 + 0.75f * (196 - 16), (Float) Ui.field(MemoryGlobal.fVideoProcessor, "fPsyBlendAmount"), 0.01f);
    }

    @Test
    public void bandLevelsOnlyRiseAgainstADecayingPeakUntilAPause() throws Exception {
        Ui.tap(main, Ui.text(screen(), "first.mp3"));
        SelnoNiaMusicPlayer player = MemoryGlobal.fMusicPlayer;
        // Bass power here is 120 / 5 = 24, which sets the peak to 24 and the level to 1.
        sound(player, 2, 120);
        // a weaker beat: the peak falls by a 32nd of the gap, the level stays
        sound(player, 2, 60);
        // Power 12 pulls the peak to 24 − 12/32 = 23.625; 12 / 23.625 ≈ 0.51 is below the held 1,
        // so the level stays at 1.
        assertEquals(1f, player.fBassPercentage, 0.001f);
        // Pausing drops the level to 0 but keeps the peak, which the next capture decays again:
        // 23.625 + (12 − 23.625)/32 ≈ 23.26, so the level becomes 12 / 23.26 ≈ 0.516.
        player.pauseMusicFile();
        assertEquals(0f, player.fBassPercentage, 0.001f);
        player.resumeMusicFile();
        sound(player, 2, 60);
        double peak = 24 + (12 - 24) / 32.0;
        peak += (12 - peak) / 32;
        assertEquals(12 / peak, player.fBassPercentage, 0.001);
    }

    @Test
    public void detectorSplitsTheSpectrumIntoBassMidAndTreble() {
        final double[] power = new double[3];
        BeatDetectorByFrequency detector = new BeatDetectorByFrequency();
        detector.pause();
        detector.resume();
        detector.setOnBeatDetectedListener(new BeatDetectorByFrequency.OnBeatDetectedListener() {
            @Override
            public void onBeatDetectedLow(double p) {
                power[0] = p;
            }

            @Override
            public void onBeatDetectedMid(double p) {
                power[1] = p;
            }

            @Override
            public void onBeatDetectedHigh(double p) {
                power[2] = p;
            }
        });
        // 1024 samples at 44.1 kHz: bins of 43 Hz, 5 of them below 250 Hz, 87 below 4 kHz
        byte[] fft = new byte[1024];
        // Worked bands, each a sum of magnitudes over the band's bin count: bin 2 has real part
        // 100, giving 100 / 5 = 20; bin 50 has imaginary part −87, giving 87 / 87 = 1; bin 200 has
        // parts 30 and 40, magnitude sqrt(30² + 40²) = 50, giving 50 / 419.
        fft[2 * 2] = 100;
        fft[2 * 50 + 1] = -87;
        fft[2 * 200] = 30;
        fft[2 * 200 + 1] = 40;
        detector.onFft(fft, 44_100_000);
        assertEquals(100 / 5.0, power[0], 1e-9);
        assertEquals(87 / 87.0, power[1], 1e-9);
        assertEquals(50 / 419.0, power[2], 1e-9);
    }
}
