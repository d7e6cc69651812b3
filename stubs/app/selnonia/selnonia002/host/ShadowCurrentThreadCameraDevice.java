// STAND-IN for a device part, for Robolectric, the app's host here. On a device a capture session
// asked for with no handler reports to the calling thread's looper; Robolectric's camera device
// needs a handler. This shadow gives it the calling thread's, and leaves the rest of the camera to
// Robolectric's own shadow.
package app.selnonia.selnonia002.host;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.util.List;

@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class ShadowCurrentThreadCameraDevice extends ShadowCameraDeviceImpl {

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                        Handler handler) throws CameraAccessException {
        super.createCaptureSession(outputs, callback, handler == null ? new Handler(Looper.myLooper()) : handler);
    }
}
