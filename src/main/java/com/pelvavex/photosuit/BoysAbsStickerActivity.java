/*
 * Shows a sticker picker built from the files unpacked under AdIdKeys.storagePath plus
 * "boys_sticker/". Each subfolder becomes a category in a horizontal strip, shown with its
 * "thumb.data" image and a label taken from the folder name, and the other ".data" files fill a
 * three-column grid for the selected category. Category taps and the next and previous buttons all
 * go through changeGridItem, which shares the static StickerAdapter.selectedPosition with the
 * adapter. A trailing "More" entry starts FetchStickerSizeTask and then a download dialog, and a
 * finished download stores the file count and restarts the activity. Tapping a sticker shows an
 * interstitial and then opens StickerEditActivity.
 */
package com.pelvavex.photosuit;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.AdUtils;
import app.common.util.Logger;
import app.network.RequestBuilder;
import app.sticker.adapter.GridStickerAdapter;
import app.sticker.adapter.StickerAdapter;
import app.sticker.download.StickerDownloadTask;

import com.cai.teeth.braces.photo.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class BoysAbsStickerActivity extends BaseAdActivity implements View.OnClickListener {


    /**
     * Rebuilt as storage path plus folder name in checkStickerUpdate, downloadStickers and
     * initTabs before each scan.
     */
    private String stickerFolderPath;
    private File stickerFolder;
    /**
     * Ends in a slash, so a file name such as "boys_sticker.zip" can be appended directly to the
     * path.
     */
    private String stickerFolderName = "boys_sticker/";


    private RecyclerView categoryRecycler, stickerGridRecycler;
    private GridStickerAdapter stickerAdapter;
    private GridLayoutManager stickerGridLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private StickerAdapter categoryAdapter;
    private ArrayList<String> stickerFilePaths = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * filterStickers clears and refills this same instance, and it is handed to the grid adapter
     * and indexed by showStickerDetails.
     */
    private ArrayList<String> filteredStickerPaths = new ArrayList<>();
    private FrameLayout selectPicLayout;
    private FrameLayout selectPicHeaderLayout;
    private String sourcePath;
    StickerDownloadTask downloadTask;
    FetchStickerSizeTask sizeTask;
    private ImageView nextButton, previousButton;
    /**
     * sizeTaskMode picks what FetchStickerSizeTask does with the size: 0 only compares and logs, 1
     * opens the download dialog. downloadFlag is not assigned in this class, so it keeps its
     * default of 0.
     */
    int sizeTaskMode = 0, downloadFlag;
    /**
     * Index into both AdTypeKeys.stickerUrls and AdTypeKeys.stickerSizeKeys. It stays 0 in this
     * class.
     */
    private int currentLinkIndex = 0;
    /**
     * Subfolder names in scan order. After the sort in initTabs, index i gives the folder for
     * category i, and changeGridItem filters by it.
     */
    ArrayList<String> categoryFolderNames = new ArrayList<>();
    ArrayList<String> stickerDataPaths = new ArrayList<>();
    /**
     * Thumbnail URIs, kept sorted on every add. A "img_more_download" entry is paired with the
     * "More" label.
     */
    ArrayList<String> thumbPaths = new ArrayList<>();
    /**
     * Accumulator for countStickers, which appends to it and returns its size.
     */
    private ArrayList<File> stickerFiles = new ArrayList<>();


    /**
     * Runs after initTabs, because it reads the last label and may notify categoryAdapter, and
     * both are set up there.
     */
    private void checkStickerUpdate() {
        stickerFolderPath = AdIdKeys.storagePath + stickerFolderName;
        File stickerDir = new File(stickerFolderPath);
        // countStickers appends to the field, so without this clear a second count would add to
        // the first.
        stickerFiles.clear();
        int stickerSize = countStickers(stickerDir);
        Logger.log(logTag, "--==stickerSize==--" + stickerSize);

        Logger.log(logTag, "--==stickerSSSize==--" + AdUtils.getPrefInt(this, "BOYS_STICKER_SHARED_SIZE", 0));
        // The downloaded pack counts as complete when the count on disk equals the count stored
        // after the last download finished. Any other value, smaller or larger, or an empty
        // folder, appends a trailing "More" entry that offers the download.
        if (stickerSize == AdUtils.getPrefInt(this, "BOYS_STICKER_SHARED_SIZE", 0) && stickerSize != 0) {
            Logger.log(logTag, "--==stickerSizeINN==--" + stickerSize);
            // If the last label is "More", it is removed by value together with its thumbnail, so
            // the two lists stay paired.
            if (categoryNames.get(categoryNames.size() - 1).equals("More")) {
                thumbPaths.remove("img_more_download");
                categoryNames.remove("More");
                categoryAdapter.notifyDataSetChanged();
            }


            // Mode 0 only fetches the remote size and logs whether it matches the stored one.
            sizeTaskMode = 0;
            if (AdUtils.isOnline(this)) {
                sizeTask = new FetchStickerSizeTask();
                sizeTask.execute();
            }
        } else {
            Logger.log(logTag, (stickerSize < AdUtils.getPrefInt(this, "BOYS_STICKER_SHARED_SIZE", 0) ? "--==stickerSizeOUT=<<<=--" : "--==stickerSizeOUT==--") + stickerSize);
            // The marker thumbnail and the "More" label are added together, so both lists grow by
            // one and keep the same length.
            thumbPaths.add("img_more_download");
            categoryNames.add("More");


        }


    }

    /**
     * An empty megabyte string hides the size line. Otherwise it reads, for example, "3.34 MB "
     * followed by the string resource. "Now" dismisses the dialog and starts downloadStickers,
     * while close and "later" only dismiss it.
     */
    private void showDownloadDialog(String megabyte) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);
            View view = getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);
            TextView title = view.findViewById(R.id.tvTitleText);
            title.setTypeface(AdUtils.getTypeface(BoysAbsStickerActivity.this));
            ImageView close = view.findViewById(R.id.iv_close_dialog);
            TextView now = view.findViewById(R.id.txt_now);
            TextView later = view.findViewById(R.id.txt_later);
            TextView textView = view.findViewById(R.id.txt_msg_mb);

            if (megabyte.isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(megabyte + " MB " + getString(R.string.download_sub_mb_msg));
            }

            dialog.setContentView(view);

            // Skips showing a dialog window for an activity that is already finishing.
            if (!this.isFinishing()) {
                dialog.show();
            }


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });
            now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    downloadStickers();

                }
            });
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        }
    }

    /**
     * When offline, a connection message is shown and nothing is downloaded.
     */
    private void downloadStickers() {
        if (AdUtils.isOnline(this)) {
            StickerDownloadTask.DownloadListener downloadListener = new StickerDownloadTask.DownloadListener() {
                @Override
                public void onComplete() {

                    // Once the download completes, the folder is rescanned so that the new file
                    // count can be stored.
                    stickerFolderPath = AdIdKeys.storagePath + "boys_sticker/";
                    File stickerDir = new File(stickerFolderPath);
                    stickerFiles.clear();
                    int stickerSize = countStickers(stickerDir);
                    Logger.log(logTag, "--==stickerSize==--" + stickerSize);
                    // This stored count is what checkStickerUpdate later compares with the disk
                    // count. When they match, the "More" entry is not added.
                    AdUtils.setPrefInt(BoysAbsStickerActivity.this, "BOYS_STICKER_SHARED_SIZE", stickerSize);
                    try {
                        File file = new File(stickerFolderPath + "boys_sticker.zip");
                        file.delete();
                        Intent intent = getIntent();
                        // Restarting with the same intent keeps the image path extra, and the new
                        // instance's initTabs rescans the unpacked folders.
                        finish();
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onDownloadBegin() {
                }
            };
            downloadTask = new StickerDownloadTask(this, true, downloadListener);
            downloadTask.execute();
        } else {
            adSettings.showMessageDialog(BoysAbsStickerActivity.this,
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }


    /**
     * new BigDecimal(float) takes the exact binary value, which is then rounded half-even to the
     * given scale. Example: 3,500,000 bytes / 1024 / 1024 = 3.3378..., which rounds to 3.34 at two
     * places.
     */
    public static float roundFloat(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_EVEN);
        return bd.floatValue();
    }

    /**
     * Tints the next button gray on the last real category and the previous button gray on the
     * first. Selecting "More" starts a size lookup. Any other position moves the highlight and
     * refills the grid.
     */
    private void changeGridItem(int itemPosition) {

        Log.e(logTag, "changeGridItem: " + StickerAdapter.selectedPosition + " " + itemPosition + " " + categoryAdapter.getItemCount());

        // With "More" last, the last real category sits at count - 2. Example: five folders plus
        // "More" give a count of 6, so position 4 grays the next button.
        if (categoryNames.get(categoryNames.size() - 1).equals("More")) {
            if (itemPosition >= categoryAdapter.getItemCount() - 2) {
                // The second call replaces this filter, so the gray1 resource is the tint that
                // shows.
                nextButton.setColorFilter(Color.parseColor("#c6c6c6"), PorterDuff.Mode.MULTIPLY);
                nextButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
            } else {
                nextButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            if (itemPosition >= categoryAdapter.getItemCount() - 1) {
                nextButton.setColorFilter(Color.parseColor("#c6c6c6"), PorterDuff.Mode.MULTIPLY);
                nextButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
            } else {
                nextButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }

        if (itemPosition < 1) {
            previousButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
        } else {
            previousButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }


        // Selecting "More" changes neither the selection nor the grid. It only looks up the
        // download size, or shows the dialog with no size when offline.
        if (itemPosition == categoryAdapter.getItemCount() - 1 && categoryNames.get(categoryNames.size() - 1).equals("More")) {

            Log.e(logTag, "changeGridItem: position:::::::" + AdUtils.getPrefString(this, AdTypeKeys.stickerSizeKeys[currentLinkIndex], ""));
            // Mode 1 makes onPostExecute open the download dialog with the fetched size.
            sizeTaskMode = 1;
            if (AdUtils.isOnline(this)) {

                sizeTask = new FetchStickerSizeTask();
                sizeTask.execute();

            } else {
                showDownloadDialog("");
            }

        } else {

            Log.e(logTag, "changeGridItem: row_index::::" + StickerAdapter.selectedPosition);
            try {

                // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
                // an off-screen old row keeps its highlight views unchanged.
                if (categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) != null) {
                    Log.e(logTag, "changeGridItem: not null prev");
                    final View rowView = categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;

                    ImageView categoryImage = rowView.findViewById(R.id.sticker_img_category);

                    ImageView categoryImageBack = rowView.findViewById(R.id.sticker_img_category_back);
                    categoryImageBack.setVisibility(View.GONE);
                    int textColor = getResources().getColor(R.color.clr_white);
                    categoryImage.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                }


                // The selection and the grid change only when the target row is laid out.
                // Otherwise the call leaves both as they were.
                if (categoryRecycler.findViewHolderForAdapterPosition(itemPosition) != null) {
                    Log.e(logTag, "changeGridItem: not null current item" + itemPosition);
                    StickerAdapter.selectedPosition = itemPosition;
                    View rowView1 = categoryRecycler.findViewHolderForAdapterPosition(itemPosition).itemView;

                    ImageView categoryImage1 = rowView1.findViewById(R.id.sticker_img_category);
                    ImageView categoryImageBack1 = rowView1.findViewById(R.id.sticker_img_category_back);
                    categoryImageBack1.setVisibility(View.VISIBLE);
                    categoryImage1.setColorFilter(getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);

                    // Sorted folder index i matches label i, so the folder name filters the full
                    // path list. Example: "3_summer" keeps ".../boys_sticker/3_summer/x.data".
                    filteredStickerPaths = filterStickers(stickerFilePaths.toArray(new String[stickerFilePaths.size()]), categoryFolderNames.get(itemPosition));
                    stickerAdapter.setData(filteredStickerPaths);
                    stickerGridRecycler.scrollToPosition(0);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Closes this activity when an "ACTION_STICKER_FINISH" broadcast arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver stickerFinishReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_STICKER_FINISH")) {
                Logger.log(logTag, "ACTION_STICKER_FINISH");
                finish();
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and the catch absorbs that.
     */
    private void unregisterStickerReceiver() {
        try {
            BoysAbsStickerActivity.this.unregisterReceiver(stickerFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerStickerReceiver() {
        try {
            BoysAbsStickerActivity.this.registerReceiver(stickerFinishReceiver, new IntentFilter("ACTION_STICKER_FINISH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * collectStickerFiles must run before the first filter and before buildCategoryNames, because
     * it fills categoryFolderNames and thumbPaths.
     */
    private void initTabs() {
        categoryRecycler = findViewById(R.id.rvCat);

        nextButton = findViewById(R.id.sticker_img_next);
        nextButton.setOnClickListener(this);
        previousButton = findViewById(R.id.sticker_img_previous);
        previousButton.setOnClickListener(this);
        categoryAdapter = new StickerAdapter(BoysAbsStickerActivity.this);
        categoryLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);


        stickerGridRecycler = findViewById(R.id.rv_grid_sticker);
        stickerAdapter = new GridStickerAdapter(BoysAbsStickerActivity.this);
        stickerGridLayoutManager = new GridLayoutManager(this, 3);
        stickerGridRecycler.setLayoutManager(stickerGridLayoutManager);
        stickerGridRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerGridRecycler.setAdapter(stickerAdapter);


        stickerFolderPath = AdIdKeys.storagePath + stickerFolderName;
        stickerFolder = new File(stickerFolderPath);
        stickerFilePaths = collectStickerFiles(stickerFolder);
        // The grid starts on the first folder in the case-insensitive order of the labels below.
        // With no category folder on disk (nothing unpacked yet) it starts empty.
        if (!categoryFolderNames.isEmpty()) {
            // The case-insensitive minimum is the same folder that the sort below puts at index 0,
            // so the first grid matches selection 0.
            filteredStickerPaths = filterStickers(stickerFilePaths.toArray(new String[stickerFilePaths.size()]), Collections.min(categoryFolderNames, String.CASE_INSENSITIVE_ORDER));
        }
        stickerAdapter.setData(filteredStickerPaths);

        if (categoryFolderNames != null) {

            // After this sort, category index, label and thumbnail line up. With one thumb.data
            // per folder, thumbPaths, which is sorted on full paths, follows the same folder
            // order.
            Collections.sort(categoryFolderNames, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });

        }

        // Labels are built only after the sort, so label i matches folder i.
        buildCategoryNames();
        Log.e(logTag, "initTab: thumb list:::" + thumbPaths.toString());

        categoryAdapter.setData(thumbPaths, categoryNames);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        stickerAdapter.setData(filteredStickerPaths);
        for (int i = 0; i < categoryNames.size(); i++)
            Log.e(logTag, "initTab: category list" + categoryNames.get(i));

        if (categoryFolderNames.size() > 2) {
            Log.e(logTag, "initTab: >2--");
            Log.e(logTag, "initTab: last item " + thumbPaths.get(thumbPaths.size() - 1));
        }


        // The static selection outlives instances, so it is reset here to make the restarted
        // activity begin at the first category.
        StickerAdapter.selectedPosition = 0;
        // Selection 0 has no earlier category, so the previous button starts gray.
        previousButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);

        // Selecting a category switches the sticker grid to it
        categoryAdapter.setOnItemClickListener(new StickerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                updateAdCounters();
                rotateAd();
                changeGridItem(position);
            }
        });
        // A grid tap opens the editor for that position in filteredStickerPaths.
        stickerAdapter.setOnItemClickListener(new GridStickerAdapter.GridItemClickListener() {

            @Override
            public void onItemClick(int position) {
                showStickerDetails(position);

            }
        });


    }

    /**
     * Keeps the text after the first underscore and upper-cases its first letter. Example:
     * "3_summer" becomes "Summer". Folder names with no underscore add no label, and at most 50
     * folders are read.
     */
    private void buildCategoryNames() {
        categoryNames.clear();
        for (int i = 0; i < 50; i++) {
            if (categoryFolderNames.size() > i) {
                if (categoryFolderNames.get(i).contains("_")) {
                    String catName = categoryFolderNames.get(i).substring(categoryFolderNames.get(i).indexOf("_") + 1);
                    String catNameFirstLetterUw = catName.substring(0, 1).toUpperCase() + catName.substring(1);


                    categoryNames.add(catNameFirstLetterUw);

                    Log.e(logTag, "setTextforCategory: text:::" + catNameFirstLetterUw);


                }

            }
        }
    }


    /**
     * Puts the sticker path, the source image path and a false "isFromTattoo" flag in the intent.
     * The editor is started only after the interstitial callback, and this activity then finishes.
     */
    private void showStickerDetails(int position) {
        updateAdCounters();
        rotateAd();
        try {
            Intent intent = new Intent(BoysAbsStickerActivity.this, StickerEditActivity.class);
            Log.e(logTag, "showImageDetails: -------img path" + sourcePath);
            // position indexes the current filtered list, which is the list the grid adapter
            // displays.
            intent.putExtra("sticker_path", filteredStickerPaths.get(position));
            intent.putExtra(AdIdKeys.imagePathKey, sourcePath);
            intent.putExtra("isFromTattoo", false);

            showInterstitialThen(this, new AdCallback() {

                @Override
                public void onComplete() {
                    startActivityForResult(intent, 555);
                    finish();
                }
            });

        } catch (Exception e) {
            Logger.logException(e);

        }
    }


    /**
     * A path matches when it lies in the category's folder. The field is cleared and returned as
     * the same instance, so the adapter and this activity share one list.
     */
    public ArrayList<String> filterStickers(String[] stickerPaths, String category) {
        // The list is cleared first because it is returned as the same instance. Without the
        // clear, switching categories would add to the previous category's stickers.
        filteredStickerPaths.clear();

        Logger.log(logTag, "txt_cat :" + categoryNames.size());
        String[] filterstickerFiles = new String[stickerPaths.length];
        int count = 0;
        for (int i = 0; i < stickerPaths.length; i++) {
            // Slashes on both sides keep a folder from matching another name that contains it.
            // Example: "/abs/" does not match ".../abs2/x.data".
            if (stickerPaths[i].contains("/" + category + "/")) {
                Logger.log(logTag, "content :: " + stickerPaths[i]);
                filteredStickerPaths.add(stickerPaths[i]);
                Logger.log(logTag, "count :" + count);
                filterstickerFiles[count] = stickerPaths[i];
                count++;
            }
        }
        return filteredStickerPaths;
    }


    /**
     * Walks the tree depth first and adds every directory and every ".data" file, thumbnails
     * included, to stickerFiles. Nested calls share the list, so the outer return is the total.
     * Example: one folder with ten stickers and a thumb gives 12. A missing folder adds nothing.
     */
    public int countStickers(File folder) {
        File[] allFiles = folder.listFiles();
        if (allFiles != null && allFiles.length > 0) {
            for (int i = 0; i < allFiles.length; i++) {
                if (allFiles[i].isDirectory()) {
                    stickerFiles.add(allFiles[i]);
                    countStickers(allFiles[i]);
                } else {
                    if (allFiles[i].getName().endsWith(".data")) {
                        stickerFiles.add(allFiles[i]);
                    }

                }
            }
        }
        return stickerFiles.size();

    }

    /**
     * Sorts each level by case-sensitive name, records subfolders in categoryFolderNames and
     * recurses into them. Files ending in "thumb.data" go to thumbPaths and other ".data" files to
     * stickerDataPaths. Recursive calls fill the same fields, so their return values are not
     * needed.
     */
    public ArrayList<String> collectStickerFiles(File folder) {


        File[] allFiles = folder.listFiles();
        if (allFiles != null && allFiles.length > 1) {
            Arrays.sort(allFiles,
                    new Comparator<File>() {

                        public int compare(File f1, File f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
        }

        if (allFiles != null && allFiles.length > 1) {
            Arrays.sort(allFiles,
                    new Comparator<File>() {

                        public int compare(File f1, File f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
        }
        if (allFiles != null && allFiles.length > 0) {
            for (int i = 0; i < allFiles.length; i++) {
                if (allFiles[i].isDirectory()) {
                    // Only subfolders are recorded as categories; the root folder passed in is
                    // not.
                    categoryFolderNames.add(allFiles[i].getName());
                    collectStickerFiles(allFiles[i]);
                } else {
                    if (allFiles[i].getName().endsWith(".data")) {

                        // Any name ending in "thumb.data" counts as a thumbnail, not only
                        // "thumb.data" itself.
                        if (allFiles[i].getName().endsWith("thumb.data")) {
                            thumbPaths.add("file://" + allFiles[i].getAbsolutePath());
                            Collections.sort(thumbPaths, new Comparator<String>() {
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                        } else {
                            stickerDataPaths.add("file://" + allFiles[i].getAbsolutePath());
                        }
                    }

                }
            }
        }
        return stickerDataPaths;


    }


    /**
     * The next and previous buttons each set their own tint, then move the selection one step
     * through changeGridItem, which sets both tints again for the new position.
     */
    @Override
    public void onClick(View v) {
        updateAdCounters();
        rotateAd();
        switch (v.getId()) {

            case R.id.sticker_img_next:
                Log.e(logTag, "onClick: more download::::: SIZE" + categoryAdapter.getItemCount() + " " + StickerAdapter.selectedPosition);
                if (!categoryNames.get(categoryNames.size() - 1).equals("More")) {
                    Log.e(logTag, "onClick: more download:::::inside more" + (categoryAdapter.getItemCount() - 2) + " " + StickerAdapter.selectedPosition);
                    // Without "More", this predicts the next tint after the move. Example: a count
                    // of 5 at position 2 gives 3 < 4, so white; at position 3 it gives 4 < 4, so
                    // gray.
                    if (StickerAdapter.selectedPosition + 1 < categoryAdapter.getItemCount() - 1) {
                        nextButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    } else {
                        nextButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);

                    }
                } else {
                    if (StickerAdapter.selectedPosition < categoryAdapter.getItemCount() - 3) {
                        nextButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    } else {
                        nextButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);

                    }
                }

                Log.e(logTag, "onClick:----next ");

                if (!categoryNames.get(categoryNames.size() - 1).equals("More")) {

                    Log.e(logTag, "onClick:----next more ");
                    if (StickerAdapter.selectedPosition + 1 < categoryAdapter.getItemCount()) {
                        if (categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) != null) {
                            final View rowView = categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                            ImageView categoryImage = rowView.findViewById(R.id.sticker_img_category);
                            TextView categoryTxt = rowView.findViewById(R.id.sticker_txt_category_1);
                            int ColorBlack = getResources().getColor(R.color.black);
                            categoryImage.setColorFilter(ColorBlack, PorterDuff.Mode.MULTIPLY);
                            // Scrolling two ahead brings the following row on screen, so its view
                            // holder exists on the next press.
                            categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition + 1 + 1);

                            changeGridItem(StickerAdapter.selectedPosition + 1);
                        }
                    }


                } else {

                    // With "More" last, the limit is count - 1, so the next button never steps
                    // onto "More". That entry is reached only by tapping it.
                    if (StickerAdapter.selectedPosition + 1 < categoryAdapter.getItemCount() - 1) {
                        if (categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) != null) {
                            final View rowView = categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                            ImageView categoryImage = rowView.findViewById(R.id.sticker_img_category);
                            TextView categoryTxt = rowView.findViewById(R.id.sticker_txt_category_1);
                            int ColorBlack = getResources().getColor(R.color.black);
                            categoryImage.setColorFilter(ColorBlack, PorterDuff.Mode.MULTIPLY);
                            categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition + 1 + 1);

                            changeGridItem(StickerAdapter.selectedPosition + 1);
                        }
                    }
                }
                break;

            case R.id.sticker_img_previous:
                // At position 1 or lower, the move lands on 0, so the button goes gray ahead of
                // the move.
                if (StickerAdapter.selectedPosition <= 1) {
                    previousButton.setColorFilter(getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                } else {
                    previousButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                }
                if (StickerAdapter.selectedPosition - 1 >= 0) {
                    Log.e(logTag, "onClick: " + (categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) == null));
                    if (categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) != null) {

                        View rowView = categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                        ImageView categoryImage = rowView.findViewById(R.id.sticker_img_category);

                        int ColorBlack = getResources().getColor(R.color.black);
                        categoryImage.setColorFilter(ColorBlack, PorterDuff.Mode.MULTIPLY);
                        categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition - 1 - 1);
                        // downloadFlag keeps its default of 0 here, so this test passes.
                        if (downloadFlag >= 0) {

                            changeGridItem(StickerAdapter.selectedPosition - 1);

                        }
                    }
                }
                break;
        }

    }

    /**
     * Setup order: the receiver, the image path extra, the image loader and tabs, then the sticker
     * check. checkStickerUpdate needs the category lists and adapter that initTabs creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_new);
        selectPicLayout = findViewById(R.id.ll_sel_pic);
        selectPicHeaderLayout = findViewById(R.id.ll_sel_picheader);
        selectPicLayout.setVisibility(View.GONE);
        selectPicHeaderLayout.setVisibility(View.GONE);
        Logger.log(logTag, "onCreate ::");
        registerStickerReceiver();
        Intent intent = getIntent();
        // sourcePath stays null when no image path extra is given.
        if (intent.hasExtra(AdIdKeys.imagePathKey)) {
            sourcePath = intent.getStringExtra(AdIdKeys.imagePathKey);
        }
        initImageLoader();
        initTabs();
        // Both image loader caches are cleared, so thumbnails and stickers load again from disk
        // for this instance.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();

        checkStickerUpdate();

        // The banner is requested only when online.
        if (AdUtils.isOnline(this)) {
            initBannerAd(R.id.adLayout);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerStickerReceiver in onCreate.
        unregisterStickerReceiver();
        Log.e(logTag, "ONDESTROYYY FRAGMENT");
        Logger.log(logTag, "onDestroy ::");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * This reads the Content-Length of the sticker URL at currentLinkIndex. The value is
     * taken on a background thread and handled on the UI thread, with the progress shown in
     * between.
     */
    class FetchStickerSizeTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows progress while the size request runs. onPostExecute hides it again.
            toggleProgress(true);

        }

        @Override
        protected Float doInBackground(Void... voids) {


            URL url = null;
            try {
                // The remote file is chosen by currentLinkIndex, the same index that selects the
                // stored size key in onPostExecute.
                url = new URL(RequestBuilder.getFilesUrl(BoysAbsStickerActivity.this, AdTypeKeys.stickerUrls[currentLinkIndex]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            URLConnection urlConnection = null;
            try {
                urlConnection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength gives an int in bytes, or -1 when the length is unknown, and the
            // value is widened to float.
            float file_size = urlConnection.getContentLength();
            ((HttpURLConnection) urlConnection).disconnect();
            return file_size;
        }

        @Override
        protected void onPostExecute(Float size) {
            // Bytes are converted to megabytes rounded to two places. A content length of -1
            // (unreported, or the server could not be reached) gives no size line.
            float fileSizeInMB = roundFloat(size / 1024 / 1024, 2);
            Logger.log(logTag, "fileSizeInMB ::" + fileSizeInMB);
            if (sizeTaskMode == 1) {
                // An unreported length gives -1 / 1024 / 1024, which rounds to -0.0, so the size <
                // 0 test passes a blank size string.
                showDownloadDialog(size < 0 ? "" : "" + fileSizeInMB);
            } else {
                // The stored string, which defaults to "0", is compared as text with the rounded
                // value. Example: a stored "3.34" matches a computed 3.34. Both outcomes are only
                // logged.
                if (!AdUtils.getPrefString(BoysAbsStickerActivity.this, AdTypeKeys.stickerSizeKeys[currentLinkIndex], "0").equals("" + fileSizeInMB)) {
                    Logger.log(logTag, "MMMMBBBB" + fileSizeInMB);
                } else {
                    Logger.log(logTag, "ELSE MMMMBBBB" + fileSizeInMB);
                }


            }

            // Progress is hidden in both modes once the result has been handled.
            toggleProgress(false);

        }
    }

}
