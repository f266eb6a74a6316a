/*
 * Runs SplashActivity from the launcher intent against the server set up in setUp. The tests cover
 * first-run preference defaults, the fetched config and category data, the more-apps pager, and
 * the update and no-service dialogs. They also cover the pick dialog leading to DashActivity from
 * gallery or camera, the store, share, feedback and policy links, the back confirmation and the
 * in-app review. launchAndFetch launches and then polls preferences until both fetches have
 * finished, while config() edits one field of the served config text for server.setConfig.
 * Preferences written by one launch stay for the next launch in the same test, which the
 * once-a-day, review and disabled-service tests rely on.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import server.StubServer;

/** The home screen's jobs, run from the launcher activity with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Names a more-apps page may show, each mapped to the package id its store link must carry.
     */
    private static final Map<String, String> MORE_APPS = Map.of("Photo Collage", "com.example.photocollage",
            "Star Stickers", "com.example.starstickers", "Love Frames", "com.example.loveframes");
    private StubServer server;
    private File picture;
    /**
     * The last launched screen's controller, which the timer test drives through pause, stop and
     * destroy.
     */
    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.device();
        server = AppTestSupport.server();
        picture = AppTestSupport.picture();
        // Cleared before each test, so a check of AdTypeKeys only sees what this test's fetch
        // wrote.
        AdTypeKeys.admobBannerId = "";
        AdTypeKeys.facebookBannerId = "";
        AdTypeKeys.admobInterstitialId = "";
        AdTypeKeys.facebookInterstitialId = "";
        AdTypeKeys.facebookNativeId = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity launch() {
        // Launched like the home screen; setup runs create, start and resume.
        controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return controller.get();
    }

    /** Launches, passes the two-second delay and waits until the config and category requests are answered. */
    private SplashActivity launchAndFetch() throws Exception {
        SplashActivity splash = launch();
        // 3.5 s of looper time covers the two-second delay before the requests.
        AppTestSupport.run(3500);
        // Done when LAST_META_DATE is set after a good config, or flickr_img is 1 after a failed
        // one, and the category JSON is stored. On later launches in a test these prefs are
        // already set, so the wait ends at once.
        runUntil(() -> (!AdUtils.getStringPref(splash, "LAST_META_DATE", "").isEmpty()
                || AdUtils.getIntPref(splash, "flickr_img", 0) == 1)
                && !AdUtils.getStringPref(splash, "category_json_data", "").isEmpty());
        return splash;
    }

    /** Runs the main looper until the background work the test waits for has posted back (at most ten seconds). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 200 steps of 50 ms, checked before each step; it returns without error if the
        // condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppTestSupport.run(50);
        }
    }

    private static String config(String from, String to) throws Exception {
        // Reads the config file from the working directory and replaces literal text. If from is
        // absent, the config is served unchanged, so from must match the file's exact spacing.
        return Files.readString(Paths.get("stubs/server/config.json")).replace(from, to);
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is wifi in the DISCONNECTED state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static String message(AlertDialog dialog) {
        // Null when no alert was shown, so assertNull on the message means no dialog.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Searches depth first and returns the first TextView whose text equals text, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, String text) {
        // A missing label gives a NullPointerException, failing the test.
        withText(activity.getWindow().getDecorView(), text).performClick();
    }

    /** Taps Start, then the pick dialog's gallery or camera row. */
    private static Dialog pick(SplashActivity splash, int row) {
        splash.findViewById(R.id.lyStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the dialog so a test can check it stays open.
        dialog.findViewById(row).performClick();
        return dialog;
    }

    /** The editor intent the screen starts once the picture is back. */
    private static Intent editor(SplashActivity splash) throws Exception {
        AppTestSupport.run(200);
        // The editor is started for a result; if nothing was started this throws a
        // NullPointerException.
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(DashActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunWritesTheDefaults() {
        // Checked right after launch, before any fetch.
        SplashActivity splash = launch();
        assertEquals("#212121", AdUtils.getStringPref(splash, "APP_COLOR_THEME", ""));
        assertEquals(1000, AdUtils.getIntPref(splash, "PROGRESS_DELAY", 0));
        assertEquals(8000, AdUtils.getIntPref(splash, "FLIP_ADS_DELAY", 0));
        assertEquals(5, AdUtils.getIntPref(splash, "rate_us_count", 0));
        assertEquals(7, AdUtils.getIntPref(splash, "interstitial_position", 0));
        assertEquals(5, AdUtils.getIntPref(splash, "direct_position", 0));
        assertEquals(1, AdUtils.getIntPref(splash, "app_open_count", 0));
        // The fetched config is stored under this key, so on first run it is empty.
        assertEquals("", AdUtils.getStringPref(splash, "updateappdata", ""));
    }

    @Test
    public void theFetchedConfigIsAppliedToThePreferencesAndThePager() throws Exception {
        // rate_us_count goes to 3, so the check below proves the value came from the fetched
        // config.
        server.setConfig(config("\"rate_us_count\": 5", "\"rate_us_count\": 3"));
        SplashActivity splash = launchAndFetch();
        assertEquals("stub-admob-banner", AdUtils.getStringPref(splash, AdIdKeys.ADMOB_BANNER_ID, ""));
        assertEquals("stub-fb-interstitial", AdUtils.getStringPref(splash, AdIdKeys.FACEBOOK_INTERSTITIAL_ID, ""));
        // The ids are also copied into the AdTypeKeys statics.
        assertEquals("stub-admob-interstitial", AdTypeKeys.admobInterstitialId);
        assertEquals(100, AdUtils.getIntPref(splash, "google_ad_ratio", 0));
        assertEquals(3, AdUtils.getIntPref(splash, "rate_us_count", 0));
        ViewPager pager = splash.findViewById(R.id.vp_more_app);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.ll_first_view).getVisibility());
        // A shown page names one of the server's apps, shows its icon from the server, and a tap opens that app's store page.
        View page = pager.getChildAt(0);
        String name = ((TextView) page.findViewById(R.id.tv_app_name)).getText().toString();
        ImageView icon = page.findViewById(R.id.iv_app_icon);
        // The icon loads in the background, so the test waits up to ten seconds for it.
        runUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        page.performClick();
        // The expected store link is looked up by the app name the page shows.
        assertEquals("market://details?id=" + MORE_APPS.get(name), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCategoryDataIsStored() throws Exception {
        SplashActivity splash = launchAndFetch();
        // The category response is stored as served, character for character.
        assertEquals(Files.readString(Paths.get("stubs/server/category.json")),
                AdUtils.getStringPref(splash, "category_json_data", ""));
    }

    @Test
    public void withoutMoreAppsDataTheSingleTileOpensItsStorePage() {
        // No fetch is waited for, so no more-apps data is there yet.
        SplashActivity splash = launch();
        View tile = splash.findViewById(R.id.ll_first_view);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.vp_more_app).getVisibility());
        tile.performClick();
        assertEquals("market://details?id=" + splash.getString(R.string.moreapps_package_1),
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusThreeShowsTheNoServiceDialog() throws Exception {
        // A config holding only statuscode 3.
        server.setConfig("{\"statuscode\":3}");
        SplashActivity splash = launchAndFetch();
        assertEquals(splash.getString(R.string.no_service_available), message(ShadowAlertDialog.getLatestAlertDialog()));
        // The disabled flag is stored for later launches.
        assertTrue(AdUtils.getBooleanPref(splash, AdIdKeys.SERVICE_DISABLED, false));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // is_update goes to 1 and the server's version goes to 2, above the installed one.
        server.setConfig(config("\"is_update\": 0", "\"is_update\": 1").replace("\"current_app_version\": 1", "\"current_app_version\": 2"));
        SplashActivity splash = launchAndFetch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version of this app is available.", message(dialog));
    }

    @Test
    public void theGalleryPictureOpensTheEditor() throws Exception {
        SplashActivity splash = launch();
        pick(splash, R.id.ll_gallery);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Registers Gallery under the authority media, so the content Uri below is answered by its
        // query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The editor gets the _data path Gallery returns, which is the test picture's own path.
        assertEquals(picture.getAbsolutePath(), editor(splash).getStringExtra("image_uri"));
    }

    @Test
    public void theCameraPictureOpensTheEditor() throws Exception {
        shadowOf(AppTestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity splash = launch();
        pick(splash, R.id.ll_camera);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        // The camera request names where the photo must go; the test writes the picture's bytes
        // there, as a camera app would.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = AppTestSupport.app().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        // Null data, like a camera that saved to EXTRA_OUTPUT.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, null);
        File taken = new File(editor(splash).getStringExtra("image_uri"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(taken.toPath()));
    }

    @Test
    public void withoutACameraThePickDialogSaysSoAndStaysOpen() {
        SplashActivity splash = launch();
        // The camera feature is never set in this test.
        Dialog dialog = pick(splash, R.id.ll_camera);
        assertEquals(splash.getString(R.string.camera_not_found), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(dialog.isShowing());
        // Nothing is started when there is no camera.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void myWorksOpens() throws Exception {
        SplashActivity splash = launch();
        splash.findViewById(R.id.lymywork).performClick();
        // Gives the click a moment of looper time before the start is checked.
        AppTestSupport.run(200);
        assertEquals(MyWorksActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackWritesAnEmailToSupport() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.iv_feedback).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{splash.getString(R.string.support_address)}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rateShareAndMoreAppsOpenThePlayStore() {
        SplashActivity splash = launch();
        String pkg = splash.getPackageName();
        // These buttons are found by their label.
        click(splash, "Rate us");
        assertEquals("market://details?id=" + pkg, shadowOf(splash).getNextStartedActivity().getDataString());
        click(splash, "Share app");
        Intent share = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
        click(splash, "More apps");
        // More apps searches the store by publisher.
        assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void offlineEachOnlineButtonSaysThereIsNoConnection() {
        offline();
        SplashActivity splash = launch();
        View decor = splash.getWindow().getDecorView();
        for (View button : new View[]{splash.findViewById(R.id.iv_feedback), withText(decor, "Rate us"),
                withText(decor, "Share app"), withText(decor, "More apps")}) {
            // Reset before each click so the latest toast belongs to that button.
            ShadowToast.reset();
            button.performClick();
            assertEquals(splash.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        }
        // No button started anything while offline.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void thePolicyLinkOpensThePolicyPage() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.tvpolicy).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The started intent is used to open the policy screen itself.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        assertEquals("https://policy.example/privacy", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeLeaving() {
        SplashActivity splash = launch();
        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the screen open.
        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        // The second back is answered through the dialog found the first time.
        dialog.findViewById(R.id.btnyes).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theReviewIsRequestedAtTheServersLaunchCount() throws Exception {
        server.setConfig(config("\"rate_us_count\": 5", "\"rate_us_count\": 3"));
        // Each loop launches again. The config is fetched once a day, so launches 2 and 3 keep the
        // rate_us_count of 3 stored by the first.
        for (int launch = 1; launch <= 3; launch++) {
            // Clearing the log limits each check to that launch's own review request.
            ShadowLog.clear();
            launchAndFetch();
            // Only the third launch asks for a review.
            assertEquals("launch " + launch, launch == 3, reviewRequested());
        }
    }

    private static boolean reviewRequested() {
        // A review request is recognised by its log line under the PlayCore tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) {
                return true;
            }
        }
        return false;
    }

    // ---- the rules the jobs rest on

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersion() throws Exception {
        // is_update 2, with the server's version left at 1.
        server.setConfig(config("\"is_update\": 0", "\"is_update\": 2"));
        SplashActivity splash = launchAndFetch();
        // The value is stored even though no dialog is shown.
        assertEquals(2, AdUtils.getIntPref(splash, "update_app", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aConfigWithoutMoreAppsStillOffersTheUpdate() throws Exception {
        // With (?s) the dot spans lines, so the non-greedy match removes the ad_data array up to
        // the first "]," after it.
        server.setConfig(config("\"is_update\": 0", "\"is_update\": 1").replace("\"current_app_version\": 1", "\"current_app_version\": 2")
                .replaceAll("(?s)\"ad_data\": \\[.*?\\],", ""));
        launchAndFetch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anAllFacebookRatioWithoutFacebookIdsStaysWithGoogle() throws Exception {
        // The config blanks that network's banner id while giving it the whole ratio; the app
        // keeps google_ad_ratio at 100 and facebook_ad_ratio at 0.
        server.setConfig(config("\"banner\": \"stub-fb-banner\"", "\"banner\": \"\"")
                .replace("\"ad_ratio\": {\"facebook\": 0, \"google\": 100}", "\"ad_ratio\": {\"facebook\": 100, \"google\": 0}"));
        SplashActivity splash = launchAndFetch();
        assertEquals(100, AdUtils.getIntPref(splash, "google_ad_ratio", 0));
        assertEquals(0, AdUtils.getIntPref(splash, "facebook_ad_ratio", -1));
        assertEquals("", AdUtils.getStringPref(splash, AdIdKeys.FACEBOOK_BANNER_ID, ""));
    }

    @Test
    public void theConfigIsFetchedOnceADay() throws Exception {
        // The first launch fetches and stores the config.
        String first = AdUtils.getStringPref(launchAndFetch(), "updateappdata", "");
        // The server now answers no service, which the next launch would show if it fetched again.
        server.setConfig("{\"statuscode\":3}");
        SplashActivity again = launchAndFetch();
        // The stored config is unchanged and no alert shows, so the same day's second launch did
        // not fetch.
        assertEquals(first, AdUtils.getStringPref(again, "updateappdata", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aConfigWithoutMetaValuesLeavesTheNextLaunchOnTheTile() throws Exception {
        // A config with a status code but no meta values.
        server.setConfig("{\"statuscode\":1}");
        launchAndFetch();
        // A second launch still shows the single tile instead of the pager.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.ll_first_view).getVisibility());
    }

    @Test
    public void theMoreAppsTimersStopWhenTheScreenCloses() throws Exception {
        // Threads alive before the launch are left out of the check below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launchAndFetch();
        controller.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer threads are named Timer- by default; only those started during this
            // test are checked.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                // Each such thread gets two seconds to end after destroy.
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void aFailedConfigRequestKeepsTheTileAndIsRetriedNextLaunch() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there, so the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Set before launch so the config request goes to the closed port.
        AdUtils.setStringPref(AppTestSupport.app(), "app_url", "http://127.0.0.1:" + closedPort + "/config");
        SplashActivity splash = launchAndFetch();
        // flickr_img 1 marks the failed request, while LAST_META_DATE stays empty.
        assertEquals(1, AdUtils.getIntPref(splash, "flickr_img", 0));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_first_view).getVisibility());
        assertEquals("", AdUtils.getStringPref(splash, "LAST_META_DATE", ""));
    }

    @Test
    public void aDisabledServiceIsToldAtTheNextLaunchAndOkCloses() throws Exception {
        server.setConfig("{\"statuscode\":3}");
        launchAndFetch();
        // Clears the first launch's alerts, so the alert read next comes from the second launch.
        ShadowAlertDialog.reset();
        // No fetch is awaited; the stored disabled flag alone brings up the alert.
        SplashActivity again = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.no_service_available), message(dialog));
        // The positive button closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.run(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPickedPictureWithoutAFilePathIsCopiedForTheEditor() throws Exception {
        SplashActivity splash = launch();
        pick(splash, R.id.ll_gallery);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A FileProvider Uri has no _data file path, so the screen has to copy the bytes.
        Uri shared = FileProvider.getUriForFile(splash, splash.getPackageName() + ".provider", picture);
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent().setData(shared));
        // The editor gets a copy whose bytes match the picture.
        File copy = new File(editor(splash).getStringExtra("image_uri"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aCameraThatIgnoresTheOutputFileIsReadFromItsAnswer() throws Exception {
        shadowOf(AppTestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity splash = launch();
        pick(splash, R.id.ll_camera);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The answer carries a file Uri instead of writing to EXTRA_OUTPUT, and its path goes to
        // the editor unchanged.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getAbsolutePath(), editor(splash).getStringExtra("image_uri"));
    }

    @Test
    public void aCancelledOrUnreadablePickDoesNotOpenTheEditor() throws Exception {
        SplashActivity splash = launch();
        pick(splash, R.id.ll_gallery);
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A cancelled pick starts nothing.
        shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
        // No provider holds this authority, so the picture cannot be read.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gone/images/1")));
        AppTestSupport.run(200);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        // The unreadable pick shows the missing-picture alert.
        assertEquals(splash.getString(R.string.Picture_not_exist_in_memory_card), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void afterRatingTheReviewIsNotAskedAgain() throws Exception {
        // With rate_us_count at 2, the second launch would be the one to ask.
        server.setConfig(config("\"rate_us_count\": 5", "\"rate_us_count\": 2"));
        // Rate us is tapped on the first launch.
        click(launchAndFetch(), "Rate us");
        ShadowLog.clear();
        launchAndFetch();
        // Having rated, the user is not asked at the second launch.
        assertFalse(reviewRequested());
    }

    /** A gallery app's MediaStore: the picked row's _data column is the picture. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its arguments, gets one row whose _data column is
            // files/picture.jpg.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), "picture.jpg").getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed image/jpeg.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
