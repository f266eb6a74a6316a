package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cai.teeth.braces.photo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import lib.ads.config.AdSettings;
import app.common.filter.ColorFilterUtils;
import app.common.graphics.NinePatchUtil;
import app.model.AppConfig;
import app.model.ServerResponse;
import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.FileUtils;
import app.common.util.Logger;
import app.sticker.adapter.EffectAdapter;
import app.sticker.adapter.FrameAdapter;
import app.model.item.EffectItem;
import app.model.item.FrameItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Uses BaseAdActivity's history lists imageArray and redoPaths, addImage, imageLoader,
 * toggleProgress and the ad helpers; SaveBitmapTask reads imageArray through the class name, so
 * that list is static and outlives a single instance of this screen.
 */
public class DashActivity extends BaseAdActivity {
    private String tag = getClass().getSimpleName();
    private AdSettings alertHelper = new AdSettings();

    /**
     * At most one of these mode flags is true at a time: every place that sets one calls
     * resetAdjustModes first. The seekbar listener and setupSeekBar test them in a fixed order, so
     * only the first true flag counts.
     */
    private boolean brightnessMode = false;
    private boolean contrastMode = false;
    private boolean exposureMode = false;
    private boolean hueMode = false;
    private boolean saturationMode = false;
    private boolean tempMode = false;
    /**
     * Set as soon as loadEffectsAsync is started, so the effect items are built only on the first
     * opening of the effects panel.
     */
    private boolean effectsLoaded = false;

    /**
     * Last seekbar position seen for each adjustment; 100 is neutral on the 0..200 bars that
     * setupSeekBar sets up. The tab handlers compare the other adjustments against their neutral
     * values to decide whether the current colour filter has to be baked into the bitmap before
     * switching.
     */
    private int brightnessValue = 100;
    private int contrastValue = 100;
    private int exposureValue = 100;
    private int hueValue = 100;
    private int saturationValue = 100;
    /**
     * Temperature uses a 0..510 bar, so its neutral value is the midpoint 255 rather than 100.
     */
    private int tempValue = 255;

    /**
     * Pending-change flags: filterChanged is set when an effect is picked and adjustChanged on any
     * seekbar movement. Before a panel switch, a save or an editor launch, they decide whether
     * pushImageState or pushFrameState must first write the current look as a new history file;
     * both push methods clear filterChanged and adjustChanged.
     */
    private boolean filterChanged = false;
    private boolean adjustChanged = false;
    private boolean frameChanged = false;

    /**
     * Passed unchanged to AdUtils.saveImageToGallery by SaveImageTask.
     */
    private int saveQuality = 100;
    private String saveFormat = "jpg";

    File selectedFile;
    private AlertDialog progressDialog;

    /**
     * Filled in by prepareFrames: the frames folder and the zip both sit directly under
     * AdIdKeys.STORAGE_DIR, which is also the folder unzipFrames extracts into.
     */
    String framesDirPath;
    String framesZipPath;
    String storageDirPath;
    private File framesFolder;
    /**
     * fileCount holds the result of countFiles for the frames folder (-1 until prepareFrames
     * runs); savedFileCount is the total stored after the last extraction.
     */
    int fileCount = -1;
    int savedFileCount = 0;
    private String framesFolderName = "frames";
    /**
     * Accumulator for countFiles: entries are appended on every call and never removed there, so
     * the list must be cleared before a fresh count, or the total includes the earlier entries.
     */
    ArrayList<File> collectedFiles = new ArrayList<>();

    /**
     * Single listener for the shared adjustment seekbar; the adjustment it drives depends on the
     * mode flag that is set. Each branch replaces mainImage's colour filter, so the view shows
     * only the active adjustment until a tab switch bakes the previous one into the bitmap.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.logInfo(tag, "Adjust Seekbar:- " + progress);
            // Set for every change, including those caused by setupSeekBar's setProgress, because
            // fromUser is not checked.
            adjustChanged = true;
            // A progress of 100 is the neutral centre of the seekbar
            if (brightnessMode) {
                Logger.logVerbose(tag, "Brightness Adjust Seekbar");
                brightnessValue = progress;
                // Maps the 0..200 bar to a signed level around the centre: progress 150 gives 50,
                // progress 30 gives -70, and 100 gives 0.
                int level = brightnessValue != 100 ? brightnessValue - 100 : 0;
                // Enables or disables the reset-adjustment button depending on whether the bar is
                // back at 100.
                updateResetButton();
                mainImage.setColorFilter(ColorFilterUtils.adjustBrightness(level));
            } else if (contrastMode) {
                Logger.logVerbose(tag, "Contrast Adjust Seekbar");
                contrastValue = progress;
                int level = contrastValue != 100 ? contrastValue - 100 : 0;
                updateResetButton();
                mainImage.setColorFilter(ColorFilterUtils.adjustContrast(level));
            } else if (saturationMode) {
                Logger.logVerbose(tag, "Saturation Adjust Seekbar");
                saturationValue = progress;
                int level = saturationValue != 100 ? saturationValue - 100 : 0;
                updateResetButton();
                mainImage.setColorFilter(ColorFilterUtils.adjustSaturation(level));
            } else if (exposureMode) {
                Logger.logVerbose(tag, "Exposure Adjust Seekbar");
                exposureValue = progress;
                int level = exposureValue != 100 ? exposureValue - 100 : 0;
                updateResetButton();
                mainImage.setColorFilter(ColorFilterUtils.adjustExposure(level));
            } else if (hueMode) {
                Logger.logVerbose(tag, "Hue Adjust Seekbar");
                hueValue = progress;
                int level = hueValue != 100 ? hueValue - 100 : 0;
                updateResetButton();
                mainImage.setColorFilter(ColorFilterUtils.adjustHue(level));
            } else if (tempMode) {
                Logger.logVerbose(tag, "Temp Adjust Seekbar");
                tempValue = progress;
                // Temperature takes the raw 0..510 progress, with 255 as neutral, instead of a
                // level shifted around 100.
                mainImage.setColorFilter(ColorFilterUtils.adjustTemperature(progress));
                // Handles the reset button here rather than through updateResetButton, which
                // treats only 100 as neutral; the early return skips the enabling lines below when
                // the bar sits at 255.
                if (adjustSeekBar.getProgress() == 255) {
                    resetAdjustImage.setImageResource(R.drawable.ic_reset_disable);
                    resetAdjustLayout.setOnClickListener(null);
                    return;
                }
                resetAdjustImage.setImageResource(R.drawable.ic_reset);
                resetAdjustLayout.setOnClickListener(clickListener);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    ImageView saveImage;
    ImageView effectBackImage, effectImage, textBackImage;
    ImageView textImage;
    ImageView emojiTattooBackImage, emojiTattooImage, emojiBackImage;
    ImageView emojiImage, addPhotoBackImage, addPhotoImage;
    ImageView resetAdjustImage;
    ImageView exposureImage, hueImage, saturationImage;
    ImageView brightnessImage, contrastImage, tempImage, tempBackImage;
    ImageView hueBackImage, exposureBackImage, saturationBackImage;
    ImageView brightnessBackImage;
    LinearLayout textLayout;
    LinearLayout effectLayout, emojiTattooLayout, emojiLayout;
    LinearLayout contrastLayout, addPhotoLayout;
    LinearLayout hueLayout, tempLayout;
    LinearLayout exposureLayout, saveLayout, resetLayout, brightnessLayout, resetAdjustLayout, saturationLayout;
    LinearLayout undoLayout, redoLayout;
    LinearLayout bottomColorLayout;
    private LinearLayout adjustLayout;
    private SeekBar adjustSeekBar;
    ImageView undoImage;
    ImageView resetImage;
    ImageView redoImage;
    FrameLayout mainFrame;
    ImageView mainImage;
    private TextView saveText;
    /**
     * Created once in onCreate and reused by every FilterTask; AsyncTask.execute runs tasks one
     * after another on its serial executor, so two filter runs do not use these objects at the
     * same moment.
     */
    private GPUImageLookupFilter gpuFilter;
    private GPUImage gpuImage;

    private LinearLayout effectsHorLayout;
    private RecyclerView effectsRecycler;
    private EffectAdapter effectsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Rebuilt by buildEffectItems on a background thread and then handed to effectsAdapter in
     * onPostExecute; the click handler flips the selected flag of its items.
     */
    private ArrayList<EffectItem> effectItems = new ArrayList<EffectItem>();
    /**
     * previewBitmap is the image effects are applied to; baseBitmap is the letterboxed copy saved
     * as the first history state. showPreviewSetup sets both, opening the effects panel refreshes
     * previewBitmap, and going back from the share overlay refreshes both from the latest history
     * file.
     */
    private Bitmap previewBitmap;
    private Bitmap baseBitmap;
    /**
     * Exceptions are swallowed because unregisterReceiver throws IllegalArgumentException when the
     * receiver is not registered, for example if registration in onCreate failed.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(this.stickerReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private LinearLayout pixelHorLayout;
    private RecyclerView pixelRecycler;
    private FrameAdapter pixelAdapter;
    private ArrayList<FrameItem> pixelItems = new ArrayList<FrameItem>();
    private ImageView frameOverlay;
    private String imagePath;
    /**
     * Dismisses the progress dialog if it is showing, cancels it and drops the reference, so a
     * second call does nothing; a failure, such as the window already being gone, is only logged.
     */
    private void dismissDialog() {
        try {
            if (this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    LinearLayout saveShareLayout;

    /**
     * Guards against re-tapping the adjustment tab that is already active: resetAdjustFlags clears
     * all six, the tapped tab then sets its own, and a tap on a tab whose flag is set returns at
     * once.
     */
    private boolean brightnessTapped = false;
    private boolean contrastTapped = false;
    private boolean saturationTapped = false;
    private boolean exposureTapped = false;
    private boolean hueTapped = false;
    private boolean tempTapped = false;

    private void resetAdjustFlags() {
        this.brightnessTapped = false;
        this.contrastTapped = false;
        this.saturationTapped = false;
        this.exposureTapped = false;
        this.hueTapped = false;
        this.tempTapped = false;
    }
    private String saveFileName;

    /**
     * Uses the same LocalBroadcastManager instance as registerUpdateReceiver; a null receiver,
     * left when registration was never reached, is skipped.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (this.updateReceiver != null) {
                LocalBroadcastManager.getInstance(asContext()).unregisterReceiver(this.updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Decodes the file with Glide and, on the main thread, shows it in mainImage before handing it
     * to showPreviewSetup, which fits it to the view and records a history state. fitBitmapToView
     * reads the drawable set here, so the setImageBitmap call has to come first.
     */
    private void loadImage(String imagePath, final boolean fitToScreen) {

        Logger.logDebug(tag, "file_path:" + imagePath);
        RequestBuilder<Bitmap> load = Glide.with(this).asBitmap();
        load.load(new File(imagePath));
        load.into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mainImage.setImageBitmap(resource);
                Bitmap bitmap = resource;
                // Only with fitToScreen is the bitmap rescaled to the screen width; both calls
                // shown pass false, so the bitmap reaches showPreviewSetup at its decoded size.
                if (fitToScreen) {
                    float scale = getFitScale(resource);
                    bitmap = scaleBitmap(resource, scale);
                } else {
                    Log.e(tag, "bitmap_00" + resource.toString());
                }
                showPreviewSetup(bitmap);
            }
        });
    }
    UpdateReceiver updateReceiver;
    private void registerStickerReceiver() {
        try {
            // Registered at run time for the ACTION_DASH broadcast that StickerEditActivity sends.
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Scale that makes the bitmap as wide as the display minus mainImage's horizontal margins: a
     * 1080 px display with 20 px margins on each side and a 2080 px wide bitmap gives 1040 / 2080
     * = 0.5. mainImage's layout params must be FrameLayout.LayoutParams, or the cast throws
     * ClassCastException.
     */
    private float getFitScale(Bitmap resource) {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainImage.getLayoutParams();
        return (float) (width - (layoutParams.leftMargin + layoutParams.rightMargin)) / resource.getWidth();
    }

    /**
     * Decides whether back shows the save dialog: set when a loaded image, a text result or a
     * sticker result is shown or an effect is picked, and cleared only after SaveImageTask gets a
     * non-empty path.
     */
    boolean imageModified = false;

    /**
     * Listens through LocalBroadcastManager for the package-qualified UPDATE_ACTION broadcast
     * carrying server data, which UpdateReceiver handles.
     */
    private void registerUpdateReceiver() {
        try {
            this.updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(asContext().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(asContext()).registerReceiver(this.updateReceiver, intentFilter);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(tag, "onResume");
        deselectTab(this.textImage, this.textBackImage);
        deselectTab(this.emojiImage, this.emojiBackImage);
    }

    @Override
    public void onDestroy() {
        try {
            unregisterStickerReceiver();
            AdUtils.clearTempFiles();
            hideBanner(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        updateAdCounters();
        rotateAd();
        undoLayout.setVisibility(View.VISIBLE);
        redoLayout.setVisibility(View.VISIBLE);
        resetLayout.setVisibility(View.VISIBLE);
        saveText.setText("Save");
        if (this.effectsHorLayout.getVisibility() == View.VISIBLE) {
            hideView(this.effectsHorLayout);
        } else if (pixelHorLayout.getVisibility() == View.VISIBLE) {
            hideView(pixelHorLayout);
        } else if (this.bottomColorLayout.getVisibility() == View.VISIBLE) {
            hideView(this.bottomColorLayout);
            hideView(this.adjustLayout);
        } else if (imageModified) {
            showSaveDialog();
            return;
        } else if (saveShareLayout.getVisibility() == View.VISIBLE) {
            saveShareLayout.setVisibility(View.GONE);
            animateView(false, R.anim.fadeout, saveShareLayout);
            return;
        } else {
            asContext().finish();
            return;
        }
        // Reached only after one of the three panel branches; the other branches return.
        toggleProgress(false);
        updateUndoRedoButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        saveShareLayout = (LinearLayout) findViewById(R.id.lnsaveshare);

        registerStickerReceiver();

        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
            Logger.logInfo(tag, "file_path==> " + imagePath);
            imagePath.startsWith("file://");
        } else {
            finish();
            return;
        }

        // imageArray is static in BaseAdActivity, so each editing session must start from empty
        // lists; SaveBitmapTask relies on this when it names the first state file after the list
        // size, 0.
        imageArray.clear();
        redoPaths.clear();
        // The image loader's caches are emptied because history file names are built from list
        // sizes and so repeat across sessions.
        initImageLoader();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        registerUpdateReceiver();
        // The lookup filter and the GPUImage renderer are shared by every FilterTask started from
        // the effects panel.
        gpuFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(asContext());

        prepareFrames();
        bindViews();
    }

    /**
     * Decides whether the bundled frames must be unpacked by comparing the current count of frame
     * entries with the count stored after the last extraction. With no stored value the default is
     * the current count, so on a first run the counts match and only the both-zero case triggers:
     * an empty folder gives 0 and 0. A folder that already holds a stickers subfolder is not
     * extracted again here.
     */
    private void prepareFrames() {
        framesDirPath = AdIdKeys.STORAGE_DIR + framesFolderName;
        storageDirPath = AdIdKeys.STORAGE_DIR;
        framesZipPath = AdIdKeys.STORAGE_DIR + framesFolderName + ".zip";
        framesFolder = new File(framesDirPath);
        if (!framesFolder.exists()) {
            framesFolder.mkdirs();
        }
        // collectedFiles is still empty here, so the result is the number of subfolders plus .data
        // files under the frames folder.
        fileCount = countFiles(framesFolder);
        // FRAME_FILE_TOTAL_COUNT is written by unzipFramesAsync after an extraction; the default
        // passed here is the count just taken.
        savedFileCount = AdUtils.getSavedInt(this, "FRAME_FILE_TOTAL_COUNT", fileCount);
        Logger.logVerbose(tag, "TotalFileCount==>" + this.fileCount);
        if (savedFileCount != fileCount || (fileCount == 0 && savedFileCount == 0)) {
            if (!new File(framesFolder + "/stickers").exists()) {
                extractFramesAsync();
            }
        }
    }

    /**
     * Copies the asset files to storage on a background thread, then starts unzipFramesAsync from
     * onPostExecute, so unpacking begins only after the copy has finished. A copy failure is
     * logged and unpacking still runs.
     */
    private void extractFramesAsync() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // File.delete removes a directory only when it is empty, so a frames folder that
                // already has contents stays in place.
                framesFolder.delete();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    copyAssetFrames();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                unzipFramesAsync();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);

            }
        }.execute();
    }

    /**
     * Builds the effect list off the main thread with the progress indicator shown, then marks the
     * first item selected and hands the list to effectsAdapter.
     */
    private void loadEffectsAsync() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgress(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    buildEffectItems();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Item 0 is the unfiltered preview, because FilterTask returns previewBitmap
                // unchanged for index 0, so it starts selected; the size check covers an empty
                // list when building failed.
                if (effectItems.size() > 0) {
                    effectItems.get(0).selected = true;
                }
                effectsAdapter.setItems(effectItems);
                toggleProgress(false);
            }
        }.execute();
    }
    /**
     * A null bitmap is ignored and changes no state. Otherwise both bitmaps point at the loaded
     * image; fitBitmapToView then replaces baseBitmap with a letterboxed copy and writes it as a
     * history file, while previewBitmap keeps the unfitted image.
     */
    private void showPreviewSetup(Bitmap resource) {
        if (resource == null) {
            return;
        }
        imageModified = true;
        baseBitmap = resource;
        previewBitmap = resource;
        fitBitmapToView(mainImage);
    }

    /**
     * Creates 20 items named filter_0 to filter_19; FilterTask turns a click on item n (n of 1 or
     * more) into drawable lookup(n-1), so items 1..19 need lookup0..lookup18.
     */
    private void buildEffectItems() {
        int count;
        effectItems.clear();
        EffectItem effectItem;
        for (count = 0; count < 20; count++) {
            effectItem = new EffectItem("filter_" + count, false);
            effectItems.add(effectItem);
        }
    }

    /**
     * Toggles the adjustment panel. Pending effect or frame changes are written to history first,
     * so adjustments start from a committed image, and the other panels are hidden. On opening,
     * brightness is preselected on a 0..200 bar at 100, and undo, redo and reset are hidden while
     * the save label reads Done.
     */
    private void showAdjustPanel() {
        if (filterChanged) {
            pushImageState(mainImage);
        }
        if (frameChanged) {
            pushFrameState(mainFrame);
        }
        updateAdCounters();
        rotateAd();
        hideEffectsPanel();
        hideColorPanels();
        hidePixelPanel();
        // hideView only fades the view and sets GONE when its 100 ms animation ends, so
        // hideColorPanels just above has not changed this visibility yet, and the check still sees
        // whether the panel was open before this call.
        if (bottomColorLayout.getVisibility() == View.VISIBLE) {
            hideView(bottomColorLayout);
            hideView(adjustLayout);
            undoLayout.setVisibility(View.VISIBLE);
            redoLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.VISIBLE);
            saveText.setText("Save");
            updateResetButton();

            try {
                addPhotoImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), android.graphics.PorterDuff.Mode.SRC_IN);
                addPhotoBackImage.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            try {
                addPhotoImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), android.graphics.PorterDuff.Mode.SRC_IN);
                addPhotoBackImage.setVisibility(View.VISIBLE);

                deselectTab(effectImage, effectBackImage);

                deselectTab(textImage, textBackImage);
                deselectTab(emojiImage, emojiBackImage);
                deselectTab(emojiTattooImage, emojiTattooBackImage);

                // adjustLayout is made visible at once so the seekbar is laid out while the panel
                // fades in.
                if (adjustLayout.getVisibility() != View.VISIBLE) {
                    adjustLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            // showView fades alpha back to 1, undoing the alpha of 0 left by an earlier hideView.
            showView(bottomColorLayout);
            showView(adjustLayout);
            undoLayout.setVisibility(View.INVISIBLE);
            redoLayout.setVisibility(View.INVISIBLE);
            resetLayout.setVisibility(View.INVISIBLE);
            saveText.setText("Done");
            try {
                // brightnessTapped is not set here, so after the guards are cleared the next tap
                // on any adjustment tab, brightness included, is handled.
                resetAdjustFlags();
                resetAdjustModes();

                selectTab(this.brightnessImage, this.brightnessBackImage);

                unselectTab(this.saturationImage, this.saturationBackImage);
                unselectTab(this.exposureImage, this.exposureBackImage);
                unselectTab(this.hueImage, this.hueBackImage);
                unselectTab(this.tempImage, this.tempBackImage);

                this.brightnessMode = true;
                setupSeekBar();
                this.adjustSeekBar.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                Logger.logException(ex);
            }

        }
        updateUndoRedoButtons();
    }

    /**
     * Brightness, contrast, exposure, hue and saturation share a 0..200 bar centred at 100;
     * temperature uses 0..510 centred at 255; with no mode set the bar is left as it is.
     * setProgress fires onProgressChanged when the value changes, so this also stores the neutral
     * value and applies a neutral filter for the active mode.
     */
    private void setupSeekBar() {
        if (this.brightnessMode || this.contrastMode || this.exposureMode || this.hueMode || this.saturationMode) {
            this.adjustSeekBar.setMax(200);
            this.adjustSeekBar.setProgress(100);

        } else if (this.tempMode) {
            this.adjustSeekBar.setMax(510);
            this.adjustSeekBar.setProgress(255);
        }
    }

    /**
     * Binds views and wires listeners; it must run after setContentView. Both grids use 5-column
     * GridLayoutManagers, and the method ends by posting the first image load and setting up the
     * banner.
     */
    private void bindViews() {

        saveText = (TextView) findViewById(R.id.tvsave);
        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
        mainImage = (ImageView) findViewById(R.id.img_main_background);
        RelativeLayout canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        frameOverlay = (ImageView) findViewById(R.id.frame);
        bottomColorLayout = (LinearLayout) findViewById(R.id.ll_bottom_view_color);
        resetAdjustLayout = (LinearLayout) findViewById(R.id.ll_reset_adjustment);
        resetAdjustLayout.setOnClickListener(clickListener);
        resetAdjustImage = (ImageView) findViewById(R.id.img_reset_adjustment);
        addPhotoImage = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoBackImage = (ImageView) findViewById(R.id.img_add_photo_back);
        emojiImage = (ImageView) findViewById(R.id.img_emoji);
        emojiBackImage = (ImageView) findViewById(R.id.img_emoji_back);
        emojiTattooImage = (ImageView) findViewById(R.id.img_emoji_tattoo);
        emojiTattooBackImage = (ImageView) findViewById(R.id.img_emoji_tattoo_back);
        textImage = (ImageView) findViewById(R.id.img_textplus);
        textBackImage = (ImageView) findViewById(R.id.img_textplus_back);
        effectImage = (ImageView) findViewById(R.id.img_effect);
        effectBackImage = (ImageView) findViewById(R.id.img_effect_back);
        saveImage = (ImageView) findViewById(R.id.img_save);
        ImageView saveBack = (ImageView) findViewById(R.id.img_save_back);
        redoImage = (ImageView) findViewById(R.id.img_redo);
        ImageView redoBack = (ImageView) findViewById(R.id.img_redo_back);
        undoImage = (ImageView) findViewById(R.id.img_undo);
        resetImage = (ImageView) findViewById(R.id.img_reset);
        ImageView resetBack = (ImageView) findViewById(R.id.img_reset_back);
        undoLayout = (LinearLayout) findViewById(R.id.ll_img_undo);
        resetLayout = (LinearLayout) findViewById(R.id.ll_img_reset);
        redoLayout = (LinearLayout) findViewById(R.id.ll_img_redo);
        saveLayout = (LinearLayout) findViewById(R.id.ll_img_save);
        redoLayout.setOnClickListener(clickListener);
        undoLayout.setOnClickListener(clickListener);
        resetLayout.setOnClickListener(clickListener);
        saveLayout.setOnClickListener(clickListener);

        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_img_add_photo);
        addPhotoLayout.setOnClickListener(clickListener);
        emojiLayout = (LinearLayout) findViewById(R.id.ll_img_emoji);
        emojiLayout.setOnClickListener(clickListener);
        emojiTattooLayout = (LinearLayout) findViewById(R.id.ll_img_emoji_tattoo);
        emojiTattooLayout.setOnClickListener(clickListener);
        // text
        textLayout = (LinearLayout) findViewById(R.id.ll_img_textplus);
        textLayout.setOnClickListener(clickListener);
        // effect
        effectLayout = (LinearLayout) findViewById(R.id.ll_img_effect);
        effectLayout.setOnClickListener(clickListener);
        // brightness, contrast, saturation, exposure, hue, temperature
        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        this.saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        this.hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        this.tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        // brightness, contrast, saturation, exposure, hue, temperature

        brightnessImage = (ImageView) findViewById(R.id.img_brightness);
        contrastImage = (ImageView) findViewById(R.id.img_contrast);
        saturationImage = (ImageView) findViewById(R.id.img_saturation);
        exposureImage = (ImageView) findViewById(R.id.img_exposure);
        hueImage = (ImageView) findViewById(R.id.img_hue);
        tempImage = (ImageView) findViewById(R.id.img_temp);

        brightnessBackImage = (ImageView) findViewById(R.id.img_brightness_back);
        saturationBackImage = (ImageView) findViewById(R.id.img_saturation_back);
        exposureBackImage = (ImageView) findViewById(R.id.img_exposure_back);
        hueBackImage = (ImageView) findViewById(R.id.img_hue_back);
        tempBackImage = (ImageView) findViewById(R.id.img_temp_back);

        pixelHorLayout = (LinearLayout) findViewById(R.id.pixel_hor);
        pixelRecycler = (RecyclerView) findViewById(R.id.pixel_layout);
        pixelAdapter = new FrameAdapter(asContext());
        // The field layoutManager is reassigned for the effects grid further down; each
        // RecyclerView keeps the instance it was given, since a LayoutManager can be attached to
        // only one RecyclerView.
        layoutManager = new GridLayoutManager(this, 5);
        this.pixelRecycler.setLayoutManager(layoutManager);
        this.pixelRecycler.setItemAnimator(new DefaultItemAnimator());
        this.pixelRecycler.setAdapter(pixelAdapter);


        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);

        try {
            // Multiplying by white leaves the icon colours unchanged; the tab helpers later
            // replace these filters with SRC_IN tints.
            int colorFilter = getResources().getColor(R.color.white);
            resetImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            addPhotoImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            emojiImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            brightnessImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            contrastImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            saturationImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            exposureImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            hueImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            tempImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            resetAdjustImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            textImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            effectImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            saveImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            undoImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            redoImage.setColorFilter(colorFilter, android.graphics.PorterDuff.Mode.MULTIPLY);
            mainImage.setOnTouchListener(null);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        // No adjustment is active until the adjustment panel opens, so seekbar moves before then
        // apply no filter.
        resetAdjustModes();
        this.effectsHorLayout = (LinearLayout) findViewById(R.id.effects_hor);

        this.effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);
        this.effectsAdapter = new EffectAdapter(asContext());
        this.layoutManager = new GridLayoutManager(this, 5);
        this.effectsRecycler.setLayoutManager(this.layoutManager);
        this.effectsRecycler.setItemAnimator(new DefaultItemAnimator());
        this.effectsRecycler.setAdapter(this.effectsAdapter);
        this.effectsAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onItemClick(int pos) {
                // Single selection: every item is cleared before the clicked one is marked, and
                // then the whole list is handed back to the adapter.
                for (int i = 0; i < effectItems.size(); i++) {
                    effectItems.get(i).selected = false;
                }
                effectItems.get(pos).selected = true;
                effectsAdapter.setItems(effectItems);
                imageModified = true;
                // Rendering runs in FilterTask off the main thread; filterChanged makes the next
                // panel switch or save write the filtered view to history.
                new FilterTask(pos).execute();

                filterChanged = true;
            }
        });

        pixelAdapter.setListener(new FrameAdapter.FrameListener() {
            @Override
            public void onItemClick(int pos) {
                Log.e(tag, "onItemClick: " + FrameAdapter.selectedPosition + " " + String.valueOf(pixelItems));
                // FrameAdapter.selectedPosition is a static index of the frame marked last; it
                // must be a valid index into pixelItems, or get throws IndexOutOfBoundsException.
                pixelItems.get(FrameAdapter.selectedPosition).selected = false;
                pixelAdapter.notifyItemChanged(FrameAdapter.selectedPosition);
                FrameAdapter.selectedPosition = pos;
                pixelItems.get(pos).selected = true;
                pixelAdapter.notifyItemChanged(pos);
                pixelRecycler.smoothScrollToPosition(pos);
                // The frame image is decoded by the universal image loader and set as a nine-patch
                // background of frameOverlay, so it stretches to the overlay's size; a failed or
                // cancelled load leaves the overlay as it was.
                imageLoader.loadImage(pixelItems.get(pos).imagePath, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        NinePatchDrawable ninePatchDrawable = NinePatchUtil.createNinePatch(getResources(), bitmap);
                        frameOverlay.setBackgroundDrawable(ninePatchDrawable);
                        frameOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        });
        // Posted so that it runs after the first layout: the picture is fitted to the measured view.
        mainImage.post(() -> loadImage(imagePath, false));

        // The banner is created only when AdUtils.shouldShowAds allows it; onActivityResult
        // repeats this check after an editor returns.
        if (AdUtils.shouldShowAds(asContext())) {
            initBannerAd(R.id.adLayout);
        }
        // Runs while imageArray is still empty, because the first state is added by SaveBitmapTask
        // after the posted load, so undo, redo and reset start disabled.
        updateUndoRedoButtons();
    }

    /**
     * Unpacks the copied frames zip into the storage folder off the main thread, then records the
     * new entry count and removes the zip.
     */
    public void unzipFramesAsync() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    unzipFrames(framesZipPath, storageDirPath);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Stores the total after extraction so the next launch can see that the frames are
                // already in place. collectedFiles is emptied first, as it still holds the files
                // counted at start.
                collectedFiles.clear();
                AdUtils.saveInt(asContext(), "FRAME_FILE_TOTAL_COUNT", countFiles(framesFolder));
                // The zip is deleted by path, then by canonical path, and as a last resort through
                // Context.deleteFile, which looks for the file's name only in the app's private
                // files folder.
                File file = new File(framesZipPath);
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {

            }


        }.execute();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes read; the streams are
     * left open for the caller to close.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = is.read(buffer);
            if (read != -1) {
                os.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * Copies each file listed under the asset folder "frames" to AdIdKeys.STORAGE_DIR under its
     * own name. unzipFrames later opens STORAGE_DIR plus "frames.zip", so the asset folder is
     * expected to contain that zip.
     */
    private void copyAssetFrames() {
        AssetManager assetManager = getAssets();
        String[] list;
        try {
            list = assetManager.list("frames");
        } catch (IOException e) {
            Logger.logDebug("tag", e.getMessage());
            list = null;
        }
        for (String fileName : list) {
            System.out.println("File name => " + fileName);
            try {
                InputStream inputStream = assetManager.open("frames" + "/" + fileName);
                Logger.logDebug(tag, "assets Path : " + "frames" + "/" + fileName);
                // FileOutputStream truncates and overwrites any existing file of the same name.
                OutputStream fileOutputStream = new FileOutputStream(AdIdKeys.STORAGE_DIR + fileName);
                Logger.logDebug(tag, "Storage Path: " + AdIdKeys.STORAGE_DIR + fileName);
                copyStream(inputStream, fileOutputStream);
                copyStream(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                Logger.logDebug(tag, e.getMessage());
            }
        }
    }

    /**
     * Extracts the zip entry by entry into location, creating parent folders as needed; directory
     * entries get only their parent folders, and file entries are copied through a 2 KB buffer.
     * Any exception ends extraction and is logged, and try-with-resources closes the zip.
     */
    public void unzipFrames(String zipFile, String location) {
        File f = new File(zipFile);
        // The zip file, and with it its entry streams, is closed when extraction ends or fails.
        try (ZipFile zip = new ZipFile(f)) {
            // mkdir creates only the last folder of location; its parents must already exist.
            new File(location).mkdir();
            Enumeration zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = zipEntry.getName();
                // Retrieve canonical path name
                String canonicalPath = new File(f, zipEntry.getName()).getCanonicalPath();
                // Only entries that resolve under the zip file's path are extracted
                if (canonicalPath.startsWith(String.valueOf(f))) {
                    Logger.logDebug(tag, "extractFolder: --- zip entry canonical path: " + canonicalPath);
                    Logger.logDebug(tag, "extractFolder: ---- is valid::::: " + (!canonicalPath.startsWith(String.valueOf(f))));
                    Logger.logDebug(tag, "extractFolder: --- zipEntry Name:: " + currentEntry);
                    Logger.logDebug(tag, "extractFolder: --- new path:: " + location);
                    // Entry names keep their folder parts, so an entry a/b.data lands at
                    // location/a/b.data.
                    File destFile = new File(location, currentEntry);
                    File destinationParent = destFile.getParentFile(); // get parent folder
                    Logger.logDebug(tag, "extractFolder: ---- destination file: " + destFile.getPath().toString());
                    Logger.logDebug(tag, "extractFolder: ---- destination file parent: " + destinationParent.getPath().toString());
                    Logger.logDebug(tag, "extractFolder: ---- destination get canonical path:  " + destinationParent.getCanonicalPath());
                    destinationParent.mkdirs();
                    if (!zipEntry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(zipEntry));
                        int current;
                        byte[] buff = new byte[2048];
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos,
                                2048);
                        // read returns -1 at the end of the entry; each pass writes only the bytes
                        // read.
                        while ((current = is.read(buff, 0, 2048)) != -1) {
                            dest.write(buff, 0, current);
                        }
                        dest.flush();
                        dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logDebug(tag, "ERROR: " + e.getMessage());
        }
    }

    // ============================================================
    // UI Click Handler
    // ============================================================
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every button handled here first needs storage permission; without it, the tap only
            // triggers the permission request and is otherwise dropped.
            if (!hasStoragePermission()) {
                requestStoragePermission(AdIdKeys.RC_STORAGE_SAVE_IMAGE);
                return;
            }

            // ---------------- ADD PHOTO ----------------
            if (v == addPhotoLayout) {
                // This button opens or closes the adjustment panel.
                showAdjustPanel();
                updateResetButton();
            }

            // ---------------- EMOJI ----------------
            else if (v == emojiLayout) {
                launchStickerPicker();
            }

            // ---------------- EMOJI TATTOO ----------------
            else if (v == emojiTattooLayout) {
                launchStickerEditor();
            }

            // ---------------- TEXT ----------------
            else if (v == textLayout) {
                launchTextEditor();
            }

            // ---------------- EFFECT ----------------
            else if (v == effectLayout) {
                showEffectsPanel();
            }

            // ---------------- SAVE ----------------
            else if (v == saveLayout) {

                // The save button also acts as Done for an open panel. Either way the toolbar
                // returns to its Save state, and pending changes are written to history first;
                // pushImageState clears filterChanged and adjustChanged, so when both are set the
                // third check finds adjustChanged cleared and only one image snapshot is written.
                undoLayout.setVisibility(View.VISIBLE);
                redoLayout.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.VISIBLE);
                saveText.setText("Save");

                if (filterChanged) pushImageState(mainImage);
                if (frameChanged) pushFrameState(mainFrame);
                if (adjustChanged) pushImageState(mainImage);

                toggleProgress(true);
                try {
                    updateAdCounters();
                    rotateAd();


                    // With a panel open, the tap only closes it and turns the progress indicator
                    // off again.
                    if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                        hideView(effectsHorLayout);
                        toggleProgress(false);
                        updateUndoRedoButtons();
                    } else if (pixelHorLayout.getVisibility() == View.VISIBLE) {
                        hideView(pixelHorLayout);
                        toggleProgress(false);
                        updateUndoRedoButtons();
                    } else if (bottomColorLayout.getVisibility() == View.VISIBLE) {
                        // Close color/adjust panel
                        hideView(bottomColorLayout);
                        hideView(adjustLayout);
                        toggleProgress(false);
                        updateUndoRedoButtons();
                    } else {
                        // No panel open: save the image once the interstitial is done
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                showInterstitialThen(asContext(), new AdCallback() {
                                    @Override
                                    public void onComplete() {
                                        new SaveImageTask(true, false).execute(mainFrame);
                                    }
                                });

                            }
                        }, 500);
                        return;
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- RESET ----------------
            else if (v == resetLayout) {
                updateAdCounters();
                rotateAd();
                showResetDialog();
            }

            // ---------------- BRIGHTNESS ----------------
            else if (v == brightnessLayout) {
                // If any other adjustment is off its neutral value, resetImageFilter runs first,
                // capturing mainImage, clearing the filter and setting the capture as the image
                // before brightness takes over the bar. Example: with contrastValue at 150,
                // tapping brightness runs resetImageFilter first.
                if (brightnessTapped) return;
                resetAdjustFlags();
                brightnessTapped = true;

                if (contrastValue != 100 || saturationValue != 100 ||
                        exposureValue != 100 || hueValue != 100 ||
                        tempValue != 255) {

                    resetImageFilter(mainImage);
                }

                try {
                    updateAdCounters();
                    rotateAd();
                    resetAdjustModes();

                    selectTab(brightnessImage, brightnessBackImage);
                    unselectTab(saturationImage, saturationBackImage);
                    unselectTab(exposureImage, exposureBackImage);
                    unselectTab(hueImage, hueBackImage);
                    unselectTab(tempImage, tempBackImage);

                    if (adjustLayout.getVisibility() != View.VISIBLE)
                        adjustLayout.setVisibility(View.VISIBLE);

                    brightnessMode = true;
                    setupSeekBar();
                    adjustSeekBar.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- CONTRAST ----------------
            else if (v == contrastLayout) {
                // Contrast follows the same guard, bake-in and mode steps as brightness.
                if (contrastTapped) return;
                resetAdjustFlags();
                contrastTapped = true;

                if (brightnessValue != 100 || saturationValue != 100 ||
                        exposureValue != 100 || hueValue != 100 ||
                        tempValue != 255) {
                    resetImageFilter(mainImage);
                }

                try {
                    updateAdCounters();
                    rotateAd();
                    resetAdjustModes();

                    if (adjustLayout.getVisibility() != View.VISIBLE)
                        adjustLayout.setVisibility(View.VISIBLE);

                    contrastMode = true;
                    setupSeekBar();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- SATURATION ----------------
            else if (v == saturationLayout) {
                // The tap guards are reset after the bake-in here, which has the same effect as
                // resetting them before it.
                if (saturationTapped) return;

                if (brightnessValue != 100 || contrastValue != 100 ||
                        exposureValue != 100 || hueValue != 100 ||
                        tempValue != 255) {
                    resetImageFilter(mainImage);
                }

                resetAdjustFlags();
                saturationTapped = true;

                try {
                    updateAdCounters();
                    rotateAd();
                    resetAdjustModes();

                    selectTab(saturationImage, saturationBackImage);
                    unselectTab(brightnessImage, brightnessBackImage);
                    unselectTab(exposureImage, exposureBackImage);
                    unselectTab(hueImage, hueBackImage);
                    unselectTab(tempImage, tempBackImage);

                    if (adjustLayout.getVisibility() != View.VISIBLE)
                        adjustLayout.setVisibility(View.VISIBLE);

                    saturationMode = true;
                    setupSeekBar();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- EXPOSURE ----------------
            else if (v == exposureLayout) {
                if (exposureTapped) return;
                resetAdjustFlags();
                exposureTapped = true;

                if (brightnessValue != 100 || contrastValue != 100 ||
                        saturationValue != 100 || hueValue != 100 ||
                        tempValue != 255) {
                    resetImageFilter(mainImage);
                }

                try {
                    updateAdCounters();
                    rotateAd();
                    resetAdjustModes();

                    selectTab(exposureImage, exposureBackImage);
                    unselectTab(brightnessImage, brightnessBackImage);
                    unselectTab(saturationImage, saturationBackImage);
                    unselectTab(hueImage, hueBackImage);
                    unselectTab(tempImage, tempBackImage);

                    if (adjustLayout.getVisibility() != View.VISIBLE)
                        adjustLayout.setVisibility(View.VISIBLE);

                    exposureMode = true;
                    setupSeekBar();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- HUE ----------------
            else if (v == hueLayout) {
                if (hueTapped) return;
                resetAdjustFlags();
                hueTapped = true;

                if (brightnessValue != 100 || contrastValue != 100 ||
                        saturationValue != 100 || exposureValue != 100 ||
                        tempValue != 255) {
                    resetImageFilter(mainImage);
                }

                try {
                    updateAdCounters();
                    rotateAd();
                    resetAdjustModes();

                    selectTab(hueImage, hueBackImage);
                    unselectTab(brightnessImage, brightnessBackImage);
                    unselectTab(saturationImage, saturationBackImage);
                    unselectTab(exposureImage, exposureBackImage);
                    unselectTab(tempImage, tempBackImage);

                    if (adjustLayout.getVisibility() != View.VISIBLE)
                        adjustLayout.setVisibility(View.VISIBLE);

                    hueMode = true;
                    setupSeekBar();
                    adjustSeekBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- TEMPERATURE ----------------
            else if (v == tempLayout) {
                // Temperature is neutral at 255, so its bake-in check looks only at the five
                // 0..200 adjustments.
                if (tempTapped) return;

                if (brightnessValue != 100 || contrastValue != 100 ||
                        saturationValue != 100 || exposureValue != 100 ||
                        hueValue != 100) {
                    resetImageFilter(mainImage);
                }

                resetAdjustFlags();
                tempTapped = true;
                try {
                    updateAdCounters();
                    rotateAd();

                    resetAdjustModes();

                    selectTab(tempImage, tempBackImage);
                    unselectTab(brightnessImage, brightnessBackImage);
                    unselectTab(saturationImage, saturationBackImage);
                    unselectTab(exposureImage, exposureBackImage);
                    unselectTab(hueImage, hueBackImage);

                    tempMode = true;
                    setupSeekBar();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- UNDO ----------------
            else if (v == undoLayout) {
                // Undo needs at least two states, because the first entry is the original picture.
                // The last path moves to redoPaths and the new last entry is shown; Glide skips
                // its memory cache, so a path that was written again is not served from memory.
                try {
                    updateAdCounters();
                    rotateAd();
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();

                    if (imageArray.size() > 1) {

                        // Example: history [orig, s1, s2] with an empty redo list becomes [orig,
                        // s1] with redo [s2], and s1 is displayed.
                        String last = imageArray.remove(imageArray.size() - 1);
                        redoPaths.add(last);

                        Logger.logDebug(tag,
                                "imageArray: " + imageArray.size() +
                                        " imageArrayRedo: " + redoPaths.size());

                        RequestBuilder<Bitmap> loader =
                                Glide.with(getApplicationContext())
                                        .asBitmap();
                        loader.load(imageArray.get(imageArray.size() - 1));

                        loader.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                  Transition<? super Bitmap> transition) {
                                        mainImage.setImageBitmap(resource);
                                    }
                                    @Override public void onLoadCleared(Drawable placeholder) {}
                                });

                    } else {
                        // With one state or none, undo only shows its disabled icon.
                        undoImage.setImageResource(R.drawable.ic_undo_disable);
                    }

                    updateUndoRedoButtons();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- REDO ----------------
            else if (v == redoLayout) {
                try {
                    updateAdCounters();
                    rotateAd();
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();

                    // Redo moves the newest entry of redoPaths back into the history through
                    // addImage and shows it; the load reads the last entry of imageArray, so it
                    // relies on addImage appending there.
                    if (redoPaths.size() > 0) {

                        addImage(redoPaths.remove(redoPaths.size() - 1));

                        Logger.logDebug(tag,
                                "imageArray: " + imageArray.size() +
                                        " imageArrayRedo: " + redoPaths.size());

                        RequestBuilder<Bitmap> loader =
                                Glide.with(getApplicationContext())
                                        .asBitmap();
                        loader.load(imageArray.get(imageArray.size() - 1));

                        loader.diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(true)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource,
                                                  Transition<? super Bitmap> transition) {
                                        mainImage.setImageBitmap(resource);
                                    }
                                    @Override public void onLoadCleared(Drawable placeholder) {}
                                });

                    } else {
                        redoImage.setImageResource(R.drawable.ic_redo_disable);
                    }

                    updateUndoRedoButtons();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // ---------------- RESET SEEKBAR ----------------
            else if (v == resetAdjustLayout) {
                // Acts only when the bar is off its midpoint: a max of 200 gives 100, a max of 510
                // gives 255. setupSeekBar moves the bar back to the midpoint, which may fire the
                // listener and set a neutral filter, and the filter is then removed.
                if (adjustSeekBar.getMax() / 2 != adjustSeekBar.getProgress()) {
                    setupSeekBar();
                    mainImage.setColorFilter(null);
                }
            }
        }
    };

    /**
     * Works out the largest size with the drawable's aspect ratio that fits mainImage's measured
     * box, resizes mainFrame to it, letterboxes baseBitmap to that size and saves it in the
     * background as a history file. The view must already be measured and hold a drawable, which
     * is why the first load is posted.
     */
    public void fitBitmapToView(ImageView imageView) {
        int imgHeight = imageView.getMeasuredHeight();
        int imgWidth = imageView.getMeasuredWidth();

        int bitmapHeight = imageView.getDrawable().getIntrinsicHeight();
        int bitmapWidth = imageView.getDrawable().getIntrinsicWidth();

        int finalHeight = imgHeight;
        int finalWidth = imgWidth;
        // Compares the two scale factors and fits to the smaller one. Example: a 1080x1500 view
        // and a 2000x1000 image give 1.5 for height and 0.54 for width, so the else branch keeps
        // width 1080 and computes height 1000*1080/2000 = 540.
        if ((float) imgHeight / bitmapHeight <= (float) imgWidth / bitmapWidth) {
            finalHeight = imgHeight;
            finalWidth = (bitmapWidth * imgHeight) / bitmapHeight;
        } else {
            finalWidth = imgWidth;
            finalHeight = (bitmapHeight * imgWidth) / bitmapWidth;
        }

        Logger.logDebug(tag, "New Width => " + finalWidth + " Height => " + finalHeight);
        // mainFrame takes the fitted size, so the frame layout matches the picture rather than the
        // whole view.
        setFrameSize(finalWidth, finalHeight);
        baseBitmap = fitBitmap(baseBitmap, finalWidth, finalHeight);

        // The history state exists only once SaveBitmapTask's onPostExecute has run.
        new SaveBitmapTask().execute(baseBitmap);
    }

    /**
     * Walks the folder tree recursively, appends every subfolder and every file ending in .data to
     * collectedFiles, and returns the list's total size, earlier entries included. Example: a
     * folder with one subfolder holding three .data files and a .png gives 4 on an empty list. A
     * missing or unreadable folder makes listFiles return null and adds nothing.
     */
    public int countFiles(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    this.collectedFiles.add(listFiles[i]);
                    countFiles(listFiles[i]);
                } else {
                    if (listFiles[i].getName().endsWith(".data")) {
                        this.collectedFiles.add(listFiles[i]);
                    }
                }
            }
        }
        return this.collectedFiles.size();
    }

    /**
     * Writes the letterboxed bitmap to a temp file off the main thread, then, on the main thread,
     * passes the path to addImage and shows the last history file in mainImage.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String filePath = null;
            try {
                // Named after the current history length, so the first state of a session gets 0;
                // a null bitmap skips saving and yields a null path.
                String fileName = String.valueOf(BaseAdActivity.imageArray.size());
                if (params[0] != null) {
                    Logger.logDebug(tag, "file_name --> " + fileName);
                    filePath = AdUtils.saveTempImage(asContext(), params[0], fileName);
                }
            } catch (Exception ex) {
                Logger.logError(asContext(), "SaveFilesTask", ex);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            toggleProgress(false);
            addImage(result);
            Logger.logInfo(tag, "imageArrayU ==> " + imageArray.size());
            RequestBuilder<Bitmap> load = Glide.with(DashActivity.this).asBitmap();
            load.load(imageArray.get(imageArray.size() - 1));
            load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(mainImage);
            toggleProgress(false);
        }
    }


    /**
     * Captures mainFrame as a bitmap, writes it as a new history file and shows it, clearing
     * mainImage's colour filter. The capture and the file write run on the calling thread; only
     * the reload is posted to the main thread.
     */
    public void pushFrameState(FrameLayout frameLayout) {
        filterChanged = false;
        adjustChanged = false;
        Bitmap bitmap = AdUtils.getLayoutBitmap(frameLayout);
        // Named after every state the undo and redo lists hold, so no state waiting for redo is
        // overwritten.
        String filePath = AdUtils.saveTempImage(asContext(), bitmap, String.valueOf(imageArray.size() + redoPaths.size()));
        // Example for the name above: with three history entries and two waiting for redo, the
        // file is named 5.
        addImage(filePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<Bitmap> load = Glide.with(getApplicationContext()).asBitmap();
                load.load(imageArray.get(imageArray.size() - 1));
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(mainImage);
                // The filter is removed because the reloaded file is the new committed state.
                mainImage.setColorFilter(null);
                if (frameChanged) {
                    frameOverlay.setVisibility(View.GONE);
                }
            }
        });
        Logger.logInfo(tag, "ImageArrayUndo Size ==> " + String.valueOf(imageArray.size()));
    }

    /**
     * Same steps as pushFrameState, but it captures mainImage instead of the whole frame layout.
     */
    public void pushImageState(ImageView imageView) {
        filterChanged = false;
        adjustChanged = false;
        Bitmap bitmap = AdUtils.getViewBitmap(imageView);
        String filePath = AdUtils.saveTempImage(asContext(), bitmap, String.valueOf(imageArray.size() + redoPaths.size()));
        addImage(filePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestBuilder<Bitmap> load = Glide.with(getApplicationContext()).asBitmap();
                load.load(imageArray.get(imageArray.size() - 1));
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(mainImage);
                mainImage.setColorFilter(null);
                if (frameChanged) {
                    frameOverlay.setVisibility(View.GONE);
                }
            }
        });
        Logger.logInfo(tag, "ImageArrayUndo Size ==> " + String.valueOf(imageArray.size()));
    }
    /**
     * Replaces mainFrame's layout params with a fixed width and height centred in its parent,
     * discarding any margins it had.
     */
    public void setFrameSize(int w, int h) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(w, h);
        flp.gravity = Gravity.CENTER;
        mainFrame.setLayoutParams(flp);
    }

    /**
     * Sizes are truncated toward zero: a 1001 px width at scale 0.5 becomes 500.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    /**
     * Scales the bitmap to fit inside dstWidth x dstHeight with its aspect ratio kept and centres
     * it on a black canvas of exactly that size. Example: a 1000x2000 source into 1080x540 first
     * tries the width ratio 1.08 (1080x2160, too tall), falls back to the height ratio 0.27
     * (270x540), and is drawn at left (1080-270)/2 = 405, top 0.
     */
    public Bitmap fitBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
        Logger.logVerbose(tag, "MaxWidth and MaxHeight are " + dstWidth + "--" + dstHeight);
        // Non-positive target sizes or a null bitmap return the input as it is, without scaling or
        // copying.
        if (dstWidth <= 0 || dstHeight <= 0 || unscaledBitmap == null) {
            return unscaledBitmap;
        }

        int w = unscaledBitmap.getWidth();
        int h = unscaledBitmap.getHeight();
        float widthRatio = (float) dstWidth / w;
        float heightRatio = (float) dstHeight / h;
        int width = (int) Math.floor(w * widthRatio);
        int height = (int) Math.floor(widthRatio * h);
        // Fall back to the height ratio when the width ratio overflows the target
        if (width > dstWidth || height > dstHeight) {
            width = (int) Math.floor(w * heightRatio);
            height = (int) Math.floor(h * heightRatio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap,
                width, height, true);

        Bitmap finalBitmap = Bitmap.createBitmap(dstWidth,
                dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // The canvas is filled black first, so the bands left beside or above the scaled image
        // show as black.
        canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
        float scaledRatio = (float) width / height;
        float dstRatio = (float) dstWidth / dstHeight;
        // A scaled image whose ratio is below the target's is narrower than the target, so it is
        // centred horizontally; otherwise it fills the width and is centred vertically.
        float left = (scaledRatio >= dstRatio) ? 0.0f : (dstWidth - width) / 2f;
        float top = !(scaledRatio < dstRatio) ? (dstHeight - height) / 2f : 0.0f;
        canvas.drawBitmap(scaledBitmap, left, top, null);
        return finalBitmap;
    }

    /**
     * Shows the save/share overlay with the saved file after dismissing any progress dialog, and
     * wires its three buttons: share, back to editing, and back to the start screen.
     */
    public void showPreview(final Activity activity, final String imagePath) {
        try {
            dismissDialog();
            saveShareLayout.setVisibility(View.VISIBLE);
            animateView(true, R.anim.fadein, saveShareLayout);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();

            final ImageView cropImg = (ImageView) findViewById(R.id.crop_photo);

            if (imagePath.startsWith("file://")) {
                String fileUri = "file://" + imagePath;
                MemoryCacheUtils.removeFromCache(fileUri, imageLoader.getMemoryCache());
                DiskCacheUtils.removeFromCache(fileUri, imageLoader.getDiskCache());
                imageLoader.displayImage(fileUri, cropImg);
            } else {
                // Plain paths are loaded with Glide into the overlay's image view, skipping the
                // memory cache.
                RequestBuilder<Bitmap> load = Glide.with(this).asBitmap();
                load.load(new File(imagePath));
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        cropImg.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }

            ((ImageView) findViewById(R.id.iv_close_dialog_ss)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the saved file's path through AdTypeKeys.shareFile.
                    AdTypeKeys.shareFile(activity, imagePath, "");
                }
            });
            ((ImageView) findViewById(R.id.iv_back_dialog_ss)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to editing reloads the latest history entry into mainImage and
                    // makes it both the base and the preview bitmap, so effects continue from the
                    // saved state; the progress indicator follows the load's start and end.
                    imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            toggleProgress(true);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            toggleProgress(false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            mainImage.setImageBitmap(bitmap);
                            baseBitmap = bitmap;
                            previewBitmap = bitmap;
                            toggleProgress(false);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            toggleProgress(false);
                        }
                    });
                    saveShareLayout.setVisibility(View.GONE);
                    animateView(false, R.anim.fadeout, saveShareLayout);
                }
            });
            ((TextView) findViewById(R.id.tvgoDash)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens SplashActivity with the CLEAR_TASK and CLEAR_TOP flags and finishes
                    // this activity, both only after the interstitial has finished.
                    Intent intent = new Intent(DashActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showInterstitialThen(asContext(), new AdCallback() {
                        @Override
                        public void onComplete() {
                            startActivity(intent);
                            asContext().finish();
                        }
                    });

                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Plays the animation resource on the view and sets visibility as soon as it starts: VISIBLE
     * when in is true, GONE otherwise.
     */
    public void animateView(final boolean in, final int animID, final View view) {
        Animation animation = AnimationUtils.loadAnimation(this, animID);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

                if (in) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }
        });
    }
    /**
     * Fades the view to alpha 0 over 100 ms and sets GONE only when the fade ends, so callers that
     * check visibility right after still see the old value; before Jelly Bean the view is hidden
     * at once. The alpha stays at 0, which showView undoes.
     */
    public void hideView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0.0f).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            return;
        }
        view.setVisibility(View.GONE);
    }
    /**
     * Counterpart of hideView: fades alpha back to 1 and sets VISIBLE when the fade ends, or at
     * once before Jelly Bean.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        toggleProgress(false);
        Logger.logDebug(tag, "requestCode: " + requestCode);
        Logger.logDebug(tag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            if (AdUtils.shouldShowAds(asContext())) {
                initBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                // A non-empty text_path becomes a new history state and is shown; imageModified is
                // set only once the bitmap has loaded.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String textPath = data.getStringExtra("text_path");
                    if (textPath != null && textPath.length() != 0) {
                        try {
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            addImage(textPath);
                            Logger.logInfo(tag, "imageArray ==> " + imageArray.size());
                            RequestBuilder<Bitmap> load = Glide.with(this).asBitmap();
                            load.load(new File(textPath));
                            load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    mainImage.setImageBitmap(resource);
                                    imageModified = true;
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                            updateUndoRedoButtons();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        } else if (requestCode == 292) {

            if (AdUtils.shouldShowAds(asContext())) {
                initBannerAd(R.id.adLayout);
            }
            if (resultCode == RESULT_OK) {
                updateAdCounters();
                rotateAd();
                // Get the Uri of the selected file
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();

                    Logger.logDebug(tag, "tmp_fileUri : " + fileUri.getPath());
                    // The picked URI is turned into a file path; if that fails, selectedFile keeps
                    // its earlier value, so the check below loads the previously picked file if it
                    // still exists and otherwise shows the not-found alert.
                    String selectedImagePath = FileUtils.getPathFromUri(asContext(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logDebug(tag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.logDebug(tag, "fileUri : " + selectedFile.getAbsolutePath());

                    }
                }
                File fileToLoad = selectedFile;
                if (fileToLoad != null && fileToLoad.exists()) {
                    imagePath = selectedFile.getAbsolutePath();
                    Logger.logDebug(tag, "file_path::" + imagePath);
                    // A new picture goes through loadImage, which fits it and adds it as a new
                    // history state on top of the existing ones.
                    loadImage(imagePath, false);
                } else {
                    alertHelper.showAlert(asContext(), getString(R.string.Picture_not_exist_in_memory_card));
                }
                updateUndoRedoButtons();
            }
        }
    }

    /**
     * Enables the reset-adjustment button only when the bar is away from 100, and disables it by
     * removing its click listener; the temperature branch of the seekbar listener does its own
     * check against 255.
     */
    public void updateResetButton() {
        if (this.adjustSeekBar.getProgress() == 100) {
            resetAdjustImage.setImageResource(R.drawable.ic_reset_disable);
            resetAdjustLayout.setOnClickListener(null);
        } else {
            resetAdjustImage.setImageResource(R.drawable.ic_reset);
            resetAdjustLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Undo is enabled only with more than one history state, since the first is the original
     * picture; redo needs at least one undone state; reset is enabled when the history has more
     * than one state or redo has any. Example: history [orig] with an empty redo list disables all
     * three. Disabled buttons lose their click listener as well as getting the disabled icon.
     */
    public void updateUndoRedoButtons() {
        if (imageArray.size() > 1) {
            undoImage.setImageResource(R.drawable.ic_undo);
            undoLayout.setOnClickListener(clickListener);
        } else {
            undoImage.setImageResource(R.drawable.ic_undo_disable);
            undoLayout.setOnClickListener(null);
        }
        if (redoPaths.size() > 0) {
            redoImage.setImageResource(R.drawable.ic_redo);
            redoLayout.setOnClickListener(clickListener);
        } else {
            redoImage.setImageResource(R.drawable.ic_redo_disable);
            redoLayout.setOnClickListener(null);
        }
        if (imageArray.size() <= 1 && redoPaths.size() <= 0) {
            resetImage.setImageResource(R.drawable.ic_reset_disable);
            resetLayout.setOnClickListener(null);
        } else {
            resetImage.setImageResource(R.drawable.ic_reset);
            resetLayout.setOnClickListener(clickListener);
        }
        Logger.logInfo(tag, "imageArray.size()==> " + imageArray.size());
        Logger.logInfo(tag, "imageArrayRedo.size()==> " + redoPaths.size());
    }

    /**
     * A selected tab gets its icon tinted with the theme colour and its backing highlight shown;
     * unselectTab and deselectTab below both undo this in the same way.
     */
    public void selectTab(ImageView imageView, ImageView backImage) {
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_layout), android.graphics.PorterDuff.Mode.SRC_IN);
        backImage.setVisibility(View.VISIBLE);
    }

    public void unselectTab(ImageView imageView, ImageView backImage) {
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), android.graphics.PorterDuff.Mode.SRC_IN);
        backImage.setVisibility(View.GONE);
    }

    private void deselectTab(ImageView imageView, ImageView backImage) {
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), android.graphics.PorterDuff.Mode.SRC_IN);
        backImage.setVisibility(View.GONE);
    }

    /**
     * Bakes the current colour filter into mainImage without adding a history entry: the view is
     * captured, the filter cleared and the capture set as the image. Any other view is ignored.
     */
    public void resetImageFilter(ImageView imageView) {
        if (imageView == mainImage) {

            Bitmap bitmap = AdUtils.getViewBitmap(mainImage);
            imageView.setColorFilter(null);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Turns every adjustment mode off; callers set one mode afterwards, and until then seekbar
     * moves apply no filter.
     */
    public void resetAdjustModes() {
        this.brightnessMode = false;
        this.contrastMode = false;
        this.exposureMode = false;
        this.hueMode = false;
        this.saturationMode = false;
        this.tempMode = false;
    }

    /**
     * The hide helpers swallow exceptions, such as the NullPointerException from a view that
     * bindViews has not yet found.
     */
    private void hideColorPanels() {
        try {
            hideView(this.bottomColorLayout);
            hideView(this.adjustLayout);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void hideEffectsPanel() {
        try {
            hideView(this.effectsHorLayout);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void hidePixelPanel() {
        try {
            hideView(this.pixelHorLayout);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    // ================= SHOW / HIDE EFFECTS PANEL =================
    private void showEffectsPanel() {

        // Pending adjustments and frame changes are written to history before the effects panel
        // toggles, so filters start from the committed picture.
        if (adjustChanged) {
            pushImageState(mainImage);
        }

        if (frameChanged) {
            pushFrameState(mainFrame);
        }

        try {

            updateAdCounters();
            rotateAd();


            hideColorPanels();
            hidePixelPanel();

            try {
                // The flag is set right after the task starts, so reopening the panel while the
                // list is still being built does not start a second build.
                if (!effectsLoaded) {
                    loadEffectsAsync();
                    effectsLoaded = true;
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            // Closing the panel here always writes mainImage to history, whether or not an effect
            // was picked, and restores the toolbar's Save state.
            if (this.effectsHorLayout.getVisibility() == View.VISIBLE) {
                // Currently visible: hide

                hideView(this.effectsHorLayout);
                undoLayout.setVisibility(View.VISIBLE);
                redoLayout.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.VISIBLE);
                saveText.setText("Save");
                try {
                    effectImage.setColorFilter(ContextCompat.getColor(
                            getApplicationContext(), R.color.white),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    effectBackImage.setVisibility(View.GONE);

                    pushImageState(mainImage);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {

                // Currently hidden: show

                try {
                    effectImage.setColorFilter(ContextCompat.getColor(
                            getApplicationContext(), R.color.theme_layout),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    effectBackImage.setVisibility(View.VISIBLE);

                    deselectTab(addPhotoImage, addPhotoBackImage);

                    deselectTab(textImage, textBackImage);
                    deselectTab(emojiImage, emojiBackImage);
                    deselectTab(emojiTattooImage, emojiTattooBackImage);

                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                // On opening, previewBitmap is refreshed from the latest history file so effects
                // apply to the committed picture; until Glide delivers it, a FilterTask uses the
                // previous previewBitmap.
                RequestBuilder<Bitmap> loader =
                        Glide.with(this)
                                .asBitmap();
                loader.load(imageArray.get(imageArray.size() - 1));

                loader.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          Transition<? super Bitmap> transition) {
                                previewBitmap = resource;
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });

                showView(this.effectsHorLayout);
                undoLayout.setVisibility(View.INVISIBLE);
                redoLayout.setVisibility(View.INVISIBLE);
                resetLayout.setVisibility(View.INVISIBLE);
                saveText.setText("Done");
            }

            updateUndoRedoButtons();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Reset confirmation dialog. Its save button rolls everything back: the first history entry is
     * shown, later entries and undone states are dropped, the frame overlay is hidden, and undo,
     * redo and reset are disabled. Close and exit only dismiss it.
     */
    private void showResetDialog() {
        ContextThemeWrapper context = AdUtils.getDialogContext(asContext());
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            return;
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        View view = getLayoutInflater().inflate(R.layout.dialog_reset_change, null);
        TextView titleText = (TextView) view.findViewById(R.id.tvTitleText);
        titleText.setTypeface(AdUtils.getTypeface(asContext()));
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close_dialog);
        TextView btnSave = (TextView) view.findViewById(R.id.txt_save);
        TextView btnExit = (TextView) view.findViewById(R.id.txt_exit);
        dialog.setContentView(view);
        dialog.show();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                RequestBuilder<Bitmap> load = Glide.with(getApplicationContext()).asBitmap();
                load.load(imageArray.get(0));
                load.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(mainImage);
                // subList(1, size).clear() keeps only index 0: [orig, s1, s2] becomes [orig].
                imageArray.subList(1, imageArray.size()).clear();
                redoPaths.clear();
                redoPaths = new ArrayList<>();
                frameOverlay.setVisibility(View.GONE);
                undoImage.setImageResource(R.drawable.ic_undo_disable);
                undoLayout.setOnClickListener(null);
                redoImage.setImageResource(R.drawable.ic_redo_disable);
                redoLayout.setOnClickListener(null);
                resetImage.setImageResource(R.drawable.ic_reset_disable);
                resetLayout.setOnClickListener(null);
                dialog.dismiss();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when back is pressed with unsaved changes. Save counts the save in the
     * "save_image_count" preference and runs SaveImageTask with finishAfter set, so the activity
     * closes after saving; exit goes to the start screen after the interstitial without saving;
     * close only dismisses.
     */
    public void showSaveDialog() {
        ContextThemeWrapper context = AdUtils.getDialogContext(asContext());
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            return;
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);

        View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
        TextView titleText = (TextView) view.findViewById(R.id.tvTitleText);
        titleText.setTypeface(AdUtils.getTypeface(asContext()));
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close_dialog);
        TextView btnSave = (TextView) view.findViewById(R.id.txt_save);
        TextView btnExit = (TextView) view.findViewById(R.id.txt_exit);
        dialog.setContentView(view);
        dialog.show();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                AdUtils.saveInt(asContext(), "save_image_count",
                        AdUtils.getSavedInt(asContext(), "save_image_count", 0) + 1);
                dialog.dismiss();
                new SaveImageTask(true, true).execute(mainFrame);
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAdCounters();
                rotateAd();
                dialog.dismiss();
                Intent intent = new Intent(DashActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showInterstitialThen(asContext(), new AdCallback() {
                    @Override
                    public void onComplete() {
                        startActivity(intent);
                        asContext().finish();
                    }
                });
            }
        });
    }

    /**
     * Captures mainFrame, writes it to the gallery off the main thread and, on success, adds the
     * saved path to history and clears imageModified. finishAfter takes precedence over
     * openPreview.
     */
    private class SaveImageTask extends AsyncTask<FrameLayout, Void, String> {
        final boolean openPreview;
        final boolean finishAfter;

        public SaveImageTask(boolean openPreview, boolean finishAfter) {
            this.openPreview = openPreview;
            this.finishAfter = finishAfter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected String doInBackground(FrameLayout... params) {
            String filePath = null;
            try {
                // The name ends with the Unix time in whole seconds, so two saves within the same
                // second get the same name.
                saveFileName = "Teeth Braces Photo Maker- Braces Camera Editor_" + System.currentTimeMillis() / 1000L;
                // The capture is of mainFrame, the fitted frame layout, not the bare image view.
                Bitmap bitmap = AdUtils.getLayoutBitmap(params[0]);
                if (bitmap != null) {
                    filePath = AdUtils.saveImageToGallery(asContext(), bitmap, saveFileName, saveQuality, saveFormat);
                } else {
                    return null;
                }
            } catch (Exception ex) {
                Logger.logError(asContext(), "SaveFilesTask", ex);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);
            Log.e(tag, "onPostExecute: result" + resultPath);
            try {
                toggleProgress(false);
                // A null or empty path means nothing was saved: imageModified stays set and no
                // state changes. An exception while handling a success shows the failed-to-save
                // toast.
                if (resultPath != null && resultPath.length() != 0) {
                    imageModified = false;
                    addImage(resultPath);

                    if (finishAfter) {
                        asContext().finish();
                    } else if (openPreview) {
                        showPreview(DashActivity.this, resultPath);
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(asContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(ex);
            }
        }
    }

    // ================= LAUNCH STICKER PICKER =================
    private void launchStickerPicker() {

        // Highlight the selected tab
        emojiImage.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.theme_layout),
                android.graphics.PorterDuff.Mode.SRC_IN
        );
        // Opens the sticker picker: the emoji tab is highlighted, pending changes go to history,
        // other panels close and hideBanner is called, then the latest history path is passed to
        // StickerActivityNew after the interstitial.
        emojiBackImage.setVisibility(View.VISIBLE);

        // Deselect the other tabs
        deselectTab(addPhotoImage, addPhotoBackImage);
        deselectTab(effectImage, effectBackImage);
        deselectTab(textImage, textBackImage);
        deselectTab(emojiTattooImage, emojiTattooBackImage);

        // Save the current state if it changed
        if (filterChanged) pushImageState(mainImage);
        // pushImageState clears adjustChanged, so after a filter snapshot this second check finds
        // nothing to write.
        if (adjustChanged) pushImageState(mainImage);
        if (frameChanged) pushFrameState(mainFrame);

        updateAdCounters();
        rotateAd();

        // Hide the other panels
        hidePixelPanel();
        hideEffectsPanel();
        hideColorPanels();

        undoLayout.setVisibility(View.VISIBLE);
        redoLayout.setVisibility(View.VISIBLE);
        resetLayout.setVisibility(View.VISIBLE);
        saveText.setText("Save");

        try {
            if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                hideView(effectsHorLayout);
            }

            hideBanner(false);

            // With an empty history, get(size - 1) throws IndexOutOfBoundsException, which the
            // catch below logs, and nothing is launched.
            Intent intent = new Intent(this, StickerActivityNew.class);

            Log.e(
                    tag,
                    "ApplySticker: in intent :" + imageArray.get(imageArray.size() - 1)
            );

            intent.putExtra(
                    AdIdKeys.FILEPATH,
                    imageArray.get(imageArray.size() - 1)
            );

            showInterstitialThen(this, new AdCallback() {
                @Override
                public void onComplete() {
                    // Request code 333 is not read by onActivityResult beyond turning off the
                    // progress indicator.
                    startActivityForResult(intent, 333);
                }
            });

            updateUndoRedoButtons();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    // ================= LAUNCH STICKER EDITOR =================
    private void launchStickerEditor() {

        // Highlight the selected tab
        emojiTattooImage.setColorFilter(
                ContextCompat.getColor(
                        getApplicationContext(),
                        R.color.theme_layout
                ),
                android.graphics.PorterDuff.Mode.SRC_IN
        );
        // Same flow as the sticker picker, but it starts BoysAbsStickerActivity, and the emoji tab
        // is not deselected here.
        emojiTattooBackImage.setVisibility(View.VISIBLE);

        // Deselect the other tabs
        deselectTab(addPhotoImage, addPhotoBackImage);
        deselectTab(effectImage, effectBackImage);
        deselectTab(textImage, textBackImage);

        // Save the current state if it changed
        if (filterChanged) pushImageState(mainImage);
        if (adjustChanged) pushImageState(mainImage);
        if (frameChanged) pushFrameState(mainFrame);

        updateAdCounters();
        rotateAd();

        // Hide the other panels
        hidePixelPanel();
        hideEffectsPanel();
        hideColorPanels();

        undoLayout.setVisibility(View.VISIBLE);
        redoLayout.setVisibility(View.VISIBLE);
        resetLayout.setVisibility(View.VISIBLE);
        saveText.setText("Save");

        try {
            if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                hideView(effectsHorLayout);
            }

            hideBanner(false);

            Intent intent = new Intent(this, BoysAbsStickerActivity.class);

            Log.e(
                    tag,
                    "ApplySticker: in intent :" + imageArray.get(imageArray.size() - 1)
            );

            intent.putExtra(
                    AdIdKeys.FILEPATH,
                    imageArray.get(imageArray.size() - 1)
            );

            showInterstitialThen(this, new AdCallback() {
                @Override
                public void onComplete() {
                    startActivityForResult(intent, 333);
                }
            });

            updateUndoRedoButtons();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    // ================= LAUNCH TEXT EDITOR =================
    private void launchTextEditor() {

        // Highlight the selected tab
        textImage.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.theme_layout),
                android.graphics.PorterDuff.Mode.SRC_IN
        );
        // Same flow as the sticker launchers, started with request code 444, so onActivityResult
        // picks up the returned text_path.
        textBackImage.setVisibility(View.VISIBLE);

        // Deselect the other tabs
        deselectTab(addPhotoImage, addPhotoBackImage);
        deselectTab(effectImage, effectBackImage);
        deselectTab(emojiImage, emojiBackImage);
        deselectTab(emojiTattooImage, emojiTattooBackImage);

        // Save the current state if it changed
        if (filterChanged) pushImageState(mainImage);
        if (adjustChanged) pushImageState(mainImage);
        if (frameChanged) pushFrameState(mainFrame);

        undoLayout.setVisibility(View.VISIBLE);
        redoLayout.setVisibility(View.VISIBLE);
        resetLayout.setVisibility(View.VISIBLE);
        saveText.setText("Save");

        updateAdCounters();
        rotateAd();

        // Hide the other panels
        hideEffectsPanel();
        hideColorPanels();
        hidePixelPanel();

        try {
            if (effectsHorLayout.getVisibility() == View.VISIBLE) {
                hideView(effectsHorLayout);
            }

            hideBanner(false);

            Intent intent = new Intent(this, TextActivity.class);

            Log.e(tag, "ApplyText:************ " + imageArray.get(imageArray.size() - 1));

            intent.putExtra(
                    AdIdKeys.FILEPATH,
                    imageArray.get(imageArray.size() - 1)
            );

            showInterstitialThen(this, new AdCallback() {
                @Override
                public void onComplete() {
                    startActivityForResult(intent, 444);
                }
            });

            updateUndoRedoButtons();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Renders one effect off the main thread from previewBitmap: index 0 returns it unchanged, and
     * any other index applies the lookup drawable one below it, so position 3 uses lookup2. The
     * result replaces mainImage's bitmap but is not written to history here.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        int filterIndex = 1;
        Bitmap resultBitmap;

        public FilterTask(int pos) {
            this.filterIndex = pos;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Starts from previewBitmap, so a failed filter step still yields the unfiltered
                // image.
                resultBitmap = previewBitmap;
                if (this.filterIndex == 0) {
                    resultBitmap = previewBitmap;
                } else {
                    // Filters after the first use the lookup drawables "lookup0", "lookup1", ...
                    gpuFilter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (this.filterIndex - 1), "drawable",
                            getPackageName())));
                    gpuImage.setImage(resultBitmap);
                    gpuImage.setFilter(gpuFilter);
                    resultBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception | LinkageError ex) {
                Logger.logException(ex);
            }
            // If the filter step throws, or the device has no OpenGL renderer, the unfiltered
            // preview is returned, and onPostExecute still shows it.
            return resultBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            toggleProgress(false);
            // A null result, as when no preview has been loaded yet, leaves mainImage unchanged.
            if (result != null) {
                mainImage.setImageBitmap(result);
            }
        }
    }

    // ================= STICKER RECEIVER =================
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        // Receives sticker results sent as the ACTION_DASH broadcast with a sticker_path extra;
        // the path becomes a new history state, marks the image modified and is shown in
        // mainImage.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("ACTION_DASH")) {
                return;
            }

            Bundle bundle = intent.getExtras();
            // A broadcast without extras or without sticker_path is ignored.
            if (bundle == null || !bundle.containsKey("sticker_path")) {
                return;
            }

            initImageLoader();
            String stickerPath = bundle.getString("sticker_path");

            Logger.logDebug(tag, "sticker_path:--NEW " + stickerPath);

            // Save the sticker result as a new image state
            addImage(stickerPath);
            imageModified = true;

            Logger.logInfo(tag, "imageArray ==> " + imageArray.size());

            RequestBuilder<Bitmap> req =
                    Glide.with(context)
                            .asBitmap();
            req.load(new File(stickerPath));

            req.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(mainImage);

            updateUndoRedoButtons();
        }
    };

    /**
     * Parses the server JSON delivered with the package-qualified UPDATE_ACTION broadcast. Status
     * 1 or 2 marks the service available, stores whether ads are disabled and may offer an update;
     * status 3 marks the service unavailable and shows an error dialog; any other status, or a
     * null parse result, changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logDebug(
                    tag,
                    "UpdateAppData UPDATE_ACTION Call:" + intent.getAction()
            );

            if (!intent.getAction()
                    .equals(asContext().getPackageName() + ".UPDATE_ACTION")) {
                return;
            }

            Logger.logDebug(tag, "UpdateAppData UPDATE_ACTION Call:");

            Bundle bundle = intent.getExtras();
            // The JSON sits under the package-qualified SPLASH_DATA key; a missing or empty value
            // ends handling.
            if (bundle == null ||
                    !bundle.containsKey(asContext().getPackageName() + ".SPLASH_DATA")) {
                return;
            }

            String jsonResponse =
                    bundle.getString(asContext().getPackageName() + ".SPLASH_DATA");


            if (jsonResponse == null || jsonResponse.length() <= 0) {
                return;
            }

            Logger.logDebug(tag, "UpdateAppData response:" + jsonResponse);

            Type type =
                    new TypeToken<ServerResponse>() {}.getType();

            // Gson maps the JSON onto ServerResponse; only statusCode, disabledAd and metaValues
            // are read below.
            ServerResponse serverResponse =
                    new Gson().fromJson(jsonResponse, type);

            if (serverResponse != null
                    && (serverResponse.statusCode == 1
                    || serverResponse.statusCode == 2)) {

                AdUtils.saveBoolean(
                        asContext(),
                        AdIdKeys.NO_SERVICE,
                        false
                );

                // A disabledAd of 1 also removes the banner right away; any other value stores ads
                // as enabled.
                if (serverResponse.disabledAd == 1) {

                    AdUtils.saveBoolean(
                            asContext(),
                            AdIdKeys.ADS_DISABLED,
                            true
                    );

                    clearBannerAd();

                } else {

                    AdUtils.saveBoolean(
                            asContext(),
                            AdIdKeys.ADS_DISABLED,
                            false
                    );
                }

                AppConfig config = serverResponse.metaValues;
                // Without metaValues there is no update information, so handling stops after the
                // ad flags are saved.
                if (config == null) return;

                // Only isUpdate 1 or 2 can prompt, and only when the server's version code is
                // higher than the installed one: 42 against an installed 40 shows the dialog, 40
                // against 40 does not. The isUpdate value and the update URL are passed to
                // showUpdateDialog.
                if (config.isUpdate == 1 || config.isUpdate == 2) {

                    int latestVersion = config.currentAppVersion;
                    int currentAppVer = AdUtils.getAppVersionCode(asContext());

                    if (latestVersion > currentAppVer) {
                        alertHelper.showUpdateDialog(
                                asContext(),
                                config.isUpdate,
                                config.updateAppUrl
                        );
                    }
                }
                return;
            }

            // Status 3 saves NO_SERVICE as true and shows the no-service error dialog.
            if (serverResponse != null && serverResponse.statusCode == 3) {

                AdUtils.saveBoolean(
                        asContext(),
                        AdIdKeys.NO_SERVICE,
                        true
                );

                alertHelper.showErrorDialog(
                        asContext(),
                        getString(R.string.no_service_available),
                        false,
                        true
                );
            }
        }
    }
}
