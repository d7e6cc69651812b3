package app.selnonia.selnonia002.preference;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

/**
 * <p><b>PreferenceTextView</b></p>
 * <p></p>
 * <p>This is a simple TextView, but it takes the bindPreferenceToControl method to
 *    set a reference to an internal variable of this class of the preference. So the object has
 *    an understanding, which preference is displayed.<br></p>
 */
public class PreferenceTextView extends AppCompatTextView {

    /**
     * Set only by bindPreferenceToControl here. PreferenceSliderControls casts it to
     * SelnoNiaPreferenceSlider, so a slider's view must be bound to one of those.
     */
    public SelnoNiaPreference fPreference; // the preference to which this widget is assigned to ;)

    //==============================================================================================
    // here comes the constructor
    //----------------------------------------------------------------------------------------------
    public PreferenceTextView( Context aContext) {
        super( aContext );
    }

    //==============================================================================================
    // now and only the described binding function ;)
    //----------------------------------------------------------------------------------------------
    public void bindPreferenceToControl(SelnoNiaPreference aPreference) {
        // Rebinding replaces the previous preference.
        fPreference = aPreference;
    }
	
}
