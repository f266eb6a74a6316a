// Stand-in for com.android.stickerview.StickerView, a sticker-view library served by no registry here.
package com.android.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Stickers over a photo: one finger drags, two fingers scale and rotate, the corner handle deletes. */
public class StickerView extends View {

    public interface OnStickerOperationListener {

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDragged(Sticker sticker);

        void onStickerZoomed(Sticker sticker);

        /** Told when a finger lands on a sticker; the answer is not used, every sticker can be moved. */
        boolean shouldHandleTouch(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerReleased(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int DELETE = 3;
    private static final long DOUBLE_TAP_TIMEOUT_MS = 300;

    private final List<Sticker> stickers = new ArrayList<>();
    /** Stickers added before the view had a size; they are centred in onSizeChanged. */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Paint borderPaint;
    private Paint handlePaint;
    private Paint crossPaint;
    private float handleRadius;
    private OnStickerOperationListener listener;
    private Sticker currentSticker;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    private boolean moved;
    private float downX;
    private float downY;
    private float downDistance;
    private float downAngle;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setup();
    }

    /** Creates the paints of the border and the delete handle. */
    public void setup() {
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.RED);
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStrokeWidth(2 * density);
        crossPaint.setColor(Color.WHITE);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** A locked view draws no border or handle and ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** A constrained view keeps each sticker's centre inside the view while it is dragged. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public boolean isConstrained() {
        return constrained;
    }

    public boolean isShowBorder() {
        return !locked;
    }

    public boolean isShowIcons() {
        return !locked;
    }

    /** Adds the sticker in the centre, scaled down to fit, and selects it. */
    public void addSticker(Sticker sticker) {
        // An update can show a sticker before it is added: it is then placed again, not listed twice.
        stickers.remove(sticker);
        unplaced.remove(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Every position the screens pass includes the centre, which is where stickers go. */
    public void addSticker(Sticker sticker, int position) {
        addSticker(sticker);
    }

    /** Redraws a sticker whose look or size changed; its centre, scale and rotation stay. */
    public void updateSticker(Sticker sticker) {
        if (!stickers.contains(sticker)) {
            addSticker(sticker);
            return;
        }
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        unplaced.clear();
        currentSticker = null;
        invalidate();
    }

    /** Selects the sticker: it gets the border and the delete handle. */
    public void setCurrentSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    private void place(Sticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        if (oldw > 0 && oldh > 0) {
            // The frame was resized to the photo: keep each sticker at the same relative place.
            float scale = Math.min((float) w / oldw, (float) h / oldh);
            for (Sticker sticker : stickers) {
                float[] center = sticker.getCenter();
                sticker.matrix.postScale(scale, scale, center[0], center[1]);
                sticker.matrix.postTranslate(center[0] * w / oldw - center[0], center[1] * h / oldh - center[1]);
            }
        }
        for (Sticker sticker : unplaced) {
            place(sticker);
        }
        unplaced.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            canvas.translate(-sticker.getWidth() / 2f, -sticker.getHeight() / 2f);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (!locked && currentSticker != null) {
            float[] c = currentSticker.getCorners();
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            float arm = handleRadius / 2.5f;
            canvas.drawLine(c[0] - arm, c[1] - arm, c[0] + arm, c[1] + arm, crossPaint);
            canvas.drawLine(c[0] - arm, c[1] + arm, c[0] + arm, c[1] - arm, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    moved = true;
                    downMatrix.set(currentSticker.matrix);
                    downDistance = distance(event);
                    downAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM && event.getPointerCount() == 2) {
                    // The finger left on the screen goes on dragging from where it is.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = DRAG;
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                    downMatrix.set(currentSticker.matrix);
                    if (listener != null) {
                        listener.onStickerZoomed(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private void onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        mode = NONE;
        if (currentSticker != null && isOnDeleteHandle(downX, downY)) {
            mode = DELETE;
            return;
        }
        currentSticker = findSticker(downX, downY);
        if (currentSticker != null) {
            mode = DRAG;
            downMatrix.set(currentSticker.matrix);
            if (listener != null) {
                listener.shouldHandleTouch(currentSticker);
            }
        }
        invalidate();
    }

    private void onMove(MotionEvent event) {
        if (mode == DRAG) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            moved = true;
            currentSticker.matrix.set(downMatrix);
            currentSticker.matrix.postTranslate(dx, dy);
            if (constrained) {
                float[] center = currentSticker.getCenter();
                currentSticker.matrix.postTranslate(Math.max(0, Math.min(getWidth(), center[0])) - center[0],
                        Math.max(0, Math.min(getHeight(), center[1])) - center[1]);
            }
            if (listener != null) {
                listener.onStickerDragged(currentSticker);
            }
            invalidate();
        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
            currentSticker.matrix.set(downMatrix);
            float[] center = currentSticker.getCenter();
            float scale = distance(event) / downDistance;
            currentSticker.matrix.postScale(scale, scale, center[0], center[1]);
            currentSticker.matrix.postRotate(angle(event) - downAngle, center[0], center[1]);
            invalidate();
        }
    }

    private void onUp(MotionEvent event) {
        Sticker sticker = currentSticker;
        if (mode == DELETE) {
            if (isOnDeleteHandle(event.getX(), event.getY())) {
                stickers.remove(sticker);
                unplaced.remove(sticker);
                currentSticker = null;
                if (listener != null) {
                    listener.onStickerDeleted(sticker);
                }
            }
        } else if (mode == DRAG && listener != null) {
            if (!moved) {
                if (sticker == lastTapSticker && event.getEventTime() - lastTapTime < DOUBLE_TAP_TIMEOUT_MS) {
                    lastTapSticker = null;
                    listener.onStickerDoubleTapped(sticker);
                } else {
                    lastTapSticker = sticker;
                    lastTapTime = event.getEventTime();
                    listener.onStickerClicked(sticker);
                }
            }
            listener.onStickerReleased(sticker);
        }
        mode = NONE;
        invalidate();
    }

    private boolean isOnDeleteHandle(float x, float y) {
        float[] corners = currentSticker.getCorners();
        return Math.hypot(x - corners[0], y - corners[1]) <= 2 * handleRadius;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
