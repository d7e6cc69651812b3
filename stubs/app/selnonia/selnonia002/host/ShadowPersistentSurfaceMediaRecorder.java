// STAND-IN for a device part, for Robolectric, the app's host here. On a device
// MediaCodec.createPersistentInputSurface gives a persistent surface that MediaRecorder takes as
// its input, and the recorder creates its output file when it is prepared. Robolectric's codec
// gives a plain Surface, which MediaRecorder.setInputSurface refuses, and its recorder writes no
// file. This shadow takes the surface and creates the (empty) file, and leaves the rest of the
// recorder to Robolectric's own shadow.
package app.selnonia.selnonia002.host;

import android.media.MediaRecorder;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowPersistentSurfaceMediaRecorder extends ShadowMediaRecorder {

    @Implementation
    protected void setInputSurface(Surface surface) {
    }

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try {
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
