package app.selnonia.selnonia002.musictools;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

/**
 * Listens to a MediaPlayer's output through a Visualizer and reports, on each FFT capture, the
 * strength of the bass, mid and treble bands. The strength of a band is the mean magnitude of the
 * FFT bins whose frequency falls in it, so it is never negative.
 */
public class BeatDetectorByFrequency {
    // Band limits in Hz: bass below LOW_MAX, treble from MID_MAX up, mid in between
    static final int LOW_MAX = 250;
    static final int MID_MAX = 4000;
    // Samples per capture: the top of the range that Android's visualizer offers
    static final int CAPTURE_SIZE = 1024;

    public interface OnBeatDetectedListener {
        void onBeatDetectedLow(double power);

        void onBeatDetectedMid(double power);

        void onBeatDetectedHigh(double power);
    }

    public Visualizer fVisualizer;
    private OnBeatDetectedListener fListener;

    public BeatDetectorByFrequency() {
    }

    //***********************************************************************************************
    // Attach to the player's audio session. On failure fVisualizer stays null.
    public synchronized void link(MediaPlayer aMediaPlayer) {
        try {
            fVisualizer = new Visualizer(aMediaPlayer.getAudioSessionId());
            fVisualizer.setCaptureSize(CAPTURE_SIZE);
            fVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer aVisualizer, byte[] aWaveform, int aSamplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer aVisualizer, byte[] aFft, int aSamplingRate) {
                    onFft(aFft, aSamplingRate);
                }
            }, Visualizer.getMaxCaptureRate(), false, true);
            fVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            if (fVisualizer != null) {
                fVisualizer.release();
            }
            fVisualizer = null;
        }
    }

    public void setOnBeatDetectedListener(OnBeatDetectedListener aListener) {
        fListener = aListener;
    }

    public void pause() {
        setEnabled(false);
    }

    public void resume() {
        setEnabled(true);
    }

    private synchronized void setEnabled(boolean aEnabled) {
        if (fVisualizer == null || fVisualizer.getEnabled() == aEnabled) {
            return;
        }
        try {
            fVisualizer.setEnabled(aEnabled);
        } catch (IllegalStateException e) {
            // The visualizer was released; nothing left to turn on or off
        }
    }

    //***********************************************************************************************
    // aFft holds the DC and Nyquist real parts in bytes 0 and 1, then a real and an imaginary byte
    // for each bin k from 1 to n/2 - 1, whose frequency is k * rate / n. aSamplingRate is in mHz.
    void onFft(byte[] aFft, int aSamplingRate) {
        OnBeatDetectedListener tListener = fListener;
        if (tListener == null || aFft == null || aFft.length < 4) {
            return;
        }
        int tSize = aFft.length;
        double tRateHz = aSamplingRate / 1000.0;
        double[] tSum = new double[3];
        int[] tCount = new int[3];
        for (int k = 1; k < tSize / 2; k++) {
            double tFrequency = k * tRateHz / tSize;
            int tBand = tFrequency < LOW_MAX ? 0 : (tFrequency < MID_MAX ? 1 : 2);
            tSum[tBand] += Math.hypot(aFft[2 * k], aFft[2 * k + 1]);
            tCount[tBand]++;
        }
        tListener.onBeatDetectedLow(tCount[0] == 0 ? 0 : tSum[0] / tCount[0]);
        tListener.onBeatDetectedMid(tCount[1] == 0 ? 0 : tSum[1] / tCount[1]);
        tListener.onBeatDetectedHigh(tCount[2] == 0 ? 0 : tSum[2] / tCount[2]);
    }
}
