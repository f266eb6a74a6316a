/*
 * Lets the user lay a sticker image over the latest edited photo, tint it with a color swatch, set
 * its opacity with a seek bar, and save the combined picture. onCreate loads the background from
 * the last entry of the inherited imageArray with Glide and, once the view has been measured,
 * sizes the frame, image and sticker layers to the picture's aspect ratio. The sticker named by
 * the sticker_path extra is loaded with Universal Image Loader and added in setStickerBitmap;
 * after that, swatch clicks and seek bar moves change currentSticker and redraw the sticker view.
 * Saving captures the main frame to a file and broadcasts ACTION_STICKER_FINISH, then ACTION_DASH
 * with the saved path, and finishes; when ads are enabled it waits for an interstitial first. Back
 * press opens a save dialog, unless the sticker was deleted.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.stickerview.Sticker;
import com.android.stickerview.StickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cai.teeth.braces.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.common.util.Logger;
import app.common.util.AdUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Collections;

/**
 * The ad helpers, toggleProgress, imageArray, redoPaths and logTag are not declared here, so they
 * come from the inherited class. The activity is its own click listener and seek bar listener, so
 * every swatch, the save button and the adjust bar report straight back to it.
 */
public class StickerEditActivity extends BaseAdActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    String stickerPath;
    /**
     * The bitmap as loaded by Universal Image Loader, kept as well as being wrapped into
     * currentSticker.
     */
    Bitmap stickerBitmap;
    ImageLoader imageLoader;
    ImageView saveButton;
    LinearLayout colorRow1;
    /**
     * Eight-digit hex, so the alpha channel is zero and the color is fully transparent; the
     * default swatch uses it.
     */
    String transparentColor;
    /**
     * Hex color strings, parsed with Color.parseColor each time they are used. Button cN uses
     * swatchColor N+1, and c11 wraps round to swatchColor1.
     */
    String swatchColor1;
    String swatchColor10;
    String swatchColor11;
    String swatchColor2;
    String swatchColor3;
    String swatchColor4;
    String swatchColor5;
    String swatchColor6;
    String swatchColor7;
    String swatchColor8;
    String swatchColor9;
    /**
     * Round color buttons. onCreate fills the GradientDrawable background of each with the same
     * color its click applies, so what the user sees matches what the sticker gets.
     */
    TextView swatchButton1;
    TextView swatchButton10;
    TextView swatchButton11;
    TextView swatchButton2;
    TextView swatchButton3;
    TextView swatchButton4;
    TextView swatchButton5;
    TextView swatchButton6;
    TextView swatchButton7;
    TextView swatchButton8;
    TextView swatchButton9;
    /**
     * Shows a rounded checkered pattern and applies transparentColor when clicked.
     */
    ImageView defaultSwatchButton;
    /**
     * Selection marks, one per swatch, each matching its button's number. hideIndicators hides all
     * of them, and the click handler then shows one, so at most one is visible at a time.
     */
    ImageView defaultIndicator;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;
    ImageView indicator6;
    ImageView indicator7;
    ImageView indicator8;
    ImageView indicator9;
    ImageView indicator10;
    ImageView indicator11;
    private SeekBar adjustSeekBar;
    private FrameLayout mainFrame;
    /**
     * True until the sticker is deleted. While true, back press asks about saving; once false,
     * back press closes straight away.
     */
    private boolean promptSave = true;
    /**
     * Read from the isFromTattoo extra. It shows or hides the first color row, and it picks the
     * sticker's starting alpha: 170 when set, 255 when not.
     */
    private boolean colorRowVisible;
    private ImageView stickerImage;
    /**
     * The frame holding the adjust bar. The sticker listener and touchListener hide it while the
     * sticker is touched or moved and show it again on release.
     */
    private LinearLayout hueLayout;
    /**
     * Path of the picture under the sticker: the last non-null entry of imageArray when onCreate
     * ran.
     */
    private String backgroundPath;
    /**
     * Null until the sticker bitmap has loaded. Every swatch click and seek bar change acts on
     * this one sticker.
     */
    com.android.stickerview.DrawableSticker currentSticker;
    private StickerView stickerView;
    /**
     * Hides the adjust frame when a sticker is added or dragged and shows it on release. Deleting
     * the sticker leaves the screen without the save prompt.
     */
    StickerView.OnStickerOperationListener stickerListener = new StickerView.OnStickerOperationListener() {

        public void onStickerAdded(Sticker sticker) {
            StickerEditActivity.this.hueLayout.setVisibility(View.INVISIBLE);
        }

        public void onStickerClicked(Sticker sticker) {
        }

        public void onStickerDragged(Sticker sticker) {
            StickerEditActivity.this.hueLayout.setVisibility(View.INVISIBLE);
        }

        public void onStickerZoomed(Sticker sticker) {
        }

        public boolean shouldHandleTouch(Sticker sticker) {
            return true;
        }

        public void onStickerFlipped(Sticker sticker) {
        }

        public void onStickerReleased(Sticker sticker) {
            StickerEditActivity.this.hueLayout.setVisibility(View.VISIBLE);
        }

        public void onStickerDeleted(Sticker sticker) {
            // Cleared before onBackPressed so that it takes the no-prompt branch: with nothing
            // left to save, the activity just finishes, after an interstitial when ads are
            // enabled.
            StickerEditActivity.this.promptSave = false;
            StickerEditActivity.this.onBackPressed();
        }

        public void onStickerDoubleTapped(Sticker sticker) {
        }
    };
    /**
     * Feeds every event on the sticker view into its own onTouchEvent by hand, because returning
     * true here stops the view from getting the event by itself. The mask strips the pointer index
     * bits, so a second finger's actions fall into no case and leave the frame as it is.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            if (view == StickerEditActivity.this.stickerView) {
                view.onTouchEvent(event);
                // Hide the adjust bar while touching or moving, show it again on release
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        StickerEditActivity.this.hideHueLayout();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        StickerEditActivity.this.showHueLayout();
                    }
                }
            }

            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Ad counters are updated on every back press, whichever branch follows; super is never
        // called, so the screen closes only through finish or the dialog.
        updateAdCounters();
        rotateAd();
        if (promptSave) {
            this.showSaveDialog();
        } else {
            // With ads on, finish waits for the interstitial's onComplete callback; with ads off,
            // the activity finishes at once.
            boolean checkAd = AdUtils.isAdEnabled(this);
            if (checkAd) {
                showInterstitialThen(this, new AdCallback() {
                    @Override
                    public void onComplete() {
                        StickerEditActivity.this.finish();
                    }
                });
            } else {
                StickerEditActivity.this.finish();
            }
        }
    }

    /**
     * Handles the eleven color swatches, the default swatch and the save button. Before the
     * switch, each click resets the Common_Counter preference to 0 and runs the ad counter
     * helpers.
     */
    public void onClick(View view) {
        // A failure in the counter helpers is logged and swallowed, so it never stops the click
        // from being handled.
        try {
            AdUtils.setPrefInt(StickerEditActivity.this, "Common_Counter", 0);
            AdUtils.handleCounter(StickerEditActivity.this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        updateAdCounters();
        rotateAd();
        switch (view.getId()) {
            // Each swatch case parses its color, gives it to currentSticker, pushes the change
            // into the sticker view and redraws, then moves the selection mark. For example,
            // tapping c1 applies swatchColor2, "#2C4A49", and shows indicator1. These cases need
            // currentSticker, which is only set once the sticker bitmap has loaded.
            case R.id.c1: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor2));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator1.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c10: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor11));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator10.setVisibility(View.VISIBLE);
                break;
            }
            // The last button wraps round to swatchColor1, "#470000", which keeps cN paired with
            // swatchColor N+1 for the other buttons.
            case R.id.c11: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor1));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator11.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c2: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor3));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator2.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c3: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor4));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator3.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c4: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor5));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator4.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c5: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor6));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator5.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c6: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor7));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator6.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c7: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor8));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator7.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c8: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor9));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator8.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.c9: {
                this.currentSticker.setColor(Color.parseColor(this.swatchColor10));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.indicator9.setVisibility(View.VISIBLE);
                break;
            }
            // Applies the alpha-zero transparentColor; what DrawableSticker does with that color
            // is up to its own setColor.
            case R.id.img_default: {
                this.currentSticker.setColor(Color.parseColor(this.transparentColor));
                this.stickerView.updateSticker(this.currentSticker);
                this.stickerView.invalidate();
                this.hideIndicators();
                this.defaultIndicator.setVisibility(View.VISIBLE);
                break;
            }
            // Shows progress and locks the sticker view, then renders mainFrame, the frame
            // resizeFrames fitted to the picture, into one bitmap that holds both background and
            // sticker.
            case R.id.img_save_sticker: {
                this.toggleProgress(true);
                this.stickerView.setLocked(true);
                Bitmap newBmp = AdUtils.getBitmapFromView(mainFrame);
                // The save file is named after every state the undo and redo lists hold, so it
                // does not overwrite a state waiting for redo.
                String filePath = AdUtils.saveBitmap(this, newBmp, String.valueOf(imageArray.size() + redoPaths.size()));
                // ACTION_STICKER_FINISH goes out at once. ACTION_DASH, which carries the saved
                // file path under sticker_path, is sent only just before finish, after the
                // interstitial when one is shown.
                Intent finishIntent = new Intent();
                finishIntent.setAction("ACTION_STICKER_FINISH");
                this.sendBroadcast(finishIntent);
                final Intent dash = new Intent();
                dash.setAction("ACTION_DASH");
                Bundle params = new Bundle();
                params.putString("sticker_path", filePath);
                dash.putExtras(params);
                boolean showAd = AdUtils.isAdEnabled(StickerEditActivity.this);
                if (showAd) {
                    // The progress indicator stays up until the ad completes, and is cleared just
                    // before the path is broadcast.
                    showInterstitialThen(this, new AdCallback() {
                        @Override
                        public void onComplete() {
                            toggleProgress(false);
                            sendBroadcast(dash);
                            finish();
                        }
                    });
                } else {
                    toggleProgress(false);
                    sendBroadcast(dash);
                    this.finish();
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sticker_edit);
        this.imageLoader = ImageLoader.getInstance();
        this.stickerImage = this.findViewById(R.id.img_sticker);
        final Intent intent = this.getIntent();
        // The extra defaults to false when absent, which hides the first color row and starts the
        // sticker fully opaque.
        this.colorRowVisible = intent.getBooleanExtra("isFromTattoo", false);
        // Drops every null entry, so the last element read next is a real path; imageArray must
        // still hold at least one entry, or get(size - 1) throws.
        imageArray.removeAll(Collections.singleton(null));
        this.backgroundPath = imageArray.get(imageArray.size() - 1);
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(new File(backgroundPath));
        // Full disk caching with the memory cache skipped means each visit decodes the file again,
        // not reusing a bitmap from memory.
        request.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                stickerImage.setImageBitmap(resource);
                // fitImageToView reads measured sizes, which stay zero until a layout pass has
                // run; the one-second delay gives the new bitmap time to be laid out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fitImageToView(stickerImage);
                    }
                }, 1000);
            }
        });
        this.hueLayout = this.findViewById(R.id.frm_seekbar_hue);
        this.stickerView = this.findViewById(R.id.sticker_view);
        // Unlocked and unconstrained so the sticker can be moved freely; saving locks it again
        // before the capture.
        this.stickerView.setLocked(false);
        this.stickerView.setConstrained(false);
        this.stickerView.setup();
        this.stickerView.setOnStickerOperationListener(this.stickerListener);
        this.stickerView.setOnTouchListener(this.touchListener);
        this.adjustSeekBar = this.findViewById(R.id.seekbar_adjust);
        this.adjustSeekBar.setOnSeekBarChangeListener(this);
        // getExtras returns null when the intent carries no extras, so callers must always send a
        // bundle; without a sticker_path no sticker is loaded and currentSticker stays null.
        if (intent.getExtras().containsKey("sticker_path")) {
            this.stickerPath = intent.getStringExtra("sticker_path");
            Logger.log(logTag, "stiker_path: " + this.stickerPath);
            if (!this.stickerPath.startsWith("file://")) {
                this.stickerPath = "file://" + this.stickerPath;
            }

            Logger.log(logTag, "stiker_path: " + this.stickerPath);
            this.imageLoader.loadImage(this.stickerPath, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Runs when the load succeeds; failed and cancelled loads do nothing, leaving
                    // no sticker on screen.
                    StickerEditActivity.this.stickerBitmap = loadedImage;
                    StickerEditActivity.this.setStickerBitmap(loadedImage);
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

        Environment.getExternalStorageDirectory();

        // Parsed later by Color.parseColor, which accepts #RRGGBB or #AARRGGBB; any other form
        // throws when a swatch is painted or clicked.
        this.transparentColor = "#00000000";
        this.swatchColor2 = "#2C4A49";
        this.swatchColor3 = "#4B2A2E";
        this.swatchColor4 = "#4B2A41";
        this.swatchColor5 = "#402B4A";
        this.swatchColor6 = "#2B2B4B";
        this.swatchColor7 = "#000000";
        this.swatchColor8 = "#2B3B4A";
        this.swatchColor9 = "#2C444A";
        this.swatchColor10 = "#2B4A42";
        this.swatchColor11 = "#493C2A";
        this.swatchColor1 = "#470000";
        this.saveButton = this.findViewById(R.id.img_save_sticker);
        this.mainFrame = this.findViewById(R.id.layout_main_frame);
        this.colorRow1 = this.findViewById(R.id.ll_color_row_1);
        this.defaultSwatchButton = this.findViewById(R.id.img_default);
        // The checkered bitmap is wrapped in a RoundedBitmapDrawable with a 50-pixel corner radius
        // so the default swatch looks round like the color buttons.
        Bitmap trans_bg = BitmapFactory.decodeResource(getResources(), R.drawable.alpha_checkered);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), trans_bg);
        roundedBitmapDrawable.setCornerRadius(50.0f);
        roundedBitmapDrawable.setAntiAlias(true);
        this.defaultSwatchButton.setImageDrawable(roundedBitmapDrawable);
        this.swatchButton1 = this.findViewById(R.id.c1);
        this.swatchButton2 = this.findViewById(R.id.c2);
        this.swatchButton3 = this.findViewById(R.id.c3);
        this.swatchButton4 = this.findViewById(R.id.c4);
        this.swatchButton5 = this.findViewById(R.id.c5);
        this.swatchButton6 = this.findViewById(R.id.c6);
        this.swatchButton7 = this.findViewById(R.id.c7);
        this.swatchButton8 = this.findViewById(R.id.c8);
        this.swatchButton9 = this.findViewById(R.id.c9);
        this.swatchButton10 = this.findViewById(R.id.c10);
        this.swatchButton11 = this.findViewById(R.id.c11);
        this.defaultIndicator = this.findViewById(R.id.img_default_r);
        this.indicator1 = this.findViewById(R.id.c1_r);
        this.indicator2 = this.findViewById(R.id.c2_r);
        this.indicator3 = this.findViewById(R.id.c3_r);
        this.indicator4 = this.findViewById(R.id.c4_r);
        this.indicator5 = this.findViewById(R.id.c5_r);
        this.indicator6 = this.findViewById(R.id.c6_r);
        this.indicator7 = this.findViewById(R.id.c7_r);
        this.indicator8 = this.findViewById(R.id.c8_r);
        this.indicator9 = this.findViewById(R.id.c9_r);
        this.indicator10 = this.findViewById(R.id.c10_r);
        this.indicator11 = this.findViewById(R.id.c11_r);
        // Starts with only the default swatch marked, because a newly added sticker has no tint
        // yet.
        this.hideIndicators();
        this.defaultIndicator.setVisibility(View.VISIBLE);
        ((GradientDrawable) this.swatchButton1.getBackground()).setColor(Color.parseColor(this.swatchColor2));
        ((GradientDrawable) this.swatchButton2.getBackground()).setColor(Color.parseColor(this.swatchColor3));
        ((GradientDrawable) this.swatchButton3.getBackground()).setColor(Color.parseColor(this.swatchColor4));
        ((GradientDrawable) this.swatchButton4.getBackground()).setColor(Color.parseColor(this.swatchColor5));
        ((GradientDrawable) this.swatchButton5.getBackground()).setColor(Color.parseColor(this.swatchColor6));
        ((GradientDrawable) this.swatchButton6.getBackground()).setColor(Color.parseColor(this.swatchColor7));
        ((GradientDrawable) this.swatchButton7.getBackground()).setColor(Color.parseColor(this.swatchColor8));
        ((GradientDrawable) this.swatchButton8.getBackground()).setColor(Color.parseColor(this.swatchColor9));
        ((GradientDrawable) this.swatchButton9.getBackground()).setColor(Color.parseColor(this.swatchColor10));
        ((GradientDrawable) this.swatchButton10.getBackground()).setColor(Color.parseColor(this.swatchColor11));
        ((GradientDrawable) this.swatchButton11.getBackground()).setColor(Color.parseColor(this.swatchColor1));
        // The default swatch, all eleven color buttons and the save button share onClick, which
        // tells them apart by view id.
        this.defaultSwatchButton.setOnClickListener(this);
        this.swatchButton1.setOnClickListener(this);
        this.swatchButton2.setOnClickListener(this);
        this.swatchButton3.setOnClickListener(this);
        this.swatchButton4.setOnClickListener(this);
        this.swatchButton5.setOnClickListener(this);
        this.swatchButton6.setOnClickListener(this);
        this.swatchButton7.setOnClickListener(this);
        this.swatchButton8.setOnClickListener(this);
        this.swatchButton9.setOnClickListener(this);
        this.swatchButton10.setOnClickListener(this);
        this.swatchButton11.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        // colorRowVisible comes from the picker's isFromTattoo: the row shows for the "Braces" picker.
        if (this.colorRowVisible) {
            this.colorRow1.setVisibility(View.VISIBLE);
        } else {
            this.colorRow1.setVisibility(View.GONE);
        }
        // The banner goes into adLayout only when ads are enabled; otherwise that area is left
        // empty.
        boolean checkAd = AdUtils.isAdEnabled(StickerEditActivity.this);
        if (checkAd) {
            initBannerAd(R.id.adLayout);
        }
    }

    /**
     * Reached through the delayed post after the background bitmap is set, so the drawable is
     * present and the view has been measured.
     */
    public void fitImageToView(ImageView imageView) {
        int measuredHeight = imageView.getMeasuredHeight();
        int measuredWidth = imageView.getMeasuredWidth();
        int height = imageView.getDrawable().getIntrinsicHeight();
        int width = imageView.getDrawable().getIntrinsicWidth();
        Logger.log(logTag, "----------------getmeasured size  => " + height + " Height => " + width);
        Logger.log(logTag, "----------------getmeasured Instrict size  => " + measuredHeight + " Height => " + measuredWidth);
        // Scale the image size to fit inside the measured bounds, keeping its aspect ratio
        if ((float) measuredHeight / height <= (float) measuredWidth / width) {
            measuredWidth = (width * measuredHeight) / height;
        } else {
            measuredHeight = (height * measuredWidth) / width;
        }

        Logger.log(logTag, "----------------New Width => " + measuredWidth + " Height => " + measuredHeight);
        // Ends the loading progress that was still showing while the picture was fitted.
        resizeFrames(measuredWidth, measuredHeight);
        this.toggleProgress(false);
    }

    public void hideIndicators() {
        this.indicator1.setVisibility(View.GONE);
        this.indicator2.setVisibility(View.GONE);
        this.indicator3.setVisibility(View.GONE);
        this.indicator4.setVisibility(View.GONE);
        this.indicator5.setVisibility(View.GONE);
        this.indicator6.setVisibility(View.GONE);
        this.indicator7.setVisibility(View.GONE);
        this.indicator8.setVisibility(View.GONE);
        this.indicator9.setVisibility(View.GONE);
        this.indicator10.setVisibility(View.GONE);
        this.indicator11.setVisibility(View.GONE);
        this.defaultIndicator.setVisibility(View.GONE);
    }

    /**
     * One LayoutParams object, centered, is given to all three layers, so the background image,
     * sticker layer and captured frame share the same size and position.
     */
    public void resizeFrames(int width, int height) {
        Log.e(logTag, "resizeAllImageView: " + width + " " + height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        this.mainFrame.setLayoutParams(params);
        this.stickerImage.setLayoutParams(params);
        this.stickerView.setLayoutParams(params);
    }

    public void hideHueLayout() {
        this.hueLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is wrapped into a new sticker, its starting
     * alpha is set, and it is added to the view.
     */
    public void setStickerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                BitmapDrawable stickerDrawable = new BitmapDrawable(this.getResources(), bitmap);
                this.stickerView.setVisibility(View.VISIBLE);
                this.currentSticker = new com.android.stickerview.DrawableSticker(stickerDrawable);
                this.currentSticker.setAlpha(255);
                if (this.colorRowVisible) {
                    this.currentSticker.setAlpha(170);
                    // Keeps the bar in step with the alpha; setProgress may call
                    // onProgressChanged, which sets the same alpha again on currentSticker,
                    // already assigned above.
                    this.adjustSeekBar.setProgress(170);
                } else {
                    this.currentSticker.setAlpha(255);
                    this.adjustSeekBar.setProgress(255);
                }

                this.stickerView.addSticker(this.currentSticker);
                this.stickerView.invalidate();
                return;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void showHueLayout() {
        this.hueLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a dialog with three ways out: close just dismisses it and keeps editing, save does
     * the same capture and broadcasts as the save button, and exit finishes without saving.
     */
    public void showSaveDialog() {
        ContextThemeWrapper context = AdUtils.getDialogContext(this);
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Nothing is shown when the dialog has no window, so back press then has no visible
        // effect.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Copies the window's current attributes into new params and sets them back, so the
            // window keeps its own size and position.
            layoutParams.copyFrom(window.getAttributes());
            window.setAttributes(layoutParams);
            LayoutInflater inflater = getLayoutInflater();
            View mainview = inflater.inflate(R.layout.dialog_save_change_2, null);
            TextView titleText = mainview.findViewById(R.id.tvTitleText);
            titleText.setTypeface(AdUtils.getTypeface(StickerEditActivity.this));
            ImageView closeDialog = mainview.findViewById(R.id.iv_close_dialog);
            TextView txtSave = mainview.findViewById(R.id.txt_save);
            TextView txtExit = mainview.findViewById(R.id.txt_exit);
            dialog.setContentView(mainview);
            dialog.show();

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            txtSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    toggleProgress(true);
                    stickerView.setLocked(true);
                    Bitmap newBmp = AdUtils.getBitmapFromView(mainFrame);
                    // Same naming as the save button, so both paths write a file of the same name
                    // for the same undo and redo state.
                    String filePath = AdUtils.saveBitmap(StickerEditActivity.this, newBmp, String.valueOf(imageArray.size() + redoPaths.size()));
                    Intent finishIntent = new Intent();
                    finishIntent.setAction("ACTION_STICKER_FINISH");
                    sendBroadcast(finishIntent);
                    final Intent dash = new Intent();
                    dash.setAction("ACTION_DASH");
                    Bundle params = new Bundle();
                    params.putString("sticker_path", filePath);
                    dash.putExtras(params);

                    boolean showAd = AdUtils.isAdEnabled(StickerEditActivity.this);
                    if (showAd) {
                        showInterstitialThen(StickerEditActivity.this, new AdCallback() {
                            @Override
                            public void onComplete() {
                                toggleProgress(false);
                                sendBroadcast(dash);
                                finish();
                            }
                        });
                    } else {
                        toggleProgress(false);
                        sendBroadcast(dash);
                        finish();
                    }

                }
            });

            // Leaves without writing a file or sending any broadcast, waiting for an interstitial
            // first when ads are enabled.
            txtExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    boolean checkAd = AdUtils.isAdEnabled(StickerEditActivity.this);
                    if (checkAd) {
                        showInterstitialThen(StickerEditActivity.this, new AdCallback() {
                            @Override
                            public void onComplete() {
                                toggleProgress(false);
                                finish();
                            }
                        });
                    } else {
                        toggleProgress(false);
                        finish();
                    }
                }
            });

        }
    }

    /**
     * The progress value is used directly as the sticker's alpha; for example, 128 makes the
     * sticker about half transparent. It runs for changes made in code as well as by the user,
     * because fromUser is ignored.
     */
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.currentSticker != null) {
            try {
                // An exception from setAlpha is logged, and the sticker view is still refreshed
                // with whatever state the sticker now has.
                this.currentSticker.setAlpha(progress);
            } catch (Exception e) {
                Logger.log(logTag, "OnProgressChanged Exception :" + e.getMessage());
            }
            this.stickerView.updateSticker(this.currentSticker);
            this.stickerView.invalidate();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the value changes matter; the start and end of a drag need no handling.
     */
    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onStopTrackingTouch(SeekBar bar) {
    }
}
