package app.selnonia.selnonia002;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import app.selnonia.selnonia002.mediatools.SelnoNiaMediaRecorder;

import java.util.ArrayList;
import java.util.List;

//
// This is the Camera class
//

public class SelnoNiaCamera implements Handler.Callback {
	private static final int MSG_CAMERA_OPENED = 0x01;
	private static final int MSG_SURFACE_READY = 0x02;

	final static String TAG = "CamTest";
	SelnoNiaSurfaceView fSurfaceView;
	SurfaceHolder fSurfaceHolder;
	CameraManager fCameraManager;
	CameraDevice fCameraDevice;
	CameraCaptureSession fCaptureSession;
	SelnoNiaMediaRecorder fMediaRecorder;

	private final Handler mHandler = new Handler(this);

	boolean fSurfaceCreated = false;
	private Surface fCameraInputSurface;
	private Surface fCameraOutputSurface;
	private Point fDisplaySize;
	private Activity fParentActivity;
	private RenderScript fRS;
	private int fPreviewWidth;
	private int fPreviewHeight;
	private VideoProcessor fVideoEngine;

	private Allocation fInputAllocation;
	private Allocation fOutputAllocation;
	SelnoNiaProcessingTask fProcessingTask;
	boolean fIsCameraConfigured = false;
	String[] fCameraIDsList;
	// Set while the camera is wanted, from onStart to onStop; a camera that opens after onStop closes
	private boolean fCameraWanted = false;

	/**
	 * The engine is created before initializeGlobalParameters, which publishes it through
	 * MemoryGlobal.fVideoProcessor.
	 */
	public SelnoNiaCamera(Activity aParentActivity) {
		// Link with the parent activity
		fParentActivity = aParentActivity;
		// Initialize renderscript
		fRS = RenderScript.create(fParentActivity.getApplicationContext());

		fVideoEngine = new VideoProcessor(fRS);

		initializeGlobalParameters();

		initializeDisplay();

		// Get the surface to display our camera preview data.
		fSurfaceView = fParentActivity.findViewById(R.id.preview);
		fSurfaceHolder = fSurfaceView.getHolder();
		fSurfaceHolder.addCallback(new SelnoNiaSurfaceHolderCallback());

		// Get the camera manager and list the camera ids
		fCameraManager = (CameraManager) fParentActivity.getSystemService(Context.CAMERA_SERVICE);

		try {
			// If listing fails, fCameraIDsList stays null, so the loop in onStart throws and ends
			// in its generic catch toast.
			fCameraIDsList = fCameraManager.getCameraIdList();
			for (String lId : fCameraIDsList) {
				Log.v(TAG, "CameraID: " + lId);
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void initializeDisplay() {
		Display display = fParentActivity.getWindowManager().getDefaultDisplay();
		fDisplaySize = new Point();
		display.getSize(fDisplaySize);
	}

	private void initializeGlobalParameters() {
		MemoryGlobal.fVideoProcessor = fVideoEngine;
	}

	//
	// onStart
	//
	public void onStart() {
		try {

			// Get which camera we should use
			int lReqFacing = CameraCharacteristics.LENS_FACING_BACK;
			// Preference 0 selects the back camera and 1 the front one. Any other value keeps the
			// back camera.
			int lPrefCamera = MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefCamera.fCurrentValue;
			if (lPrefCamera == 0) {
				// Preferred camera is back camera
				lReqFacing = CameraCharacteristics.LENS_FACING_BACK;
			} else if (lPrefCamera == 1) {
				// Preferred camera is front camera
				lReqFacing = CameraCharacteristics.LENS_FACING_FRONT;
			}

			// Stays null when no suitable camera is found
			String lCameraID = null;

			// Loop all camera IDs
			for (String lId : fCameraIDsList) {
				CameraCharacteristics characteristics = fCameraManager.getCameraCharacteristics(lId);
				Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				int[] actualCapabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

				if (facing.intValue() == lReqFacing) {

					// It has the facing we want, but is it backward compatible?
					boolean lBackwardCompatible = false;
					for (int i = 0; i < actualCapabilities.length; i++) {
						// Only cameras that list the backward compatible capability are accepted,
						// and the first match in ID order wins.
						if (actualCapabilities[i] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
							lBackwardCompatible = true;
							break;
						}
					}

					// Is it backward compatible? If so, this is the correct camera
					if (lBackwardCompatible) {
						lCameraID = lId;
						break;
					}
				}
			}

			// Did we possibly get the camera ID?
			if (lCameraID == null) {
				// With no matching camera, the main menu still opens, but no preview is started.
				Toast.makeText(fParentActivity.getApplicationContext(), "Cannot detect a camera!",
						Toast.LENGTH_SHORT).show();
				openMainMenu();
				return;
			}

			// Open the camera with the found ID
			fCameraWanted = true;
			fCameraManager.openCamera(lCameraID, new SelnoNiaCameraDeviceStateCallback(), new Handler());

		} catch (Exception e) {
			Toast.makeText(fParentActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onStop() {
		fCameraWanted = false;
		try {
			// Stop video processing
			if (fVideoEngine != null) {
				fVideoEngine.stopProcessing();
			}

			// Stop image processing
			if (fProcessingTask != null) {
				fProcessingTask.stopTask();

				// Wait for the task to end
				while (true) {
					// The task clears its allocations inside run() after it sees fStop; stopTask
					// posts that run, so the loop ends even when no camera frame comes.
					Thread.sleep(111);
					if (fProcessingTask.fInputAllocation == null || fProcessingTask.fOutputAllocation == null) {
						break;
					}
				}
				fProcessingTask = null;
			}

			// Close capture session
			if (fCaptureSession != null) {
				// Repeating requests stop before the session closes, and the session closes before
				// the device is closed in finally.
				fCaptureSession.stopRepeating();
				fCaptureSession.close();
				fCaptureSession = null;
			}
			fIsCameraConfigured = false;

		} catch (Exception e) {
			// Close camera device
			if (fCameraDevice != null) {
				fCameraDevice.close();
				fCameraDevice = null;
				fCaptureSession = null;
			}
		} finally {
			// Close camera device
			if (fCameraDevice != null) {
				// This runs on both the normal and the exception path, so the device is always
				// released and the fields are cleared.
				fCameraDevice.close();
				fCameraDevice = null;
				fCaptureSession = null;
			}
		}
	}

	/**
	 * Both messages share one path. Configuration happens on whichever of surface-ready or
	 * camera-opened arrives while the other condition already holds. fIsCameraConfigured keeps
	 * later surfaceChanged calls from configuring again. fSurfaceCreated starts false, so an opened
	 * camera waits for the view's surface before it configures.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SURFACE_READY:
		case MSG_CAMERA_OPENED:
			// Do you have a live surface?
			if (fSurfaceCreated && fCameraDevice != null && !fIsCameraConfigured) {
				// Initialize video preprocessing
				beginPreviewProcessing();

				// This must follow beginPreviewProcessing, which creates fInputAllocation; its
				// surface becomes the only capture target.
				configureCamera();
			}
			break;
		}
		return true;
	}

	private void configureCamera() {
		// Create a list of surfaces used by the camera
		List<Surface> surfaces = new ArrayList<Surface>();

		// Input surface ==> allocation
		fCameraInputSurface = fInputAllocation.getSurface();
		surfaces.add(fCameraInputSurface);

		// Create an object to obtain and manage a camera capture session
		try {
			fCameraDevice.createCaptureSession(surfaces, new SelnoNiaCaptureSessionListener(), null);

			// Done; a failed request leaves it unconfigured, so the next surface event tries again
			fIsCameraConfigured = true;
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	private void openMainMenu() {
		// Only the first call sets up the default scene and starts the transition to scene "12";
		// later calls do nothing.
		if (!MemoryGlobal.fBtnScenes.fInitialized) {
			MemoryGlobal.fBtnScenes.initializeDefaultScene();
			MemoryGlobal.fBtnScenes.fTransitionTotalDuration = MemoryGlobal.fBtnScenes
					.animateTransitionToScene("12", 1000);
		}
	}

	//
	// Begin video processing
	//
	private void beginPreviewProcessing() {
		// Recalculate preview size
		recalculatePreviewSize();

		// Initialize the processor
		fVideoEngine.initializeProcessor(fPreviewWidth, fPreviewHeight);

		// Set format YUV
		Type.Builder yuvTypeBuilder = new Type.Builder(fRS, Element.YUV(fRS));
		// Camera frames arrive here as YUV_420_888 at the preview size. The output is RGBA8888 of
		// the same size, created with IO_OUTPUT so onConfigured can bind it to the view's surface.
		yuvTypeBuilder.setYuvFormat(ImageFormat.YUV_420_888);
		yuvTypeBuilder.setX(fPreviewWidth);
		yuvTypeBuilder.setY(fPreviewHeight);

		fInputAllocation = Allocation.createTyped(fRS, yuvTypeBuilder.create(),
				Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);

		// Set format RGBA8888
		Type.Builder rgbTypeBuilder = new Type.Builder(fRS, Element.RGBA_8888(fRS));

		rgbTypeBuilder.setX(fPreviewWidth);
		rgbTypeBuilder.setY(fPreviewHeight);
		fOutputAllocation = Allocation.createTyped(fRS, rgbTypeBuilder.create(),
				Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);

		// Create the media recorder
		fMediaRecorder = new SelnoNiaMediaRecorder(fParentActivity, fRS, fPreviewWidth, fPreviewHeight);

		// The view measures itself at exactly these pixel dimensions.
		fSurfaceView.setAspectRatio(fPreviewWidth, fPreviewHeight);

		// Create the processing task
		fProcessingTask = new SelnoNiaProcessingTask(fInputAllocation, fOutputAllocation, fVideoEngine);
	}

	//
	// Recalculate best preview size
	//
	public void recalculatePreviewSize() {
		// Get user's preference
		int lPreviewSize = MemoryGlobal.fPrefLoader.fCustomizeGeneralPrefCaptureResolution.fCurrentValue;

		// The ideal size
		int lIdealWidth = 1024;
		// Preference 0 gives 1024x576, 1 gives 1280x720, 2 gives 1600x900 and 3 gives 1920x1080.
		// Any other value gives 640x320.
		int lIdealHeight = 576;
		if (lPreviewSize != 0) {
			switch (lPreviewSize) {
			case 1:
				lIdealWidth = 1280;
				lIdealHeight = 720;
				break;

			case 2:
				lIdealWidth = 1600;
				lIdealHeight = 900;
				break;

			case 3:
				lIdealWidth = 1920;
				lIdealHeight = 1080;
				break;

			default:
				lIdealWidth = 640;
				lIdealHeight = 320;
				break;
			}
		}

		// Desired aspect ratio (what's the point? If you have a device
		// with 16/9 and choose 4/3, lots of cropping will occur on the preview
		// and so the resolution will be lower than selected.)
		float lDesiredAspectRatio = (float) fDisplaySize.y / fDisplaySize.x;

		// Query camera available resolutions
		StreamConfigurationMap lStreamConfig = null;
		// The desired ratio is display height over width. A 1920x1080 landscape display gives
		// 0.5625; a 1080x1920 portrait one gives about 1.78.
		try {

			CameraCharacteristics lCameraConfig = fCameraManager.getCameraCharacteristics(fCameraDevice.getId());
			lStreamConfig = lCameraConfig
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

		} catch (CameraAccessException e) {
			Toast.makeText(fParentActivity.getApplicationContext(), "getCameraCharacteristics", Toast.LENGTH_SHORT)
					.show();
		}

		// This needs fCameraDevice to be open. If the characteristics cannot be read,
		// lStreamConfig stays null and this call throws.
		Size lPreviewSizeObj = chooseOptimalSize(lStreamConfig.getOutputSizes(SurfaceHolder.class), lIdealWidth,
				lIdealHeight, lDesiredAspectRatio);
		fPreviewWidth = lPreviewSizeObj.getWidth();
		fPreviewHeight = lPreviewSizeObj.getHeight();
	}

	//
	// Callback to configure input surface
	//
	private class SelnoNiaCaptureSessionListener extends CameraCaptureSession.StateCallback {

		@Override
		public void onConfigureFailed(CameraCaptureSession aSession) {
			Log.d(TAG, "CaptureSessionConfigure failed");
		}

		@Override
		public void onConfigured(CameraCaptureSession aSession) {
			Log.d(TAG, "CaptureSessionConfigure onConfigured");
			// The session is stored before the device check so that onStop can close it even when
			// setup stops early.
			fCaptureSession = aSession;

			// The view surface is bound to the output allocation only here, so surfaceCreated or
			// surfaceChanged must already have set fCameraOutputSurface.
			try {
				// Any camera at the moment?
				if (fCameraDevice == null) {
					Toast.makeText(fParentActivity.getApplicationContext(), "Something went wrong setting up the camera!",
							Toast.LENGTH_SHORT).show();
					openMainMenu();
					return;
				}

				// Create a preview request
				final CaptureRequest.Builder previewRequestBuilder = fCameraDevice
						.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

				// Output allocation draws to the view's surface
				fOutputAllocation.setSurface(fCameraOutputSurface);

				// Set input surface ==> allocation
				previewRequestBuilder.addTarget(fCameraInputSurface);

				// Start the preview, assure we always repeat
				fCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);

				// Open main menu
				openMainMenu();

			} catch (CameraAccessException e) {
				Log.d(TAG, "setting up preview failed");
				e.printStackTrace();
				Toast.makeText(fParentActivity.getApplicationContext(), "Something went wrong setting up the camera!",
						Toast.LENGTH_SHORT).show();
				openMainMenu();
			}
		}
	}

	//
	// Surface holder for the surface view
	//
	private class SelnoNiaSurfaceHolderCallback implements SurfaceHolder.Callback {
		//
		// Created
		//
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Store the surface so it is used for the output allocation later
			fCameraOutputSurface = holder.getSurface();
		}

		//
		// Changed
		//
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Store the surface so it is used for the output allocation later
			fCameraOutputSurface = holder.getSurface();

			// Assure we can configure the session
			fSurfaceCreated = true;

			// mHandler was built on the constructor's thread, so handleMessage runs there.
			mHandler.sendEmptyMessage(MSG_SURFACE_READY);
		}

		//
		// Destroyed
		//
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the flag keeps handleMessage from configuring while no surface exists.
			fCameraOutputSurface = null;
			fSurfaceCreated = false;
		}
	}

	//
	// Callback for camera events
	//
	private class SelnoNiaCameraDeviceStateCallback extends CameraDevice.StateCallback {

		@Override
		public void onOpened(CameraDevice aCameraDevice) {
			if (!fCameraWanted) {
				aCameraDevice.close();
				return;
			}
			fCameraDevice = aCameraDevice;

			// Posting through mHandler runs configuration on the same thread as the surface
			// messages.
			mHandler.sendEmptyMessage(MSG_CAMERA_OPENED);
		}

		@Override
		public void onDisconnected(CameraDevice cameraDevice) {
			// Disconnected
		}

		@Override
		public void onError(CameraDevice cameraDevice, int error) {
			// Error
		}
	}

	//
	// Get best suitable preview size
	//
	private static Size chooseOptimalSize(Size[] choices, int width, int height, float lDesiredAspectRatio) {
		// Ideal size
		Size s = new Size(width, height);

		// A candidate replaces the current pick when its ratio difference is at most the previous
		// one plus 0.01, and its width and height differences are each at most the previous ones
		// plus 10. The first candidate almost always passes. The last qualifying candidate wins,
		// so order matters. For example, with ideal 1280x720, a pick of 1280x720 (diffs 0, 0) is
		// replaced by a later 1288x720 (diff 8). An empty array returns the ideal size unchanged.
		int lBestWidthDiff = 100000;
		float lBestRatioDiff = 1.0f;
		int lBestHeightDiff = 100000;

		for (Size s2 : choices) {
			int lWidthDiff = Math.abs(s2.getWidth() - width);
			int lHeightDiff = Math.abs(s2.getHeight() - height);

			// Absolute difference
			float lAspectRatio = (float) s2.getHeight() / s2.getWidth();
			// This ratio is height over width, matching lDesiredAspectRatio.
			float lRatioDiff = Math.abs(lDesiredAspectRatio - lAspectRatio);

			// Let's be flexible, first check aspect ratio
			if (lRatioDiff <= lBestRatioDiff + 0.01) {

				// Then the width difference
				if (lWidthDiff <= lBestWidthDiff + 10) {
					// Then the height difference
					if (lHeightDiff <= lBestHeightDiff + 10) {
						// Best fit i.e. aspect ratio
						lBestRatioDiff = lRatioDiff;

						// Actual difference in the given width
						lBestWidthDiff = lWidthDiff;

						// Actual difference in the given height
						lBestHeightDiff = lHeightDiff;

						// The new size is selected
						s = s2;
					}
				}
			}
		}

		// Done
		return s;
	}

}
