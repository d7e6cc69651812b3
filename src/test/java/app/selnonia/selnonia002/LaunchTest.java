/*
 * Runs the whole start path through Launch.app with an empty song list and no camera. It checks
 * that MediaStore is queried once, the music list exists, the no-camera toast appears and the main
 * bar scene "12" is reached.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStartsMainCameraWhichOpensTheMainBarWithoutACamera() throws Exception {
        Launch.songs();
        MainCamera main = Launch.app().get();
        assertNotNull(MemoryGlobal.fMusicFileList);
        // the permission answer and the resume after it start the splash's work once
        assertEquals(1, Launch.Media.queries);
        // Launch.camera is not called in this test, so the camera manager reports no camera.
        assertEquals("Cannot detect a camera!", ShadowToast.getTextOfLatestToast());
        assertEquals("12", MemoryGlobal.fBtnScenes.fCurrentScene);
    }
}
