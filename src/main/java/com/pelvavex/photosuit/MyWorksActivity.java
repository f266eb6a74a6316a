/*
 * Shows the files returned by AdUtils.getLocalFiles as a paged grid of six image slots with
 * previous and next arrows, and starts new work from a camera capture or a gallery pick.
 * reloadFrames fills the shared frames list on the main thread, navigatePage moves pageIndex, and
 * loadPageImages binds frames from pageIndex*pageSize onward to the slots, storing each LocalFile
 * as its slot's view tag. Tapping a filled slot sends that item as JSON, plus its overall index,
 * to ImageViewsActivity; on return the list is reloaded and the page is pulled back if it now lies
 * past the end. The start button's dialog goes through a storage permission check to the camera or
 * gallery, and onActivityResult turns the result into photoFile, whose path is handed to
 * DashActivity.
 */
package com.pelvavex.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cai.teeth.braces.photo.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import lib.ads.config.AdSettings;
import app.model.LocalFile;
import app.network.RequestBuilder;
import app.common.util.AdIdKeys;
import app.common.util.AdUtils;
import app.common.util.FileUtils;
import app.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Relies on the inherited imageLoader, permission helpers, ad helpers and toggleProgress from
 * BaseAdActivity; the request codes 555, 9824, 191 and 292 tie each startActivityForResult call to
 * its branch in onActivityResult.
 */
public class MyWorksActivity extends BaseAdActivity {
    /**
     * Log tag for every Logger.log call in this class.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Only used here for showAlert messages when no picture or no camera is available.
     */
    private AdSettings messageHelper = new AdSettings();
    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the
     * main looper after the current callback returns, for example after onCreate has finished.
     */
    private Handler reloadHandler = new Handler();
    /**
     * Holds the whole list, not just the current page; slot k on page p shows element p*pageSize +
     * k, and reloadFrames clears and refills it.
     */
    private ArrayList<LocalFile> frames = new ArrayList<>();
    /**
     * The six slots in display order; imageClickListener compares the clicked view against these
     * fields to find the slot offset 0 to 5.
     */
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;
    private ImageView sixthImage;
    private Button startButton;
    /**
     * Each indicator pairs with the image slot of the same number and is shown only while that
     * slot's first load attempt is running.
     */
    private AVLoadingIndicatorView loadingIndicator1;
    private AVLoadingIndicatorView loadingIndicator2;
    private AVLoadingIndicatorView loadingIndicator3;
    private AVLoadingIndicatorView loadingIndicator4;
    private AVLoadingIndicatorView loadingIndicator5;
    private AVLoadingIndicatorView loadingIndicator6;
    /**
     * Path of the picture to crop, shared by openCamera, onActivityResult and the saved instance
     * state; for a camera capture it must survive until the camera app returns.
     */
    File photoFile;
    /**
     * The arrows are only tinted, never disabled as views, so the page listener checks the bounds
     * itself on every click.
     */
    private ImageView previousArrow,nextArrow;

    /**
     * noMediaLayout covers the grid while the list is empty; the two frames are the click targets
     * for paging.
     */
    private FrameLayout previousLayout, nextLayout, noMediaLayout;
    private TextView noMediaText;

    /**
     * Opens the viewer for a tapped slot, but only when storage permission is already held.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean permissionGranted = true;

            // onRequestPermissionsResult handles only the gallery and camera codes, so after
            // granting this permission the user has to tap the slot again.
            if (!hasStoragePermission()) {
                requestStoragePermission(AdIdKeys.PERMISSION_VIEW_PHOTO);
                permissionGranted = false;
            }

            if (!permissionGranted) {
                return;
            }

            // A null tag means the slot is empty, either cleared by clearImages or beyond the end
            // of the list on the last page.
            LocalFile frameCategory = (LocalFile) view.getTag();
            if (frameCategory != null) {

                // Overall index of the tapped item: page base plus slot offset, e.g. page 2 with
                // six per page and the fourth slot gives 12 + 3 = 15.
                int startIndex = pageIndex * pageSize;

                if (view == firstImage) {
                } else if (view == secondImage) {
                    startIndex += 1;
                } else if (view == thirdImage) {
                    startIndex += 2;
                } else if (view == fourthImage) {
                    startIndex += 3;
                } else if (view == fifthImage) {
                    startIndex += 4;
                } else if (view == sixthImage) {
                    startIndex += 5;
                }

                openImageViewer(frameCategory, startIndex);

            } else {
                Logger.log(tag, "No photo");
            }

        }
    };

    /**
     * Only the start button is wired to this listener.
     */
    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == startButton){
                showSelectPicDialog();
            }
        }
    };

    /**
     * Shared by the previous and next frames; moves one page, or greys the arrow and stays put
     * when already at the edge.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // totalImages stays 0 until a page has been loaded from a non-empty list, so paging
            // does nothing before that.
            if( totalImages == 0 ){
                Logger.log(tag, "total page is " + totalImages);
            } else {
                int nPage = 0;

                 if (view == nextLayout) {
                     Logger.log(tag, "page number:" + (totalImages / pageSize));

                     // Integer division gives the last page for most counts, e.g. 13 images / 6 =
                     // 2, and page 2 holds item 12.
                     if( pageIndex == (totalImages / pageSize) ){
                         disableNextArrow();
                         return;
                     } else {
                         // Covers exact multiples, where the division overshoots: with 12 images,
                         // 12 / 6 = 2 but page 1 is last, and (1 + 1) * 6 == 12 stops it.
                         int start = (pageIndex+1) * pageSize;
                         if( frames.size() == start ){
                             disableNextArrow();
                             return;
                         }
                     }

                     // After any move both directions may be possible again; loadPageImages then
                     // greys whichever edge the new page reaches.
                     enableNextArrow();
                     enablePreviousArrow();

                     nPage = 1;
                } else if (view == previousLayout) {

                    if( pageIndex == 0 ){
                        disablePreviousArrow();
                        return;
                    }

                    enableNextArrow();
                    enablePreviousArrow();

                    nPage = -1;
                } else {
                    return;
                }

                // The page moves first, then the ad counters run, so a failing ad step cannot stop
                // paging.
                navigatePage(nPage);

                updateAdCounters();
                rotateAd();
            }
        }
    };

    //Pager Variables
    private int pageSize = 6;
    /**
     * Zero-based page number; pageSize must equal the six slots, because the slot offsets in the
     * click and load code are written out for exactly six.
     */
    private int pageIndex = 0;
    /**
     * Copied from frames.size() only in loadPageImages on a non-empty list, and read by the page
     * listener and passed to the viewer.
     */
    private int totalImages = 0;

    /**
     * Serialises the item with Gson so it travels as a string extra, then starts the viewer after
     * the inherited interstitial callback completes.
     */
    private void openImageViewer(LocalFile frameCategory, int index) {
        try {
            Gson gson = new Gson();
            String frameCategoryJson = gson.toJson(frameCategory);
            Logger.log(tag, "FrameCategory::" + frameCategoryJson);

            updateAdCounters();
            rotateAd();

            // start and total are passed as strings, e.g. "15" and "20", so the receiver has to
            // parse them as text.
            final Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", "" + index);
            intent.putExtra("total", "" + totalImages);
            intent.putExtra("FrameCategory", frameCategoryJson);

            // The intent is final so the callback can start it later; request code 555 makes
            // onActivityResult reload the list when the viewer returns.
            showInterstitialThen(this, new AdCallback() {
                @Override
                public void onComplete() {
                    startActivityForResult(intent, 555);
                }
            });

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Rejects a null or empty path with an alert before any ad step or navigation.
     */
    private void openCropper(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            messageHelper.showAlert(this, getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }

        Logger.log(tag, "cropp_path::" + filePath);

        updateAdCounters();
        rotateAd();

        final Intent intent = new Intent(this, DashActivity.class);
        intent.putExtra("image_uri", filePath);

        showInterstitialThen(this, new AdCallback() {
            @Override
            public void onComplete() {
                // This activity finishes right after starting the cropper, so it does not stay
                // behind it on the back stack.
                startActivityForResult(intent, 9824);
                finish();
            }
        });

    }


    /**
     * Shows the empty layout and greys both arrows when the list is empty, otherwise hides it; the
     * visibility checks only avoid redundant calls.
     */
    private void updateEmptyView() {
        if (frames != null && frames.isEmpty()) {
            if (noMediaLayout.getVisibility() == View.GONE) {
                noMediaLayout.setVisibility(View.VISIBLE);
            }

            disablePreviousArrow();
            disableNextArrow();
        } else {
            if (noMediaLayout.getVisibility() == View.VISIBLE) {
                noMediaLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets every slot before a page change: transparent placeholder, no tag, and no pending
     * load, so a slot left empty on a short last page neither shows nor opens an old item.
     */
    private void clearImages() {

        try {
            if (firstImage != null) {
                firstImage.invalidate();
                firstImage.setImageBitmap(null);
                firstImage.setImageResource(R.drawable.transperent_full);
                firstImage.setTag(null);

                // Cancelling the pending task keeps a slow load for the previous page from landing
                // on this view after it has been reused.
                imageLoader.cancelDisplayTask(firstImage);
            }
            if (secondImage != null) {
                secondImage.invalidate();
                secondImage.setImageBitmap(null);
                secondImage.setImageResource(R.drawable.transperent_full);
                secondImage.setTag(null);

                imageLoader.cancelDisplayTask(secondImage);
            }
            if (thirdImage != null) {
                thirdImage.invalidate();
                thirdImage.setImageBitmap(null);
                thirdImage.setImageResource(R.drawable.transperent_full);
                thirdImage.setTag(null);

                imageLoader.cancelDisplayTask(thirdImage);
            }
            if (fourthImage != null) {
                fourthImage.invalidate();
                fourthImage.setImageBitmap(null);
                fourthImage.setImageResource(R.drawable.transperent_full);
                fourthImage.setTag(null);

                imageLoader.cancelDisplayTask(fourthImage);
            }
            if (fifthImage != null) {
                fifthImage.invalidate();
                fifthImage.setImageBitmap(null);
                fifthImage.setImageResource(R.drawable.transperent_full);
                fifthImage.setTag(null);

                imageLoader.cancelDisplayTask(fifthImage);
            }
            if (sixthImage != null) {
                sixthImage.invalidate();
                sixthImage.setImageBitmap(null);
                sixthImage.setImageResource(R.drawable.transperent_full);
                sixthImage.setTag(null);

                imageLoader.cancelDisplayTask(sixthImage);
            }

            // Hides all six indicators, since a cancelled load may not get the chance to hide its
            // own.
            if (loadingIndicator1 != null) {
                setFirstLoaderVisible(false);
            }
            if (loadingIndicator2 != null) {
                setSecondLoaderVisible(false);
            }
            if (loadingIndicator3 != null) {
                setThirdLoaderVisible(false);
            }
            if (loadingIndicator4 != null) {
                setFourthLoaderVisible(false);
            }
            if (loadingIndicator5 != null) {
                setFifthLoaderVisible(false);
            }
            if (loadingIndicator6 != null) {
                setSixthLoaderVisible(false);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Multiplying by the grey colour darkens the arrow to look disabled; the view stays clickable.
     */
    private void disableNextArrow() {
        nextArrow.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }

    private void disablePreviousArrow() {
        previousArrow.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Binds up to six consecutive items starting at pageIndex * pageSize, each slot with its own
     * listener driving its indicator.
     */
    private void loadPageImages() {
        final int size = frames.size();
        // An empty list returns before anything is bound, leaving totalImages at its previous
        // value; updateEmptyView handles the empty display.
        if (size <= 0)
            return;

        totalImages = size;
        Logger.log(tag, "total images :" + totalImages);
        // First list index for this page, e.g. page 2 starts at item 12.
        final int start = pageIndex * pageSize;

        // Arrow state is set from the fresh totalImages before any slot loads.
        updateNavigation();

        // Each slot is filled only if its index exists, e.g. 14 items on page 2 fill slots one and
        // two and leave the rest cleared.
        if (frames.size() > start) {
            // The tag is set before loading so a tap during the load still opens the right item.
            firstImage.setTag(frames.get(start));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start)), firstImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setFirstLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The indicator is hidden before the retry because the retry below has no
                    // listener to hide it later.
                    setFirstLoaderVisible(false);

                    // One retry with the same URL and no listener, so a second failure does not
                    // call this method again and cannot loop.
                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start)), firstImage);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setFirstLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setFirstLoaderVisible(false);
                }
            });
        }

        if (frames.size() > start + 1) {
            secondImage.setTag(frames.get(start + 1));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start + 1)), secondImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setSecondLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setSecondLoaderVisible(false);

                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start + 1)), secondImage);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setSecondLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setSecondLoaderVisible(false);
                }
            });
        }

        if (frames.size() > start + 2) {
            thirdImage.setTag(frames.get(start + 2));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start + 2)), thirdImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setThirdLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setThirdLoaderVisible(false);

                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start + 2)), thirdImage);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setThirdLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setThirdLoaderVisible(false);
                }
            });
        }

        if (frames.size() > start + 3) {
            fourthImage.setTag(frames.get(start + 3));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start + 3)), fourthImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setFourthLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setFourthLoaderVisible(false);

                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start + 3)), fourthImage);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setFourthLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setFourthLoaderVisible(false);
                }
            });
        }

        if (frames.size() > start + 4) {
            fifthImage.setTag(frames.get(start + 4));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start + 4)), fifthImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setFifthLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setFifthLoaderVisible(false);

                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start + 4)), fifthImage);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setFifthLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setFifthLoaderVisible(false);
                }
            });
        }

        if (frames.size() > start + 5) {
            sixthImage.setTag(frames.get(start + 5));
            imageLoader.displayImage(RequestBuilder.getFileUrl(this, frames.get(start + 5)), sixthImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setSixthLoaderVisible(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setSixthLoaderVisible(false);

                    imageLoader.displayImage(RequestBuilder.getFileUrl(MyWorksActivity.this, frames.get(start + 5)), sixthImage);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setSixthLoaderVisible(false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setSixthLoaderVisible(false);
                }
            });
        }
    }

    /**
     * Multiplying by white leaves the drawable's colours unchanged, which is the enabled look.
     */
    private void enableNextArrow() {
        nextArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousArrow() {
        previousArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Only greys arrows; enabling is left to the page listener, so it must run after pageIndex and
     * totalImages are current.
     */
    private void updateNavigation() {

        // Same two end tests as the next-arrow click: integer division for most counts, the
        // exact-multiple test below for counts like 12.
        if (pageIndex == (totalImages / pageSize))
            disableNextArrow();

        if (pageIndex == 0) {
            disablePreviousArrow();
        }

        int start = (pageIndex + 1) * pageSize;
        if (frames.size() == start)
            disableNextArrow();
    }

    /**
     * Must run after setContentView, because it looks up every view and fails on a missing ID.
     */
    private void initViews() {
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setTextColor(getResources().getColor(R.color.colorAccent));

        noMediaLayout = findViewById(R.id.ll_imgNoMedia);
        noMediaLayout.setBackgroundResource(R.drawable.bg_white);
        noMediaLayout.setVisibility(View.GONE);


        startButton = findViewById(R.id.btn_letsStart);
        startButton.setOnClickListener(startClickListener);

        nextArrow = findViewById(R.id.img_next);

        nextLayout = findViewById(R.id.frm_next);
        nextLayout.setOnClickListener(pageClickListener);

        previousArrow = findViewById(R.id.img_previous);

        previousLayout = findViewById(R.id.frm_previous);
        previousLayout.setOnClickListener(pageClickListener);

        firstImage = findViewById(R.id.image01);
        firstImage.setOnClickListener(imageClickListener);

        secondImage = findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thirdImage = findViewById(R.id.image03);
        thirdImage.setOnClickListener(imageClickListener);

        fourthImage = findViewById(R.id.image04);
        fourthImage.setOnClickListener(imageClickListener);

        fifthImage = findViewById(R.id.image05);
        fifthImage.setOnClickListener(imageClickListener);

        sixthImage = findViewById(R.id.image06);
        sixthImage.setOnClickListener(imageClickListener);

        loadingIndicator1 = findViewById(R.id.progressBar01);
        loadingIndicator1.setVisibility(View.GONE);

        loadingIndicator2 = findViewById(R.id.progressBar02);
        loadingIndicator2.setVisibility(View.GONE);

        loadingIndicator3 = findViewById(R.id.progressBar03);
        loadingIndicator3.setVisibility(View.GONE);

        loadingIndicator4 = findViewById(R.id.progressBar04);
        loadingIndicator4.setVisibility(View.GONE);

        loadingIndicator5 = findViewById(R.id.progressBar05);
        loadingIndicator5.setVisibility(View.GONE);

        loadingIndicator6 = findViewById(R.id.progressBar06);
        loadingIndicator6.setVisibility(View.GONE);

        // Both arrows start with the enabled look; loadPageImages greys the edges once the list is
        // known.
        applyArrowTint();

        // -2 matches no branch in navigatePage, so the first load keeps pageIndex at 0; the post
        // defers the reload until after onCreate.
        reloadFrames(-2);
    }

    /**
     * These six helpers are called from image-loader callbacks and from clearImages, and assume
     * initViews has already set their indicator.
     */
    public void setFirstLoaderVisible(boolean bShow) {
        loadingIndicator1.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setSecondLoaderVisible(boolean bShow) {
        loadingIndicator2.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setThirdLoaderVisible(boolean bShow) {
        loadingIndicator3.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setFourthLoaderVisible(boolean bShow) {
        loadingIndicator4.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setFifthLoaderVisible(boolean bShow) {
        loadingIndicator5.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void setSixthLoaderVisible(boolean bShow) {
        loadingIndicator6.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Gives both arrows the white multiply tint; an exception is only logged, leaving the arrows
     * as they were.
     */
    public void applyArrowTint() {

        try {
            Color.parseColor("#212121");

            previousArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            nextArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Crops only a file that exists on disk; a missing or null photoFile gets the same alert as an
     * empty path.
     */
    public void cropPhotoFile() {
        if (photoFile != null && photoFile.exists()) {
            String file_path = photoFile.getAbsolutePath();
            Logger.log(tag, "file_path::" + file_path);

            openCropper(file_path);
        } else {
            messageHelper.showAlert(this, getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * nDirection is passed through unchanged to navigatePage: 1 next, -1 previous, 0 first page, 2
     * stay unless the page is now past the end, anything else stay.
     */
    public void reloadFrames(final int nDirection) {
        reloadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing first means a denied permission leaves the list empty and shows the
                // empty view, rather than the old items.
                frames.clear();

                if (hasStoragePermission()) {
                    List<LocalFile> localFiles = AdUtils.getLocalFiles(getApplicationContext());
                    frames.addAll(localFiles);

                    // Runs only when the list was refilled; without permission no page is loaded
                    // and the arrows are greyed by updateEmptyView.
                    navigatePage(nDirection);
                }

                updateEmptyView();
            }
        });
    }

    /**
     * Turns the progress indicator on before launching; onActivityResult turns it off, and so does
     * the catch if the launch throws.
     */
    public void openCamera() {
        try {
            toggleProgress(true);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Target file in the app's internal files directory, named by the current time in
            // milliseconds, e.g. 1700000000000.jpg.
            photoFile = new File(getFilesDir() + File.separator + new Date().getTime() + ".jpg");

            Uri photoURI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(tag, "SDK >= N " + Build.VERSION_CODES.N);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The authority is the package name plus ".provider" and has to match a
                // FileProvider declared under that authority.
                photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
            } else {
                Logger.log(tag, "SDK: " + Build.VERSION.SDK_INT);

                photoURI = Uri.fromFile(photoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request code 191 routes the result to the capture branch of onActivityResult.
            startActivityForResult(intent, 191);

        } catch (Exception ex) {
            Logger.logException(ex);
            toggleProgress(false);
        }
    }

    /**
     * Opens any image picker for request code 292; the chosen URI is turned into a file path in
     * onActivityResult.
     */
    public void openGallery() {

        try {
            toggleProgress(true);

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception ex) {
            Logger.logException(ex);
            toggleProgress(false);
        }
    }

    /**
     * Checks storage permission only; if missing it asks and onRequestPermissionsResult calls this
     * method again after a grant.
     */
    public void startCameraCapture() {

        if (!hasStoragePermission()) {
            requestStoragePermission(AdIdKeys.PERMISSION_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Same permission-then-open pattern as startCameraCapture, with the gallery request code.
     */
    public void startGalleryPick() {

        if (!hasStoragePermission()) {
            requestStoragePermission(AdIdKeys.PERMISSION_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Dispatches on the request codes set by this class; any exception from the branches is only
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Progress is turned off for every result, including cancellations, to balance the
        // toggleProgress(true) in openCamera and openGallery.
        toggleProgress(false);

        try {

            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {

                    MyWorksActivity.this.finish();
                } else {
                    updateAdCounters();
                    rotateAd();
                }
            } else if (requestCode == 555) {
                // Reloads after the viewer returns whatever its result, since items may have
                // changed; 2 keeps the page unless it now lies past the end.
                reloadFrames(2);
            } else if (requestCode == 191) {

                // A cancelled capture stops here, leaving photoFile pointing at the unused target
                // file.
                if (resultCode != RESULT_OK)
                    return;

                // Some camera apps return a URI instead of writing to EXTRA_OUTPUT; then the URI
                // is resolved to a path and replaces photoFile.
                if (photoFile == null || !photoFile.exists()) {

                    if (intent != null && intent.getData() != null) {
                        Uri fileUri = intent.getData();
                        Logger.log(tag, "fileUri Temp : " + fileUri.getPath());

                        String fileUriPath = FileUtils.getPathFromUri(this, fileUri);
                        if (fileUriPath != null && fileUriPath.length() != 0) {
                            photoFile = new File(fileUriPath);
                            Logger.log(tag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                }

                // cropPhotoFile checks existence again, so a capture with no usable file ends in
                // the alert.
                cropPhotoFile();

            } else if (requestCode == 292) {
                // A cancelled pick returns before photoFile is touched.
                if (resultCode != RESULT_OK)
                    return;

                // If the URI cannot be resolved to a path, photoFile stays null and cropPhotoFile
                // shows the alert, rather than acting on an earlier capture or pick.
                photoFile = null;
                if (intent != null && intent.getData() != null) {
                    Uri fileUri = intent.getData();
                    Logger.log(tag, "tmp_fileUri : " + fileUri.getPath());

                    String selectedImagePath = FileUtils.getPathFromUri(this, fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(tag, "selectedImagePath : " + selectedImagePath);
                        photoFile = new File(selectedImagePath);
                        Logger.log(tag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }

                cropPhotoFile();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallary);

        initImageLoader();
        initViews();

        if (AdUtils.shouldShowBanner(this)) {
            initBannerAd(R.id.adLayout);
        }
    }

    /** The capture path outlives a recreation while the camera app is in front. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same "photoFile" key as onSaveInstanceState; with no saved path the field keeps
        // whatever it holds.
        if (savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    /**
     * Clears banner and images before super so the views and loader tasks are released while this
     * activity still owns them.
     */
    @Override
    public void onDestroy() {
        hideBanner(true);
        clearImages();
        clearImageViews();

        super.onDestroy();
    }

    /**
     * Checks the permission again rather than reading grantResults, and retries only the gallery
     * and camera flows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == AdIdKeys.PERMISSION_GALLERY) {
            boolean permissionGranted = hasStoragePermission();

            if (permissionGranted) {
                startGalleryPick();
            }
        } else if (requestCode == AdIdKeys.PERMISSION_CAMERA) {
            boolean permissionGranted = hasStoragePermission();

            if (permissionGranted) {
                startCameraCapture();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Three separate try blocks so a failure in one clearing pass does not skip the others.
     */
    public void clearImageViews() {

        try {

            firstImage.setImageBitmap(null);
            secondImage.setImageBitmap(null);
            thirdImage.setImageBitmap(null);
            fourthImage.setImageBitmap(null);
            fifthImage.setImageBitmap(null);
            sixthImage.setImageBitmap(null);

        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            firstImage.setImageResource(0);
            secondImage.setImageResource(0);
            thirdImage.setImageResource(0);
            fourthImage.setImageResource(0);
            fifthImage.setImageResource(0);
            sixthImage.setImageResource(0);

        } catch (Exception e) {
            Logger.logException(e);
        }

        try {

            firstImage.setImageDrawable(null);
            secondImage.setImageDrawable(null);
            thirdImage.setImageDrawable(null);
            fourthImage.setImageDrawable(null);
            fifthImage.setImageDrawable(null);
            sixthImage.setImageDrawable(null);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears all slots, adjusts pageIndex by direction, then loads the resulting page; any
     * exception is logged and leaves the slots cleared.
     */
    public void navigatePage(int nDirection) {
        try {

            clearImages();

            // 1 and -1 do not check bounds here; the page listener checks the edges before
            // calling.
            if (nDirection == 1) {
                pageIndex += 1;
            } else if (nDirection == -1) {
                pageIndex -= 1;
            } else if (nDirection == 0) {
                pageIndex = 0;
            } else if (nDirection == 2) {

                // An empty list leaves pageIndex as is and loadPageImages returns at once.
                if (frames.size() > 0) {
                    int start = pageIndex * pageSize;
                    Logger.log(tag, "frameData.size():" + frames.size());
                    Logger.log(tag, "start:" + start);
                    if (frames.size() > start) {
                        Logger.log(tag, "No Need previous click");
                    } else {
                        Logger.log(tag, "Need previous click");
                        // From one page past the last page that holds images, so that a single
                        // previous click lands on that page even when more than a page was deleted.
                        pageIndex = (frames.size() - 1) / pageSize + 1;
                        // The click runs the page listener at once, which decrements pageIndex and
                        // loads, e.g. 7 items and page 3 give page 2, then page 1; the load below
                        // then runs again for the same page. If totalImages is still 0, the
                        // listener does nothing.
                        previousLayout.performClick();
                    }
                }
            }

            // Runs for every direction, including unknown ones, so a reload always rebinds the
            // current page.
            loadPageImages();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    /**
     * Builds a transparent, untitled dialog offering camera or gallery; both choices dismiss it
     * and run the ad counters before acting.
     */
    public void showSelectPicDialog() {

        ContextThemeWrapper context = AdUtils.createThemedContext(this);

        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without a window nothing is inflated or shown, so the start button then has no visible
        // effect.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());

            window.setAttributes(lp);

            View view = getLayoutInflater().inflate(R.layout.dialog_select_pic, null);
            LinearLayout llGallery = (LinearLayout) view.findViewById(R.id.ll_gallery);
            LinearLayout llCamera = (LinearLayout) view.findViewById(R.id.ll_camera);
            // Camera choice: checks that the device has a camera before going through the
            // permission check.
            llCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Logger.log(tag, "***** Process Ad 1 ***** ");
                    dialog.dismiss();

                    updateAdCounters();
                    rotateAd();

                    // On a device without a camera an alert replaces the capture, and no
                    // permission is requested.
                    if (!AdUtils.hasCamera(MyWorksActivity.this)) {
                        //tell them there`s no camera
                        messageHelper.showAlert(MyWorksActivity.this, getString(R.string.camera_not_found));
                    } else {
                        startCameraCapture();
                    }
                }
            });

            // Gallery choice: no hardware check is needed, so it goes straight to the permission
            // check and picker.
            llGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logger.log(tag, "***** Process Ad 2 ***** ");
                    dialog.dismiss();

                    updateAdCounters();
                    rotateAd();

                    startGalleryPick();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        }

    }
}
