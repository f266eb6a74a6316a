package app.common.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes a stretchable drawable from a frame bitmap.
 */
public final class NinePatchUtil {
    /**
     * The per-region value for a region with no single solid colour, so the region is drawn from
     * the bitmap.
     */
    private static final int NO_COLOR = 0x00000001;

    private NinePatchUtil() {
    }

    /** Uses the bitmap's own nine-patch chunk, or else one that stretches its middle third. */
    public static NinePatchDrawable createNinePatch(Resources resources, Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap decoded from a plain PNG has no chunk, and isNinePatchChunk also rejects a
        // malformed one.
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            chunk = middleChunk(bitmap.getWidth(), bitmap.getHeight());
        }
        return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
    }

    /** A serialized Res_png_9patch: two x divs, two y divs, no padding, nine NO_COLOR regions. */
    private static byte[] middleChunk(int width, int height) {
        // 84 bytes hold 4 header bytes, 7 zero ints, 4 div ints and 9 colour ints. Native order is
        // used because the chunk is read as an in-memory struct.
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        // The four header bytes must match what follows: 2 x divs, 2 y divs and 9 colours.
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        // A 90-pixel-wide bitmap gets divs 30 and 60, so only the columns from 30 up to 60
        // stretch.
        buffer.putInt(width / 3);
        buffer.putInt(width - width / 3);
        buffer.putInt(height / 3);
        buffer.putInt(height - height / 3);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
