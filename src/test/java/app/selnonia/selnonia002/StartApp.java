/*
 * Starts the app through Launch at an 800 by 480 dp landscape size with native graphics, so that
 * the decor view can be drawn into a real ARGB bitmap and saved as a PNG. After that it reads the
 * app's global state in MemoryGlobal: the current scene and, in each registered button group,
 * every public BubbleButton field whose view is visible.
 */
package app.selnonia.selnonia002;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.selnonia.selnonia002.btngroup.BubbleButtonGroup;
import app.selnonia.selnonia002.button.BubbleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start command (see README): runs the app in Robolectric from its launcher, writes a picture
 * of the screen to target/screen.png and prints the scene and the buttons shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainCamera main = Launch.app().get();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if layout left either side at zero,
        // createBitmap throws IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Scene: " + MemoryGlobal.fBtnScenes.fCurrentScene);
        for (BubbleButtonGroup group : MemoryGlobal.fRegisteredButtonGroups) {
            // getFields sees only public fields, so a button kept in a non-public field is never
            // printed.
            for (Field field : group.getClass().getFields()) {
                if (field.getType() == BubbleButton.class && field.get(group) != null
                        && ((BubbleButton) field.get(group)).fButton.getVisibility() == View.VISIBLE) {
                    System.out.println("Button shown: " + group.getClass().getSimpleName() + "." + field.getName());
                }
            }
        }
        System.out.println("Screen: target/screen.png");
    }
}
