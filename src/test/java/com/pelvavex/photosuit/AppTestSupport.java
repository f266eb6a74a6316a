package com.pelvavex.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.common.util.AdUtils;
import server.StubServer;

/** What the job tests share: the granted storage permissions, the server stand-in, a picture, waiting. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device as the app expects it: storage granted, OpenGL ES 2 reported, the public Pictures folder
     * in external storage (Robolectric keeps them apart), and no FileProvider roots cached from the last
     * test's app (each test has its own data folders).
     */
    static void device() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The field is private and static, so reflection reaches it; if it is renamed, this throws
        // NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is ES 2.0: major version in the upper 16 bits, minor in the lower 16.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Starts the server stand-in and points the app's addresses at it. */
    static StubServer server() throws Exception {
        // Port 0 asks for any free port, so the addresses below must come from url(), not a fixed
        // number.
        StubServer server = StubServer.start(0);
        AdUtils.setStringPref(app(), "app_url", server.url() + "/config");
        AdUtils.setStringPref(app(), "base_url", server.url() + "/");
        AdUtils.setStringPref(app(), "files_url", server.url());
        return server;
    }

    /** A 400x300 picture in the app's files folder, left half red, right half blue. */
    static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // x from 0 to 199 is the left half. Tests sample at a quarter and three quarters of the
        // width, away from the seam that JPEG blurs.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(app().getFilesDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the halves as close to pure red and blue as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Runs the main looper for the given time, letting background threads post back to it. */
    static void run(long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each 50 ms step of looper time costs 10 ms of real sleep, so run(1000) is 20 steps and
        // about 200 ms real.
        for (long t = 0; t < millis; t += 50) {
            // The real sleep gives background threads time to post. Idling alone would only move
            // the looper's clock.
            Thread.sleep(10);
            looper.idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds, 20 seconds at most; tells whether it holds. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of run(200) is 20 seconds of looper time and about 4 seconds of real sleep.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(200);
        }
        // Checked once more, so a condition that turns true in the last round still counts.
        return condition.getAsBoolean();
    }

    /** Deletes a file or a folder with all it holds. */
    static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a folder must be empty to be deleted. The result is ignored,
        // so a missing file is no error.
        file.delete();
    }
}
