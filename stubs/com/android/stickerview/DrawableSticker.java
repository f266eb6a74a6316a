// Stand-in for com.android.stickerview.DrawableSticker, part of a sticker-view library served by no registry here.
package com.android.stickerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/** A sticker showing a drawable at its intrinsic size, with an alpha and an optional tint. */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable.mutate();
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    /** A fully transparent colour removes the tint. */
    public void setColor(int color) {
        drawable.setColorFilter(Color.alpha(color) == 0 ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
