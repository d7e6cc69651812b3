package app.selnonia.selnonia002;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as Android does: SplashScreen as the launcher, its permission request answered
 * as a user who accepts, then MainCamera from the intent that SplashScreen starts.
 */
public final class Launch {
    private Launch() {
    }

    /** Starts the app for a user who has already seen every guide. */
    public static ActivityController<MainCamera> appGuidesSeen() throws InterruptedException {
        SharedPreferences.Editor seen = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String guide : new String[] {SelnoNiaUserGuideManager.fWelcomeScreen, SelnoNiaUserGuideManager.fFirstDream,
                SelnoNiaUserGuideManager.fCamera, SelnoNiaUserGuideManager.fMediaBrowser, SelnoNiaUserGuideManager.fMusicPlayer,
                SelnoNiaUserGuideManager.fVisualizer, SelnoNiaUserGuideManager.fCustomizeMenuOpen,
                SelnoNiaUserGuideManager.fCustomizeSubMenuOpen, SelnoNiaUserGuideManager.fPreferenceOpen,
                SelnoNiaUserGuideManager.resetVersion1}) {
            seen.putBoolean(guide, true);
        }
        seen.commit();
        return app();
    }

    public static ActivityController<MainCamera> app() throws InterruptedException {
        // As on a device, the public Pictures folder lies in the external storage directory
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // A new process: the app's globals start empty
        MemoryGlobal.fDreaming = false;
        MemoryGlobal.fMediaRecorder = null;
        MemoryGlobal.fMusicPlayer = null;
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Asked only while a permission is missing
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }

        // The splash waits a second of the clock before it starts the camera activity
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        ActivityController<MainCamera> main = Robolectric.buildActivity(MainCamera.class, next).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return main;
    }
}
