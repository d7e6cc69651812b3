/*
 * Callback fired when a list preference option is selected.
 */
package app.selnonia.selnonia002.preference;

public interface PreferenceListCallbacks
{
	void onListOptionSelected( SelnoNiaPreferenceList aPreference );
}
