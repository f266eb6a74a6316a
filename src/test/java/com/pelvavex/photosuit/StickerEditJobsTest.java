/*
 * Drives the sticker editor end to end under Robolectric, either through the dash screen and a
 * sticker picker or started directly with a sticker unpacked from the bundled assets. A recording
 * canvas redraws the sticker view to read back the matrix, alpha and colour filter actually used,
 * and touch helpers dispatch synthetic gestures onto that same view. Outcomes are checked through
 * BaseAdActivity.imageArray, the broadcasts the app sends, the dialog shown and the decoded saved
 * file. Each test runs with its own StubServer, stopped afterwards.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AdIdKeys;

import com.cai.teeth.braces.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.StubServer;

/** The sticker editor: the sticker placed over the picture, moved, faded, deleted, saved back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class StickerEditJobsTest {
    /**
     * The first four bytes of the PNG file signature, compared against the head of each saved
     * file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private String picture;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture().getAbsolutePath();
        // The storage directory and the static imageArray are emptied so no saved file or state
        // carries over from an earlier test.
        AppTestSupport.delete(new File(AdIdKeys.STORAGE_DIR));
        BaseAdActivity.imageArray.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records what a view draws: the matrices it concatenates, the alpha and colour filter of the bitmaps it draws. */
    private static final class RecordingCanvas extends Canvas {
        /**
         * Each concatenated matrix is copied, so later changes to the passed instance cannot alter
         * what was recorded.
         */
        final List<Matrix> matrices = new ArrayList<>();
        final List<Integer> alphas = new ArrayList<>();
        final List<ColorFilter> filters = new ArrayList<>();

        RecordingCanvas(View view) {
            // Drawing happens in the constructor onto a bitmap of the view's size, so the view
            // must already be laid out; Bitmap.createBitmap throws for a zero width or height.
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void concat(Matrix matrix) {
            matrices.add(new Matrix(matrix));
            super.concat(matrix);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // A null paint is recorded as full opacity 255 with no filter, so both lists stay the
            // same length, one entry per bitmap drawn.
            alphas.add(paint == null ? 255 : paint.getAlpha());
            filters.add(paint == null ? null : paint.getColorFilter());
            super.drawBitmap(bitmap, src, dst, paint);
        }

        /** How Robolectric's default (legacy) graphics draws a BitmapDrawable. */
        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            alphas.add(paint == null ? 255 : paint.getAlpha());
            filters.add(paint == null ? null : paint.getColorFilter());
            super.drawBitmap(bitmap, left, top, paint);
        }

        /** Where the drawn sticker's centre lands on the view. */
        float[] stickerCentre() {
            float[] centre = {0, 0};
            // The first concatenated matrix is taken as the sticker's; the tests rely on the
            // sticker being drawn around its own origin, so mapping (0, 0) gives its centre on the
            // view.
            matrices.get(0).mapPoints(centre);
            return centre;
        }
    }

    /** Runs the main looper while the picture, the sticker and the saved states load on other threads (at most ~10 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pause, so one already true costs nothing; if it
        // never holds, the loop simply ends after 50 rounds and the caller's own assertions report
        // the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppTestSupport.run(200);
        }
    }

    /** Waits until the editor shows the picture, fitted, with the sticker on it. */
    private static void awaitSticker(StickerEditActivity editor) throws InterruptedException {
        View frame = editor.findViewById(R.id.layout_main_frame);
        // The 4:3 check (width*3 == height*4, e.g. 400x300) means the frame has taken the
        // picture's shape, not merely some laid-out size.
        await(() -> editor.currentSticker != null && frame.getWidth() * 3 == frame.getHeight() * 4);
        // A further looper run after the condition holds lets pending layout and drawing settle
        // before the caller measures.
        AppTestSupport.run(500);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event comes from the
        // obtain pool, so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The editor for one bundled sticker over the picture as the editor's current state, as the pickers start it. */
    private StickerEditActivity openEditor() throws Exception {
        File sticker = new File(AppTestSupport.app().getFilesDir(), "braces_a.data");
        // Unpacks the braces_a.data entry from the bundled frames.zip into the files directory; if
        // several entries end with that name, each overwrites the file and the last one wins.
        try (ZipInputStream zip = new ZipInputStream(AppTestSupport.app().getAssets().open("frames/frames.zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().endsWith("braces_a.data")) {
                    try (FileOutputStream out = new FileOutputStream(sticker)) {
                        zip.transferTo(out);
                    }
                }
            }
        }
        // The picture is registered as the editor's current state before the activity starts,
        // matching what the dash screen holds after loading it.
        BaseAdActivity.imageArray.add(picture);
        Intent intent = new Intent(AppTestSupport.app(), StickerEditActivity.class)
                .putExtra("sticker_path", "file://" + sticker.getAbsolutePath())
                .putExtra(AdIdKeys.EXTRA_IMAGE_PATH, picture);
        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        awaitSticker(editor);
        return editor;
    }

    /** The sticker editor as the picker behind one of the editor's buttons opens it, with the picker's first sticker. */
    private static StickerEditActivity editorFrom(DashActivity dash, int button, Class<? extends Activity> picker)
            throws Exception {
        // Each hand-over reads the intent the previous activity started for result from its shadow
        // and builds the next activity from it, since Robolectric does not launch started
        // activities itself.
        dash.findViewById(button).performClick();
        AppTestSupport.run(500);
        Activity stickers = Robolectric.buildActivity(picker, shadowOf(dash).getNextStartedActivityForResult().intent)
                .setup().get();
        // The looper runs so the picker's grid is filled before its first cell is clicked.
        AppTestSupport.run(1000);
        ((RecyclerView) stickers.findViewById(R.id.rv_grid_sticker)).getChildAt(0).performClick();
        AppTestSupport.run(300);
        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class,
                shadowOf(stickers).getNextStartedActivityForResult().intent).setup().get();
        awaitSticker(editor);
        return editor;
    }

    private static void back(Activity activity) {
        // A full key press, down then up, as a device sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // Keeps the matching broadcasts in the order sent, across everything sent so far in the
        // current test.
        for (Intent intent : shadowOf(AppTestSupport.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    private static byte[] head(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // Returns fewer than four bytes if the file is shorter, which then fails the
            // comparison with PNG.
            return in.readNBytes(4);
        }
    }

    private static boolean redOrBlue(int colour) {
        // True for a near-pure red or blue pixel: green below 40 and one of red or blue above 215
        // with the other below 40; e.g. 0xFFFF0000 passes and a grey 0xFF808080 fails.
        return Color.green(colour) < 40 && (Color.red(colour) > 215 && Color.blue(colour) < 40
                || Color.blue(colour) > 215 && Color.red(colour) < 40);
    }

    @Test
    public void aStickerFromThePickerIsMovedFadedAndSavedAsTheEditorsNextImage() throws Exception {
        // The editor with the picture, its sticker tab, the first sticker of the first category.
        DashActivity dash = Robolectric.buildActivity(DashActivity.class,
                new Intent(AppTestSupport.app(), DashActivity.class).putExtra("image_uri", picture)).setup().get();
        // Starting the dash with image_uri must load the picture as the first and only state
        // before the sticker tab is used.
        await(() -> BaseAdActivity.imageArray.size() == 1);
        assertEquals(1, BaseAdActivity.imageArray.size());
        dash.findViewById(R.id.ll_img_emoji).performClick();
        AppTestSupport.run(500);
        Intent pick = shadowOf(dash).getNextStartedActivityForResult().intent;
        StickerActivityNew picker = Robolectric.buildActivity(StickerActivityNew.class, pick).setup().get();
        AppTestSupport.run(1000);
        ((RecyclerView) picker.findViewById(R.id.rv_grid_sticker)).getChildAt(0).performClick();
        AppTestSupport.run(300);
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class, edit).setup().get();
        awaitSticker(editor);
        // A picker still open closes when the sticker is saved.
        Activity openPicker = Robolectric.buildActivity(StickerActivityNew.class, pick).setup().get();

        // The frame takes the picture's shape (400x300); the sticker sits in its middle.
        View frame = editor.findViewById(R.id.layout_main_frame);
        View stickers = editor.findViewById(R.id.sticker_view);
        assertEquals(frame.getWidth() * 3, frame.getHeight() * 4);
        // The sticker view's centre, where a newly placed sticker is expected; the 0.5 px
        // tolerance covers float rounding.
        float x = stickers.getWidth() / 2f;
        float y = stickers.getHeight() / 2f;
        assertArrayEquals(new float[]{x, y}, new RecordingCanvas(stickers).stickerCentre(), 0.5f);

        // A drag of (80, 30) in two steps: the hue seek-bar frame is hidden while the finger moves
        // and shown again on release.
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_MOVE, x + 50, y + 20);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.frm_seekbar_hue).getVisibility());
        touch(stickers, MotionEvent.ACTION_MOVE, x + 80, y + 30);
        touch(stickers, MotionEvent.ACTION_UP, x + 80, y + 30);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.frm_seekbar_hue).getVisibility());
        ((SeekBar) editor.findViewById(R.id.seekbar_adjust)).setProgress(128);
        RecordingCanvas drawn = new RecordingCanvas(stickers);
        assertArrayEquals(new float[]{x + 80, y + 30}, drawn.stickerCentre(), 0.5f);
        assertEquals(Arrays.asList(128), drawn.alphas);

        editor.findViewById(R.id.img_save_sticker).performClick();
        // Saving appends the new image as the second state, finishes the editor and the open
        // picker, and broadcasts ACTION_DASH with that same path as sticker_path.
        await(() -> BaseAdActivity.imageArray.size() == 2);
        assertTrue(editor.isFinishing());
        assertTrue(openPicker.isFinishing());
        assertEquals(2, BaseAdActivity.imageArray.size());
        String saved = BaseAdActivity.imageArray.get(1);
        assertEquals(saved, broadcasts("ACTION_DASH").get(0).getStringExtra("sticker_path"));
        assertArrayEquals(PNG, head(saved));
        Bitmap image = BitmapFactory.decodeFile(saved);
        // The saved image has the frame's pixel size.
        assertEquals(frame.getWidth(), image.getWidth());
        assertEquals(frame.getHeight(), image.getHeight());
        // The picture's red and blue, and the sticker over them.
        assertTrue(redOrBlue(image.getPixel(10, image.getHeight() - 10)));
        assertTrue(redOrBlue(image.getPixel(image.getWidth() - 10, image.getHeight() - 10)));
        // Counts every pixel that is neither red nor blue; more than 2500, a 50x50 area, shows the
        // sticker was drawn into the saved image.
        int sticker = 0;
        for (int i = 0; i < image.getWidth(); i++) {
            for (int j = 0; j < image.getHeight(); j++) {
                sticker += redOrBlue(image.getPixel(i, j)) ? 0 : 1;
            }
        }
        assertTrue(sticker > 50 * 50);
    }

    @Test
    public void aBracesStickerOpensWithTheTintRowAtTwoThirdsOpacityAndAStickersPickerOneWithout() throws Exception {
        DashActivity dash = Robolectric.buildActivity(DashActivity.class,
                new Intent(AppTestSupport.app(), DashActivity.class).putExtra("image_uri", picture)).setup().get();
        await(() -> BaseAdActivity.imageArray.size() == 1);
        StickerEditActivity braces = editorFrom(dash, R.id.ll_img_emoji, StickerActivityNew.class);
        View stickers = braces.findViewById(R.id.sticker_view);
        // A braces sticker from the StickerActivityNew picker shows the first tint row and starts
        // at progress 170, drawn at alpha 170, about two thirds of 255.
        assertEquals(View.VISIBLE, braces.findViewById(R.id.ll_color_row_1).getVisibility());
        assertEquals(170, ((SeekBar) braces.findViewById(R.id.seekbar_adjust)).getProgress());
        assertEquals(Arrays.asList(170), new RecordingCanvas(stickers).alphas);
        // Clicking c1 tints the sticker with an SRC_ATOP filter of #2C4A49 and shows c1_r; the
        // list comparison relies on PorterDuffColorFilter equality by colour and mode.
        braces.findViewById(R.id.c1).performClick();
        assertEquals(Arrays.asList(new PorterDuffColorFilter(Color.parseColor("#2C4A49"), PorterDuff.Mode.SRC_ATOP)),
                new RecordingCanvas(stickers).filters);
        assertEquals(View.VISIBLE, braces.findViewById(R.id.c1_r).getVisibility());

        // The same dash opens a second chain through the other button; a sticker from
        // BoysAbsStickerActivity hides the tint row and starts fully opaque at 255.
        StickerEditActivity boys = editorFrom(dash, R.id.ll_img_emoji_tattoo, BoysAbsStickerActivity.class);
        assertEquals(View.GONE, boys.findViewById(R.id.ll_color_row_1).getVisibility());
        assertEquals(255, ((SeekBar) boys.findViewById(R.id.seekbar_adjust)).getProgress());
    }

    // The rules the job rests on.

    @Test
    public void deletingTheStickerLeavesTheEditorWithoutANewImage() throws Exception {
        StickerEditActivity editor = openEditor();
        View stickers = editor.findViewById(R.id.sticker_view);
        // The delete handle is the sticker's top-left corner (the sticker is 128 px square).
        float[] corner = {-64, -64};
        new RecordingCanvas(stickers).matrices.get(0).mapPoints(corner);
        touch(stickers, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(stickers, MotionEvent.ACTION_UP, corner[0], corner[1]);
        AppTestSupport.run(500);
        // Deleting finishes the editor with neither broadcast and without a save dialog; a dialog
        // left over from elsewhere passes as long as it lacks txt_save.
        assertTrue(editor.isFinishing());
        assertTrue(broadcasts("ACTION_STICKER_FINISH").isEmpty());
        assertTrue(broadcasts("ACTION_DASH").isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || dialog.findViewById(R.id.txt_save) == null);
    }

    @Test
    public void backAsksWhetherToSaveExitLeavesWithoutAndSaveSendsTheNewImage() throws Exception {
        StickerEditActivity editor = openEditor();
        back(editor);
        // Back alone does not finish; it shows the dialog whose txt_exit and txt_save buttons are
        // pressed below.
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit).performClick();
        AppTestSupport.run(500);
        assertTrue(editor.isFinishing());
        assertTrue(broadcasts("ACTION_DASH").isEmpty());

        // A second editor in the same test; openEditor adds the picture to imageArray again.
        editor = openEditor();
        back(editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        AppTestSupport.run(500);
        assertTrue(editor.isFinishing());
        List<Intent> sent = shadowOf(AppTestSupport.app()).getBroadcastIntents();
        // Indices 0 and 1 count from the start of the test, so this holds only while the exit path
        // above sent no broadcast; ACTION_STICKER_FINISH must come before ACTION_DASH.
        assertEquals(Arrays.asList("ACTION_STICKER_FINISH", "ACTION_DASH"),
                Arrays.asList(sent.get(0).getAction(), sent.get(1).getAction()));
        String saved = sent.get(1).getStringExtra("sticker_path");
        assertArrayEquals(PNG, head(saved));
        // Named after the number of states, so it follows the picture as the next one.
        assertTrue(saved.endsWith("temp_" + BaseAdActivity.imageArray.size() + ".png"));
    }
}
