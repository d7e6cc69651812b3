// STAND-IN. The Android build generates ScriptC_basicSelnoNia from the RenderScript kernel file
// basicSelnoNia.rs, which is not part of this project and which no tool here compiles. This plain
// stand-in for that renderer has only the members VideoProcessor calls: each set_ keeps its value
// and the matching get_ returns it; each forEach_ kernel copies its input (or the allocation bound
// for it) to its output unchanged. It draws no effect.
package app.selnonia.selnonia002;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class ScriptC_basicSelnoNia {
    private float fMaxWaveDisplacement;
    private float fMovePsyColorsSpeed;
    private float fChangeHueMoveStep;
    private float fChangeHueBy;
    private int fWidth;
    private int fHeight;
    private int fHalfWidth;
    private int fHalfHeight;
    private int fWidthMinusOne;
    private int fHeightMinusOne;
    private int fHalfWidthOffset;
    private int fOutputAlpha;
    private int fShiftShiftXSpeed;
    private int fShiftFreqXSpeed;
    private int fShiftSizeXSpeed;
    private int fShiftShiftYSpeed;
    private int fShiftFreqYSpeed;
    private int fShiftSizeYSpeed;
    private Allocation fYUVAlloc;
    private Allocation fInputAlloc;
    private Allocation fInputWaveAlloc;
    private Allocation fBlendInput1;
    private Allocation fBlendInput2;
    private Allocation fMirrorRGBAlloc;

    /**
     * The RenderScript context is ignored and nothing is loaded, whereas the generated ScriptC
     * class loads the compiled kernel into that context.
     */
    public ScriptC_basicSelnoNia(RenderScript rs) {
    }

    public void set_fMaxWaveDisplacement(float v) { fMaxWaveDisplacement = v; }
    public float get_fMaxWaveDisplacement() { return fMaxWaveDisplacement; }
    public void set_fMovePsyColorsSpeed(float v) { fMovePsyColorsSpeed = v; }
    public float get_fMovePsyColorsSpeed() { return fMovePsyColorsSpeed; }
    public void set_fChangeHueMoveStep(float v) { fChangeHueMoveStep = v; }
    public float get_fChangeHueMoveStep() { return fChangeHueMoveStep; }
    public void set_fChangeHueBy(float v) { fChangeHueBy = v; }
    public void set_fWidth(int v) { fWidth = v; }
    public void set_fHeight(int v) { fHeight = v; }
    public void set_fHalfWidth(int v) { fHalfWidth = v; }
    public void set_fHalfHeight(int v) { fHalfHeight = v; }
    public void set_fWidthMinusOne(int v) { fWidthMinusOne = v; }
    public void set_fHeightMinusOne(int v) { fHeightMinusOne = v; }
    public void set_fHalfWidthOffset(int v) { fHalfWidthOffset = v; }
    public void set_fOutputAlpha(int v) { fOutputAlpha = v; }
    public void set_fShiftShiftXSpeed(int v) { fShiftShiftXSpeed = v; }
    public void set_fShiftFreqXSpeed(int v) { fShiftFreqXSpeed = v; }
    public void set_fShiftSizeXSpeed(int v) { fShiftSizeXSpeed = v; }
    public void set_fShiftShiftYSpeed(int v) { fShiftShiftYSpeed = v; }
    public void set_fShiftFreqYSpeed(int v) { fShiftFreqYSpeed = v; }
    public void set_fShiftSizeYSpeed(int v) { fShiftSizeYSpeed = v; }
    public void set_fYUVAlloc(Allocation v) { fYUVAlloc = v; }
    public void set_fInputAlloc(Allocation v) { fInputAlloc = v; }
    public void set_fInputWaveAlloc(Allocation v) { fInputWaveAlloc = v; }
    public void set_fBlendInput1(Allocation v) { fBlendInput1 = v; }
    public void set_fBlendInput2(Allocation v) { fBlendInput2 = v; }
    public void set_fMirrorRGBAlloc(Allocation v) { fMirrorRGBAlloc = v; }

    public void forEach_psyColorsStraightEdges(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_psyColorsNewFaster(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_psyColorsNewFasterSmall(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_changeHueStep(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_changeHueStepSelective(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_changeHueStepDouble(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    public void forEach_changeHueStepIntense(Allocation ain, Allocation aout) { aout.copyFrom(ain); }
    /**
     * The blend kernels copy only fBlendInput1, so fBlendInput2 and the hue, wave and colour
     * settings never change a pixel; a compiled RenderScript kernel instead runs its code for
     * every cell of aout.
     */
    public void forEach_blendPsyColorsNormalized(Allocation aout) { aout.copyFrom(fBlendInput1); }
    public void forEach_blendPsyColors(Allocation aout) { aout.copyFrom(fBlendInput1); }
    public void forEach_blendPsyColorsDepth(Allocation aout) { aout.copyFrom(fBlendInput1); }
    public void forEach_blendPsyColorsLightness(Allocation aout) { aout.copyFrom(fBlendInput1); }
    public void forEach_blendPsyColorsNoLines(Allocation aout) { aout.copyFrom(fBlendInput1); }
    public void forEach_displaceSineFaster(Allocation aout) { aout.copyFrom(fInputWaveAlloc); }
    public void forEach_mirrorRGBAllocationLeftRight(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
    public void forEach_mirrorRGBAllocationTopBottom(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
    public void forEach_mirrorRGBAllocationHorizontal(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
    public void forEach_mirrorRGBAllocationVertical(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
    public void forEach_mirrorRGBAllocationQuarter(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
    public void forEach_mirrorRGBAllocationVRMode(Allocation aout) { aout.copyFrom(fMirrorRGBAlloc); }
}
