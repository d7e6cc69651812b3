/*
 * Holds the shared data of one preference entry and decides whether it can be edited. Subclasses
 * set prefType, read their stored value from SharedPreferences in their constructors through
 * loadCurrentValuesFromPreferences, and can write it back. isEnabled and isUnderVisualizerControl
 * check Boolean preferences linked by the two setter methods, so a chain of dependencies is
 * evaluated recursively.
 */
package app.selnonia.selnonia002.preference;

import android.content.SharedPreferences;

/**
 * A SelnoNiaPreference object collects the data for one preference.
 *
 */
public class SelnoNiaPreference {

    public String prefType = "GENERIC";
    public String prefCategory = "";
    public String prefKey;
    public String prefCaption;
    public String prefDetails;
    protected SharedPreferences fPreferences;
    protected PreferenceLoader fParentLoader;

    /**
     * Category-only entry: key, caption and SharedPreferences stay null, and no value is loaded.
     */
    public SelnoNiaPreference (String cat) {
        prefCategory = cat;
    }

    public SelnoNiaPreference (String key, String caption, String details, SharedPreferences pref, PreferenceLoader parentLoader) {
        prefKey = key;
        prefCaption = caption;
        prefDetails = details;
        fPreferences = pref;
        fParentLoader = parentLoader;
    }

    private SelnoNiaPreferenceBoolean fDependsOn = null;

    /**
     * Only a preference whose prefType is BOOLEAN is kept; any other type leaves the current
     * dependency unchanged.
     */
    public void setDependencyToPreference (SelnoNiaPreference preference) {

        if (preference.prefType.equals("BOOLEAN")) {
            fDependsOn = (SelnoNiaPreferenceBoolean) preference;
        }

    }

    // In addition, a preference might depend on the visualizer being on :

    private SelnoNiaPreferenceBoolean fDependsOnVisualizer = null;

    public void setControlledByVisualizerPreference (SelnoNiaPreference preference) {

        if (preference == null) {

            fDependsOnVisualizer = null;

        } else {

            if (preference.prefType.equals("BOOLEAN")) {
                fDependsOnVisualizer = (SelnoNiaPreferenceBoolean) preference;
            }

        }

    }

    /**
     * Empty here; subclasses override it and call it at the end of their constructors, once key,
     * default and fPreferences are set.
     */
    protected void loadCurrentValuesFromPreferences () {

    }

    public boolean isEnabled () {

        // Preference is enabled if this is an external preference or the Boolean controller is true :

        boolean result = false;

        if (fDependsOn == null) {
            result = true;
        } else {
            // Recursive: with A depending on B and B on C, C false makes B disabled and so A
            // disabled, whatever B holds.
            result = fDependsOn.isEnabled() && fDependsOn.fCurrentValue;
        }

        return result;

    }

    public boolean isUnderVisualizerControl () {

        if (fDependsOnVisualizer == null) {
            return false;
        }

        return (fDependsOnVisualizer.isEnabled() && fDependsOnVisualizer.fCurrentValue) ;

    }

}
