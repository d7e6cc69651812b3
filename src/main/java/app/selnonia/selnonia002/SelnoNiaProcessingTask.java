package app.selnonia.selnonia002;

import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;

/**
 * Frame pump: buffer callbacks are counted and coalesced into one run() on a private
 * HandlerThread. Stopping and teardown also happen in run(), so allocations are destroyed on the
 * thread that uses them.
 */
public class SelnoNiaProcessingTask implements Runnable, Allocation.OnBufferAvailableListener {
	private int mPendingFrames = 0;
	private HandlerThread fProcessingThread;
	private Handler fProcessingHandler;
	private boolean fStop = false;
	private VideoProcessor fVideoEngine;
	public Allocation fInputAllocation;
	public Allocation fOutputAllocation;

	public SelnoNiaProcessingTask(Allocation aInputAllocation, Allocation aOutputAllocation,
			VideoProcessor aVideoEngine) {
		fVideoEngine = aVideoEngine;
		fInputAllocation = aInputAllocation;
		fOutputAllocation = aOutputAllocation;
		// Listen to input data from the camera
		fInputAllocation.setOnBufferAvailableListener(this);
		// Processing runs on its own thread
		fProcessingThread = new HandlerThread("SelnoNiaProcessingTask");
		fProcessingThread.start();
		fProcessingHandler = new Handler(fProcessingThread.getLooper());
	}

	public void stopTask() {
		Handler lHandler = fProcessingHandler;
		fStop = true;
		// The teardown runs in run(), so it is posted too: it must not wait for a frame that may
		// never come
		if (lHandler != null) {
			lHandler.post(this);
		}
	}

	@Override
	public void onBufferAvailable(Allocation aInputAllocation) {
		if (fInputAllocation == null || fOutputAllocation == null) {
			return;
		}

		if (fProcessingThread == null || fProcessingHandler == null) {
			return;
		}

		// Counting and posting share the lock used in run(), so a frame counted after run() reads
		// the counter still gets its own post.
		synchronized (this) {
			// Increase the number of pending frames
			mPendingFrames++;
			// Post the message to the handler
			fProcessingHandler.post(this);
		}
	}

	@Override
	public void run() {
		if (fInputAllocation == null || fOutputAllocation == null) {
			return;
		}

		try {
			// Get data from camera and drop any pending frames
			int pendingFrames;
			synchronized (this) {
				pendingFrames = mPendingFrames;
				mPendingFrames = 0;
				// One run drains every pending buffer, so already queued posts of this task are
				// dropped.
				fProcessingHandler.removeCallbacks(this);
			}

			// Receive
			for (int i = 0; i < pendingFrames; i++) {
				// With 3 pending buffers, three ioReceive calls leave only the newest frame to
				// process.
				fInputAllocation.ioReceive();
			}

			// Process image ===> RenderScript is quite fast here though
			fVideoEngine.processImage(fInputAllocation, fOutputAllocation);

			// Display processed image
			fOutputAllocation.ioSend();

			// Copy to media recorder ...this is done in real time
			// Check is recording is on
			if (MemoryGlobal.fMediaRecorder.fIsRecording) {
				// Copy to surface
				MemoryGlobal.fMediaRecorder.fMediaRecorderAllocation.copyFrom(fOutputAllocation);

				// Send data to the recorder
				MemoryGlobal.fMediaRecorder.fMediaRecorderAllocation.ioSend();
			}

			// Take picture
			if (MemoryGlobal.fMediaRecorder.fIsTakingPicture) {
				// Copy to bitmap
				fOutputAllocation.copyTo(MemoryGlobal.fMediaRecorder.fMediaRecorderBitmap);

				// Reset signal
				MemoryGlobal.fMediaRecorder.fIsTakingPicture = false;
			}

		} catch (Exception e) {
			// The frame is lost; a stop still tears down below
			e.printStackTrace();
		}

		// Stop? Done here since all operations are in the same thread.
		if (fStop) {
			// Processing handler
			if (fProcessingHandler != null) {
				// Once these fields are null, onBufferAvailable and run() return early, and
				// onStop's polling loop ends.
				fProcessingHandler.removeCallbacksAndMessages(null);
				fProcessingHandler.getLooper().quitSafely();
				fProcessingHandler = null;
			}

			// ... and thread
			if (fProcessingThread != null) {
				fProcessingThread.quitSafely();
				fProcessingThread = null;
			}

			// Input
			if (fInputAllocation != null) {
				fInputAllocation.destroy();
				fInputAllocation = null;
			}

			// Output
			if (fOutputAllocation != null) {
				fOutputAllocation.destroy();
				fOutputAllocation = null;
			}

		}
	}
}
