package app.sticker.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.CancelListener;
import app.dialog.DownloadingDialog;
import app.common.util.AdIdKeys;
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

/**
 * Downloads one zip to storagePath/boys_sticker/boys_sticker.zip and then extracts it into the
 * same folder on a second task. The order is: onPreExecute, download, onPostExecute, then
 * extraction, then listener.onComplete. A failed download or extraction only closes the dialog.
 */
public class StickerDownloadTask extends AsyncTask<Void, String, Void> {
    String zipPath;
    String extractPath;
    String folderPath;
    DownloadingDialog progressDialog;
    private boolean showDialog = false;
    /** Set when the download or the extraction fails; then the listener hears no onComplete. */
    private boolean failed = false;
    private String folderName = "boys_sticker";
    private File folder;
    private DownloadListener listener;
    private Context context;

    /**
     * The dialog exists only when showDialog is true; every later dialog call checks the same
     * flag.
     */
    public StickerDownloadTask(Context context, boolean showDialog, DownloadListener listener) {
        this.showDialog = showDialog;
        this.listener = listener;
        this.context = context;
        if (showDialog) {
            CancelListener dialogCancelListener = new CancelListener() {
                @Override
                public void onCancel(Boolean clicked) {
                    Logger.info("DownloadStickerFronServerAsync", "dialogCancelListener::" + String.valueOf(clicked));
                    if (clicked) {
                        // Cancelling means onPostExecute is not called, so extraction and
                        // onComplete never run.
                        cancel(true);
                    }
                }
            };
            progressDialog = new DownloadingDialog(context, "Downloading...", dialogCancelListener);
            progressDialog.setAsyncTask(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }

    }

    @SuppressLint("LongLogTag")
    private void prepareFolders() {
        // This is plain string concatenation, so storagePath must end with a separator.
        folderPath = AdIdKeys.storagePath + folderName;
        extractPath = folderPath;
        zipPath = folderPath + "/" + folderName + ".zip";
        folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on the background thread, so the listener must not touch views here.
        listener.onDownloadBegin();
        try {
            URL url = new URL(RequestBuilder.getFilesUrl(context, "https://files.example/data/uploads/resources/braces_stickers.zip"));
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            Logger.debug("ANDRO_ASYNC", "Lenght of file: " + fileLength);

            // download the file; both streams are closed when the block ends, also on an error
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(zipPath)) {

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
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
            failed = true;
        }
        return null;
    }

    public void extractZip(String zipFilePath, String destDirectory) {
        try (ZipFile zip = new ZipFile(new File(zipFilePath))) {

            // mkdir creates only the last level. prepareFolders has already created the path.
            new File(destDirectory).mkdir();
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry

                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                String zipEntryPanth = new File(destDirectory, entry.getName()).getCanonicalPath();
                // The trailing separator makes sure that a sibling such as "boys_sticker2" does
                // not count as being inside the folder.
                String destDirPath = new File(destDirectory).getCanonicalPath() + File.separator;
                // skip entries whose resolved path leaves the destination directory
                if (zipEntryPanth.startsWith(destDirPath)) {
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: --- zip entry canonical path: " + zipEntryPanth);
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: ---- is valid::::: " + zipEntryPanth.startsWith(destDirPath));
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: --- zipEntry Name:: " + currentEntry);
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: --- new path:: " + destDirectory);
                    File destFile = new File(destDirectory, currentEntry);
                    File destinationParent = destFile.getParentFile();
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: ---- destination file: " + destFile.getPath().toString());
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: ---- destination file parent: " + destinationParent.getPath().toString());
                    Logger.info("DownloadStickerFronServerAsync", "extractFolder: ---- destination get canonical path:  " + destinationParent.getCanonicalPath());

                    // create the parent directory structure if needed
                    destinationParent.mkdirs();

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
                                dest.write(data, 0, currentByte);
                            }
                            dest.flush();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure stops all remaining entries; files already written stay in place.
            Logger.info("DownloadStickerFronServerAsync", "ERROR: " + e.getMessage());
            failed = true;
        }
    }

    /**
     * Runs the extraction off the UI thread. On completion it dismisses the dialog and notifies
     * the listener, unless extraction failed.
     */
    public void extractInBackground() {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    extractZip(zipPath, extractPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (showDialog)
                    progressDialog.dismiss();

                if (!failed)
                    listener.onComplete();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // This task never publishes progress, so this callback does not fire.
                Logger.debug("Extract File Async", values[0]);
                if (showDialog)
                    progressDialog.updateProgress(Integer.parseInt(values[0]));
            }
        }.execute();

    }

    @Override
    protected void onPostExecute(Void result) {
        // calling extract file; a failed download has nothing to extract
        if (!failed)
            extractInBackground();
        else if (showDialog)
            progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(String... count) {
        Logger.debug("Download File Async", count[0]);
        if (showDialog)
            progressDialog.updateProgress(Integer.parseInt(count[0]));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //set path
        prepareFolders();
        listener.onStart();
        if (showDialog)
            progressDialog.show();

    }

    public interface DownloadListener {
        void onComplete();

        void onStart();

        void onDownloadBegin();
    }
}
