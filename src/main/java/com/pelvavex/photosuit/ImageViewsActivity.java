/*
 * Full-screen viewer that pages through the saved images one at a time, with zoom, and lets the
 * user delete, share or set the shown image as wallpaper. The list comes from
 * AdUtils.getSavedImages inside a reload posted to the UI thread, while currentIndex and
 * totalCount choose the item. currentItem holds the picture on screen, and every action works on
 * it. An item can also arrive as JSON in the intent, and it is then shown first. loadImage drives
 * the display through the image loader's callbacks, which switch the progress indicator, the
 * action buttons and the dimmed arrows; a deletion reloads the list, and handleBackNavigation
 * picks what to show next or closes the screen.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cai.teeth.braces.photo.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.model.LocalFile;
import app.network.RequestBuilder;
import lib.ads.config.AdSettings;
import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;
import app.common.view.ZoomAttacher;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseAdActivity {
    private String tag = getClass().getSimpleName();


    /**
     * Used here only to show short messages, such as a missing file or a failed load.
     */
    private AdSettings alertHelper;

    /**
     * Every action reads its path. It is set either from the intent JSON or from items at
     * currentIndex.
     */
    private LocalFile currentItem;

    /**
     * Filled only inside the posted reload. It stays empty until that runs, and whenever storage
     * permission is missing.
     */
    private ArrayList<LocalFile> items;

    private boolean imageLoaded;

    private ZoomAttacher photoZoom;
    private ImageView fullPhotoView;
    private ImageView nextImageView;
    private FrameLayout nextLayout;
    private ImageView previousImageView;
    private FrameLayout previousLayout;
    private LinearLayout shareLayout;
    private ImageView shareImageView;

    private LinearLayout deleteLayout;
    private ImageView deleteImageView;
    private LinearLayout wallpaperLayout;
    private ImageView wallpaperImageView;

    /**
     * Zero-based position in items, starting from the intent's start extra.
     */
    private int currentIndex;

    /**
     * Starts from the intent's total extra, then each reload replaces it with items.size(), so
     * after a deletion it drops by one.
     */
    private int totalCount;


    public ImageViewsActivity() {

        alertHelper = new AdSettings();

        items = new ArrayList<LocalFile>();
        currentIndex = 0;
        totalCount = 0;

    }

    /**
     * Handles taps on delete, wallpaper and share.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean isPermissionsGranted = true;
            // Without storage permission the tap only asks for it and returns. The user has to tap
            // again once it is granted.
            if (!hasStoragePermission()) {
                requestStoragePermission(AdIdKeys.IT_STORAGE_PERMISSION_MEDIA);
                isPermissionsGranted = false;
            }

            if (!isPermissionsGranted) {
                return;
            }

            // Null while nothing has been shown yet, e.g. before the posted reload has filled the
            // list.
            if (currentItem == null) {
                return;
            }

            if (v == deleteLayout) {
                if (currentItem.path != null && currentItem.path.length() > 0) {
                    File fileToDel = new File(currentItem.path);
                    // The file is removed first. The reload that follows re-reads the saved
                    // images, so totalCount shrinks and handleBackNavigation chooses the next
                    // item.
                    AdUtils.deleteImage(asContext(), fileToDel);
                    reloadItems(1);
                } else {
                    alertHelper.showMessage(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            } else if (v == wallpaperLayout) {
                setAsWallpaper();
            } else if (v == shareLayout) {
                shareImage();
            }

        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == nextLayout) {
                goNext();
            } else if (v == previousLayout) {
                goPrevious();
            }

        }
    };

    private void disableActions() {
        deleteLayout.setEnabled(false);
        shareLayout.setEnabled(false);
    }

    /**
     * A gray MULTIPLY filter darkens the arrow to show there is nothing further that way.
     * restoreNextButton undoes it with white, which leaves the icon's colours unchanged.
     */
    private void dimNextButton() {
        nextImageView.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void dimPreviousButton() {
        previousImageView.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void enableActions() {
        deleteLayout.setEnabled(true);
        shareLayout.setEnabled(true);
    }

    private void restoreNextButton() {
        nextImageView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void restorePreviousButton() {
        previousImageView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Does nothing when currentIndex is past the end of items, e.g. index 4 with 3 items, so a
     * stale start index shows no image rather than failing.
     */
    private void showCurrentItem() {
        try {
            if (items.size() > currentIndex) {
                currentItem = items.get(currentIndex);
                loadImage();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * start and total arrive as decimal strings and are parsed, so "2" gives 2. FrameCategory
     * holds a LocalFile as JSON. When present it becomes currentItem, which initViews then shows
     * ahead of the list position.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {


            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }

            if (extras.containsKey("FrameCategory")) {
                String details = extras.getString("FrameCategory");
                Logger.debug(tag, "FrameCategory Image Deatails::" + details);
                currentItem = new LocalFile();
                currentItem = new Gson().fromJson(details, LocalFile.class);
            }

        }
    }

    /**
     * Example with 3 items: from index 1 it moves to 2 and loads that item. At index 2 the test 2
     * < 2 fails, so only the next arrow is dimmed. Both arrows are reset to white before loading,
     * and loadImage's completion dims whichever end is reached. The ad counters and rotation run
     * on every tap, even at the end.
     */
    private void goNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex += 1;
            restoreNextButton();
            restorePreviousButton();
            showCurrentItem();
        } else {
            dimNextButton();
        }
        updateAdCounters();
        rotateAd();
    }

    /**
     * Mirrors goNext: at index 0 it only dims the previous arrow. handleBackNavigation also calls
     * it to step back after the last item is deleted.
     */
    private void goPrevious() {
        if (currentIndex > 0) {
            currentIndex -= 1;
            restoreNextButton();
            restorePreviousButton();
            showCurrentItem();
        } else {
            dimPreviousButton();
        }
        updateAdCounters();
        rotateAd();
    }

    /**
     * Only dims, never restores; goNext and goPrevious restore both arrows before loading. With a
     * single item, index 0 equals totalCount - 1, so both arrows end up dimmed.
     */
    private void updateNavigationState() {
        if (currentIndex == totalCount - 1) {
            dimNextButton();
        }
        if (currentIndex == 0) {
            dimPreviousButton();
        }
    }

    private void initViews() {
        TextView deleteText = (TextView) findViewById(R.id.txtDownload);

        nextImageView = (ImageView) findViewById(R.id.img_next);
        nextLayout = (FrameLayout) findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(navClickListener);

        previousImageView = (ImageView) findViewById(R.id.img_previous);
        previousLayout = (FrameLayout) findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(navClickListener);

        shareImageView = (ImageView) findViewById(R.id.imgShare);
        shareLayout = (LinearLayout) findViewById(R.id.frmShare);
        shareLayout.setOnClickListener(actionClickListener);

        // The layout's download slot is reused for deletion: its icon is swapped for the delete
        // drawable, and the tap goes to actionClickListener.
        deleteImageView = (ImageView) findViewById(R.id.imgDownload);
        deleteImageView.setImageResource(R.drawable.btn_delete);
        deleteLayout = (LinearLayout) findViewById(R.id.frmDownload);
        deleteLayout.setOnClickListener(actionClickListener);

        wallpaperImageView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperLayout = (LinearLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperLayout.setOnClickListener(actionClickListener);

        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        // The zoom attacher wraps the full photo view. loadImage resets and updates it after each
        // new bitmap, so the zoom of the previous image does not carry over.
        photoZoom = new ZoomAttacher(fullPhotoView);
        photoZoom.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        tintIcons();


        // An item passed in through the intent wins over the list position. Otherwise the item at
        // currentIndex is shown once the posted reload has filled the list.
        if (currentItem != null) {
            loadImage();
        } else {
            showCurrentItem();
        }

    }


    /**
     * Clearing the view first keeps the previous picture off screen while the next one downloads.
     * The address comes from RequestBuilder.getFileUrl for currentItem, so currentItem must be
     * non-null here.
     */
    private void loadImage() {
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);

        imageLoader.displayImage(
                RequestBuilder.getFileUrl(asContext(), currentItem),
                fullPhotoView,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                        try {
                            toggleProgress(false);
                            photoZoom.resetZoom();
                            photoZoom.update();
                            imageLoaded = true;
                            enableActions();
                            // The arrows are dimmed only once the image is in place, so the end
                            // state matches the item actually shown.
                            updateNavigationState();
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String url, View view) {
                        toggleProgress(true);
                        // Delete and share stay disabled until onLoadingComplete. A failed or
                        // cancelled load leaves them disabled.
                        disableActions();
                    }

                    @Override
                    public void onLoadingFailed(String url, View view, FailReason loadFailure) {
                        try {
                            toggleProgress(false);
                            alertHelper.showMessage(asContext(), getString(R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            Logger.error(e);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String url, View view) {

                        try {
                            toggleProgress(false);
                        } catch (Exception e) {
                            Logger.error(e);
                        }

                    }
                }
        );
    }

    /**
     * Uses the same path check as delete and share. An empty path shows the not-in-memory-card
     * message instead of opening the chooser.
     */
    private void setAsWallpaper() {

        if (currentItem.path != null && currentItem.path.length() > 0) {
            openSetAsChooser(currentItem.path);
        } else {
            alertHelper.showMessage(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * Picks the item to show after a deletion. Example: if the last of 3 items is deleted, the
     * index is 2 and the new total is 2, so it steps back to index 1. If nothing is left, the
     * screen closes. Otherwise the index stays, and shows the next item, which has shifted into
     * the deleted one's place.
     */
    private void handleBackNavigation() {
        // currentIndex equals totalCount only when the deleted item was the last one, because the
        // reload has already shrunk totalCount.
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                // Nothing is left to view, e.g. the only item was deleted, leaving index 0 and
                // total 0.
                asContext().onBackPressed();
            } else {
                // goPrevious also restores both arrows and rotates the ad, just like a user tap.
                goPrevious();
            }
        } else {
            if (totalCount == 1 && currentIndex == 0) {
                showCurrentItem();
            } else if (totalCount > 1 && currentIndex == 0) {
                showCurrentItem();
            } else {
                showCurrentItem();
            }
        }
    }

    /**
     * Built during activity construction with the no-argument constructor, so it posts to the main
     * looper. Posted work runs after the current message, such as onCreate, has finished.
     */
    Handler reloadHandler = new Handler();

    /**
     * mode 1 means the reload follows a deletion; 0 is the first load from onCreate.
     */
    public void reloadItems(final int mode) {

        reloadHandler.post(new Runnable() {

            @Override
            public void run() {

                // The list is cleared before the permission check, so a missing permission leaves
                // an empty list and totalCount 0.
                items.clear();

                if (hasStoragePermission()) {
                    items.addAll(AdUtils.getSavedImages(getApplicationContext()));
                }
                totalCount = items.size();

                if (mode == 1) {
                    handleBackNavigation();
                } else if (currentItem == null) {
                    // Opened without an item: the one at the start index is shown now that the
                    // list is filled.
                    showCurrentItem();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any progress left showing, such as the one shareImageFile turns on, is hidden when a
        // result comes back.
        super.onActivityResult(requestCode, resultCode, data);

        //hide progress bar
        toggleProgress(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_views);
        // Must run before initViews, which decides from currentItem whether to show the passed-in
        // item.
        readIntentExtras();

        // The image loader has to exist before initViews, because loadImage downloads through
        // imageLoader.
        initImageLoader();


        // Because of the post, this reload runs after initViews, and shows the item at the start
        // index when no item was passed in.
        reloadItems(0);
        initViews();


        if(AdUtils.shouldShowAds(asContext())){
            initBannerAd(R.id.adLayout);
        }


    }

    @Override
    public void onDestroy() {

        try {
            // Banner teardown is wrapped so that a failure there still lets super.onDestroy run.
            hideBanner(true);
        } catch (Exception e) {
            Logger.error(e);
        }

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Needs a non-empty path on currentItem. The click listener has already made sure currentItem
     * is not null.
     */
    public void shareImage() {

        if (currentItem.path != null && currentItem.path.length() > 0) {
            shareImageFile(asContext(), currentItem.path);
        } else {
            alertHelper.showMessage(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }


    }


    /**
     * Goes on only for a path that names a regular file; a directory or a missing file does
     * nothing and shows no message. The file is scanned first so the media store returns a content
     * Uri for it. The scan callback arrives off the UI thread, so runOnUiThread is used before
     * starting activities.
     */
    public void openSetAsChooser(final String file_path) {
        try {
            File imageFileToShare = new File(file_path);
            if (imageFileToShare.isFile()) {

                MediaScannerConnection.scanFile(asContext(), new String[]{imageFileToShare.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri picUri) {
                        try {
                            asContext().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    toggleProgress(false);
                                    Logger.debug(tag, "picUri : " + picUri);
                                    try {
                                        // ACTION_ATTACH_DATA with an image type lists, inside a
                                        // chooser, the apps that can take the picture, such as a
                                        // wallpaper setter.
                                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                                        setAs.addCategory(Intent.CATEGORY_DEFAULT);
                                        setAs.setDataAndType(picUri, "image/*");
                                        setAs.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(setAs, "Set as:"));
                                    } catch (Exception e) {
                                        Logger.error(e);

                                        try {
                                            // If the chooser cannot start, the image is simply
                                            // opened for viewing.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(picUri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            Logger.error(ex);
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            Logger.error(e);
                            toggleProgress(false);
                            alertHelper.showMessage(asContext(), getString(R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e);
            toggleProgress(false);
            alertHelper.showMessage(asContext(), getString(R.string.Fail_to_load_image));
        }
    }

    public void shareImageFile(Activity activity, String image_path) {
        // Progress is turned on before the work is handed to AdTypeKeys.shareFile.
        // onActivityResult hides it again.
        toggleProgress(true);
        AdTypeKeys.shareFile(activity, image_path, getString(R.string.app_name));
    }


    /**
     * The arrows use MULTIPLY with white, which keeps their own colours, so this also clears a
     * gray dim. The action icons use SRC_IN, which paints every opaque pixel solid white. Errors
     * are only logged, e.g. when a view is missing from the layout.
     */
    public void tintIcons() {

        try {
            previousImageView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            nextImageView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

            shareImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            deleteImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
            wallpaperImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {

            Logger.error(e);
        }


    }


}
