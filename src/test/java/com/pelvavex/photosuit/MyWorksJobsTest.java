/*
 * Exercises MyWorksActivity: paging saved pictures newest first, and the empty state's pick dialog
 * leading to DashActivity from gallery or camera. It also covers the alerts when a pick fails and
 * the return from the viewer. Its static helpers save, shown, settle and openMyWorks also serve
 * ImageViewerJobsTest. save and shown share COLORS, so a picture's number is its colour's index
 * and a view's picture is told by its centre pixel. Each saved picture is a minute newer than the
 * one before, so the newest-first order is the reverse of the numbers.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.cai.teeth.braces.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.util.AdUtils;
import app.model.LocalFile;
import server.StubServer;

/** My Works: the saved pictures six to a page, newest first; the empty state and its pick. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksJobsTest {
    /**
     * Eight colours, so save handles at most eight pictures. Each pair differs by at least 127 in
     * some channel (orange and yellow by 127 in green), so the ±15 match in shown fits at most
     * one.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
            Color.rgb(255, 128, 0), Color.WHITE};
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private StubServer server;
    private File[] files;
    /**
     * Kept so a test can tap another row of the same dialog after the first pick.
     */
    private Dialog pickDialog;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves pictures 0..count-1 as the editor does, each one solid colour, each a minute newer than the one before.
     * They are smaller than the image views: Robolectric's Bitmap.createBitmap with a scaling matrix (which the
     * image loader uses to shrink a larger picture) gives transparent pixels.
     */
    static File[] save(int count) {
        File[] saved = new File[count];
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            saved[i] = new File(AdUtils.saveImageToGallery(AppTestSupport.app(), bitmap, "work" + i, 100, "jpg"));
            // Picture 3 gets the base plus 180000 ms; these rising times give My Works its order.
            saved[i].setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        return saved;
    }

    /** Which saved picture (its number) the image view shows, told by its colour; -1 for none. */
    static int shown(ImageView view) {
        // No drawable, or a drawable that is not a bitmap, counts as nothing shown.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        if (bitmap == null) {
            return -1;
        }
        // Only the centre pixel is compared.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int i = 0; i < COLORS.length; i++) {
            // Each channel must be within 15 of the colour, which absorbs small JPEG shifts: a
            // pixel of (250, 3, 2) is picture 0. The first matching index is returned.
            if (Math.abs(Color.red(pixel) - Color.red(COLORS[i])) < 16 && Math.abs(Color.green(pixel) - Color.green(COLORS[i])) < 16
                    && Math.abs(Color.blue(pixel) - Color.blue(COLORS[i])) < 16) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper until each given image view that has a picture tagged shows it (at most 10 s). */
    static void settle(Activity activity, int... ids) throws Exception {
        for (int waited = 0; waited < 10_000; waited += 100) {
            boolean loaded = true;
            for (int id : ids) {
                ImageView view = activity.findViewById(id);
                // An empty slot has no tag and counts as loaded; a tagged slot counts once its
                // colour is recognised.
                loaded &= view.getTag() == null || shown(view) >= 0;
            }
            if (loaded) {
                return;
            }
            // If the slots never load, the loop ends after 100 rounds and returns silently; the
            // caller's assertions then fail.
            AppTestSupport.run(100);
        }
    }

    static MyWorksActivity openMyWorks() throws Exception {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // Gives the list a second of looper time to load before the first check.
        AppTestSupport.run(1000);
        return works;
    }

    /** The pictures the six slots show, by number, after checking each slot's tag names the file shown. */
    private List<Integer> page(Activity works) throws Exception {
        settle(works, SLOTS);
        List<Integer> page = new ArrayList<>();
        for (int id : SLOTS) {
            ImageView slot = works.findViewById(id);
            LocalFile tag = (LocalFile) slot.getTag();
            if (tag == null) {
                // An empty slot is reported as -1.
                page.add(-1);
            } else {
                // The tag's path must be the file of the colour shown, so tag and image name the
                // same picture; files must be set before calling.
                assertEquals(files[shown(slot)].getAbsolutePath(), tag.path);
                page.add(shown(slot));
            }
        }
        return page;
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Half a second for the click's work to post back.
        AppTestSupport.run(500);
    }

    @Test
    public void theSavedPicturesShowSixToAPageNewestFirstWithNextAndPrevious() throws Exception {
        files = save(8);
        MyWorksActivity works = openMyWorks();
        // With eight pictures the first page holds the six newest, 7 down to 2.
        assertEquals(List.of(7, 6, 5, 4, 3, 2), page(works));

        click(works, R.id.frm_next);
        assertEquals(List.of(1, 0, -1, -1, -1, -1), page(works));
        click(works, R.id.frm_next);
        // Next on the last page leaves it unchanged.
        assertEquals(List.of(1, 0, -1, -1, -1, -1), page(works));

        click(works, R.id.frm_previous);
        assertEquals(List.of(7, 6, 5, 4, 3, 2), page(works));
    }

    /** The pick dialog's row, then the gallery or camera result; returns the started editor's intent. */
    private Intent pickInDialog(MyWorksActivity works, int row, int requestCode, Intent result) throws Exception {
        // Opens the pick dialog, read below as the latest dialog.
        click(works, R.id.btn_letsStart);
        pickDialog = ShadowDialog.getLatestDialog();
        assertTrue(pickDialog.isShowing());
        pickDialog.findViewById(row).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        // Gallery requests carry no EXTRA_OUTPUT, so this only writes for the camera.
        writeCameraOutput(pick.intent);
        // The result is delivered against the same request intent that was started.
        shadowOf(works).receiveResult(pick.intent, Activity.RESULT_OK, result);
        AppTestSupport.run(200);
        ShadowActivity.IntentForResult editor = shadowOf(works).getNextStartedActivityForResult();
        // Null tells the caller no editor was started, as after a failed pick.
        if (editor == null) {
            return null;
        }
        assertEquals(9824, editor.requestCode);
        return editor.intent;
    }

    /** What the camera app does: writes its picture to the EXTRA_OUTPUT Uri it was handed. */
    private void writeCameraOutput(Intent intent) throws Exception {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (InputStream in = new FileInputStream(AppTestSupport.picture());
                 OutputStream out = AppTestSupport.app().getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
        }
    }

    @Test
    public void withNoPicturesTheEmptyStateLetsStartFromTheGalleryIntoTheEditor() throws Exception {
        MyWorksActivity works = openMyWorks();
        // With nothing saved, the no-media view is shown.
        assertEquals(View.VISIBLE, works.findViewById(R.id.ll_imgNoMedia).getVisibility());

        String picture = AppTestSupport.picture().getAbsolutePath();
        Intent editor = pickInDialog(works, R.id.ll_gallery, 292, new Intent().setData(Uri.fromFile(new File(picture))));
        assertEquals(DashActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture, editor.getStringExtra("image_uri"));
        // My Works finishes once it has handed the picture to the editor.
        assertTrue(works.isFinishing());
    }

    @Test
    public void theCameraRowTakesThePhotoIntoTheEditor() throws Exception {
        // Without this feature the camera row shows the camera_not_found alert instead, as the
        // failed-pick test shows.
        shadowOf(AppTestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MyWorksActivity works = openMyWorks();

        Intent editor = pickInDialog(works, R.id.ll_camera, 191, null);
        File photo = new File(editor.getStringExtra("image_uri"));
        // Matching the source picture's length shows the editor receives the file the camera
        // wrote.
        assertEquals(AppTestSupport.picture().length(), photo.length());
        assertTrue(works.isFinishing());
    }

    @Test
    public void theCameraPhotoReachesTheEditorAfterMyWorksIsRecreated() throws Exception {
        shadowOf(AppTestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<MyWorksActivity> controller = Robolectric.buildActivity(MyWorksActivity.class).setup();
        click(controller.get(), R.id.btn_letsStart);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera).performClick();
        writeCameraOutput(shadowOf(controller.get()).getNextStartedActivityForResult().intent);
        // The system recreates My Works while the camera app is in front.
        controller.recreate();
        // The old instance made the camera request, but the recreated one receives the result with
        // null data and must still start the editor.
        shadowOf(controller.get()).callOnActivityResult(191, Activity.RESULT_OK, null);
        AppTestSupport.run(200);
        assertEquals(9824, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aPickWithNoPictureBehindItShowsTheAlertAndStays() throws Exception {
        MyWorksActivity works = openMyWorks();
        // Never created, so the pick points at no file.
        File missing = new File(AppTestSupport.app().getFilesDir(), "gone.jpg");
        assertNull(pickInDialog(works, R.id.ll_gallery, 292, new Intent().setData(Uri.fromFile(missing))));
        assertAlert(works.getString(R.string.Picture_not_exist_in_memory_card));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The camera feature is not set in this test, so the camera row fails too.
        pickDialog.findViewById(R.id.ll_camera).performClick();
        assertAlert(works.getString(R.string.camera_not_found));
        // Neither failure closes the screen.
        assertFalse(works.isFinishing());
    }

    private static void assertAlert(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backFromTheViewerAfterDeletingTheLastPageTheListStepsBackAPage() throws Exception {
        files = save(7);
        MyWorksActivity works = openMyWorks();
        // With seven pictures the second page holds only picture 0.
        click(works, R.id.frm_next);
        assertEquals(List.of(0, -1, -1, -1, -1, -1), page(works));

        works.findViewById(R.id.image01).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(555, viewer.requestCode);
        // The file is deleted directly, before My Works hears back.
        assertTrue(files[0].delete()); // as the viewer's delete does
        // The viewer returns cancelled, yet My Works must reload its list.
        shadowOf(works).receiveResult(viewer.intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.run(500);
        // The second page is now empty, so the list steps back to the first page, 6 down to 1.
        assertEquals(List.of(6, 5, 4, 3, 2, 1), page(works));
    }
}
