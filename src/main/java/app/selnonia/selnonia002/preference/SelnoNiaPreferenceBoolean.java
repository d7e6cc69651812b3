/*
 * Boolean preference whose value starts at the default and is then replaced in the constructor by
 * the value stored under prefKey, if there is one.
 */
package app.selnonia.selnonia002.preference;

import android.content.SharedPreferences;

/**
 * Boolean editing block
 *
 */
public class SelnoNiaPreferenceBoolean extends SelnoNiaPreference {

    public boolean fDefaultValue;
    public boolean fCurrentValue;

    public SelnoNiaPreferenceBoolean (String key, String caption, String details, SharedPreferences pref, PreferenceLoader parentLoader, boolean def) {

        super(key,caption,details,pref,parentLoader);

        prefType = "BOOLEAN";
        fDefaultValue = def;
        fCurrentValue = fDefaultValue;

        loadCurrentValuesFromPreferences();

    }

    @Override
    protected void loadCurrentValuesFromPreferences () {

        fCurrentValue  = fPreferences.getBoolean(prefKey,fDefaultValue);

    }

    /**
     * Changes only the in-memory value; the stored value is untouched until
     * setMemoryAndWriteValue.
     */
    public void setMemoryValue (boolean val) {
        fCurrentValue = val;
    }

    public void setMemoryAndWriteValue (boolean val) {

        fCurrentValue = val;

        SharedPreferences.Editor edit = fPreferences.edit();
        edit.putBoolean(prefKey,fCurrentValue);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the call does not block.
        edit.apply();

    }

}
