/*
 * Lets the user browse sticker packs unpacked under AdIdKeys.BASE_PATH + "stickers/", pick a
 * category, open a sticker in StickerEditActivity, and download the next pack by choosing the
 * trailing "More" tile. onCreate calls initViews. initViews scans the folder recursively into
 * category names, thumbnail URIs and sticker URIs, turns folder names into tile labels, and fills
 * a horizontal category list and a three-column grid. It then calls refreshStickerState, which
 * picks the pack to download next and decides whether the "More" tile stays. The static
 * StickerAdapter.selectedPosition holds the highlighted tile and is shared by tile taps, the arrow
 * buttons and changeGridItem. A finished download stores a folder count for that pack in
 * preferences and recreates the activity so the scan runs again.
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
import android.os.Handler;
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
import app.sticker.download.FramesDownloadTask;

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

/**
 * Taps on the next and previous arrows arrive at onClick, which initViews registers as their
 * listener.
 */
public class StickerActivityNew extends BaseAdActivity implements View.OnClickListener {
    /**
     * File URIs of every non-thumbnail ".data" file found by collectStickerFiles. The list only
     * grows during a scan, and initViews keeps this same list as allStickerNames.
     */
    ArrayList<String> stickerFilePaths = new ArrayList<>();
    ArrayList<String> thumbPaths = new ArrayList<>();
    /**
     * Stickers of the chosen category. filterStickers clears and refills this one list and returns
     * it, so every caller ends up holding the same object.
     */
    private ArrayList<String> filteredStickers = new ArrayList<>();
    /**
     * Names of every folder met during the scan, nested ones included. initViews sorts them
     * case-insensitively so that a tile position can index this list.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Display labels built from categoryNames, with "More" appended while more packs can be
     * downloaded. Several checks treat a last entry of "More" as the download tile being shown.
     */
    private ArrayList<String> categoryLabels = new ArrayList<>();
    /**
     * Path of the photo passed in with AdIdKeys.EXTRA_IMAGE_PATH, forwarded unchanged to the
     * editor; it stays null when the extra is absent.
     */
    private String sourcePath;
    private ImageView previousButton;
    private ImageView nextButton;
    private String stickerPath;
    private File stickerDir;
    private ArrayList<String> allStickerNames = new ArrayList<>();
    /**
     * Appended to AdIdKeys.BASE_PATH to form the folder that is scanned, counted and downloaded
     * into.
     */
    private String stickerSubfolder = "stickers/";
    DownloadSizeTask sizeTask;
    FramesDownloadTask downloadTask;
    private LinearLayoutManager linearManager;
    private GridLayoutManager gridManager;
    private StickerAdapter categoryAdapter;
    private GridStickerAdapter stickerAdapter;
    private RecyclerView categoryRecycler;
    private FrameLayout selectPicLayout;
    private FrameLayout selectPicHeader;
    private RecyclerView stickerRecycler;
    int selectedIndex;
    /**
     * Set to 1 when the "More" tile is chosen; only then does DownloadSizeTask.onPostExecute open
     * the download dialog instead of just logging the size.
     */
    int sizeQueryMode = 0;
    private ArrayList<File> stickerFiles = new ArrayList<>();
    /**
     * Names of the top-level folders last counted by countStickerDirs.
     */
    private ArrayList<String> stickerDirNames = new ArrayList<>();
    /**
     * Number of top-level pack folders, compared in checkNextDownloadLink with each pack's stored
     * count.
     */
    int stickerFolderCount;
    /**
     * Index of the pack that the next size query and download use. It selects the entry in
     * STICKER_URLS, STICKER_FILE_NAMES, STICKER_COUNT_KEYS and STICKER_SIZE_KEYS.
     */
    private int currentLinkIndex = 0;
    /**
     * Closes this screen when an "ACTION_STICKER_FINISH" broadcast arrives; onCreate registers it
     * and onDestroy unregisters it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_STICKER_FINISH")) {
                Logger.log(logTag, "ACTION_STICKER_FINISH");
                finish();
            }
        }
    };

    /**
     * Re-counts the top-level folders and re-runs the walk over the packs from the first one,
     * which sets currentLinkIndex and the "noMoreDown" preference. The walk reads and may remove
     * the last tile, so initViews calls this only after the tiles are built.
     */
    private void refreshStickerState() {
        stickerPath = AdIdKeys.BASE_PATH + stickerSubfolder;
        File file = new File(stickerPath);
        stickerFiles.clear();
        stickerFolderCount = countStickerDirs(file);
        checkNextDownloadLink(0);
    }

    /**
     * Walks the packs recursively from index, comparing stickerFolderCount with the count stored
     * for each pack after its download, and stops at the first pack not yet downloaded with its
     * index in currentLinkIndex. Example: three packs stored as 10, 20 and 0 with 20 folders;
     * packs 0 and 1 pass, pack 2 has no count, so currentLinkIndex becomes 2. With 10, 20 and 30
     * and 20 folders, pack 2 is short but above its limit, so the walk runs past the end and marks
     * no more downloads.
     */
    private void checkNextDownloadLink(int index) {
        Boolean lastItem;
        Log.e(logTag, "CheckForNextDownloadLink: " + index + "pos " + currentLinkIndex);
        String[] countKeys = AdTypeKeys.STICKER_COUNT_KEYS;

        // Past the last pack every download is done, so the "More" tile is dropped if it is the
        // last tile. This reads the last entry of thumbPaths, so the list must not be empty here.
        if (index >= countKeys.length) {
            if (thumbPaths.get(thumbPaths.size() - 1).equals("img_more_download")) {
                thumbPaths.remove(thumbPaths.size() - 1);
                categoryLabels.remove(categoryLabels.size() - 1);
                categoryAdapter.notifyDataSetChanged();
            }
            lastItem = true;
        } else {
            lastItem = false;
        }
        // Written on every step, so the final step's value wins: true only when the walk runs past
        // the last pack.
        AdUtils.setPrefBoolean(this,"noMoreDown",lastItem);

        if (index >= countKeys.length)
            return;

        // --- Log info for debugging ---
        Logger.log(logTag, "Link Number ==>> " + index);
        // Stored folder count after this pack's download; 0 means the pack was never downloaded or
        // the counts were reset.
        int fileCount = AdUtils.getPrefInt(this, countKeys[index], 0);
        Logger.log(logTag, "FileCount==>" + index + " - " + fileCount);
        Logger.log(logTag, "--==SizeArray==--count:" + categoryAdapter.getItemCount());

        // --- Compare folder count with expected size ---
        // A non-zero stored count that the folder count already meets means this link's download
        // is done, so the walk moves on to the next link.
        if (stickerFolderCount >= AdUtils.getPrefInt(this, countKeys[index], 0)
                && AdUtils.getPrefInt(this, countKeys[index], 0) != 0) {
            Logger.log(logTag, "--==stickerSizeINN==--" + stickerFolderCount);
            int prefSize = AdUtils.getPrefInt(this, countKeys[index], 0);
            Logger.log(logTag, "--==PrefDirSize==--" + prefSize);
        } else if (stickerFolderCount >= AdUtils.getPrefInt(this, countKeys[index], 0)) {
            // No stored count for this link yet
            currentLinkIndex = index;
            Logger.log(logTag, "--==stickerSizeOUT==--" + stickerFolderCount);
            int prefSize = AdUtils.getPrefInt(this, countKeys[index], 0);
            Logger.log(logTag, "--==PrefDirSize==--" + prefSize);
            return;
        } else {
            int prefSize = AdUtils.getPrefInt(this, countKeys[index], 0);
            Logger.log(logTag, "--==PrefDirSize==--" + prefSize);

            Logger.log(logTag, "--==stickerSizeOUT=<<<=--" + stickerFolderCount);
            // Fewer folders than the stored count. At or below half plus one, the packs on disk
            // are treated as lost. Example: a stored 30 gives a limit of 30 / 2 + 1 = 16 with
            // integer division, so 16 folders trigger the reset and 17 do not.
            if (stickerFolderCount <= AdUtils.getPrefInt(this, countKeys[index], 0) / 2 + 1) {
                // Too few folders: reset all stored counts
                currentLinkIndex = 0;
                for (int i = 0; i < AdTypeKeys.STICKER_COUNT_KEYS.length; i++) {
                    AdUtils.setPrefInt(this, AdTypeKeys.STICKER_COUNT_KEYS[i], 0);
                }
                return;
            }
            // Above the limit the pack still counts as present, so the walk goes on and a later
            // pack may move currentLinkIndex.
            currentLinkIndex = index;
        }

        // Check next one
        checkNextDownloadLink(index + 1);
    }

    /**
     * Builds and shows the download prompt. sizeMb is the size text from DownloadSizeTask, and an
     * empty string hides the size line, as when offline. Only "Now" starts a download; close and
     * "Later" just dismiss.
     */
    private void showDownloadDialog(String sizeMb) {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.copyFrom(window.getAttributes());
            window.setAttributes(lp);
            View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_download_sticker, null);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitleText);
            tvTitle.setTypeface(AdUtils.getTypeface(this));
            ImageView closeDialog = dialogView.findViewById(R.id.iv_close_dialog);
            TextView btnNow = dialogView.findViewById(R.id.txt_now);
            TextView btnLater = dialogView.findViewById(R.id.txt_later);
            TextView txtSizeMsg = dialogView.findViewById(R.id.txt_msg_mb);
            if (sizeMb.isEmpty()) {
                txtSizeMsg.setVisibility(View.GONE);
            } else {
                txtSizeMsg.setText(sizeMb + " MB " + this.getString(R.string.download_sub_mb_msg));
            }

            dialog.setContentView(dialogView);
            // A finishing activity gets no dialog shown, though the listeners below are still
            // attached.
            if (!StickerActivityNew.this.isFinishing()) {
                dialog.show();
            }

            closeDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnNow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    StickerActivityNew.this.startDownloadSticker();
                }
            });

            btnLater.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Downloads the pack at currentLinkIndex with FramesDownloadTask, or shows a connection
     * message when offline.
     */
    private void startDownloadSticker() {
        if (!AdUtils.isOnline(this)) {
            this.adSettings.showMessageDialog(this, this.getString(R.string.connection_title), this.getString(R.string.connection_not_available));
        } else {

            Log.e(this.logTag, "DownloadSticker:------------------ " + this.currentLinkIndex);
            int linkIndex = this.currentLinkIndex;
            FramesDownloadTask.FramesDownloadListener listener = new FramesDownloadTask.FramesDownloadListener() {
                @Override
                public void onComplete() {
                    // On completion the downloaded file named by STICKER_FILE_NAMES is deleted,
                    // and the number of top-level folders is stored as this pack's count, the
                    // value checkNextDownloadLink compares against. The image caches are cleared
                    // and the activity is recreated so the scan runs over the new folders. These
                    // steps read currentLinkIndex when the download ends, while the task was given
                    // the index from when it started.
                    stickerPath = AdIdKeys.BASE_PATH + stickerSubfolder;
                    File file = new File(stickerPath);
                    stickerFiles.clear();

                    try {
                        File zipFile = new File(AdIdKeys.BASE_PATH + stickerSubfolder + AdTypeKeys.STICKER_FILE_NAMES[currentLinkIndex]);
                        zipFile.delete();
                        int stickerSize = StickerActivityNew.this.countStickerDirs(file);
                        Logger.log(logTag, "--==stickerSizeAfterDownload==--" + stickerSize);
                        AdUtils.setPrefInt(StickerActivityNew.this, AdTypeKeys.STICKER_COUNT_KEYS[currentLinkIndex], stickerSize);
                        imageLoader.clearDiskCache();
                        imageLoader.clearMemoryCache();
                        recreate();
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
            // linkIndex holds currentLinkIndex as it was when the download starts, and that is the
            // pack the task fetches.
            this.downloadTask = new FramesDownloadTask(this, true, linkIndex, listener);
            this.downloadTask.execute(new Void[0]);
        }

    }

    /**
     * Rounds through BigDecimal with banker's rounding. At scale 2, 0.125 gives 0.12 and 0.375
     * gives 0.38, since a tie goes to the even digit.
     */
    public static float roundToScale(float value, int scale) {
        return new BigDecimal((double) value).setScale(scale, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * Moves the selection to the tile at position and refreshes the grid. When position is the
     * "More" tile, it instead starts the size query that leads to the download prompt. Example:
     * five tiles ending in "More" hold categories at 0 to 3, so from position 3 on the next arrow
     * is grayed.
     */
    private void changeGridItem(int position) {
        Log.e(this.logTag, "changeGridItem: " + StickerAdapter.selectedPosition + " " + position + " " + this.categoryAdapter.getItemCount());
        int nextColor;
        // The last real category is one before the end when a "More" tile is shown, otherwise the
        // last tile itself.
        if (this.categoryLabels.get(this.categoryLabels.size() - 1).equals("More") ? position >= this.categoryAdapter.getItemCount() - 2 : position >= this.categoryAdapter.getItemCount() - 1) {
            nextColor = Color.parseColor("#c6c6c6");
            this.nextButton.setColorFilter(nextColor, PorterDuff.Mode.MULTIPLY);
            this.nextButton.setColorFilter(this.getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
        } else {
            this.nextButton.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }

        // The previous arrow is grayed only at the first tile.
        this.previousButton.setColorFilter(position < 1 ? this.getResources().getColor(R.color.gray1) : this.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        if (position == this.categoryAdapter.getItemCount() - 1 && this.categoryLabels.get(this.categoryLabels.size() - 1).equals("More")) {
            Log.e(logTag, "changeGridItem: position:::::::" + AdUtils.getPrefString(this, AdTypeKeys.STICKER_SIZE_KEYS[currentLinkIndex], ""));
            // Offline, the prompt opens at once without a size. Online, DownloadSizeTask fetches
            // the size first and opens the prompt in onPostExecute because sizeQueryMode is 1.
            sizeQueryMode = 1;
            if (AdUtils.isOnline(this)) {
                this.sizeTask = new DownloadSizeTask();
                this.sizeTask.execute(new Void[0]);
            } else {
                this.showDownloadDialog("");
            }
        } else {
            try {
                Log.e(this.logTag, "changeGridItem: row_index::::" + StickerAdapter.selectedPosition);
                // The old tile is un-highlighted only if its view is on screen;
                // findViewHolderForAdapterPosition returns null for tiles scrolled away.
                if (this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) != null) {
                    Log.e(this.logTag, "changeGridItem: not null prev");
                    View rootView = this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                    ImageView categoryImg = rootView.findViewById(R.id.sticker_img_category);
                    ImageView categoryBack = rootView.findViewById(R.id.sticker_img_category_back);
                    categoryBack.setVisibility(View.GONE);
                    categoryImg.setColorFilter(this.getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);
                }

                // The selection and the grid change only when the new tile's view is on screen, so
                // an off-screen position leaves StickerAdapter.selectedPosition as it was.
                // position also indexes categoryNames, so the tiles must follow the order of the
                // sorted names.
                if (this.categoryRecycler.findViewHolderForAdapterPosition(position) != null) {
                    Log.e(this.logTag, "changeGridItem: not null current item" + position);
                    StickerAdapter.selectedPosition = position;
                    View rootViewx = this.categoryRecycler.findViewHolderForAdapterPosition(position).itemView;
                    ImageView categoryImgx = rootViewx.findViewById(R.id.sticker_img_category);
                    ImageView categoryBackx = rootViewx.findViewById(R.id.sticker_img_category_back);
                    categoryBackx.setVisibility(View.VISIBLE);
                    categoryImgx.setColorFilter(this.getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
                    // A sticker matches a category when it lies in the category's folder.
                    this.filteredStickers = this.filterStickers(this.allStickerNames.toArray(new String[this.allStickerNames.size()]), this.categoryNames.get(position));
                    this.stickerAdapter.setData(this.filteredStickers);
                    this.stickerRecycler.scrollToPosition(0);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Any exception is swallowed, such as the IllegalArgumentException Android throws when the
     * receiver was never registered.
     */
    private void unregisterStickerReceiver() {
        try {
            this.unregisterReceiver(this.finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerStickerReceiver() {
        try {
            this.registerReceiver(this.finishReceiver, new IntentFilter("ACTION_STICKER_FINISH"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires both lists, scans the sticker folder, builds the tiles and the first grid, then hooks
     * up the tap handlers. The recursive collectStickerFiles fills categoryNames and thumbPaths as
     * a side effect, so it must run before either branch below.
     */
    private void initViews() {
        this.categoryRecycler = findViewById(R.id.rvCat);
        this.nextButton = findViewById(R.id.sticker_img_next);
        this.nextButton.setOnClickListener(this);
        this.previousButton = findViewById(R.id.sticker_img_previous);
        this.previousButton.setOnClickListener(this);
        this.categoryAdapter = new StickerAdapter(this);
        this.linearManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        this.categoryRecycler.setLayoutManager(this.linearManager);
        this.categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        this.categoryRecycler.setAdapter(this.categoryAdapter);
        this.stickerRecycler = this.findViewById(R.id.rv_grid_sticker);
        this.stickerAdapter = new GridStickerAdapter(this);
        this.gridManager = new GridLayoutManager(this, 3);
        this.stickerRecycler.setLayoutManager(this.gridManager);
        this.stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        this.stickerRecycler.setAdapter(this.stickerAdapter);
        this.stickerPath = AdIdKeys.BASE_PATH + stickerSubfolder;
        this.stickerDir = new File(this.stickerPath);
        this.allStickerNames = this.collectStickerFiles(this.stickerDir);
        // Nothing was found on disk. The same build runs after a 3 s delay instead of at once. With
        // no category folder (nothing unpacked or downloaded yet) only the "More" tile is listed.
        if (this.allStickerNames.size() == 0) {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // With no category names, the grid gets filteredStickers still empty.
                    if (!StickerActivityNew.this.categoryNames.isEmpty()) {
                        filteredStickers = StickerActivityNew.this.filterStickers(StickerActivityNew.this.allStickerNames.toArray(new String[StickerActivityNew.this.allStickerNames.size()]), StickerActivityNew.this.categoryNames.get(0));
                    }
                    StickerActivityNew.this.stickerAdapter.setData(StickerActivityNew.this.filteredStickers);

                    if (StickerActivityNew.this.categoryNames != null) {
                        Collections.sort(StickerActivityNew.this.categoryNames, new Comparator<String>() {
                            public int compare(String name1, String name2) {
                                return name1.compareToIgnoreCase(name2);
                            }
                        });
                    }

                    // Labels are built after the sort so that they line up with categoryNames.
                    StickerActivityNew.this.buildCategoryTitles();
                    // The "noMoreDown" value left by an earlier walk decides the "More" tile: it
                    // is appended unless every pack was downloaded. refreshStickerState at the end
                    // may still remove it.
                    boolean ret = AdUtils.getPrefBoolean(StickerActivityNew.this, "noMoreDown", false);
                    Log.e(logTag, "initTab: ret-----" + ret);
                    if (ret) {
                        if ((categoryLabels.get(categoryLabels.size() - 1)).equals("More")) {
                            thumbPaths.remove("img_more_download");
                            categoryLabels.remove("More");
                            categoryAdapter.notifyDataSetChanged();
                        }
                    } else if (!ret) {
                        thumbPaths.add("img_more_download");
                        categoryLabels.add("More");
                    }

                    Log.e(logTag, "initTab: thumb list:::" + thumbPaths.toString());
                    StickerActivityNew.this.categoryAdapter.setData(StickerActivityNew.this.thumbPaths, StickerActivityNew.this.categoryLabels);
                    StickerActivityNew.this.categoryRecycler.setAdapter(StickerActivityNew.this.categoryAdapter);
                    StickerActivityNew.this.categoryAdapter.notifyDataSetChanged();
                    StickerActivityNew.this.stickerAdapter.setData(StickerActivityNew.this.filteredStickers);
                    // The first tile is selected and the previous arrow grayed, since nothing
                    // comes before it.
                    StickerAdapter.selectedPosition = 0;
                    StickerActivityNew.this.previousButton.setColorFilter(StickerActivityNew.this.getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                    // Runs last because the walk may remove the "More" tile it expects at the end
                    // of the lists.
                    StickerActivityNew.this.refreshStickerState();
                }
            }, 3000L);
        } else {

            // Same build as the delayed branch above, run immediately because sticker files are
            // already present. It takes the first category in the case-insensitive order of the
            // labels below, so at least one category folder is needed.
            filteredStickers = this.filterStickers(this.allStickerNames.toArray(new String[this.allStickerNames.size()]), Collections.min(this.categoryNames, String.CASE_INSENSITIVE_ORDER));
            this.stickerAdapter.setData(this.filteredStickers);

            if (this.categoryNames != null) {
                Collections.sort(this.categoryNames, new Comparator<String>() {
                    public int compare(String name1, String name2) {
                        return name1.compareToIgnoreCase(name2);
                    }
                });
            }

            this.buildCategoryTitles();
            boolean ret = AdUtils.getPrefBoolean(this, "noMoreDown", false);
            Log.e(logTag, "initTab: ret-----" + ret);
            if (ret) {
                if (this.categoryLabels.get(this.categoryLabels.size() - 1).equals("More")) {
                    this.thumbPaths.remove("img_more_download");
                    this.categoryLabels.remove("More");
                    this.categoryAdapter.notifyDataSetChanged();
                }
            } else if (!ret) {
                this.thumbPaths.add("img_more_download");
                this.categoryLabels.add("More");
            }

            Log.e(this.logTag, "initTab: thumb list:::" + this.thumbPaths.toString());
            this.categoryAdapter.setData(this.thumbPaths, this.categoryLabels);
            this.categoryRecycler.setAdapter(this.categoryAdapter);
            this.categoryAdapter.notifyDataSetChanged();
            this.stickerAdapter.setData(this.filteredStickers);
            StickerAdapter.selectedPosition = 0;
            this.previousButton.setColorFilter(this.getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
            this.refreshStickerState();
        }

        // A tile tap counts toward the ad rotation before the grid changes; a sticker tap opens
        // the editor.
        this.categoryAdapter.setOnItemClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                updateAdCounters();
                rotateAd();
                StickerActivityNew.this.changeGridItem(position);
            }
        });
        this.stickerAdapter.setOnItemClickListener(new GridStickerAdapter.GridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                StickerActivityNew.this.showImageDetails(position);
            }
        });
    }

    /**
     * Turns each of the first 50 category names that contain an underscore into a label: the text
     * after the first underscore with its first letter upper-cased, so "01_animals" becomes
     * "Animals". Names without an underscore get no label. A name ending in its underscore makes
     * substring throw.
     */
    private void buildCategoryTitles() {
        this.categoryLabels.clear();
        for (int i = 0; i < 50; i++) {
            if (this.categoryNames.size() > i && this.categoryNames.get(i).contains("_")) {
                String txtCat = this.categoryNames.get(i).substring(this.categoryNames.get(i).indexOf("_") + 1);
                String label = txtCat.substring(0, 1).toUpperCase() + txtCat.substring(1);
                this.categoryLabels.add(label);
                Log.e(this.logTag, "setTextforCategory: text:::" + label);
            }
        }
    }

    /**
     * Once the interstitial callback completes, opens StickerEditActivity with the sticker URI,
     * the source photo path and the flag "isFromTattoo", then closes this screen. A position
     * outside filteredStickers throws inside the try and is only logged.
     */
    private void showImageDetails(int position) {
        updateAdCounters();
        rotateAd();

        try {
            final Intent intent = new Intent(this, StickerEditActivity.class);
            Log.e(this.logTag, "showImageDetails: -------img path" + this.sourcePath);
            intent.putExtra("sticker_path", this.filteredStickers.get(position));
            intent.putExtra(AdIdKeys.EXTRA_IMAGE_PATH, this.sourcePath);
            intent.putExtra("isFromTattoo", true);
            showInterstitialThen(this, new AdCallback() {
                @Override
                public void onComplete() {
                    StickerActivityNew.this.startActivityForResult(intent, 555);
                    StickerActivityNew.this.finish();
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Counts only the direct subfolders of the given folder and refills stickerDirNames. A missing
     * or unreadable folder, for which listFiles returns null, counts as 0.
     */
    public int countStickerDirs(File files) {
        this.stickerDirNames.clear();
        File[] listFiles = files.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (int j = 0; j < listFiles.length; j++) {
                if (listFiles[j].isDirectory()) {
                    this.stickerDirNames.add(listFiles[j].getName());
                }
            }
        }

        return stickerDirNames.size();
    }

    /**
     * Keeps the names whose path holds the category as a whole folder segment. With category
     * "01_animals", ".../stickers/01_animals/cat.data" matches but
     * ".../stickers/01_animals2/cat.data" does not. The result is the filteredStickers field
     * itself, cleared first, not a new list.
     */
    public ArrayList<String> filterStickers(String[] names, String category) {
        this.filteredStickers.clear();
        Logger.log(this.logTag, "txt_cat :" + this.categoryLabels.size());
        int count = 0;
        String[] matches = new String[names.length];

        for (int i = 0; i < names.length; ++i) {
            if (names[i].contains("/" + category + "/")) {
                Logger.log(this.logTag, "content :: " + names[i]);
                this.filteredStickers.add(names[i]);
                Logger.log(this.logTag, "count :" + count);
                matches[count] = names[i];
                ++count;
            }
        }

        return this.filteredStickers;
    }

    public ArrayList<String> collectStickerFiles(File file) {
        Log.e(this.logTag, "getfile: --- " + file);
        File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length > 1) {
            // String.compareTo is case-sensitive, so names starting with upper-case letters sort
            // before lower-case ones.
            Arrays.sort(listFiles, new Comparator<File>() {

                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }

        if (listFiles != null && listFiles.length > 1) {
            Arrays.sort(listFiles, new Comparator<File>() {

                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }

        Log.e(this.logTag, "getfile: --size: " + file.listFiles());
        if (listFiles != null && listFiles.length > 0) {
            for (int j = 0; j < listFiles.length; ++j) {
                if (listFiles[j].isDirectory()) {
                    this.categoryNames.add(listFiles[j].getName());
                    this.collectStickerFiles(listFiles[j]);
                } else if (listFiles[j].getName().endsWith(".data")) {
                    if (listFiles[j].getName().endsWith("thumb.data")) {
                        this.thumbPaths.add("file://" + listFiles[j].getAbsolutePath());
                        // Re-sorted after every addition, ordering the thumbnails
                        // case-insensitively by full URI across all folders.
                        Collections.sort(this.thumbPaths, new Comparator<String>() {
                            public int compare(String name1, String name2) {
                                return name1.compareToIgnoreCase(name2);
                            }
                        });
                    } else {
                        this.stickerFilePaths.add("file://" + listFiles[j].getAbsolutePath());
                    }
                }
            }
        }

        return this.stickerFilePaths;
    }

    /**
     * Handles the next and previous arrows. It first tints the arrow for the position the
     * selection will reach, then moves the selection by one through changeGridItem, but only if
     * the current tile's view is on screen.
     */
    public void onClick(View view) {
        updateAdCounters();
        rotateAd();
        switch (view.getId()) {
            case R.id.sticker_img_next:
                ImageView nextButton;
                int nextColor;
                Log.e(logTag, "onClick: more download::::: SIZE" + categoryAdapter.getItemCount() + " " + StickerAdapter.selectedPosition);
                // Example: without "More" and with four tiles, position 2 moves to 3, the last, so
                // the arrow turns gray. With "More" and five tiles the same happens from position
                // 2, since tile 4 is the download tile.
                if (!categoryLabels.get(categoryLabels.size() - 1).equals("More")) {
                    Log.e(logTag, "onClick: more download:::::inside more" + (categoryAdapter.getItemCount() - 2) + " " + StickerAdapter.selectedPosition);
                    if (StickerAdapter.selectedPosition + 1 >= categoryAdapter.getItemCount() - 1) {
                        nextButton = this.nextButton;
                        nextColor = this.getResources().getColor(R.color.gray1);
                        nextButton.setColorFilter(nextColor, PorterDuff.Mode.MULTIPLY);
                    } else {
                        nextButton = this.nextButton;
                        nextColor = this.getResources().getColor(R.color.white);
                        nextButton.setColorFilter(nextColor, PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    if (StickerAdapter.selectedPosition >= categoryAdapter.getItemCount() - 3) {
                        nextButton = this.nextButton;
                        nextColor = this.getResources().getColor(R.color.gray1);
                        nextButton.setColorFilter(nextColor, PorterDuff.Mode.MULTIPLY);
                    } else {
                        nextButton = this.nextButton;
                        nextColor = this.getResources().getColor(R.color.white);
                        nextButton.setColorFilter(nextColor, PorterDuff.Mode.MULTIPLY);
                    }
                }

                Log.e(this.logTag, "onClick:----next ");
                // With a "More" tile shown, the move stops one tile before the end, so the arrow
                // never reaches it. Example: five tiles ending in "More" at position 3; 3 + 1 < 4
                // fails and nothing moves.
                if (!this.categoryLabels.get(this.categoryLabels.size() - 1).equals("More")) {
                    Log.e(this.logTag, "onClick:----next more ");
                    if (!(StickerAdapter.selectedPosition + 1 < this.categoryAdapter.getItemCount()) || this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) == null) {
                        return;
                    }

                    View rootView = this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                    ImageView categoryImg = rootView.findViewById(R.id.sticker_img_category);
                    TextView categoryText = rootView.findViewById(R.id.sticker_txt_category_1);
                    categoryImg.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                    // Scrolls to the tile two past the current one, ahead of the new selection.
                    this.categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition + 2);
                    this.changeGridItem(StickerAdapter.selectedPosition + 1);
                } else {
                    if (!(StickerAdapter.selectedPosition + 1 < this.categoryAdapter.getItemCount() - 1) || this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) == null) {
                        return;
                    }

                    View rootView = this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                    ImageView categoryImg = rootView.findViewById(R.id.sticker_img_category);
                    TextView categoryText = rootView.findViewById(R.id.sticker_txt_category_1);
                    categoryImg.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                    this.categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition + 2);
                    this.changeGridItem(StickerAdapter.selectedPosition + 1);
                }
                break;
            case R.id.sticker_img_previous:
                // At position 1 the move reaches the first tile, so the arrow turns gray; above 1
                // it stays white.
                if (StickerAdapter.selectedPosition > 1) {
                    this.previousButton.setColorFilter(this.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                } else {
                    this.previousButton.setColorFilter(this.getResources().getColor(R.color.gray1), PorterDuff.Mode.MULTIPLY);
                }

                if (StickerAdapter.selectedPosition - 1 < 0) {
                    return;
                }

                Log.e(this.logTag, "onClick: " + (this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) == null));
                if (this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition) == null) {
                    return;
                }

                View rootView = this.categoryRecycler.findViewHolderForAdapterPosition(StickerAdapter.selectedPosition).itemView;
                ImageView categoryImg = rootView.findViewById(R.id.sticker_img_category);
                categoryImg.setColorFilter(this.getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
                // Scrolls to the tile two before the current one, ahead of the new selection.
                this.categoryRecycler.scrollToPosition(StickerAdapter.selectedPosition - 2);
                if (this.selectedIndex >= 0) {
                    this.changeGridItem(StickerAdapter.selectedPosition - 1);
                }
        }

    }

    /**
     * Hides the photo-picker layouts, registers the finish receiver first, reads the source photo
     * path, and sets up the image loader before initViews. The banner ad loads only when online.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sticker_new);
        this.selectPicLayout = this.findViewById(R.id.ll_sel_pic);
        this.selectPicHeader = this.findViewById(R.id.ll_sel_picheader);
        this.selectPicLayout.setVisibility(View.GONE);
        this.selectPicHeader.setVisibility(View.GONE);
        Logger.log(logTag, "onCreate ::");
        this.registerStickerReceiver();
        Intent intent = this.getIntent();
        if (intent.hasExtra(AdIdKeys.EXTRA_IMAGE_PATH)) {
            this.sourcePath = intent.getStringExtra(AdIdKeys.EXTRA_IMAGE_PATH);
        }

        this.initImageLoader();
        this.initViews();
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        if (AdUtils.isOnline(this)) {
            initBannerAd(R.id.adLayout);
        }

    }

    /**
     * Unregisters the receiver from onCreate before the base class tears down.
     */
    public void onDestroy() {
        this.unregisterStickerReceiver();
        Log.e(this.logTag, "ONDESTROYYY FRAGMENT");
        Logger.log(logTag, "onDestroy ::");
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the size of the pack at currentLinkIndex. onPreExecute and onPostExecute
     * run on the main thread and show and hide the progress indicator around the request.
     */
    class DownloadSizeTask extends AsyncTask<Void, Void, Float> {
        DownloadSizeTask() {
        }

        /**
         * Returns the Content-Length as a float, which is -1 when the server reports none. The
         * connection is cast to HttpURLConnection so it can be disconnected.
         */
        protected Float doInBackground(Void... voids) {
            URL url = null;
            try {
                url = new URL(RequestBuilder.getFilesUrl(StickerActivityNew.this, AdTypeKeys.STICKER_URLS[currentLinkIndex]));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            URLConnection connection = null;
            try {
                connection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            float fileSize = (float) connection.getContentLength();
            ((HttpURLConnection) connection).disconnect();
            return fileSize;
        }

        protected void onPostExecute(Float fileSize) {
            // Bytes to megabytes at two decimals. Example: 5242880 bytes gives 5.0. A length of -1
            // (unreported, or the server could not be reached) gives no size line.
            float sizeMb = StickerActivityNew.roundToScale(fileSize / 1024.0F / 1024.0F, 2);
            String tag = logTag;
            StringBuilder builder = new StringBuilder();
            Logger.log(tag, builder.append("fileSizeInMB ::").append(sizeMb).toString());
            // With sizeQueryMode 1 the prompt opens; otherwise the size is only compared with the
            // one stored for this pack and logged.
            if (sizeQueryMode == 1) {
                showDownloadDialog(fileSize < 0 ? "" : "" + sizeMb);
            } else {
                String sizeTag;
                if (AdUtils.getPrefString(StickerActivityNew.this, AdTypeKeys.STICKER_SIZE_KEYS[currentLinkIndex], "0").equals("" + sizeMb)) {
                    sizeTag = logTag;
                    builder = new StringBuilder();
                    Logger.log(sizeTag, builder.append("ELSE MMMMBBBB").append(sizeMb).toString());
                } else {
                    sizeTag = logTag;
                    builder = new StringBuilder();
                    Logger.log(sizeTag, builder.append("MMMMBBBB").append(sizeMb).toString());
                }
            }

            // The indicator shown in onPreExecute is hidden on every path through this method.
            toggleProgress(false);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            toggleProgress(true);
        }
    }
}
