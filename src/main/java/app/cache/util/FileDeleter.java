/*
 * Deletes the disk-cache file for an image URI, returning true only if a file was found, existed
 * and was actually deleted.
 */
package app.cache.util;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class FileDeleter {
  public static boolean deleteFile(String imageUri, DiskCache diskCache) {
    File file = diskCache.get(imageUri);
    return file != null && file.exists() && file.delete();
  }
}
