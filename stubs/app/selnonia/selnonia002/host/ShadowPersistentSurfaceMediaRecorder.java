// STAND-IN for a device part, for Robolectric, the app's host here. On a device
// MediaCodec.createPersistentInputSurface gives a persistent surface that MediaRecorder takes as
// its input; Robolectric's codec gives a plain Surface, which MediaRecorder.setInputSurface refuses.
// This shadow takes it, and leaves the rest of the recorder to Robolectric's own shadow.
package app.selnonia.selnonia002.host;

import android.media.MediaRecorder;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowPersistentSurfaceMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    protected void setInputSurface(Surface surface) {
    }
}
