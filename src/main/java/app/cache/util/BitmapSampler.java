/*
 * Works out how far to shrink a source image for a target size and a view scale type, as an
 * integer sample size for decoding and a float factor for scaling afterwards. Each sample size
 * from calculateInSampleSize is raised until both divided sides fit the largest GL texture side,
 * which is read once when the class loads. The stretch flag selects power-of-two steps when set
 * and plain integer ratios when not.
 */
package app.cache.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class BitmapSampler {
  private static ImageSize maxSize;

  // Largest texture size the GL renderer accepts, at least 2048
  static {
    final int[] arr = new int[1];
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, arr, 0);
    int max = Math.max(arr[0], 2048);
    maxSize = new ImageSize(max, max);
  }

  public static int calculateInSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType,
      boolean stretch) {
    final int width = imageSize.getWidth();
    final int height = imageSize.getHeight();
    final int reqWidth = targetSize.getWidth();
    final int reqHeight = targetSize.getHeight();

    int sampleSize = 1;
    switch (scaleType) {
      // Fitting inside halves the size until neither half-side exceeds the target. For example,
      // 4000x3000 into 500x500 stops at 4, because the halves 2000x1500 divide to 500x375. Without
      // stretch it takes the larger integer ratio, 8.
      case FIT_INSIDE:
        if (stretch) {
          int halfWidth = width / 2;
          int halfHeight = height / 2;
          while ((halfWidth / sampleSize) > reqWidth || (halfHeight / sampleSize) > reqHeight) {
            sampleSize *= 2;
          }
        } else {
          sampleSize = Math.max(width / reqWidth, height / reqHeight);
        }
        break;
      // Cropping keeps halving only while both half-sides exceed the target, so the same case also
      // stops at 4. Without stretch it takes the smaller ratio, 6.
      case CROP:
        if (stretch) {
          int halfWidth = width / 2;
          int halfHeight = height / 2;
          while ((halfWidth / sampleSize) > reqWidth && (halfHeight / sampleSize) > reqHeight) {
            sampleSize *= 2;
          }
        } else {
          sampleSize = Math.min(width / reqWidth, height / reqHeight);
        }
        break;
    }
    // A source smaller than the target divides to 0, as in 300/500, so the size is clamped to 1.
    sampleSize = sampleSize >= 1 ? sampleSize : 1;
    return adjustSampleSize(width, height, sampleSize, stretch);
  }

  /**
   * The side picked by the scale type is matched exactly. For example, 1000x500 into 200x200 with
   * FIT_INSIDE has ratios 5 and 2.5, becomes 200x100, and returns 0.2 unless the check below keeps
   * it at 1.
   */
  public static float calculateScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType,
      boolean stretch) {
    final int width = imageSize.getWidth();
    final int height = imageSize.getHeight();
    final int reqWidth = targetSize.getWidth();
    final int reqHeight = targetSize.getHeight();

    int scaledWidth = 0;
    int scaledHeight = 0;
    float widthRatio = width / (float) reqWidth;
    float heightRatio = height / (float) reqHeight;
    if ((scaleType == ViewScaleType.FIT_INSIDE && widthRatio >= heightRatio) //
        || (scaleType == ViewScaleType.CROP && widthRatio < heightRatio)) {
      scaledWidth = reqWidth;
      scaledHeight = (int) (height / widthRatio);
    } else {
      scaledWidth = (int) (width / heightRatio);
      scaledHeight = reqHeight;
    }

    // Check downscaled size
    boolean needToDownscale = !stretch && (scaledWidth < width && scaledHeight < height) //
        || stretch && (scaledWidth != width && scaledHeight != height);

    return needToDownscale ? scaledWidth / (float) width : 1;
  }

  /**
   * Rounds up so the source fits the texture limit on both sides. With a limit of 4096, a
   * 5000x3000 source gives max(2, 1) = 2.
   */
  public static int calculateMaxSampleSize(ImageSize srcSize) {
    int width = srcSize.getWidth();
    int height = srcSize.getHeight();
    int maxWidth = maxSize.getWidth();
    int maxHeight = maxSize.getHeight();
    return Math.max((int) Math.ceil((float) width / maxWidth),
        (int) Math.ceil((float) height / maxHeight));
  }

  private static int adjustSampleSize(int width, int height, int sampleSize, boolean stretch) {
    int maxWidth = maxSize.getWidth();
    int maxHeight = maxSize.getHeight();
    while (true) {
      if ((width / sampleSize) <= maxWidth && (height / sampleSize) <= maxHeight) break;
      if (stretch) {
        sampleSize *= 2;
      } else {
        sampleSize++;
      }
    }
    return sampleSize;
  }

  public static ImageSize computeTargetSize(ImageAware imageAware, ImageSize targetImageSizeOnScreen) {
    int targetWidth = imageAware.getWidth();
    if (targetWidth <= 0) {
      targetWidth = targetImageSizeOnScreen.getWidth();
    }
    int targetHeight = imageAware.getHeight();
    if (targetHeight <= 0) {
      targetHeight = targetImageSizeOnScreen.getHeight();
    }
    return new ImageSize(targetWidth, targetHeight);
  }
}
