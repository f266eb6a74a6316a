/*
 * Opens each screen with the extras its callers send and checks that none finishes itself within
 * 1.5 s of looper time, with a server running as in the other tests.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import app.common.util.AdIdKeys;
import app.model.LocalFile;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenScreensTest {
    private String picture;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture().getAbsolutePath();
    }

    private void open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Points the intent at the screen, so callers pass only action and extras.
        intent.setClass(AppTestSupport.app(), screen);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.run(1500);
        // The screen's simple name is the failure message, naming which screen closed.
        assertFalse(screen.getSimpleName(), activity.isFinishing());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyScreenOpensWithTheExtrasItsCallerGives() throws Exception {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        open(DashActivity.class, new Intent().putExtra("image_uri", picture));
        open(StickerActivityNew.class, new Intent().putExtra(AdIdKeys.FILEPATH, picture));
        open(BoysAbsStickerActivity.class, new Intent().putExtra(AdIdKeys.FILEPATH, picture));
        open(TextActivity.class, new Intent().putExtra(AdIdKeys.FILEPATH, picture));
        // The static BaseAdActivity.imageArray gets the picture before StickerEditActivity opens,
        // besides its sticker_path extra.
        BaseAdActivity.imageArray.add(picture);
        open(StickerEditActivity.class, new Intent().putExtra("sticker_path", picture));
        open(MyWorksActivity.class, new Intent());
        LocalFile file = new LocalFile();
        file.path = picture;
        // Built like a My Works entry, with path and last-modified time, and passed as Gson JSON
        // in FrameCategory.
        file.lastModified = new File(picture).lastModified();
        open(ImageViewsActivity.class, new Intent().putExtra("start", "0").putExtra("total", "1")
                .putExtra("FrameCategory", new Gson().toJson(file)));
        open(PrivacyPolicy.class, new Intent());
    }
}
