/*
 * Keeps every card it creates in one array, newest at index 0, and sends touches on to their
 * delete buttons. Before each new card is added, cards whose fCard is null are dropped and the
 * rest shift down one slot.
 */
package app.selnonia.selnonia002.mediatools;

import android.app.Activity;
import android.view.MotionEvent;

public class SelnoNiaMediaCardManager
{

	//------------------- Globals ---------------------------

	private Activity fParentActivity;
	private SelnoNiaMediaCard[] fMediaCards = null;

	//------------------- METHODS BEGIN ---------------------------

	public SelnoNiaMediaCardManager(Activity aParentActivity)
	{
		fParentActivity = aParentActivity;
	}

	public void newMediaCard(String aFileLocation)
	{
		if (fMediaCards != null)
		{
			reEvaluateCardListBeforeAdd();
		}
		else
		{
			fMediaCards = new SelnoNiaMediaCard[1];
		}

		fMediaCards[0] = new SelnoNiaMediaCard(fParentActivity, aFileLocation);
	}

	/**
	 * A card counts as live only while its fCard is set, which also leaves out a card whose file
	 * did not exist. For example, [A, destroyed B, C] gives lCount 2 and becomes [empty, A, C],
	 * ready for the new card at 0.
	 */
	private void reEvaluateCardListBeforeAdd()
	{
		if (fMediaCards.length == 0)
		{
			fMediaCards = new SelnoNiaMediaCard[1];
			return;
		}

		int lCount = 0;
		int i = 0;

		for (i = 0; i < fMediaCards.length; i++)
		{
			if (fMediaCards[i] != null)
			{
				if (fMediaCards[i].fCard != null)
				{
					lCount++;
				}
			}
		}

		SelnoNiaMediaCard[] lCards = new SelnoNiaMediaCard[lCount];

		int lCardIndex = 0;

		for (i = 0; i < fMediaCards.length; i++)
		{
			if (fMediaCards[i] != null)
			{
				if (fMediaCards[i].fCard != null)
				{
					lCards[lCardIndex] = fMediaCards[i];
					lCardIndex++;
				}
			}
		}

		// make a new bigger array of cards
		fMediaCards = new SelnoNiaMediaCard[lCount + 1];

		for (i = 1; i < fMediaCards.length; i++)
		{

			fMediaCards[i] = lCards[i - 1];

		}

	}

	public boolean handleTouchEvent(MotionEvent aEvent)
	{

		if (fMediaCards != null)
		{
			boolean lTouchHit = false;

			for (int i = 0; i < fMediaCards.length; i++)
			{
				if (fMediaCards[i] != null)
				{
					if (fMediaCards[i].fDeleteButton != null)
					{
						// Once one button reports a hit, the short-circuit stops later buttons
						// from seeing this event.
						if (lTouchHit || fMediaCards[i].fDeleteButton.handleTouchEvent(aEvent))
						{
							lTouchHit = true;
						}
					} // end if
				} // end if
			} // end for
			return lTouchHit;
		}

		return false;
	} // end function

} // end class
