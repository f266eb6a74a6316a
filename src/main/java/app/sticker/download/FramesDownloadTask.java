/*
 * Downloads one frame pack, picked by index, into storagePath plus "stickers" and then extracts it
 * into that same folder on a second AsyncTask. On success the order is: onPreExecute (folders,
 * dialog, listener.onStart); the download in doInBackground; onPostExecute, which dismisses the
 * dialog and starts extractInBackground. That task shows the dialog again, runs extractZip, calls
 * listener.onComplete and dismisses the dialog. The failed flag, set by either stage, stops the
 * chain. listener.onDownloadBegin fires four times on success, twice from background threads.
 */
package app.sticker.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.CancelListener;
import app.dialog.DownloadingDialog;
import app.common.util.AdIdKeys;
import app.common.util.AdTypeKeys;
import app.common.util.Logger;
import app.network.RequestBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FramesDownloadTask extends AsyncTask<Void, String, Void> {
    /**
     * Index into both AdTypeKeys.frameUrls and AdTypeKeys.frameFileNames; the two arrays are read
     * at the same position.
     */
    private final int index;
    private String filePath;
    private String extractPath;
    private String folderPath;
    private DownloadingDialog progressDialog;
    private boolean showDialog = false;
    /** Set when the download or the extraction fails; then the listener hears no onComplete. */
    private boolean failed = false;
    /**
     * The subfolder of AdIdKeys.storagePath that holds both the downloaded zip and its extracted
     * files.
     */
    private String folderName = "stickers";
    private File folder;
    private FramesDownloadListener listener;
    private Context context;

    public FramesDownloadTask(Context context, boolean showDialog, int index, FramesDownloadListener listener) {
        this.showDialog = showDialog;
        this.listener = listener;
        this.index = index;
        this.context = context;
        // Without a dialog, progress is only logged and the task cannot be cancelled from the UI.
        if (showDialog) {
            CancelListener dialogCancelListener = new CancelListener() {
                @Override
                public void onCancel(Boolean clicked) {
                    Logger.info("DownloadFramesFromServerAsync", "dialogCancelListener::" + String.valueOf(clicked));
                    if (clicked) {
                        // cancel(true) interrupts the download thread. AsyncTask then skips
                        // onPostExecute, so neither extraction nor onComplete follows.
                        cancel(true);
                    }
                }
            };
            progressDialog = new DownloadingDialog(context, "Downloading...", dialogCancelListener);
            progressDialog.setAsyncTask(this);
            progressDialog.setCanceledOnTouchOutside(false);
            // With both flags off, back presses and outside touches do not close the dialog.
            progressDialog.setCancelable(false);
        }

    }

    @SuppressLint("LongLogTag")
    private void prepareFolders() {
        folderPath = AdIdKeys.storagePath + folderName;
        extractPath = folderPath;
        // The zip lands inside the extraction folder itself. An index outside frameFileNames
        // throws here, in onPreExecute on the UI thread, before any download starts.
        filePath = folderPath + "/" + AdTypeKeys.frameFileNames[index];
        folder = new File(folderPath);
        if (!folder.exists()) {
            // mkdirs creates any missing parents too. Its result is not checked, so a folder that
            // cannot be made shows up later as a FileOutputStream error that sets failed.
            folder.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Called from the background thread, not the UI thread.
        listener.onDownloadBegin();
        try {
            // The frame URL goes through RequestBuilder.getFilesUrl before use. A bad index into
            // frameUrls throws inside the try and only sets failed.
            URL url = new URL(RequestBuilder.getFilesUrl(context, AdTypeKeys.frameUrls[index]));
            // The length is read from this connection, while the bytes are read through
            // url.openStream(), which opens a connection of its own.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            Logger.debug("ANDRO_ASYNC", "Lenght of file: " + fileLength);

            // download the file; both streams are closed when the block ends, also on an error
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(filePath)) {

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // read returns -1 at the end of the stream. A pass may fill fewer than 1024 bytes,
                // so only count bytes are written.
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 does not overflow for large files. E.g.
                    // 500,000 of 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25, published as
                    // "25" and parsed back in onProgressUpdate. A length of -1 or 0 publishes
                    // nothing, so there is no division by zero.
                    total += count;
                    // publishing the progress, when the server gave the length
                    if (fileLength > 0)
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any exception ends here, including a bad URL or a write error. A partial file may
            // remain at filePath, but onPostExecute will not extract it.
            failed = true;
        }
        return null;
    }

    /**
     * Writes each entry whose canonical path stays under destDirectory, creating parent folders as
     * needed; directory entries only create folders. An exception ends the whole extraction and
     * sets failed, and entries already written stay on disk.
     */
    public void extractZip(String zipFilePath, String destDirectory) {
        try (ZipFile zip = new ZipFile(new File(zipFilePath))) {

            new File(destDirectory).mkdir();
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry

                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                // Canonical paths resolve "..": with destination /a/stickers, the entry
                // "x/../../y" resolves to /a/y and is skipped. The trailing separator on
                // destDirPath keeps a sibling such as /a/stickers2 from passing the prefix test.
                String zipEntryPanth = new File(destDirectory, entry.getName()).getCanonicalPath();
                String destDirPath = new File(destDirectory).getCanonicalPath() + File.separator;
                // skip entries whose resolved path leaves the destination directory
                if (zipEntryPanth.startsWith(destDirPath)) {
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: --- zip entry canonical path: " + zipEntryPanth);
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: ---- is valid::::: " + zipEntryPanth.startsWith(destDirPath));
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: --- zipEntry Name:: " + currentEntry);
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: --- new path:: " + destDirectory);
                    File destFile = new File(destDirectory, currentEntry);
                    File destinationParent = destFile.getParentFile();
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: ---- destination file: " + destFile.getPath().toString());
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: ---- destination file parent: " + destinationParent.getPath().toString());
                    Logger.info("DownloadFramesFromServerAsync", "extractFolder: ---- destination get canonical path:  " + destinationParent.getCanonicalPath());

                    // create the parent directory structure if needed
                    destinationParent.mkdirs();

                    // A directory entry stops here, its folder already made by the mkdirs call
                    // above.
                    if (!entry.isDirectory()) {
                        int currentByte;
                        // establish buffer for writing file
                        byte[] data = new byte[2048];

                        // write the current file to disk; both streams are closed when the block
                        // ends, also on an error
                        try (BufferedInputStream is = new BufferedInputStream(zip
                                .getInputStream(entry));
                             BufferedOutputStream dest = new BufferedOutputStream(
                                     new FileOutputStream(destFile), 2048)) {
                            // read and write until last byte is encountered
                            while ((currentByte = is.read(data, 0, 2048)) != -1) {
                                // Writes only the number of bytes actually read in this pass.
                                dest.write(data, 0, currentByte);
                            }
                            dest.flush();
                        }
                    }
                }

            }
        } catch (Exception e) {
            Logger.info("DownloadFramesFromServerAsync", "ERROR: " + e.getMessage());
            // Read later in the extraction task's onPostExecute on the UI thread; AsyncTask makes
            // writes done in doInBackground visible there.
            failed = true;
        }
    }

    public void extractInBackground() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Repeats the call made by the download task. The listener gets it here on the UI
                // thread, and again on a background thread in doInBackground below.
                listener.onDownloadBegin();
                // The dialog that the download task's onPostExecute dismissed is shown again for
                // the extraction.
                if (showDialog)
                    progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                listener.onDownloadBegin();
                try {
                    // extractZip catches its own exceptions and sets failed, so this catch only
                    // sees what escapes it.
                    extractZip(filePath, extractPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // In this task onComplete fires before the dialog is dismissed;
                // StickerDownloadTask does the reverse. A failed extraction is not reported.
                if (!failed)
                    listener.onComplete();
                // The dialog is dismissed whether or not the extraction failed.
                if (showDialog)
                    progressDialog.dismiss();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                Logger.debug("Extract File Async", values[0]);
                if (showDialog)
                    progressDialog.updateProgress(Integer.parseInt(values[0]));
            }
        }.execute();
    }

    /**
     * Runs on the UI thread only when the task was not cancelled. The dialog closes here even on
     * success, and the extraction task reopens it.
     */
    @Override
    protected void onPostExecute(Void result) {
        // calling extract file
        listener.onDownloadBegin();
        if (showDialog)
            progressDialog.dismiss();
        // a failed download has nothing to extract
        if (!failed)
            extractInBackground();
    }

    @Override
    protected void onProgressUpdate(String... count) {
        Logger.debug("Download File Async", count[0]);
        // Each value is the percentage string built in doInBackground, so parseInt gets only
        // digits.
        if (showDialog)
            progressDialog.updateProgress(Integer.parseInt(count[0]));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //set path
        prepareFolders();
        if (showDialog)
            progressDialog.show();
        // onStart fires after the dialog is shown, while StickerDownloadTask calls it before
        // showing the dialog.
        listener.onStart();

    }

    /**
     * Receives onStart once, onDownloadBegin several times across both tasks and threads, and
     * onComplete only when neither stage set failed.
     */
    public interface FramesDownloadListener {
        void onComplete();

        void onStart();

        void onDownloadBegin();
    }
}
