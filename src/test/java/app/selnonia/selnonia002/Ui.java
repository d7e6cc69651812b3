package app.selnonia.selnonia002;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.selnonia.selnonia002.button.BubbleButton;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Touches as a user makes them, through the activity, with the clock moved on after each. */
public final class Ui {
    private Ui() {
    }

    /** Lets the clock run on, a frame at a time, as the screen would draw. */
    public static void idle(long millis) {
        for (long step = 0; step < millis; step += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, millis - step), TimeUnit.MILLISECONDS);
        }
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

    /** The first shown view under root whose text is the given one. */
    public static TextView text(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view under root whose background was made from the given drawable. */
    public static View drawn(View root, int drawable) {
        if (root.isShown() && root.getBackground() != null
                && shadowOf(root.getBackground()).getCreatedFromResId() == drawable) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = drawn(((ViewGroup) root).getChildAt(i), drawable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A field of the app's own object, as the app keeps it. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits, on the real clock as well, until the condition holds (at most about two seconds). */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(condition, 2000);
    }

    public static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 20) {
            Thread.sleep(20);
            idle(20);
        }
        return condition.getAsBoolean();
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
