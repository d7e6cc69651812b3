/*
 * Preference choosing among fOptionList with matching fOptionsTags; its int value is read from
 * prefKey in the constructor, falling back to def when nothing is stored.
 */
package app.selnonia.selnonia002.preference;

import android.content.SharedPreferences;

/**
 * List editing block
 *
 */
public class SelnoNiaPreferenceList extends SelnoNiaPreference {

    public String[] fOptionList;
    public String[] fOptionsTags;
    public int fDefaultValue;
    public int fCurrentValue;

    public SelnoNiaPreferenceList(String key, String caption, String details, SharedPreferences pref, PreferenceLoader parentLoader, String [] options, String [] tags, int def) {

        super(key, caption, details,pref, parentLoader);

        prefType = "LIST";
        fDefaultValue = def;
        fCurrentValue = fDefaultValue;
        fOptionList = options;
        fOptionsTags = tags;

        loadCurrentValuesFromPreferences();

    }

    @Override
    protected void loadCurrentValuesFromPreferences () {

        // The stored int is used as is, with no check against the length of the option arrays.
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
