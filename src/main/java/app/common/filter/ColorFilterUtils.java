package app.common.filter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the editor's adjust controls. Each level runs -100..100 with 0 as no change;
 * temperature takes the raw 0..510 seekbar value with 255 as no change.
 */
public final class ColorFilterUtils {

    private ColorFilterUtils() {
    }

    /** Adds level to each colour channel (0..255 scale). */
    public static ColorFilter adjustBrightness(int level) {
        // ColorMatrixColorFilter clamps each result to 0..255, so level 100 turns any channel at
        // 155 or more fully bright. Alpha is left unchanged.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, level,
                0, 1, 0, 0, level,
                0, 0, 1, 0, level,
                0, 0, 0, 1, 0});
    }

    /** Scales the channels around mid grey by 1 + level / 100 (0 = flat grey, 2 = double). */
    public static ColorFilter adjustContrast(int level) {
        float scale = 1 + level / 100f;
        // The offset keeps 128 fixed, since 128 * scale + 128 * (1 - scale) = 128. Level 50 gives
        // scale 1.5 and offset -64; level -100 gives scale 0, which sets every channel to 128.
        float offset = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Saturation 1 + level / 100 (0 = grey, 2 = double). */
    public static ColorFilter adjustSaturation(int level) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + level / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Multiplies the channels by 2^(level / 100), one stop down to one stop up. */
    public static ColorFilter adjustExposure(int level) {
        // Level 100 doubles each channel, -100 halves it, and 50 multiplies it by about 1.41.
        float scale = (float) Math.pow(2, level / 100.0);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Rotates the hue by level * 1.8 degrees, keeping the luminance. */
    public static ColorFilter adjustHue(int level) {
        // Level 100 turns the hue 180 degrees and -100 turns it -180, which is the same turn.
        double radians = Math.toRadians(level * 1.8);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // These luma weights sum to 1, and in each row the sin terms cancel, so grey pixels stay
        // grey at any angle.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lumR + cos * (1 - lumR) + sin * -lumR, lumG + cos * -lumG + sin * -lumG, lumB + cos * -lumB + sin * (1 - lumB), 0, 0,
                lumR + cos * -lumR + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB + cos * -lumB + sin * -0.283f, 0, 0,
                lumR + cos * -lumR + sin * -(1 - lumR), lumG + cos * -lumG + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Above 255 warms (more red, less blue), below 255 cools, by up to 30 %. */
    public static ColorFilter adjustTemperature(int progress) {
        // Progress 510 gives warmth 0.3 (red x1.3, blue x0.7), and 0 gives -0.3 (red x0.7, blue
        // x1.3). Green is never scaled.
        float warmth = (progress - 255) / 255f * 0.3f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(1 + warmth, 1, 1 - warmth, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
