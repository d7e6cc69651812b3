package app.selnonia.selnonia002;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.selnonia.selnonia002.button.BubbleButton;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Touches as a user makes them, through the activity, with the clock moved on after each. */
public final class Ui {
    private Ui() {
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    public static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A tap at a point; the clock then runs on so that animations end. */
    public static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(3000);
    }

    public static void tap(Activity activity, View view) {
        float[] at = center(view);
        tap(activity, at[0], at[1]);
    }

    public static void tap(Activity activity, BubbleButton button) {
        tap(activity, button.fButton);
    }

    public static void doubleTap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(100);
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(3000);
    }
}
