package app.cache.util;

import java.io.File;

import app.image.loader.cache.file.FileResolver;

public final class FileDeleter {
  public static boolean deleteFile(String imageUri, FileResolver resolver) {
    // Returns false without throwing when the URI resolves to no file, the file does not exist, or
    // the delete fails.
    File file = resolver.resolve(imageUri);
    return file != null && file.exists() && file.delete();
  }
}
