/*
 * Drives DashActivity under Robolectric through its editing jobs: fitting the picture, colour
 * adjustments, effects, undo, redo and reset, saving and sharing, back handling, configuration
 * broadcasts, the sticker and text screens, and unpacking the bundled stickers. Each test writes
 * its own picture through AppTestSupport, opens the editor on it, then taps views and pumps the
 * main looper so background loaders can post back. The editor's history lives in the static lists
 * BaseAdActivity.imageArray and redoPaths, which outlive each activity and so are cleared in
 * setUp. Pictures are compared by coarse colour through near and alike, because JPEG and scaling
 * shift pixel values.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.filter.ColorFilterUtils;
import app.common.util.AdIdKeys;
import app.common.util.AdUtils;

import com.cai.teeth.braces.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import server.StubServer;

/** The editor's jobs, each run from DashActivity on a picture the test writes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DashJobsTest {
    /**
     * Started for each test; AppTestSupport.server writes its address into the app's url prefs.
     */
    private StubServer server;
    /**
     * Absolute path of the 400x300 red and blue JPEG, passed to the editor as the image_uri extra.
     */
    private String picture;
    /**
     * Set by open(); a second open() in one test replaces it with the new screen.
     */
    private DashActivity dash;

    @Before
    public void setUp() throws Exception {
        // Storage permissions, the Pictures folder and the GL version must be set before any
        // editor is built.
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture().getAbsolutePath();
        // These lists are static, so an earlier test's paths would otherwise sit in front of this
        // test's first state.
        BaseAdActivity.imageArray.clear();
        BaseAdActivity.redoPaths.clear();
    }

    @After
    public void tearDown() {
        // Each test starts its own server on a free port (start(0)), so this one is stopped here.
        server.stop();
    }

    @Test
    public void thePictureIsFittedToTheFrameAndIsTheFirstState() throws Exception {
        open();
        FrameLayout frame = dash.findViewById(R.id.layout_main_frame);
        int width = dash.findViewById(R.id.canvasView).getWidth();
        // 400x300 fitted to the full width keeps its 4:3 shape.
        assertEquals(width, frame.getWidth());
        // Worked example: a canvas 480 wide gives a 360 high frame; integer division truncates, so
        // 481 also gives 360.
        assertEquals(width * 3 / 4, frame.getHeight());
        assertEquals(1, BaseAdActivity.imageArray.size());
        // The first state is a file the editor wrote at the frame's size, not the 400x300 input.
        Bitmap first = BitmapFactory.decodeFile(BaseAdActivity.imageArray.get(0));
        assertEquals(frame.getWidth(), first.getWidth());
        assertEquals(frame.getHeight(), first.getHeight());
        // Sampling at a quarter and three quarters across the middle row lands well inside the red
        // and blue halves, away from the blurred seam.
        assertEquals(Color.RED, near(first.getPixel(first.getWidth() / 4, first.getHeight() / 2)));
        assertEquals(Color.BLUE, near(first.getPixel(3 * first.getWidth() / 4, first.getHeight() / 2)));
        assertShows(BaseAdActivity.imageArray.get(0));
    }

    @Test
    public void eachAdjustToolPutsItsColourFilterOnThePictureAndAnotherToolBakesItIn() throws Exception {
        open();
        tap(R.id.ll_img_add_photo);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_bottom_view_color).getVisibility());
        SeekBar bar = dash.findViewById(R.id.seekbar_adjust);
        ImageView main = dash.findViewById(R.id.img_main_background);
        // The panel opens on brightness.
        bar.setProgress(150);
        // The bar runs 0 to 200 with 100 as neutral, so 150 means brightness +50; below, 40 means
        // -60, 0 means -100, 200 means +100 and 125 means +25.
        assertMatrix(ColorFilterUtils.adjustBrightness(50), main.getColorFilter());
        // Kept to show that switching tools replaces the bitmap with one that has the filter baked
        // in.
        Bitmap before = shown();

        tap(R.id.ll_img_contrast);
        // The brightness is now in the picture: a new bitmap is shown and the bar starts again
        // at its centre with a neutral contrast filter.
        assertNotSame(before, shown());
        assertEquals(100, bar.getProgress());
        assertMatrix(ColorFilterUtils.adjustContrast(0), main.getColorFilter());
        bar.setProgress(40);
        assertMatrix(ColorFilterUtils.adjustContrast(-60), main.getColorFilter());

        tap(R.id.ll_img_saturation);
        bar.setProgress(0);
        assertMatrix(ColorFilterUtils.adjustSaturation(-100), main.getColorFilter());
        tap(R.id.ll_img_exposure);
        bar.setProgress(200);
        assertMatrix(ColorFilterUtils.adjustExposure(100), main.getColorFilter());
        tap(R.id.ll_img_hue);
        bar.setProgress(125);
        assertMatrix(ColorFilterUtils.adjustHue(25), main.getColorFilter());
        tap(R.id.ll_img_temp);
        // Temperature uses its own scale, 0 to 510 centred on 255, and the raw progress goes to
        // adjustTemperature, so 400 goes in as 400 rather than as an offset.
        assertEquals(510, bar.getMax());
        assertEquals(255, bar.getProgress());
        bar.setProgress(400);
        assertMatrix(ColorFilterUtils.adjustTemperature(400), main.getColorFilter());
    }

    @Test
    public void resetAdjustmentCentresTheBarAndTakesTheFilterOff() throws Exception {
        open();
        tap(R.id.ll_img_add_photo);
        SeekBar bar = dash.findViewById(R.id.seekbar_adjust);
        bar.setProgress(30);
        // Reset puts the bar back to 100 and removes the filter entirely rather than setting a
        // neutral matrix.
        tap(R.id.ll_reset_adjustment);
        assertEquals(100, bar.getProgress());
        assertNull(((ImageView) dash.findViewById(R.id.img_main_background)).getColorFilter());
    }

    @Test
    public void theEffectsAreListedAndTheFirstRestoresTheOriginal() throws Exception {
        open();
        tap(R.id.ll_img_effect);
        RecyclerView list = dash.findViewById(R.id.effects_layout);
        // The list is filled and laid out asynchronously; at least six attached children are
        // needed for the loop and for getChildAt(4).
        assertTrue(AppTestSupport.until(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 5));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.effects_hor).getVisibility());
        for (int i = 0; i < 5; i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.iv_main_gallery);
            // getCreatedFromResId ties each thumbnail to the drawable filter_i by resource id.
            assertEquals(drawable("filter_" + i), shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, selectedMark(list, 0));

        // Effect 4 runs GPUImage with lookup3; without OpenGL the failure is caught, the picture
        // stays and the spinner closes.
        list.getChildAt(4).performClick();
        // Gives the background effect job time to fail and post back before the spinner is
        // checked.
        AppTestSupport.run(1000);
        // The latest dialog here is the progress spinner that the effect job opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertShows(BaseAdActivity.imageArray.get(0));
        assertEquals(View.VISIBLE, selectedMark(list, 4));
        assertEquals(View.GONE, selectedMark(list, 0));

        // Over an effect's result (a plain picture here), the first item puts back the preview
        // taken from the last state.
        Bitmap effect = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ((ImageView) dash.findViewById(R.id.img_main_background)).setImageBitmap(effect);
        // The first item replaces the plain bitmap set above, which is what the wait below watches
        // for.
        list.getChildAt(0).performClick();
        assertTrue(AppTestSupport.until(() -> shown() != effect));
        assertShows(BaseAdActivity.imageArray.get(0));
        assertEquals(View.VISIBLE, selectedMark(list, 0));
        assertEquals(View.GONE, selectedMark(list, 4));
    }

    @Test
    public void undoRedoAndResetWalkTheStates() throws Exception {
        open();
        String first = BaseAdActivity.imageArray.get(0);
        // Each textResult call appends a state, so the history becomes first, green, yellow.
        String green = textResult(Color.GREEN);
        String yellow = textResult(Color.YELLOW);
        assertEquals(Arrays.asList(first, green, yellow), BaseAdActivity.imageArray);

        // Undo moves the last path onto redoPaths instead of dropping it, so redo can bring it
        // back.
        tap(R.id.ll_img_undo);
        assertEquals(Arrays.asList(first, green), BaseAdActivity.imageArray);
        assertEquals(Arrays.asList(yellow), BaseAdActivity.redoPaths);
        assertShows(green);

        tap(R.id.ll_img_redo);
        assertEquals(Arrays.asList(first, green, yellow), BaseAdActivity.imageArray);
        assertTrue(BaseAdActivity.redoPaths.isEmpty());
        assertShows(yellow);

        tap(R.id.ll_img_undo);
        assertShows(green);
        tap(R.id.ll_img_reset);
        // txt_save is the confirming button of the dialog titled Reset.
        dialog("Reset").findViewById(R.id.txt_save).performClick();
        AppTestSupport.run(1000);
        // Reset cuts the history back to the first state and empties redo, even though an undone
        // state was waiting there.
        assertEquals(Arrays.asList(first), BaseAdActivity.imageArray);
        assertTrue(BaseAdActivity.redoPaths.isEmpty());
        assertShows(first);
    }

    @Test
    public void anEditAfterAnUndoKeepsTheUndoneStateForRedo() throws Exception {
        open();
        // Closing the effects panel records the picture as a new state.
        tap(R.id.ll_img_effect);
        tap(R.id.ll_img_effect);
        // The first tap opened the panel and the second closed it, so the recorded state sits at
        // index 1.
        String undone = BaseAdActivity.imageArray.get(1);
        tap(R.id.ll_img_undo);
        tap(R.id.ll_img_effect);
        tap(R.id.ll_img_effect);
        // After undo and a new edit, the undone path is out of the history yet still on redo;
        // redoing it gives three distinct paths: first, the new state and the undone one.
        assertFalse(BaseAdActivity.imageArray.contains(undone));
        tap(R.id.ll_img_redo);
        assertEquals(3, new HashSet<>(BaseAdActivity.imageArray).size());
    }

    @Test
    public void savingWritesAJpegToThePictureFolderAndShowsThePreview() throws Exception {
        open();
        // save() returns the last history path, which is the file written to the Pictures folder.
        File saved = save();
        assertEquals(Arrays.asList(saved), Arrays.asList(pictureFolder().listFiles()));
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            in.read(head);
        }
        // FF D8 is the JPEG start-of-image marker, so this checks the content and not only the
        // name.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        FrameLayout frame = dash.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), jpeg.getWidth());
        assertEquals(frame.getHeight(), jpeg.getHeight());
        assertEquals(Color.RED, near(jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2)));
        assertEquals(Color.BLUE, near(jpeg.getPixel(3 * jpeg.getWidth() / 4, jpeg.getHeight() / 2)));

        ImageView preview = dash.findViewById(R.id.crop_photo);
        // The preview decodes asynchronously, so the test waits until its drawable is a bitmap.
        assertTrue(AppTestSupport.until(() -> preview.getDrawable() instanceof BitmapDrawable));
        assertEquals(jpeg.getWidth(), ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void thePreviewSharesGoesBackAndGoesHome() throws Exception {
        open();
        File saved = save();

        // On the preview this view starts an ACTION_SEND share of the saved file.
        tap(R.id.iv_close_dialog_ss);
        Intent share = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream must be a content URI under the package's .provider authority; device()
        // cleared FileProvider's cached roots so they match this test's folders.
        assertEquals(FileProvider.getUriForFile(dash, dash.getPackageName() + ".provider", saved),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(R.id.iv_back_dialog_ss);
        assertEquals(View.GONE, dash.findViewById(R.id.lnsaveshare).getVisibility());

        // A second save reopens the preview so its home button can be tried.
        save();
        tap(R.id.tvgoDash);
        // Going home starts SplashActivity and finishes the editor.
        assertEquals(SplashActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dash.isFinishing());
    }

    @Test
    public void backAsksToSaveAndSavesThePicture() throws Exception {
        open();
        // With no panel and no preview open, back asks Save changes?; confirming saves and
        // finishes once the file is written.
        dash.onBackPressed();
        AppTestSupport.run(300);
        dialog("Save changes?").findViewById(R.id.txt_save).performClick();
        assertTrue(AppTestSupport.until(dash::isFinishing));
        assertEquals(1, pictureFolder().listFiles().length);
    }

    @Test
    public void theConfigurationBroadcastShowsTheUpdateDialog() throws Exception {
        open();
        // An update whose current_app_version, 999, is above the app's own brings the update
        // dialog.
        send("{\"statuscode\":1,\"disabled_ad\":0,\"meta_values\":{\"is_update\":1,"
                + "\"current_app_version\":999,\"update_app_url\":\"market://details?id=x\"}}");
        assertEquals("A new version of this app is available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theStickerPickersOpenOnTheLastStateAndTheirStickerBecomesANewState() throws Exception {
        open();
        String first = BaseAdActivity.imageArray.get(0);
        tap(R.id.ll_img_emoji);
        // The picker is started for result with request code 333 and the last state's path as its
        // FILEPATH extra.
        assertStarted(StickerActivityNew.class, 333, first);

        // The sticker screen hands its picture back as StickerEditActivity does.
        String sticker = picture("sticker", Color.GREEN);
        // ACTION_DASH is a system broadcast carrying sticker_path; the run below lets the receiver
        // and the image load finish.
        dash.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", sticker));
        AppTestSupport.run(300);
        assertEquals(Arrays.asList(first, sticker), BaseAdActivity.imageArray);
        assertShows(sticker);

        tap(R.id.ll_img_emoji_tattoo);
        // The second picker opens on the new last state, the sticker, again with request code 333.
        assertStarted(BoysAbsStickerActivity.class, 333, sticker);
    }

    @Test
    public void theTextScreenOpensOnTheLastStateAndItsPictureBecomesANewState() throws Exception {
        open();
        String last = BaseAdActivity.imageArray.get(0);
        String text = textResult(Color.GREEN);
        assertEquals(Arrays.asList(last, text), BaseAdActivity.imageArray);
        assertShows(text);
    }

    @Test
    public void theFirstStartUnpacksTheBundledStickers() throws Exception {
        // The bundled stickers unpack here; deleting the folder makes this run look like a first
        // start.
        File frames = new File(AdIdKeys.STORAGE_DIR + "frames");
        AppTestSupport.delete(frames);
        open();
        // FRAME_FILE_TOTAL_COUNT is saved once unpacking ends, so waiting on it waits for the
        // background unzip.
        assertTrue(AppTestSupport.until(() -> AdUtils.getSavedInt(dash, "FRAME_FILE_TOTAL_COUNT", 0) > 0));
        for (String kind : new String[]{"stickers", "boys_sticker"}) {
            File[] categories = new File(frames, kind).listFiles(File::isDirectory);
            assertTrue(kind, categories.length > 0);
            for (File category : categories) {
                String[] thumbs = category.list((dir, name) -> name.endsWith("thumb.data"));
                String[] stickers = category.list((dir, name) -> name.endsWith(".data") && !name.endsWith("thumb.data"));
                // Every category needs exactly one thumb.data and at least one other .data
                // sticker.
                assertEquals(category.getName(), 1, thumbs.length);
                assertTrue(category.getName(), stickers.length > 0);
            }
        }
        // The zip copy is removed once its contents are unpacked.
        assertTrue(!new File(AdIdKeys.STORAGE_DIR + "frames.zip").exists());
    }

    @Test
    public void withoutAPictureTheEditorCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy.
        ActivityController<DashActivity> controller = Robolectric.buildActivity(DashActivity.class).create();
        // No image_uri extra is set here, so the editor has nothing to open.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void undoIsOffWhileOnlyTheFirstStateIsLeft() throws Exception {
        open();
        // With only one state, undo changes nothing and pushes nothing onto redo.
        tap(R.id.ll_img_undo);
        assertEquals(1, BaseAdActivity.imageArray.size());
        assertTrue(BaseAdActivity.redoPaths.isEmpty());
    }

    @Test
    public void saveWithAPanelOpenOnlyClosesItKeepingTheAdjustmentAsAState() throws Exception {
        open();
        tap(R.id.ll_img_add_photo);
        ((SeekBar) dash.findViewById(R.id.seekbar_adjust)).setProgress(150);
        // With the adjust panel open, save only closes it: the +50 brightness becomes state two
        // and no file is written, so listFiles is null for the folder that does not exist.
        tap(R.id.ll_img_save);
        assertEquals(View.GONE, dash.findViewById(R.id.ll_bottom_view_color).getVisibility());
        assertEquals(2, BaseAdActivity.imageArray.size());
        assertNull(pictureFolder().listFiles());
        assertEquals(View.GONE, dash.findViewById(R.id.lnsaveshare).getVisibility());
    }

    @Test
    public void backClosesAnOpenPanelBeforeAskingToSave() throws Exception {
        open();
        tap(R.id.ll_img_effect);
        // Back with the effects panel open only closes the panel: no save dialog and the editor
        // stays.
        dash.onBackPressed();
        AppTestSupport.run(500);
        assertEquals(View.GONE, dash.findViewById(R.id.effects_hor).getVisibility());
        assertNull(saveDialog());
        assertFalse(dash.isFinishing());
    }

    @Test
    public void afterASaveBackClosesThePreviewAndThenTheEditor() throws Exception {
        open();
        tap(R.id.ll_img_save);
        View preview = dash.findViewById(R.id.lnsaveshare);
        assertTrue(AppTestSupport.until(() -> preview.getVisibility() == View.VISIBLE));
        // The first back hides the preview; the second finishes the editor without a save prompt.
        dash.onBackPressed();
        AppTestSupport.run(500);
        assertEquals(View.GONE, preview.getVisibility());
        assertNull(saveDialog());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void statusThreeShowsTheServiceDialogAndAnUpdateNoNewerThanTheAppNone() throws Exception {
        open();
        // Version 1 is not newer than the app, so no alert shows; statuscode 3 then shows
        // no_service_available and saves NO_SERVICE as true.
        send("{\"statuscode\":1,\"meta_values\":{\"is_update\":1,\"current_app_version\":1}}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        send("{\"statuscode\":3}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(dash.getString(R.string.no_service_available), shadowOf(dialog).getMessage().toString());
        assertTrue(AdUtils.getBoolean(dash, AdIdKeys.NO_SERVICE, false));
    }

    @Test
    public void aStickerBroadcastWithoutAPathAndACancelledTextScreenAddNoState() throws Exception {
        open();
        // A broadcast without sticker_path, and below a cancelled text result even with text_path,
        // leave the history at one state.
        dash.sendBroadcast(new Intent("ACTION_DASH"));
        AppTestSupport.run(300);
        tap(R.id.ll_img_textplus);
        Intent text = shadowOf(dash).getNextStartedActivityForResult().intent;
        shadowOf(dash).receiveResult(text, Activity.RESULT_CANCELED, new Intent().putExtra("text_path", picture));
        AppTestSupport.run(300);
        assertEquals(1, BaseAdActivity.imageArray.size());
    }

    @Test
    public void aLaterStartLeavesTheUnpackedStickersAlone() throws Exception {
        File frames = new File(AdIdKeys.STORAGE_DIR + "frames");
        open();
        File boys = new File(frames, "boys_sticker");
        // Waits for the first unpack to end, with boys_sticker in place and the zip gone, before
        // deleting boys_sticker.
        assertTrue(AppTestSupport.until(() -> boys.isDirectory() && !new File(AdIdKeys.STORAGE_DIR + "frames.zip").exists()));
        AppTestSupport.delete(boys);
        try {
            // The prefs saved by the first start remain within this test, so this start counts as
            // a later one and does not put boys_sticker back.
            open();
            AppTestSupport.run(1500);
            assertTrue(new File(frames, "stickers").isDirectory());
            assertFalse(boys.exists());
        } finally {
            // Back to a fresh install: the next editor start unpacks everything again.
            AppTestSupport.delete(frames);
        }
    }

    // ---- shared steps

    private void open() throws Exception {
        Intent intent = new Intent(AppTestSupport.app(), DashActivity.class).putExtra("image_uri", picture);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // and have widths.
        dash = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        // Decoding runs off the main thread; one state plus a shown bitmap means the first state
        // has been written.
        assertTrue(AppTestSupport.until(() -> BaseAdActivity.imageArray.size() == 1 && shown() != null));
    }

    private void tap(int id) throws Exception {
        dash.findViewById(id).performClick();
        // Each tap is followed by a second of looper time so posted work and background results
        // land.
        AppTestSupport.run(1000);
    }

    /** Saves from the editor (no panel open) and returns the picture written once the preview shows. */
    private File save() throws Exception {
        tap(R.id.ll_img_save);
        View preview = dash.findViewById(R.id.lnsaveshare);
        assertTrue(AppTestSupport.until(() -> preview.getVisibility() == View.VISIBLE));
        // The written file is the last history entry, since saving appends it.
        return new File(BaseAdActivity.imageArray.get(BaseAdActivity.imageArray.size() - 1));
    }

    /** The showing dialog with this title. */
    private static Dialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.tvTitleText);
            // Matches on the custom title view tvTitleText; dialogs without that view are skipped.
            if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) {
                return dialog;
            }
        }
        // Throwing instead of returning null puts the missing title in the test report.
        throw new AssertionError("no dialog " + title);
    }

    private Bitmap shown() {
        ImageView main = dash.findViewById(R.id.img_main_background);
        // Null until a BitmapDrawable is set, for example while a loader is still running.
        return main.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) main.getDrawable()).getBitmap() : null;
    }

    /** The picture shown has the file's size and colours (the image cache may store it as a JPEG). */
    private void assertShows(String path) throws Exception {
        Bitmap picture = BitmapFactory.decodeFile(path);
        // Retries until the view catches up, since the image cache may show a re-encoded copy.
        assertTrue(path, AppTestSupport.until(() -> alike(shown(), picture)));
    }

    private static boolean alike(Bitmap a, Bitmap b) {
        // The size must match exactly; only the colours are compared loosely.
        if (a == null || a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        int y = b.getHeight() / 2;
        // Steps from width/4 by width/2, so for a width of 320 it samples x = 80 and 240, and 400
        // ends the loop.
        for (int x = b.getWidth() / 4; x < b.getWidth(); x += b.getWidth() / 2) {
            if (near(a.getPixel(x, y)) != near(b.getPixel(x, y))) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds (the image loaders decode on their own threads). */
    /** Opens the text screen from the editor and hands back a picture of one colour as its result. */
    private String textResult(int color) throws Exception {
        // The text screen opens on the last state, and that path must equal its FILEPATH extra.
        String last = BaseAdActivity.imageArray.get(BaseAdActivity.imageArray.size() - 1);
        tap(R.id.ll_img_textplus);
        Intent started = assertStarted(TextActivity.class, 444, last);
        // Named by history size so each result has its own file, such as text1 and then text2.
        String path = picture("text" + BaseAdActivity.imageArray.size(), color);
        // Delivers the result straight to the editor as the answer to request 444.
        shadowOf(dash).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("text_path", path));
        assertShows(path);
        return path;
    }

    private Intent assertStarted(Class<?> screen, int requestCode, String imagePath) {
        // Each call takes the next started-for-result intent off Robolectric's queue, so calls
        // must follow the order of the starts.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        assertEquals(imagePath, started.intent.getStringExtra(AdIdKeys.FILEPATH));
        return started.intent;
    }

    private void send(String config) throws Exception {
        String pkg = dash.getPackageName();
        // Both action and extra names carry the package prefix, and they go through
        // LocalBroadcastManager, not the system broadcast used for stickers.
        LocalBroadcastManager.getInstance(dash).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", config));
        AppTestSupport.run(300);
    }

    private String picture(String name, int color) throws Exception {
        // A one-colour 320x240 PNG; PNG keeps the colour exact.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(AppTestSupport.app().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The "save changes?" dialog, if one shows. */
    private static Dialog saveDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any showing dialog with txt_save counts, the Reset confirmation included, since the
            // title is not checked.
            if (dialog.isShowing() && dialog.findViewById(R.id.txt_save) != null) {
                return dialog;
            }
        }
        return null;
    }

    private File pictureFolder() {
        // The app_name subfolder of the public Pictures folder, which device() placed in external
        // storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                dash.getString(R.string.app_name));
    }

    private int drawable(String name) {
        // getIdentifier returns 0 for an unknown name, which would fail the thumbnail check.
        return dash.getResources().getIdentifier(name, "drawable", dash.getPackageName());
    }

    private int selectedMark(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds items that are laid out, which is why the
        // tests check positions 0 and 4 only after waiting for six children.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_selected).getVisibility();
    }

    private static void assertMatrix(ColorFilter expected, ColorFilter actual) {
        assertNotNull(actual);
        ColorMatrix want = new ColorMatrix();
        ColorMatrix got = new ColorMatrix();
        ((ColorMatrixColorFilter) expected).getColorMatrix(want);
        ((ColorMatrixColorFilter) actual).getColorMatrix(got);
        // Compares all 20 matrix entries, allowing 1e-4 for float rounding.
        assertArrayEquals(want.getArray(), got.getArray(), 1e-4f);
    }

    /** JPEG and scaling shift a colour by a step or two: the pure colour it is closest to. */
    private static int near(int pixel) {
        // Each channel above 128 becomes 255 and the rest 0, so a red shifted to (250, 6, 3) still
        // counts as pure red.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }
}
