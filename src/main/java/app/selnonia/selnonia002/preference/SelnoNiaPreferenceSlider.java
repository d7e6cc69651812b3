/*
 * Integer slider preference carrying fStartValue, fEndValue and fStep for its editor; the value
 * itself is read from prefKey in the constructor, falling back to def when nothing is stored.
 */
package app.selnonia.selnonia002.preference;

import android.content.SharedPreferences;

/**
 * Slider editing block
 *
 */
public class SelnoNiaPreferenceSlider extends SelnoNiaPreference  {

    public int fDefaultValue;
    public int fStartValue,fEndValue,fStep,fCurrentValue;

    public SelnoNiaPreferenceSlider (String key, String caption, String details, SharedPreferences pref, PreferenceLoader parentLoader, int start, int end, int step, int def) {

        super(key,caption,details,pref,parentLoader);

        prefType = "SLIDER";
        fDefaultValue = def;
        fStartValue = start;
        fEndValue = end;
        fStep = step;
        fCurrentValue = fDefaultValue;

        loadCurrentValuesFromPreferences();

    }

    @Override
    protected void loadCurrentValuesFromPreferences () {

        // The stored int is taken as is; start, end and step are not applied to it here.
        fCurrentValue  = fPreferences.getInt(prefKey,fDefaultValue);

    }

    public void setMemoryValue (int val) {
        fCurrentValue = val;
    }

    /**
     * The field is set before the write, so readers of fCurrentValue see the new value even while
     * apply is still writing to disk.
     */
    public void setMemoryAndWriteValue (int val) {

        fCurrentValue = val;

        SharedPreferences.Editor edit = fPreferences.edit();
        edit.putInt(prefKey,fCurrentValue);
        edit.apply();

    }

}
