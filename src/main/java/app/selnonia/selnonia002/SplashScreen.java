package app.selnonia.selnonia002;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

//
// Splash screen
//
public class SplashScreen extends AppCompatActivity {

	/**
	 * This request code is matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSION_CHECK_ID = 22;

	static boolean fDoTimeout = true;

	static SplashScreen fSelfInstance;

	// The permission result and the onResume after it both find the permissions granted; only the
	// first starts the timeout
	private boolean fStartedAfterPermissions = false;

	// Let's keep this variable outside, on the heap
	static long fTimeoutStartTime = System.currentTimeMillis();

	// Loading the splash screen
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Enable the timeout
		fDoTimeout = true;

		// Keep reference of the splash screen activity
		fSelfInstance = this;

		// Start time of the timeout
		fTimeoutStartTime = System.currentTimeMillis();
	}

	//
	// When this activity resumes, check all permissions
	//
	@Override
	protected void onResume() {
		super.onResume();
		checkPermissions();
	}

	//
	// Check for permissions and ASK for them
	//
	private void checkPermissions() {
		// Check permissions and request them
		String[] lPermissionsNeeded = {
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.MODIFY_AUDIO_SETTINGS
		};

		// Check the array of permissions
		boolean[] lPermissionsMissing = new boolean[lPermissionsNeeded.length];
		boolean lPermissionsGranted = true;
		// When any is missing, all five are requested together, including any already granted.
		for (int i = 0; i < lPermissionsNeeded.length; i++) {
			// Check if it is granted
			lPermissionsMissing[i] = ContextCompat.checkSelfPermission(
					this,
					lPermissionsNeeded[i]
			) != PackageManager.PERMISSION_GRANTED;

			// Not granted?
			if (lPermissionsMissing[i]) {
				lPermissionsGranted = false;
			}

		}

		// Permissions needed? If yes, ask for them
		if (!lPermissionsGranted) {
			ActivityCompat.requestPermissions(this,
					lPermissionsNeeded,
					PERMISSION_CHECK_ID);
		} else {
			startAfterPermissions();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_CHECK_ID: {

				// Received all requested permissions?
				boolean lAllPermissionsGranted = true;
				// An empty result counts as a refusal. Any single refusal exits the process.
				if (grantResults.length > 0) {
					for (int lGrantResult : grantResults) {
						// Not granted?
						if (lGrantResult != PackageManager.PERMISSION_GRANTED) {
							lAllPermissionsGranted = false;
							break;
						}
					}
				} else {
					lAllPermissionsGranted = false;
				}

				if (!lAllPermissionsGranted) {
					// All permissions needed
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					System.exit(0);
				} else {
					// All permissions granted
					startAfterPermissions();
				}
			}

		}
	}

	//
	// All fine, let's resume the normal splash flow
	//
	protected void startAfterPermissions() {
		if (fStartedAfterPermissions) {
			return;
		}
		fStartedAfterPermissions = true;

		// Start a timeout thread
		new Thread(new Runnable() {
			// The playlist loads before the wait, and the 1000 ms counts from onCreate. If loading
			// takes longer, the camera activity starts right after it. The loop checks the time
			// without sleeping.
			public void run() {

				// Load the music file list
				MemoryGlobal.fMusicFileList = getPlayListMediaStore();

				// Waste some time
				while (fDoTimeout == true) {
					// Enough time wasted?
					if (System.currentTimeMillis() > fTimeoutStartTime + 1000) {
						// Timeout is accomplished
						fDoTimeout = false;

						// Open the camera activity
						Intent lIntent = new Intent(fSelfInstance, MainCamera.class);
						// startActivity and finish run on this background thread. Setting
						// fDoTimeout to false first means the loop starts the activity only once.
						startActivity(lIntent);

						// Close the splash screen activity
						finish();
					}
				}
			}
		}).start();
	}

	// //////////////////////////////////////////////////////////////////////////
	// MEDIA HANDLING
	//

	private ArrayList<File> getPlayListMediaStore() {
		ArrayList<File> audioList = new ArrayList<File>();

		// Only entries flagged as music are returned, sorted by title. A null cursor gives an
		// empty list.
		String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
		String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,
				sortOrder);

		if (c != null) {
			int nbSong = c.getCount();
			if (nbSong > 0) {
				while (c.moveToNext()) {
					String lPath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
					File songFile = new File(lPath);
					audioList.add(songFile);
				}
			}
			c.close();
		}
		return audioList;
	}

	/**
	 * This is a recursive scan for names ending in ".mp3", case-sensitive. Any exception, such as
	 * a folder that cannot be listed, returns null. A null from a subfolder stops the scan of the
	 * current folder but keeps the files already collected.
	 */
	private ArrayList<File> getPlayList(String rootPath) {
		ArrayList<File> fileList = new ArrayList<File>();

		try {
			File rootFolder = new File(rootPath);
			File[] files = rootFolder.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					if (getPlayList(file.getAbsolutePath()) != null) {
						fileList.addAll(getPlayList(file.getAbsolutePath()));
					} else {
						break;
					}
				} else if (file.getName().endsWith(".mp3")) {
					fileList.add(file);
				}
			}
			return fileList;
		} catch (Exception e) {
			return null;
		}
	}
}
