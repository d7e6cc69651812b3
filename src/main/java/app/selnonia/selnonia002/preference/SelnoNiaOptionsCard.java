package app.selnonia.selnonia002.preference;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.selnonia.selnonia002.btntools.ButtonPreferenceManager;

/**
 * Card whose touch events pass through an optional ButtonPreferenceManager before reaching its
 * children.
 */
public class SelnoNiaOptionsCard extends CardView {

    ButtonPreferenceManager fButtonPreferenceManager;

    public SelnoNiaOptionsCard (Context context) {

        super(context);

    }

    public SelnoNiaOptionsCard (Context context, AttributeSet attrs) {

        super(context,attrs);

    }

    public SelnoNiaOptionsCard (Context context, AttributeSet attrs, int defStyleAttr) {

        super(context,attrs,defStyleAttr);

    }

    /**
     * Replaces any earlier manager; passing null makes the card behave like a plain CardView
     * again.
     */
    public void addPreferenceManager (ButtonPreferenceManager aButtonPreferenceManager) {

        fButtonPreferenceManager = aButtonPreferenceManager;

    }



    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {

        // The button preference manager gets the event first; it is only propagated if not consumed :

        boolean propagateEvent = true;
        if (fButtonPreferenceManager != null) {
            propagateEvent = !fButtonPreferenceManager.handleTouchEvent(event);
        }

        if (propagateEvent) {
            return super.dispatchTouchEvent (event);
        }

        // A consumed event never reaches the children; true tells the parent that the card took it,
        // so the rest of the gesture comes here too.
        return true;

    }


}
