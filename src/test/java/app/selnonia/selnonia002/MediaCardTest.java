/*
 * Exercises the card that MemoryGlobal.fMediaCardManager shows for a new file. Tapping the card's
 * clickable image starts a content-URI ACTION_VIEW intent that grants read access. Its delete
 * button removes both the file and the card. When no viewer exists, the card shows a toast and
 * then hides itself after a few seconds, keeping the file. The card is located through its delete
 * icon, and the thumbnail through a search for a shown ImageView with a click listener.
 */
package app.selnonia.selnonia002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaCardTest {

    /**
     * Returns the parent of the view drawn with ic_btn_delete, which is the delete button, or null
     * when no such view is found; the tests read null as the card being gone.
     */
    private static View deleteButton(MainCamera main) {
        View image = Ui.drawn(main.getWindow().getDecorView(), R.drawable.ic_btn_delete);
        return image == null ? null : (View) image.getParent();
    }

    @Test
    public void mediaCardViewsDeletesAndHidesByItself() throws Exception {
        MainCamera main = Launch.appGuidesSeen().get();
        File photo = GalleryTest.file("IMG_20261218_010000.jpg", 1_000_000L);
        MemoryGlobal.fMediaCardManager.newMediaCard(photo.getAbsolutePath());
        Ui.idle(1000);
        ImageView thumbnail = null;
        View card = (View) deleteButton(main);
        assertNotNull(card);

        // the thumbnail is the card's image with a click
        android.view.ViewGroup root = main.findViewById(R.id.layout_main_camera);
        // Each child of the main layout is searched in turn, and the search stops at the first
        // clickable, shown ImageView, which is taken as the thumbnail.
        for (int i = 0; i < root.getChildCount() && thumbnail == null; i++) {
            thumbnail = find(root.getChildAt(i));
        }
        Ui.tap(main, thumbnail);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getScheme());
        // The read-grant flag is what lets the viewing app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.getDataString().endsWith(photo.getName()));

        Ui.tap(main, deleteButton(main));
        // Delete removes the file from storage and also takes the card off screen.
        assertFalse(photo.exists());
        assertNull(deleteButton(main));

        File other = GalleryTest.file("IMG_20261218_010001.jpg", 2_000_000L);
        MemoryGlobal.fMediaCardManager.newMediaCard(other.getAbsolutePath());
        Ui.idle(1000);
        // with no viewer installed the user is told
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Ui.tap(main, find(root));
        assertEquals("Cannot view file in the default viewer!", ShadowToast.getTextOfLatestToast());
        assertNotNull(deleteButton(main));
        // After three seconds the card has hidden itself and the file still exists, so hiding on
        // its own never deletes anything.
        Ui.idle(3000);
        assertNull(deleteButton(main));
        assertTrue(other.exists());
    }

    /**
     * Depth-first search that returns the first ImageView having a click listener and isShown
     * true, or null. isShown needs every ancestor to be visible, so images inside hidden views are
     * skipped.
     */
    private static ImageView find(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners() && view.isShown()) return (ImageView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ImageView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
