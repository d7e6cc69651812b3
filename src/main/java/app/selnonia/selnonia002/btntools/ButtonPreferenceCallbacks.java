/*
 * Callback with a single click hook that receives the clicked View.
 */
package app.selnonia.selnonia002.btntools;

import android.view.View;

public interface ButtonPreferenceCallbacks {
        void onClick(View view);
}
