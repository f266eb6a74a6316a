// Stand-in for the text sticker of com.android.stickerview, a sticker-view library served by no registry here.
package com.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** A sticker that lays out its text and stretches its background drawable to the text's size. */
public class TextSticker extends Sticker {

    private static final float DEFAULT_TEXT_SIZE_SP = 32;
    private static final float PADDING_DP = 12;

    private final DisplayMetrics metrics;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private int textColor = Color.BLACK;
    private int gradientColor;
    private boolean gradient;
    private int alpha = 255;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /** Null whenever the text, its font or its size changed since the last layout. */
    private StaticLayout layout;

    public TextSticker(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, metrics));
        setMaxTextSize(DEFAULT_TEXT_SIZE_SP);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        gradient = false;
    }

    /** Fills the text with a left-to-right gradient between the two colours. */
    public void setGradientColors(int startColor, int endColor) {
        textColor = startColor;
        gradientColor = endColor;
        gradient = true;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    /** A radius of 0 removes the shadow. */
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    /** Null selects the default typeface. */
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        layout = null;
    }

    public void setMaxTextSize(float sizeSp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, metrics));
        layout = null;
    }

    /** The sticker grows with its text, so the text is never shrunk towards a minimum size. */
    public void setMinTextSize(float sizeSp) {
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Lays the text out again, one line per paragraph, as wide as its widest line. */
    public void resizeText() {
        int textWidth = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)));
        layout = new StaticLayout(text, textPaint, textWidth, alignment, 1f, 0f, true);
    }

    @Override
    int getWidth() {
        if (layout == null) {
            resizeText();
        }
        return layout.getWidth() + 2 * padding;
    }

    @Override
    int getHeight() {
        if (layout == null) {
            resizeText();
        }
        return layout.getHeight() + 2 * padding;
    }

    @Override
    void draw(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        if (gradient) {
            textPaint.setShader(new LinearGradient(0, 0, layout.getWidth(), 0, textColor, gradientColor, Shader.TileMode.CLAMP));
        } else {
            textPaint.setShader(null);
            textPaint.setColor(textColor);
        }
        textPaint.setAlpha(alpha);
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
