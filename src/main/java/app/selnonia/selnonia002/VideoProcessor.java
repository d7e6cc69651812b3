/*
 * Turns each incoming YUV camera frame into an RGBA frame with effects applied, using the
 * RenderScript runtime. The constructor builds the script and a YUV-to-RGB intrinsic.
 * initializeProcessor must then be called with the frame size: it pushes the frame geometry into
 * the script and creates same-sized RGBA scratch buffers. After that, processImage runs once per
 * frame. It converts the frame to RGB, chooses a chain of recoloring, colour overlay, blending and
 * wave displacement from preference flags in MemoryGlobal, writes the result into the caller's
 * output allocation, then applies optional flipping and mirroring. Animated parameters either
 * bounce between preference bounds a step per frame, or follow music band levels that lose a
 * quarter on each read.
 */
package app.selnonia.selnonia002;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class VideoProcessor
{
    /**
     * RenderScript context that the script, the intrinsic and every allocation below are created
     * against.
     */
    RenderScript fRS;

    /**
     * Created with a U8_4 element to match the RGBA_8888 buffers. Each frame it writes into
     * fInputRGBAllocation.
     */
    private ScriptIntrinsicYuvToRGB fYUVtoRGB;

    /**
     * RGB copy of the current frame. The recolor and colour-overlay kernels read it, and it is the
     * input to blending or waves when earlier stages are switched off.
     */
    private Allocation fInputRGBAllocation;

    /**
     * Scratch snapshot of the output taken before each mirror kernel runs, so the kernel reads an
     * unchanged copy while it writes the output allocation.
     */
    private Allocation fMirrorRGBAllocation;
    /**
     * Colour-overlay result, used as the second blend input.
     */
    private Allocation fPsyColorsAllocation;
    /**
     * Holds the blend result that feeds the wave kernel. In the recolor-then-waves path it holds
     * the recolored frame instead.
     */
    private Allocation fBlendedAllocation;
    /**
     * Recolor result, used only when the colour overlay is also on, as the first blend input.
     */
    private Allocation fHueChangedAllocation;

    /**
     * Set by stopProcessing and cleared by the constructor and initializeProcessor. While set,
     * processImage returns at once.
     */
    private boolean fProcessorStopped;

    private ScriptC_basicSelnoNia fScriptBasicSelnoNia;

    /**
     * Frame size as passed to initializeProcessor. The script itself receives the last valid
     * indices, not these counts.
     */
    private int fWidth;
    private int fHeight;

    /**
     * Direction flags (+1 or -1) for the four bouncing values. They start at +1, so a value below
     * its start bound first grows.
     */
    private int fWaveSizeSign = 1;
    private int fPsyMoveSign = 1;
    /**
     * Blend amount is kept on the Java side rather than in the script, because it is applied as
     * the output alpha of the colour-overlay kernel.
     */
    private float fPsyBlendAmount = 0;
    private int fPsyBlendSign = 1;
    private int fRecoloringSign = 1;

    /**
     * Builds only the script and the intrinsic. No buffers exist yet, so processImage cannot run
     * until initializeProcessor has been called.
     */
    public VideoProcessor(RenderScript rs)
    {
        fRS = rs;
        fProcessorStopped = false;

        // The script object holds most animated state as globals. The set_/get_ calls below read
        // and write that state across frames.
        fScriptBasicSelnoNia = new ScriptC_basicSelnoNia(fRS);

        fYUVtoRGB = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    /**
     * Must run before the first processImage call, and again whenever the frame size changes: it
     * replaces every scratch buffer and resends the geometry globals. It also clears the stop
     * flag, so it restarts a processor that was stopped.
     */
    public void initializeProcessor(int width, int height)
    {
        fWidth = width;
        fHeight = height;
        fProcessorStopped = false;

        //last valid pixel index in each direction
        int maxX = fWidth - 1;
        int maxY = fHeight - 1;

        // Worked example for a 640-pixel width: maxX = 639, half width = 319, width minus one =
        // 638. The same pattern applies vertically.
        fScriptBasicSelnoNia.set_fWidth(maxX);
        fScriptBasicSelnoNia.set_fHeight(maxY);
        fScriptBasicSelnoNia.set_fHalfWidth(maxX / 2);
        fScriptBasicSelnoNia.set_fHalfHeight(maxY / 2);
        fScriptBasicSelnoNia.set_fWidthMinusOne(maxX - 1);
        fScriptBasicSelnoNia.set_fHeightMinusOne(maxY - 1);
        // Integer arithmetic throughout. For maxX = 639, this gives (639 - 319) / 2 = 160.
        fScriptBasicSelnoNia.set_fHalfWidthOffset( (maxX - (maxX / 2)) / 2);

        //Set up allocations
        Type.Builder ioBlockBuilder = new Type.Builder(fRS, Element.RGBA_8888(fRS));
        // The buffers use the real pixel counts, unlike the index values sent to the script above.
        ioBlockBuilder.setX(width);
        ioBlockBuilder.setY(height);

        // Each create() call yields a fresh Type with identical size and RGBA_8888 format. All
        // five buffers are for script use only.
        fInputRGBAllocation = Allocation.createTyped(fRS, ioBlockBuilder.create(), Allocation.USAGE_SCRIPT);
        fMirrorRGBAllocation = Allocation.createTyped(fRS, ioBlockBuilder.create(), Allocation.USAGE_SCRIPT);

        fPsyColorsAllocation = Allocation.createTyped(fRS, ioBlockBuilder.create(), Allocation.USAGE_SCRIPT);
        fBlendedAllocation = Allocation.createTyped(fRS, ioBlockBuilder.create(), Allocation.USAGE_SCRIPT);
        fHueChangedAllocation = Allocation.createTyped(fRS, ioBlockBuilder.create(), Allocation.USAGE_SCRIPT);
    }

    /**
     * Zeroes only the values whose gradual or speed-change mode is enabled, so their next bounce
     * starts from zero. Fixed values are skipped because the per-frame update overwrites them
     * anyway. The sign fields are left alone; a zeroed value turns its sign back to +1 on the
     * first frame it is below the start bound.
     */
    public void resetGradualStartingPoints()
    {
        //Reset starting points
        if(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveDoGradual.fCurrentValue)
        {
            fScriptBasicSelnoNia.set_fMaxWaveDisplacement(0);
        }

        if(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoSpeedChange.fCurrentValue)
        {
            fScriptBasicSelnoNia.set_fMovePsyColorsSpeed(0);
        }

        if(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoBlendChange.fCurrentValue)
        {
            // Blend amount lives in this class, not the script, so it is reset directly.
            fPsyBlendAmount = 0;
        }

        if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoSpeedChange.fCurrentValue)
        {
            fScriptBasicSelnoNia.set_fChangeHueMoveStep(0);
            // Both the per-frame hue step and the hue offset are cleared, so recoloring restarts
            // from an unshifted hue.
            fScriptBasicSelnoNia.set_fChangeHueBy(0);
        }
    }

    /**
     * Only sets the flag. Buffers and the script stay allocated, and the flag takes effect on the
     * next processImage call.
     */
    public void stopProcessing()
    {
        fProcessorStopped = true;
    }

    /**
     * Control types, as the callers use them: 0 = wave size, 1 = colour-overlay speed, 2 = blend
     * amount, 3 = hue step. Returns true only when the player, its media player and beat detector
     * exist, the visualizer preference is on, and at least one of the bass, mid or treble bands is
     * assigned to controlType.
     */
    private boolean isVisualizer(int controlType)
    {
        if(MemoryGlobal.fMusicPlayer == null ||
                MemoryGlobal.fMusicPlayer.fMediaPlayer == null ||
                MemoryGlobal.fMusicPlayer.fBeatDetector == null ||
                MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefDoVisualizer.fCurrentValue == false)
        {
            return false;
        }

        if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassControls.fCurrentValue == controlType ||
            MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidControls.fCurrentValue == controlType ||
            MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == controlType)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * When a band drives the wave size, the music value replaces the bounce entirely. Otherwise
     * the size bounces between start and end, or stays at the fixed preference.
     */
    private void doGradualWaveChange()
    {
        if(isVisualizer(0))
        {
            fScriptBasicSelnoNia.set_fMaxWaveDisplacement(changeWaveSizeBasedOnVisualizer());
        }
        else
        {
            if(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveDoGradual.fCurrentValue)
            {
                // The current size is read back from the script global, so the bounce continues
                // from whatever value the script last received, including a reset to zero.
                float currentWave = fScriptBasicSelnoNia.get_fMaxWaveDisplacement();
                // Bounds are checked before stepping, so a value can pass a bound by up to one
                // step. Example: start 10, end 50, step pref 200 (2.0). From 50 the size rises to
                // 52, and on the next frame 52 > 50 turns it back to 50.
                if(currentWave > MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveGradualEnd.fCurrentValue)
                {
                    fWaveSizeSign = -1;
                }
                else if (currentWave < MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveGradualStart.fCurrentValue)
                {
                    fWaveSizeSign = 1;
                }

                // The step preference is in hundredths, so 200 moves the size by 2.0 per frame.
                currentWave = currentWave + (fWaveSizeSign * (MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveGradualStep.fCurrentValue / 100.0f));
                fScriptBasicSelnoNia.set_fMaxWaveDisplacement(currentWave);
            }
            else
            {
                // With gradual mode off, the fixed size is pushed every frame, so preference
                // changes apply on the next frame.
                fScriptBasicSelnoNia.set_fMaxWaveDisplacement(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveSize.fCurrentValue);
            }
        }
    }

    /**
     * Preference 0, 1 or 2 picks one overlay kernel from RGB input to outputAlloc. Any other value
     * runs no kernel, so the buffer keeps what it held from earlier frames.
     */
    private void doPsyColorsType(Allocation outputAlloc)
    {
        switch(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefType.fCurrentValue)
        {
            case 0:
                fScriptBasicSelnoNia.forEach_psyColorsStraightEdges(fInputRGBAllocation, outputAlloc);
                break;
            case 1:
                fScriptBasicSelnoNia.forEach_psyColorsNewFaster(fInputRGBAllocation, outputAlloc);
                break;
            case 2:
                fScriptBasicSelnoNia.forEach_psyColorsNewFasterSmall(fInputRGBAllocation, outputAlloc);
                break;
        }
    }

    /**
     * Same bounce scheme as the wave size, applied to the overlay movement speed stored in the
     * script. Visualizer control type 1 overrides it.
     */
    private void doPsyColorsSpeedChange()
    {
        if(isVisualizer(1))
        {
            fScriptBasicSelnoNia.set_fMovePsyColorsSpeed(changePsyMovementAmountBasedOnVisualizer());
        }
        else
        {
            if(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoSpeedChange.fCurrentValue)
            {
                float currentSpeed = fScriptBasicSelnoNia.get_fMovePsyColorsSpeed();
                if(currentSpeed > MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefSpeedEnd.fCurrentValue)
                {
                    fPsyMoveSign = -1;
                }
                else if (currentSpeed < MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefSpeedStart.fCurrentValue)
                {
                    fPsyMoveSign = 1;
                }

                // Example: step pref 50 adds or subtracts 0.5 per frame.
                currentSpeed = currentSpeed + (fPsyMoveSign * (MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefSpeedStep.fCurrentValue / 100.0f));
                fScriptBasicSelnoNia.set_fMovePsyColorsSpeed(currentSpeed);
            }
            else
            {
                fScriptBasicSelnoNia.set_fMovePsyColorsSpeed(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefMovementSpeed.fCurrentValue);
            }
        }
    }

    /**
     * Same bounce scheme, but the state is fBlendAmount in this class. The caller casts it to int
     * for the alpha, so 127.9 becomes 127.
     */
    private void doPsyColorsBlendChange()
    {
        if(isVisualizer(2))
        {
            fPsyBlendAmount = changePsyBlendAmountBasedOnVisualizer();
        }
        else
        {
            if(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoBlendChange.fCurrentValue)
            {

                if(fPsyBlendAmount > MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendEnd.fCurrentValue)
                {
                    fPsyBlendSign = -1;
                }
                else if (fPsyBlendAmount < MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendStart.fCurrentValue)
                {
                    fPsyBlendSign = 1;
                }

                // Because the step is divided by 100, a step pref of 100 moves the alpha by 1 per
                // frame.
                fPsyBlendAmount = fPsyBlendAmount + (fPsyBlendSign * (MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendStep.fCurrentValue / 100.0f));
            }
            else
            {
                fPsyBlendAmount = MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendAmount.fCurrentValue;
            }
        }
    }

    /**
     * Reads the two blend inputs from script globals, so the caller must set fBlendInput1 and
     * fBlendInput2 first. Values 0 to 4 pick a kernel; any other value writes nothing.
     */
    private void doPsyColorsBlendMode(Allocation outAlloc)
    {
        switch(MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefBlendMode.fCurrentValue)
        {
            case 0:
                fScriptBasicSelnoNia.forEach_blendPsyColorsNormalized(outAlloc);
                break;
            case 1:
                fScriptBasicSelnoNia.forEach_blendPsyColors(outAlloc);
                break;
            case 2:
                fScriptBasicSelnoNia.forEach_blendPsyColorsDepth(outAlloc);
                break;
            case 3:
                fScriptBasicSelnoNia.forEach_blendPsyColorsLightness(outAlloc);
                break;
            case 4:
                fScriptBasicSelnoNia.forEach_blendPsyColorsNoLines(outAlloc);
                break;
        }
    }

    /**
     * Preference 0 to 3 picks one hue-shifting kernel from RGB input to outAlloc. Other values
     * leave outAlloc untouched.
     */
    private void doRecoloringType(Allocation outAlloc)
    {
        switch(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefType.fCurrentValue)
        {
            case 0:
                fScriptBasicSelnoNia.forEach_changeHueStepSelective(fInputRGBAllocation, outAlloc);
                break;
            case 1:
                fScriptBasicSelnoNia.forEach_changeHueStep(fInputRGBAllocation, outAlloc);
                break;
            case 2:
                fScriptBasicSelnoNia.forEach_changeHueStepDouble(fInputRGBAllocation, outAlloc);
                break;
            case 3:
                fScriptBasicSelnoNia.forEach_changeHueStepIntense(fInputRGBAllocation, outAlloc);
                break;
        }
    }

    /**
     * Same bounce scheme, applied to the per-frame hue step. Visualizer control type 3 overrides
     * it.
     */
    private void doRecoloringSpeedChange()
    {
        if(isVisualizer(3))
        {
            fScriptBasicSelnoNia.set_fChangeHueMoveStep(changeHueSpeedAmountBasedOnVisualizer());
        }
        else
        {
            if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoSpeedChange.fCurrentValue)
            {
                float currentSpeed = fScriptBasicSelnoNia.get_fChangeHueMoveStep();
                if(currentSpeed > MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefSpeedEnd.fCurrentValue)
                {
                    fRecoloringSign = -1;
                }
                else if (currentSpeed < MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefSpeedStart.fCurrentValue)
                {
                    fRecoloringSign = 1;
                }

                currentSpeed = currentSpeed + (fRecoloringSign * (MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefSpeedStep.fCurrentValue / 100.0f));
                fScriptBasicSelnoNia.set_fChangeHueMoveStep(currentSpeed);
            }
            else
            {
                fScriptBasicSelnoNia.set_fChangeHueMoveStep(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefSpeed.fCurrentValue);
            }
        }
    }

    /**
     * Uses the first band assigned to control type 0, checked in the order bass, mid, treble, and
     * maps its level linearly from start to end. Example: start 10, end 60, level 0.5 gives 10 +
     * 0.5 × 50 = 35. It is called only after isVisualizer(0) succeeds, so one band matches and the
     * zero defaults are not returned.
     */
    private float changeWaveSizeBasedOnVisualizer()
    {
        int startValue = 0;
        int endValue = 0;
        float percentageOn = 0;
        if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassControls.fCurrentValue == 0)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fBassPercentage;
            // Reading a band decays it to three quarters, so without fresh beats it fades 1.0,
            // 0.75, 0.5625 and so on, easing the effect back toward the start value.
            MemoryGlobal.fMusicPlayer.fBassPercentage = MemoryGlobal.fMusicPlayer.fBassPercentage - (MemoryGlobal.fMusicPlayer.fBassPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidControls.fCurrentValue == 0)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fMidPercentage;
            MemoryGlobal.fMusicPlayer.fMidPercentage = MemoryGlobal.fMusicPlayer.fMidPercentage  - (MemoryGlobal.fMusicPlayer.fMidPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == 0)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fTreblePercentage;
            MemoryGlobal.fMusicPlayer.fTreblePercentage = MemoryGlobal.fMusicPlayer.fTreblePercentage - (MemoryGlobal.fMusicPlayer.fTreblePercentage/ 4.0f);
        }

        // The difference is taken in int before the float multiply. An end below the start gives a
        // falling mapping, where a louder band moves the value down.
        float total = endValue - startValue;
        total = percentageOn * total;
        total = total + startValue;

        return total;
    }

    /**
     * Same mapping as the wave version, for bands assigned to control type 2. The result becomes
     * the overlay alpha after an int cast.
     */
    private float changePsyBlendAmountBasedOnVisualizer()
    {
        int startValue = 0;
        int endValue = 0;
        float percentageOn = 0;
        if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassControls.fCurrentValue == 2)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fBassPercentage;
            MemoryGlobal.fMusicPlayer.fBassPercentage = MemoryGlobal.fMusicPlayer.fBassPercentage - (MemoryGlobal.fMusicPlayer.fBassPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidControls.fCurrentValue == 2)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fMidPercentage;
            MemoryGlobal.fMusicPlayer.fMidPercentage = MemoryGlobal.fMusicPlayer.fMidPercentage  - (MemoryGlobal.fMusicPlayer.fMidPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == 2)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fTreblePercentage;
            MemoryGlobal.fMusicPlayer.fTreblePercentage = MemoryGlobal.fMusicPlayer.fTreblePercentage - (MemoryGlobal.fMusicPlayer.fTreblePercentage/ 4.0f);
        }

        float total = endValue - startValue;
        total = percentageOn * total;
        total = total + startValue;

        return total;
    }

    /**
     * Same mapping for bands assigned to control type 1. The result is the overlay movement speed.
     */
    private float changePsyMovementAmountBasedOnVisualizer()
    {
        int startValue = 0;
        int endValue = 0;
        float percentageOn = 0;
        if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassControls.fCurrentValue == 1)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fBassPercentage;
            MemoryGlobal.fMusicPlayer.fBassPercentage = MemoryGlobal.fMusicPlayer.fBassPercentage - (MemoryGlobal.fMusicPlayer.fBassPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidControls.fCurrentValue == 1)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fMidPercentage;
            MemoryGlobal.fMusicPlayer.fMidPercentage = MemoryGlobal.fMusicPlayer.fMidPercentage  - (MemoryGlobal.fMusicPlayer.fMidPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == 1)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fTreblePercentage;
            MemoryGlobal.fMusicPlayer.fTreblePercentage = MemoryGlobal.fMusicPlayer.fTreblePercentage - (MemoryGlobal.fMusicPlayer.fTreblePercentage/ 4.0f);
        }

        float total = endValue - startValue;
        total = percentageOn * total;
        total = total + startValue;

        return total;
    }

    /**
     * Same mapping for bands assigned to control type 3. The result is the hue step.
     */
    private float changeHueSpeedAmountBasedOnVisualizer()
    {
        int startValue = 0;
        int endValue = 0;
        float percentageOn = 0;
        if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassControls.fCurrentValue == 3)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefBassEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fBassPercentage;
            MemoryGlobal.fMusicPlayer.fBassPercentage = MemoryGlobal.fMusicPlayer.fBassPercentage - (MemoryGlobal.fMusicPlayer.fBassPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidControls.fCurrentValue == 3)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefMidEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fMidPercentage;
            MemoryGlobal.fMusicPlayer.fMidPercentage = MemoryGlobal.fMusicPlayer.fMidPercentage  - (MemoryGlobal.fMusicPlayer.fMidPercentage / 4.0f);
        }
        else if(MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue == 3)
        {
            startValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleStart.fCurrentValue;
            endValue = MemoryGlobal.fPrefLoader.fMusicPlayerVisualizerPrefTrebleEnd.fCurrentValue;
            percentageOn = MemoryGlobal.fMusicPlayer.fTreblePercentage;
            MemoryGlobal.fMusicPlayer.fTreblePercentage = MemoryGlobal.fMusicPlayer.fTreblePercentage - (MemoryGlobal.fMusicPlayer.fTreblePercentage/ 4.0f);
        }

        float total = endValue - startValue;
        total = percentageOn * total;
        total = total + startValue;

        return total;
    }

    //main control method
    public void processImage(Allocation inputAllocation, Allocation outAllocation)
    {
        // A stopped processor leaves outAllocation untouched, so the caller sees whatever it last
        // held.
        if(fProcessorStopped)
        {
            //do nothing
            return;
        }

        //convert to rgb
        fYUVtoRGB.setInput(inputAllocation);
        // Conversion runs on every call, including the paused path below, because both paths start
        // from the RGB frame.
        fYUVtoRGB.forEach(fInputRGBAllocation);

        // While not dreaming, the raw RGB frame goes out with only flipping and mirroring. No
        // animated value advances, so bounces resume from where they were.
        if(MemoryGlobal.fDreaming == false)
        {
            //'dream' is paused or ended
            outAllocation.copyFrom(fInputRGBAllocation);
            mirrorImage(outAllocation);
            doMirroringType(outAllocation);
            return;
        }

        //set pref values
        fScriptBasicSelnoNia.set_fYUVAlloc(inputAllocation);
        fScriptBasicSelnoNia.set_fInputAlloc(fInputRGBAllocation);

        // The six wave preferences are pushed every dreaming frame, so changes to them take effect
        // on the next frame.
        fScriptBasicSelnoNia.set_fShiftShiftXSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveHorSpeed.fCurrentValue);
        fScriptBasicSelnoNia.set_fShiftFreqXSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveHorFrequency.fCurrentValue);
        fScriptBasicSelnoNia.set_fShiftSizeXSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveHorAmplitude.fCurrentValue);

        fScriptBasicSelnoNia.set_fShiftShiftYSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveVerSpeed.fCurrentValue);
        fScriptBasicSelnoNia.set_fShiftFreqYSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveVerFrequency.fCurrentValue);
        fScriptBasicSelnoNia.set_fShiftSizeYSpeed(MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefWaveVerAmplitude.fCurrentValue);

        //--------------------Start processing, use combinations as available preferences

        //recolor then psycolors then waves
        if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
           MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
           MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // All parameter updates run before any kernel, so this frame's kernels use the freshly
            // stepped values.
            doRecoloringSpeedChange();
            doPsyColorsSpeedChange();
            doPsyColorsBlendChange();
            doGradualWaveChange();

            // The alpha global is set per stage: 255 for the recolor, the truncated blend amount
            // for the overlay, then 255 again so the later kernels find the global back at full
            // alpha.
            fScriptBasicSelnoNia.set_fOutputAlpha(255);
            doRecoloringType(fHueChangedAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha((int)fPsyBlendAmount);
            doPsyColorsType(fPsyColorsAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha(255);

            // Recolored frame and overlay are combined into fBlendedAllocation. This buffer then
            // becomes the wave input, so the waves displace the blended image.
            fScriptBasicSelnoNia.set_fBlendInput1(fHueChangedAllocation);
            fScriptBasicSelnoNia.set_fBlendInput2(fPsyColorsAllocation);
            doPsyColorsBlendMode(fBlendedAllocation);

            fScriptBasicSelnoNia.set_fInputWaveAlloc(fBlendedAllocation);
            fScriptBasicSelnoNia.forEach_displaceSineFaster(outAllocation);
        }
        //recolor then psycolors
        else if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
            MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
            !MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // Same as above without waves: the blend kernel writes straight into the output.
            doRecoloringSpeedChange();
            doPsyColorsSpeedChange();
            doPsyColorsBlendChange();

            fScriptBasicSelnoNia.set_fOutputAlpha(255);
            doRecoloringType(fHueChangedAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha((int)fPsyBlendAmount);
            doPsyColorsType(fPsyColorsAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha(255);

            fScriptBasicSelnoNia.set_fBlendInput1(fHueChangedAllocation);
            fScriptBasicSelnoNia.set_fBlendInput2(fPsyColorsAllocation);
            doPsyColorsBlendMode(outAllocation);
        }
        //recolor then waves
        else if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                 !MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                  MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue) {
            // fBlendedAllocation is used here only as a holding buffer for the recolored frame
            // that the wave kernel reads.
            doRecoloringSpeedChange();
            doGradualWaveChange();

            fScriptBasicSelnoNia.set_fOutputAlpha(255);
            doRecoloringType(fBlendedAllocation);
            fScriptBasicSelnoNia.set_fInputWaveAlloc(fBlendedAllocation);
            fScriptBasicSelnoNia.forEach_displaceSineFaster(outAllocation);
        }
        //simple recolor
        else if(MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // Only the hue step is advanced; the recolor kernel writes straight into the output.
            doRecoloringSpeedChange();
            fScriptBasicSelnoNia.set_fOutputAlpha(255);
            doRecoloringType(outAllocation);
        }
        //psycolors then waves
        else if(!MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // With recoloring off, the raw RGB frame is the first blend input.
            doPsyColorsSpeedChange();
            doPsyColorsBlendChange();
            doGradualWaveChange();

            fScriptBasicSelnoNia.set_fOutputAlpha((int)fPsyBlendAmount);
            doPsyColorsType(fPsyColorsAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha(255);

            fScriptBasicSelnoNia.set_fBlendInput1(fInputRGBAllocation);
            fScriptBasicSelnoNia.set_fBlendInput2(fPsyColorsAllocation);
            doPsyColorsBlendMode(fBlendedAllocation);

            fScriptBasicSelnoNia.set_fInputWaveAlloc(fBlendedAllocation);
            fScriptBasicSelnoNia.forEach_displaceSineFaster(outAllocation);
        }
        //simple psycolors
        else if(!MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            doPsyColorsSpeedChange();
            doPsyColorsBlendChange();

            fScriptBasicSelnoNia.set_fOutputAlpha((int)fPsyBlendAmount);
            doPsyColorsType(fPsyColorsAllocation);
            fScriptBasicSelnoNia.set_fOutputAlpha(255);

            // The overlay is blended with the raw RGB frame directly into the output.
            fScriptBasicSelnoNia.set_fBlendInput1(fInputRGBAllocation);
            fScriptBasicSelnoNia.set_fBlendInput2(fPsyColorsAllocation);
            doPsyColorsBlendMode(outAllocation);
        }
        //simple warping
        else if(!MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // Waves displace the raw RGB frame.
            doGradualWaveChange();

            fScriptBasicSelnoNia.set_fInputWaveAlloc(fInputRGBAllocation);
            fScriptBasicSelnoNia.forEach_displaceSineFaster(outAllocation);
        }
        //simple copy, do nothing essentially
        else if(!MemoryGlobal.fPrefLoader.fCustomizeRecoloringPrefDoRecoloring.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizePsyColorsPrefDoPsyColors.fCurrentValue &&
                !MemoryGlobal.fPrefLoader.fCustomizeVisualsPrefDoWaves.fCurrentValue)
        {
            // The eight branches cover every combination of the three flags, so exactly one runs.
            // Each one fills outAllocation before the final flip and mirroring below.
            outAllocation.copyFrom(fInputRGBAllocation);
        }

        //final output modes
        mirrorImage(outAllocation);
        // The flip runs before the mirroring type, so mirroring works on the already flipped
        // image.
        doMirroringType(outAllocation);
    }

    //mirror the output left-right when the camera pref is 1
    private void mirrorImage(Allocation outAllocation)
    {
        // Camera preference 1 gets a left-right flip. Any other value leaves the frame as is.
        if(MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefCamera.fCurrentValue == 1)
        {
            // The snapshot must be refreshed before the kernel runs; otherwise the kernel would
            // read a stale frame from an earlier mirroring pass.
            fMirrorRGBAllocation.copyFrom(outAllocation);
            fScriptBasicSelnoNia.set_fMirrorRGBAlloc(fMirrorRGBAllocation);
            fScriptBasicSelnoNia.forEach_mirrorRGBAllocationLeftRight(outAllocation);
        }
    }

    /**
     * Public so it can be applied on its own. Preference 0 returns before the snapshot copy,
     * saving a full-frame copy. Values 1 to 6 each run one mirror kernel over the output; any
     * other value copies the snapshot but runs no kernel.
     */
    public void doMirroringType(Allocation outAllocation)
    {
        if(MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefMirroringType.fCurrentValue == 0)
        {
            //no mirroring
            return;
        }

        // The snapshot is taken after any camera flip, so the mirror kernels read the flipped
        // frame.
        fMirrorRGBAllocation.copyFrom(outAllocation);
        fScriptBasicSelnoNia.set_fMirrorRGBAlloc(fMirrorRGBAllocation);

        switch(MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefMirroringType.fCurrentValue)
        {
            case 1:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationLeftRight(outAllocation);
                break;

            case 2:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationTopBottom(outAllocation);
                break;

            case 3:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationHorizontal(outAllocation);
                break;

            case 4:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationVertical(outAllocation);
                break;

            case 5:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationQuarter(outAllocation);
                break;

            case 6:
                fScriptBasicSelnoNia.forEach_mirrorRGBAllocationVRMode(outAllocation);
                break;
        }
    }
}
