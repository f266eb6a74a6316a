/*
 * Lets the user place one editable text sticker over a picture whose file path arrives in the
 * intent, style it, and return a flattened copy of the result. onCreate loads the picture with
 * Glide, sizes the frame to the picture's aspect ratio, fills the font and colour galleries from
 * resource arrays and adds a first "Type Here" sticker. Typing in the EditText, gallery picks, the
 * gradient checkbox, the seek bars and the style dialog all write into shared fields (typeface,
 * styleIndex, textColor, gradientColor, shadowColor, shadowRadius, shadowOffset). Each of them
 * then pushes the single TextSticker back through resizeText, updateSticker and invalidate. Saving
 * captures the main frame to a bitmap, stores it through AdUtils and, once an interstitial
 * completes, returns the stored path as the "text_path" result extra.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.stickerview.StickerView;
import com.android.stickerview.Sticker;
import com.android.stickerview.TextSticker;
import com.cai.teeth.braces.photo.R;

import app.common.util.AdIdKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.sticker.adapter.ColorAdapter;
import app.sticker.adapter.FontAdapter;
import app.model.item.ColorItem;
import app.model.item.FontItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends BaseAdActivity, which supplies the ad helpers (updateAdCounters, rotateAd,
 * showInterstitialThen, banner calls), the storage permission helpers and the shared undo and redo
 * path lists read when naming the saved file.
 */
public class TextActivity extends BaseAdActivity {
    LinearLayout fontPanel;
    LinearLayout colorPanel;
    LinearLayout textStylePanel;
    ImageView singleColorIcon;
    ImageView singleColorSelectedIcon;
    ImageView multiColorIcon;
    ImageView multiColorSelectedIcon;
    SeekBar sizeSeekBar;
    SeekBar opacitySeekBar;
    SeekBar shadowXySeekBar;
    SeekBar shadowRadiusSeekBar;
    CheckBox colorCheckBox;
    Gallery fontGallery;
    FontAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    Gallery shadowColorGallery;
    ColorAdapter shadowColorAdapter;
    /**
     * Set to true at the end of the first step of onCreate and back to false in onDestroy; it is
     * public and static, so other classes can read whether this screen is alive.
     */
    public static boolean isRunning;
    /**
     * Set to true whenever the size seek bar moves. This class never sets it back to false.
     */
    public static boolean sizeChanged;
    private StickerView stickerView;
    private String tag = getClass().getSimpleName();
    private TextSticker sticker;
    private EditText textEditor;
    private ImageView stickerImage;
    private FrameLayout mainFrame;
    LinearLayout allLayout;
    /**
     * Holds the last maximum text size taken from the size seek bar, which is the bar's progress
     * plus 5.
     */
    private int textSize;
    /**
     * Shadow offset used for both x and y in every setShadowLayer call; it is derived from the
     * shadow offset bar.
     */
    private int shadowOffset = 0;
    /**
     * Shadow radius passed to every setShadowLayer call. onCreate sets it to 10 before the first
     * sticker is built, and the radius bar later replaces it with progress / 5.
     */
    private int shadowRadius = 0;
    /**
     * Picks which colour slot the next colour-gallery pick writes: true writes textColor, false
     * writes gradientColor.
     */
    private boolean primaryColorSelected = true;
    /**
     * True while the sticker uses one solid colour; false while it uses a gradient from textColor
     * to gradientColor, which follows the gradient checkbox.
     */
    private boolean singleColorMode = true;
    private String gradientColor;
    /**
     * Colour strings such as these are passed to Color.parseColor wherever they are used, so every
     * entry of the colour array must be in a format parseColor accepts.
     */
    private String shadowColor;
    /**
     * Source picture path from the intent extra. The save paths build a local variable with the
     * same name for the output file and do not change this field.
     */
    private String imagePath;
    String text;
    private LinearLayout saveLayout, addTextButton;
    LinearLayout fontButton;
    LinearLayout colorButton;
    LinearLayout styleButton;
    LinearLayout boldButton;
    ImageView fontIcon;
    ImageView fontIconBack;
    ImageView colorIcon;
    ImageView colorIconBack;
    ImageView styleIcon;
    ImageView styleIconBack;
    ImageView boldIcon;
    ImageView boldIconBack;
    ImageView addTextIcon;
    ImageView addTextIconBack;
    /**
     * Last styled typeface built by the style dialog. The font gallery and the text watcher build
     * their own styled typeface and do not store it here.
     */
    private Typeface styledTypeface;
    /**
     * Plain font last loaded from assets; every styled variant is built from it together with
     * styleIndex.
     */
    private Typeface typeface;
    /**
     * The font list and the colour list are filled once in onCreate. Every click handler clears
     * all selected flags and then marks only the clicked entry before handing the list back to its
     * adapter.
     */
    ArrayList<FontItem> fontItems = new ArrayList<FontItem>();
    ArrayList<ColorItem> colorItems = new ArrayList<ColorItem>();
    private String textColor;
    /**
     * When true, Back opens the save/exit dialog instead of finishing. It is cleared once the
     * sticker listener's onStickerDeleted callback fires.
     */
    private boolean askBeforeExit = true;
    /**
     * True while a sticker exists for the add-text button to edit. onStickerDeleted clears it, and
     * the add-text button then creates a fresh sticker instead of reopening the keyboard.
     */
    boolean editingText = true;

    /**
     * Click handler for the gradient checkbox. Checking it switches the sticker to a gradient
     * between the two chosen colours, and unchecking it returns to one solid colour.
     */
    View.OnClickListener colorCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // CheckBox toggles its checked state before its click listeners run, so isChecked
            // already gives the new state.
            if (((CheckBox) view).isChecked()) {
                singleColorMode = false;
                sticker.setGradientColors(Color.parseColor(textColor), Color.parseColor(gradientColor));
            } else {
                singleColorMode = true;
                sticker.setTextColor(Color.parseColor(textColor));
                // Once the gradient is turned off, the second colour slot can no longer be edited.
                // If that slot was marked, the mark moves back to the first slot, so the next
                // colour pick changes the solid colour.
                if (multiColorSelectedIcon.getVisibility() == View.VISIBLE) {
                    multiColorSelectedIcon.setVisibility(View.GONE);
                    singleColorSelectedIcon.setVisibility(View.VISIBLE);
                    primaryColorSelected = true;
                }
            }
            // Each style change follows the same sequence: call resizeText on the sticker, hand it
            // back to the view with updateSticker, then invalidate.
            sticker.resizeText();
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
        }
    };

    /**
     * Font gallery handler. It marks the picked font, loads its file from assets and applies it to
     * the sticker.
     */
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < fontItems.size(); i++) {
                fontItems.get(i).selected = false;
            }

            fontItems.get(position).selected = true;
            fontAdapter.setItems(fontItems);

            TextActivity context = TextActivity.this;
            context.asContext();
            // The typeface is read from the asset file again on every pick; a missing or broken
            // asset path makes createFromAsset throw here.
            context.typeface = Typeface.createFromAsset(
                    context.getAssets(), fontAdapter.getItem(position).fontPath);
            // The new font keeps the bold or italic style chosen in the style dialog.
            sticker.setTypeface(Typeface.create(typeface, styleIndex));
            sticker.resizeText();
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
        }
    };

    /**
     * Text colour gallery handler. The picked hex goes into whichever slot primaryColorSelected
     * points at. The sticker is then redrawn as solid or gradient according to singleColorMode.
     */
    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).selected = false;
            }

            colorItems.get(position).selected = true;
            colorAdapter.setItems(colorItems);
            // Example: with the gradient checkbox on and the second swatch marked, a pick only
            // replaces gradientColor, and textColor keeps its earlier value.
            if (primaryColorSelected) {
                textColor = colorAdapter.getItem(position).colorHex;
            } else {
                gradientColor = colorAdapter.getItem(position).colorHex;
            }
            if (singleColorMode) {
                sticker.setTextColor(Color.parseColor(textColor));
            } else {
                sticker.setGradientColors(Color.parseColor(textColor), Color.parseColor(gradientColor));

            }
            sticker.resizeText();
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
            // The opacity from the bar is applied again after the colour change, so a new colour
            // keeps the transparency the user set.
            sticker.setAlpha(opacitySeekBar.getProgress());
            try {
                // Both swatch icons are tinted with the current pair of colours. A colour that
                // parseColor rejects is logged and leaves the tints unchanged.
                singleColorIcon.setColorFilter(Color.parseColor(textColor));
                multiColorIcon.setColorFilter(Color.parseColor(gradientColor));
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };
    /**
     * Shadow colour gallery handler. It walks the same colorItems list that the text colour
     * gallery was given, marks only the picked entry, and reapplies the shadow with the current
     * radius and offset.
     */
    AdapterView.OnItemClickListener shadowColorClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).selected = false;
            }

            colorItems.get(position).selected = true;
            shadowColorAdapter.setItems(colorItems);
            shadowColor = shadowColorAdapter.getItem(position).colorHex;
            // The shadow uses one offset for both axes, so it always falls on the diagonal, toward
            // the lower right for positive offsets and the upper left for negative ones.
            sticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

            sticker.resizeText();
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
        }
    };
    /**
     * One listener serves all four seek bars and tells them apart by view id. Size and both shadow
     * bars fall through to the shared redraw after the switch; opacity and unknown ids return
     * early.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            switch (id) {
                case R.id.seekBar:
                    // Example: progress 45 gives a maximum text size of 50. The minimum is always
                    // 20, so resizeText may shrink the text only down to 20.
                    textSize = progress + 5;
                    sizeChanged = true;
                    sticker.setMaxTextSize(textSize);
                    sticker.setMinTextSize(20);

                    break;

                case R.id.textOpacitySeekBar:
                    // Opacity redraws on its own and skips the common redraw below
                    try {
                        sticker.setAlpha(progress);
                        sticker.resizeText();
                        stickerView.updateSticker(sticker);
                        stickerView.invalidate();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    return;

                case R.id.shadwoXYSeekBar:
                    // Maps the progress onto a shadow offset centred on zero
                    shadowOffset = (progress / 5) - 10;
                    sticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

                    break;

                case R.id.shadowRadiosSeekBar:
                    // Example: progress 50 gives radius 10, and progress 0 gives radius 0, which
                    // draws a shadow with no blur.
                    shadowRadius = progress / 5;
                    sticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

                    break;

                default:
                    return;
            }
            sticker.resizeText();
            stickerView.updateSticker(sticker);
            stickerView.invalidate();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Puts a bottom-bar button back in its resting look: the icon is tinted white and its
     * highlight background is hidden.
     */
    private void resetMenuIcon(ImageView menuIcon, ImageView backgroundIcon) {
        menuIcon.setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.clr_white),
                PorterDuff.Mode.SRC_IN);
        backgroundIcon.setVisibility(View.GONE);
    }

    /**
     * Click handler for the whole bottom bar, the save button and the two colour-slot swatches. It
     * first runs the ad bookkeeping, then stops if storage access is missing, and only then
     * dispatches on the clicked view.
     */
    View.OnClickListener iconClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // The ad counter is reset to zero and an ad action is recorded on every click,
                // before any check. Failures here are logged and do not block the click.
                AdUtils.saveInt(TextActivity.this, "Common_Counter", 0);
                AdUtils.recordAdAction(TextActivity.this);
            } catch (Exception e) {
                Logger.logError(e);
            }
            updateAdCounters();
            rotateAd();


            // Nothing else happens until storage access is granted
            boolean missingPermission = false;
            if (!hasStoragePermission()) {
                missingPermission = true;
                requestStoragePermission(AdIdKeys.REQUEST_STORAGE);
            }
            if (missingPermission) {
                return;
            }
            // Save hides the sticker's controls with setLocked(true) before capturing the frame, so they
            // do not appear in the output. The result is delivered only after the interstitial
            // completes.
            if (view == saveLayout) {
                toggleProgress(true);
                stickerView.setLocked(true);
                // mainFrame holds the picture and the sticker layer, and setContainerSize gave it
                // the picture's fitted size. The capture therefore contains the picture and the
                // text and nothing outside the picture.
                Bitmap newBitmap = AdUtils.captureView(mainFrame);
                // The saved file is named after the number of states the undo and redo lists hold,
                // so it does not overwrite a state waiting for redo.
                String imagePath = AdUtils.saveBitmap(TextActivity.this, newBitmap, String.valueOf(BaseAdActivity.imageArray.size() + BaseAdActivity.redoPaths.size()));

                final Intent intent = new Intent();
                intent.putExtra("text_path", imagePath);
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                // The text field gives the screen's window token, also when nothing has focus.
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
                // The result is set and the activity finishes only from the ad callback. Until
                // then the progress indicator stays on and the sticker stays locked.
                showInterstitialThen(TextActivity.this, new AdCallback() {
                    @Override
                    public void onComplete() {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                return;
            } else if (view == fontButton) {
                resetMenuIcon(addTextIcon, addTextIconBack);
                toggleFontPanel();
                return;
            } else if (view == colorButton) {
                resetMenuIcon(addTextIcon, addTextIconBack);
                toggleColorPanel();
                return;
            } else if (view == styleButton) {
                resetMenuIcon(addTextIcon, addTextIconBack);
                toggleTextStylePanel();
                return;
            } else if (view == boldButton) {
                resetMenuIcon(addTextIcon, addTextIconBack);
                openBoldFontOptions();
                return;
            } else if (view == singleColorIcon) {
                singleColorSelectedIcon.setVisibility(View.VISIBLE);
                multiColorSelectedIcon.setVisibility(View.GONE);
                primaryColorSelected = true;

            } else if (view == multiColorIcon) {
                Logger.logDebug("22", "22222222--");
                // The second slot can be marked only while the gradient checkbox is on; otherwise
                // the tap changes nothing.
                if (colorCheckBox.isChecked()) {
                    multiColorSelectedIcon.setVisibility(View.VISIBLE);
                    singleColorSelectedIcon.setVisibility(View.GONE);
                    primaryColorSelected = false;
                }

            } else if (view == addTextButton) {
                addTextIcon.setColorFilter(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.theme_layout),
                        PorterDuff.Mode.SRC_IN);
                addTextIconBack.setVisibility(View.VISIBLE);
                resetMenuIcon(fontIcon, fontIconBack);
                resetMenuIcon(colorIcon, colorIconBack);
                resetMenuIcon(styleIcon, styleIconBack);
                resetMenuIcon(boldIcon, boldIconBack);
                // After onStickerDeleted cleared editingText, a new sticker is added. Otherwise the editor is
                // focused and the keyboard is forced open.
                if (editingText == false) {
                    editingText = true;
                    addSticker(true, "Type Here");
                } else {
                    Log.e(tag, "onClick: isshow border-" + stickerView.isShowBorder() + " is show icon-"
                            + stickerView.isShowIcons() + " " + stickerView.isConstrained());
                    Log.e(tag, "onClick: isloacked...." + stickerView.isLocked());

                    textEditor.requestFocus();
                    textEditor.setFocusableInTouchMode(true);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard open even though the editor's focus listener
                    // hides it whenever the editor gains focus.
                    imm.showSoftInput(textEditor, InputMethodManager.SHOW_FORCED);

                }
            }
        }
    };

    /**
     * Replaces the current sticker with a new black, centre-aligned one that uses the current
     * shadow settings. The center flag picks whether placement goes through addSticker(…, 7) or
     * updateSticker.
     */
    private void addSticker(boolean center, String txt) {
        // Only one text sticker exists at a time, and the sticker field always points to the
        // newest one.
        Log.e(tag, "addSticker: addddddddddddddddddddd");
        sticker = new TextSticker(this);
        sticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
        sticker.setText(txt);


        // A new sticker starts black with no typeface set here. The chosen colour appears only
        // after a colour pick, and the chosen font only after the next text change or font pick.
        sticker.setTextColor(Color.BLACK);


        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

        // shadowColor is parsed here, so it must be set before the first call; onCreate assigns it
        // before calling this method.
        sticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
        sticker.resizeText();
        // The previous sticker is removed before the new one is added.
        stickerView.removeAllStickers();
        if (center) {
            // The value 7 is passed to the sticker view unchanged.
            stickerView.addSticker(sticker, 7);
        } else {
            stickerView.updateSticker(sticker);
        }
        // Marks the new sticker as current and keeps it constrained to the view's bounds.
        stickerView.setCurrentSticker(sticker);
        stickerView.setConstrained(true);

        stickerView.invalidate();

        // Opacity uses a 0 to 255 range. Each new sticker starts at 140 on the bar. setProgress
        // calls the seek bar listener only when the value changes, so the sticker takes it here.
        opacitySeekBar.setMax(255);

        opacitySeekBar.setProgress(140);
        sticker.setAlpha(opacitySeekBar.getProgress());

        stickerView.setVisibility(View.VISIBLE);
    }

    /**
     * Typeface style constant (NORMAL, BOLD or ITALIC) from the last style dialog choice. It is
     * combined with typeface on every font pick, text change and dialog choice, so the style
     * survives a font change.
     */
    private int styleIndex = Typeface.NORMAL;
    /**
     * At most one of these two flags is true. The style dialog reads them only to preselect its
     * radio button.
     */
    boolean boldFlag = false;
    boolean italicFlag = false;


    /**
     * Sticker view callbacks. onStickerDoubleTapped opens the keyboard, and onStickerDeleted closes
     * editing.
     */
    StickerView.OnStickerOperationListener stickerListener = new StickerView.OnStickerOperationListener() {
        // A double tap gives the hidden editor focus and opens the keyboard, so typing goes into
        // the editor and is mirrored onto the sticker by the text watcher.
        public void onStickerDoubleTapped(Sticker sticker) {
            textEditor.requestFocus();
            textEditor.setFocusableInTouchMode(true);
            textEditor.requestFocus();
            // The keyboard request is posted 200 ms after the focus requests rather than made at
            // once.
            textEditor.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) getSystemService("input_method")).showSoftInput(textEditor, 0);
                }
            }, 200);
        }

        // Logs the text of the current sticker held in the field, not the sticker passed in, and
        // returns false for every sticker.
        public boolean shouldHandleTouch(Sticker sticker) {
            Log.e(tag, "onStickerTouchedDown: " + TextActivity.this.sticker.getText());

            return false;
        }

        public void onStickerAdded(Sticker sticker) {
        }

        public void onStickerDragged(Sticker sticker) {
        }

        public void onStickerFlipped(Sticker sticker) {
        }

        public void onStickerClicked(Sticker sticker) {
        }

        public void onStickerReleased(Sticker sticker) {
        }

        public void onStickerDeleted(Sticker sticker) {
            // Once the sticker is deleted, Back finishes the screen without the save dialog. The
            // next add-text tap builds a new sticker because editingText is now false.
            askBeforeExit = false;
            editingText = false;
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            // The keyboard is hidden through the focused view's window token. When no view has
            // focus, a new view made only for this call is used instead.
            View view = getCurrentFocus();
            if (view == null) {
                view = new View(TextActivity.this);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

        public void onStickerZoomed(Sticker sticker) {
        }
    };

    /**
     * The three hide helpers switch their panel to GONE at once, without the fade used by
     * hideView. They also return the matching button icon to white with no highlight and log any
     * error from the tinting.
     */
    private void hideTextStylePanel() {
        textStylePanel.setVisibility(View.GONE);
        try {
            styleIcon.setColorFilter(
                    ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.clr_white),
                    PorterDuff.Mode.SRC_IN);
            styleIconBack.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void hideColorPanel() {
        colorPanel.setVisibility(View.GONE);
        try {
            colorIcon.setColorFilter(
                    ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.clr_white),
                    PorterDuff.Mode.SRC_IN);
            colorIconBack.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    private void hideFontPanel() {
        fontPanel.setVisibility(View.GONE);
        try {
            fontIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    R.color.clr_white), PorterDuff.Mode.SRC_IN);
            fontIconBack.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Shows the normal, bold and italic choice as a dialog. The bold button stays highlighted
     * while the dialog is open, and the dismiss listener returns it to its resting look.
     */
    private void showBoldFontDialog() {
        try {

            boldIcon.setColorFilter(
                    ContextCompat.getColor(getApplicationContext(), R.color.theme_layout),
                    PorterDuff.Mode.SRC_IN);
            boldIconBack.setVisibility(View.VISIBLE);

            // The dialog window gets a transparent background and takes its own current attributes
            // back, so the layout's drawn shape is the only visible frame.
            ContextThemeWrapper cw = AdUtils.themedContext(this);
            final Dialog dialog = new Dialog(cw, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layoutParams.copyFrom(window.getAttributes());
                window.setAttributes(layoutParams);
                View dialogView = TextActivity.this.getLayoutInflater().inflate(R.layout.dialog_text_style, null);
                ImageView closeDialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
                final RadioButton normalRadio = dialogView.findViewById(R.id.radio_normal);
                final RadioButton boldRadio = dialogView.findViewById(R.id.radio_bold);
                final RadioButton italicRadio = dialogView.findViewById(R.id.radio_italic);
                // All three buttons are cleared first and then exactly one is checked, from
                // boldFlag, italicFlag or neither, so the dialog opens on the last choice.
                normalRadio.setChecked(false);
                boldRadio.setChecked(false);
                italicRadio.setChecked(false);
                if (boldFlag) {
                    boldRadio.setChecked(true);
                } else if (italicFlag) {
                    italicRadio.setChecked(true);
                } else {
                    normalRadio.setChecked(true);
                }
                dialog.setContentView(dialogView);
                dialog.show();
                closeDialog.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                // Each choice dismisses the dialog first, which also resets the bold icon through
                // the dismiss listener. It then records the style and rebuilds the styled typeface
                // from the current plain font.
                normalRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        boldFlag = false;
                        italicFlag = false;
                        styleIndex = Typeface.NORMAL;
                        // Normal rebuilds the current font without a style (style index 0).
                        styledTypeface = Typeface.create(typeface, styleIndex);
                        sticker.setTypeface(styledTypeface);
                        sticker.resizeText();
                        stickerView.updateSticker(sticker);
                        stickerView.invalidate();
                    }
                });
                boldRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        boldFlag = true;
                        italicFlag = false;
                        styleIndex = Typeface.BOLD;
                        // The variant is built from the current font; a font picked later is given
                        // the same style.
                        styledTypeface = Typeface.create(typeface, styleIndex);
                        sticker.setTypeface(styledTypeface);
                        sticker.resizeText();
                        stickerView.updateSticker(sticker);
                        stickerView.invalidate();
                    }
                });
                italicRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        italicFlag = true;
                        boldFlag = false;
                        styleIndex = Typeface.ITALIC;
                        styledTypeface = Typeface.create(typeface, styleIndex);
                        sticker.setTypeface(styledTypeface);
                        sticker.resizeText();
                        stickerView.updateSticker(sticker);
                        stickerView.invalidate();
                    }
                });


            }
            // The dismiss listener is set outside the window check, so it runs for every way the
            // dialog closes: the close icon, a style choice or a cancel.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boldIcon.setColorFilter(
                            ContextCompat.getColor(
                                    getApplicationContext(),
                                    R.color.clr_white),
                            PorterDuff.Mode.SRC_IN);
                    boldIconBack.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * The font, colour and style panels are shown one at a time. Each toggle first hides the other
     * two at once and then fades its own panel in or out and sets its button highlight to match.
     */
    private void toggleFontPanel() {
        hideColorPanel();
        hideTextStylePanel();
        // During hideView's 100 ms fade the panel still reports VISIBLE, so a second tap in that
        // time takes this branch again.
        if (fontPanel.getVisibility() == View.VISIBLE) {
            hideView(fontPanel);
            try {
                fontIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                fontIconBack.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            showView(fontPanel);

            try {
                fontIcon.setColorFilter(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.theme_layout),
                        PorterDuff.Mode.SRC_IN);
                fontIconBack.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * The style dialog replaces any open panel, so all three panels are hidden before it opens.
     */
    private void openBoldFontOptions() {
        hideFontPanel();
        hideColorPanel();
        hideTextStylePanel();
        showBoldFontDialog();
    }

    private void toggleColorPanel() {
        hideFontPanel();
        hideTextStylePanel();

        if (colorPanel.getVisibility() == View.VISIBLE) {
            hideView(colorPanel);
            try {
                colorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                colorIconBack.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            // The selection marks are set again from the gradient-slot mark before the panel
            // appears, so exactly one of the two marks is shown.
            if (multiColorSelectedIcon.getVisibility() == View.VISIBLE) {
                singleColorSelectedIcon.setVisibility(View.GONE);
                multiColorSelectedIcon.setVisibility(View.VISIBLE);
            } else {
                singleColorSelectedIcon.setVisibility(View.VISIBLE);
                multiColorSelectedIcon.setVisibility(View.GONE);
            }
            showView(colorPanel);
            try {
                colorIcon.setColorFilter(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.theme_layout),
                        PorterDuff.Mode.SRC_IN);
                colorIconBack.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private void toggleTextStylePanel() {
        hideFontPanel();
        hideColorPanel();
        // The shadow colour gallery is hidden while the gradient checkbox is on, and shown while
        // it is off.
        if (colorCheckBox.isChecked()) {
            shadowColorGallery.setVisibility(View.GONE);
        } else {
            shadowColorGallery.setVisibility(View.VISIBLE);
        }
        if (textStylePanel.getVisibility() == View.VISIBLE) {
            hideView(textStylePanel);
            try {
                styleIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.clr_white), PorterDuff.Mode.SRC_IN);
                styleIconBack.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } else {
            showView(textStylePanel);
            try {
                styleIcon.setColorFilter(
                        ContextCompat.getColor(
                                getApplicationContext(),
                                R.color.theme_layout),
                        PorterDuff.Mode.SRC_IN);
                styleIconBack.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger.logError(e);
            }
            // The first time the style panel opens with the radius bar at 0, the bar jumps to 50.
            // Its listener then sets shadowRadius to 10 (50 / 5), and the shadow is applied again
            // right away.
            if (shadowRadiusSeekBar.getProgress() == 0) {
                shadowRadiusSeekBar.setProgress(50);
                sticker.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                sticker.resizeText();
                stickerView.updateSticker(sticker);
                stickerView.invalidate();
            }
        }
    }

    public void applyColors(String firstColor, String secondColor) {
    }

    /**
     * Fits the picture's natural size inside the measured ImageView while keeping its aspect
     * ratio. It then gives that size to all three overlay layers and turns off the progress
     * indicator.
     */
    public void fitStickerToView(ImageView imageView) {
        int height = imageView.getMeasuredHeight();
        int width = imageView.getMeasuredWidth();
        int bmHeight = imageView.getDrawable().getIntrinsicHeight();
        int bmWidth = imageView.getDrawable().getIntrinsicWidth();
        int newWidth, newHeight;
        // Compares the height scale with the width scale and uses the smaller one. Example: a 1080
        // x 1500 view and a 2000 x 1000 bitmap give 1.5 against 0.54, so the width wins and the
        // result is 1080 x 540 (1080 * 1000 / 2000).
        if (height / (float) bmHeight <= width / (float) bmWidth) {
            newHeight = height;
            // Integer arithmetic truncates the derived side, so the result may be up to one pixel
            // short of the exact ratio.
            newWidth = height * bmWidth / bmHeight;
        } else {
            newWidth = width;
            newHeight = width * bmHeight / bmWidth;
        }
        Logger.logDebug(tag, "New Width => " + newWidth
                + " Height => " + newHeight);
        setContainerSize(newWidth, newHeight);
        toggleProgress(false);
    }

    /**
     * The same centred size goes to the frame, the picture and the sticker layer, so the text is
     * placed and captured over exactly the picture's area.
     */
    public void setContainerSize(int width, int height) {
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, height);
        layoutparams.gravity = Gravity.CENTER;
        mainFrame.setLayoutParams(layoutparams);
        stickerImage.setLayoutParams(layoutparams);
        stickerView.setLayoutParams(layoutparams);
    }


    /**
     * Back-button dialog with close, save and exit choices. Each button runs the ad bookkeeping
     * first, and close only dismisses the dialog.
     */
    public void showSaveDialog() {
        ContextThemeWrapper cw = AdUtils.themedContext(this);

        final Dialog dialog = new Dialog(cw, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.copyFrom(window.getAttributes());
            window.setAttributes(layoutParams);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_change_2, null);
            TextView tvtitle = (TextView) dialogView.findViewById(R.id.tvTitleText);
            tvtitle.setTypeface(AdUtils.appTypeface(TextActivity.this));
            ImageView closeDialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
            TextView btnSave = (TextView) dialogView.findViewById(R.id.txt_save);
            TextView btnExit = (TextView) dialogView.findViewById(R.id.txt_exit);
            dialog.setContentView(dialogView);
            dialog.show();
            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    updateAdCounters();
                    rotateAd();

                    dialog.dismiss();
                }
            });
            // Save runs the same capture, store and delayed-result steps as the save button, but
            // without hiding the keyboard.
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    updateAdCounters();
                    rotateAd();
                    dialog.dismiss();
                    toggleProgress(true);
                    stickerView.setLocked(true);
                    Bitmap newBitmap = AdUtils.captureView(mainFrame);
                    String imagePath = AdUtils.saveBitmap(TextActivity.this, newBitmap, String.valueOf(BaseAdActivity.imageArray.size() + BaseAdActivity.redoPaths.size()));

                    final Intent intent = new Intent();
                    intent.putExtra("text_path", imagePath);
                    showInterstitialThen(TextActivity.this, new AdCallback() {
                        @Override
                        public void onComplete() {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
            // Exit finishes after the interstitial without setting a result, so no edited path is
            // sent back.
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    updateAdCounters();
                    rotateAd();
                    dialog.dismiss();
                    showInterstitialThen(TextActivity.this, new AdCallback() {
                        @Override
                        public void onComplete() {
                            finish();
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        updateAdCounters();
        rotateAd();
        // While a sticker has not been deleted, Back asks whether to save first; after a deletion
        // it leaves at once.
        if (askBeforeExit) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        isRunning = true;
        // The editor is used for input only. Its text is copied onto the sticker by the text
        // watcher below.
        textEditor = (EditText) findViewById(R.id.edtext_change);

        LinearLayout mainLY = (LinearLayout) findViewById(R.id.lyEditText);


        // initImageLoader and the ImageView lookup run for every launch. All later setup,
        // including the sticker view, the galleries and the seek bars, runs only when the intent
        // carries the image path extra.
        initImageLoader();
        stickerImage = (ImageView) findViewById(R.id.img_sticker);
        Intent intent = getIntent();
        if (intent.hasExtra(AdIdKeys.EXTRA_IMAGE_PATH)) {
            imagePath = intent.getStringExtra(AdIdKeys.EXTRA_IMAGE_PATH);

            // The picture is read from the file as a bitmap. The memory cache is skipped and all
            // disk caching is allowed.
            Glide.with(this).asBitmap()
                    .load(new File(imagePath))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                            stickerImage.setImageBitmap(result);


                            // The ImageView is measured 1000 ms after the bitmap is set, and only
                            // then is the frame resized to the picture and the progress indicator
                            // turned off.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            fitStickerToView(stickerImage);
                                        }
                                    }, 1000);
                        }

                    });

            textEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either a hardware Enter key event or the keyboard's Done action saves
                    // through the save button. Returning false lets the editor also run its normal
                    // handling.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        Log.i(tag, "Enter pressed");
                        saveLayout.performClick();

                    }
                    return false;
                }
            });
            // The keyboard is hidden whenever the editor gains focus. It opens only through the
            // explicit showSoftInput calls in onCreate, the add-text button and the double-tap
            // callback.
            textEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (v.getId() == R.id.edtext_change) {
                        if (hasFocus) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            });
            textEditor.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    Log.e(tag, "afterTextChanged: " + s.toString());

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.e(tag, "beforeTextChanged: " + s.toString());

                }

                // Every edit copies the editor's content onto the sticker. An empty editor shows
                // the "Type Here" placeholder instead, so the sticker never becomes empty.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.e(tag, "onTextChanged: " + s.toString());

                    try {
                        if (s.toString().equals("")) {
                            Log.e(tag, "onTextChanged: null " + s);
                            text = "Type Here";
                            sticker.resizeText();

                            sticker.setText(text);

                            stickerView.updateSticker(sticker);

                            text = "Type Here";
                            sticker.resizeText();

                            sticker.setText(text);

                            stickerView.updateSticker(sticker);
                        } else {
                            Log.e(tag, "onTextChanged: (((((((((");
                            text = s.toString();
                            // The font keeps the style chosen in the style dialog.
                            sticker.setTypeface(Typeface.create(typeface, styleIndex));
                            sticker.resizeText();

                            sticker.setText(text);
                            Log.e(tag, "onTextChanged: ^^^^^^^^^^^^^" + sticker.getText());
                            stickerView.updateSticker(sticker);

                            text = s.toString();
                            sticker.setTypeface(Typeface.create(typeface, styleIndex));
                            sticker.resizeText();

                            sticker.setText(text);

                            stickerView.updateSticker(sticker);


                        }
                        Log.e(tag, "onTextChanged: " + text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The sticker view and its listener must exist before addSticker runs at the end of
            // onCreate.
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setOnStickerOperationListener(stickerListener);


            mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
            allLayout = (LinearLayout) findViewById(R.id.allLayout);
            ImageView saveCineImg = (ImageView) findViewById(R.id.img_save);
            saveLayout = (LinearLayout) findViewById(R.id.ll_img_save);
            fontIcon = (ImageView) findViewById(R.id.img_font);
            colorIcon = (ImageView) findViewById(R.id.img_textColor);
            styleIcon = (ImageView) findViewById(R.id.img_textStyle);
            boldIcon = (ImageView) findViewById(R.id.img_normal_bold_font);
            addTextIcon = (ImageView) findViewById(R.id.img_addText);

            fontIconBack = (ImageView) findViewById(R.id.img_font_back);
            colorIconBack = (ImageView) findViewById(R.id.img_textColor_back);
            styleIconBack = (ImageView) findViewById(R.id.img_textStyle_back);
            boldIconBack = (ImageView) findViewById(R.id.img_normal_bold_font_back);
            addTextIconBack = (ImageView) findViewById(R.id.img_addText_back);

            fontPanel = (LinearLayout) findViewById(R.id.fontLayout);
            colorPanel = (LinearLayout) findViewById(R.id.colorLayout);
            textStylePanel = (LinearLayout) findViewById(R.id.textStyleLayout);
            fontButton = (LinearLayout) findViewById(R.id.ll_img_font);
            colorButton = (LinearLayout) findViewById(R.id.ll_img_textColor);
            styleButton = (LinearLayout) findViewById(R.id.ll_img_textStyle);
            boldButton = (LinearLayout) findViewById(R.id.ll_img_normal_bold_font);

            addTextButton = (LinearLayout) findViewById(R.id.ll_Add_text);
            singleColorIcon = (ImageView) findViewById(R.id.img_singleColor);
            singleColorSelectedIcon = (ImageView) findViewById(R.id.img_singleColor_seleted);
            multiColorIcon = (ImageView) findViewById(R.id.img_multiColor);
            multiColorSelectedIcon = (ImageView) findViewById(R.id.img_multiColor_seleted);


            // One listener serves the save button, the add-text button, all four tool buttons and
            // both colour-slot swatches.
            saveLayout.setOnClickListener(iconClickListener);
            addTextButton.setOnClickListener(iconClickListener);
            fontButton.setOnClickListener(iconClickListener);
            colorButton.setOnClickListener(iconClickListener);
            styleButton.setOnClickListener(iconClickListener);
            boldButton.setOnClickListener(iconClickListener);
            singleColorIcon.setOnClickListener(iconClickListener);
            multiColorIcon.setOnClickListener(iconClickListener);


            fontItems.clear();
            String[] fonts = getResources().getStringArray(R.array.FontFamily);
            for (int i = 0; i < fonts.length; i++) {
                fontItems.add(new FontItem(fonts[i], false));
                Logger.logDebug(tag, "font_style_list:- " + fonts[i]);
            }
            // The font list is sorted before it reaches the adapter, so adapter position 0, used
            // below for the first typeface, is the first font after sorting.
            AdUtils.sortFonts(fontItems);


            colorItems.clear();
            String[] colors = getResources().getStringArray(R.array.colorArray);
            for (int i = 0; i < colors.length; i++) {
                colorItems.add(new ColorItem(colors[i], false));
            }


            fontAdapter = new FontAdapter(this);
            fontGallery = (Gallery) findViewById(R.id.fontGallery);
            fontGallery.setAdapter(fontAdapter);
            // The first font starts selected, and the first colour is marked in both colour
            // galleries below.
            if (fontItems.size() > 0) {
                fontItems.get(0).selected = true;
            }
            fontAdapter.setItems(fontItems);
            fontGallery.setOnItemClickListener(fontItemClickListener);


            colorAdapter = new ColorAdapter(this);
            colorGallery = (Gallery) findViewById(R.id.colorGallery);
            colorGallery.setAdapter(colorAdapter);
            if (colorItems.size() > 0) {
                colorItems.get(0).selected = true;
            }
            for (int i = 0; i < colorItems.size(); i++) {
                Log.e(tag, "onCreate: color data:::" + String.valueOf(colorItems.get(i)));
            }

            colorAdapter.setItems(colorItems);
            colorGallery.setOnItemClickListener(colorItemClickListener);
            textColor = colorAdapter.getItem(0).colorHex;
            // The colour array must hold at least two entries: entry 0 becomes the text colour and
            // entry 1 the gradient colour.
            gradientColor = colorAdapter.getItem(1).colorHex;


            try {
                singleColorIcon.setColorFilter(Color.parseColor(textColor));
                multiColorIcon.setColorFilter(Color.parseColor(gradientColor));
            } catch (Exception e) {
                Logger.logError(e);
            }

            // The shadow colour gallery is given the same colorItems list as the text colour
            // gallery.
            shadowColorAdapter = new ColorAdapter(this);
            shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
            shadowColorGallery.setAdapter(shadowColorAdapter);
            if (colorItems.size() > 0) {
                colorItems.get(0).selected = true;
            }

            shadowColorAdapter.setItems(colorItems);
            shadowColorGallery.setOnItemClickListener(shadowColorClickListener);
            // The shadow starts with the first colour in the array; addSticker parses this value,
            // so it must be set before that call.
            shadowColor = colorItems.get(0).colorHex;

            // Each seek bar is stored in a field because other handlers read them later:
            // addSticker sets the opacity bar, the colour handler reads it, and the style toggle
            // reads the radius bar.
            SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
            sizeSeekBar = sb;
            sb.setOnSeekBarChangeListener(seekBarListener);
            SeekBar textOpacitySb = (SeekBar) findViewById(R.id.textOpacitySeekBar);
            opacitySeekBar = textOpacitySb;
            textOpacitySb.setOnSeekBarChangeListener(seekBarListener);
            SeekBar shadowXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
            this.shadowXySeekBar = shadowXYSeekBar;
            shadowXYSeekBar.setOnSeekBarChangeListener(seekBarListener);
            SeekBar shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
            this.shadowRadiusSeekBar = shadowRadiusSeekBar;
            shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
            CheckBox checkBox = (CheckBox) findViewById(R.id.colorCheckBox);
            colorCheckBox = checkBox;
            checkBox.setOnClickListener(colorCheckListener);
            // The first sticker gets a shadow of radius 10 with zero offset, because shadowOffset
            // still holds 0 at this point.
            shadowRadius = 10;
            try {
                // The first font's typeface is loaded before any text change, so the text watcher
                // always has a font to style. A failure is printed, and typeface then stays unset.
                this.typeface = Typeface.createFromAsset(getAssets(), fontAdapter.getItem(0).fontPath);
                if (singleColorMode) {
                    applyColors(textColor, textColor);
                } else {
                    applyColors(textColor, gradientColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Added last, after the sticker view, the opacity bar and shadowColor are ready,
            // because addSticker uses all three.
            addSticker(true, "Type Here");
            textEditor.requestFocus();
            // As in the double-tap callback, the keyboard is requested 200 ms after the editor is
            // focused.
            textEditor.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(textEditor, 0);
                }
            }, 200);
            // The banner is set up only when AdUtils reports ads as enabled.
            if (AdUtils.isAdEnabled(this)) {
                initBannerAd(R.id.adLayout);
            }
        }
    }

    /**
     * Fades the view to transparent over 100 ms and sets it to GONE when the fade ends. Before
     * Jelly Bean it becomes GONE at once without a fade.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setListener replaces any listener still attached from an earlier showView or
            // hideView on the same view.
            v.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            });
            return;
        }
        v.setVisibility(View.GONE);
    }

    /**
     * Fades the view back to full opacity over 100 ms and sets VISIBLE only when the fade ends.
     * Before Jelly Bean it becomes VISIBLE at once.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Both helpers ignore their argument and only switch allLayout between GONE and VISIBLE.
     */
    public void hideAllView(View v) {
        allLayout.setVisibility(View.GONE);
    }

    public void showAllView(View v) {
        allLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Banner teardown errors are logged so that super.onDestroy still runs; isRunning is
        // cleared only after it.
        try {
            hideBanner(true);
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDestroy();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
