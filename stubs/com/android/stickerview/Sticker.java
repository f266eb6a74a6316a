// Stand-in for com.android.stickerview.Sticker, part of a sticker-view library served by no registry here.
package com.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** Something drawn on a StickerView; its matrix maps the sticker's centre-based coordinates into the view. */
public abstract class Sticker {

    final Matrix matrix = new Matrix();

    abstract int getWidth();

    abstract int getHeight();

    /** Draws the sticker with its top-left corner at the origin. */
    abstract void draw(Canvas canvas);

    float[] getCenter() {
        float[] point = {0, 0};
        matrix.mapPoints(point);
        return point;
    }

    /** The four corners in view coordinates, clockwise from the top left. */
    float[] getCorners() {
        float halfWidth = getWidth() / 2f;
        float halfHeight = getHeight() / 2f;
        float[] points = {-halfWidth, -halfHeight, halfWidth, -halfHeight, halfWidth, halfHeight, -halfWidth, halfHeight};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return Math.abs(point[0]) <= getWidth() / 2f && Math.abs(point[1]) <= getHeight() / 2f;
    }
}
