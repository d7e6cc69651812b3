package app.selnonia.selnonia002;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Size;
import android.view.SurfaceView;
import android.view.View;

import app.selnonia.selnonia002.userguide.SelnoNiaUserGuideManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Starts the app as Android does: SplashScreen as the launcher, its permission request answered
 * as a user who accepts, then MainCamera from the intent that SplashScreen starts.
 */
public final class Launch {
    private Launch() {
    }

    /** A back camera, backward compatible, that offers these preview sizes (width, height, ...). */
    public static void camera(int... sizes) throws Exception {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int i = 0; i < sizes.length; i += 2) {
            map.addOutputSize(ImageFormat.PRIVATE, new Size(sizes[i], sizes[i + 1]));
        }
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        if (cameras.getCameraIdList().length > 0) {
            shadowOf(cameras).removeCamera("0");
        }
        shadowOf(cameras).addCamera("0", camera);
        // the same camera as the recorder's profiles see it
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8_000_000, 30, sizes[0], sizes[1], MediaRecorder.AudioEncoder.AAC, 128_000, 48_000, 2));
    }

    /** MediaStore, with the songs that a test gives it. */
    public static class Media extends ContentProvider {
        static File[] songs = new File[0];
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            MatrixCursor music = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            for (File song : songs) {
                music.addRow(new Object[] {song.getAbsolutePath()});
            }
            return music;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Songs that MediaStore lists as music, each ten seconds long to the media player. */
    public static void songs(File... songs) {
        Media.songs = songs;
        Media.queries = 0;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        for (File song : songs) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(song)),
                    new ShadowMediaPlayer.MediaInfo(10_000, 0));
        }
    }

    /** Starts the app for a user who has already seen every guide. */
    public static ActivityController<MainCamera> appGuidesSeen() throws Exception {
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

    public static ActivityController<MainCamera> app() throws Exception {
        ActivityController<MainCamera> main = appBeforeSurface();
        surface(main.get());
        Ui.idle(3000);
        return main;
    }

    /** The window gives the preview its surface, as a device does once the view is laid out. */
    public static void surface(MainCamera main) {
        View preview = main.findViewById(R.id.preview);
        shadowOf((SurfaceView) preview).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
    }

    /** Starts the app up to MainCamera's start, before its preview has a surface. */
    public static ActivityController<MainCamera> appBeforeSurface() throws Exception {
        // As on a device, external storage is mounted and holds the public Pictures folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Frames come with the clock, as on a device, not all at once
        ShadowChoreographer.setPaused(true);
        // A new process: the app's globals start empty
        MemoryGlobal.fDreaming = false;
        MemoryGlobal.fMediaRecorder = null;
        MemoryGlobal.fMusicPlayer = null;
        // and so does the file provider's cache of its roots, the storage folder among them
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Asked only while a permission is missing; the dialog pauses the splash, which resumes
        // after it has the answer
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            splash.pause();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            splash.resume();
        }

        // The splash waits a second of the clock before it starts the camera activity
        Ui.idle(1100);
        // Other intents (the permission dialog's) are passed over to the one for MainCamera
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Intent started = shadowOf(splash.get()).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            } else if (started.getComponent() != null
                    && MainCamera.class.getName().equals(started.getComponent().getClassName())) {
                next = started;
            }
        }
        if (next == null) {
            throw new AssertionError("SplashScreen started no MainCamera");
        }
        return Robolectric.buildActivity(MainCamera.class, next).setup();
    }
}
