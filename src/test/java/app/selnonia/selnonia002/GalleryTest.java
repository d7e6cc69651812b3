/*
 * Checks the media browser against real files in the Pictures/Psychedelic dream folder. It covers
 * listing newest first by modified time, viewing through a content URI, selecting by long press,
 * sharing, cancelling, deleting and reopening. Helpers write three-byte files with set times, poll
 * for the thumbnails the browser loads on its own threads, and open the gallery through the main
 * bar and the menu.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.selnonia.selnonia002.btngroup.ButtonGroupMain;
import app.selnonia.selnonia002.btngroup.ButtonGroupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Psychedelic dream");
    }

    static File file(String name, long modified) throws Exception {
        File file = new File(folder(), name);
        // The folder is made before writing because fresh test storage has none; the modified time
        // set below decides the file's place in the gallery.
        folder().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    /** The thumbnails, in the order the browser lays them out; they load on the browser's threads. */
    static List<ImageView> thumbnails(MainCamera main, int count) throws Exception {
        ViewGroup layout = main.findViewById(R.id.cv_media_browser_scroll_layout);
        List<ImageView> found = new ArrayList<>();
        // Polls up to 100 times, sleeping 20 ms and idling 100 ms on each pass. It counts only
        // clickable image views that are nearly opaque, so views still fading in are left out. If
        // they never all appear, it returns fewer than count, and the caller's size check fails.
        for (int tries = 0; tries < 100 && found.size() < count; tries++) {
            Thread.sleep(20);
            Ui.idle(100);
            // The list is rebuilt on every pass, so views removed by a reload drop out.
            found.clear();
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof ImageView && child.hasOnClickListeners() && child.getAlpha() > 0.9f) {
                    found.add((ImageView) child);
                }
            }
        }
        return found;
    }

    static MainCamera openGallery() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        Ui.tap(main, ((ButtonGroupMain) MemoryGlobal.fRegisteredButtonGroups[0]).fButtonMenu);
        Ui.tap(main, ((ButtonGroupMenu) MemoryGlobal.fRegisteredButtonGroups[2]).fButtonMediaBrowser);
        return main;
    }

    @Test
    public void galleryListsNewestFirstViewsSelectsSharesDeletesAndCancels() throws Exception {
        // Modified times of 1, 3 and 2 million ms give the order VID_2, IMG_3, IMG_1, so thumbnail
        // 0 is the video and thumbnail 2 is the oldest photo.
        File old = file("IMG_1.jpg", 1_000_000L);
        File video = file("VID_2.mp4", 3_000_000L);
        File newer = file("IMG_3.jpg", 2_000_000L);
        MainCamera main = openGallery();
        assertEquals("1221", MemoryGlobal.fBtnScenes.fCurrentScene);
        List<ImageView> shown = thumbnails(main, 3);
        assertEquals(3, shown.size());

        // a tap opens the newest file, the video, in a viewer
        Ui.tap(main, shown.get(0));
        // Robolectric records started activities instead of running them, and
        // getNextStartedActivity takes the next one from that record.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // through the app's provider, which a viewer can read
        assertEquals("content", view.getScheme());
        assertTrue(view.getData().getPath().endsWith(video.getName()));

        // long presses select; share sends their provider URIs
        assertTrue(shown.get(1).performLongClick());
        assertTrue(shown.get(2).performLongClick());
        Ui.idle(1000);
        // The selection count, 2, appears as text once both long presses have registered.
        assertNotNull(Ui.text(main.getWindow().getDecorView(), "2"));
        Ui.tap(main, (View) Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_share).getParent());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("app.selnonia.selnonia002.provider", uris.get(0).getAuthority());
        // The first URI is IMG_3, thumbnail 1, the first one selected.
        assertTrue(uris.get(0).getPath().endsWith("IMG_3.jpg"));

        // cancel clears the selection: a tap views again
        Ui.tap(main, Ui.text(main.getWindow().getDecorView(), "x"));
        Ui.tap(main, shown.get(2));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith(old.getName()));

        // delete removes the selected file and the gallery reloads
        assertTrue(shown.get(1).performLongClick());
        Ui.idle(1000);
        Ui.tap(main, (View) Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_delete).getParent());
        // Thumbnail 1 is IMG_3, the newer photo, so it is the only file deleted.
        assertFalse(newer.exists());
        assertTrue(old.exists() && video.exists());
        assertEquals(2, thumbnails(main, 2).size());

        // closed and opened again, the gallery lists the folder once more
        ButtonGroupMenu menu = (ButtonGroupMenu) MemoryGlobal.fRegisteredButtonGroups[2];
        // A tap on the gallery button while it is open closes it back to the menu scene, and the
        // next tap reopens it and lists the folder again.
        Ui.tap(main, menu.fButtonMediaBrowser);
        assertEquals("122", MemoryGlobal.fBtnScenes.fCurrentScene);
        Ui.tap(main, menu.fButtonMediaBrowser);
        assertEquals("1221", MemoryGlobal.fBtnScenes.fCurrentScene);
        assertEquals(2, thumbnails(main, 2).size());
    }
}
