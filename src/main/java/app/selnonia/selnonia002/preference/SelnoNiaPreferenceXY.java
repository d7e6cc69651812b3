/*
 * Two-axis preference holding a float X and Y value, each with its own axis name, range and step.
 * Both values start at their defaults and are then replaced in the constructor by floats stored
 * under prefKey with the suffixes _X and _Y, so one preference occupies two SharedPreferences
 * keys. setMemoryValues changes only the fields, while setMemoryAndWriteValues also writes both
 * keys in one editor.
 */
package app.selnonia.selnonia002.preference;

import android.content.SharedPreferences;

/**
 * XY editing block
 *
 */
public class SelnoNiaPreferenceXY extends SelnoNiaPreference  {

    public float fDefaultXValue;
    public float fXStart,fXEnd,fXStep,fCurrentXValue;
    public float fDefaultYValue;
    public float fYStart,fYEnd,fYStep,fCurrentYValue;
    public String fXAxisName;
    public String fYAxisName;

    public SelnoNiaPreferenceXY (String key, String caption, String details,
                                 SharedPreferences pref,
                                 PreferenceLoader parentLoader,
                                 String xName, float xStart, float xEnd, float xStep, float xDefault, String yName, float yStart, float yEnd, float yStep, float yDefault) {

        super(key,caption,details,pref,parentLoader);

        prefType = "XY";
        fDefaultXValue = xDefault;
        fXAxisName = xName;
        fXStart = xStart;
        fXEnd = xEnd;
        fXStep = xStep;
        fCurrentXValue = fDefaultXValue;

        fDefaultYValue = yDefault;
        fYAxisName = yName;
        fYStart = yStart;
        fYEnd = yEnd;
        fYStep = yStep;
        fCurrentYValue = fDefaultYValue;

        loadCurrentValuesFromPreferences();

    }

    @Override
    protected void loadCurrentValuesFromPreferences () {

        // With prefKey "pad" the values live under "pad_X" and "pad_Y"; a missing key falls back
        // to its own default without affecting the other axis.
        fCurrentXValue  = fPreferences.getFloat(prefKey+"_X",fDefaultXValue);
        fCurrentYValue  = fPreferences.getFloat(prefKey+"_Y",fDefaultYValue);

    }

    public void setMemoryValues (float valX, float valY) {
        fCurrentXValue = valX;
        fCurrentYValue = valY;
    }

    public void setMemoryAndWriteValues (float valX, float valY) {

        fCurrentXValue = valX;
        fCurrentYValue = valY;

        SharedPreferences.Editor edit = fPreferences.edit();
        edit.putFloat(prefKey+"_X",fCurrentXValue);
        edit.putFloat(prefKey+"_Y",fCurrentYValue);
        // Both puts go through one editor and one apply, so the X and Y keys are stored together.
        edit.apply();

    }

}
