/*
 * Opens ImageViewsActivity the way My Works does: it saves solid-colour pictures with
 * MyWorksJobsTest.save, taps a thumbnail and builds the viewer from the intent My Works started.
 * Some tests instead open it directly with start, total and FrameCategory extras. Which picture is
 * on screen is told by its colour through MyWorksJobsTest.shown, polled by showing() while the
 * main looper runs. The AnsweringScanner shadow gives each scanned path a media Uri built by
 * mediaUri, so the delete and wallpaper tests can rebuild the Uri the viewer was handed. Each test
 * gets a server in setUp and stops it in tearDown.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cai.teeth.braces.photo.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.model.LocalFile;
import server.StubServer;

/** The viewer of a saved picture: next and previous, pinch zoom, share, delete, set as wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageViewerJobsTest.AnsweringScanner.class)
public class ImageViewerJobsTest {
    /**
     * Thumbnail ids in page order; openViewerFromMyWorks taps SLOTS[slot]. My Works lists newest
     * first, so with 8 pictures slot 2 holds picture 5 (7, 6, 5, ...).
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private StubServer server;
    /**
     * Indexed by picture number, which is also the index of its colour in MyWorksJobsTest.COLORS;
     * set by openViewerFromMyWorks or by the test itself.
     */
    private File[] files;
    private ImageViewsActivity viewer;

    /** The device's media scanner: it answers each scanned path with that picture's media Uri, off the main thread. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                // One new thread per call answers the paths in order, so the viewer receives each
                // Uri off the main thread.
                new Thread(() -> {
                    for (String path : paths) {
                        callback.onScanCompleted(path, mediaUri(path));
                    }
                }).start();
            }
        }
    }

    static Uri mediaUri(String path) {
        // Masking with 0x7fffffff clears the sign bit so the id is never negative: a hash of -5
        // becomes 2147483643. The same path always gives the same Uri, which lets tests compare
        // against what the viewer deleted or attached.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(path.hashCode() & 0x7fffffff));
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can get its own server.
        server.stop();
    }

    /** Saves count pictures, opens My Works, taps the given thumbnail and opens the viewer it asks for. */
    private void openViewerFromMyWorks(int count, int slot) throws Exception {
        files = MyWorksJobsTest.save(count);
        MyWorksActivity works = MyWorksJobsTest.openMyWorks();
        // Waits until every tagged thumbnail shows its picture, so the click lands on a loaded
        // slot.
        MyWorksJobsTest.settle(works, SLOTS);
        works.findViewById(SLOTS[slot]).performClick();
        // The test takes the intent My Works started and builds the viewer from it, so the viewer
        // gets exactly the extras My Works sends.
        ShadowActivity.IntentForResult open = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(555, open.requestCode);
        viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
    }

    /** The number of the saved picture the viewer shows, once it has loaded (at most 10 s). */
    private int showing() throws Exception {
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        // Advances the looper in 100 ms steps, at most 100 of them, and stops as soon as a known
        // colour shows.
        for (int waited = 0; waited < 10_000 && MyWorksJobsTest.shown(photo) < 0; waited += 100) {
            AppTestSupport.run(100);
        }
        // Still -1 if nothing loaded, which fails any assertion on a picture number.
        return MyWorksJobsTest.shown(photo);
    }

    private void tap(int id) throws Exception {
        // performClick fires the listener even on a disabled view, so this check keeps a test from
        // pressing a button a user could not.
        assertTrue(viewer.findViewById(id).isEnabled());
        viewer.findViewById(id).performClick();
        // Lets the work the click posts finish before the next check.
        AppTestSupport.run(300);
    }

    @Test
    public void theTappedPictureOpensFullSizeAndPinchZooms() throws Exception {
        openViewerFromMyWorks(8, 2);
        Intent extras = viewer.getIntent();
        // start carries the slot index, not the picture number; both extras are strings.
        assertEquals("2", extras.getStringExtra("start"));
        assertEquals("8", extras.getStringExtra("total"));
        // FrameCategory is the tapped picture as Gson JSON of a LocalFile; slot 2 of 8 is picture
        // 5.
        assertEquals(files[5].getAbsolutePath(), new Gson().fromJson(extras.getStringExtra("FrameCategory"), LocalFile.class).path);
        assertEquals(5, showing());

        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        assertEquals(1f, scale(photo), 0.001f);
        // The fingers start 60 px apart on each axis and end 260 px apart; the zoom must then
        // exceed 1.5.
        pinch(photo, 60, 260);
        assertTrue(scale(photo) > 1.5f);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        // Only the horizontal scale is read from the nine matrix values.
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the middle of the picture, fromSpan px apart on each axis, moving apart to toSpan. */
    private static void pinch(ImageView view, int fromSpan, int toSpan) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Every event of the gesture shares this down time; touch() stamps each with its own event
        // time.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1));
        // Pointer index 1 is shifted into the action's index bits so the view knows the second
        // finger went down.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2));
        // Spans 60, 80, ..., 260 give eleven move events.
        for (int span = fromSpan; span <= toSpan; span += 20) {
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, cx, cy, span, 2));
        }
        // The second finger lifts at the final span, then the first finger ends the gesture alone.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, cx, cy, toSpan, 1));
    }

    private static MotionEvent touch(long down, int action, float cx, float cy, int span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits span/2 up and left of the centre and pointer 1 span/2 down and right,
            // so their distance is span·√2: about 85 px at 60 and 368 px at 260. With one finger
            // only pointer 0 exists.
            coords[i].x = cx + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = cy + (i == 0 ? -span / 2f : span / 2f);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come meta state, button state, x and y precision, device id and edge
        // flags, then the touchscreen source and flags.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void nextAndPreviousStepThroughTheSameListAsMyWorks() throws Exception {
        openViewerFromMyWorks(8, 2);
        assertEquals(5, showing());
        // Next steps toward older pictures, from index 2 (picture 5) to index 3 (picture 4).
        tap(R.id.frm_next);
        assertEquals(4, showing());
        tap(R.id.frm_previous);
        tap(R.id.frm_previous);
        // Two previous steps go back past the start to index 1, picture 6.
        assertEquals(6, showing());
        // The first previous reaches index 0, picture 7; the second leaves it there rather than
        // wrapping to picture 0, and tap's check shows the button stays enabled.
        tap(R.id.frm_previous);
        tap(R.id.frm_previous);
        assertEquals(7, showing());
    }

    @Test
    public void shareSendsTheFileThroughAReadableContentUri() throws Exception {
        // Three pictures are listed 2, 1, 0, so slot 1 is picture 1.
        openViewerFromMyWorks(3, 1);
        assertEquals(1, showing());
        tap(R.id.frmShare);

        ShadowActivity.IntentForResult share = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((share.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.cai.teeth.braces.photo.provider", uri.getAuthority());
        // Reading through the app's own provider must give back the saved file's bytes unchanged.
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(files[1].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteRemovesTheFileAndItsMediaEntryThenShowsTheNextPicture() throws Exception {
        // Slot 0 of three is the newest, picture 2.
        openViewerFromMyWorks(3, 0);
        assertEquals(2, showing());
        // Tapping frmDownload deletes the shown picture, as the assertions below check.
        tap(R.id.frmDownload);

        assertFalse(files[2].exists());
        // The deleted media Uri is the one AnsweringScanner answers for the file's path.
        assertTrue(shadowOf(viewer.getContentResolver()).getDeletedUris().contains(mediaUri(files[2].getAbsolutePath())));
        // After the delete the viewer moves on to the next older picture, 1.
        assertEquals(1, showing());
    }

    @Test
    public void deletingInTheMiddleShowsTheNextAtTheEndThePreviousAndTheLastGoesBackToTheList() throws Exception {
        // Slot 1 of three is picture 1, between 2 and 0.
        openViewerFromMyWorks(3, 1);
        assertEquals(1, showing());
        tap(R.id.frmDownload);
        // An older picture is left, so the viewer moves on to it.
        assertEquals(0, showing());
        tap(R.id.frmDownload);
        // Picture 0 was last in the list, so the viewer falls back to the previous one, 2.
        assertEquals(2, showing());
        tap(R.id.frmDownload);
        // Deleting the only remaining picture finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void setAsWallpaperOffersTheAttachDataChooserForTheScannedPicture() throws Exception {
        // Slot 2 of three is the oldest, picture 0.
        openViewerFromMyWorks(3, 2);
        assertEquals(0, showing());
        tap(R.id.frmSetAsWallpaper);

        // The chooser is started without a result, so it comes from the plain started queue.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The data is the media Uri the scanner shadow gave for the file, not a file or provider
        // Uri.
        assertEquals(mediaUri(files[0].getAbsolutePath()), setAs.getData());
        assertEquals("image/*", setAs.getType());
    }

    @Test
    public void openedWithAStartIndexAloneItShowsThatPicture() throws Exception {
        files = MyWorksJobsTest.save(3);
        // There is no FrameCategory extra, so start alone picks the picture: index 1 of the
        // newest-first list 2, 1, 0 is picture 1.
        Intent intent = new Intent(AppTestSupport.app(), ImageViewsActivity.class).putExtra("start", "1").putExtra("total", "3");
        viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        assertEquals(1, showing());
    }

    @Test
    public void aPictureThatCannotBeLoadedShowsTheFailureMessage() throws Exception {
        LocalFile gone = new LocalFile();
        // The path is never written, so loading it fails.
        gone.path = new File(AppTestSupport.app().getFilesDir(), "gone.jpg").getAbsolutePath();
        Intent intent = new Intent(AppTestSupport.app(), ImageViewsActivity.class)
                .putExtra("start", "0").putExtra("total", "1").putExtra("FrameCategory", new Gson().toJson(gone));
        viewer = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get();
        // Gives the failed load a second to post its alert.
        AppTestSupport.run(1000);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(viewer.getString(R.string.Fail_to_load_image),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
