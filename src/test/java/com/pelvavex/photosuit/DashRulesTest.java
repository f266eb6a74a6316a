package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import server.StubServer;

/** The rules and branches the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DashRulesTest {
    private StubServer server;
    private String picture;
    private DashActivity dash;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture().getAbsolutePath();
        BaseAdActivity.imageArray.clear();
        BaseAdActivity.imagePaths.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutAPictureTheEditorCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy.
        ActivityController<DashActivity> controller = Robolectric.buildActivity(DashActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void undoIsOffWhileOnlyTheFirstStateIsLeft() throws Exception {
        open();
        tap(R.id.ll_img_undo);
        assertEquals(1, BaseAdActivity.imageArray.size());
        assertTrue(BaseAdActivity.imagePaths.isEmpty());
    }

    @Test
    public void saveWithAPanelOpenOnlyClosesItKeepingTheAdjustmentAsAState() throws Exception {
        open();
        tap(R.id.ll_img_add_photo);
        ((SeekBar) dash.findViewById(R.id.seekbar_adjust)).setProgress(150);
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
        dash.onBackPressed();
        run(500);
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
        dash.onBackPressed();
        run(500);
        assertEquals(View.GONE, preview.getVisibility());
        assertNull(saveDialog());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void statusThreeShowsTheServiceDialogAndAnUpdateNoNewerThanTheAppNone() throws Exception {
        open();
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
        dash.sendBroadcast(new Intent("ACTION_DASH"));
        run(300);
        tap(R.id.ll_img_textplus);
        Intent text = shadowOf(dash).getNextStartedActivityForResult().intent;
        shadowOf(dash).receiveResult(text, Activity.RESULT_CANCELED, new Intent().putExtra("text_path", picture));
        run(300);
        assertEquals(1, BaseAdActivity.imageArray.size());
    }

    @Test
    public void aLaterStartLeavesTheUnpackedStickersAlone() throws Exception {
        File frames = new File(AdIdKeys.STORAGE_DIR + "frames");
        open();
        File boys = new File(frames, "boys_sticker");
        assertTrue(AppTestSupport.until(() -> boys.isDirectory() && !new File(AdIdKeys.STORAGE_DIR + "frames.zip").exists()));
        AppTestSupport.delete(boys);
        try {
            open();
            run(1500);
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
        dash = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        assertTrue(AppTestSupport.until(() -> BaseAdActivity.imageArray.size() == 1));
    }

    private void tap(int id) throws Exception {
        dash.findViewById(id).performClick();
        run(1000);
    }

    private static void run(long millis) throws Exception {
        AppTestSupport.run(millis);
    }

    private void send(String config) throws Exception {
        String pkg = dash.getPackageName();
        LocalBroadcastManager.getInstance(dash).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", config));
        run(300);
    }

    /** The "save changes?" dialog, if one shows. */
    private static Dialog saveDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.txt_save) != null) {
                return dialog;
            }
        }
        return null;
    }

    private File pictureFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                dash.getString(R.string.app_name));
    }
}
