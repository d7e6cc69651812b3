/*
 * Shows a single on/off button for a boolean preference and repositions the options card around
 * it. showPreferenceControls builds a fresh button whose icon matches the current value, then
 * slides it in at the card's right edge. A click writes the opposite value through
 * setMemoryAndWriteValue and swaps the icon to match. hidePreferenceControls fades the button out
 * using the position recorded when it was shown, so show must run before hide.
 */
package app.selnonia.selnonia002.preference;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import app.selnonia.selnonia002.R;
import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;
import app.selnonia.selnonia002.button.BubbleButton;
import app.selnonia.selnonia002.button.BubbleButtonCallbacks;

public class PreferenceBooleanControls
		extends PreferenceGenericControls
{
	// Instance variables
	private BubbleButton fBooleanButton;			// Sub-button to turn this feature ON / OFF


	// Constructor
	public PreferenceBooleanControls( Activity aActivity, SharedPreferences aPreferences, PreferenceTextView aPreferenceView, ButtonPreferenceManager aButtonPreferenceManager )
	{
		super( aActivity, aPreferences, aPreferenceView, aButtonPreferenceManager );
	}

	/**
	 * @return	Return the adjusted left value.
	 * */
	@Override
	public float adjustForControls( float aTopValue, float aLeftValue, boolean aAnimate )
	{
		// Not really adjusting for any controls. Just adjust the alignment of the options card.
		float subGroupMargin = fParentActivity.getResources().getDimension( R.dimen.dp8 );
		float detailsButtonMinWidth = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_width );
		float optionsCardCornerRadius = fParentActivity.getResources().getDimension( R.dimen.preference_card_radius );
		float optionsCardWidth = fParentActivity.getResources().getDimension( R.dimen.preference_card_width );
		// Card left edge sits half a corner radius inside the button column plus a margin; e.g.
		// width 48, radius 8, margin 8 gives 48 - 4 + 8 = 52.
		float newLeftPosition = detailsButtonMinWidth - optionsCardCornerRadius / 2 + subGroupMargin;
		float newLeadingEdge = optionsCardWidth + newLeftPosition;
		float heightOfDetailsWindow = fParentActivity.getResources().getDimension( R.dimen.preference_caption_height ) + fParentActivity.getResources().getDimension( R.dimen.preference_details_height );
		// Without animation the card shifts left by newLeftPosition; with animation X is kept and
		// Y becomes Y + oldHeight - newHeight, so the bottom edge stays put (Y 100, height 200 to
		// 120 gives Y 180).
		if ( !aAnimate )
		{
			fBtnPreferenceManager.adjustOptionsSize( fBtnPreferenceManager.fOptionsCardX - newLeftPosition, fBtnPreferenceManager.fOptionsCardY, newLeadingEdge, heightOfDetailsWindow, aLeftValue, aTopValue );
		}
		else
		{
			fBtnPreferenceManager.adjustOptionsSize( fBtnPreferenceManager.fOptionsCardX, fBtnPreferenceManager.fOptionsCardY + fBtnPreferenceManager.fOptionsCardHeight - heightOfDetailsWindow, newLeadingEdge, heightOfDetailsWindow, aLeftValue, aTopValue );
		}

		// No controls take horizontal room, so the left value passes through unchanged.
		return aLeftValue;
	}

	/**
	 * Show the preference details.
	 */
	@Override
	public float showPreferenceControls( float aStartDelay )
	{
		// A new button is built on every show, replacing any earlier reference.
		buildBooleanControls();
		// Right inset equals half the vertical gap, so spacing is even on the right, top and
		// bottom; card at X 0, width 300, height 80 with a 48x48 button gives X 236, Y 16.
		showControl( fBooleanButton, fBtnPreferenceManager.fOptionsCardX + fBtnPreferenceManager.fOptionsCardWidth - fBooleanButton.fOriginalWidth - ( fBtnPreferenceManager.fOptionsCardHeight - fBooleanButton.fOriginalHeight ) / 2, fBtnPreferenceManager.fOptionsCardY + fBtnPreferenceManager.fOptionsCardHeight / 2 - fBooleanButton.fOriginalHeight / 2, aStartDelay, 333 );
		// Returns when the show animation ends, so callers can chain later animations after it.
		return aStartDelay + 333;
	}

	/**
	 * @return	The minimum duration of the animation in milliseconds.
	 * */
	@Override
	public float hidePreferenceControls( float aStartDelay )
	{
		// Reads fOriginalX/fOriginalY, which showControl recorded, so it needs a prior show.
		hideControl( fBooleanButton, aStartDelay, 111 );
		return aStartDelay + 111;
	}

	private void buildBooleanControls()
	{
		float buttonWidth = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_width );
		float buttonHeight = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_height );
		float buttonScaledWidth = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_scaled_width );
		float buttonScaledHeight = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_scaled_height );
		float cornerRadius = fParentActivity.getResources().getDimension( R.dimen.button_subGroup_radius );

		// Create the ON / OFF Button
		if ( ((SelnoNiaPreferenceBoolean) fPreferenceView.fPreference).fCurrentValue )
		{
			// The icon reflects the stored value at build time; clicks keep it in step afterwards.
			fBooleanButton = new BubbleButton( fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, cornerRadius, R.drawable.ic_btn_boolean_on );
		}
		else
		{
			fBooleanButton = new BubbleButton( fParentActivity, buttonWidth, buttonHeight, buttonScaledWidth, buttonScaledHeight, cornerRadius, R.drawable.ic_btn_boolean_off );
		}

		fBooleanButton.fButtonCallbacks =
				new BubbleButtonCallbacks()
				{
					@Override
					public void onClick()
					{
						onBooleanButtonClicked();
					}
				};
	}

	private void onBooleanButtonClicked()
	{
		// Writes the inverse of the stored value, then sets the matching icon so the image always
		// tracks what was saved.
		if ( !((SelnoNiaPreferenceBoolean) fPreferenceView.fPreference).fCurrentValue )
		{
			((SelnoNiaPreferenceBoolean) fPreferenceView.fPreference).setMemoryAndWriteValue( true );
			fBooleanButton.fBtnImage.setBackground( ContextCompat.getDrawable( fParentActivity.getApplicationContext(), R.drawable.ic_btn_boolean_on ) );
		}
		else
		{
			((SelnoNiaPreferenceBoolean) fPreferenceView.fPreference).setMemoryAndWriteValue( false );
			fBooleanButton.fBtnImage.setBackground( ContextCompat.getDrawable( fParentActivity.getApplicationContext(), R.drawable.ic_btn_boolean_off ) );
		}
	}

	/**
	 * Method to handle touch input from the user.
	 */
	@Override
	public boolean handleTouchEvent( MotionEvent anEvent )
	{
		boolean runningEventBool = super.handleTouchEvent( anEvent );
		if ( fBooleanButton != null )
		{
			// Short-circuits: once the OK or Cancel button has consumed the event, the toggle
			// button does not receive it.
			runningEventBool = runningEventBool || fBooleanButton.handleTouchEvent( anEvent );
		}

		return runningEventBool;
	}
}
