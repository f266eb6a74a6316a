package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.SeekBar;

import app.common.util.AdIdKeys;
import app.common.util.AdUtils;
import app.model.item.FontItem;

import com.android.stickerview.TextSticker;
import com.cai.teeth.braces.photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

/**
 * The text job: TextActivity opened by the editor with the last undo state, its panels, and the save
 * that returns text_path. Robolectric draws with its legacy graphics here (its native graphics have no
 * library for Linux on Arm), which copies bitmaps but records text instead of rasterising it: the drawn
 * text and the paint it was drawn with are read from the canvas the frame is drawn on.
 */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {
    private String picture;
    private TextActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        // This static keeps its value from one test to the next, so it is cleared and no test sees
        // what an earlier one set.
        AdIdKeys.cacheDirPath = null;
        picture = AppTestSupport.picture().getAbsolutePath();
        // The editor's undo list holds the picture it passes on, so the text image is saved as state 1.
        BaseAdActivity.imageArray.clear();
        BaseAdActivity.imageArray.add(picture);
        activity = open();
    }

    private TextActivity open() throws Exception {
        Intent intent = new Intent(AppTestSupport.app(), TextActivity.class).putExtra(AdIdKeys.FILEPATH, picture);
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        // Glide loads the picture in the background; the frame is fitted to it a second later.
        AppTestSupport.run(2000);
        return screen;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        view(id).performClick();
        AppTestSupport.run(300);
    }

    private void pick(int galleryId, int position) {
        Gallery gallery = view(galleryId);
        // Calls the gallery's item listener directly, with no item view and the position also used
        // as the id.
        gallery.performItemClick(null, position, position);
    }

    /** The person types into the field: it takes the focus (the window's focus, as on a device) and its text changes. */
    private void type(String text) {
        EditText field = view(R.id.edtext_change);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Draws the frame as the save captures it; the canvas records the texts and circles drawn on it. */
    private ShadowCanvas drawFrame() {
        View frame = view(R.id.layout_main_frame);
        // The frame must be laid out first: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
        frame.draw(canvas);
        return shadowOf(canvas);
    }

    /** The one text drawn on the frame. */
    private String drawnText() {
        ShadowCanvas drawn = drawFrame();
        // Exactly one text is expected: a second sticker, or none, fails here.
        assertEquals(1, drawn.getTextHistoryCount());
        return drawn.getDrawnTextEvent(0).text;
    }

    private void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The paint the sticker drew its text with. The layout draws through a copy of it, which the legacy
     * graphics leave blank, so the sticker's own paint is read after the frame is drawn.
     */
    private Paint paint() {
        drawnText();
        return ReflectionHelpers.getField(sticker(), "textPaint");
    }

    private String fontOf(Paint paint) {
        return shadowOf(paint.getTypeface()).getFontDescription().getFamilyName();
    }

    private TextSticker sticker() {
        return ReflectionHelpers.getField(activity, "sticker");
    }

    private static int rgb(int color) {
        // Drops the alpha byte, so 0xFFF44336 becomes 0xF44336 and colours compare regardless of
        // opacity.
        return color & 0xFFFFFF;
    }

    private static final int RED = 0xFFF00000;
    private static final int BLUE = 0xFF0000F0;

    /** The picture (400x300, left red, right blue) fitted to the frame in the 320x470 screen. */
    private static void assertIsThePicture(Bitmap image) {
        // The 400x300 picture scaled to the 320-wide screen: a factor of 0.8, giving 320x240.
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        // The low four bits of each channel are dropped to allow for scaling, so 0xFFF2040A reads
        // as 0xFFF00000. The points at x 40 and 280 lie well inside each half.
        assertEquals(RED, image.getPixel(40, 120) & 0xFFF0F0F0);
        assertEquals(BLUE, image.getPixel(280, 120) & 0xFFF0F0F0);
    }

    private void assertSavedAsTextPath(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String textPath = shadowOf(screen).getResultIntent().getStringExtra("text_path");
        assertEquals("temp_1.png", new File(textPath).getName());
        assertIsThePicture(BitmapFactory.decodeFile(textPath));
    }

    @Test
    public void opensWithThePictureAndATypeHereStickerOverIt() {
        // The frame is fitted to the picture and shows it.
        assertIsThePicture(AdUtils.captureView(view(R.id.layout_main_frame)));
        assertEquals("Type Here", drawnText());
        // The sticker is selected: its delete handle is drawn.
        assertEquals(1, drawFrame().getCirclePaintHistoryCount());
        Paint paint = paint();
        assertEquals(0x000000, rgb(paint.getColor()));
        // 140 is the opacity a new sticker starts with.
        assertEquals(140, paint.getAlpha());
    }

    @Test
    public void typingChangesTheStickerTextInTheFirstFont() {
        type("Hello");
        Paint paint = paint();
        assertEquals("Hello", drawnText());
        // The fonts are listed sorted by path, and the first is the default.
        assertEquals("fonts/DejaVuSans-Bold.ttf", fontOf(paint));
    }

    @Test
    public void anEmptyFieldPutsTypeHereBack() {
        type("Hello");
        type("");
        assertEquals("Type Here", drawnText());
    }

    @Test
    public void theFontPanelListsTheAssetFontsAndAppliesTheChosenOne() throws Exception {
        click(R.id.ll_img_font);
        assertEquals(View.VISIBLE, view(R.id.fontLayout).getVisibility());
        Gallery gallery = view(R.id.fontGallery);
        String[] listed = new String[gallery.getCount()];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = ((FontItem) gallery.getItemAtPosition(i)).fontPath;
            try (InputStream font = activity.getAssets().open(listed[i])) {
                // A TrueType file begins with the version 1.0 tag.
                assertArrayEquals(new byte[]{0, 1, 0, 0}, font.readNBytes(4));
            }
        }
        assertArrayEquals(new String[]{"fonts/DejaVuSans-Bold.ttf", "fonts/DejaVuSans.ttf", "fonts/DejaVuSansMono.ttf",
                "fonts/DejaVuSerif.ttf"}, listed);
        // Position 2 of the sorted list is DejaVuSansMono.
        pick(R.id.fontGallery, 2);
        assertEquals("fonts/DejaVuSansMono.ttf", fontOf(paint()));
    }

    @Test
    public void theColourPanelAppliesOneColour() throws Exception {
        click(R.id.ll_img_textColor);
        assertEquals(View.VISIBLE, view(R.id.colorLayout).getVisibility());
        pick(R.id.colorGallery, 2);
        Paint paint = paint();
        assertNull(paint.getShader());
        assertEquals(0xF44336, rgb(paint.getColor()));
        // The opacity bar's value stays.
        assertEquals(140, paint.getAlpha());
    }

    @Test
    public void theCheckBoxDrawsTheTwoColoursAsAGradient() throws Exception {
        click(R.id.ll_img_textColor);
        pick(R.id.colorGallery, 2);
        click(R.id.colorCheckBox);
        // The second swatch now takes the next colour tapped.
        click(R.id.img_multiColor);
        assertEquals(View.VISIBLE, view(R.id.img_multiColor_seleted).getVisibility());
        pick(R.id.colorGallery, 7);
        // The gradient replaces the plain colour, and both colours are kept on the sticker.
        assertTrue(paint().getShader() instanceof LinearGradient);
        TextSticker sticker = sticker();
        assertEquals(0xF44336, rgb((Integer) ReflectionHelpers.getField(sticker, "textColor")));
        assertEquals(0x2196F3, rgb((Integer) ReflectionHelpers.getField(sticker, "gradientColor")));
    }

    @Test
    public void theStylePanelSetsSizeOpacityAndShadow() throws Exception {
        click(R.id.ll_img_textStyle);
        assertEquals(View.VISIBLE, view(R.id.textStyleLayout).getVisibility());
        ((SeekBar) view(R.id.seekBar)).setProgress(40);
        ((SeekBar) view(R.id.textOpacitySeekBar)).setProgress(200);
        ((SeekBar) view(R.id.shadwoXYSeekBar)).setProgress(100);
        ((SeekBar) view(R.id.shadowRadiosSeekBar)).setProgress(25);
        pick(R.id.shadowcolorGallery, 3);
        Paint paint = paint();
        // The size is set in scaled pixels, so the expected value is multiplied by scaledDensity.
        assertEquals(45 * activity.getResources().getDisplayMetrics().scaledDensity, paint.getTextSize(), 0.01f);
        assertEquals(200, paint.getAlpha());
        assertEquals(10f, shadowOf(paint).getShadowDx(), 0f);
        assertEquals(10f, shadowOf(paint).getShadowDy(), 0f);
        assertEquals(5f, shadowOf(paint).getShadowRadius(), 0f);
        // The shadow colour is compared with its alpha, which stays opaque.
        assertEquals(0xFFFF9800, shadowOf(paint).getShadowColor());
    }

    @Test
    public void theBoldItalicDialogSetsTheStyle() throws Exception {
        click(R.id.ll_img_normal_bold_font);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.radio_bold).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Typeface.BOLD, paint().getTypeface().getStyle());
        type("Hello");
        // Typing keeps the chosen style.
        assertEquals(Typeface.BOLD, paint().getTypeface().getStyle());
        // Normal gives the chosen font again, without the bold.
        click(R.id.ll_img_normal_bold_font);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_normal).performClick();
        assertEquals(Typeface.NORMAL, paint().getTypeface().getStyle());
        assertEquals("fonts/DejaVuSans-Bold.ttf", fontOf(paint()));
        click(R.id.ll_img_normal_bold_font);
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_italic).performClick();
        Paint paint = paint();
        assertEquals(Typeface.ITALIC, paint.getTypeface().getStyle());
        assertEquals("fonts/DejaVuSans-Bold.ttf", fontOf(paint));
    }

    @Test
    public void saveDrawsTheFrameToAnImageReturnedAsTextPath() throws Exception {
        type("Hello");
        click(R.id.ll_img_save);
        assertSavedAsTextPath(activity);
        // The frame is drawn locked: the text over the picture, without the sticker's delete handle.
        assertEquals("Hello", drawnText());
        assertEquals(0, drawFrame().getCirclePaintHistoryCount());
    }

    @Test
    public void saveWithNothingFocusedReturnsTextPath() throws Exception {
        click(R.id.ll_img_save);
        assertSavedAsTextPath(activity);
    }

    @Test
    public void backAsksToSaveAndItsSaveReturnsTextPath() throws Exception {
        activity.onBackPressed();
        AppTestSupport.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.txt_save).performClick();
        AppTestSupport.run(300);
        assertSavedAsTextPath(activity);
    }

    @Test
    public void theDoneKeySavesAndTheDialogsExitLeavesWithoutAResult() throws Exception {
        type("Hello");
        ((EditText) view(R.id.edtext_change)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.run(300);
        assertSavedAsTextPath(activity);

        // Opened afresh, with the same picture and undo list.
        activity = open();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit).performClick();
        AppTestSupport.run(300);
        assertTrue(activity.isFinishing());
        // Exit finishes without setting a result, so the result is RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theSecondColourIsOnlyOfferedWithTheGradient() throws Exception {
        click(R.id.ll_img_textColor);
        // Without the check box the second swatch cannot be chosen: a tap still sets the one colour.
        click(R.id.img_multiColor);
        assertEquals(View.GONE, view(R.id.img_multiColor_seleted).getVisibility());
        pick(R.id.colorGallery, 5);
        assertEquals(0x4CAF50, rgb(paint().getColor()));
        // Unchecking goes back to one colour and to the first swatch, which the next tap sets.
        click(R.id.colorCheckBox);
        click(R.id.img_multiColor);
        click(R.id.colorCheckBox);
        assertEquals(View.VISIBLE, view(R.id.img_singleColor_seleted).getVisibility());
        assertEquals(View.GONE, view(R.id.img_multiColor_seleted).getVisibility());
        pick(R.id.colorGallery, 6);
        assertNull(paint().getShader());
        assertEquals(0x00BCD4, rgb(paint().getColor()));
        // With two colours the style panel offers no shadow colour.
        click(R.id.colorCheckBox);
        click(R.id.ll_img_textStyle);
        assertEquals(View.GONE, view(R.id.shadowcolorGallery).getVisibility());
    }

    @Test
    public void afterTheStickerIsDeletedAddTextBringsANewOneAndBackLeavesWithoutAsking() throws Exception {
        // The only circle drawn while the sticker is selected is its delete handle. Tapping its
        // centre deletes the sticker.
        ShadowCanvas.CirclePaintHistoryEvent handle = drawFrame().getDrawnCircle(0);
        tap(view(R.id.sticker_view), handle.centerX, handle.centerY);
        assertEquals(0, drawFrame().getTextHistoryCount());
        click(R.id.ll_Add_text);
        assertEquals("Type Here", drawnText());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With no sticker left there is nothing to save, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutStorageTheButtonsOnlyAskForIt() throws Exception {
        // Denied after the screen opened, so the buttons check the permission when they are
        // tapped.
        shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ll_img_font);
        click(R.id.ll_img_save);
        // The font panel stays hidden, and the screen neither saves nor finishes.
        assertEquals(View.GONE, view(R.id.fontLayout).getVisibility());
        assertFalse(activity.isFinishing());
        // The request asks for write storage alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
