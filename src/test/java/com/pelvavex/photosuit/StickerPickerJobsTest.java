/*
 * Drives the two sticker pickers, StickerActivityNew and BoysAbsStickerActivity, in Robolectric
 * against a sticker tree rebuilt from the bundled frames.zip before each test and a stub download
 * server. Each test opens a picker with the picture path, then reads category labels by scrolling
 * every row into view and compares the centre pixel of each grid sticker or thumbnail with the
 * centre pixel of the matching file on storage. Image loads and downloads finish on other threads,
 * so most checks go through eventually, which retries while the main looper runs. Downloads change
 * storage, so setUp wipes and unpacks it again for every test, and tearDown stops that test's
 * server.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AdIdKeys;
import app.sticker.adapter.GridStickerAdapter;
import app.sticker.adapter.StickerAdapter;

import com.cai.teeth.braces.photo.R;
import com.sun.net.httpserver.HttpServer;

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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.StubServer;

/** The two sticker pickers: categories from storage, paging, opening the editor, and packs from the server. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerJobsTest {
    /**
     * Root of the first picker's categories; each numbered subfolder such as 01_braces is one
     * category, and the names below are appended to this path, so it ends with a slash.
     */
    private static final String STICKERS = AdIdKeys.BASE_PATH + "stickers/";
    /**
     * Root of the boys picker's categories, under a different base path from STICKERS, so a pack
     * downloaded by one picker does not show up in the other.
     */
    private static final String BOYS = AdIdKeys.storagePath + "boys_sticker/";

    /**
     * Absolute path handed to each picker as its FILEPATH extra; the edit test expects the same
     * string back on the editor intent.
     */
    private String picture;
    /**
     * The per-test stub server that serves the packs; one test stops it before any download so the
     * request has nothing to reach.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture().getAbsolutePath();
        // Unpacked last, after the server and picture exist, so every test starts from two
        // categories per picker whatever earlier tests downloaded.
        unpackBundledStickers();
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server from setUp, so this one has to be stopped here.
        server.stop();
    }

    /** As DashActivity's first start does: assets/frames/frames.zip unpacked into STORAGE_DIR. */
    private static void unpackBundledStickers() throws Exception {
        File root = new File(AdIdKeys.STORAGE_DIR);
        // The whole root goes first; otherwise folders left by an earlier test's download, such as
        // 03_party, would appear as extra categories.
        AppTestSupport.delete(root);
        try (ZipInputStream zip = new ZipInputStream(AppTestSupport.app().getAssets().open("frames/frames.zip"))) {
            // getNextEntry returns null after the last entry, which ends the loop; each entry name
            // is a path relative to the storage root.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName());
                // Directory entries only create folders and carry no bytes to copy.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent is created here as well because a file entry can arrive before, or
                // without, an entry for its folder.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream stops reading at the end of the current entry, so transferTo
                    // copies just this file's bytes.
                    zip.transferTo(out);
                }
            }
        }
    }

    /** The picker as the editor starts it, with the editor's picture. */
    private <T extends Activity> ActivityController<T> open(Class<T> picker) throws Exception {
        Intent intent = new Intent(AppTestSupport.app(), picker).putExtra(AdIdKeys.FILEPATH, picture);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // lists are laid out and bound.
        ActivityController<T> controller = Robolectric.buildActivity(picker, intent).setup();
        // Gives the first category load and the first binds time to post their results before the
        // test asserts anything.
        AppTestSupport.run(1000);
        return controller;
    }

    private static RecyclerView categories(Activity activity) {
        return activity.findViewById(R.id.rvCat);
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rv_grid_sticker);
    }

    /** The category row at a position, scrolled into view as a person would. */
    private static View row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = categories(activity);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to first and the looper run so the scroll's layout happens.
        list.scrollToPosition(position);
        AppTestSupport.run(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> labels(Activity activity) throws InterruptedException {
        List<String> labels = new ArrayList<>();
        // The item count includes the trailing More entry whenever the picker shows it, so labels
        // returns it too.
        for (int i = 0; i < categories(activity).getAdapter().getItemCount(); i++) {
            labels.add(((TextView) row(activity, i).findViewById(R.id.sticker_txt_category_1)).getText().toString());
        }
        // Back to the top so later row and thumbnail lookups start from the same scroll position
        // as before the call.
        categories(activity).scrollToPosition(0);
        AppTestSupport.run(300);
        return labels;
    }

    /** The colour in the middle of what an image view shows (the placeholder stickers are one colour there). */
    private static int centre(ImageView view) {
        // Assumes the loader has set a BitmapDrawable; until then the cast or getBitmap fails,
        // which eventually treats as not ready yet.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the exact middle: a 100x80 bitmap is read at (50, 40).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centre(String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colours of the stickers the grid shows. */
    private static List<Integer> gridColours(Activity activity) {
        RecyclerView grid = grid(activity);
        List<Integer> colours = new ArrayList<>();
        // Only attached children are read, in layout order, so the result lines up with file lists
        // given in grid order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            colours.add(centre((ImageView) grid.getChildAt(i).findViewById(R.id.image01)));
        }
        return colours;
    }

    private static List<Integer> colours(String folder, String... names) {
        List<Integer> colours = new ArrayList<>();
        for (String name : names) {
            colours.add(centre(folder + name));
        }
        return colours;
    }

    /**
     * Lets the checks be lambdas that throw checked exceptions, which Runnable does not allow.
     */
    private interface Check {
        void run() throws Exception;
    }

    /**
     * Runs the main looper until the check passes (images and downloads finish on other threads), at most about
     * 10 s. The lists clear the image loader's disk cache at every bind while other rows still load, which now and
     * then leaves a row blank; now and then the lists are bound again, as scrolling them away and back would.
     */
    private static void eventually(Activity activity, Check check) throws Exception {
        // Counts tries from 1; the failure of the 50th try is rethrown, so the test reports the
        // last real mismatch.
        for (int i = 1; ; i++) {
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                if (i == 50) {
                    throw e;
                }
                // Every fifth failed try binds both lists again; a null activity skips this, for
                // checks that wait on the activity instance itself.
                if (activity != null && i % 5 == 0) {
                    grid(activity).getAdapter().notifyDataSetChanged();
                    categories(activity).getAdapter().notifyDataSetChanged();
                }
                // The sleep gives the loader and download threads real time; run then delivers
                // what they posted to the main looper.
                Thread.sleep(160);
                AppTestSupport.run(200);
            }
        }
    }

    private static int thumbColour(Activity activity, int position) throws Exception {
        return centre((ImageView) row(activity, position).findViewById(R.id.sticker_img_category));
    }

    private static void tap(View view) throws InterruptedException {
        // The looper is run after the click so work the click handler posts has happened before
        // the next assertion.
        view.performClick();
        AppTestSupport.run(1000);
    }

    /** Time enough for a download that goes on to finish (a pack comes in well under a second here). */
    private static void waitForTheServer() throws InterruptedException {
        // Real time first for the server thread, then looper time so the picker handles the
        // outcome on the main thread.
        Thread.sleep(1500);
        AppTestSupport.run(2000);
    }

    /** Taps the trailing "More" entry and answers "Now" in the download dialog; returns the size line. */
    private static String moreThenNow(Activity activity) throws InterruptedException {
        // The last row is More only while the picker offers a download, so callers use this only
        // in that state.
        tap(row(activity, categories(activity).getAdapter().getItemCount() - 1));
        // The latest dialog after tapping More is the download dialog; its size line is read
        // before Now replaces it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String size = ((TextView) dialog.findViewById(R.id.txt_msg_mb)).getText().toString();
        // After Now the latest dialog is the progress dialog, which callers fetch next.
        dialog.findViewById(R.id.txt_now).performClick();
        return size;
    }

    private static String sizeLine() {
        // The size text the download dialog should show for the stub pack: 0.0 MB followed by the
        // app's own sub message.
        return "0.0 MB " + AppTestSupport.app().getString(R.string.download_sub_mb_msg);
    }

    private static List<Integer> braces() {
        // Listed in grid order, four stickers; metal and ceramic below have three each.
        return colours(STICKERS + "01_braces/", "braces_a.data", "braces_b.data", "braces_c.data", "braces_d.data");
    }

    private static List<Integer> smile() {
        return colours(STICKERS + "02_smile/", "smile_a.data", "smile_b.data", "smile_c.data", "smile_d.data");
    }

    private static List<Integer> metal() {
        return colours(BOYS + "01_metal/", "metal_a.data", "metal_b.data", "metal_c.data");
    }

    private static List<Integer> ceramic() {
        return colours(BOYS + "02_ceramic/", "ceramic_a.data", "ceramic_b.data", "ceramic_c.data");
    }

    @Test
    public void bothPickersListTheCategoriesOnStorageWithThumbnailsAndTheFirstCategorysStickers() throws Exception {
        StickerActivityNew stickers = open(StickerActivityNew.class).get();
        assertEquals(Arrays.asList("Braces", "Smile", "More"), labels(stickers));
        // Thumbnails are checked one row at a time, each scrolled into view by thumbColour.
        eventually(stickers, () -> assertEquals(centre(STICKERS + "01_braces/braces_thumb.data"), thumbColour(stickers, 0)));
        eventually(stickers, () -> assertEquals(centre(STICKERS + "02_smile/smile_thumb.data"), thumbColour(stickers, 1)));
        eventually(stickers, () -> assertEquals(braces(), gridColours(stickers)));

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        assertEquals(Arrays.asList("Metal", "Ceramic", "More"), labels(boys));
        // Only the second boys thumbnail is compared; the grid check below covers the first
        // category.
        eventually(boys, () -> assertEquals(centre(BOYS + "02_ceramic/ceramic_thumb.data"), thumbColour(boys, 1)));
        eventually(boys, () -> assertEquals(metal(), gridColours(boys)));
    }

    @Test
    public void nextAndPreviousChangeTheCategoryInBothPickers() throws Exception {
        StickerActivityNew stickers = open(StickerActivityNew.class).get();
        // Next moves the selection from Braces to Smile; the selected row shows its back image, so
        // it appears on row 1 and goes again on previous.
        tap(stickers.findViewById(R.id.sticker_img_next));
        eventually(stickers, () -> assertEquals(smile(), gridColours(stickers)));
        assertEquals(View.VISIBLE, row(stickers, 1).findViewById(R.id.sticker_img_category_back).getVisibility());
        tap(stickers.findViewById(R.id.sticker_img_previous));
        eventually(stickers, () -> assertEquals(braces(), gridColours(stickers)));
        assertEquals(View.GONE, row(stickers, 1).findViewById(R.id.sticker_img_category_back).getVisibility());

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        tap(boys.findViewById(R.id.sticker_img_next));
        eventually(boys, () -> assertEquals(ceramic(), gridColours(boys)));
        tap(boys.findViewById(R.id.sticker_img_previous));
        eventually(boys, () -> assertEquals(metal(), gridColours(boys)));
    }

    @Test
    public void aStickerTappedInEitherPickerOpensTheStickerEditorWithItAndThePicture() throws Exception {
        StickerActivityNew stickers = open(StickerActivityNew.class).get();
        // Child 1 is the second sticker of Braces, braces_b, which is the path expected in the
        // intent below.
        tap(grid(stickers).getChildAt(1));
        ShadowActivity.IntentForResult edit = shadowOf(stickers).getNextStartedActivityForResult();
        assertEquals(StickerEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(555, edit.requestCode);
        assertEquals("file://" + new File(STICKERS + "01_braces/braces_b.data").getAbsolutePath(),
                edit.intent.getStringExtra("sticker_path"));
        // The first picker passes the picture under EXTRA_IMAGE_PATH; the boys picker uses
        // imagePathKey instead, as checked further down.
        assertEquals(picture, edit.intent.getStringExtra(AdIdKeys.EXTRA_IMAGE_PATH));
        // Each picker finishes itself once the editor is started.
        assertTrue(stickers.isFinishing());

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        tap(boys.findViewById(R.id.sticker_img_next));
        // After next, child 2 is the third Ceramic sticker, ceramic_c.
        tap(grid(boys).getChildAt(2));
        edit = shadowOf(boys).getNextStartedActivityForResult();
        assertEquals(StickerEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("file://" + new File(BOYS + "02_ceramic/ceramic_c.data").getAbsolutePath(),
                edit.intent.getStringExtra("sticker_path"));
        assertEquals(picture, edit.intent.getStringExtra(AdIdKeys.imagePathKey));
        assertTrue(boys.isFinishing());
    }

    @Test
    public void stickerPickerDownloadsAPackFromTheServerIntoNewCategories() throws Exception {
        ActivityController<StickerActivityNew> controller = open(StickerActivityNew.class);
        StickerActivityNew before = controller.get();
        assertEquals(sizeLine(), moreThenNow(before));
        // The progress dialog that Now opened; it must still be up while the pack downloads.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A finished pack makes the picker recreate itself, so the controller returns a new
        // instance; no activity is passed because the old one's lists no longer matter.
        eventually(null, () -> assertNotSame(before, controller.get()));
        assertEquals("100 %", ((TextView) progress.findViewById(R.id.txt_progress)).getText().toString());
        assertFalse(progress.isShowing());
        // The pack's zip is removed once its folders are unpacked.
        assertFalse(new File(STICKERS + "sticker_pack_1.zip").exists());

        StickerActivityNew after = controller.get();
        AppTestSupport.run(1000);
        // The new categories go in before More, which stays because this picker has further packs.
        assertEquals(Arrays.asList("Braces", "Smile", "Party", "Hearts", "More"), labels(after));
        eventually(after, () -> assertEquals(centre(STICKERS + "03_party/party_thumb.data"), thumbColour(after, 2)));
        tap(row(after, 2));
        eventually(after, () -> assertEquals(colours(STICKERS + "03_party/", "party_1.data", "party_2.data", "party_3.data",
                "party_4.data"), gridColours(after)));
    }

    @Test
    public void boysPickerDownloadsItsPackFromTheServerIntoNewCategories() throws Exception {
        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        assertEquals(sizeLine(), moreThenNow(boys));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The boys picker does not recreate in place: it finishes and starts itself again.
        eventually(null, () -> assertTrue(boys.isFinishing()));
        assertEquals("100 %", ((TextView) progress.findViewById(R.id.txt_progress)).getText().toString());
        assertFalse(progress.isShowing());
        assertFalse(new File(BOYS + "boys_sticker.zip").exists());

        // It starts itself again with the same intent: the pack is on storage and "More" is gone.
        Intent again = shadowOf(boys).getNextStartedActivity();
        assertEquals(BoysAbsStickerActivity.class.getName(), again.getComponent().getClassName());
        // Robolectric only records the started intent, so the restarted picker is built here from
        // that intent.
        BoysAbsStickerActivity after = Robolectric.buildActivity(BoysAbsStickerActivity.class, again).setup().get();
        AppTestSupport.run(1000);
        // No More row now: the boys picker offers a single pack.
        assertEquals(Arrays.asList("Metal", "Ceramic", "Gold", "Rainbow"), labels(after));
        tap(row(after, 3));
        eventually(after, () -> assertEquals(colours(BOYS + "04_rainbow/", "rainbow_1.data", "rainbow_2.data",
                "rainbow_3.data", "rainbow_4.data"), gridColours(after)));
    }

    @Test
    public void closingTheDownloadDialogCancelsTheDownloadInBothPickers() throws Exception {
        ActivityController<StickerActivityNew> controller = open(StickerActivityNew.class);
        StickerActivityNew stickers = controller.get();
        moreThenNow(stickers);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.imgClose).performClick();
        assertFalse(progress.isShowing());
        waitForTheServer();
        // The same instance and no 03_party folder show the cancelled download neither recreated
        // the picker nor wrote to storage.
        assertSame(stickers, controller.get());
        assertFalse(new File(STICKERS + "03_party").exists());
        assertEquals(Arrays.asList("Braces", "Smile", "More"), labels(stickers));

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        moreThenNow(boys);
        progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.imgClose).performClick();
        assertFalse(progress.isShowing());
        waitForTheServer();
        // Not finishing means the boys picker did not restart itself, and no 03_gold folder was
        // written.
        assertFalse(boys.isFinishing());
        assertFalse(new File(BOYS + "03_gold").exists());
    }

    // The rules the jobs rest on.

    @Test
    public void stickerPickerOffersItsPacksInTurnAndDropsMoreAfterTheLast() throws Exception {
        ActivityController<StickerActivityNew> controller = open(StickerActivityNew.class);
        StickerActivityNew first = controller.get();
        moreThenNow(first);
        eventually(null, () -> assertNotSame(first, controller.get()));
        StickerActivityNew second = controller.get();
        // Lets the recreated picker bind its lists before More is tapped a second time.
        AppTestSupport.run(1000);
        moreThenNow(second);
        eventually(null, () -> assertNotSame(second, controller.get()));
        AppTestSupport.run(1000);
        // The first pack adds Party and Hearts, the second Stars and Shapes, and after it More is
        // gone.
        assertEquals(Arrays.asList("Braces", "Smile", "Party", "Hearts", "Stars", "Shapes"), labels(controller.get()));

        // Reopened later, it still offers nothing more.
        assertEquals(Arrays.asList("Braces", "Smile", "Party", "Hearts", "Stars", "Shapes"),
                labels(open(StickerActivityNew.class).get()));
    }

    @Test
    public void nextStopsBeforeMoreAndPreviousAtTheFirstCategory() throws Exception {
        StickerActivityNew stickers = open(StickerActivityNew.class).get();
        // Previous on the first category leaves Braces; two taps of next from Braces stop at Smile
        // and never reach More.
        tap(stickers.findViewById(R.id.sticker_img_previous));
        eventually(stickers, () -> assertEquals(braces(), gridColours(stickers)));
        tap(stickers.findViewById(R.id.sticker_img_next));
        tap(stickers.findViewById(R.id.sticker_img_next));
        eventually(stickers, () -> assertEquals(smile(), gridColours(stickers)));

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        tap(boys.findViewById(R.id.sticker_img_previous));
        eventually(boys, () -> assertEquals(metal(), gridColours(boys)));
        tap(boys.findViewById(R.id.sticker_img_next));
        tap(boys.findViewById(R.id.sticker_img_next));
        eventually(boys, () -> assertEquals(ceramic(), gridColours(boys)));
        // No dialog was opened, so next never selected More.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNothingUnpackedBothPickersOfferOnlyMoreAndItsDownload() throws Exception {
        // With the root gone both pickers find no category folders.
        AppTestSupport.delete(new File(AdIdKeys.STORAGE_DIR));
        ActivityController<StickerActivityNew> controller = open(StickerActivityNew.class);
        StickerActivityNew stickers = controller.get();
        // A longer run, since the empty storage case is given extra time before its labels are
        // read.
        AppTestSupport.run(3000);
        assertEquals(Arrays.asList("More"), labels(stickers));
        moreThenNow(stickers);
        eventually(null, () -> assertNotSame(stickers, controller.get()));
        AppTestSupport.run(1000);
        // After the download only the pack's categories are listed, followed by More for the next
        // pack.
        assertEquals(Arrays.asList("Party", "Hearts", "More"), labels(controller.get()));

        // The boys picker still shows only More, since the first picker's pack went under
        // STICKERS.
        assertEquals(Arrays.asList("More"), labels(open(BoysAbsStickerActivity.class).get()));
    }

    @Test
    public void offlineTheDownloadDialogHasNoSizeAndNowAnswersWithTheConnectionDialog() throws Exception {
        // No active network info makes the pickers treat the device as offline.
        shadowOf((ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        for (Class<? extends Activity> picker : Arrays.asList(StickerActivityNew.class, BoysAbsStickerActivity.class)) {
            Activity activity = open(picker).get();
            // With the unpacked storage both pickers list two categories, so row 2 is More.
            tap(row(activity, 2));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Offline the download dialog hides its size line.
            assertEquals(View.GONE, dialog.findViewById(R.id.txt_msg_mb).getVisibility());
            dialog.findViewById(R.id.txt_now).performClick();
            AppTestSupport.run(500);
            ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(AppTestSupport.app().getString(R.string.connection_title), alert.getTitle().toString());
            assertEquals(AppTestSupport.app().getString(R.string.connection_not_available), alert.getMessage().toString());
            assertFalse(activity.isFinishing());
        }
        // Neither picker wrote anything: each root still lists the two entries from unpacking.
        assertEquals(2, new File(STICKERS).list().length);
        assertEquals(2, new File(BOYS).list().length);
    }

    @Test
    public void aDownloadThatFailsClosesTheDialogAndLeavesBothPickersAsTheyWere() throws Exception {
        // Stopped before the picker opens, so the download request cannot reach the server.
        server.stop();
        ActivityController<StickerActivityNew> controller = open(StickerActivityNew.class);
        StickerActivityNew stickers = controller.get();
        moreThenNow(stickers);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForTheServer();
        // A failed download hides the progress dialog and leaves the instance in place instead of
        // recreating it.
        assertFalse(progress.isShowing());
        assertSame(stickers, controller.get());
        assertEquals(Arrays.asList("Braces", "Smile", "More"), labels(stickers));

        BoysAbsStickerActivity boys = open(BoysAbsStickerActivity.class).get();
        moreThenNow(boys);
        progress = ShadowDialog.getLatestDialog();
        waitForTheServer();
        assertFalse(progress.isShowing());
        assertFalse(boys.isFinishing());
        // A freshly opened boys picker lists the same rows, so nothing reached storage.
        assertEquals(Arrays.asList("Metal", "Ceramic", "More"), labels(open(BoysAbsStickerActivity.class).get()));
    }

    /** Binds the list's rows at once, as its next layout pass would; their images start loading. */
    private static void layOut(RecyclerView list) {
        // Measuring with EXACTLY at the current size and laying out at the current bounds makes
        // the list bind pending adapter changes now instead of on the next frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    @Test
    public void theListsShowEachRowsOwnImageWhenTheirDataChangesWhileImagesLoad() throws Exception {
        StickerActivityNew stickers = open(StickerActivityNew.class).get();
        GridStickerAdapter adapter = (GridStickerAdapter) grid(stickers).getAdapter();
        String bracesA = "file://" + new File(STICKERS + "01_braces/braces_a.data").getAbsolutePath();

        // A load that fails after the list shrank below its row.
        adapter.setData(new ArrayList<>(Arrays.asList(bracesA, "file://" + STICKERS + "missing.data")));
        // Both rows are bound, so the second one's load starts and fails on a file that is not
        // there.
        layOut(grid(stickers));
        // The list shrinks to one row before that failure comes back, so the failure arrives for a
        // position the list no longer has.
        adapter.setData(new ArrayList<>(Collections.singletonList(bracesA)));
        AppTestSupport.run(1000);

        // A load that ends after its row went on to show another sticker.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 on the loopback address lets the system pick a free port.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            byte[] png = Files.readAllBytes(Paths.get(STICKERS + "01_braces/braces_a.data"));
            try {
                // The answer is held on the latch, so the load stays pending while the row moves
                // on to other data.
                release.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted it returns without answering.
                return;
            }
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        slow.start();
        // One row pointing at the slow server; layOut below binds it and starts the held load.
        adapter.setData(new ArrayList<>(Collections.singletonList("http://127.0.0.1:" + slow.getAddress().getPort() + "/late.png")));
        layOut(grid(stickers));
        // Next swaps the grid to the Smile stickers while the held load is still pending.
        tap(stickers.findViewById(R.id.sticker_img_next));
        eventually(stickers, () -> assertEquals(smile(), gridColours(stickers)));
        // Released only once Smile is on screen, so the late image arrives after its row shows
        // another sticker.
        release.countDown();
        waitForTheServer();
        // The row must still show Smile rather than the late braces_a image.
        assertEquals(smile(), gridColours(stickers));
        // stop(0) closes the server without waiting for open exchanges.
        slow.stop(0);

        // The category list handed in again keeps its thumbnails.
        StickerAdapter rows = (StickerAdapter) categories(stickers).getAdapter();
        // The activity's own thumbPaths list is handed back in together with a copy of the current
        // labels.
        rows.setData(stickers.thumbPaths, new ArrayList<>(labels(stickers)));
        // Handing the same list in again leaves it at its three entries, so row 1 still has its
        // thumbnail path.
        assertEquals(3, stickers.thumbPaths.size());
        eventually(stickers, () -> assertEquals(centre(STICKERS + "02_smile/smile_thumb.data"), thumbColour(stickers, 1)));
    }
}
