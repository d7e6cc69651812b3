/*
 * Builds the app's settings model on top of the default SharedPreferences. The constructor creates
 * five groups of preference objects (general, waves, psycolors, recoloring and the music
 * visualizer), passes each one the shared store and this loader, and links dependent settings to
 * the toggle that gates them. It then gathers each group into an ordered array. Once all groups
 * exist, each of the three visualizer band lists (bass, mid, treble) selects one of four effect
 * sliders, and that slider is marked as controlled by the visualizer toggle. A snapshot of the
 * three band choices lets setControlsUnderVisualizerControl reset the band ranges only for bands
 * whose choice changed.
 */
package app.selnonia.selnonia002.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One instance owns every preference object it creates. The per-setting fields and group arrays
 * are public, so any code holding the loader can read them directly.
 */
public class PreferenceLoader
{

    /**
     * The store passed to every preference constructor. It is assigned in the constructor before
     * any build method runs, because each build method passes it on.
     */
    private SharedPreferences fPreferences;
    /**
     * Used only to reach the application context when the store is looked up.
     */
    private Activity fParentActivity;
    /**
     * The band choices as they were at the last link pass, in bass, mid, treble order to match the
     * visualizerControls arrays. The constructor fills it, so setControlsUnderVisualizerControl
     * can index it at 0, 1 and 2.
     */
    private int[] fPreviousVisualizerListValues;

    /**
     * These are instance constants rather than static ones, so an instance is needed to read them.
     * getPreferenceType returns typeBoolean as its fallback.
     */
    public final String typeBoolean = "BOOLEAN";
    public final String typeInteger = "INTEGER";
    public final String typeFloat = "FLOAT";
    public final String typeList = "LIST";
    public final String typeXY = "XY";
    public final String typeSlider = "SLIDER";

    //GENERAL PREFERENCES
    public SelnoNiaPreferenceList fCustomizeGeneralPrefCaptureResolution;
    public SelnoNiaPreferenceList fCustomizeGeneralPrefCamera;
    public SelnoNiaPreferenceList fCustomizeGeneralPrefMirroringType;

    /**
     * The general settings in display order: resolution, camera, then mirroring. getPreferenceType
     * searches only this array.
     */
    public SelnoNiaPreference[] fCustomizeGeneralPref;

    //VISUALS PREFERENCES
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveSize;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveHorFrequency;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveHorSpeed;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveHorAmplitude;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveVerFrequency;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveVerSpeed;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveVerAmplitude;
    public SelnoNiaPreferenceBoolean fCustomizeVisualsPrefDoWaves;
    public SelnoNiaPreferenceBoolean fCustomizeVisualsPrefWaveDoGradual;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveGradualStart;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveGradualEnd;
    public SelnoNiaPreferenceSlider fCustomizeVisualsPrefWaveGradualStep;

    /**
     * The wave settings in display order. It is filled only at the end of
     * buildCustomizeVisualsPreferences, after every element exists.
     */
    public SelnoNiaPreference[] fCustomizeVisualsPref;

    //PSYCOLORS PREFERENCES
    public SelnoNiaPreferenceList fCustomizePsyColorsPrefType;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefMovementSpeed;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefSpeedStart;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefSpeedEnd;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefSpeedStep;
    public SelnoNiaPreferenceBoolean fCustomizePsyColorsPrefDoSpeedChange;
    public SelnoNiaPreferenceBoolean fCustomizePsyColorsPrefDoPsyColors;
    public SelnoNiaPreferenceList fCustomizePsyColorsPrefBlendMode;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefBlendAmount;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefBlendStart;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefBlendEnd;
    public SelnoNiaPreferenceSlider fCustomizePsyColorsPrefBlendStep;
    public SelnoNiaPreferenceBoolean fCustomizePsyColorsPrefDoBlendChange;

    /**
     * The psycolor settings in display order, with single-label items separating the movement part
     * from the blending part.
     */
    public SelnoNiaPreference[] fCustomizePsyColorsPref;

    //RECOLORING PREFERENCES
    public SelnoNiaPreferenceList fCustomizeRecoloringPrefType;
    public SelnoNiaPreferenceSlider fCustomizeRecoloringPrefSpeed;
    public SelnoNiaPreferenceSlider fCustomizeRecoloringPrefSpeedStart;
    public SelnoNiaPreferenceSlider fCustomizeRecoloringPrefSpeedEnd;
    public SelnoNiaPreferenceSlider fCustomizeRecoloringPrefSpeedStep;
    public SelnoNiaPreferenceBoolean fCustomizeRecoloringPrefDoSpeedChange;
    public SelnoNiaPreferenceBoolean fCustomizeRecoloringPrefDoRecoloring;

    /**
     * The recoloring settings in display order.
     */
    public SelnoNiaPreference[] fCustomizeRecoloringPref;

    //MUSIC PLAYER VISUALIZER OPTIONS
    public SelnoNiaPreferenceBoolean fMusicPlayerVisualizerPrefDoVisualizer;
    public SelnoNiaPreferenceList fMusicPlayerVisualizerPrefBassControls;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefBassStart;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefBassEnd;
    public SelnoNiaPreferenceList fMusicPlayerVisualizerPrefMidControls;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefMidStart;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefMidEnd;
    public SelnoNiaPreferenceList fMusicPlayerVisualizerPrefTrebleControls;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefTrebleStart;
    public SelnoNiaPreferenceSlider fMusicPlayerVisualizerPrefTrebleEnd;

    /**
     * The visualizer settings in display order: the toggle first, then a label and three settings
     * for each band.
     */
    public SelnoNiaPreference[] fMusicPlayerVisualizerPref;

    /**
     * The call order matters. The store must exist before the build methods, and the four effect
     * sliders and three band lists must all exist before buildControlsUnderVisualizerControl links
     * them.
     */
    public PreferenceLoader(Activity parentActivity)
    {
        fParentActivity = parentActivity;

        // The application context is used instead of the activity itself, so the store is looked
        // up from the app-wide context.
        fPreferences = PreferenceManager.getDefaultSharedPreferences(fParentActivity.getApplicationContext());

        // Each build method creates its group's objects, links their dependencies and fills the
        // group array. None of them reads another group, so their order among themselves does not
        // matter to the code shown.
        buildCustomizeGeneralPreferences();
        buildCustomizeVisualsPreferences();
        buildCustomizePsyColorsPreferences();
        buildCustomizeRecoloringPreferences();
        buildMusicPlayerVisualizerPreferences();

        // This is the last step because it reads the band lists and the sliders for wave size,
        // psycolor movement, psycolor blend and recoloring speed, which come from four different
        // build methods. It also fills fPreviousVisualizerListValues for later calls.
        buildControlsUnderVisualizerControl();
    }

    private void buildCustomizeGeneralPreferences()
    {
        // Each list is given a stored key, a title, a description, the store, this loader, labels
        // for display, short codes with the same length and order as the labels, and a trailing
        // index. Here index 1 lines up with the second pair, 1280×720 and 720.
        fCustomizeGeneralPrefCaptureResolution = new SelnoNiaPreferenceList("GENERAL_MAX_RESOLUTION",
                "Max resolution",
                "Increase for better quality, decrease for better performance",
                fPreferences,
                this,
                new String[]{"1024×576", "1280×720", "1600×900", "1920×1080"},
                new String[]{"576", "720", "900", "1080"}, 1);

        fCustomizeGeneralPrefCamera = new SelnoNiaPreferenceList("GENERAL_CAMERA",
                "Camera",
                "Choose between back facing and front facing camera",
                fPreferences,
                this,
                new String[]{"Back facing", "Front facing"},
                new String[]{"BCK", "FRT"}, 0);

        fCustomizeGeneralPrefMirroringType = new SelnoNiaPreferenceList("GENERAL_MIRRORING",
                "Mirroring type",
                "The selected type determines the methond of mirroring the image",
                fPreferences,
                this,
                new String[]{"None", "Left Right", "Top Bottom", "Horizontal", "Vertical", "Quarter", "VR Mode"},
                new String[]{"NON", "LER", "TOB", "HOR", "VER", "QRT", "VRM"}, 0);

        // The array holds only the three real settings and no single-label items.
        fCustomizeGeneralPref = new SelnoNiaPreference[]
                {fCustomizeGeneralPrefCaptureResolution,
                        fCustomizeGeneralPrefCamera,
                        fCustomizeGeneralPrefMirroringType};
    }

    private void buildCustomizeVisualsPreferences()
    {

        // Built first because almost every other wave setting is linked to it below. It is the
        // only wave toggle that starts as true.
        fCustomizeVisualsPrefDoWaves = new SelnoNiaPreferenceBoolean("CUSTOMIZE_DO_WAVES",
                "Enable waves",
                "Enable the awesome effect that makes everything wave and move",
                fPreferences,
                this,
                true);
        // The four trailing numbers follow the order start, end, step, default. That matches the
        // treble sliders, which receive 0, 20, 1, 2 here and later get fStartValue 0, fEndValue
        // 20, fStep 1 and fDefaultValue 2 for the same effect. So wave size runs from 0 to 20 in
        // steps of 1 and starts at 5.
        fCustomizeVisualsPrefWaveSize = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_SIZE",
                "Wave size",
                "Wave size. Gets ignored if gradual wave changing is enabled",
                fPreferences,
                this,
                0,
                20,
                1,
                5);

        // The horizontal and vertical groups use the same 0 to 20 range but different defaults:
        // horizontal is 6, 8, 2 and vertical is 8, 6, 2 for frequency, speed and amplitude.
        // Swapping a pair therefore changes the starting look.
        fCustomizeVisualsPrefWaveHorFrequency = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_FREQUENCY_HOR",
                "Frequency",
                "Adjustment of the frequency sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                6);
        fCustomizeVisualsPrefWaveHorSpeed = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_SPEED_HOR",
                "Wave speed",
                "Adjustment of the position sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                8);
        fCustomizeVisualsPrefWaveHorAmplitude = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_AMPLITUDE_HOR",
                "Amplitude",
                "Adjustment of the amplitude sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                2);
        fCustomizeVisualsPrefWaveVerFrequency = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_FREQUENCY_VER",
                "Frequency",
                "Adjustment of the frequency sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                8);
        fCustomizeVisualsPrefWaveVerSpeed = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_SPEED_VER",
                "Wave speed",
                "Adjustment of the position sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                6);
        fCustomizeVisualsPrefWaveVerAmplitude = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_AMPLITUDE_VER",
                "Amplitude",
                "Adjustment of the amplitude sine change per frame",
                fPreferences,
                this,
                0,
                20,
                1,
                2);
        // Starts off, so the three gradual sliders below start out gated by a disabled toggle.
        fCustomizeVisualsPrefWaveDoGradual = new SelnoNiaPreferenceBoolean("CUSTOMIZE_WAVE_DO_GRADUAL",
                "Enable changing",
                "Enable gradual adjustment of wave size through time",
                fPreferences,
                this,
                false);
        // The gradual range defaults to 3 to 9, which lies inside the 0 to 20 range of the wave
        // size slider it stands in for.
        fCustomizeVisualsPrefWaveGradualStart = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_GRADUAL_START",
                "Change from",
                "Starting point for gradual wave adjustment",
                fPreferences,
                this,
                0,
                20,
                1,
                3);
        fCustomizeVisualsPrefWaveGradualEnd = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_GRADUAL_END",
                "Change to",
                "Finish point for gradual wave adjustment",
                fPreferences,
                this,
                0,
                20,
                1,
                9);
        // Unlike the other wave sliders, the step runs from 0 to 100, with a default of 10.
        fCustomizeVisualsPrefWaveGradualStep = new SelnoNiaPreferenceSlider("CUSTOMIZE_WAVE_GRADUAL_STEP",
                "Change speed",
                "How quickly the gradual change is happening",
                fPreferences,
                this,
                0,
                100,
                1,
                10);

        //build dependency tree data structure
        fCustomizeVisualsPrefWaveSize.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        // The gating forms two levels. The size, the six horizontal and vertical sliders and the
        // gradual toggle hang off the wave toggle, while the three gradual sliders hang off the
        // gradual toggle, which in turn depends on the wave toggle.
        fCustomizeVisualsPrefWaveHorFrequency.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveHorSpeed.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveHorAmplitude.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveVerFrequency.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveVerSpeed.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveVerAmplitude.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        fCustomizeVisualsPrefWaveDoGradual.setDependencyToPreference(fCustomizeVisualsPrefDoWaves);
        // The gradual sliders depend on the gradual toggle, not directly on the wave toggle.
        // Changing this would let them be gated by the top toggle alone.
        fCustomizeVisualsPrefWaveGradualStart.setDependencyToPreference(fCustomizeVisualsPrefWaveDoGradual);
        fCustomizeVisualsPrefWaveGradualEnd.setDependencyToPreference(fCustomizeVisualsPrefWaveDoGradual);
        fCustomizeVisualsPrefWaveGradualStep.setDependencyToPreference(fCustomizeVisualsPrefWaveDoGradual);


        // The display order places each toggle before the settings that depend on it. Three items
        // built from a single label string divide the horizontal, vertical and gradual parts, and
        // these label items have no key, store or loader.
        fCustomizeVisualsPref = new SelnoNiaPreference[]
                {fCustomizeVisualsPrefDoWaves, fCustomizeVisualsPrefWaveSize,
                        new SelnoNiaPreference("Horizontal waves"), fCustomizeVisualsPrefWaveHorFrequency, fCustomizeVisualsPrefWaveHorSpeed, fCustomizeVisualsPrefWaveHorAmplitude,
                        new SelnoNiaPreference("Vertical waves"), fCustomizeVisualsPrefWaveVerFrequency, fCustomizeVisualsPrefWaveVerSpeed, fCustomizeVisualsPrefWaveVerAmplitude,
                        new SelnoNiaPreference("Gradual changing"), fCustomizeVisualsPrefWaveDoGradual, fCustomizeVisualsPrefWaveGradualStart, fCustomizeVisualsPrefWaveGradualEnd, fCustomizeVisualsPrefWaveGradualStep};
    }

    private void buildCustomizePsyColorsPreferences()
    {
        // This is the top toggle of the psycolor group, and it defaults to on. Every other
        // psycolor setting depends on it, directly or through one of the two change toggles.
        fCustomizePsyColorsPrefDoPsyColors = new SelnoNiaPreferenceBoolean("PSYCOLORS_DO_PSYCOLORS",
                "Enable psycolors",
                "Enable the psychadelic colors that seem to have a life of its own",
                fPreferences,
                this,
                true);
        // The trailing 0 selects the first pair, "Dense edge detection" with code DED.
        fCustomizePsyColorsPrefType = new SelnoNiaPreferenceList("PSYCOLORS_TYPE",
                "Color type",
                "The selected type determines the method of color generation",
                fPreferences,
                this,
                new String[]{"Dense edge detection", "Wider, no detection", "Dense, no detection"},
                new String[]{"DED", "WND", "DND"}, 0);
        // Movement speed uses a 0 to 64 range, and the movement start and end sliders use the same
        // range. It is also the slider that a band set to "PsyColor movement" takes over.
        fCustomizePsyColorsPrefMovementSpeed = new SelnoNiaPreferenceSlider("PSYCOLORS_MOVEMENT_SPEED",
                "Movement",
                "Color movement. Gets ignored if movement changing is enabled",
                fPreferences,
                this,
                0,
                64,
                1,
                16);
        fCustomizePsyColorsPrefDoSpeedChange = new SelnoNiaPreferenceBoolean("PSYCOLORS_DO_MOVEMENT_CHANGE",
                "Movement change",
                "Enable gradual adjustment of psycolor movement through time",
                fPreferences,
                this,
                false);
        fCustomizePsyColorsPrefSpeedStart = new SelnoNiaPreferenceSlider("PSYCOLORS_MOVEMENT_START",
                "Change from",
                "Starting point for gradual speed adjustment",
                fPreferences,
                this,
                0,
                64,
                1,
                8);
        fCustomizePsyColorsPrefSpeedEnd = new SelnoNiaPreferenceSlider("PSYCOLORS_MOVEMENT_END",
                "Change to",
                "Finish point for gradual speed adjustment",
                fPreferences,
                this,
                0,
                64,
                1,
                16);
        fCustomizePsyColorsPrefSpeedStep = new SelnoNiaPreferenceSlider("PSYCOLORS_MOVEMENT_STEP",
                "Change speed",
                "How quickly the gradual speed change is happening",
                fPreferences,
                this,
                0,
                100,
                1,
                10);
        fCustomizePsyColorsPrefBlendMode = new SelnoNiaPreferenceList("PSYCOLORS_BLEND_MODE",
                "Blend mode",
                "Generated psycolor and camera image blend mode",
                fPreferences,
                this,
                new String[]{"Alpha normalized", "Simple alpha blend", "Depth alpha blend", "By lightness", "Adaptive hi-range"},
                new String[]{"AN", "SAB", "DAB", "BL", "AHR"}, 0);
        // The blend values use 0 to 255, the full range of an 8-bit alpha. The default amount is
        // 96, and the change range defaults to 32 to 128.
        fCustomizePsyColorsPrefBlendAmount = new SelnoNiaPreferenceSlider("PSYCOLORS_BLEND_AMOUNT",
                "Blend amount",
                "Blend amount. Gets ignored if blend alpha changing is enabled",
                fPreferences,
                this,
                0,
                255,
                1,
                96);
        fCustomizePsyColorsPrefDoBlendChange = new SelnoNiaPreferenceBoolean("PSYCOLORS_DO_BLEND_CHANGE",
                "Blend change",
                "Enable gradual adjustment of psycolor blending through time",
                fPreferences,
                this,
                false);
        fCustomizePsyColorsPrefBlendStart = new SelnoNiaPreferenceSlider("PSYCOLORS_BLEND_START",
                "Change from",
                "Starting point for gradual blend adjustment",
                fPreferences,
                this,
                0,
                255,
                1,
                32);
        fCustomizePsyColorsPrefBlendEnd = new SelnoNiaPreferenceSlider("PSYCOLORS_BLEND_END",
                "Change to",
                "Finish point for gradual blend adjustment",
                fPreferences,
                this,
                0,
                255,
                1,
                128);
        fCustomizePsyColorsPrefBlendStep = new SelnoNiaPreferenceSlider("PSYCOLORS_BLEND_STEP",
                "Change speed",
                "How quickly the gradual blend change is happening",
                fPreferences,
                this,
                0,
                100,
                1,
                10);

        // Type, movement speed, blend mode, blend amount and the two change toggles hang off the
        // psycolor toggle. The start, end and step sliders hang off whichever change toggle they
        // belong to.
        fCustomizePsyColorsPrefType.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefMovementSpeed.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefDoSpeedChange.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefSpeedStart.setDependencyToPreference(fCustomizePsyColorsPrefDoSpeedChange);
        fCustomizePsyColorsPrefSpeedEnd.setDependencyToPreference(fCustomizePsyColorsPrefDoSpeedChange);
        fCustomizePsyColorsPrefSpeedStep.setDependencyToPreference(fCustomizePsyColorsPrefDoSpeedChange);
        fCustomizePsyColorsPrefBlendMode.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefBlendAmount.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefDoBlendChange.setDependencyToPreference(fCustomizePsyColorsPrefDoPsyColors);
        fCustomizePsyColorsPrefBlendStart.setDependencyToPreference(fCustomizePsyColorsPrefDoBlendChange);
        fCustomizePsyColorsPrefBlendEnd.setDependencyToPreference(fCustomizePsyColorsPrefDoBlendChange);
        fCustomizePsyColorsPrefBlendStep.setDependencyToPreference(fCustomizePsyColorsPrefDoBlendChange);


        // Each change toggle comes right after the amount it replaces and just before its own
        // start, end and step sliders. In the movement part, for example, the speed comes first,
        // then the toggle, then its three sliders.
        fCustomizePsyColorsPref = new SelnoNiaPreference[]
                {fCustomizePsyColorsPrefDoPsyColors,
                        fCustomizePsyColorsPrefType,
                        new SelnoNiaPreference("PsyColor movement"),
                        fCustomizePsyColorsPrefMovementSpeed,
                        fCustomizePsyColorsPrefDoSpeedChange,
                        fCustomizePsyColorsPrefSpeedStart,
                        fCustomizePsyColorsPrefSpeedEnd,
                        fCustomizePsyColorsPrefSpeedStep,
                        new SelnoNiaPreference("PsyColor blending"),
                        fCustomizePsyColorsPrefBlendMode,
                        fCustomizePsyColorsPrefBlendAmount,
                        fCustomizePsyColorsPrefDoBlendChange,
                        fCustomizePsyColorsPrefBlendStart,
                        fCustomizePsyColorsPrefBlendEnd,
                        fCustomizePsyColorsPrefBlendStep};
    }

    private void buildCustomizeRecoloringPreferences()
    {
        // Unlike the wave and psycolor toggles, recoloring starts off.
        fCustomizeRecoloringPrefDoRecoloring = new SelnoNiaPreferenceBoolean("RECOLORING_DO_RECOLORING",
                "Enable recoloring",
                "Enable the amazing color otherworldly changing effect",
                fPreferences,
                this,
                false);
        fCustomizeRecoloringPrefType = new SelnoNiaPreferenceList("RECOLORING_TYPE",
                "Recoloring type",
                "The selected type determines the method of recoloring",
                fPreferences,
                this,
                new String[]{"Hue without gray", "Non-selective hue", "Lightness based"},
                new String[]{"HWG", "NSH", "LB"}, 0);
        // The speed uses 0 to 20 with a default of 2. It is the slider that a band set to
        // "Recoloring speed" takes over.
        fCustomizeRecoloringPrefSpeed = new SelnoNiaPreferenceSlider("RECOLORING_SPEED",
                "Recoloring speed",
                "Recoloring speed. Gets ignored if recoloring change is enabled",
                fPreferences,
                this,
                0,
                20,
                1,
                2);
        fCustomizeRecoloringPrefDoSpeedChange = new SelnoNiaPreferenceBoolean("RECOLORING_DO_CHANGE",
                "Recoloring change",
                "Enable gradual adjustment of recoloring through time",
                fPreferences,
                this,
                false);
        fCustomizeRecoloringPrefSpeedStart = new SelnoNiaPreferenceSlider("RECOLORING_CHANGE_START",
                "Change from",
                "Starting point for gradual recoloring adjustment",
                fPreferences,
                this,
                0,
                20,
                1,
                2);
        fCustomizeRecoloringPrefSpeedEnd = new SelnoNiaPreferenceSlider("RECOLORING_CHANGE_END",
                "Change to",
                "Finish point for gradual recoloring adjustment",
                fPreferences,
                this,
                0,
                20,
                1,
                8);
        // The step range is 0 to 100, like the other step sliders, but its default is 2 rather
        // than 10.
        fCustomizeRecoloringPrefSpeedStep = new SelnoNiaPreferenceSlider("RECOLORING_CHANGE:STEP",
                "Change speed",
                "How quickly the gradual recoloring change is happening",
                fPreferences,
                this,
                0,
                100,
                1,
                2);

        // The group has the same two levels as the others: type, speed and the change toggle under
        // the recoloring toggle, and the three change sliders under the change toggle.
        fCustomizeRecoloringPrefType.setDependencyToPreference(fCustomizeRecoloringPrefDoRecoloring);
        fCustomizeRecoloringPrefSpeed.setDependencyToPreference(fCustomizeRecoloringPrefDoRecoloring);
        fCustomizeRecoloringPrefDoSpeedChange.setDependencyToPreference(fCustomizeRecoloringPrefDoRecoloring);
        fCustomizeRecoloringPrefSpeedStart.setDependencyToPreference(fCustomizeRecoloringPrefDoSpeedChange);
        fCustomizeRecoloringPrefSpeedEnd.setDependencyToPreference(fCustomizeRecoloringPrefDoSpeedChange);
        fCustomizeRecoloringPrefSpeedStep.setDependencyToPreference(fCustomizeRecoloringPrefDoSpeedChange);

        // The speed slider comes before the "Recoloring changes" label, so only the change
        // settings sit under that label.
        fCustomizeRecoloringPref = new SelnoNiaPreference[]
                {fCustomizeRecoloringPrefDoRecoloring,
                        fCustomizeRecoloringPrefType,
                        fCustomizeRecoloringPrefSpeed,
                        new SelnoNiaPreference("Recoloring changes"),
                        fCustomizeRecoloringPrefDoSpeedChange,
                        fCustomizeRecoloringPrefSpeedStart,
                        fCustomizeRecoloringPrefSpeedEnd,
                        fCustomizeRecoloringPrefSpeedStep};
    }

    private void buildMusicPlayerVisualizerPreferences()
    {
        // The visualizer toggle is also the preference that buildControlsUnderVisualizerControl
        // passes to each effect slider a band takes over.
        fMusicPlayerVisualizerPrefDoVisualizer = new SelnoNiaPreferenceBoolean("VISUALIZER_DO_VISUALIZER",
                "Enable visualizer",
                "Enable the incredible realtime music dream visualizer",
                fPreferences,
                this,
                false);
        // The four options use the same order as the cases in buildControlsUnderVisualizerControl:
        // 0 wave size, 1 psycolor movement, 2 psycolor blend, 3 recoloring speed. The trailing 2
        // matches the bass sliders below: case 2 in setControlsUnderVisualizerControl writes a 0
        // to 255 range with defaults 16 and 196, the same as here.
        fMusicPlayerVisualizerPrefBassControls = new SelnoNiaPreferenceList("VISUALIZER_BASS_CONTROLS",
                "Bass controls",
                "The selected effect will respond to bass notes",
                fPreferences,
                this,
                new String[]{"Wave size", "PsyColor movement", "PsyColor blend", "Recoloring speed"},
                new String[]{"WSZ", "PCM", "PCB", "RCS"}, 2);
        // The bass start and end sliders start with the 0 to 255 range used by the blend amount,
        // which is the effect the bass list picks by default.
        fMusicPlayerVisualizerPrefBassStart = new SelnoNiaPreferenceSlider("VISUALIZER_BASS_START",
                "Bass effect low",
                "Sets the amount of visualizer effect when there is no bass",
                fPreferences,
                this,
                0,
                255,
                1,
                16);
        fMusicPlayerVisualizerPrefBassEnd = new SelnoNiaPreferenceSlider("VISUALIZER_BASS_END",
                "Bass effect high",
                "Sets the amount of visualizer effect when there is a lot of bass",
                fPreferences,
                this,
                0,
                255,
                1,
                196);
        // The trailing 1 matches case 1, psycolor movement. That case writes a 0 to 64 range with
        // defaults 8 and 56, which is what the mid sliders below start with.
        fMusicPlayerVisualizerPrefMidControls = new SelnoNiaPreferenceList("VISUALIZER_MID_CONTROLS",
                "Mid controls",
                "The selected effect will respond to mid notes",
                fPreferences,
                this,
                new String[]{"Wave size", "PsyColor movement", "PsyColor blend", "Recoloring speed"},
                new String[]{"WSZ", "PCM", "PCB", "RCS"}, 1);
        fMusicPlayerVisualizerPrefMidStart = new SelnoNiaPreferenceSlider("VISUALIZER_MID_START",
                "Mid effect low",
                "Sets the amount of visualizer effect when there is no mid",
                fPreferences,
                this,
                0,
                64,
                1,
                8);
        fMusicPlayerVisualizerPrefMidEnd = new SelnoNiaPreferenceSlider("VISUALIZER_MID_END",
                "Mid effect high",
                "Sets the amount of visualizer effect when there is a lot of mid",
                fPreferences,
                this,
                0,
                64,
                1,
                56);
        // The trailing 3 matches case 3, recoloring speed. That case writes a 0 to 20 range with
        // defaults 2 and 18, matching the treble sliders below.
        fMusicPlayerVisualizerPrefTrebleControls = new SelnoNiaPreferenceList("VISUALIZER_TREBLE_CONTROLS",
                "Treble controls",
                "The selected effect will respond to treble notes",
                fPreferences,
                this,
                new String[]{"Wave size", "PsyColor movement", "PsyColor blend", "Recoloring speed"},
                new String[]{"WSZ", "PCM", "PCB", "RCS"}, 3);
        fMusicPlayerVisualizerPrefTrebleStart = new SelnoNiaPreferenceSlider("VISUALIZER_TREBLE_START",
                "Treble effect low",
                "Sets the amount of visualizer effect when there is no treble",
                fPreferences,
                this,
                0,
                20,
                1,
                2);
        fMusicPlayerVisualizerPrefTrebleEnd = new SelnoNiaPreferenceSlider("VISUALIZER_TREBLE_END",
                "Treble effect high",
                "Sets the amount of visualizer effect when there is a lot of treble",
                fPreferences,
                this,
                0,
                20,
                1,
                18);

        // The visualizer group has a single level: all nine band settings depend directly on the
        // visualizer toggle.
        fMusicPlayerVisualizerPrefBassControls.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefBassStart.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefBassEnd.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefMidControls.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefMidStart.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefMidEnd.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefTrebleControls.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefTrebleStart.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);
        fMusicPlayerVisualizerPrefTrebleEnd.setDependencyToPreference(fMusicPlayerVisualizerPrefDoVisualizer);

        // The array holds one label and three settings per band, in bass, mid, treble order after
        // the toggle.
        fMusicPlayerVisualizerPref = new SelnoNiaPreference[]{fMusicPlayerVisualizerPrefDoVisualizer,
                new SelnoNiaPreference("Bass notes"),
                fMusicPlayerVisualizerPrefBassControls,
                fMusicPlayerVisualizerPrefBassStart,
                fMusicPlayerVisualizerPrefBassEnd,
                new SelnoNiaPreference("Mid notes"),
                fMusicPlayerVisualizerPrefMidControls,
                fMusicPlayerVisualizerPrefMidStart,
                fMusicPlayerVisualizerPrefMidEnd,
                new SelnoNiaPreference("Treble notes"),
                fMusicPlayerVisualizerPrefTrebleControls,
                fMusicPlayerVisualizerPrefTrebleStart,
                fMusicPlayerVisualizerPrefTrebleEnd};
    }

    /**
     * Records the current band choices. The only caller is buildControlsUnderVisualizerControl, so
     * the snapshot always reflects the choices used by the last link pass.
     */
    private void addCurrentVisualizerListValues()
    {
        // A new array is built on each call, so the indices 0, 1 and 2 always mean bass, mid and
        // treble.
        fPreviousVisualizerListValues = new int[]{fMusicPlayerVisualizerPrefBassControls.fCurrentValue,
                fMusicPlayerVisualizerPrefMidControls.fCurrentValue,
                fMusicPlayerVisualizerPrefTrebleControls.fCurrentValue};
    }

    /**
     * Links effects to the visualizer from scratch. It first clears the link on all four effect
     * sliders, then links the slider that each band currently picks. Clearing first means an
     * effect that no band picks any longer stays unlinked. For example, if bass changes from 2 to
     * 0, the blend amount is cleared and only wave size is linked again.
     */
    public void buildControlsUnderVisualizerControl()
    {
        //remove controls from visualizer control while rebuilding tree structure
        fCustomizeVisualsPrefWaveSize.setControlledByVisualizerPreference(null);
        fCustomizePsyColorsPrefMovementSpeed.setControlledByVisualizerPreference(null);
        fCustomizePsyColorsPrefBlendAmount.setControlledByVisualizerPreference(null);
        fCustomizeRecoloringPrefSpeed.setControlledByVisualizerPreference(null);

        // The band order here must match fPreviousVisualizerListValues and the start and end
        // arrays in setControlsUnderVisualizerControl.
        SelnoNiaPreferenceList[] visualizerControls = new SelnoNiaPreferenceList[]
                {fMusicPlayerVisualizerPrefBassControls,
                        fMusicPlayerVisualizerPrefMidControls,
                        fMusicPlayerVisualizerPrefTrebleControls};

        // Two bands may pick the same effect, and then the same slider is linked twice with the
        // same toggle. In that case fewer than three effects end up linked.
        for (int i = 0; i < visualizerControls.length; i++)
        {
            // The case numbers are indices into the four options of each band list. A value
            // outside 0 to 3 matches no case, so that band links nothing.
            switch (visualizerControls[i].fCurrentValue)
            {
                case 0:
                    fCustomizeVisualsPrefWaveSize.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                    break;
                case 1:
                    fCustomizePsyColorsPrefMovementSpeed.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                    break;
                case 2:
                    fCustomizePsyColorsPrefBlendAmount.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                    break;
                case 3:
                    fCustomizeRecoloringPrefSpeed.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                    break;
            }
        }

        // Taking the snapshot after linking lets the next setControlsUnderVisualizerControl call
        // compare against the choices that were just applied.
        addCurrentVisualizerListValues();
    }

    /**
     * Call this after a band choice may have changed. For each band whose choice differs from the
     * snapshot, it rewrites the band's start and end sliders with the range and defaults of the
     * newly picked effect. It then relinks all bands and refreshes the snapshot through
     * buildControlsUnderVisualizerControl. Bands that did not change keep the values the user set.
     */
    public void setControlsUnderVisualizerControl()
    {
        //remove controls from visualizer control while rebuilding tree structure
        fCustomizeVisualsPrefWaveSize.setControlledByVisualizerPreference(null);
        fCustomizePsyColorsPrefMovementSpeed.setControlledByVisualizerPreference(null);
        fCustomizePsyColorsPrefBlendAmount.setControlledByVisualizerPreference(null);
        fCustomizeRecoloringPrefSpeed.setControlledByVisualizerPreference(null);

        // These three arrays run in parallel. Index i refers to the same band in each of them and
        // in fPreviousVisualizerListValues.
        SelnoNiaPreferenceList[] visualizerControls = new SelnoNiaPreferenceList[]
                {fMusicPlayerVisualizerPrefBassControls,
                        fMusicPlayerVisualizerPrefMidControls,
                        fMusicPlayerVisualizerPrefTrebleControls};

        SelnoNiaPreferenceSlider[] visualizerControlsStart = new SelnoNiaPreferenceSlider[]
                {fMusicPlayerVisualizerPrefBassStart,
                        fMusicPlayerVisualizerPrefMidStart,
                        fMusicPlayerVisualizerPrefTrebleStart};

        SelnoNiaPreferenceSlider[] visualizerControlsEnd = new SelnoNiaPreferenceSlider[]
                {fMusicPlayerVisualizerPrefBassEnd,
                        fMusicPlayerVisualizerPrefMidEnd,
                        fMusicPlayerVisualizerPrefTrebleEnd};

        // This relies on fPreviousVisualizerListValues holding three entries, which the
        // constructor guarantees.
        for (int i = 0; i < visualizerControls.length; i++)
        {
            // Unchanged bands are skipped, so repeated calls with no change leave the slider
            // values alone. For example, if only the mid band moved from 1 to 3, only the mid
            // start and end sliders are reset, to 0 to 20 with defaults 2 and 18.
            if (visualizerControls[i].fCurrentValue != fPreviousVisualizerListValues[i])
            {
                // Each case gives the band sliders the range of the effect they now drive and
                // resets their stored value to the new default. This way a value left over from a
                // wider range, such as 196 from blend, cannot remain on a 0 to 20 scale.
                switch (visualizerControls[i].fCurrentValue)
                {
                    case 0:
                        fCustomizeVisualsPrefWaveSize.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                        // Wave size uses a 0 to 20 range here. The band defaults are 2 and 10, not
                        // the 3 and 9 used by the gradual wave sliders.
                        visualizerControlsStart[i].fStartValue = 0;
                        visualizerControlsStart[i].fEndValue = 20;
                        visualizerControlsStart[i].fDefaultValue = 2;
                        // The value is set through setMemoryAndWriteValue rather than by assigning
                        // a field, so the new default is both held and written.
                        visualizerControlsStart[i].setMemoryAndWriteValue(visualizerControlsStart[i].fDefaultValue);
                        visualizerControlsStart[i].fStep = 1;

                        visualizerControlsEnd[i].fStartValue = 0;
                        visualizerControlsEnd[i].fEndValue = 20;
                        visualizerControlsEnd[i].fDefaultValue = 10;
                        visualizerControlsEnd[i].setMemoryAndWriteValue(visualizerControlsEnd[i].fDefaultValue);
                        visualizerControlsEnd[i].fStep = 1;

                        break;
                    case 1:
                        // Movement speed uses a 0 to 64 range with defaults 8 and 56, the same
                        // values as the mid sliders at construction.
                        fCustomizePsyColorsPrefMovementSpeed.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                        visualizerControlsStart[i].fStartValue = 0;
                        visualizerControlsStart[i].fEndValue = 64;
                        visualizerControlsStart[i].fDefaultValue = 8;
                        visualizerControlsStart[i].setMemoryAndWriteValue(visualizerControlsStart[i].fDefaultValue);
                        visualizerControlsStart[i].fStep = 1;

                        visualizerControlsEnd[i].fStartValue = 0;
                        visualizerControlsEnd[i].fEndValue = 64;
                        visualizerControlsEnd[i].fDefaultValue = 56;
                        visualizerControlsEnd[i].setMemoryAndWriteValue(visualizerControlsEnd[i].fDefaultValue);
                        visualizerControlsEnd[i].fStep = 1;
                        break;
                    case 2:
                        // Blend amount uses a 0 to 255 range with defaults 16 and 196, the same
                        // values as the bass sliders at construction.
                        fCustomizePsyColorsPrefBlendAmount.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                        visualizerControlsStart[i].fStartValue = 0;
                        visualizerControlsStart[i].fEndValue = 255;
                        visualizerControlsStart[i].fDefaultValue = 16;
                        visualizerControlsStart[i].setMemoryAndWriteValue(visualizerControlsStart[i].fDefaultValue);
                        visualizerControlsStart[i].fStep = 1;

                        visualizerControlsEnd[i].fStartValue = 0;
                        visualizerControlsEnd[i].fEndValue = 255;
                        visualizerControlsEnd[i].fDefaultValue = 196;
                        visualizerControlsEnd[i].setMemoryAndWriteValue(visualizerControlsEnd[i].fDefaultValue);
                        visualizerControlsEnd[i].fStep = 1;
                        break;
                    case 3:
                        // Recoloring speed uses a 0 to 20 range with defaults 2 and 18, the same
                        // values as the treble sliders at construction.
                        fCustomizeRecoloringPrefSpeed.setControlledByVisualizerPreference(fMusicPlayerVisualizerPrefDoVisualizer);
                        visualizerControlsStart[i].fStartValue = 0;
                        visualizerControlsStart[i].fEndValue = 20;
                        visualizerControlsStart[i].fDefaultValue = 2;
                        visualizerControlsStart[i].setMemoryAndWriteValue(visualizerControlsStart[i].fDefaultValue);
                        visualizerControlsStart[i].fStep = 1;

                        visualizerControlsEnd[i].fStartValue = 0;
                        visualizerControlsEnd[i].fEndValue = 20;
                        visualizerControlsEnd[i].fDefaultValue = 18;
                        visualizerControlsEnd[i].setMemoryAndWriteValue(visualizerControlsEnd[i].fDefaultValue);
                        visualizerControlsEnd[i].fStep = 1;
                        break;
                }
            }
        }

        // Links the effect of every band, changed or not, and refreshes the snapshot so the next
        // call only reacts to later changes.
        buildControlsUnderVisualizerControl();
    }

    /**
     * Only the general group is searched, by exact key match. The first match returns that
     * preference's prefType, and every other key, including keys from the other four groups, falls
     * through to typeBoolean.
     */
    public String getPreferenceType(String preferenceKey)
    {
        for (int i = 0; i < fCustomizeGeneralPref.length; i++)
        {
            // equals makes this a content comparison, so a key string built at runtime still
            // matches.
            if (fCustomizeGeneralPref[i].prefKey.equals(preferenceKey))
            {
                return fCustomizeGeneralPref[i].prefType;
            }
        }

        // This is also what is returned for an unknown key, so callers cannot tell an unknown key
        // from a real boolean setting.
        return typeBoolean;
    }

}
